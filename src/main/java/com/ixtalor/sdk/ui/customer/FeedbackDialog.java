/*
 * Collects free-text feedback in a centred dialog and posts it with the login token to the server.
 * initView wires cancel, submit and a back-key handler. Submit strips spaces and passes the text
 * to submitFeedback, which checks login and input before sending. The dialog closes only on a
 * successful reply or an explicit cancel. The window width follows the orientation on start,
 * resume and configuration change.
 */
package com.ixtalor.sdk.ui.customer;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDialog extends BaseDialogFragment {

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_feedback";
    }

    @Override
    protected void initView(View rootView) {
        // Cancelling is turned off, yet the key listener below still closes the dialog on back.
        setCancelable(false);
        final EditText etFeedback = findViewById(rootView, "xt_et_feedback");
        findViewById(rootView, "xt_tv_feedback_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        findViewById(rootView, "xt_tv_feedback_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every run of spaces, not only the ends; "a b" becomes "ab", and input
                // made only of spaces becomes empty and is rejected in submitFeedback.
                String trim = TextHelper.getEditText(etFeedback).replaceAll(" +", "");
                submitFeedback(trim);
            }
        });
        // getDialog() must already be non-null when initView runs.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and is consumed; any other key returns false and is
                // handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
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

    /**
     * Sizing is skipped until a dialog exists.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) return;

        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // 70% of the screen width in dp in portrait and 40% otherwise; for example, 600 dp
            // landscape gives (int)(600 × 0.4f) = 240 dp before dp2px, with a content-wrapped
            // height.
            float width = isPortrait ? 0.7f : 0.4f;
            window.setLayout(DisplayHelper.dp2px(getActivity(), (int) (configuration.screenWidthDp * width)), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    private void submitFeedback(String feedback) {
        String token = AccountManager.with().getToken();
        // The checks run in order, login first and then non-empty text; either failure only shows
        // a toast and keeps the dialog open with its text.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        if (TextHelper.isEmpty(feedback)) {
            ToastHelper.show("请输入想反馈的问题");
            return;
        }
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("token", token);
        requestBody.put("message", feedback);
        // Posts the token and message; the reply is parsed in prepare before onSuccess.
        ClientRequest.with().post(HostConstants.subOpinion, requestBody, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String responseInfo) throws Throwable {
                return ResultBody.format(responseInfo);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                // Only code 1 closes the dialog; any other code shows the server's message and
                // keeps the text for another try.
                if (result.getCode() == 1) {
                    ToastHelper.show("反馈成功");
                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors and cancellations show the same retry toast and log the cause at debug
                // level, leaving the dialog open.
                ToastHelper.show("反馈失败，请重试");
                LogHelper.d(throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ToastHelper.show("反馈失败，请重试");
                LogHelper.d(e.getMessage());
            }
        });
    }
}
