/*
 * Shows ringtone categories from RingtoneApi in a ListView. The list can carry a promo header, a
 * loading footer while the fetch runs, and a full-height error footer when it fails. onCreateView
 * builds the list with its header and footer views, then calls loadCategories, whose AsyncTask
 * fetches in the background and swaps the footers on the main thread. After a failure it registers
 * CategoriesConnectionReceiver for "internet_status" broadcasts, and a "CONNECT" command starts
 * loadCategories again; a later success or onDestroy unregisters it. The promo header's text and
 * visibility come from the "settings" preferences, and onResume puts the header back while the
 * saved flag allows.
 */
package com.fenritix.notification.ringtones.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.adapter.CategoryAdapter;
import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.activity.ActivityRingtonesCategory;
import com.fenritix.notification.ringtones.api.DisplayUtils;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_categories;
import com.fenritix.notification.ringtones.classes.str_category;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment {

    private ListView listView;
    private CategoryAdapter adapter;
    /**
     * Replaced as a whole by the fetched list on success; onItemClick indexes into it, so it must
     * hold the same items in the same order as the adapter shows.
     */
    private List<str_category> categories;
    private View loadingFooter, errorFooter, promoHeader;
    private TextView headerTitle;
    /**
     * Non-null only while registered after a failed load; the null check in onPostExecute keeps
     * repeated failures from registering a second receiver.
     */
    private CategoriesConnectionReceiver connectionReceiver;

    /**
     * The flag travels in the arguments Bundle, so onCreateView can read it back even when the
     * system recreates the fragment.
     */
    public static CategoriesFragment newInstance(boolean showTabs) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putBoolean("viewTabs", showTabs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_categories, container, false);

        boolean viewTabs = getArguments().getBoolean("viewTabs", false);
        if (viewTabs) {
            fragmentView.findViewById(R.id.TAB).setVisibility(View.VISIBLE);

            AppCompatButton newEntryButton = (AppCompatButton)fragmentView.findViewById(R.id.TAB_NEW);
            AppCompatButton popularEntryButton = (AppCompatButton)fragmentView.findViewById(R.id.TAB_POPULAR);

            newEntryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons open ActivityRingtones, and the extra picks the tab: 3 for this
                    // button, 2 for the popular button below.
                    startActivity(new Intent(getActivity(), ActivityRingtones.class).putExtra("tab_position", 3));
                }
            });

            popularEntryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), ActivityRingtones.class).putExtra("tab_position", 2));
                }
            });
        }

        listView = (ListView)fragmentView.findViewById(R.id.RINGTONES_LIST);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so with the promo header shown the first
                // category sits at position 1; subtracting getHeaderViewsCount turns that into
                // index 0 of categories.
                position = position - listView.getHeaderViewsCount();
                startActivity(
                        new Intent(getActivity(), ActivityRingtonesCategory.class)
                        .putExtra("str_category", categories.get(position))
                );
            }
        });

        categories = new ArrayList<str_category>();
        adapter = new CategoryAdapter(getActivity(), categories);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        loadingFooter = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, listView, false);
        errorFooter = getActivity().getLayoutInflater().inflate(R.layout.footer_internet_error, listView, false);
        promoHeader = getActivity().getLayoutInflater().inflate(R.layout.header_promo, listView, false);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        int screenHeight = outMetrics.heightPixels;

        int actionBarHeight = DisplayUtils.getActionBarHeight(getActivity(), getResources());
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity(), getResources());
        // Pixel height of one 48dp button plus one; at density 3.0 this is 144 + 1 = 145.
        int buttonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()) + 1;

        // the error footer fills the screen below the bars and the two tab buttons
        LinearLayout errorLayout = (LinearLayout) errorFooter.findViewById(R.id.FOOTER_LAYOUT);
        // Example: a 1920 px screen with a 168 px action bar, a 72 px status bar and 145 px
        // buttons gives 1920 - 168 - 72 - 290 = 1390 px.
        errorLayout.getLayoutParams().height = screenHeight - actionBarHeight - statusBarHeight - buttonHeight * 2;

        TextView footerTitle = (TextView)loadingFooter.findViewById(R.id.FOOTER_TITLE);
        TextView footerErrorTitle = (TextView)errorFooter.findViewById(R.id.FOOTER_TITLE);
        headerTitle = (TextView)promoHeader.findViewById(R.id.HEADER_TITLE);
        ImageView close = (ImageView)promoHeader.findViewById(R.id.HEADER_DONE);

        footerTitle.setTypeface(typeface);
        footerErrorTitle.setTypeface(typeface);
        headerTitle.setTypeface(typeface);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the header at once and stores the visibility flag as false, so onResume
                // will not add it back; commit writes before returning.
                listView.removeHeaderView(promoHeader);
                SharedPreferences settingsPreferences = getActivity().getSharedPreferences("settings", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settingsPreferences.edit();
                editor.putBoolean("message_promo_visible", false);
                editor.commit();
            }
        });

        SharedPreferences settingsPreferences = getActivity().getSharedPreferences("settings", Activity.MODE_PRIVATE);
        String message = settingsPreferences.getString("message_promo", "");
        // Text is set here, but only onResume keeps the header in the list, and only after
        // checking the flag and that the message is non-empty.
        headerTitle.setText(message);

        // Headers and footers are added before setAdapter and removed right after it. On platforms
        // before KitKat, ListView wraps the adapter for header and footer views only if some were
        // present at setAdapter time, so later add calls would not be supported.
        listView.addHeaderView(promoHeader, null, false);

        listView.addFooterView(loadingFooter, null, false);
        listView.addFooterView(errorFooter, null, false);

        listView.setAdapter(adapter);

        listView.removeFooterView(loadingFooter);
        listView.removeFooterView(errorFooter);
        listView.removeHeaderView(promoHeader);

        loadCategories();

        return fragmentView;
    }

    @Override
    public void onResume() {
        SharedPreferences settingsPreferences = getActivity().getSharedPreferences("settings", Activity.MODE_PRIVATE);
        String message = settingsPreferences.getString("message_promo", "");
        // Defaults to true, so the header shows until the close button stores false.
        boolean visible = settingsPreferences.getBoolean("message_promo_visible", true);
        if (visible && !message.equals("")) {
            // Removing first keeps repeated resumes from stacking a second copy of the header;
            // removeHeaderView returns false when the view is not in the list.
            listView.removeHeaderView(promoHeader);
            listView.addHeaderView(promoHeader, null, false);
            headerTitle.setText(message);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops any receiver still waiting for a connection, so a later broadcast no longer
        // triggers loadCategories.
        unregisterConnectionReceiver();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void loadCategories() {

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // Both footers are removed before the loading one is added, so a retry after an
                // error swaps the error footer out and never shows two loading footers.
                listView.removeFooterView(loadingFooter);
                listView.removeFooterView(errorFooter);
                listView.addFooterView(loadingFooter, null, false);
                super.onPreExecute();
            }

            protected Integer doInBackground(Void... params) {
                try {
                    RingtoneApi ringtoneApi = new RingtoneApi();
                    str_categories ringtoneCategories = ringtoneApi.getCategories(getActivity());
                    // Runs off the main thread and replaces the categories field; any exception,
                    // including a failed request, yields result 1.
                    categories = ringtoneCategories.getCategoriesList();
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
                return 0;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // The task can finish after the fragment has left its activity; getActivity is
                // then null and nothing is touched.
                if (getActivity() == null || getActivity().isFinishing()) return;

                listView.removeFooterView(loadingFooter);

                if (result == 0) {
                    adapter.setCategories(categories);

                    // A successful load ends the wait for connectivity.
                    unregisterConnectionReceiver();

                } else {
                    listView.addFooterView(errorFooter, null, false);

                    if (connectionReceiver == null) {
                        IntentFilter filter = new IntentFilter("internet_status");
                        connectionReceiver = new CategoriesConnectionReceiver();
                        getActivity().registerReceiver(connectionReceiver, filter);
                    }
                }
            }
        };

        // From API 11 a plain execute runs tasks one at a time on a shared serial executor; the
        // thread pool lets this fetch run beside other tasks, and the annotation permits the call
        // under a lower minimum SDK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    private void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                // getActivity is null once detached, and unregistering a receiver that is not
                // registered throws; either exception is swallowed and leaves the field set.
                getActivity().unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            }
        } catch (Exception e) {}
    }

    public class CategoriesConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String command = intent.getStringExtra("command");
                // A broadcast without a command extra yields null, so equals throws into the catch
                // and the broadcast is ignored.
                if (command.equals("CONNECT")) {
                    loadCategories();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
