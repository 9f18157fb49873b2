/*
 * Lets a logged-in user enter a new mobile number, request an SMS code for it, and submit the
 * number and code to rebind the account. sendCode and submit each validate the input, post a form
 * through ClientRequest and report the outcome by toast. A confirmed send starts a 60-second
 * countdown that keeps the send button disabled, and submit cancels that countdown first. After
 * the server accepts the change, the locally stored account is updated and the completion Runnable
 * supplied by the host is run.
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
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入新的手机号码用来绑定
 *
 */
public class BindMobile4Fragment extends BaseFragment {

    /**
     * A cooldown of 60 000 ms that ticks every 1000 ms, so the send button counts down 60 seconds
     * before it is re-enabled. It is started only from sendCode's success path and cancelled in
     * submit and onDestroyView.
     */
    private final CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60 * 1000, 1000);
    private LoadingDialogWrapper loadingDialog;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    /**
     * Supplied by the parent flow and run only after the server confirms the rebinding. If it is
     * null, nothing happens on completion.
     */
    private Runnable onCompletedCallback;

    public void setOnCompletedCallback(Runnable onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_4";
    }

    @Override
    protected void initView(View rootView) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        etPhone = findViewById(rootView, "xt_et_phone");
        etCode = findViewById(rootView, "xt_et_code");
        tvSendCode = findViewById(rootView, "xt_tv_send");
        ViewHelper.setSingleClick(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode(view);
            }
        });
        ViewHelper.setSingleClick(findViewById(rootView, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit(view);
            }
        });
    }

    @Override
    protected void initData() {
        // These callbacks use tvSendCode, so initView must have run before the timer first ticks.
        countDownTimer.setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long seconds) {
                tvSendCode.setEnabled(false);
                tvSendCode.setBackgroundResource(getDrawableId("xt_btn_down_bg_e1"));
                // Shows the remaining seconds with an s suffix, so 42 becomes "42s", while the
                // button stays disabled.
                tvSendCode.setText(String.format("%ss", seconds));
            }

            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
                tvSendCode.setBackgroundResource(getDrawableId("xt_btn_down_bg"));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown before the view goes away, so its callbacks do not keep updating
        // tvSendCode after the layout is destroyed.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    // 发送短信验证码
    private void sendCode(View view) {
        SoftKeyboardHelper.hideSoftInput(view);
        // The token is only checked for presence here. It is not added to this request's
        // parameters.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请登录");
            return;
        }
        // 获取电话号码
        String mobile = TextHelper.getEditText(etPhone).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("手机号格式不正确");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // Tags the request with the fixed type changeMobile alongside the cleaned number.
        params.put("type", "changeMobile");

        // Only a confirmed send starts the cooldown that disables the send button.
        ClientRequest.with().post(HostConstants.manySendCode, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
            @Override
            public ResultBody<Pair<Integer, String>> prepare(String result) throws Throwable {
                LogHelper.e("更换手机号，获取验证码：" + result);
                int code;
                String msg;
                int status = 0;
                String identify;
                // A malformed body makes the JSONObject constructor throw, which leaves prepare
                // without a result.
                JSONObject object = new JSONObject(result);
                code = object.optInt("code");
                msg = object.optString("msg");
                // With a data object, the result carries a pair of its status int and its verify
                // string; optInt and optString fall back to 0 and an empty string when keys are
                // missing. Without a data object, only the code and message are kept, which is why
                // onSuccess checks getData for null.
                if (object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject dataObject = object.optJSONObject("data");
                    status = dataObject != null ? dataObject.optInt("status") : 0;
                    identify = dataObject != null ? dataObject.optString("verify") : "";
                    return ResultBody.create(Pair.create(status, identify), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                // The loading dialog is dismissed on every outcome path, the same as in onError
                // and onCancelled.
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    // Code 1 alone does not mean the SMS went out: data.status must also be 1,
                    // otherwise the server message is shown, also when data is absent.
                    if (result.getData() != null && result.getData().first == 1) {
                        countDownTimer.start();
                        ToastHelper.show("发送验证成功");
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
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

    // 提交换绑手机号所做出的修改
    private void submit(View view) {
        // Cancels the resend countdown as soon as submit is pressed, before any validation, so it
        // is stopped even if a check below then fails.
        countDownTimer.cancel();
        SoftKeyboardHelper.hideSoftInput(view);
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // Kept final because the success callback stores this cleaned number locally after the
        // server accepts it.
        final String phone = TextHelper.getEditText(etPhone).replaceAll(" +", "");
        if (TextHelper.isEmpty(phone)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(phone)) {
            ToastHelper.show("请输入正确的手机号码");
            return;
        }
        // Only emptiness is checked for the SMS code; its content is judged by the server.
        String identify = TextHelper.getEditText(etCode).replaceAll(" +", "");
        if (TextHelper.isEmpty(identify)) {
            ToastHelper.show("请输入短信验证码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mobile", phone);
        params.put("sms_code", identify);
        // 需要先获取token，然再访问网络，才能换绑手机号码
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.changeMobile, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                LogHelper.e("更换手机号：" + result);
                // Unlike sendCode, this response is parsed with the shared ResultBody.format
                // helper.
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // Code 1 means the change was accepted. The local account's mobile is set to the
                // number that was submitted, not to anything read back from the response, and then
                // the completion callback runs. Code 1001 opens TokenExceedAlertDialog, and every
                // other code shows the server message.
                if (result.getCode() == 1) {
                    // 本地更新
                    AccountManager.with().modifyMobile(phone);
                    ToastHelper.show("换绑成功");
                    if (onCompletedCallback != null) {
                        onCompletedCallback.run();
                    }
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation both show the same generic toast and log the
                // exception message before dismissing the dialog.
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
