/*
 * Builds a centred two-button alert as a dialog fragment. Builder collects texts and flags into an
 * argument bundle and keeps the confirm listener separately. Its show creates the fragment, hands
 * it the listener, and passes the bundle to showDialog. initView reads the bundle with defaults,
 * so any text left unset is blank or a default label. The window width is recomputed on every
 * resume and configuration change from the current screen width.
 */
package com.ixtalor.sdk.ui.common;

import android.app.FragmentManager;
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

/**
 * Centred alert with a title, a message, a cancel and a confirm button. Either button dismisses
 * it; confirm also runs its listener. Built through {@link Builder}.
 */
public class MsgAlertDialog extends BaseDialogFragment {

    /**
     * Bundle keys shared by Builder, which writes them, and initView, which reads them.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_CONFIRM_TEXT = "confirm_text";
    private static final String EXTRA_CANCEL_TEXT = "cancel_text";
    private static final String EXTRA_CANCEL_ENABLE = "cancel_enable";

    /**
     * Kept in a field like the other dialogs' listeners, so it is lost on recreation.
     */
    private View.OnClickListener onConfirmListener;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_msg_alert";
    }

    @Override
    protected void initView(View rootView) {
        // Falls back to an empty bundle, so a fragment shown without arguments still gets default
        // texts and a visible cancel button.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        TextView title = findViewById(rootView, "xt_msg_alert_title");
        title.setText(arguments.getString(EXTRA_TITLE, ""));
        TextView message = findViewById(rootView, "xt_msg_alert_message");
        message.setText(arguments.getString(EXTRA_MESSAGE, ""));

        TextView cancel = findViewById(rootView, "xt_msg_alert_cancel");
        cancel.setText(arguments.getString(EXTRA_CANCEL_TEXT, "取消"));
        // Cancel is shown unless it was explicitly disabled. The divider between the buttons is
        // hidden along with it, so no stray line remains next to a lone confirm button.
        boolean cancelEnable = arguments.getBoolean(EXTRA_CANCEL_ENABLE, true);
        cancel.setVisibility(cancelEnable ? View.VISIBLE : View.GONE);
        findViewById(rootView, "xt_msg_alert_divider").setVisibility(cancelEnable ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        TextView confirm = findViewById(rootView, "xt_msg_alert_confirm");
        confirm.setText(arguments.getString(EXTRA_CONFIRM_TEXT, "确定"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so after this one has started closing.
                dismissAllowingStateLoss();
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set on each resume so the width follows the current screen.
        // setDialogWindowSize checks getDialog, because it can be null.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Width is a share of screenWidthDp, converted to pixels: 70% in portrait, 40% otherwise.
     * Example: a 360dp portrait screen gives (int)(360 × 0.7) = 252dp, and an 800dp landscape
     * screen gives 320dp. Height wraps the content, and the transparent background leaves only the
     * layout drawn.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            float width = isPortrait ? 0.7f : 0.4f;
            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) (configuration.screenWidthDp * width)), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    public static class Builder {
        /**
         * Accumulates the arguments; only keys that were set override initView's defaults.
         */
        private final Bundle bundle = new Bundle();
        /**
         * Kept outside the bundle because a listener is not a bundle value; show hands it straight
         * to the fragment.
         */
        private View.OnClickListener onConfirmListener;

        public Builder() {
        }

        public Builder setTitle(String title) {
            bundle.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            bundle.putString(EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public Builder setOnConfirmListener(String buttonText, View.OnClickListener listener) {
            bundle.putString(EXTRA_CONFIRM_TEXT, buttonText);
            this.onConfirmListener = listener;
            return this;
        }

        /**
         * Sets the text only; the button just closes the dialog.
         */
        public Builder setOnConfirmListener(String buttonText) {
            bundle.putString(EXTRA_CONFIRM_TEXT, buttonText);
            return this;
        }

        /**
         * Sets only the cancel button's label; the cancel button always just dismisses.
         */
        public Builder setOnCancelListener(String buttonText) {
            bundle.putString(EXTRA_CANCEL_TEXT, buttonText);
            return this;
        }

        public Builder setCancelButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_CANCEL_ENABLE, enable);
            return this;
        }

        public MsgAlertDialog show(FragmentManager fm) {
            MsgAlertDialog dialog = new MsgAlertDialog();
            dialog.onConfirmListener = onConfirmListener;
            // Each call creates a new fragment with the same bundle and listener, tagged
            // MsgAlertDialog, and returns whatever showDialog returns.
            return dialog.showDialog(fm, "MsgAlertDialog", bundle);
        }
    }
}
