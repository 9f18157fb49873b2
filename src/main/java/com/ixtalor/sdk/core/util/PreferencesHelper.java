/*
 * Wraps one private SharedPreferences file for the process, created lazily from
 * ApplicationWrapper's context on first use, with typed put, get and remove calls on top of it.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * SharedPreferences读写
 */
public class PreferencesHelper {

    /**
     * volatile so the double-checked lock in getDefault never hands out a half-built instance.
     */
    private static volatile PreferencesHelper helper;

    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("xian_tu_preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getDefault() {
        if (helper == null) {
            synchronized (PreferencesHelper.class) {
                if (helper == null) {
                    // Only the first caller to get here under the lock creates the instance; later
                    // callers return at the outer check.
                    helper = new PreferencesHelper(ApplicationWrapper.context());
                }
            }
        }
        return helper;
    }

    public void put(String key, String value) {
        // apply writes to disk in the background; reads see the new value at once from memory.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key) {
        // A missing key reads as the empty string, not null.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
