/*
 * Shows one fixed ringtone list chosen by an integer type (1 featured, 2 popular, 3 new), each
 * fetched whole from RingtoneApi without paging. onCreateView builds a RecyclerView adapter with a
 * header row, and a promo row when the settings preferences allow it, then calls loadRingtones. A
 * failed fetch shows the error state and registers RingtoneConnectionReceiver for
 * "internet_status" broadcasts, whose "CONNECT" command fetches again. A later success or
 * onDestroy unregisters it. The type is kept across recreation through the saved-state Bundle.
 */
package com.fenritix.notification.ringtones.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.adapter.RingtoneAdapter;
import com.fenritix.notification.ringtones.activity.ActivityRingtoneView;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_ringtone;
import com.fenritix.notification.ringtones.classes.str_ringtones;
import com.fenritix.notification.ringtones.ui.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RingtoneTypeFragment extends Fragment {

    private RingtoneAdapter adapter;
    private List<str_ringtone> ringtones;
    /**
     * Values 1, 2 and 3 select a list in loadRingtones; any other value returns 1 and shows the
     * error state.
     */
    private int ringtoneType;
    private RingtoneConnectionReceiver connectionReceiver;

    /**
     * The type goes into a field, not the arguments; onSaveInstanceState and onCreate carry it
     * across recreation.
     */
    public static RingtoneTypeFragment newInstance(int type) {
        RingtoneTypeFragment fragment = new RingtoneTypeFragment();
        fragment.ringtoneType = type;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ringtones_type_id")) {
                ringtoneType = savedInstanceState.getInt("ringtones_type_id");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ringtones_type_id", ringtoneType);
    }

    @Override
    public void onDestroy() {
        unregisterConnectionReceiver();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.list_view, container, false);

        RecyclerView listView = (RecyclerView) fragmentView.findViewById(R.id.RINGTONES_LIST);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ringtones = new ArrayList<str_ringtone>();
        adapter = new RingtoneAdapter(getActivity(), ringtones) {
            @Override
            public void onRemoveClick(str_ringtone ringtone) {
                // not available here
            }

            @Override
            public void onRingtoneClick(str_ringtone ringtone) {
                Intent intent = new Intent(getActivity(), ActivityRingtoneView.class).putExtra("str_ringtone", ringtone);
                startActivity(intent);
            }
        };

        listView.setAdapter(adapter);

        listView.addItemDecoration(new DividerItemDecoration(getActivity()));

        SharedPreferences settingsPreferences = getActivity().getSharedPreferences("settings", Activity.MODE_PRIVATE);
        String message = settingsPreferences.getString("message_promo", "");
        boolean visible = settingsPreferences.getBoolean("message_promo_visible", true);
        // The promo row needs both the visibility flag, true by default, and a non-empty message.
        if (visible && !message.equals("")) {
            adapter.setShowPromo(true);
        }
        adapter.setShowHeader(true);

        // Opening the featured list records in the app's data store that it has been seen.
        if (ringtoneType == 1) {
            ((MobogemApp) getActivity().getApplication()).getDataStore().setFeaturedSeen(true);
        }

        loadRingtones();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        adapter.release();
        super.onDestroyView();
    }

    private void loadRingtones() {

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                adapter.setLoadingState(true, false);
                super.onPreExecute();
            }

            protected Integer doInBackground(Void... params) {
                try {
                    RingtoneApi ringtoneApi = new RingtoneApi();

                    switch (ringtoneType) {
                        case 1:
                            str_ringtones featuredRingtones = ringtoneApi.getFeatured();
                            // Each case replaces the ringtones field with the fetched list and
                            // returns 0; a type outside 1 to 3, or any exception, reaches return
                            // 1.
                            ringtones = featuredRingtones.getRingtonesList();
                            return 0;
                        case 2:
                            str_ringtones popularRingtones = ringtoneApi.getPopular();
                            ringtones = popularRingtones.getRingtonesList();
                            return 0;
                        case 3:
                            str_ringtones newRingtones = ringtoneApi.getNew();
                            ringtones = newRingtones.getRingtonesList();
                            return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 1;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // The task can finish after the fragment has left its activity; nothing is touched
                // then.
                if (getActivity() == null || getActivity().isFinishing()) return;

                boolean error = false;
                if (result == 0) {
                    adapter.setRingtones(ringtones);
                    unregisterConnectionReceiver();
                } else {
                    error = true;
                    // Registered only once; repeated failures reuse it until a success or
                    // onDestroy removes it.
                    if (connectionReceiver == null) {
                        IntentFilter filter = new IntentFilter("internet_status");
                        connectionReceiver = new RingtoneConnectionReceiver();
                        getActivity().registerReceiver(connectionReceiver, filter);
                    }
                }

                // Runs on both paths after the list or receiver update, ending the loading state
                // and showing the error state only when the fetch failed.
                adapter.setLoadingState(false, error);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                getActivity().unregisterReceiver(connectionReceiver);
                // Exceptions, such as a null activity after detach, are swallowed and leave the
                // field set.
                connectionReceiver = null;
            }
        } catch (Exception e) {}
    }

    public class RingtoneConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String command = intent.getStringExtra("command");
                // Each CONNECT broadcast fetches the whole list again; a missing command extra
                // makes equals throw into the catch.
                if (command.equals("CONNECT")) {
                    loadRingtones();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
