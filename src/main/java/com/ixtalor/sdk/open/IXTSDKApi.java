/*
 * Declares the SDK calls a game makes. They cover initialisation from an assets config name or an
 * Option object, privacy consent, login, logout and auto-login, account switching, role reporting,
 * recharge, picture selection, the floating window and menu, and exit. Results come back through
 * the On...Callbacks interfaces: some are passed with a single call, others are registered once
 * through setters. The host Activity's results reach the SDK through onActivityResult.
 */
package com.ixtalor.sdk.open;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;

/**
 * 描述：SDK对外接口，游戏通过 XTSDKApi.with() 调用
 */
public interface IXTSDKApi {

    /**
     * 初始化SDK
     *
     * @param options assets 下的配置文件名，如 "config.json"
     */
    void register(Activity activity, String options);

    /**
     * The register overloads differ only in whether the config is an assets file name or an
     * Option, and whether an OnInitCallbacks receives the outcome.
     */
    void register(Activity activity, String options, OnInitCallbacks callbacks);

    void register(Activity activity, Option options);

    void register(Activity activity, Option options, OnInitCallbacks callbacks);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void showFloatWindow(boolean enable);

    boolean isShowingFloatWindow();

    void showMenu(boolean enable);

    /**
     * 权限与隐私协议授权
     */
    void showPrivacyAgreementDialog(Activity activity, OnAuthorizeCallbacks callbacks);

    /**
     * The result arrives on the given OnAuthCallbacks, including the case where the privacy
     * agreement is declined.
     */
    void login(OnAuthCallbacks callbacks);

    void logout();

    void setOnLogoutCallbacks(OnLogoutCallbacks callbacks);

    /**
     * 切换账号后是否自动登录
     */
    void setAfterSwitchAccountAutoLogin(boolean autoLogin);

    void startAutoLogin();

    /**
     * 上报角色信息
     */
    void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks);

    void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks);

    void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks);

    void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks);

    void recharge(OrderBody body, OnRechargeResultCallbacks callbacks);

    void showPicture(OnPictureSelectedCallbacks callbacks);

    void showExitGameAlertDialog();

    void setOnExitGameCallbacks(OnExitGameCallbacks callbacks);

    void exit();

    /**
     * 登录与实名完成后：上报、公告、悬浮球
     */
    void onStartTask();

    String getVersion();
}
