/*
 * Plain holder for an icon, title, info text and Intent, all public mutable fields with no checks.
 */
package com.fenritix.notification.ringtones.classes;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class str_app_item {

    public Drawable icon;
    public CharSequence title;
    public CharSequence info;
    public Intent appIntent;

}
