/*
 * Builds the control-centre content and shows it in a new ControlCenterWindow, on the activity
 * taken from CurrentActivityHolder.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.weltania.android.core.CurrentActivityHolder;
import com.weltania.android.utils.BRUtils;

/**
 * The control centre opened by tapping the floating ball, shown in a ControlCenterWindow over the
 * current activity.
 */
public class ControlCenterPanel {

    private ControlCenterWindow window;

    public ControlCenterPanel() {
    }

    /**
     * Each call builds a new window and keeps only the latest one in window, so isShowing reflects
     * that latest window only.
     */
    public void show() {
        Activity activity = CurrentActivityHolder.get();
        TextView title = new TextView(activity);
        title.setText("控制中心");
        title.setGravity(Gravity.CENTER);
        // 24 dp converted to pixels; for example, density 3 gives 72 + 0.5, which truncates to 72.
        int padding = BRUtils.dp2px(24f);
        title.setPadding(padding, padding, padding, padding);
        window = new ControlCenterWindow(activity, title);
        window.show();
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }
}
