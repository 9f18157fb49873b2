/*
 * Shows a bottom-anchored wheel picker that starts at year 2013, month 1, day 1, and hands the
 * picked time string to a callback supplied by the caller when confirm is pressed. getDefault puts
 * the title into the arguments and shows a new instance. initView wires the cancel and confirm
 * buttons to the wheel found in the layout. initData styles that wheel and decides whether the
 * header shows a fixed title or follows the selection. The window width is recomputed from the
 * orientation during setup, on resume and on every configuration change.
 */
package com.ixtalor.sdk.ui.common;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.widget.wheelview.TimeWheelView;
import com.ixtalor.sdk.core.widget.wheelview.listener.OnTimeSelectedChangedListener;

public class TimeSelectorDialog extends BaseDialogFragment {

    private TimeWheelView timeWheelView;

    private TextView timeWheelTitle;

    /**
     * Receives the wheel's time string on confirm; while it is null, confirm neither calls
     * anything nor closes the dialog.
     */
    private Callback.Callable<String> onCompletedCallbacks;

    /**
     * Argument key for the header text; an absent or empty value makes the header mirror the
     * selected time instead.
     */
    public static final String EXTRA_TITLE = "title";

    /**
     * Callers get the shown instance back and set the completion callback on it afterwards; the
     * cast relies on showDialog returning the fragment it was called on.
     */
    public static TimeSelectorDialog getDefault(FragmentManager fragmentManager, String title) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_TITLE, title);
        return (TimeSelectorDialog) new TimeSelectorDialog().showDialog(fragmentManager, "TimeSelectorDialog", arguments);
    }

    public void setOnCompletedCallbacks(Callback.Callable<String> onCompletedCallbacks) {
        this.onCompletedCallbacks = onCompletedCallbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_time_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View rootView) {
        timeWheelView = findViewById(rootView, "time_wheel_view");
        timeWheelTitle = findViewById(rootView, "time_wheel_title");
        findViewById(rootView, "time_wheel_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(rootView, "time_wheel_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCompletedCallbacks != null) {
                    onCompletedCallbacks.call(timeWheelView.getTime());
                    // The state-loss variant lets the dialog close even if the host has already
                    // saved its instance state.
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        setDialogWindowSize(getResources().getConfiguration());
        // Missing arguments fall back to an empty bundle, so the lookup below yields the empty
        // default instead of failing.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final String title = arguments.getString(EXTRA_TITLE, "");
        int textColorHint = Color.parseColor("#999999");
        int textColor = Color.parseColor("#333333");
        int dividerColor = Color.parseColor("#FFD8D8D8");
        timeWheelView.setDateShowType(true, true, true)
                .setStartYear(2013)
                .setStartMonth(1)
                .setStartDay(1)
                .setTextSize(16)
                .setTextColor(textColor)
                .setTextColorHint(textColorHint)
                .setTextGravity(Gravity.CENTER)
                .setDividerColor(dividerColor)
                .setLineSpacingMultiplier(2f)
                .setCycle(true)
                .create();
        timeWheelView.setLabels();

        // A non-empty title stays fixed; otherwise the header starts with the wheel's current
        // time.
        if (TextHelper.isNotEmpty(title)) {
            timeWheelTitle.setText(title);
        } else {
            timeWheelTitle.setText(timeWheelView.getTime());
        }

        // The listener is registered in both cases, but the header is only rewritten when no title
        // was given, so it keeps pace with the wheel.
        timeWheelView.setOnTimeSelectedChangedListener(new OnTimeSelectedChangedListener() {
            @Override
            public void onTimeSelectedChanged(String time) {
                if (TextHelper.isEmpty(title)) {
                    timeWheelTitle.setText(time);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on resume, so the width matches the orientation current when the dialog
        // comes back to the front.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the incoming configuration rather than re-reading resources, so the new orientation
        // decides the width right away.
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration configuration) {
        // Returns early and leaves the size untouched when the host activity has no window.
        if (getActivity().getWindow() == null) return;

        setGravity(Gravity.BOTTOM);

        double ratio;
        // Portrait uses the full screen width and any other orientation uses half, while the
        // height always wraps the content; for example, a 2400 px wide landscape screen gives 2400
        // × 0.5 = 1200 px.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ratio = 1;
        } else {
            ratio = 0.5;
        }

        int screenWidth = DisplayHelper.getScreenWidth();

        // The product of width and ratio is converted to an int pixel width for the window.
        setDialogWidthAndHeight(BigDecimalHelper.multiplyOperation(screenWidth, ratio).intValue(), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
