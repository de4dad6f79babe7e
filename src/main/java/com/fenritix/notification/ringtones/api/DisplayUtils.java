/*
 * Static, stateless helpers used across screens: reusing or creating the RingtoneStore, clipping
 * bitmaps to rounded corners, resolving uris to file paths, tinting drawables, measuring bars,
 * converting dp, styling list dividers, and reading contacts with their photos. Each helper works
 * only from its arguments and the platform services they reach, so the helpers may be called in
 * any order. The query helpers open and close their own cursors.
 */
package com.fenritix.notification.ringtones.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.widget.ListView;

import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.classes.str_contact;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the screens: the ringtone store, bitmaps, sizes, uris and contacts.
 */
public class DisplayUtils {

    /**
     * Returns the given store, or loads it when there is none yet.
     */
    public static RingtoneStore initRingtoneStore(Context context, RingtoneStore store) {
        // Lets a caller keep one store in a field by passing the current value in and assigning
        // the result back.
        return store != null ? store : new RingtoneStore(context);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps an alpha channel, so the clipped corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP never shows, because the drawn rectangle matches the bitmap's size exactly.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // radius is in pixels on both corner axes; half the width on a square bitmap gives a
        // circle.
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * File path of a file: uri, or of a content: uri from the media store; null when unknown.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: uri already holds the path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme is asked for the media store DATA column, and only the first row is
        // read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed whether or not a row was found. path stays null when the cursor is empty or
            // the query returned null.
            cursor.close();
        }
        return path;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so tinting it leaves other drawables loaded
        // from the same resource untouched.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static int getActionBarHeight(Activity activity, Resources resources) {
        TypedValue value = new TypedValue();
        // Resolves the theme's actionBarSize; 0 is returned when the theme does not define it.
        if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            // Converts the dimension to pixels for these display metrics, e.g. 56dp at density 2
            // gives 112.
            return TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context, Resources resources) {
        // Looks up the platform dimension status_bar_height by name. An id of 0 means it was not
        // found, and 0 is returned.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15, and 3dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static void styleListView(ListView listView) {
        Drawable divider = ContextCompat.getDrawable(listView.getContext(), R.drawable.shape_divider);
        listView.setDivider(divider);
        // The divider's thickness follows the drawable's own intrinsic height.
        listView.setDividerHeight(divider.getIntrinsicHeight());
    }

    /**
     * Contacts whose display name contains the query, by name.
     */
    public static List<str_contact> queryContacts(Context context, String query) {
        List<str_contact> contacts = new ArrayList<str_contact>();
        ContentResolver resolver = context.getContentResolver();
        // LIKE with %query% matches the text anywhere in the name, and % or _ typed in the query
        // act as wildcards. The query goes in as a selection argument, not as SQL text. An empty
        // query matches every contact with a name, and results are sorted by name ascending.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.STARRED, ContactsContract.Contacts.TIMES_CONTACTED},
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + query + "%"},
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // A null cursor gives an empty list rather than null.
        if (cursor == null) return contacts;
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            Bitmap photo = null;
            try {
                // Photos load one contact at a time. A failure is printed and leaves only that
                // contact's photo null, and the list still completes.
                InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
                if (in != null) {
                    photo = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Columns are read by projection position: 1 custom ringtone, 2 display name, 3 last
            // time contacted, 4 starred and 5 times contacted, all as strings.
            contacts.add(new str_contact(id, cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), photo));
        }
        cursor.close();
        return contacts;
    }
}
