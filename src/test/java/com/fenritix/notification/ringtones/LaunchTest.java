package com.fenritix.notification.ringtones;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.fenritix.notification.ringtones.activity.ActivityRingtones;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void launcherOpensMainScreenWithFeaturedRingtones() throws Exception {
        host.launch(new Intent(host.app, ActivitySplash.class).setAction(Intent.ACTION_MAIN));
        host.until(() -> host.top() instanceof ActivityRingtones && host.texts().contains("Glass Chime"));
        assertEquals(1, ((ViewPager) host.top().findViewById(R.id.PAGE_VIEW)).getCurrentItem());
        assertEquals("Winter sounds are here: try the new chimes!",
                host.app.getSharedPreferences("settings", 0).getString("message_promo", ""));
        assertTrue(host.activities().size() == 1);
    }
}
