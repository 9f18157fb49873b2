/*
 * Listens on the activity for the app-authorization broadcast action, turns each intent into a
 * ResultBody<Account> through Account.formatAppAuth, and reports the outcome to an
 * OnAuthResultCallback. An accepted result records APP_AUTH as the last mode and is saved through
 * AccountManager before success is reported. The caller keeps the returned receiver and must
 * unregister it from the same activity, as AuthSwitcherDialog does when its view is destroyed.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

public class AuthBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_AUTH_RECEIVER = "com.xt3011.gameapp.authorization";

    private OnAuthResultCallback callback;

    /**
     * The callback is set before registration, so the receiver is complete by the time it can
     * receive anything.
     */
    public static AuthBroadcastReceiver register(Activity activity, OnAuthResultCallback callback) {
        AuthBroadcastReceiver broadcastReceiver = new AuthBroadcastReceiver();
        broadcastReceiver.setOnAppAuthLoginCallback(callback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AUTH_RECEIVER);
        activity.registerReceiver(broadcastReceiver, intentFilter);
        return broadcastReceiver;
    }

    public void setOnAppAuthLoginCallback(OnAuthResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ResultBody<Account> resultBody = Account.formatAppAuth(intent);
        // Code 101 is reported as a cancellation with a fixed message instead of the parsed one;
        // other codes except 1 pass through with the parsed code and message.
        if (resultBody.getCode() == 101 && callback != null) {
            callback.onAuthFailure(101, "取消登录");
        } else if (resultBody.getCode() != 1 && callback != null) {
            callback.onAuthFailure(resultBody.getCode(), resultBody.getMsg());
        } else {
            final Account account = resultBody.getData();
            // The mode is stored before the save finishes; the account is saved under its own
            // username, and a failed save is reported with code 101 and a fixed message.
            PreferencesHelper.getDefault().put(AuthSwitcherDialog.KEY_AUTH_MODE, AuthType.APP_AUTH.name());
            AccountManager.with().save(account, account.getUsername(), AuthType.APP_AUTH, new Callback.Callable<Boolean>() {
                @Override
                public void call(Boolean saved) {
                    if (callback != null) {
                        if (saved) {
                            callback.onAuthSuccess(account, AuthType.APP_AUTH);
                        } else {
                            callback.onAuthFailure(101, "登录失败");
                        }
                    }
                }
            });
        }
    }
}
