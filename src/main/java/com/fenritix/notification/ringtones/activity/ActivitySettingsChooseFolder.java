/*
 * Lets the user browse directories and save one as a path preference. The caller passes the
 * preference key and a default path as extras. The screen opens at the saved value and lists its
 * non-hidden subfolders, sorted, with an "up" row at index 0. Each tap rebuilds the shared entries
 * list through navigateToFolder, which the adapter displays. The accept action writes currentPath
 * under keyPath and finishes with RESULT_OK, but only when the folder is writable.
 */
package com.fenritix.notification.ringtones.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenritix.notification.ringtones.MobogemApp;
import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.adapter.FolderAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivitySettingsChooseFolder extends AppCompatActivity {

    /**
     * The caller's preference key. Both the initial read and the save on accept use it, so the
     * caller sees the new value under its own key.
     */
    private String keyPath;
    /**
     * The folder being shown. It changes on every navigation and is the value saved on accept.
     */
    private String currentPath = "";

    private ListView listView;
    private FolderAdapter folderAdapter;
    /**
     * Shared with FolderAdapter. When listing succeeds, index 0 is the up row and the remaining
     * items are sorted subdirectories.
     */
    private ArrayList<File> entries = new ArrayList<File>();

    public ActivitySettingsChooseFolder(){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_folder);

        FlurryAgent.init(this, getString(R.string.flurry_analytics));

        keyPath = getIntent().getStringExtra("KEY_PATH");
        String defaultPath = getIntent().getStringExtra("DEFAULT_PATH");

        // Without both extras the screen would not know where to read or write, so it closes. The
        // return stops the rest of onCreate from running.
        if(keyPath == null || defaultPath == null){
            finish();
            return;
        }

        SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
        currentPath = pref.getString(keyPath, defaultPath);
        //style the path subtitle
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The subtitle shows the current path and is updated on every navigation.
        toolbar.setSubtitleTextAppearance(this, R.style.settings_path_subtitle);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(currentPath);

        listView = (ListView)findViewById(R.id.RINGTONES_LIST);

        File cur_folder = new File(currentPath);
        // A missing folder is created, along with any parents, before it is listed.
        if(!cur_folder.exists()){
            cur_folder.mkdirs();
        }

        // listFiles returns null when the path cannot be listed as a directory. In that case
        // entries stays empty and no up row is added.
        File[] list = cur_folder.listFiles(new DirectoryFilter());
        if(list != null) {
            for(int i = 0;i < list.length;i++){
                entries.add(list[i]);
            }
            // Every entry shares the same parent, so sorting by absolute path gives name order.
            // This uses case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
            Collections.sort(entries, new Comparator<File>(){
                public int compare(File file, File file1)
                {
                    return file.getAbsolutePath().compareTo(file1.getAbsolutePath());
                }
            });
            // The up row is a File built from a label string, not a real path. It is added after
            // sorting so it stays first, and clicks on index 0 never read it.
            entries.add(0, new File(getString(R.string.settings_folder_up)));
        }
        folderAdapter = new FolderAdapter(getApplicationContext(), entries);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String newPath;
                // Index 0 moves up one level. For example, "/storage/emulated/0/Ringtones" becomes
                // "/storage/emulated/0".
                if(i == 0){
                    newPath = (new File(currentPath).getParentFile()).toString();
                }else{
                    newPath = entries.get(i).getAbsolutePath();
                }

                //dont go + on filesystem root
                if(newPath.equals("/")){
                    Toast.makeText(getApplicationContext(), getString(R.string.settings_folder_system), Toast.LENGTH_SHORT).show();
                }else{
                    navigateToFolder(newPath);
                }
            }
        });

    }

    /**
     * Track session and actions
     */

    @Override
    protected void onResume() {
        // This uses the same analytics gating and session pairing as the settings screen.
        if (getResources().getBoolean(R.bool.analytics)) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (getResources().getBoolean(R.bool.analytics)) {
            //google analytics
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStart(this);
            MobogemApp application = (MobogemApp) getApplication();
            Tracker tracker = application.getTracker();
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurry_analytics));
            FlurryAgent.onPageView();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (getResources().getBoolean(R.bool.analytics)) {
            //google analytics
            GoogleAnalytics.getInstance(getBaseContext()).reportActivityStop(this);

            FlurryAgent.onEndSession(getApplicationContext());
        }
        super.onStop();
    }

    /**
     * Makes newPath current, creating it if it is absent, then rebuilds entries in place the same
     * way onCreate does. Because the list is cleared first, a failed listing leaves an empty list
     * with no up row.
     */
    private void navigateToFolder(String newPath){

        currentPath = newPath;
        getSupportActionBar().setSubtitle(currentPath);

        File file = new File(currentPath);
        if(!file.exists()){
            file.mkdirs();
        }
        entries.clear();

        File[] list = file.listFiles(new DirectoryFilter());
        if(list != null) {
            for(int i = 0;i < list.length;i++){
                entries.add(list[i]);
            }
            Collections.sort(entries, new Comparator<File>(){
                public int compare(File file, File file1)
                {
                    return file.getAbsolutePath().compareTo(file1.getAbsolutePath());
                }
            });
            entries.add(0, new File(getString(R.string.settings_folder_up)));
        }
        // The same list instance is passed back so the adapter shows the rebuilt contents.
        folderAdapter.setFiles(entries);
    }
    /**
     * Accepts only directories whose name does not start with a dot, so hidden folders are not
     * listed.
     */
    private class DirectoryFilter implements FileFilter {
        public boolean accept(File f){
            return f.isDirectory() && (f.getName().charAt(0) != '.');
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.folder_choose, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_accept:
                //return selected
                File f = new File(currentPath);
                // A read-only folder triggers a toast and the screen stays open, with nothing
                // saved.
                if(!f.canWrite()){
                    Toast.makeText(getApplicationContext(), getString(R.string.settings_folder_only_read), Toast.LENGTH_SHORT).show();
                }else{
                    SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(keyPath, currentPath);
                    // commit writes synchronously before finish, so the caller's onActivityResult
                    // reads the new value when it checks the preference.
                    editor.commit();

                    Intent data = new Intent();
                    data.putExtra("KEY_PATH", keyPath);
                    // RESULT_OK is what makes the settings screen refresh its folder row.
                    setResult(RESULT_OK);

                    finish();
                }
                break;
            // Finishing without setResult gives the caller RESULT_CANCELED, so the saved path is
            // left unchanged.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }
}
