/*
 * Static holder of the application context, which is null until set is called.
 */
package com.weltania.android.core;

import android.content.Context;

/**
 * Holds the app context, set by the host before any WeltaNia class uses it.
 */
public class AppContextHolder {

    private static Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context context) {
        // Keeps the application context instead of the argument, so an Activity passed here is not
        // retained.
        AppContextHolder.context = context.getApplicationContext();
    }
}
