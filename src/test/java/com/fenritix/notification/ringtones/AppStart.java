/*
 * Boots the app under Robolectric the way a launcher, a deep link or a push message would, lets it
 * run, then prints the foreground screen's class, title and visible texts and saves a screenshot.
 * The starting intent is picked in order: the plain launcher intent, replaced by a view intent for
 * the link, replaced in turn by whatever activity the delivered push started, so a push wins over
 * a link. The host is always stopped in the finally block, even when launching or settling throws.
 */
package com.fenritix.notification.ringtones;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pushwoosh.Pushwoosh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as a phone would (optionally with -Dlink=... or a push -Dpush='{json}'),
 * lets it settle (-Dseconds, default 6), prints the foreground screen and writes
 * target/screenshots/start.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            Intent intent = new Intent(host.app, ActivitySplash.class).setAction(Intent.ACTION_MAIN);
            String link = System.getProperty("link"), push = System.getProperty("push");
            if (link != null && !link.isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(host.app, ActivitySplash.class);
            if (push != null && !push.isEmpty()) {
                Pushwoosh.getInstance().deliver(host.app, push);
                intent = shadowOf(host.app).getNextStartedActivity();
            }
            host.launch(intent);
            // The property is whole seconds, so the default 6 gives a 6000 ms settle; a
            // non-numeric value throws before any screen is read.
            host.settle(1000L * Integer.parseInt(System.getProperty("seconds", "6")));
            Activity screen = host.top();
            System.out.println("SCREEN " + screen.getClass().getSimpleName() + " | title: " + screen.getTitle());
            for (String text : host.texts()) System.out.println("  " + text);
            File png = new File("target/screenshots/start.png");
            host.screenshot(png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
