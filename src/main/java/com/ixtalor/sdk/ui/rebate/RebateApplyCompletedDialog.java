/*
 * Shows a non-cancelable confirmation dialog after a rebate application succeeds. Its single OK
 * button runs an optional callback and then dismisses the dialog. The window is sized to a share
 * of the screen width, made transparent and centered in initData, on every resume and on every
 * configuration change, so the size follows rotation.
 */
package com.ixtalor.sdk.ui.rebate;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

public class RebateApplyCompletedDialog extends BaseDialogFragment {

    /**
     * Optional action run on OK before the dialog dismisses itself; when null, OK only dismisses.
     */
    private Runnable onCallback;

    public void setOnCallback(Runnable callback) {
        this.onCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_rebate_apply_completed";
    }

    @Override
    protected void initView(View view) {
        View okButton = findViewById(view, "rebate_apply_ok");
        ViewHelper.setSingleClick(okButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCallback != null) {
                    onCallback.run();
                }
                // Allowing state loss lets the dismiss go through even after the host's state has
                // been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // Back presses and outside touches don't close the dialog, so the user leaves it through
        // the OK handler, and with it the callback.
        setCancelable(false);

        Configuration configuration = getResources().getConfiguration();
        // 设置弹出界面大小
        setDialogWindowSize(configuration);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied again on every resume, so the size holds even if an earlier call returned early
        // because there was no dialog or window yet.
        Configuration configuration = getResources().getConfiguration();
        // 设置弹出界面大小
        setDialogWindowSize(configuration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 设置弹出界面大小
        setDialogWindowSize(getResources().getConfiguration());
    }

    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortraitScreen = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Portrait takes 70% of the width in dp and landscape takes 40%. For example, 400 dp
            // in portrait gives 280 dp and 800 dp in landscape gives 320 dp; the cast drops any
            // fraction before dp2px converts to pixels.
            int screenWidth = (int) (configuration.screenWidthDp * (isPortraitScreen ? 0.7f : 0.4f));
            window.setLayout(DisplayHelper.dp2px(getActivity(), screenWidth), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }
}
