/*
 * Routes SDK events from login, real-name verification, anti-addiction timing, logout and game
 * exit to the listener sets that register fills. It also acts on the real-name dialog outcomes it
 * receives as the real-name provider's result callback. After login, checkRealNameAuthStatus
 * decides whether to show a real-name dialog, show an online-timeout dialog, or report a result at
 * once. Each path here that reports a result through setRealNameAuthResult then calls onStartTask,
 * which starts the anti-addiction task and tells core listeners. The sets are copy-on-write, so a
 * callback may register while another thread iterates them.
 */
package com.ixtalor.sdk.open.api.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.api.OnAntiAddictionCallbacks;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnBaseCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRealNameAuthCallbacks;
import com.ixtalor.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.addiction.IAntiAddictionProvider;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.ui.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.ui.realname.RealNameAuthProvider;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide hub that fans SDK events out to the registered listeners and bridges real-name and
 * anti-addiction results back to them. Each listener set holds at most one callback, because
 * register clears before adding; the logout set adds, so the order screen's listener does not
 * displace the game's.
 */
public class CoreDispatcher implements OnCoreDispatcher, OnRealNameAuthResultCallback {

    /**
     * Volatile so that a thread seeing a non-null reference outside the lock in with() also sees a
     * fully constructed instance.
     */
    private static volatile CoreDispatcher dispatcher;

    private final CopyOnWriteArraySet<OnCoreCallbacks> onCoreCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnAuthCallbacks> onAuthCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnSecondAccountSwitchCallbacks> accountSwitchCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnRealNameAuthCallbacks> onRealNameAuthCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnAntiAddictionCallbacks> onAntiAddictionCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnLogoutCallbacks> onLogoutCallbacks = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<OnExitGameCallbacks> onExitGameCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Starts true; only setAfterSwitchAccountAutoLogin changes it, and onDestroy does not reset
     * it.
     */
    private final AtomicBoolean isAfterSwitchAccountAutoLogin = new AtomicBoolean(true);

    /**
     * 注册回调接口!
     */
    private CoreDispatcher() {
        // Instance field initializers run before the constructor body whatever their position in
        // the source, so iRealNameAuthProvider is already built here although it is declared
        // below.
        iRealNameAuthProvider.setOnRealNameAuthResultCallback(this);
    }

