/*
 * Runs the app inside Robolectric for tests. The constructor starts ApiServer on a catalogue file
 * and points RingtoneApi's URLs at it. It also clears the static ringtone store, grants
 * permissions, fixes media durations and registers a contacts provider. Tests then launch an
 * activity and call settle or until, whose loop runs the main looper, follows activity starts and
 * finishes, and passes results back to the screen below. texts, click and scrollToEnd read and
 * drive the top screen and its dialogs, and stop ends the server.
 */
package com.fenritix.notification.ringtones;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.api.RingtoneApi;
import com.fenritix.notification.ringtones.classes.str_ringtone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, in place of a phone: starts the API stand-in and points RingtoneApi at it, starts
 * the activities that the app asks for, runs the main looper alongside the app's background work,
 * grants the permissions a user allows, gives the media player a duration, offers a contacts
 * provider, and reads what is on screen.
 */
public class AppHost {

    public final ApiServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activity controllers in back-stack order, top last. start and follow keep the list in step
     * with the app's own start and finish calls.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /** Intents the app sent to other apps (share, mail, browser, system settings), newest last. */
    public final List<Intent> outside = new ArrayList<Intent>();

    public AppHost() throws Exception {
        // The default catalogue path is relative to the directory the tests run in.
        this(new File("stubs/apiserver/catalogue.json"));
    }

    public AppHost(File catalogue) throws Exception {
        server = ApiServer.start(catalogue);
        RingtoneApi.baseUrl = server.baseUrl();
        RingtoneApi.iconsUrl = server.baseUrl() + "icons/";
        RingtoneApi.thumbnailUrl = server.baseUrl() + "thumbs/";
        // Cleared so each host starts without a store left in the static field by an earlier test.
        ActivityRingtones.ringtoneStore = null;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // Every media source reports a duration of 600 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // Registers Contacts under the contacts authority, so DisplayUtils.queryContacts reaches
        // the table created below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // A fixed ANDROID_ID, so code that reads it sees the same value in every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5ca1ab1e5ca1ab1e");
    }

    /** A ringtone as the server has it now. */
    public str_ringtone ringtone(long id) {
        // Goes through the app's own RingtoneApi, so it reads from the server configured in the
        // constructor.
        return new RingtoneApi().getRingtone(id);
    }

    public void stop() {
        server.stop();
    }

    /** Starts an activity as the system would, then lets the app settle. */
    public Activity launch(Intent intent) throws Exception {
        start(intent);
        // 300 ms gives the first screen's startup and any background load time to finish before
        // the test looks.
        settle(300);
        return top();
    }

    /** Runs the app for about this long: background work, the main looper's due work, started and finished screens. */
    public void settle(long millis) throws Exception {
        // The condition never holds, so this always runs for the full time.
        waitFor(() -> false, millis);
    }

    /** Runs the app until the condition holds; fails past the timeout. */
    public void until(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time.
        if (!waitFor(condition, 10000)) throw new AssertionError("timed out waiting for the app");
    }

    private boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 20 ms and runs what fell due, then
            // follows starts and finishes and tests the condition. It then sleeps 20 ms of real
            // time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private void follow() throws Exception {
        // Robolectric hands the started intents back newest first
        List<Intent> started = new ArrayList<Intent>();
        // Reversed back into the order in which the app started them, so a screen started later
        // ends up above an earlier one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);
        for (Intent next : started) {
            // Intents naming a component in this package become activities on the stack. Any other
            // intent, implicit ones included, is recorded in outside.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) start(next);
            else outside.add(next);
        }
        // Walks from the top down, so removing an entry does not shift the indexes still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                // Only the top screen is resumed, so only it needs pausing; start already stopped
                // the screens below it.
                if (wasTop) controller.pause();
                controller.stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    Activity below = stack.get(stack.size() - 1).get();
                    try {
                        // Hands the finished screen's result code and data to the screen below, as
                        // its onActivityResult would receive them.
                        shadowOf(below).receiveResult(controller.get().getIntent(), shadowOf(controller.get()).getResultCode(),
                                shadowOf(controller.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // the finished screen was not started for a result
                    }
                    // The screen below becomes visible again, so it is restarted and resumed as on
                    // a device.
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        // Needs an explicit component, whose class is loaded by name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Pauses the old top before the new screen is created and stops it afterwards, in the
        // platform's order. A finishing screen is skipped because follow destroys it.
        if (below != null && !below.get().isFinishing()) below.pause();
        // setup runs create, start, postCreate, resume and visible.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null && !below.get().isFinishing()) below.stop();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<Activity>();
        for (ActivityController<? extends Activity> controller : stack) list.add(controller.get());
        return list;
    }

    /** The texts shown on the foreground screen and in its showing dialogs. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (View root : roots()) collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Skips a hidden view together with everything below it.
        if (!view.isShown()) return;
        // Leaves out empty texts and views clipped or scrolled off screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Taps the shown view with this text (in a dialog of the foreground screen first), as a user would. */
    public void click(String text) throws Exception {
        View view = null;
        // roots puts dialogs first, so matching text in a dialog wins over the screen behind it.
        for (View root : roots()) if (view == null) view = find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text + ": " + texts());
        click(view);
    }

