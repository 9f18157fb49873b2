/*
 * Shows a non-cancelable result dialog for a finished payment, styled as success or failure from
 * one boolean carried in the fragment arguments. show packs the flag into a Bundle, initView binds
 * the title, status image and button, and initData then reads the flag to pick the text, icon,
 * color and selected state. Pressing the button reports the same flag to the optional callback and
 * then dismisses the dialog. The window width is recomputed during data setup, on resume and on
 * configuration change so that it follows the orientation.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

/**
 * 支付完成弹窗
 */
public class PayCompletedAlertDialog extends BaseDialogFragment {
    /** 支付完成的显示类型 */
    private static final String EXTRA_COMPLETED_TYPE  = "pay_completed_type";

    private TextView titleView;
    private ImageView statusView;
    private TextView completedView;

    private Callback.Callable<Boolean> onCompletedCallback;

    /**
     * The flag goes into the arguments rather than a field so that it survives fragment
     * recreation; true means success and false means failure.
     */
    public static PayCompletedAlertDialog show(FragmentManager fm, boolean completedType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_COMPLETED_TYPE, completedType);

        return (PayCompletedAlertDialog) new PayCompletedAlertDialog()
                .showDialog(fm, "PayCompletedAlertDialog", bundle);
    }

    /**
     * This can be set before or after show, because the click handler reads the field at click
     * time; a null callback only skips the report, and the dialog still closes.
     */
    public void setOnCompletedCallback(Callback.Callable<Boolean> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected void initView(View view) {
        titleView = findViewById(view, "pay_completed_title");
        statusView = findViewById(view, "pay_completed_status");
        completedView = findViewById(view, "pay_completed_button");
    }

    @Override
    protected void initData() {
        // Back presses and outside touches cannot close the dialog, so the button is the only way
        // out.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());

        // When there are no arguments, an empty bundle is used, so the flag defaults to false and
        // the failure look is shown.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final boolean completedType = bundle.getBoolean(EXTRA_COMPLETED_TYPE, false);

        titleView.setText(completedType ? "支付成功" : "支付失败");
        statusView.setImageResource(getDrawableId(completedType ? "xt_svg_success" : "xt_svg_failure"));
        completedView.setTextColor(Color.parseColor(completedType ? "#49BE51" : "#FF5100"));
        // The selected state lets the button's state-based drawables differ between success and
        // failure.
        completedView.setSelected(completedType);

        ViewHelper.setSingleClick(completedView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCompletedCallback != null) onCompletedCallback.call(completedType);
                // This dismissal tolerates state loss, so a click that arrives after the state has
                // been saved does not throw.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is reapplied on resume because setDialogWindowSize returns early whenever
        // getDialog() is still null.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    // 调整弹窗大小以适应不同屏幕和设备方向
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) return;

        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            Number widthRate = isPortrait ? 0.7f : 0.4f;

            // The width is computed in dp and then converted to px: a portrait screenWidthDp of
            // 360 gives 360 × 0.7 = 252 dp, and a landscape value of 800 gives 320 dp; the int
            // cast drops any fraction.
            int windowWidth = (int) (configuration.screenWidthDp * widthRate.floatValue());
            window.setLayout(DisplayHelper.dp2px(getActivity(), windowWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            // The transparent window background lets the layout's own background show instead of
            // the default window frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_completed_alert";
    }
}
