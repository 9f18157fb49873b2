/*
 * Runs a phone-number login screen. The user enters a number, asks for a verification code, then
 * sends the number and code to log in. sendSmsCode and doLogin check the number the same way and
 * post through ClientRequest, with the shared loadingDialog showing until a callback arrives. A
 * successful code request starts the shared countDownTimer, which locks the send button until it
 * finishes or the fragment pauses. A successful login is saved through AccountManager before
 * onAuthResultCallback hears the result, and initData relies on views found in initView, so
 * initView must run first.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.channel.ChannelReader;
import com.ixtalor.sdk.core.util.CustomCountDownTimer;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class MobileLoginFragment extends BaseFragment {
    /**
     * Built with its tick callback in initData, started by sendSmsCode after a code is sent, and
     * cancelled in onPause and onDestroyView.
     */
    private final AtomicReference<CustomCountDownTimer> countDownTimer = new AtomicReference<>();
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    private TextView sendSmsCode;
    private TextView loginButton;

    //登录账号窗口 window
    private LoginRecordWindow loginRecordWindow;
    private ImageView loginExtendArrow; //下拉箭头

    /**
     * Takes no arguments; the result callback is set separately through setOnAuthResultCallback.
     */
    public static MobileLoginFragment getDefault() {
        return new MobileLoginFragment();
    }

    /**
     * May stay null; each use checks for null first, so without it the results of doLogin reach no
     * caller.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        this.onAuthResultCallback = onAuthResultCallback;
    }

    /**
     * Shown before each request and dismissed in every success, error and cancel branch of both
     * requests.
     */
    private LoadingDialogWrapper loadingDialog;

    @Override
    protected String getLayoutResName() {
        // Layout and views are identified by name strings, which BaseFragment resolves.
        return "xt_fragment_phone_login";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        mobileEdit = findViewById(view,"xt_edit_phone");
        loginExtendArrow = findViewById(view,"xt_rl_record_icon");
        smsCodeEdit = findViewById(view,"xt_edit_verification_code");

        sendSmsCode = findViewById(view,"xt_send_code");
        ViewHelper.setSingleClick(sendSmsCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });

        loginButton = findViewById(view,"xt_tv_login");
        ViewHelper.setSingleClick(loginButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    @Override
    public void onPause() {
        // Stops ticks while the fragment is in the background; the block below then unlocks the
        // button so a new code can be requested on return.
        if (countDownTimer.get() != null) countDownTimer.get().cancel();
        // Only touches a button still locked by onTick.
        if (sendSmsCode != null && !sendSmsCode.isClickable()) {
            sendSmsCode.setClickable(true);
            sendSmsCode.setText("重新获取");
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels without restoring the button, since the views are being torn down.
        if (countDownTimer.get() != null) countDownTimer.get().cancel();
        super.onDestroyView();
    }

    @Override
    protected void initData() {
        // Created once per initData with its callback attached; sendSmsCode only starts it.
        countDownTimer.set(new CustomCountDownTimer(60 * 1000, 1000));
        countDownTimer.get().setCallback(new CustomCountDownTimer.Callback() {
            @Override
            public void onTick(long leftTime) {
                // The button stays unclickable while ticks arrive. onFinish makes it clickable
                // again, and onPause restores it after cancelling; a cancel in onDestroyView
                // leaves it unclickable and showing the last count.
                sendSmsCode.setClickable(false);
                sendSmsCode.setText(String.format("%ss", leftTime));
            }

            @Override
            public void onFinish() {
                sendSmsCode.setClickable(true);
                sendSmsCode.setText("重新获取");
            }
        });

        loginRecordWindow = new LoginRecordWindow(getActivity());
        loginRecordWindow.create((View) mobileEdit.getParent());
        loginRecordWindow.setOnItemClickCallback(new OnConsumer<LoginRecord>() {
            @Override
            public void accept(LoginRecord loginRecord) {
                mobileEdit.setText(loginRecord.getAccount());
            }
        });
        // Keeps the arrow in step when the popup closes without the arrow being tapped.
        loginRecordWindow.setOnDismissCallback(new Runnable() {
            @Override
            public void run() {
                loginExtendArrow.animate().rotationX(0).start();
            }
        });
        ViewHelper.setSingleClick(loginExtendArrow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either flag leads to a close. If the popup was dismissed elsewhere while the
                // arrow is still selected, the tap closes and deselects it instead of reopening
                // the popup.
                if (view.isSelected() || loginRecordWindow.isShowing()) {
                    loginExtendArrow.animate().rotationX(0).start();
                    loginRecordWindow.dismiss();
                    view.setSelected(false);
                } else {
                    loginExtendArrow.animate().rotationX(180).start();
                    loginRecordWindow.show();
                    view.setSelected(true);
                }
            }
        });
    }

    //发送验证码
    private void sendSmsCode() {
        // Runs of spaces are removed before validation, e.g. "123 4567 8901" becomes
        // "12345678901".
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile, 11)) {
            ToastHelper.show("手机号码格式不正确");
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", "login_phone");

        loadingDialog.show();
        // prepare turns the raw response string into a ResultBody before onSuccess receives it.
        ClientRequest.with().post(HostConstants.manySendCode, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // A code of 1 means the server accepted the request; any other code shows the
                // server's message as a toast.
                if (result.getCode() == 1) {
                    ToastHelper.show("发送验证码成功!");
                    //开始倒计时
                    if (countDownTimer.get()==null){
                        countDownTimer.set(new CustomCountDownTimer(60000, 1000));
                    }
                    countDownTimer.get().start();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                // Error and cancel both show the same failure toast, log the cause and close the
                // dialog.
                ToastHelper.show("发送验证码失败!");
                LogHelper.e(cause.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("发送验证码失败!");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    //手机号码登录
    private void doLogin() {
        String mobile = TextHelper.getEditText(mobileEdit).replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("请输入手机号码");
            return;
        }
        if (!TextHelper.isMobile(mobile, 11)) {
            ToastHelper.show("手机号码格式不正确");
            return;
        }
        // The code gets the same space stripping but only an emptiness check; its format is left
        // to the server.
        String code = TextHelper.getEditText(smsCodeEdit).replaceAll(" +", "");
        if (code.isEmpty()) {
            ToastHelper.show("请输入验证码");
            return;
        }
        // promote_id comes from the channel read by ChannelReader, and mobileconfig and mac add
        // device details from DeviceHelper.
        String channelId = ChannelReader.with().getChannel().getChannelId();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("sms_code", code);
        params.put("promote_id", channelId);
        params.put("mobileconfig", DeviceHelper.getDeviceInfo());
        params.put("mac", DeviceHelper.getMacAddress());

        loadingDialog.show();
        ClientRequest.with().post(HostConstants.phoneLogin, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {

            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                return Account.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                // Written before the response code is checked, so auth_mode becomes MOBILE on any
                // parsed response, successful or not.
                PreferencesHelper.getDefault().put("auth_mode", AuthType.MOBILE.name());

                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    final Account account = result.getData();
                    // The account is saved first and the caller is told only from the save
                    // callback, so onAuthSuccess never fires for an account that failed to save; a
                    // failed save reports -2.
                    AccountManager.with().save(account, mobile, AuthType.MOBILE, new Callback.Callable<Boolean>() {
                        @Override
                        public void call(Boolean saved) {
                            if (onAuthResultCallback != null) {
                                if (saved) {
                                    onAuthResultCallback.onAuthSuccess(account, AuthType.MOBILE);
                                } else {
                                    onAuthResultCallback.onAuthFailure(-2, "登录失败");
                                }
                            }
                        }
                    });
                } else {
                    LogHelper.e("登录失败:" + result.getMsg());
                    // Passes the server's own code and message through. Callers therefore see -1
                    // for a network error or cancel, -2 for a failed save, and the server code
                    // otherwise.
                    if (onAuthResultCallback != null)
                        onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                loadingDialog.dismiss();
                LogHelper.e("登录失败:" + cause.getMessage());
                if (onAuthResultCallback != null)
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                LogHelper.e("登录失败:" + cex.getMessage());
                if (onAuthResultCallback != null)
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
            }
        });
    }

}
