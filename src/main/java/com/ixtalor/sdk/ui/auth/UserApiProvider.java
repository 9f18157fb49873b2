/*
 * Drives the SDK's interactive login flow and the account calls made after login. login() checks
 * permissions and agreement state, then either shows an auto-login dialog, whose delayed handler
 * message starts the flow, or an account switcher dialog, which hands back a token. Both paths
 * reach getSecondaryAccountList, which logs into a stored or default sub-account, lists the
 * accounts, or creates one. A successful sub-account login fetches the real-name configuration and
 * then reports success through CoreDispatcher. Dialogs are tracked by fragment tag, a shared
 * loading dialog wraps most requests, and every failure on the way is reported as a login failure.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.api.OnAuthCallbacks;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;
import com.ixtalor.sdk.open.api.OnUserPlayerCharactersCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.RoleBody;
import com.ixtalor.sdk.ui.agreement.PermissionsPromptDialog;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.UnopenedServiceDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SdkConfiguration;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Receives its own delayed handler messages through accept(), so the auto-login countdown runs on
 * the main thread and calls back into this instance.
 */
public class UserApiProvider implements IUserApiProvider, OnConsumer<Message> {

    /**
     * 自动登录
     */
    private static final int ACTION_AUTO_LOGIN_ACCOUNT = 10001;

    /**
     * Each tag names one dialog instance in the activity's FragmentManager. removeDialogByTag uses
     * it to drop a visible old copy before showing a new one, and dismissAllDialog uses it to find
     * every flow dialog again.
     */
    private static final String TAG_AUTO_LOGIN = "AutoLoginDialog";
    private static final String TAG_AUTH_SWITCHER = "AuthSwitcherDialog";
    private static final String TAG_UNOPENED_SERVICE = "UnopenedServiceDialog";
    private static final String TAG_SECONDARY_ACCOUNT = "SecondaryAccountListDialog";
    private static final String TAG_CREATE_SECONDARY_ACCOUNT = "CreateSecondaryAccountDialog";

    /**
     * Holds the main-looper handler that delivers ACTION_AUTO_LOGIN_ACCOUNT. getHandler recreates
     * it if the reference is ever empty.
     */
    private final AtomicReference<LoginHandler> loginHandler = new AtomicReference<>();
    private final Activity activity;
    /**
     * A single loading dialog is shared by all requests. Each request shows it before posting and
     * dismisses it in its callbacks, except obtainConfiguration, which never shows it.
     */
    private final LoadingDialogWrapper loadingDialog;

