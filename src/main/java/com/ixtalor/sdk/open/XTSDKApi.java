/*
 * Acts as the single entry point a game calls into: a lazily created singleton that, on register,
 * stores the host activity and builds the float window, user, notice and report providers. It then
 * saves the checked options and reports init success or failure through the task controller. Most
 * later calls go to those providers and return early with a log line while they are still null, so
 * register must run first. Every callback setter hands its listener to CoreDispatcher, which this
 * object also joins in its constructor. When the host activity is destroyed after a completed
 * register, the SDK logs out, closes the menu and tears down the dispatcher and user provider.
 */
package com.ixtalor.sdk.open;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.ixtalor.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.window.FloatWindow;
import com.ixtalor.sdk.core.window.IFloatWindowProvider;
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
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.api.core.OnCoreCallbacks;
import com.ixtalor.sdk.open.data.Option;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.auth.IUserApiProvider;
import com.ixtalor.sdk.ui.auth.UserApiProvider;
import com.ixtalor.sdk.ui.common.FloatingView;
import com.ixtalor.sdk.ui.common.INoticeApiProvider;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.common.NoticeApiProvider;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.db.OptionManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.goods.RechargeFragment;
import com.ixtalor.sdk.ui.menu.MenuFragment;
import com.ixtalor.sdk.ui.picture.IPictureSelectorProvider;
import com.ixtalor.sdk.ui.picture.PictureSelectorProvider;
import com.ixtalor.sdk.ui.report.IReportTaskProvider;
import com.ixtalor.sdk.ui.report.ReportTaskProvider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 描述：SDK程序入口
 */
public class XTSDKApi implements IXTSDKApi, OnCoreCallbacks {

    /**
     * Set from the caller's raw options in initSdkOptions and read through isDebug(); it stays
     * false until a register call gets past its null checks.
     */
    private static boolean isDebug;

    /**
     * Volatile so the double-checked locking in with() never hands another thread a reference to a
     * half-built instance.
     */
    private static volatile IXTSDKApi manager;
    private final IPictureSelectorProvider iPictureSelectorProvider;
    private IFloatWindowProvider iFloatWindowProvider;
    private IUserApiProvider iUserApiProvider;
    /**
     * Holds the host activity given to the latest successful register; until then it is null, so
     * methods that check getActivity() log and return.
     */
    private final AtomicReference<Activity> activity = new AtomicReference<>();
    private INoticeApiProvider iNoticeApiProvider;
    private IReportTaskProvider iReportTaskProvider;
    /**
     * Set true only in the option-save success callback and cleared on destroy, so a failed or
     * pending init skips the logout and teardown in onDestroy.
     */
    private boolean isRegisterCompleted;

