/*
 * Binds a phone number to the logged-in account in two steps: the user asks for an SMS code, then
 * submits the number together with that code. `initView` wires the two buttons to `sendCode` and
 * `confirmBindMobile`, and `initData` attaches the countdown display to the shared 60-second
 * timer. `sendCode` starts the timer only when the server replies with code 1 and data status 1,
 * and a successful bind cancels it. Both requests show the shared loading dialog before posting
 * and dismiss it in every callback. After a successful bind the local account's mobile is updated
 * and the optional callback receives the number.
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
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 关联手机号，绑定手机
 */
public class BindMobile1Fragment extends BaseFragment {

    /**
     * 60000 ms in total with a tick each 1000 ms. `sendCode` starts it, a successful bind cancels
     * it, and `onDestroyView` cancels it.
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000L, 1000L);
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private TextView tvGetCode;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Receives the bound number only after the server returns code 1; when null, the bind finishes
     * without notifying anyone.
     */
    private Callback.Callable<String> onBindMobileCompletedCallback;

    public void setOnBindMobileCompletedCallback(Callback.Callable<String> onBindMobileCompletedCallback) {
        this.onBindMobileCompletedCallback = onBindMobileCompletedCallback;
    }

    @Override
    protected void initView(View view) {
        // Created once per view and shared by both requests; each request shows it before posting
        // and dismisses it in `onSuccess`, `onError` and `onCancelled`.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        mobileEdit = findViewById(view, "xt_et_account");
        verifyCodeEdit = findViewById(view, "xt_et_code");
        tvGetCode = findViewById(view, "xt_tv_send");
        ViewHelper.setSingleClick(tvGetCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_next"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmBindMobile(v);
                    }
                });
    }

    @Override
    protected void initData() {
        // These callbacks dereference `tvGetCode`, so `initView` must have assigned it before the
        // first tick arrives.
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long seconds) {
                // Each tick disables the button and shows the remaining seconds, so a tick of 42
                // displays "42s".
                tvGetCode.setEnabled(false);
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                //noinspection DefaultLocale
                tvGetCode.setText(String.format("%ss", seconds));
            }

            @Override
            public void onFinish() {
                // Restores the clickable state and the normal background, so the user can request
                // another code.
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重新获取");
                tvGetCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so that no tick or finish callback touches views that are being
        // destroyed.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_1";
    }

    private void sendCode(View v) {
        SoftKeyboardHelper.hideSoftInput(v);
        // 获取用户输入的手机号码
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // `BindMobile3Fragment` uses the same send-code endpoint with a different type value.
        map.put("type", "bindMobile");
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.manySendCode,
                map,
                new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                    @Override
                    public ResultBody<Pair<Integer, String>> prepare(String s) throws Throwable {
                        LogHelper.e("绑定手机号，获取验证码：" +s);
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            int status = data != null ? data.optInt("status") : 0;
                            String verify = data != null ? data.optString("verify") : "";
                            return ResultBody.create(Pair.create(status, verify), code, msg);
                        } else {
                            return ResultBody.create(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                        loadingDialog.dismiss();
                        // The countdown needs both code 1 and status 1. For example, code 1 with
                        // status 0 only toasts the server message and leaves the button enabled
                        // for another try.
                        if (result.getCode() == 1) {
                            if (result.getData() != null && result.getData().first == 1) {
                                ToastHelper.show("发送验证成功");
                                // 开始倒计时
                                countDownTimer.start();
                            } else {
                                ToastHelper.show(result.getMsg());
                            }
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network failure or a cancellation shows the same toast and still
                        // dismisses the dialog, so the screen never stays blocked.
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

    private void confirmBindMobile(View v) {
        SoftKeyboardHelper.hideSoftInput(v);
        // The token is checked before any input, so a user who is not logged in sees only the
        // login prompt.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }
        // Spaces are stripped, and only emptiness is checked here; the server decides whether the
        // code is right.
        String verifyCode = TextHelper.getEditText(verifyCodeEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(verifyCode)) {
            ToastHelper.show("请输入验证码");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "");
        map.put("token", token);
        map.put("mobile", mobile);
        map.put("sms_code", verifyCode);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.bindPhone,
                map,
                new Callback.PrepareCallback<String, ResultBody<?>>() {
                    @Override
                    public ResultBody<?> prepare(String s) throws Throwable {
                        LogHelper.e("绑定手机号结果：" + s);
                        return ResultBody.format(s);
                    }

                    @Override
                    public void onSuccess(ResultBody<?> result) {
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            // Reads the field again at response time, so the value stored and
                            // passed on is whatever the field holds at that moment.
                            String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
                            // Stops the resend countdown once binding has succeeded.
                            countDownTimer.cancel();
                            // Updates the local account record so later reads see the newly bound
                            // number.
                            AccountManager.with().modifyMobile(mobile);
                            ToastHelper.show("绑定成功");
                            if (onBindMobileCompletedCallback != null) {
                                onBindMobileCompletedCallback.call(mobile);
                            }
                        } else if (result.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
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
