/*
 * Runs a quick-registration screen. On start it asks the server for a generated username and fills
 * the account field; the user sets a password, and registering then logs in with the new details.
 * registerAccount checks both fields, posts the registration, and on success chains into doLogin
 * with the username the server returned and the password typed locally. doLogin saves the account
 * through AccountManager before telling onAuthResultCallback, using the same failure codes as the
 * phone login. A toggle switches the password field between hidden and visible text, and an
 * authorization link hands a formatted URL to Constant.start3011APP.
 */
package com.ixtalor.sdk.ui.auth;

import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.channel.Channel;
import com.ixtalor.sdk.core.channel.ChannelReader;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickLoginFragment extends BaseFragment {

    private EditText xtEditAccount;
    private EditText xtEditPassword;
    private TextView xtRegister;
    private TextView xtAppAuthorization;
    /**
     * Icon whose image tracks the visibility state set in setPasswordEye.
     */
    private ImageView xtLookPwdIcon;

    public static QuickLoginFragment getDefault() {
        return new QuickLoginFragment();
    }

    /**
     * May stay null; each use checks for null, so without it login results reach no caller.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        this.onAuthResultCallback = onAuthResultCallback;
    }

    /**
     * Shown before each of the three requests and dismissed in every one of their callbacks.
     */
    private LoadingDialogWrapper loadingDialog;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_quick_login";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        xtEditAccount = findViewById(view,"xt_edit_account");
        xtEditPassword = findViewById(view,"xt_edit_password");
        xtLookPwdIcon = findViewById(view,"xt_rl_look_pwd_icon");
        xtRegister = findViewById(view,"xt_tv_register");
        xtAppAuthorization = findViewById(view,"xt_app_authorization");

        xtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAccount();
            }
        });

        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });

        xtAppAuthorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("APP授权登录");
                //启动APP端
                Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "authorization"));
            }
        });
    }

    /**
     * Reads the current mode from the field's input type: the visible-password variation switches
     * the field to hidden, and anything else switches it to visible. Each branch installs a key
     * listener whose getInputType reports the new variation, and setKeyListener copies that into
     * the field, so the next tap sees the opposite state. Both listeners accept only ASCII letters
     * and digits, so other characters can't be typed after the first toggle.
     */
    private void setPasswordEye(EditText editText) {
        //当前为明文显示时切换为密码隐藏,否则切换为明文显示
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == editText.getInputType()) {
            editText.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            });
            // Masks the characters and shows the unlook icon.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {
            editText.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
            });
            //设置明文显示
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        //设置密码编辑框光标置后
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    protected void initData() {
        // Username generation starts as soon as data is initialized, so the field fills without
        // user action.
        getGenerateUsername();
    }

    private void getGenerateUsername() {
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getGenerateUsername, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                // Parsed by hand instead of through ResultBody.format. data is kept as a plain
                // string only when code is 1, and otherwise the body holds just code and msg. A
                // missing code reads as 0 through optInt and counts as failure.
                JSONObject jsonRes = new JSONObject(result);
                int code = jsonRes.optInt("code");
                String msg = jsonRes.optString("msg");

                if (code == 1) {
                    return ResultBody.create(jsonRes.optString("data"), code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // Clears the password on every parsed response, successful or not, while the
                // account is replaced only when the code is 1.
                xtEditPassword.getText().clear();
                if (result.getCode() == 1) {
                    //设置用户名
                    xtEditAccount.setText(result.getData());
                }

            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                // Failures are only logged; the account field keeps what it held and the user can
                // type a username.
                LogHelper.d("生成账号失败：" + cause.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.d("生成账号失败：" + cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    private void registerAccount() {
        // Spaces are stripped from both fields before the checks, e.g. "ab c123" becomes "abc123".
        String account = TextHelper.getEditText(xtEditAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(account)) {
            ToastHelper.show("用户名不能为空");
            return;
        }
        if (!TextHelper.verifyAccount(account)) {
            ToastHelper.show("用户名为字母开头的6-15位数字、字母组合");
            return;
        }
        final String password = TextHelper.getEditText(xtEditPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请设置密码");
            return;
        }
        if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show(getString("xt_string_pwd_format_tips"));
            return;
        }

        // mobile, sms_code and email go out as empty strings, so only username and password carry
        // user input.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "");
        params.put("sms_code", "");
        params.put("username", account);
        params.put("password", password);
        params.put("email", "");
        // Sends both the channel id and the channel name, where the phone login sends only the id.
        Channel channel = ChannelReader.with().getChannel();
        params.put("promote_id", channel.getChannelId());
        params.put("promote_account", channel.getChannelName());
        params.put("mobileconfig", DeviceHelper.getDeviceInfo());

        loadingDialog.show();
        ClientRequest.with().post(HostConstants.register, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {

            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                return Account.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    ToastHelper.show("注册成功");
                    // Logs in with the username the server returned rather than the typed one,
                    // plus the password as typed; password is final because this callback captures
                    // it.
                    doLogin(result.getData().getUsername(), password);
                } else {
                    LogHelper.e("注册失败:" + result.getMsg());
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                // A network failure or cancel here only shows a toast; onAuthResultCallback is not
                // involved until doLogin runs.
                ToastHelper.show("网络异常");
                LogHelper.e(cause.getMessage());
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
     * accountText is final because the save callback captures it; it is handed to
     * AccountManager.save along with the account.
     */
    private void doLogin(final String accountText, String password) {
        final Map<String, String> params = new HashMap<>();
        params.put("username", accountText);
        params.put("password", password);

        loadingDialog.show();
        ClientRequest.with().post(HostConstants.login, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {

            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                return Account.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                // Set to QUICK before the code check, so auth_mode changes on any parsed response.
                PreferencesHelper.getDefault().put("auth_mode", AuthType.QUICK.name());
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    final Account account = result.getData();
                    // Notifies only after the save completes: onAuthSuccess on true, failure code
                    // -2 on false.
                    AccountManager.with().save(account, accountText, AuthType.QUICK, new Callback.Callable<Boolean>() {
                        @Override
                        public void call(Boolean saved) {
                            if (onAuthResultCallback != null) {
                                if (saved) {
                                    onAuthResultCallback.onAuthSuccess(account, AuthType.QUICK);
                                } else {
                                    onAuthResultCallback.onAuthFailure(-2, "登录失败");
                                }
                            }
                        }
                    });

                } else {
                    LogHelper.e("登录失败:" + result.getMsg());
                    if (onAuthResultCallback != null)
                        onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                // A network error or cancel reports -1 to the caller without logging the cause.
                loadingDialog.dismiss();
                if (onAuthResultCallback != null)
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                if (onAuthResultCallback != null)
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
            }
        });
    }


}
