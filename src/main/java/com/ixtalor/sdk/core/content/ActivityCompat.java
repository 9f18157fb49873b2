/*
 * Thin static wrappers that call the Activity's own permission methods directly.
 */
package com.ixtalor.sdk.core.content;

import android.app.Activity;

/**
 * Activity 权限兼容方法（运行时权限自 API 23 起）
 */
public final class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Activity.requestPermissions exists from API 23, so callers need that level.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