    /**
     * The handler is wired to this instance before any dialog can schedule a message, so a delayed
     * auto-login always has a receiver.
     */
    public UserApiProvider(Activity activity) {
        this.activity = activity;
        this.loginHandler.set(new LoginHandler());
        this.loginHandler.get().setOnCallback(this);
        this.loadingDialog = LoadingDialogWrapper.create(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    private FragmentManager getFragmentManager() {
        return getActivity().getFragmentManager();
    }

    /**
     * Lazily rebuilds the handler and its callback wiring when the reference is null, so callers
     * never get null.
     */
    private LoginHandler getHandler() {
        if (loginHandler.get() == null) {
            loginHandler.set(new LoginHandler());
            loginHandler.get().setOnCallback(this);
        }
        return loginHandler.get();
    }

    /**
     * Registers the caller's callbacks with CoreDispatcher first, so every later success, failure
     * or decline notification in the flow reaches them.
     */
    @Override
    public void login(OnAuthCallbacks callbacks) {
        CoreDispatcher.with().register(callbacks);

        boolean hasPermissions = PermissionHelper.hasPermissions(getActivity(), Constant.PERMISSION);
        boolean isChoose = PreferencesHelper.getDefault().getBoolean("show_permissions_dialog");
        // A missing version entry reads as "2.1.5". The prompt is therefore forced only by a
        // different stored value, for example "2.0.0", even when permissions are granted and the
        // flag is set.
        String version = PreferencesHelper.getDefault().getString("sdk_last_cache_version", "2.1.5");
        LogHelper.d("检测权限与协议协议是否授权:" + hasPermissions);

        // Goes straight to the login dialog only when all three checks pass. Otherwise the
        // permission and agreement prompt is shown, and login continues only from its confirm
        // button.
        if (hasPermissions && isChoose && version.equals("2.1.5")) {
            PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.1.5");
            LogHelper.d("已授权，弹出登录弹框");
            showAuthDialog();
        } else {
            LogHelper.d("弹出权限与协议协议弹框");
            PermissionsPromptDialog dialog = new PermissionsPromptDialog();
            dialog.showDialog(getFragmentManager());

            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesHelper.getDefault().put("sdk_last_cache_version", "2.1.5");
                    PreferencesHelper.getDefault().put("show_permissions_dialog", true);
                    LogHelper.d("授权完成，弹出登录弹框");
                    showAuthDialog();
                }
            });

            // Declining ends the flow here. Only the privacy decline is reported, and no login
            // dialog is shown.
            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoreDispatcher.with().notifyDeclinePrivacyAgreement();
                }
            });
        }
    }

    /**
     * Picks auto-login only for a cached account with a non-empty token whose id, turned into a
     * string, maps to true in default preferences. Any other case, including no account at all,
     * opens the switcher.
     */
    @Override
    public void showAuthDialog() {
        Account account = AccountManager.with().getAccount();
        boolean hasCachedAccount = (account != null && TextHelper.isNotEmpty(account.getToken()));
        boolean isPrivacyAuthed = (account != null && PreferencesHelper.getDefault().getBoolean(String.valueOf(account.getId()), false));
        if (isPrivacyAuthed && hasCachedAccount) {
            showAutoLoginDialog();
        } else {
            showAuthSwitcherDialog();
        }
    }

    /**
     * Reports a login failure and shows nothing if the activity is gone. An exception while
     * showing the dialog is reported as a failure too.
     */
    private void showAutoLoginDialog() {
        if (getActivity() == null) {
            LogHelper.d("显示自动登录弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }

        try {
            LogHelper.d("弹出自动登录弹框");
            removeDialogByTag(TAG_AUTO_LOGIN);
            AutoLoginDialog autoLoginDialog = new AutoLoginDialog();
            autoLoginDialog.showDialog(getFragmentManager(), TAG_AUTO_LOGIN);

            // The dialog triggers this when its countdown starts. The message fires 3000 ms later
            // unless the user switches account first.
            autoLoginDialog.setOnStartAutoLoginCallback(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("开始自动登录...");
                    getHandler().sendEmptyMessageDelayed(ACTION_AUTO_LOGIN_ACCOUNT, 3000);
                }
            });

            // Clears both cached accounts and cancels the pending message before opening the
            // switcher, so the delayed auto-login can no longer fire with a stale token.
            autoLoginDialog.setOnSwitcherAccountCallback(new Runnable() {
                @Override
                public void run() {
                    AccountManager.with().clearAccount();
                    AccountManager.with().clearSecondaryAccount();
                    getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
                    LogHelper.d("暂停自动登录，切换账号");
                    showAuthSwitcherDialog();
                }
            });

        } catch (Exception e) {
            LogHelper.e("弹出自动登录弹框异常：" + e.getMessage());
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * Handles the delayed auto-login message. The token is read again when the message fires, not
     * when it was scheduled, so a token cleared in the 3000 ms gap leads to the failure branch.
     */
    @Override
    public void accept(Message message) {
        if (message.what == ACTION_AUTO_LOGIN_ACCOUNT) {
            String token = AccountManager.with().getToken();
            if (TextHelper.isNotEmpty(token)) {
                getSecondaryAccountList(token);
            } else {
                LogHelper.d("自动登录时，token为空...");
                CoreDispatcher.with().notifyLoginFailure("登录失败");
                dismissAllDialog();
            }
        }
    }

    /**
     * Same activity and exception guards as the auto-login dialog. This dialog performs the
     * account authentication itself and returns either a token or an error message.
     */
    private void showAuthSwitcherDialog() {
        if (getActivity() == null) {
            LogHelper.e("显示登录弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }

        try {
            LogHelper.d("弹出登录弹框");
            removeDialogByTag(TAG_AUTH_SWITCHER);
            AuthSwitcherDialog authSwitcherDialog = new AuthSwitcherDialog();
            authSwitcherDialog.showDialog(getFragmentManager(), TAG_AUTH_SWITCHER);
            // A successful switcher authentication continues with the sub-account lookup for the
            // returned token.
            authSwitcherDialog.setOnStartGetSecondaryAccountListCallback(new OnConsumer<String>() {
                @Override
                public void accept(String token) {
                    getSecondaryAccountList(token);
                }
            });

            // Passes the switcher's own error text straight to the registered login callbacks.
            authSwitcherDialog.setOnAuthFailureCallback(new OnConsumer<String>() {
                @Override
                public void accept(String errorMessage) {
                    CoreDispatcher.with().notifyLoginFailure(errorMessage);
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出登录弹框异常：" + e.getMessage());
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * Central branch point of the flow. It posts the token, parses the reply into a sub-account
     * list paired with an int, and decides whether to log in directly, show the list, or create an
     * account.
     */
    private void getSecondaryAccountList(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        loadingDialog.show();

        // prepare runs SecondaryAccount.format on the raw response before onSuccess, so onSuccess
        // receives the parsed ResultBody.
        ClientRequest.with().post(HostConstants.getSubList, params, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
            @Override
            public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String rawResult) throws Throwable {
                return SecondaryAccount.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                loadingDialog.dismiss();
                // Code 1 carries the sub-account list together with the first_user_play flag. A uid stored under secondary_account_uid takes priority over the
                // default account from the list, and the list dialog appears only when neither
                // exists.
                if (result.getCode() == 1) {
                    List<SecondaryAccount> accountList = result.getData().first;

                    String defaultSecondaryAccountUid = PreferencesHelper.getDefault().getString("secondary_account_uid");
                    if (TextHelper.isNotEmpty(defaultSecondaryAccountUid)) { // 登录指定的小号
                        loginSecondaryAccount(defaultSecondaryAccountUid);
                        return;
                    }

                    // 获取默认小号
                    SecondaryAccount account = SecondaryAccount.getDefaultAccount(accountList);
                    if (account != null) {
                        loginSecondaryAccount(account.getUid());
                        return;
                    }

                    // Reached only when there is no stored uid and getDefaultAccount returned
                    // null. The pair's second value goes to the list dialog as firstUserPlay.
                    int firstUserPlay = result.getData().second;
                    showSecondaryAccountDialog(accountList, firstUserPlay);

                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    addSecondaryAccount("");
                }
            }

            // A network or parse error reports the HttpException message when there is one, or a
            // fixed text otherwise. It then closes the loading dialog and every flow dialog.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    String error = ex.getMessage();
                    CoreDispatcher.with().notifyLoginFailure(error);
                } else {
                    CoreDispatcher.with().notifyLoginFailure("登录失败");
                }
                loadingDialog.dismiss();
                dismissAllDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                CoreDispatcher.with().notifyLoginFailure("登录失败");
                loadingDialog.dismiss();
                dismissAllDialog();
            }
        });
    }

    /**
     * 展示小号列表界面
     */
    private void showSecondaryAccountDialog(List<SecondaryAccount> accountList, int firstUserPlay) {
        // Same activity guard as the other dialog methods, so a destroyed activity ends the flow
        // with a failure.
        if (getActivity() == null) {
            LogHelper.d("显示小号列表弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }

        try {
            LogHelper.d("弹出小号列表弹框");
            // Closes every other flow dialog first, so the list is the only login dialog left on
            // screen.
            dismissAllDialog();
            // The account list and the firstUserPlay value travel to the dialog as fragment
            // arguments.
            Bundle bundle = SecondaryAccountListDialog.toBundle(accountList, firstUserPlay);
            SecondaryAccountListDialog secondaryAccountDialog = new SecondaryAccountListDialog();
            secondaryAccountDialog.showDialog(getFragmentManager(), TAG_SECONDARY_ACCOUNT, bundle);

            // The list dialog's three actions lead back into the flow: switch account reopens the
            // switcher, add opens the creation dialog, and picking an account logs into that uid.
            secondaryAccountDialog.setCallback(new OnSecondaryAccountListCallback() {
                @Override
                public void onSwitcherAccount() {
                    LogHelper.d("小号列表——>切换账号");
                    showAuthSwitcherDialog();
                }

                @Override
                public void onAddSecondaryAccount() {
                    LogHelper.d("小号列表——>添加账号");
                    showAddSecondaryAccountDialog();
                }

                @Override
                public void onLoginSecondaryAccount(String uid) {
                    LogHelper.d("小号列表——>登录小号");
                    loginSecondaryAccount(uid);
                }
            });

        } catch (Exception e) {
            LogHelper.e("弹出小号列表弹框异常：" + e.getMessage());
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * 创建小号界面
     */
    private void showAddSecondaryAccountDialog() {
        // Same activity guard and exception reporting as the other dialog methods.
        if (getActivity() == null) {
            LogHelper.d("显示添加小号弹框时，所在Activity销毁!");
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
            return;
        }

        try {
            LogHelper.d("弹出添加小号弹框");
            removeDialogByTag(TAG_CREATE_SECONDARY_ACCOUNT);
            CreateSecondaryAccountDialog createSecondaryAccountDialog = new CreateSecondaryAccountDialog();
            createSecondaryAccountDialog.showDialog(getFragmentManager(), TAG_CREATE_SECONDARY_ACCOUNT);
            // The nickname typed here goes to addSecondaryAccount. If it is empty, a nickname is
            // generated there.
            createSecondaryAccountDialog.setOnCallback(new Callback.Callable<String>() {
                @Override
                public void call(String nickname) {
                    LogHelper.d("添加小号弹框——>添加小号");
                    addSecondaryAccount(nickname);
                }
            });
            // Switching from the creation dialog re-runs the lookup with the currently cached
            // token, which may show the list or log in directly.
            createSecondaryAccountDialog.setOnSwitchAccountCallback(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d("添加小号弹框——>切换小号");
                    String token = AccountManager.with().getToken();
                    getSecondaryAccountList(token);
                }
            });
        } catch (Exception e) {
            LogHelper.e("弹出添加小号弹框异常：" + e.getMessage());
            CoreDispatcher.with().notifyLoginFailure("登录失败!");
        }
    }

    /**
     * Creates a sub-account for the cached token and device MAC address. On success it re-runs
     * getSecondaryAccountList, so the new account is then picked up through the normal selection
     * rules.
     */
    private void addSecondaryAccount(String input) {
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("mac", DeviceHelper.getMacAddress());
        String nickname = "";
        // Example: input "Hero" is sent as is, while input "" or null becomes "xh" plus the result
        // of getRandomCode(8).
        if (!TextHelper.isNotEmpty(input)) {
            nickname = "xh" + TextHelper.getRandomCode(8);
        } else {
            nickname = input;
        }
        params.put("nickname", nickname);

        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayRegister, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                // The token captured at request time is reused for the refresh. A change to the
                // cached token in the meantime does not affect it.
                if (result.getCode() == 1) {
                    getSecondaryAccountList(token);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                }
            }

            // Unlike the lookup and login requests, a failed creation only hides the loading
            // dialog. The creation dialog stays visible.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    String error = ex.getMessage();
                    CoreDispatcher.with().notifyLoginFailure(error);
                } else {
                    CoreDispatcher.with().notifyLoginFailure("添加小号失败!");
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                CoreDispatcher.with().notifyLoginFailure("添加小号失败!");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Logs into one sub-account with the cached account token. Success stores the sub-account and
     * moves on to the configuration fetch. Other codes lead to the unopened-service notice, the
     * token alert or a reported failure.
     */
    private void loginSecondaryAccount(String uid) {
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);

        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayLogin, params, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String rawResult) throws Throwable {
                return SecondaryAccountLoginResult.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<SecondaryAccountLoginResult> result) {
                // The stored preferred uid is removed on any parsed reply, whatever the code, so
                // it is used for at most one completed login attempt.
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                loadingDialog.dismiss();
                // Saves the sub-account before building the AuthResult and requesting
                // configuration, so later calls such as setUserPlayerCharacters can read it from
                // AccountManager.
                if (result.getCode() == 1) {
                    SecondaryAccountLoginResult secondaryAccount = result.getData();
                    AccountManager.with().saveSecondaryAccount(secondaryAccount);
                    AuthResult authResult = AuthResult.buildRealNameAuthResult(secondaryAccount);
                    obtainConfiguration(authResult);
                    dismissAllDialog();
                } else if (result.getCode() == 2) {
                    // Integer.valueOf needs getFirstTime to be a decimal int. A non-numeric value
                    // throws NumberFormatException inside onSuccess. The number is formatted with
                    // the pattern yyyy.MM.dd HH:mm:ss.
                    String firstTime = DateHelper.formatDate(Integer.valueOf(result.getData().getFirstTime()), "yyyy.MM.dd HH:mm:ss");
                    // The unopened-service dialog is shown on top of the flow dialogs, which are
                    // not dismissed on this path.
                    showUnopenedServiceDialog(getActivity(), firstTime, result.getMsg());
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                    dismissAllDialog();
                } else {
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                    dismissAllDialog();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("小号登录失败：" + ex.getMessage());
                if (ex instanceof HttpException) {
                    String error = ex.getMessage();
                    CoreDispatcher.with().notifyLoginFailure(error);
                } else {
                    CoreDispatcher.with().notifyLoginFailure("登录失败");
                }
                loadingDialog.dismiss();
                dismissAllDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("取消小号登录：" + cex.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败");
                loadingDialog.dismiss();
                dismissAllDialog();
            }
        });
    }

    /**
     * Fetches the real-name configuration for the cached token. No loading dialog is shown, and
     * the flow dialogs were already dismissed by the caller. This is the only place the login
     * success is reported.
     */
    private void obtainConfiguration(AuthResult authResult) {
        HashMap<String, String> params = new HashMap<>();
        String token = AccountManager.with().getToken();
        params.put("token", token);

        ClientRequest.with().post(HostConstants.newRealname_find, params, new Callback.PrepareCallback<String, ResultBody<SdkConfiguration>>() {
            @Override
            public ResultBody<SdkConfiguration> prepare(String rawResult) throws Throwable {
                return SdkConfiguration.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<SdkConfiguration> result) {
                if (result.getCode() == 1) {
                    SdkConfiguration sdkConfiguration = result.getData();

                    // Writes the five configuration fields into the stored account before anything
                    // is notified, so listeners reading AccountManager see the updated values.
                    AccountManager.with().modifyAccount(
                            new KeyValue("pi", sdkConfiguration.getPi()),
                            new KeyValue("id_card", sdkConfiguration.getIdCard()),
                            new KeyValue("real_name", sdkConfiguration.getRealName()),
                            new KeyValue("is_report", sdkConfiguration.getIsReport()),
                            new KeyValue("id_card_status", sdkConfiguration.getIdCardStatus())
                    );
                    // The report flag is true exactly when getIsReport() returns 0. Any other
                    // value, such as 1, stores false.
                    AccountManager.with().setPiReport(sdkConfiguration.getIsReport() == 0);
                    authResult.setIdCard(sdkConfiguration.getIdCard());
                    authResult.setRealName(sdkConfiguration.getRealName());

                    // Success is reported first. The real-name status check then runs with the
                    // same AuthResult and configuration.
                    CoreDispatcher.with().notifyLoginSuccess(authResult);
                    CoreDispatcher.with().checkRealNameAuthStatus(activity, authResult, sdkConfiguration);

                } else {
                    LogHelper.e("获取配置信息：" + result.getMsg());
                    CoreDispatcher.with().notifyLoginFailure(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("获取配置信息：" + ex.getMessage());
                if (ex instanceof HttpException) {
                    String error = ex.getMessage();
                    CoreDispatcher.with().notifyLoginFailure(error);
                } else {
                    CoreDispatcher.with().notifyLoginFailure("登录失败!");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("获取配置信息：" + cex.getMessage());
                CoreDispatcher.with().notifyLoginFailure("登录失败!");
            }
        });
    }

    /**
     * Does nothing when the activity is null or the formatted time is empty. Exceptions while
     * showing are only logged, and no login failure is reported.
     */
    private void showUnopenedServiceDialog(Activity activity, String time, String tips) {
        if (activity == null || TextHelper.isEmpty(time)) {
            return;
        }
        try {
            LogHelper.d("弹出暂未开服弹框");
            removeDialogByTag(TAG_UNOPENED_SERVICE);
            Bundle bundle = UnopenedServiceDialog.toBundle(time, tips);
            UnopenedServiceDialog unopenedServiceDialog = new UnopenedServiceDialog();
            unopenedServiceDialog.showDialog(activity.getFragmentManager(), TAG_UNOPENED_SERVICE, bundle);
            // Exiting from this dialog is forwarded as the SDK's exit-game notification, not as a
            // login failure.
            unopenedServiceDialog.setOnExitGameCallbacks(new OnExitGameCallbacks() {
                @Override
                public void onCallback() {
                    CoreDispatcher.with().notifyOnExitGameCallbacks();
                }
            });
        } catch (Exception e) {
            LogHelper.d("暂未开服弹出异常：" + e.getMessage());
        }
    }

    /**
     * Uploads role details for the logged-in sub-account. The request is sent only when the
     * account token and the sub-account's user-play token are both non-empty. Otherwise the method
     * returns without calling the callbacks.
     */
    @Override
    public void setUserPlayerCharacters(RoleBody roleBody, final OnUserPlayerCharactersCallbacks callbacks) {
        Account account = AccountManager.with().getAccount();
        SecondaryAccountLoginResult secondaryAccountLoginResult = AccountManager.with().getSecondaryAccount();
        if (account != null && secondaryAccountLoginResult != null && TextHelper.isNotEmpty(account.getToken()) && TextHelper.isNotEmpty(secondaryAccountLoginResult.getUserPlayToken())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", account.getToken());
            params.put("uid", secondaryAccountLoginResult.getUid());
            params.put("serverid", roleBody.getServerId());
            params.put("servername", roleBody.getServerName());
            params.put("roleid", roleBody.getRoleId());
            params.put("rolename", roleBody.getRoleName());
            params.put("rolelevel", roleBody.getRoleLevel());
            params.put("roleviplevel", roleBody.getRoleVipLevel());
            params.put("rolegold", roleBody.getRoleGold());
            params.put("rolediamond", roleBody.getRoleDiamond());
            params.put("roleprofession", roleBody.getRoleProfession());
            params.put("reincarnationlevel", roleBody.getReincarnationLevel());
            params.put("combat", roleBody.getCombat());
            params.put("extend", roleBody.getExtend());

            ClientRequest.with().post(HostConstants.setUserPlayInfo, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
                @Override
                public ResultBody<String> prepare(String rawResult) throws Throwable {
                    return ResultBody.format(rawResult);
                }

                @Override
                public void onSuccess(ResultBody<String> result) {
                    // A null callbacks object is allowed on every path. Only code 1 counts as
                    // success, and all other codes share one fixed failure text.
                    if (callbacks != null) {
                        if (result.getCode() == 1) {
                            callbacks.onSuccess();
                        } else {
                            callbacks.onFailure("角色信息回传失败!");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (ex instanceof HttpException) {
                        String error = ex.getMessage();
                        if (callbacks != null) {
                            callbacks.onFailure(error);
                        }
                    } else {
                        if (callbacks != null) {
                            callbacks.onFailure("角色信息回传失败!");
                        }
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (callbacks != null) {
                        callbacks.onFailure("角色信息回传失败!");
                    }
                }
            });
        }
    }

    /**
     * Skips an empty token. Otherwise, after 500 ms on TaskControllerImpl, posts two independent
     * requests with the same token. Their results are only logged.
     */
    @Override
    public void logout(final String token) {
        if (TextHelper.isEmpty(token)) {
            return;
        }

        TaskControllerImpl.with().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                // The two requests are posted one after the other without waiting for each other,
                // so their completion order is not fixed. The boolean only picks the log prefix.
                notifyService(HostConstants.getUserLogintimeSum, params, true);
                notifyService(HostConstants.logout, params, false);
            }
        }, 500);
    }

    /**
     * Posts params to url and logs the outcome. getLoginoutTime only chooses which pair of log
     * prefixes is used.
     */
    private void notifyService(String url, Map<String, String> params, final boolean getLoginoutTime) {
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    LogHelper.e((getLoginoutTime ? "请求下线成功：" : "退出登录成功：") + result.getMsg());
                } else {
                    LogHelper.e((getLoginoutTime ? "请求下线失败：" : "退出登录失败：") + result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * Cancels a pending auto-login message before closing the dialogs, so no lookup starts after
     * the owner is torn down.
     */
    @Override
    public void onDestroy() {
        getHandler().removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        dismissAllDialog();
    }

    /**
     * Dismisses each of the five tagged dialogs that is currently visible and is a
     * BaseDialogFragment. Allowing state loss lets this run from network callbacks after the
     * activity has saved its state.
     */
    private void dismissAllDialog() {
        Fragment fragment = getFragmentManager().findFragmentByTag(TAG_AUTH_SWITCHER);
        if (fragment != null && fragment.isVisible() && fragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment).dismissAllowingStateLoss();
        }

        Fragment fragment1 = getFragmentManager().findFragmentByTag(TAG_AUTO_LOGIN);
        if (fragment1 != null && fragment1.isVisible() && fragment1 instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment1).dismissAllowingStateLoss();
        }

        Fragment fragment2 = getFragmentManager().findFragmentByTag(TAG_SECONDARY_ACCOUNT);
        if (fragment2 != null && fragment2.isVisible() && fragment2 instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment2).dismissAllowingStateLoss();
        }

        Fragment fragment3 = getFragmentManager().findFragmentByTag(TAG_CREATE_SECONDARY_ACCOUNT);
        if (fragment3 != null && fragment3.isVisible() && fragment3 instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment3).dismissAllowingStateLoss();
        }

        Fragment fragment4 = getFragmentManager().findFragmentByTag(TAG_UNOPENED_SERVICE);
        if (fragment4 != null && fragment4.isVisible() && fragment4 instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment4).dismissAllowingStateLoss();
        }
    }

    /**
     * Removes only a visible fragment under the tag, so the new instance shown right after does
     * not stack on top of an old one.
     */
    private void removeDialogByTag(String tag) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment.isVisible()) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Handler bound to the main looper that hands every message to one consumer. In this flow the
     * consumer is the owning provider's accept(), which ignores any what other than
     * ACTION_AUTO_LOGIN_ACCOUNT.
     */
    public static class LoginHandler extends Handler {

        private OnConsumer<Message> onCallback;

        public LoginHandler() {
            super(Looper.getMainLooper());
            this.removeMessages(ACTION_AUTO_LOGIN_ACCOUNT);
        }

        public void setOnCallback(OnConsumer<Message> onCallback) {
            this.onCallback = onCallback;
        }

        /**
         * Forwards every message unchanged. If no callback is set, the message is dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (onCallback != null) {
                onCallback.accept(msg);
            }
        }
    }

}
