/*
 * Shows a non-cancelable dialog with two buttons and reports which one was pressed through
 * listeners the caller sets beforehand. The confirm button runs the cancel listener and then
 * dismisses. The continue button only runs the to-auth listener and leaves closing to it. Window
 * size is recomputed at setup, on resume and on configuration changes, so the width follows the
 * current orientation.
 */
package com.ixtalor.sdk.ui.goods;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;

/**
 * 订单创建失败
 */
public class OrderCreateFailureDialog extends BaseDialogFragment {

    /**
     * Run by the continue button; when null, that press does nothing.
     */
    private View.OnClickListener onToAuthListener;
    private View.OnClickListener onCancelAuthListener;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_order_create_failure";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "xt_tv_sure").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelAuthListener != null) {
                    onCancelAuthListener.onClick(v);
                }
                // Dismisses even when no listener is set, and allows state loss so it does not
                // throw after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });

        findViewById(view, "xt_tv_continue_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onToAuthListener != null) {
                    onToAuthListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Back presses and outside touches cannot close it, so a button press is the only way out.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
    }

    public void setOnToAuthListener(View.OnClickListener onToAuthListener) {
        this.onToAuthListener = onToAuthListener;
    }

    public void setOnCancelAuthListener(View.OnClickListener onCancelAuthListener) {
        this.onCancelAuthListener = onCancelAuthListener;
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

    private void setDialogWindowSize(Configuration newConfig) {
        // Before the dialog or its window exists nothing is applied; onResume calls this again.
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window == null) return;
        // 根据屏幕方向更改对话框的宽高
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Width is a share of the screen width in dp: 70% in portrait and 40% otherwise. For
        // example, 360dp in portrait gives 252dp and 800dp in landscape gives 320dp, truncated to
        // int before conversion to pixels.
        Number dialogWidth = newConfig.screenWidthDp * (isPortrait ? 0.70f: 0.40f);
        window.setLayout(DisplayHelper.dp2px(getActivity(), dialogWidth.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置窗口背景为透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置窗口的位置
        window.setGravity(Gravity.CENTER);
    }

}
