/*
 * Base for the screen tests: every test gets a new AppHost before it runs and has it stopped
 * afterwards, so no activity, setting or server state carries over between tests.
 */
package com.fenritix.notification.ringtones;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs the app against a fresh API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    protected Activity launch(Class<? extends Activity> screen, String key, String value) throws Exception {
        return host.launch(new Intent(host.app, screen).putExtra(key, value));
    }

    /** Ringtone rows the visible list holds (its adapter's count less a footer or header row). */
    protected int rows(int listId) {
        RecyclerView list = (RecyclerView) host.top().findViewById(listId);
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only view type 1 counts, so an adapter holding 20 ringtones plus one footer reports
            // 20.
            if (list.getAdapter().getItemViewType(i) == 1) rows++;
        }
        return rows;
    }

    protected String setting(String key) {
        // Returns null when the key was never stored.
        return host.app.getSharedPreferences("settings", 0).getString(key, null);
    }
}
