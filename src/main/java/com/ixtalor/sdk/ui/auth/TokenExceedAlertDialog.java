/*
 * Shows a non-cancelable alert that the login has expired, and calls XTSDKApi logout from
 * initData, so the user is signed out whether or not confirm is tapped. show builds a fresh
 * instance and hands it to the activity's fragment manager. If that throws, the same message is
 * shown as a toast and logout is called directly instead. The window width is recomputed from the
 * current configuration in initData, on resume and on every configuration change.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.open.XTSDKApi;

/**
 * token过期
 */
public class TokenExceedAlertDialog extends BaseDialogFragment {

    public static void show(Activity activity) {
        if (activity != null) {
            try {
                TokenExceedAlertDialog dialog = new TokenExceedAlertDialog();
                if (dialog.isVisible()) {
                    dialog.dismissAllowingStateLoss();
                }
                dialog.showDialog(activity.getFragmentManager());
            }catch (Exception e){
                // Fallback path: with no dialog, the user still sees the message and is still
                // logged out.
                ToastHelper.show("登录过期，请重新登录！");
                XTSDKApi.with().logout();
            }
        }
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_token_exceed_alert";
    }

    @Override
    protected void initView(View root) {
        // Non-cancelable, so back presses and outside touches don't close it; the confirm button
        // is the only way out.
        setCancelable(false);
        // 设置确定点击事件
        findViewById(root, "token_exceed_confirm").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        LogHelper.e("登录过期，请重新登录！");
        XTSDKApi.with().logout();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            float widthScale = (isPortrait ? 0.7f : 0.4f);
            // Width in dp is a share of the screen width, truncated to a whole number. For
            // example, 360dp in portrait gives 252dp and 800dp in landscape gives 320dp; dp2px
            // then converts the result to pixels.
            int width = (int) (configuration.screenWidthDp * widthScale);
            window.setLayout(DisplayHelper.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
