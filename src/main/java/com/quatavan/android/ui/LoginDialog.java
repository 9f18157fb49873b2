/*
 * Both entries lead to one server call. show() either reuses the saved account silently or asks
 * for one in a dialog, and QuataVanChannel calls the static login directly with a channel uid.
 * login posts the id, parses the reply twice with Gson, once for the new-account flag and once for
 * the user. It then reports to the channel it was given.
 */
package com.quatavan.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.Gson;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.bean.QuataVanUser;
import com.quatavan.android.core.ActivityTracker;
import com.quatavan.android.core.SdkManager;
import com.quatavan.android.core.SdkSettings;
import com.quatavan.android.data.YWLoginResult;
import com.quatavan.android.event.YWHttpListener;
import com.quatavan.android.platform.QuataVanPlatform;
import com.quatavan.android.utils.YWHashMap;
import com.quatavan.android.utils.YWShared;
import com.quatavan.android.utils.YWUtils;

import okhttp3.Response;

/**
 * The SDK's own login: asks for an account (or reuses the saved one on auto-login) and exchanges it
 * on the server for a QuataVan user. The result goes to the channel's onLogin(state, user).
 */
public class LoginDialog {

    /**
     * When true, a saved non-empty account skips the dialog.
     */
    private final boolean autoLogin;

    private LoginDialog(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public static LoginDialog create(boolean autoLogin) {
        return new LoginDialog(autoLogin);
    }

    public void show() {
        // Captured as a final local so the anonymous button listeners can report to it.
        final QuataVanPlatform channel = SdkManager.getChannel();
        String account = YWShared.getInstance().getAccount();
        // Auto-login needs both the flag and a saved account. A null or empty account falls
        // through to the dialog, which is prefilled with it.
        if (autoLogin && !YWUtils.isEmpty(account)) {
            login(channel, account);
            return;
        }
        Activity activity = ActivityTracker.getTopActivity();
        final EditText input = new EditText(activity);
        input.setHint("账号");
        input.setText(account);
        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trimmed name is saved before the server replies, so it is kept for
                        // the next prefill even when the login fails. An empty name is saved and
                        // sent as well, but isEmpty keeps it from triggering auto-login later.
                        String name = input.getText().toString().trim();
                        YWShared.getInstance().setAccount(name);
                        login(channel, name);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        channel.onLogin(QuataVanState.ofFailure("取消登录"), null);
                    }
                })
                .show();
    }

    /**
     * POST apiUrl("/game/sdk/login") with platformOpenId; the reply data {openId, token, isNew}
     * becomes the QuataVanUser, and a new account is also passed to onRegister.
     */
    public static void login(final QuataVanPlatform channel, String platformOpenId) {
        // YWUtils.withCommon adds the codes and OAID to this single parameter.
        YWUtils.httpPost(SdkSettings.apiUrl("/game/sdk/login"), new YWHashMap("platformOpenId", platformOpenId),
                new YWHttpListener() {
                    @Override
                    protected void onSuccess(Response response) throws Throwable {
                        // checkSuccess throws on a non-success code, and a null data object makes
                        // toString() throw. Both end in onFailure below.
                        String data = checkSuccess(response).getData().toString();
                        Gson gson = new Gson();
                        YWLoginResult result = gson.fromJson(data, YWLoginResult.class);
                        // onRegister runs before onLogin, so a new account is handled before the
                        // login result is reported.
                        if (result.isNew()) {
                            channel.onRegister(result);
                        }
                        channel.onLogin(QuataVanState.ofSuccess(""), gson.fromJson(data, QuataVanUser.class));
                    }

                    @Override
                    protected void onFailure(Throwable throwable, String msg) {
                        // msg is the thrown message, such as the server's msg text or "HTTP 500".
                        // It can be null for an exception thrown without a message.
                        channel.onLogin(QuataVanState.ofFailure(msg), null);
                    }
                });
    }
}
