/*
 * Shows a centred notice that cannot be cancelled, holding a time line and a message; its single
 * button forwards to an exit callback set by the host. toBundle builds the arguments that initData
 * reads into the two text views. The window width follows the orientation and is recomputed when
 * the dialog starts, resumes or changes configuration.
 */
package com.ixtalor.sdk.ui.common;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;

public class UnopenedServiceDialog extends BaseDialogFragment {

    private TextView tvTime;
    private TextView tvContent;

    /**
     * The time is stored under the key title, and initData reads it back into the time view;
     * absent or null values come back as empty text.
     */
    public static Bundle toBundle(String time, String content) {
        Bundle arguments = new Bundle();
        arguments.putString("title", time);
        arguments.putString("content", content);
        return arguments;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_non_service";
    }

    /**
     * Run by the confirm button; with none set, the button does nothing.
     */
    private OnExitGameCallbacks onExitGameCallbacks;

    public void setOnExitGameCallbacks(OnExitGameCallbacks onExitGameCallbacks) {
        this.onExitGameCallbacks = onExitGameCallbacks;
    }

    @Override
    protected void initView(View rootView) {
        // Back presses and outside touches cannot close this dialog, and the button does not
        // dismiss it either, so leaving depends on the exit callback.
        setCancelable(false);
        tvContent = findViewById(rootView, "xt_tv_content");
        tvTime = findViewById(rootView, "xt_tv_time");
        findViewById(rootView, "xt_tv_confirm_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onExitGameCallbacks != null) {
                    onExitGameCallbacks.onCallback();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        tvTime.setText(arguments.getString("title", ""));
        tvContent.setText(arguments.getString("content", ""));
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
        // Sizing is skipped until a dialog exists.
        if (getDialog() == null) return;

        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // The width is a share of the screen width in dp, 70% in portrait and 40% otherwise;
            // for example, 600 dp in landscape gives (int)(600 × 0.4f) = 240 dp, which dp2px turns
            // into pixels, while the height wraps the content.
            float width = isPortrait ? 0.7f : 0.4f;
            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) (configuration.screenWidthDp * width)), ViewGroup.LayoutParams.WRAP_CONTENT);
            // The window's default background is replaced with a transparent one, so only the
            // layout draws.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
