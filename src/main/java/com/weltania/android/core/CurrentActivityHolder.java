/*
 * Static slot for the current Activity. It is null until set, and it keeps a strong reference to
 * the Activity until replaced.
 */
package com.weltania.android.core;

import android.app.Activity;

/**
 * Holds the resumed Activity, set by the host; the ball's windows need its token.
 */
public class CurrentActivityHolder {

    private static Activity activity;

    public static Activity get() {
        return activity;
    }

    public static void set(Activity activity) {
        CurrentActivityHolder.activity = activity;
    }
}