    public void click(View view) throws Exception {
        // Climbs from the view through its ancestors and acts on the first one that is a list row
        // or has a click listener. If neither is found, nothing is tapped, but the app still
        // settles.
        for (View c = view; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            // A list row is tapped through its AdapterView, which runs the item click listener as
            // a real tap would.
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                break;
            }
            if (c.hasOnClickListeners()) {
                c.performClick();
                break;
            }
        }
        settle(200);
    }

    /** Brings the list to its end and lets it come to rest, as a user's fling would. */
    @SuppressWarnings("unchecked")
    public void scrollToEnd(RecyclerView list) throws Exception {
        // Jumps to the last position, including any footer row.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(100);
        // Reads RecyclerView's private listener list by reflection, because scrollToPosition alone
        // reports no change to the idle state.
        Field field = RecyclerView.class.getDeclaredField("mScrollListeners");
        field.setAccessible(true);
        // Iterates over a copy, so a listener that adds or removes listeners does not break the
        // loop.
        for (RecyclerView.OnScrollListener listener : new ArrayList<RecyclerView.OnScrollListener>((List<RecyclerView.OnScrollListener>) field.get(list))) {
            listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs owned by the top activity count, and each goes ahead of the
            // screen's own root.
            if (dialog.isShowing() && owner(dialog) == top()) roots.add(0, dialog.getWindow().getDecorView());
        }
        // Assumes a started activity; with an empty stack top returns null.
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Context owner(Dialog dialog) {
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return owner;
    }

    public void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        // The bitmap takes the decor view's current laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The system's part of up navigation: the screen goes, and the parent below it is shown again. */
    @Implements(Activity.class)
    public static class UpNavigation extends ShadowActivity {
        @RealObject
        Activity activity;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            activity.finish();
            return true;
        }
    }

    /** The device's contacts, in place of the contacts provider. */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A new in-memory database for each provider instance, so every host starts with the
            // same three contacts.
            db = SQLiteDatabase.create(null);
            // The column names match the ContactsContract columns that DisplayUtils queries, so
            // its projection and LIKE selection run unchanged.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, custom_ringtone TEXT, display_name TEXT,"
                    + " last_time_contacted TEXT, starred TEXT, times_contacted TEXT)");
            // Inserted in this order, so the ids are 1, 2 and 3; every other column is null except
            // starred.
            for (String name : new String[]{"Ada Lane", "Bo Marsh", "Cleo Ash"}) {
                ContentValues values = new ContentValues();
                values.put("display_name", name);
                values.put("starred", "0");
                db.insert("contacts", null, values);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers only the contacts uri; photo and all other uris get null.
            if (!uri.equals(ContactsContract.Contacts.CONTENT_URI)) return null;
            // The caller's projection, selection, arguments and sort order pass straight to
            // SQLite.
            return db.query("contacts", projection, selection, args, null, null, order);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates the row whose _id is the uri's last segment, so a uri ending in /2 updates
            // Bo Marsh; the selection argument is ignored.
            return db.update("contacts", values, "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts and deletes store nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
