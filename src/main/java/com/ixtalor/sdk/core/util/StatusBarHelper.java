/*
 * Sets the status bar colour and picks the icon contrast from how bright that colour is.
 */
package com.ixtalor.sdk.core.util;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public final class StatusBarHelper {

    /**
     * Colours the status bar; on a light colour the status bar icons turn dark so they stay
     * visible.
     */
    public static void translucent(Window window, int color) {
        // The translucent flag would override setStatusBarColor, and the bar background is drawn
        // only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Weighted brightness from 0 to 255: 0xFF3F51B5 gives (63·299+81·587+181·114)/1000 = 87,
        // so icons stay light; white gives 255 and dark icons.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        if (brightness > 160) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
