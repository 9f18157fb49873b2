/*
 * Bridges the base channel flow to XTSDKApi: the protocol, init, login, role upload, payment,
 * logout and exit steps each call the matching XTSDKApi method and turn its callback into the base
 * class's success or failure call. onInit must run before the others. It registers the SDK with
 * config.json and installs the logout, exit-game, account-switch and real-name listeners, which
 * are how logout, exit and login results come back. In this class onLoginSuccess is called only
 * from the real-name and second-account-switch listeners, while onLogin itself reports only
 * failure. The activity field holds the activity captured by the latest onInit or onLogin and is
 * shared by the login and activity-result paths.
 */
package com.quatavan.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnAuthorizeCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;
import com.yw.ParamsManager;
import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.event.YWLifecycleListener;

/**
 * Adapter that maps the XTSDKApi callbacks onto the QuataVanChannel flow, and registers itself for
 * activity lifecycle events when it is constructed.
 */
public class LongMaoChannel extends QuataVanChannel implements YWLifecycleListener  {
    static final String TAG = "SDK 接口日志";
    /**
     * Key of the ParamsManager string param whose value replaces the sdk code in setSdkCode.
     */
    static final String FLAG = "flag";
    /**
     * Set from getActivity() in onInit and onLogin; finished when the privacy agreement is
     * declined at login, and passed to the SDK when activity results are forwarded.
     */
    private Activity activity;
    private boolean firstLogin = true;
    private QuataVanRole role;
    private String userId;
    /**
     * Last order passed to onPayment; the recharge callback reports the sdkPay it captured, not
     * this field.
     */
    private QuataVanPay pay;

    /**
     * Registers this instance for lifecycle events, then loads ParamsManager with the application
     * context unless it is already loaded.
     */
    public LongMaoChannel() {
        addOnLifecycleListener(this);
        if (!ParamsManager.getInstance().isInit()) {
            ParamsManager.getInstance().init(this.getContext());
        }
    }
    /**
     * Both arguments are ignored. The sdk code is read from the "flag" param and the key is
     * derived from it, so a flag of "abc" gives code "abc" and key "abc_sdk". ParamsManager is
     * initialized here as well as in the constructor, so the lookup reads loaded params whichever
     * of the two runs first.
     */
    @Override
    public void setSdkCode(String code, String key) {
        if (!ParamsManager.getInstance().isInit()) {
            Log.e(TAG, "setSdkCode init");
            ParamsManager.getInstance().init(this.getContext());
        }
        code = ParamsManager.getInstance().getStringParam(FLAG);
        Log.e(TAG, FLAG + ":" + code);
        super.setSdkCode(code, code + "_sdk");

    }
    /**
     * Shows the SDK privacy dialog over the current top activity; granting reports
     * onProtocolEnd(true) and denying reports onProtocolEnd(false).
     */
    @Override
    public void onProtocol() {
        Log.e(TAG, "onProtocol");
        XTSDKApi.with().showPrivacyAgreementDialog(this.getActivity(), new OnAuthorizeCallbacks() {
            @Override
            public void onGranted() {
                LongMaoChannel.this.onProtocolEnd(true);
            }

            @Override
            public void onDenied() {
                LongMaoChannel.this.onProtocolEnd(false);
            }
        });

    }