    /**
     * Only the picture selector is built here; the other providers wait for register because they
     * need an activity.
     */
    private XTSDKApi() {
        CoreDispatcher.with().register(this);
        iPictureSelectorProvider = new PictureSelectorProvider();
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static IXTSDKApi with() {
        if (manager == null) {
            synchronized (XTSDKApi.class) {
                if (manager == null) {
                    manager = new XTSDKApi();
                }
            }
        }
        return manager;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    @Override
    public void register(Activity activity, final String options) {
        register(activity, options, null);
    }

    /**
     * Parses the string into an Option; if parsing yields null, the full overload reports that
     * through onInitFailure.
     */
    @Override
    public void register(final Activity activity, final String options, final OnInitCallbacks callbacks) {
        register(activity, Option.getOption(options), callbacks);
    }

    @Override
    public void register(Activity activity, Option options) {
        register(activity, options, null);
    }

    /**
     * Both null checks report through onInitFailure and return before anything is stored, so a
     * rejected call leaves earlier state as it was.
     */
    @Override
    public void register(final Activity activity, final Option options, final OnInitCallbacks callbacks) {

        if (activity == null) {
            LogHelper.d("请检查SDK初始化参数activity == null");
            if (callbacks != null) {
                callbacks.onInitFailure("请检查SDK初始化参数activity == null");
            }
            return;
        }

        if (options == null) {
            LogHelper.d("请检查SDK初始化参数option == null");
            if (callbacks != null) {
                callbacks.onInitFailure("请检查SDK初始化参数option == null");
            }
            return;
        }

        // Stored before init so showMenu and the other getActivity() users can see it once the
        // providers exist.
        this.activity.set(activity);

        ApplicationWrapper.register(activity);

        initSdkOptions(activity, options, callbacks);

        // Hooks the host activity's destroy; each register call creates another such hook.
        new ActivityLifecycleCompat(activity) {
            @Override
            protected void onDestroy(Activity activity) {
                LogHelper.d("销毁SDK所有引用!");
                if (isRegisterCompleted) {
                    // Logout runs before the dispatcher is destroyed so its logout listeners are
                    // still registered and get notified.
                    logout();
                    showMenu(false);
                    isRegisterCompleted = false;
                    CoreDispatcher.with().onDestroy();
                    if (iUserApiProvider != null) {
                        iUserApiProvider.onDestroy();
                    }
                }
            }
        };
    }

    private Activity getActivity() {
        return activity.get();
    }

    /**
     * The providers are created synchronously, before the options are saved, so login and the
     * float window are usable even while the save is pending or after it fails.
     */
    private void initSdkOptions(final Activity activity, Option options, final OnInitCallbacks callbacks) {
        Log.d("XTSDK-v" + getVersion(), "========== 开始初始化SDK ===========");

        isDebug = options.isDebug();

        iFloatWindowProvider = createFloatWindow(activity).create();
        PreferencesHelper.getDefault().put("xian_tu_float_window_action", true);

        iUserApiProvider = new UserApiProvider(activity);

        iNoticeApiProvider = new NoticeApiProvider();

        iReportTaskProvider = new ReportTaskProvider(activity);

        // The checked copy is what gets saved and handed to onSuccess, while isDebug above came
        // from the unchecked options.
        final Option option = Option.checkOptionParams(options);

        OptionManager.with().save(option, new Option.OnOptionSaveCallback() {
            @Override
            public void onSuccess(Option opt) {
                isRegisterCompleted = true;
                Log.d("XTSDK-v" + getVersion(), "========== SDK初始化完成 ==========");
                LogHelper.d("SDK初始化参数：" + opt.toString());
                // The base URL is set from the saved IP address before the update request, which
                // is sent right after.
                HostConstants.initUrl(opt.getIpAddress());
                ClientRequest.with().getUpdateResult(activity);
                // The caller's callback is posted through TaskControllerImpl rather than invoked
                // inside the save callback.
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            callbacks.onInitSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                TaskControllerImpl.with().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            callbacks.onInitFailure(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the passed activity is null-checked; the result is forwarded with the stored activity
     * from register.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (activity == null) {
            LogHelper.d("onActivityResult函数所需上下文为空!");
            return;
        }
        iPictureSelectorProvider.setOnActivityResult(getActivity(), requestCode, resultCode, intent);
    }

    /**
     * Builds the floating ball at top-left with horizontal side pattern and the alpha pair 1.0 and
     * 0.5, with the FloatingView below as its content.
     */
    private IFloatWindowProvider createFloatWindow(Context context) {
        return new FloatWindow.Builder(context)
                .setContentView(createFloatWindowView(context))
                .setSidePattern(FloatWindow.RESULT_HORIZONTAL)
                .setGravity(Gravity.START | Gravity.TOP)
                .setAlpha(1.0f, 0.5f)
                .build();
    }

    private FloatingView createFloatWindowView(Context context) {
        FloatingView floatingView = new FloatingView(context);
        // A tap opens the menu, which turns into the auth dialog while no valid token is held.
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(true);
            }
        });
        return floatingView;
    }

    /**
     * A no-op apart from a log line until register has created the provider.
     */
    @Override
    public void showFloatWindow(boolean enable) {
        if (iFloatWindowProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        LogHelper.d((enable ? "显示" : "隐藏").concat("SDK悬浮球"));
        iFloatWindowProvider.setVisible(enable);
    }

    @Override
    public boolean isShowingFloatWindow() {
        if (iFloatWindowProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return false;
        }
        return iFloatWindowProvider.isShowing();
    }

    /**
     * Requires a stored activity for the fragment manager; it is reached from the float ball,
     * logout and activity destroy.
     */
    @Override
    public void showMenu(boolean enable) {
        if (getActivity() == null) {
            LogHelper.d("showMenu函数所需上下文为空!");
            return;
        }
        LogHelper.d((enable ? "展开" : "关闭").concat("SDK菜单"));
        // Only opening is gated on login: without a valid token the auth dialog is shown instead.
        // If the user provider is null the menu still opens.
        if (enable && !AccountManager.with().isAuthToken()) {
            if (iUserApiProvider != null) {
                iUserApiProvider.showAuthDialog();
                return;
            }
        }
        FragmentManager fm = getActivity().getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("xian_tu_menu_content");
        // Exceptions from the fragment transactions are caught and logged, so showing or closing
        // the menu never throws to the caller; commitAllowingStateLoss and
        // dismissAllowingStateLoss avoid the state-loss exception after onSaveInstanceState.
        try {
            if (enable) {
                // A visible menu under the same tag is removed first, so the new MenuFragment
                // replaces it rather than stacking a second one.
                if (fragment != null && fragment.isVisible()) {
                    fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                new MenuFragment().showDialog(fm, "xian_tu_menu_content");
            } else {
                // Closing dismisses only a visible MenuFragment; a hidden or other fragment under
                // the tag is left alone.
                if (fragment != null && fragment.isVisible() && fragment instanceof MenuFragment) {
                    ((MenuFragment) fragment).dismissAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), (enable ? "show" : "dismiss").concat(" menu failure!"));
        }
    }

    /**
     * Decides from permissions and stored flags whether the prompt can be skipped, and reports the
     * outcome through onGranted or onDenied.
     */
    @Override
    public void showPrivacyAgreementDialog(Activity activity, final OnAuthorizeCallbacks callbacks) {
        if (activity == null) {
            LogHelper.d("showPrivacyAgreementDialog需要的上下文为空!");
            return;
        }
        boolean isAuth = PermissionHelper.hasPermissions(activity, Constant.PERMISSION);
        boolean isShown = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        // The default is the current version, so when nothing has been stored yet the version test
        // below passes.
        String memoryVersion = PreferencesHelper.getDefault().getString("sdk_last_cache_version", getVersion());
        LogHelper.d("检测权限与协议协议是否授权:".concat(String.valueOf(isAuth)));

        // The prompt is skipped only if all three hold. Example: stored version "2.1.4" while
        // getVersion returns "2.1.5" fails the equals, so the prompt shows again even with
        // permissions granted.
        if (isAuth && isShown && memoryVersion.equals(getVersion())) {
            PreferencesHelper.getDefault().put("sdk_last_cache_version", getVersion());
            LogHelper.d("已授权，并同意隐私协议!");
            if (callbacks != null) {
                callbacks.onGranted();
            }
            return;
        }
        LogHelper.d("弹出权限与协议协议弹框");
        PermissionsPromptDialog permissionsPromptDialog = new PermissionsPromptDialog();
        permissionsPromptDialog.showDialog(activity.getFragmentManager());
        // Confirm stores the current version and the shown flag so later calls skip the prompt;
        // cancel stores nothing, so the prompt returns on the next call.
        permissionsPromptDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesHelper.getDefault().put("sdk_last_cache_version", getVersion());
                PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                LogHelper.d("授权完成，并同意隐私协议!");
                if (callbacks != null) {
                    callbacks.onGranted();
                }
            }
        });
        permissionsPromptDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onDenied();
                }
            }
        });
    }

    /**
     * Delegates to the user provider, or logs and returns without calling back if register has not
     * run.
     */
    @Override
    public void login(OnAuthCallbacks callbacks) {
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.login(callbacks);
    }

    @Override
    public void logout() {
        LogHelper.d("执行注销操作");
        // The menu and float window are hidden before the token is read and listeners are
        // notified. The token is read before the user provider logs out, since that may clear
        // it.
        showMenu(false);
        showFloatWindow(false);
        if (iReportTaskProvider != null) {
            // The report provider is sent 0 here and 1 in onStartTask.
            iReportTaskProvider.send(0);
        }
        String token = AccountManager.with().getToken();
        // Listeners get code 1 and the token read just above.
        CoreDispatcher.with().notifyOnLogoutCallbacks(1, token);
        if (iUserApiProvider != null) {
            iUserApiProvider.logout(token);
        }
    }

    @Override
    public void setOnLogoutCallbacks(OnLogoutCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    /**
     * Only hands the flag to the dispatcher.
     */
    @Override
    public void setAfterSwitchAccountAutoLogin(boolean autoLogin) {
        CoreDispatcher.with().setAfterSwitchAccountAutoLogin(autoLogin);
    }

    /**
     * Shows the same auth dialog that showMenu falls back to when no token is held.
     */
    @Override
    public void startAutoLogin() {
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.showAuthDialog();
    }

    @Override
    public void setUserPlayerCharacters(RoleBody body, OnUserPlayerCharactersCallbacks callbacks) {
        if (iUserApiProvider == null) {
            LogHelper.d("SDK初始化未完成!");
            return;
        }
        iUserApiProvider.setUserPlayerCharacters(body, callbacks);
    }

    @Override
    public void setOnSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void setOnAntiAddictionCallbacks(OnAntiAddictionCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    @Override
    public void setOnRealNameAuthCallbacks(OnRealNameAuthCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    /**
     * Opens the recharge dialog for the given order once the account checks pass.
     */
    @Override
    public void recharge(final OrderBody body, OnRechargeResultCallbacks callbacks) {
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        // All three must hold: a valid token, a secondary account, and a non-empty play token on
        // it. Otherwise the user gets a toast and the result callbacks are never called.
        if (!AccountManager.with().isAuthToken() || secondaryAccount == null || TextHelper.isEmpty(secondaryAccount.getUserPlayToken())) {
            ToastHelper.show("请先登录");
            return;
        }

        // The order travels to the fragment as its arguments bundle; the callbacks are set on the
        // fragment before it is shown.
        Bundle bundle = RechargeFragment.toBundle(body);

        RechargeFragment rechargeFragment = new RechargeFragment();

        rechargeFragment.setOnRechargeResultCallbacks(callbacks);

        rechargeFragment.showDialog(getActivity().getFragmentManager(), "RechargeFragment", bundle);
    }

    /**
     * Uses the activity stored by register, which onActivityResult later passes back to the same
     * provider.
     */
    @Override
    public void showPicture(OnPictureSelectedCallbacks callbacks) {
        iPictureSelectorProvider.show(getActivity(), callbacks);
    }

    /**
     * Confirming only notifies the exit-game listeners through the dispatcher; leaving the app is
     * up to them, for example by calling exit().
     */
    @Override
    public void showExitGameAlertDialog() {
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        new MsgAlertDialog.Builder()
                .setTitle("退出游戏")
                .setMessage("是否退出游戏")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CoreDispatcher.with().notifyOnExitGameCallbacks();
                    }
                })
                .show(fragmentManager);
    }

    @Override
    public void setOnExitGameCallbacks(OnExitGameCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);
    }

    /**
     * Passes the activity stored by register to ApplicationWrapper.
     */
    @Override
    public void exit() {
        ApplicationWrapper.exit(getActivity());
    }

    /**
     * Sends report 1, requests notice content for the stored activity, then shows the float ball,
     * which only logs if init has not run.
     */
    @Override
    public void onStartTask() {
        if (iReportTaskProvider != null) {
            iReportTaskProvider.send(1);
        }
        if (iNoticeApiProvider != null) {
            iNoticeApiProvider.getNoticeContent(getActivity());
        }
        showFloatWindow(true);
    }

    /**
     * Used in the init log tags and the privacy version check; changing it makes the privacy
     * prompt reappear for users who accepted under the old value.
     */
    @Override
    public String getVersion() {
        return "2.1.5";
    }
}
