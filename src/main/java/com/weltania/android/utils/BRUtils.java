/*
 * Static helpers for pixel conversion, colour alpha, toasts, emptiness tests, screen size and
 * orientation, plus a Runnable base class that logs failures instead of throwing them.
 */
package com.weltania.android.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.Toast;

import com.weltania.android.core.AppContextHolder;

import java.util.Collection;
import java.util.Map;

/**
 * Helpers of the WeltaNia layer. Sizes come from the app's display metrics, dp2px from the system
 * ones so it works before any context is set.
 */
public class BRUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 gives
        // 17.5, and adding 0.5 gives 18.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The color with its alpha replaced (0 transparent, 1 opaque).
     */
    public static int alphaColor(float alpha, int color) {
        // Alpha is scaled and truncated, so 0.5 gives 127 and 1 gives 255. The red, green and blue
        // values stay as they are in color.
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void shortToast(String text) {
        // Uses the stored application context, so AppContextHolder must be set first.
        Toast.makeText(AppContextHolder.get(), text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        // Any other type counts as non-empty, including an empty array and the number zero.
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static int getScreenWidth() {
        // Unlike dp2px, this reads the app's own resources, so it needs AppContextHolder to be
        // set.
        return AppContextHolder.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppContextHolder.get().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return AppContextHolder.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A Runnable whose work may throw; run() logs what it throws.
     */
    public static abstract class Worker implements Runnable {

        protected abstract void onRunning() throws Throwable;

        @Override
        public void run() {
            try {
                // Every Throwable, Errors included, is logged at warn level and swallowed, so the
                // thread running the worker keeps going.
                onRunning();
            } catch (Throwable throwable) {
                BRLogger.w(throwable);
            }
        }
    }
}