    @Override
    public void onInit(QuataVanState state) {
        Log.e(TAG, "init:" + state.toString());
        this.activity = this.getActivity();

        // Registration reads its settings from config.json; auto-login after an account switch is
        // turned on only once init succeeds. The listeners below are installed straight away,
        // without waiting for this result.
        XTSDKApi.with().register(this.activity, "config.json", new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                LongMaoChannel.super.onInitSuccess();
                XTSDKApi.with().setAfterSwitchAccountAutoLogin(true);
            }

            @Override
            public void onInitFailure(String s) {
                LongMaoChannel.super.onInitFailure(s);
            }
        });
        // 退出登录的回调
        XTSDKApi.with().setOnLogoutCallbacks(new OnLogoutCallbacks() {
            @Override
            public void onCallback(int i) {
                Log.e(TAG, "setOnLogoutCallback:" + i);
                // Only -1 and 1 reach the base class; any other code is just logged.
                switch (i) {
                    case -1: {
                        // 退出登录 失败
                        LongMaoChannel.this.onLogoutFailure();
                        break;
                    }
                    case 1: {
                        // 退出登录 成功
                        LongMaoChannel.this.onLogoutSuccess();

                        break;
                    }
                }
            }

        });

        // 退出游戏的回调
        XTSDKApi.with().setOnExitGameCallbacks(new OnExitGameCallbacks() {
            @Override
            public void onCallback() {
                // The SDK exit dialog opened by onExit() confirms through here, so this callback
                // always reports exit as a success with an empty message.
                LongMaoChannel.this.onExit(QuataVanState.ofSuccess(""));
            }
        });

        // 二次账号切换的回调
        XTSDKApi.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
            @Override
            public void onResult(AuthResult authResult) {
                // Only result code 2 counts as a finished switch, and the new uid is reported as a
                // fresh login; other codes are ignored.
                if (2 == authResult.getCode()) {
                    LongMaoChannel.this.onLoginSuccess(authResult.getUid());
                }
            }
        });


        // 实名认证的回调
        XTSDKApi.with().setOnRealNameAuthCallbacks(new OnRealNameAuthCallbacks() {
            @Override
            public void onCallback(AuthResult authResult) {
                // The real-name result decides the login outcome. Only code 1 reports
                // onLoginSuccess with the uid. Codes -1, 0 and 2 report onLoginFailure with a
                // reason, and any other code reports nothing.
                switch (authResult.getCode()) {
                    case -1: {
                        // 实名失败
                        Log.e(TAG, "实名认证回调：实名失败");
                        LongMaoChannel.this.onLoginFailure("实名失败");
                        break;
                    }
                    case 0: {
                        // 未实名
                        Log.e(TAG, "实名认证回调：未实名认证");
                        LongMaoChannel.this.onLoginFailure("未实名认证");
                        break;
                    }
                    case 1: {
                        // 实名成功
                        String userid = authResult.getUid();
                        Log.e(TAG, "实名认证回调：实名成功" + "userid = " + userid);
                        LongMaoChannel.this.onLoginSuccess(userid);
                        break;
                    }
                    case 2: {
                        // 实名完成，但达到防沉迷限制
                        Log.e(TAG, "实名认证回调：实名完成，但达到防沉迷限制");
                        LongMaoChannel.this.onLoginFailure("防沉迷限制");
                        break;
                    }
                }
            }

        });
    }

    @Override
    public void onLogin(boolean autoLogin) {
        Log.e(TAG, "onLogin:" + autoLogin);
        this.activity = this.getActivity();

        // onAuthSuccess only logs and reads the result's fields. A failure message from the SDK is
        // passed to onLoginFailure unchanged.
        XTSDKApi.with().login(new OnAuthCallbacks() {
            @Override
            public void onAuthSuccess(AuthResult authResult) {
                Log.e(TAG, "登录成功：" + authResult.toString());
                String userName = authResult.getUid();
                String idCard = authResult.getIdCard();
                String realName = authResult.getRealName();
            }

            @Override
            public void onAuthFailure(String s) {
                Log.e(TAG, "登录失败：" + s);
                // 通知登录失败
                LongMaoChannel.this.onLoginFailure(s);

            }

            @Override
            public void onDeclinePrivacyAgreement() {
                // Declining the SDK privacy agreement at login ends the app: the activity captured
                // above is finished and the process exits with status 0.
                LongMaoChannel.this.activity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * Maps null or "" to the placeholder "无", so each role field set below is non-empty; "12"
     * passes through unchanged.
     */
    private String fmtNull(String value) {
        return TextUtils.isEmpty(value) ? "无" : value;
    }


    @Override
    public void onUpRole(QuataVanState state, QuataVanRole sdkRole) {
        Log.e(TAG, "onUpRole:" + sdkRole.toString());
        role = sdkRole;
        String serverId = fmtNull(sdkRole.getServerId());
        String serverName = fmtNull(sdkRole.getServerName());
        String roleName = fmtNull(sdkRole.getRoleName());
        String roleId = fmtNull(sdkRole.getRoleId());
        String roleLv = fmtNull(sdkRole.getRoleLevel());
        String accountBalance = fmtNull(sdkRole.getBalance());
        String vipLevel = fmtNull(sdkRole.getVipLevel());
        String createTime = fmtNull(sdkRole.getCreateTime());
        String roleOccupation = fmtNull(sdkRole.getProfession());
        String battlePower = fmtNull(sdkRole.getRolePower());
        String reborn = fmtNull(sdkRole.getReincarnation());
        String stateValue = fmtNull(sdkRole.getRoleEvent().value() + "");

        RoleBody roleBody = new RoleBody();
        roleBody.setServerId(serverId);
        roleBody.setServerName(serverName);
        roleBody.setRoleId(roleId);
        roleBody.setRoleName(roleName);  // 角色名称
        roleBody.setRoleLevel(roleLv);      // 角色等级
        roleBody.setRoleVipLevel(vipLevel);     // 角色VIP等级
        roleBody.setRoleGold(accountBalance);  // 角色金币数量
        // The diamond count is always sent as "0", whatever the role holds.
        roleBody.setRoleDiamond("0");  // 角色钻石数量
        roleBody.setRoleProfession(roleOccupation);    // 角色所属职业

        roleBody.setReincarnationLevel(reborn);  // 角色转生等级
        roleBody.setCombat(battlePower);     // 角色战斗力

        // The base callbacks get the original sdkRole, not the formatted fields, so empty values
        // reach them as they came in.
        XTSDKApi.with().setUserPlayerCharacters(roleBody, new OnUserPlayerCharactersCallbacks() {
            @Override
            public void onSuccess() {
                LongMaoChannel.super.onUpRoleSuccess(sdkRole);
            }

            @Override
            public void onFailure(String s) {
                LongMaoChannel.super.onUpRoleFailure(sdkRole);
            }
        });

    }

    @Override
    public void onPayment(QuataVanPay sdkPay) {
        Log.e(TAG, "onPayment:" + sdkPay.toString());
        pay = sdkPay;
        // Price arrives as a string in cents; Double.parseDouble throws on null or non-numeric text
        // before any order is sent.
        double priceInCents = Double.parseDouble(sdkPay.getProductPrice());
        // Name, description, server, role and the game's own order number, sent as the CP number,
        // are copied unchanged from the pay; only the price is converted.
        OrderBody orderBody = new OrderBody();
        orderBody.setProductName(pay.getProductName());
        orderBody.setProductDesc(pay.getProductDesc());
        // Cents to yuan: "600" becomes 6.0.
        orderBody.setProductPrice(priceInCents / 100d);    //由于数据是以分为单位，此处需要转换成元
        orderBody.setGameServerId(pay.getServerId());
        orderBody.setGameServerName(pay.getServerName());
        orderBody.setRoleId(pay.getRoleId());
        orderBody.setRoleName(pay.getRoleName());
        orderBody.setCpNumber(pay.getOrderNum());    //CP订单号

        // Result code 1 is success; any other code, including 0 or negatives, is reported as a
        // failure.
        XTSDKApi.with().recharge(orderBody, new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int code) {
                LogHelper.e("支付回调：" +(1 == code ? "支付成功" : "支付失败"));
                if (1 == code) {
                    // Reports the order that started this recharge, even if another onPayment
                    // has run since.
                    LongMaoChannel.this.onPaymentSuccess(sdkPay);
                } else {
                    LongMaoChannel.this.onPaymentFailure(sdkPay);
                }
            }

        });
    }

    /**
     * Only asks the SDK to log out. The outcome comes back through the logout listener set in
     * onInit as onLogoutSuccess or onLogoutFailure; the state argument is only logged.
     */
    @Override
    public void onLogout(QuataVanState state) {
        Log.e(TAG, "onLogout:" + state.toString());
        XTSDKApi.with().logout();
    }

    /**
     * Shows the SDK exit dialog; confirmation arrives through the exit-game listener set in
     * onInit, which calls onExit with a success state.
     */
    @Override
    public void onExit() {
        Log.e(TAG, "onExit");
        XTSDKApi.with().showExitGameAlertDialog();
    }
    /**
     * Only logs; the show flag is not passed on, so no floating window is toggled here.
     */
    @Override
    public void onFloating(boolean show) {
        Log.e(TAG, "onFloating");
    }
    /**
     * Forwards the result with the activity saved by the latest onInit or onLogin, which may not
     * be the current top activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XTSDKApi.with().onActivityResult(this.activity, requestCode, resultCode, data);
    }
    private void onRealName(String userName) {
    }

    private void channelToast(String message) {
    }

    /**
     * Permission results are not forwarded to the SDK.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The lifecycle hooks that the constructor registered for all do nothing in this class.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
    }
}
