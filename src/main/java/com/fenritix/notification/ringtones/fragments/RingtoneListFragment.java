/*
 * Shows the user's saved ringtones in a RecyclerView, loading them from
 * ActivityRingtones.ringtoneStore on a background thread. A tap opens ActivityRingtoneView with
 * the ringtone as the "str_ringtone" extra. The remove action asks for confirmation, then deletes
 * the ringtone from the store and from the shown list. The ringtones field is shared by the
 * loading task and the remove callback, and it is replaced by the store's list once loading
 * succeeds.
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

import java.util.ArrayList;
import java.util.List;

public class RingtoneListFragment extends Fragment {

    private List<str_ringtone> ringtones;
    private RingtoneAdapter adapter;

    public static RingtoneListFragment newInstance() {
        return new RingtoneListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.list_view, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.RINGTONES_LIST);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets an empty list at first, so it holds a valid list while the background
        // load runs.
        ringtones=new ArrayList<>();

        adapter=new RingtoneAdapter(getActivity(), true, ringtones) {


            @Override
            public void onRemoveClick(final str_ringtone ringtone) {
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.dialog_remove_ringtone_title)
                        .setMessage(getString(R.string.dialog_remove_ringtone_text, ringtone.getTitle())).setCancelable(false)
                        .setPositiveButton(R.string.dialog_rate_done, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The ringtone leaves the persistent store first; the local list
                                // and adapter are then updated so the row disappears without a
                                // reload.
                                ActivityRingtones.ringtoneStore.removeFavorite(ringtone);

                                ringtones.remove(ringtone);
                                adapter.setRingtones(ringtones);

                                // Removing the last ringtone switches the adapter to its empty
                                // state, as loadRingtones does for an empty result.
                                if (ringtones.size()==0) adapter.setShowEmpty(true);

                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            }

            @Override
            public void onRingtoneClick(str_ringtone ringtone) {
                Intent i = new Intent(getActivity(), ActivityRingtoneView.class)
                        .putExtra("str_ringtone", ringtone);
                startActivity(i);
            }
        };

        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        loadRingtones();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before the view goes away, because it outlives no view of its
        // own.
        adapter.release();
        super.onDestroyView();
    }

    /**
     * Loads the ringtones in the background and fills the adapter.
     */
    private void loadRingtones() {
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the load in parallel rather than
        // queuing it behind other AsyncTasks on the default serial executor.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                // The loading indicator shows and the empty view stays hidden until the result
                // arrives.
                adapter.setLoadingEmptyState(true, false);
                super.onPreExecute();
            }

            // 0 - loaded, 1 - failed
            @Override
            protected Integer doInBackground(Void... params) {

                try {
                    // On success, the field points to the store's list, which later removals also
                    // change. On an exception, the field keeps the earlier empty list.
                    ringtones = ActivityRingtones.ringtoneStore.getRingtones();

                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The fragment may have lost its activity or the activity may be finishing while
                // the task ran, so the UI is touched only when it is still there.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    boolean isEmpty = false;
                    // On failure, isEmpty stays false, so the loading indicator goes away without
                    // the empty view and the adapter keeps its previous list.
                    if (result == 0) {
                        adapter.setRingtones(ringtones);
                        isEmpty = ringtones.size() == 0;
                    }
                    adapter.setLoadingEmptyState(false, isEmpty);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
