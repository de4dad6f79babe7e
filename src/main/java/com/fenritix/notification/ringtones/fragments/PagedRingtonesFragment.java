/*
 * Pages through one category's ringtones from RingtoneApi, appending pageSize items per request to
 * a list kept on the fragment instance. A scroll listener calls loadNextPage when scrolling stops
 * near the end, and onCreateView calls it once per view. The loading flag gates scroll-triggered
 * loads and stays set after an error or a short final page, while requestRunning stops requests
 * from overlapping. On an error it registers PagedConnectionReceiver for "internet_status"
 * broadcasts, whose "CONNECT" command retries at the same offset. Category name and sort type
 * survive recreation through the saved-state Bundle.
 */
package com.fenritix.notification.ringtones.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.adapter.RingtoneAdapter;
import com.fenritix.notification.ringtones.activity.ActivityRingtoneView;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_ringtone;
import com.fenritix.notification.ringtones.classes.str_ringtones;
import com.fenritix.notification.ringtones.ui.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PagedRingtonesFragment extends Fragment {

    private RingtoneAdapter adapter;
    private List<str_ringtone> ringtones = new ArrayList<str_ringtone>();

    private String categoryName;

    private String sortType;

    // fields that used for control paging
    private int offset = 0, pageSize = 20, prefetchThreshold = 10;
    /**
     * Blocks scroll-triggered loads and is cleared only by a full page. After an error or a short
     * last page, scrolling stops asking for more, and a retry can come only from the connection
     * receiver.
     */
    private boolean loading;

    private PagedConnectionReceiver connectionReceiver;
    /**
     * True from a request's start to its result, so a retry or a second start cannot run the same
     * page twice.
     */
    private boolean requestRunning;

    /**
     * The values are set on fields rather than arguments; onSaveInstanceState stores them and
     * onCreate reads them back when the fragment is recreated.
     */
    public static PagedRingtonesFragment newInstance(String categoryName, String sortType) {
        PagedRingtonesFragment fragment = new PagedRingtonesFragment();
        fragment.sortType = sortType;
        fragment.categoryName = categoryName;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is read only if present, so otherwise the field keeps its current value.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ringtones_sort_type")) {
                sortType = savedInstanceState.getString("ringtones_sort_type");
            }
            if (savedInstanceState.containsKey("ringtones_cat_name")) {
                categoryName = savedInstanceState.getString("ringtones_cat_name");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("ringtones_sort_type", sortType);
        outState.putString("ringtones_cat_name", categoryName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.list_view, container, false);

        RecyclerView listView = (RecyclerView) fragmentView.findViewById(R.id.RINGTONES_LIST);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int childCount = recyclerView.getChildCount();
                int totalItemCount = adapter.getItemCount();

                // Example: 20 items, first visible 5 and 6 children on screen give 11 >= 20 - 10 =
                // 10, so the next page loads; with 40 items the same view gives 11 < 30 and
                // nothing happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisibleItem + childCount >= totalItemCount - prefetchThreshold && !loading) {
                    loading = true;
                    loadNextPage();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });

        // The list and offset live on the instance. A rebuilt view gets the items already loaded,
        // and loadNextPage continues from the current offset once no request is running.
        if (ringtones == null) {
            ringtones = new ArrayList<str_ringtone>();
            offset = 0;
        }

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

        loadNextPage();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        adapter.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        unregisterConnectionReceiver();
        super.onDestroy();
    }

    private void loadNextPage() {

        // Set in onPreExecute and cleared in onPostExecute, both on the main thread, so a second
        // call before the result arrives returns here.
        if (requestRunning) return;

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                requestRunning = true;
                adapter.setLoadingState(true, false);
                loading = true;
                super.onPreExecute();
            }

            protected Integer doInBackground(Void... params) {
                try {
                    RingtoneApi ringtoneApi = new RingtoneApi();

                    // Requests pageSize items starting at offset for this category and sort order.
                    str_ringtones moreRingtones = ringtoneApi.listRingtones(categoryName, offset, pageSize, null, sortType, getActivity());
                    ringtones.addAll(moreRingtones.getRingtonesList());

                    // Advanced only after the fetch and append succeed, so a failed page is asked
                    // for again at the same offset; with the default size, pages start at 0, 20,
                    // 40.
                    offset += pageSize;

                    // A full page (20 of 20) returns 0 and more may follow; a short one, say 7,
                    // returns 2 and marks the end. Exceptions fall through to 1.
                    return moreRingtones.getRingtonesList().size() == pageSize ? 0 : 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 1;
            }
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Cleared before the activity check, so a later call can start a request even when
                // this result is dropped.
                requestRunning = false;

                if (getActivity() == null || getActivity().isFinishing()) return;

                switch (result) {
                    case 0:
                        adapter.setRingtones(ringtones);
                        loading = false;
                        unregisterConnectionReceiver();
                        break;
                    case 1:
                        // The error state is shown and the receiver is registered once; loading
                        // stays true, so only a CONNECT broadcast retries.
                        adapter.setLoadingState(false, true);

                        if (connectionReceiver == null) {
                            IntentFilter filter = new IntentFilter("internet_status");
                            connectionReceiver = new PagedConnectionReceiver();
                            getActivity().registerReceiver(connectionReceiver, filter);
                        }
                        break;
                    case 2:  // no need next page
                        // Last page: the items are shown and the loading row is cleared, and
                        // loading stays true so scrolling no longer fetches.
                        adapter.setRingtones(ringtones);
                        adapter.setLoadingState(false, false);
                        unregisterConnectionReceiver();
                        break;
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                // Exceptions, such as a null activity after detach, are swallowed and leave the
                // field set.
                getActivity().unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            }
        } catch (Exception e) {}
    }

    public class PagedConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String command = intent.getStringExtra("command");
                if (command.equals("CONNECT")) {
                    // Calls loadNextPage directly, bypassing the loading flag, so the failed
                    // offset is retried; a missing command extra makes equals throw into the
                    // catch.
                    loadNextPage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
