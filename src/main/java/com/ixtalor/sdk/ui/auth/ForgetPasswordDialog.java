/*
 * Runs the first step of a password reset by SMS. The user enters a mobile number and requests a
 * code. After entering the code, the server checks it and returns a token, which is handed to the
 * callback with the phone number and code. While the account field changes, a hint shows the
 * number with its middle masked between two string resources, or a format warning. Requesting a
 * code shows a loading dialog, and a 60-second countdown locks the send button only when the
 * server reports success. The countdown is created in initData and cancelled on pause and on view
 * teardown.
 */
package com.ixtalor.sdk.ui.auth;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ForgetPasswordDialog extends BaseDialogFragment {

    /**
     * Holds the countdown created in initData. It is null before then, so every use checks for
     * null first.
     */
    private final AtomicReference<CustomCountDownTimer> countDownTimer = new AtomicReference<>();

    private OnForgetPasswordCallback callback;

    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvTelephone;
    private TextView tvNext;
    private TextView tvBack;
    /**
     * Created from the activity in initView. Only the send-code request shows it; the verify
     * request runs without it.
     */
    private LoadingDialogWrapper loadingDialog;

    public void setCallback(OnForgetPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initView(View root) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        etAccount = findViewById(root, "xt_et_account");
        etCode = findViewById(root, "xt_et_code");
        tvGetCode = findViewById(root, "xt_tv_send");
        tvTelephone = findViewById(root, "xt_tv_phone");
        tvNext = findViewById(root, "xt_tv_next");
        tvBack = findViewById(root, "xt_tv_back");

        ViewHelper.setOnAfterTextChangedListener(etAccount, new Callback.Callable<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void call(String charSequence) {
                // Spaces are removed before checking. A valid number is shown as its first three
                // characters, four stars, then everything from index 7. For an 11-character number
                // this keeps characters 0–2 and 7–10.
                String account = charSequence.replaceAll(" +", "");
                if (TextHelper.isEmpty(account)) {
                    tvTelephone.setText("");
                    return;
                }
                if (TextHelper.isMobile(account)) {
                    SpannableString ss = new SpannableString((getString("xt_send_verification_code") +
                            account.substring(0, 3) + "****" + account.substring(7) +
                            getString("xt_check_verification_code")));
                    // The span covers characters 12 to 23 of the combined string, so it colours
                    // the intended part only while the prefix string resource keeps its expected
                    // length.
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066ff")), 12, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTelephone.setText(ss);
                } else {
                    tvTelephone.setText("手机号格式不正确");
                }
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSmsCode();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        // The dialog cannot be closed by back or outside taps. The back button's dismissal and a
        // successful verification are the ways it closes.
        setCancelable(false);

        setDialogWindowSize(getResources().getConfiguration());
        // The timer runs 60000 ms in total with a 1000 ms interval. Each tick disables the button
        // and shows the value passed to onTick followed by "s". On finish the button is enabled
        // again and shows the retry text.
        countDownTimer.set(new CustomCountDownTimer(60000, 1000));
        countDownTimer.get().setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long seconds) {
                tvGetCode.setClickable(false);
                tvGetCode.setText(String.format("%ss", seconds));
            }

            @Override
            public void onFinish() {
                tvGetCode.setClickable(true);
                tvGetCode.setText("重新获取");
            }
        });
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
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            int sw = configuration.screenWidthDp;
            int width = (int) (sw * (isPortrait ? 0.7f : 0.4f));
            window.setLayout(DisplayHelper.dp2px(getActivity(), width), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onPause() {
        // The timer is cancelled before the super call in both pause and view teardown, so no tick
        // updates tvGetCode after the view is gone. It is not restarted on resume, so a button
        // locked by the countdown is returned to its finished state here.
        if (countDownTimer.get() != null) {
            countDownTimer.get().cancel();
        }
        if (!tvGetCode.isClickable()) {
            tvGetCode.setClickable(true);
            tvGetCode.setText("重新获取");
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer.get() != null) {
            countDownTimer.get().cancel();
        }
        super.onDestroyView();
    }

    /**
     * Checks run in order: empty, then mobile format. The request is sent only when both pass.
     */
    private void getSmsCode() {
        String account = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(account)) {
            ToastHelper.show("请输入手机号码!");
        } else {
            if (!TextHelper.isMobile(account)) {
                ToastHelper.show("输入的手机号格式不正确!");
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", account);
                // The type value "forgetcode" is sent with the number to the shared send-code
                // endpoint.
                map.put("type", "forgetcode");
                // The loading dialog shown here is dismissed in each of onSuccess, onError and
                // onCancelled, so it never stays open after the request ends.
                loadingDialog.show();
                ClientRequest.with()
                        .post(HostConstants.manySendCode, map,
                                new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                                    @Override
                                    public ResultBody<Pair<Integer, String>> prepare(String rawResult) throws Throwable {
                                        JSONObject jsonObject = new JSONObject(rawResult);
                                        int code = jsonObject.optInt("code");
                                        String msg = jsonObject.optString("msg");
                                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                                            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                            int status = jsonObject1.optInt("status");
                                            String message = jsonObject1.optString("msg");
                                            return ResultBody.create(Pair.create(status, message), code, msg);
                                        } else {
                                            return ResultBody.create(code, msg);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                                        loadingDialog.dismiss();
                                        // The countdown starts only when both the outer code and
                                        // the inner status are 1; a reply without data shows the
                                        // server message.
                                        if (result.getCode() == 1) {
                                            if (result.getData() != null && result.getData().first == 1) {
                                                if (countDownTimer.get() != null)
                                                    countDownTimer.get().start();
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
        }
    }

    /**
     * The number is checked for emptiness and format, and the code only for emptiness. Then mobile
     * and sms_code are posted, with no loading dialog.
     */
    private void checkSmsCode() {
        String mobile = TextHelper.getEditText(etAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile)) {
            ToastHelper.show("手机号码格式不正确");
            return;
        }
        String code = TextHelper.getEditText(etCode).replaceAll(" +", "");
        if (code.isEmpty()) {
            ToastHelper.show("请输入验证码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("sms_code", code);
        ClientRequest.with()
                .post(HostConstants.forgetCode, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String rawResult) throws Throwable {
                        JSONObject jsonObject = new JSONObject(rawResult);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // optJSONObject returns null when "data" is not an object, so the token is
                        // read only when the data object is present.
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            String token = jsonObject.optJSONObject("data").optString("token");
                            return ResultBody.create(token, code, msg);
                        } else {
                            return ResultBody.create(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<String> result) {
                        // Only an outer code of 1 passes verification. Any other code keeps the
                        // dialog open and shows the server message.
                        if (result.getCode() == 1) {
                            if (callback != null) {
                                // The callback gets the mobile number and code that were cleaned
                                // when Next was tapped, plus whatever token the reply's data
                                // object provided.
                                callback.onCallback(mobile, code, result.getData());
                            }
                            dismissAllowingStateLoss();
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                    }
                });
    }

    /**
     * Implemented by the caller to continue the reset. It is called once, after the server accepts
     * the code, and the dialog dismisses right after.
     */
    public interface OnForgetPasswordCallback {

        void onCallback(String phone, String smsCode, String token);
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_verification_code";
    }
}
