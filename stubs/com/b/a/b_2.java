package com.b.a;

import android.app.Activity;

/**
 * Stand-in for an app-rating prompt (set up with a configuration, told of screen starts): it shows
 * nothing.
 */
public class b_2 {

    public static void a(b_3 config) {
    }

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }

    public static class b_3 {
        public b_3(int first, int second) {
        }
    }
}
