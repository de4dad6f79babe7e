/*
 * Shows downloaded ringtones in a RecyclerView, reading them from the static store off the main
 * thread. onCreateView builds an adapter subclass whose callbacks open ActivityRingtoneView or
 * start a removal, then calls loadDownloadedRingtones. The ringtones field is shared by both
 * paths: the load replaces it with the store's list, and a removal edits that list and hands it
 * back to the adapter.
 */
package com.fenritix.notification.ringtones.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.adapter.RingtoneAdapter;
import com.fenritix.notification.ringtones.activity.ActivityRingtoneView;
import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.classes.str_ringtone;
import com.fenritix.notification.ringtones.ui.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ringtones recorded in ActivityRingtones.ringtoneStore and lets the user remove one
 * after confirming.
 */
public class DownloadedRingtonesFragment extends Fragment {

    private RingtoneAdapter adapter;
    /**
     * Holds the store's list after loading; removals act on whatever list this holds at the time.
     */
    private List<str_ringtone> ringtones;

    public static DownloadedRingtonesFragment newInstance() {
        return new DownloadedRingtonesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.list_view, container, false);

        RecyclerView listView = (RecyclerView) fragmentView.findViewById(R.id.RINGTONES_LIST);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ringtones = new ArrayList<str_ringtone>();
        adapter = new RingtoneAdapter(getActivity(), true, ringtones) {
            @Override
            public void onRemoveClick(final str_ringtone ringtone) {
                // With setCancelable(false), back or an outside tap does not dismiss the dialog;
                // only the two buttons close it.
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(R.string.dialog_remove_ringtone_title)
                .setMessage(getString(R.string.dialog_remove_ringtone_text, ringtone.getTitle())).setCancelable(false)
                .setPositiveButton(R.string.dialog_rate_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store entry goes first, then the file at the ringtone's download
                        // path; File.delete returns false rather than throwing when the file is
                        // missing, so the list update below still runs.
                        ActivityRingtones.ringtoneStore.removeRingtone(ringtone);
                        new File(ringtone.getDownloadPath()).delete();
                        ringtones.remove(ringtone);
                        adapter.setRingtones(ringtones);
                        // Once the last ringtone is removed, the adapter switches to its empty
                        // view.
                        if (ringtones.size() == 0) {
                            adapter.setShowEmpty(true);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
            }

            @Override
            public void onRingtoneClick(str_ringtone ringtone) {
                Intent intent = new Intent(getActivity(), ActivityRingtoneView.class).putExtra("str_ringtone", ringtone);
                startActivity(intent);
            }
        };

        listView.setAdapter(adapter);
        listView.addItemDecoration(new DividerItemDecoration(getActivity()));

        loadDownloadedRingtones();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // The adapter is released with the view, and onCreateView builds a new one for the next
        // view.
        adapter.release();
        super.onDestroyView();
    }

    private void loadDownloadedRingtones() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // Shows the loading state before the background read starts.
                adapter.setLoadingEmptyState(true, false);
                super.onPreExecute();
            }

            protected Integer doInBackground(Void... params) {
                try {
                    // Reads through the static store off the main thread; an exception yields
                    // result 1.
                    ringtones = ActivityRingtones.ringtoneStore.getDownloadedRingtones();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
                return 0;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                if (getActivity() == null || getActivity().isFinishing()) return;

                // On failure this stays false, so loading ends without the empty view; on success
                // an empty list turns the empty view on.
                boolean noDownloaded = false;
                if (result == 0) {
                    adapter.setRingtones(ringtones);
                    noDownloaded = ringtones.size() == 0;
                }

                adapter.setLoadingEmptyState(false, noDownloaded);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
