/*
 * Verifies a phone number with an SMS code for a logged-in user, as a step in changing the
 * account's mobile. `sendCode` requires a token and a valid number, posts the number with type
 * "changeMobileFirst" and the username, and starts the shared 60-second countdown when the reply
 * has code 1 and status 1. `submit` posts token, number and code to the `changeMobileFirst`
 * endpoint and reads `data.status` as an `Integer`. The completion runnable runs only when both
 * the code and the status are 1. Unlike the bind screen, a success here never changes the local
 * account record.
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
 * 手机号修改：
 * 验证手机号
 */
public class BindMobile3Fragment extends BaseFragment {

    /**
     * 60000 ms with 1000 ms ticks. `sendCode` starts it, a verified submit cancels it, and
     * `onDestroyView` cancels it.
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000L, 1000L);
    private TextView tvSendCode;
    private EditText etPhone;
    private EditText verifyCodeEdit;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Runs only after the server confirms code 1 and status 1; when null, verification ends with
     * just the toast.
     */
    private Runnable onModifyMobileVerifyCompletedCallback;

    public void setOnModifyMobileVerifyCompletedCallback(Runnable onModifyMobileVerifyCompletedCallback) {
        this.onModifyMobileVerifyCompletedCallback = onModifyMobileVerifyCompletedCallback;
    }

    @Override
    protected void initView(View view) {
        // Shared by both requests: shown before each post and dismissed on success, error and
        // cancellation alike.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        etPhone = findViewById(view, "xt_et_phone");
        verifyCodeEdit = findViewById(view, "xt_et_code");
        tvSendCode = findViewById(view, "xt_tv_send");
        ViewHelper.setSingleClick(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(v);
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    @Override
    protected void initData() {
        // These callbacks use `tvSendCode`, which `initView` assigns, so the views must exist
        // before the timer ticks.
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long seconds) {
                // For example, a tick of 30 disables the button and shows "30s" on the greyed
                // background.
                tvSendCode.setEnabled(false);
                tvSendCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                //noinspection DefaultLocale
                tvSendCode.setText(String.format("%ss", seconds));
            }

            @Override
            public void onFinish() {
                // Re-enables the button with the "重新获取" label, so the user can request another
                // code.
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
                tvSendCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops ticks from updating a view that is being torn down.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_3";
    }

    private void sendCode(View v) {
        SoftKeyboardHelper.hideSoftInput(v);
        // 判断用户是否登陆
        AccountManager am = AccountManager.with();
        // Unlike the bind screen's send step, requesting a code here already requires a token,
        // because the username is read from the same account.
        String token = am.getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请登录");
            return;
        }
        // 获取用户输入的手机号码
        String mobile = TextHelper.getEditText(etPhone).replaceAll(" +", "");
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
        map.put("type", "changeMobileFirst");
        // The username comes from `AccountManager` and is sent along with the number and type.
        map.put("username", am.getUsername());
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.manySendCode,
                map,
                new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                    @Override
                    public ResultBody<Pair<Integer, String>> prepare(String s) throws Throwable {
                        // `prepare` builds a `Pair` of status and verify when "data" is a JSON
                        // object; without it, the result has only code and msg.
                        LogHelper.e("更换手机号，获取验证码：" + s);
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
                        if (result.getCode() == 1) {
                            // The countdown starts only for code 1 with status 1; any other
                            // combination just toasts the server message.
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

                    // Any network error dismisses the dialog after the toast, leaving the send
                    // button usable.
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

    /**
     * The checks run in order (token, empty number, number format, empty code), and the first
     * failure shows its toast and stops before any request.
     */
    private void submit(View v) {
        SoftKeyboardHelper.hideSoftInput(v);
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请登录");
            return;
        }
        // 获取用户输入的手机号码
        String mobile = TextHelper.getEditText(etPhone).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("请输入正确的手机号码");
            return;
        }
        // Only emptiness is checked; an empty code never reaches the server.
        String verifyCode = TextHelper.getEditText(verifyCodeEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(verifyCode)) {
            ToastHelper.show("请输入短信验证码");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("mobile", mobile);
        map.put("sms_code", verifyCode);
        loadingDialog.show();
        // Posts token, number and SMS code; the response's `data.status` decides whether
        // verification passed.
        ClientRequest.with().post(HostConstants.changeMobileFirst,
                map,
                new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                    @Override
                    public ResultBody<Integer> prepare(String s) throws Throwable {
                        // This parser keeps only `data.status` and ignores any other fields.
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            int status = data != null ? data.optInt("status") : 0;
                            // The status is boxed so that `onSuccess` can compare it without
                            // unboxing a possibly absent value.
                            return ResultBody.create(Integer.valueOf(status), code, msg);
                        } else {
                            return ResultBody.create(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<Integer> result) {
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            // The server message is shown for every code 1 reply, even when the
                            // status below is not 1.
                            ToastHelper.show(result.getMsg());
                            // Comparing from the constant side gives false when data is null, so a
                            // reply with no "data" object counts as not verified and throws
                            // nothing.
                            if (Integer.valueOf(1).equals(result.getData())) {
                                // Stops the resend countdown once the number is verified.
                                countDownTimer.cancel();
                                if (onModifyMobileVerifyCompletedCallback != null) {
                                    onModifyMobileVerifyCompletedCallback.run();
                                }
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
