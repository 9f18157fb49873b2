/*
 * Internal hub for SDK events. Callbacks of every OnBaseCallbacks type are registered here, and
 * the notify methods push out login, privacy, online-time, account-switch, logout and exit
 * results. It also keeps the auto-login-after-switch flag and shows the real-name and
 * anti-addiction dialogs. onDestroy closes its use.
 */
package com.ixtalor.sdk.open.api.core;

import android.app.Activity;

import com.ixtalor.sdk.open.api.OnBaseCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;

/**
 * SDK事件分发：注册回调，并把登录、实名、防沉迷、注销与退出的结果通知给游戏
 */
public interface OnCoreDispatcher {

    /**
     * 注册回调：注销回调逐个累加，其他类型只保留最后一个
     */
    void register(OnBaseCallbacks callbacks);

    void notifyDeclinePrivacyAgreement();

    void notifyLoginSuccess(AuthResult authResult);

    void notifyLoginFailure(String msg);

    void setAfterSwitchAccountAutoLogin(boolean isAutoLogin);

    boolean isAfterSwitchAccountAutoLogin();

    void notifyOnlineTimeState(int type);

    /**
     * 登录后检查实名状态
     */
    void checkRealNameAuthStatus(Activity activity, AuthResult authResult, SdkConfiguration sdkConfiguration);

    void showRealNameAlertDialog(Activity activity, boolean visitor, boolean onlineTimeOut, boolean allOnLine);

    void showAntiAddictionAlertDialog();

    void setRealNameAuthResult(AuthResult authResult);

    void onStartTask();

    void notifyOnSecondAccountSwitchCallbacks(AuthResult authResult);

    /**
     * Passes the logout status code together with a token string.
     */
    void notifyOnLogoutCallbacks(int statusCode, String token);

    void notifyOnExitGameCallbacks();

    void onDestroy();
}