    /**
     * The unsynchronized check keeps later calls lock-free, and the second check inside the lock
     * stops two racing first callers from each building an instance.
     */
    public static OnCoreDispatcher with() {
        if (dispatcher == null) {
            synchronized (CoreDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new CoreDispatcher();
                }
            }
        }
        return dispatcher;
    }

    private final IAntiAddictionProvider iAntiAddictionProvider = new AntiAddictionProvider();
    private final IRealNameAuthProvider iRealNameAuthProvider = new RealNameAuthProvider();

    @Override
    public void register(OnBaseCallbacks callbacks) {
        if (callbacks instanceof OnCoreCallbacks) {
            onCoreCallbacks.clear();
            onCoreCallbacks.add((OnCoreCallbacks) callbacks);
        }
        if (callbacks instanceof OnAuthCallbacks) {
            onAuthCallbacks.clear();
            onAuthCallbacks.add((OnAuthCallbacks) callbacks);
        }
        if (callbacks instanceof OnSecondAccountSwitchCallbacks) {
            accountSwitchCallbacks.clear();
            accountSwitchCallbacks.add((OnSecondAccountSwitchCallbacks) callbacks);
        }
        if (callbacks instanceof OnAntiAddictionCallbacks) {
            onAntiAddictionCallbacks.clear();
            onAntiAddictionCallbacks.add((OnAntiAddictionCallbacks) callbacks);
        }
        if (callbacks instanceof OnRealNameAuthCallbacks) {
            onRealNameAuthCallbacks.clear();
            onRealNameAuthCallbacks.add((OnRealNameAuthCallbacks) callbacks);
        }
        if (callbacks instanceof OnLogoutCallbacks) {
            // Repeated registrations accumulate here; because the set compares by equals,
            // registering the same object twice still keeps one entry.
            onLogoutCallbacks.add((OnLogoutCallbacks) callbacks);
        }
        if (callbacks instanceof OnExitGameCallbacks) {
            onExitGameCallbacks.clear();
            onExitGameCallbacks.add((OnExitGameCallbacks) callbacks);
        }
    }

    @Override
    public void notifyDeclinePrivacyAgreement() {
        for (OnAuthCallbacks callback : onAuthCallbacks) {
            callback.onDeclinePrivacyAgreement();
        }
    }

    @Override
    public void notifyLoginSuccess(AuthResult authResult) {
        for (OnAuthCallbacks callbacks : onAuthCallbacks) {
            callbacks.onAuthSuccess(authResult);
        }
    }

    @Override
    public void notifyLoginFailure(String msg) {
        for (OnAuthCallbacks callback : onAuthCallbacks) {
            callback.onAuthFailure(msg);
        }
    }

    @Override
    public void setAfterSwitchAccountAutoLogin(boolean isAutoLogin) {
        isAfterSwitchAccountAutoLogin.set(isAutoLogin);
    }

    @Override
    public boolean isAfterSwitchAccountAutoLogin() {
        return isAfterSwitchAccountAutoLogin.get();
    }

    @Override
    public void notifyOnlineTimeState(int type) {
        for (OnAntiAddictionCallbacks callback : onAntiAddictionCallbacks) {
            callback.onCallback(type);
        }
    }

    @Override
    public void checkRealNameAuthStatus(Activity activity, AuthResult authResult,
                                        SdkConfiguration sdkConfiguration) {
        // Any non-zero value counts as true for both flags, e.g. getVisitors() returning 2 gives
        // isVisitor true.
        boolean isVisitor = sdkConfiguration.getVisitors() != 0;
        boolean isOnlineTimeout = sdkConfiguration.getVisitorTimeOut() != 0;

        Log.e("SDK 接口日志", "实名弹框测试 hasIdCard：" + TextHelper.isNotEmpty(sdkConfiguration.getIdCard())
                + " -- IdCardStatus:" + sdkConfiguration.getIdCardStatus());

        // The real-name dialog appears only when the configuration has no id card and idCardStatus
        // is non-zero. With no id card and idCardStatus 0, the flow reaches the final else and
        // reports a code 0 result, because the uid-based builder yields 0 for an empty id card.
        if (TextHelper.isEmpty(sdkConfiguration.getIdCard()) && sdkConfiguration.getIdCardStatus() != 0) {
            iRealNameAuthProvider.setVisitors(isVisitor)
                    .setOnlineTimeOut(isOnlineTimeout)
                    .showRealNameAuthAlertDialog(activity);
        } else {
            // A verified player who has reached the online-time limit gets the timeout dialog, and
            // no result is reported or task started from here.
            if (TextHelper.isNotEmpty(sdkConfiguration.getIdCard()) && isOnlineTimeout) {
                iAntiAddictionProvider.showRealNamePlayerOnlineTimeOutDialog(activity);
            } else {
                // Uses the login's uid with the configuration's name and id card; the code is 1
                // only when both are non-empty.
                setRealNameAuthResult(AuthResult.buildRealNameAuthResult(authResult.getUid(), sdkConfiguration.getRealName(), sdkConfiguration.getIdCard()));
                onStartTask();
            }
        }
    }

    @Override
    public void showRealNameAlertDialog(Activity activity, boolean visitor, boolean onlineTimeOut, boolean allOnLine) {
        iRealNameAuthProvider.setVisitors(visitor)
                .setOnlineTimeOut(onlineTimeOut)
                .showRealNameAuthAlertDialog(activity);
    }

    @Override
    public void showAntiAddictionAlertDialog() {
        // The second argument is whether the stored account holds an id card; the third is always
        // true.
        iAntiAddictionProvider.showAntiAddictionAlertDialog(
                ApplicationWrapper.context(),
                !AccountManager.with()
                        .getIdCard().isEmpty(), true
        );
    }

    @Override
    public void onRealNameAuthCancel(boolean visitor, boolean isBackground, boolean allOnLine) {
        Context context = ApplicationWrapper.context();
        // A visitor with allOnLine gets the timeout dialog. A visitor alone reports code 0 and
        // starts the task. A non-visitor in background reports code -1 and starts the task.
        // Otherwise a non-real-name dialog is shown with visitors false, and no result is sent.
        if (visitor && allOnLine) {
            iAntiAddictionProvider.setOnlineTimeOut(true)
                    .showNonRealNamePlayerTimeOutOnlineDialog(context);
        } else {
            if (visitor) {
                setRealNameAuthResult(AuthResult.buildRealNameAuthResult(0));
                onStartTask();
            } else if (isBackground) {
                setRealNameAuthResult(AuthResult.buildRealNameAuthResult(-1));
                onStartTask();
            } else {
                iAntiAddictionProvider.setVisitors(false)
                        .showNonRealNamePlayerTimeOutOnlineDialog(context);
            }
        }
    }

    @Override
    public void onRealNameAuthCompleted(int authStatus, String pi, String realName, String idCard) {
        // authStatus and pi are not used. The result always carries code 1, with uid and
        // token taken from the secondary account when one exists.
        setRealNameAuthResult(AuthResult.buildRealNameAuthResult(realName, idCard));
        onStartTask();
    }

    @Override
    public void setRealNameAuthResult(AuthResult authResult) {
        // The token is left out of the log
        LogHelper.e("实名认证结果：" + (authResult != null
                ? "code=" + authResult.getCode() + ", uid=" + authResult.getUid() : "实名结果为空!"));
        for (OnRealNameAuthCallbacks callback : onRealNameAuthCallbacks) {
            // A null result is replaced with a code -1 result, so listeners never receive null.
            callback.onCallback(authResult != null ? authResult : AuthResult.buildRealNameAuthResult(-1));
        }
    }

    @Override
    public void onStartTask() {
        // The anti-addiction task starts before core listeners are told. Its flag is whether the
        // stored account currently holds an id card, not what the result just reported carried.
        iAntiAddictionProvider.startTask(TextHelper.isNotEmpty(AccountManager.with().getIdCard()));
        for (OnCoreCallbacks callback : onCoreCallbacks) {
            callback.onStartTask();
        }
    }

    @Override
    public void notifyOnSecondAccountSwitchCallbacks(AuthResult authResult) {
        for (OnSecondAccountSwitchCallbacks callbacks : accountSwitchCallbacks) {
            callbacks.onResult(authResult);
        }
    }

    @Override
    public void notifyOnLogoutCallbacks(int statusCode, String token) {
        // Account state is cleared and the task finished only for a non-empty token. Listeners
        // receive statusCode either way; an empty token still notifies them with the code while
        // the stored accounts are kept.
        if (TextHelper.isNotEmpty(token)) {
            iAntiAddictionProvider.finishTask(ApplicationWrapper.context());
            AccountManager.with().clearAccount();
            AccountManager.with().clearSecondaryAccount();
        }
        for (OnLogoutCallbacks callbacks : onLogoutCallbacks) {
            callbacks.onCallback(statusCode);
        }
    }

    @Override
    public void notifyOnExitGameCallbacks() {
        for (OnExitGameCallbacks callback : onExitGameCallbacks) {
            callback.onCallback();
        }
    }

    @Override
    public void onDestroy() {
        // This removes every listener, including accumulated logout ones, but the singleton
        // survives, so callers must register again before later events reach them.
        onCoreCallbacks.clear();
        onAuthCallbacks.clear();
        accountSwitchCallbacks.clear();
        onRealNameAuthCallbacks.clear();
        onAntiAddictionCallbacks.clear();
        onLogoutCallbacks.clear();
        onExitGameCallbacks.clear();
        iAntiAddictionProvider.onDestroy();
    }

}
