/*
 * A dialog that hides the floating ball while it is showing and brings the ball back when
 * dismissed. It tracks itself in the static instance field.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.weltania.android.core.ControlCenterManager;

/**
 * The window of the control centre, a dialog over the current activity. instance is set while it
 * is showing; the ball is hidden meanwhile and comes back when it is dismissed.
 */
public class ControlCenterWindow extends Dialog {

    public static ControlCenterWindow instance;

    ControlCenterWindow(Activity activity, View content) {
        super(activity);
        setContentView(content);
        setCanceledOnTouchOutside(true);
        // Runs on every dismissal, including a cancel from a touch outside the window, so the ball
        // returns however the window closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                instance = null;
                ControlCenterManager.getInstance().setVisible(true);
            }
        });
    }

    @Override
    public void show() {
        // instance is set before showing and cleared on dismissal, so it points at this window for
        // as long as the window is up.
        instance = this;
        super.show();
        ControlCenterManager.getInstance().setVisible(false);
    }
}
