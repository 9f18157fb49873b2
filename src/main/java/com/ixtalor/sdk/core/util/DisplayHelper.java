/*
 * Pixel size lookups for layout: dp converted through the context's density, the screen width, and
 * the status bar height.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸
 */
public final class DisplayHelper {

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return 当前方向下的屏幕宽度（px）
     */
    public static int getScreenWidth() {
        // Reads the system resources, so it needs no context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 状态栏高度（px），取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
