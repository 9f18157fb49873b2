/*
 * First step of setting a security code: the user enters a phone number, requests an SMS code, and
 * submits it for verification. sendCode posts the number; when the server reports the code as
 * sent, it starts a 60-second countdown on the send button. checkVerifyCode stops the countdown
 * and posts the token, number and code. On success it passes the entered code, together with a
 * token returned by the server, to the host callback. Both requests need a login token and a valid
 * mobile number, and they show a loading dialog that is dismissed on every outcome.
 */
package com.ixtalor.sdk.ui.account;

import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第一步，验证手机号，获取验证码
 */
public class SettingSecurityCode1Fragment extends BaseFragment {

    private LoadingDialogWrapper loadingDialog;
    /**
     * The timer runs for 60 seconds in 1-second ticks. It is created with the fragment, receives
     * its callback in initData, and is cancelled in onDestroyView.
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000, 1000);
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;

    /**
     * The Pair holds the SMS code as typed (first) and the token from the verification response
     * (second). If this is not set before Next is tapped, a successful result only shows a failure
     * toast.
     */
    public void setOnCompletedCallback(Callback.Callable<Pair<String, String>> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    private Callback.Callable<Pair<String, String>> onCompletedCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_setting_security_code_1";
    }

    @Override
    protected void initView(View root) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        etAccount = findViewById(root, "xt_et_account");
        etCode = findViewById(root, "xt_et_code");
        tvGetCode = findViewById(root, "xt_tv_send");
        ViewHelper.setSingleClick(tvGetCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });
        ViewHelper.setSingleClick(findViewById(root, "xt_tv_next"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVerifyCode(v);
            }
        });
    }

    @Override
    protected void initData() {
        // onTick disables the send button and shows the remaining seconds, for example "59s";
        // onFinish re-enables it with a retry label. Each state swaps in a drawable looked up by
        // name.
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long seconds) {
                tvGetCode.setEnabled(false);
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                tvGetCode.setText(String.format("%ss", seconds));
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super stops ticks from touching tvGetCode once the view is torn down.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    private void sendCode(View v) {
        SoftKeyboardHelper.hideSoftInput(v);
        // The token is only checked here; the request itself identifies the user by username.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请登录");
            return;
        }
        // Removes every run of spaces, so "123 456" becomes "123456" before the mobile-format
        // check.
        String phoneNumber = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(phoneNumber)) {
            ToastHelper.show("请输入手机号");
            return;
        }
        if (!TextHelper.isMobile(phoneNumber)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("type", "modPaycode");
        params.put("username", AccountManager.with().getUsername());
        ClientRequest.with().post(HostConstants.manySendCode, params, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public ResultBody<Integer> prepare(String json) throws Throwable {
                // Logs the whole raw response.
                LogHelper.e("设置安全密码，获取验证码：" + json);
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // When data is a JSON object, its status field becomes the body's data. Otherwise
                // the body carries no data, and the check in onSuccess fails.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    int status = data != null ? data.optInt("status") : 0;
                    return ResultBody.create(status, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Integer> info) {
                loadingDialog.dismiss();
                // Both the code and the status must be 1. For example, code 1 with status 0, or
                // with no data object, shows the server message and does not start the countdown.
                if (info.getCode() == 1 && Integer.valueOf(1).equals(info.getData())) {
                    ToastHelper.show("发送验证成功");
                    // The countdown starts only after a confirmed send, so a failed request leaves
                    // the button enabled.
                    countDownTimer.start();
                } else {
                    ToastHelper.show(info.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    private void checkVerifyCode(View v) {
        // The countdown is stopped before any validation, so even a tap that fails the checks
        // below ends it.
        countDownTimer.cancel();
        SoftKeyboardHelper.hideSoftInput(v);
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        String phoneNumber = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(phoneNumber)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(phoneNumber)) {
            ToastHelper.show("请输入正确的手机号码");
            return;
        }
        // Declared final because the callback captures it; the Pair carries the code with spaces
        // removed, exactly as it was submitted.
        final String verifyCode = TextHelper.getEditText(etCode).replaceAll(" +", "");
        if (TextHelper.isEmpty(verifyCode)) {
            ToastHelper.show("请输入短信验证码");
            return;
        }
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mobile", phoneNumber);
        params.put("sms_code", verifyCode);
        ClientRequest.with().post(HostConstants.modPaycode, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String json) throws Throwable {
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // The response carries a token, so only code and message are logged
                LogHelper.e("设置安全码，验证手机号：" + code + " " + msg);
                // A missing data object or a missing token field leaves the body without a usable
                // token; optString turns an absent token into "".
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    String resToken = data != null ? data.optString("token") : "";
                    return ResultBody.create(resToken, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> info) {
                loadingDialog.dismiss();
                if (info.getCode() == 1) {
                    // Code 1 alone is not enough: an empty token, or no host callback, shows the
                    // verification-failed toast instead.
                    if (TextHelper.isNotEmpty(info.getData()) && onCompletedCallback != null) {
                        onCompletedCallback.call(Pair.create(verifyCode, info.getData()));
                    } else {
                        ToastHelper.show("验证失败");
                    }
                } else {
                    ToastHelper.show(info.getMsg());
                }
            }

            // Network errors and cancellation both show a generic toast, log the message and
            // dismiss the dialog, without notifying the host.
            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
