/*
 * Shows an anti-addiction alert as an Activity sized and centred like a dialog. A caller fills the
 * nested Builder, whose constructor registers it with AntiAddictionAlertDispatcher, then calls
 * show(), which starts this Activity with the Builder's Bundle as extras. initData reads those
 * extras to set the texts and decide which parts are visible. A button click goes to the
 * dispatcher, which calls the registered Builder, and the Builder runs that button's listener.
 * Click handlers never travel in the Intent, and the Activity never finishes itself on a click.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseActivity;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

/**
 * 防沉迷警告弹框
 */
public class AntiAddictionAlertDialog extends BaseActivity {
    private TextView titleView;
    private TextView contentView;
    private Space buttonSpace;
    private TextView cancelView;
    private TextView confirmView;
    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is made transparent and sized before super.onCreate runs, and the size is
        // computed only here, from the configuration at creation.
        setDialogWindowSize(this.getResources().getConfiguration());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        titleView = findViewById("anti_addiction_alert_title");
        contentView = findViewById("anti_addiction_alert_content");
        buttonSpace = findViewById("anti_addiction_alert_space");
        cancelView = findViewById("anti_addiction_alert_cancel");
        confirmView = findViewById("anti_addiction_alert_confirm");
        tipsView = findViewById("anti_addiction_alert_tips");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent makes getIntent() in initData return the new extras; without
        // it, a new Intent reaching this instance would redraw the old texts.
        this.setIntent(intent);
        initData();
    }

    @Override
    protected void initData() {
        // Without extras, Bundle.EMPTY makes every text empty and every flag false, so both
        // buttons, the spacer and the tips stay hidden.
        Bundle bundle = (this.getIntent().getExtras() != null ?
                this.getIntent().getExtras() : Bundle.EMPTY);
        titleView.setText(bundle.getString(Builder.EXTRA_ALERT_TITLE, ""));
        String content = bundle.getString(Builder.EXTRA_ALERT_CONTENT, "");
        boolean contentType = bundle.getBoolean(Builder.EXTRA_ALERT_CONTENT_TYPE, false);
        // The content-type flag chooses HTML rendering through TextHelper.fromHtml or plain text;
        // setContent(String) stores false.
        contentView.setText(contentType ? TextHelper.fromHtml(content) : content);
        boolean cancelEnable = bundle.getBoolean(Builder.EXTRA_ALERT_CANCEL_ENABLE, false);
        // Visibility and label are separate extras: a Builder that sets a cancel label but never
        // calls setCancelButtonEnable(true) leaves the button hidden.
        cancelView.setVisibility(cancelEnable ? View.VISIBLE : View.GONE);
        cancelView.setText(bundle.getString(Builder.EXTRA_ALERT_CANCEL_TEXT, ""));
        // The click only reports false to the dispatcher and does not finish the Activity, so with
        // no cancel listener the alert stays on screen.
        ViewHelper.setSingleClick(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AntiAddictionAlertDispatcher.with().notifyCallbackEvent(false, AntiAddictionAlertDialog.this);
            }
        });
        boolean confirmEnable = bundle.getBoolean(Builder.EXTRA_ALERT_CONFIRM_ENABLE, false);
        confirmView.setVisibility(confirmEnable ? View.VISIBLE : View.GONE);
        confirmView.setText(bundle.getString(Builder.EXTRA_ALERT_CONFIRM_TEXT, ""));
        ViewHelper.setSingleClick(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AntiAddictionAlertDispatcher.with().notifyCallbackEvent(true, AntiAddictionAlertDialog.this);
            }
        });
        // The spacer is shown only when both buttons are visible.
        buttonSpace.setVisibility(cancelEnable && confirmEnable ? View.VISIBLE : View.GONE);
        boolean showTips = bundle.getBoolean(Builder.EXTRA_ALERT_SHOW_TIPS, false);
        tipsView.setVisibility(showTips ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_anti_addiction_alert";
    }

    /**
     * Width is the screen width in dp times 0.7 in portrait or 0.4 otherwise, truncated to whole
     * dp and converted to pixels; height wraps content. Example: a 360 dp portrait screen gives
     * 252 dp, and an 800 dp landscape screen gives 320 dp. Fresh LayoutParams replace the window's
     * attributes as a whole.
     */
    private void setDialogWindowSize(Configuration configuration) {
        Window window = this.getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            boolean isPortrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
            float widthProportion = isPortrait ? 0.7f : 0.4f;
            Number screenWidth = (configuration.screenWidthDp * widthProportion);
            final WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.width = DisplayHelper.dp2px(this, screenWidth.intValue());
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    /**
     * The back key returns before reaching super, so the default back handling never runs; other
     * keys take the normal path.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不允许返回键取消
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every flag in the Bundle defaults to false, so buttons and tips appear only when enabled
     * explicitly. The EXTRA keys are shared by these setters and initData.
     */
    public static class Builder implements AntiAddictionAlertObserver {
        private static final String EXTRA_ALERT_TITLE = "alert_title";
        private static final String EXTRA_ALERT_CONTENT = "alert_content";
        private static final String EXTRA_ALERT_CONTENT_TYPE = "alert_content_type";
        private static final String EXTRA_ALERT_CANCEL_ENABLE = "alert_cancel_enable";
        private static final String EXTRA_ALERT_CANCEL_TEXT = "alert_cancel_text";
        private static final String EXTRA_ALERT_CONFIRM_ENABLE = "alert_confirm_enable";
        private static final String EXTRA_ALERT_CONFIRM_TEXT = "alert_confirm_text";
        private static final String EXTRA_ALERT_SHOW_TIPS = "alert_show_tips";
        private final Bundle bundle = new Bundle();
        /**
         * Listeners stay in the Builder, not the Bundle, and are reached only while this Builder
         * is the dispatcher's observer.
         */
        private Callback.Callable<Activity> onCancelClickListener;
        private Callback.Callable<Activity> onConfirmClickListener;

        public Builder() {
            // Registration happens at construction, not in show(). Because the dispatcher keeps
            // one observer, the most recently constructed Builder receives every later click,
            // including clicks on an alert started by an earlier Builder.
            AntiAddictionAlertDispatcher.with().addCallbacks(this);
        }

        public Builder setTitle(String title) {
            bundle.putString(EXTRA_ALERT_TITLE, title);
            return this;
        }

        public Builder setContent(String content) {
            return setContent(content, false);
        }

        public Builder setContent(String content, boolean fromHtml) {
            bundle.putString(EXTRA_ALERT_CONTENT, content);
            bundle.putBoolean(EXTRA_ALERT_CONTENT_TYPE, fromHtml);
            return this;
        }

        public Builder setCancelButton(String cancel) {
            // The one-argument form clears any listener set earlier, so the click then does
            // nothing.
            return setCancelButton(cancel, null);
        }

        public Builder setCancelButton(String cancel, Callback.Callable<Activity> listener) {
            bundle.putString(EXTRA_ALERT_CANCEL_TEXT, cancel);
            onCancelClickListener = listener;
            return this;
        }

        public Builder setCancelButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_ALERT_CANCEL_ENABLE, enable);
            return this;
        }

        public Builder setConfirmButton(String confirm) {
            return setConfirmButton(confirm, null);
        }

        public Builder setConfirmButton(String confirm, Callback.Callable<Activity> listener) {
            bundle.putString(EXTRA_ALERT_CONFIRM_TEXT, confirm);
            onConfirmClickListener = listener;
            return this;
        }

        public Builder setConfirmButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_ALERT_CONFIRM_ENABLE, enable);
            return this;
        }

        public Builder setShowTips(boolean showTips) {
            bundle.putBoolean(EXTRA_ALERT_SHOW_TIPS, showTips);
            return this;
        }

        public void show() {
            // Any exception while starting is logged and swallowed, so show() never throws and the
            // caller cannot tell whether the alert appeared.
            try {
                LogHelper.d("弹出防沉迷警告弹框");
                Context context = ApplicationWrapper.context();
                Intent dialogIntent = new Intent(context, AntiAddictionAlertDialog.class);
                dialogIntent.putExtras(bundle);
                // Android requires this flag when starting an Activity from a non-Activity context
                // such as the application context used here.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            } catch (Exception e) {
                LogHelper.d("弹出防沉迷警告弹框异常：" + e.getMessage());
            }
        }

        @Override
        public void onCancelClick(Activity activity) {
            // A null listener makes the click a no-op, leaving the alert open.
            if (null != onCancelClickListener) {
                onCancelClickListener.call(activity);
            }
        }

        @Override
        public void onConfirmClick(Activity activity) {
            if (null != onConfirmClickListener) {
                onConfirmClickListener.call(activity);
            }
        }
    }
}
