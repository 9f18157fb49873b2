/*
 * Keeps one lazily built ImageView showing the app icon. setVisible adds it to, or removes it
 * from, the top activity's window manager. That manager is kept so the view is removed through the
 * same manager that added it.
 */
package com.quatavan.android.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quatavan.android.core.ActivityTracker;
import com.quatavan.android.core.SdkManager;

/**
 * The QuataVan floating ball of the default flow: the app icon in a small window at the left edge
 * of the top activity.
 */
public class YWUIFloating extends ImageView {

    private static YWUIFloating instance;
    private WindowManager windowManager;

    private YWUIFloating(Context context) {
        super(context);
        setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
    }

    public static YWUIFloating getInstance() {
        if (instance == null) {
            // Built on SdkManager's Application, so the first call must come after
            // QuataVanApi.onAppCreate.
            instance = new YWUIFloating(SdkManager.getApplication());
        }
        return instance;
    }

    public void setVisible(boolean visible) {
        // getParent() tells whether the view is attached, so a repeated call with the same value
        // does nothing.
        if (visible && getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The side is 48 dp in pixels; for example, a density of 3.0 gives 144 px. y puts the
            // top a third of the way down the screen, so a 2400 px screen gives 800 px.
            params.width = params.height = (int) (48 * getResources().getDisplayMetrics().density);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.y = getResources().getDisplayMetrics().heightPixels / 3;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // FLAG_NOT_FOCUSABLE leaves key input with the activity under the ball.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.RGBA_8888;
            windowManager = ActivityTracker.getTopActivity().getWindowManager();
            windowManager.addView(this, params);
        } else if (!visible && getParent() != null) {
            // Removes through the window manager saved when the view was added.
            windowManager.removeView(this);
        }
    }
}
