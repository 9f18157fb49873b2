/*
 * An eagerly created singleton that passes visibility changes on to the floating ball. The
 * control-centre window calls it with false when it shows and with true when it is dismissed.
 */
package com.weltania.android.core;

import com.weltania.android.ui.BRUIFloating;

/**
 * Shows or hides the floating ball around the control centre: the ball is hidden while the control
 * centre is up and comes back when it closes.
 */
public class ControlCenterManager {

    private static final ControlCenterManager instance = new ControlCenterManager();

    public static ControlCenterManager getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        BRUIFloating.getInstance().updateVisibility(visible);
    }
}
