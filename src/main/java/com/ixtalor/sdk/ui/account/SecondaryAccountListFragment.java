/*
 * Shows the user's secondary accounts in a list and lets them set a default, edit, add, delete and
 * switch to one. Most actions first read the token from AccountManager, then either post a request
 * through ClientRequest, with the shared loadingDialog shown until a reply, or open a child
 * fragment or dialog. Edit and add run SecondaryAccountModifyFragment inside containerView, which
 * is made visible for the child and hidden again when it calls back. Successful add, edit and
 * delete flows call getSecondaryAccountList, which refreshes the adapter from the server.
 * Switching stores the chosen uid in preferences and either starts the SDK's auto-login or posts a
 * login request here, reporting the outcome as an AuthResult through CoreDispatcher.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.ui.account.adapter.SecondaryAccountManagerAdapter;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc: 小号管理列表页面
 */
public class SecondaryAccountListFragment extends BaseFragment {
    /**
     * Built with the fragment, so it exists before initView binds it to the ListView and before
     * initData registers its row callbacks.
     */
    private final SecondaryAccountManagerAdapter adapter = new SecondaryAccountManagerAdapter();
    /**
     * Shared by every request in this class; each request shows it before posting and dismisses it
     * in onSuccess, onError and onCancelled. It must be created before any request runs.
     */
    private LoadingDialogWrapper loadingDialog;
    /**
     * Overlay host for SecondaryAccountModifyFragment; its id is the target of the child
     * transactions, and it is cleared and set to GONE whenever the child finishes.
     */
    private FrameLayout containerView;
    /**
     * May stay null; the toolbar's navigation click checks for null before running it.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        // Views are looked up by resource name strings, which must exist in the layout named by
        // getLayoutResName.
        MaterialToolBar toolBar = findViewById(view, "secondary_account_list_toolbar");
        toolBar.setTitleSize(16.0F);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) onBackCallback.run();
            }
        });
        containerView = findViewById(view, "secondary_account_container");

        ListView dataView = findViewById(view, "secondary_account_list_view");
        dataView.setAdapter(adapter);

        ViewHelper.setSingleClick(findViewById(view, "secondary_account_list_add"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSecondaryAccount();
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "secondary_account_list_switcher"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcherSecondaryAccount();
            }
        });
    }

    @Override
    protected void initData() {
        // Loads the list as soon as data init starts; the request is asynchronous, so the adapter
        // callbacks below are registered before its reply arrives.
        getSecondaryAccountList();
        adapter.setOnSetDefaultAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount account) {
                setDefaultAccount(account);
            }
        });
        adapter.setOnModifyAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount account) {
                modifySecondaryAccount(account);
            }
        });
        adapter.setOnDeleteAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount account) {
                deleteSecondaryAccount(account);
            }
        });
    }

    /**
     * setting default account
     **/
    private void setDefaultAccount(SecondaryAccount account) {
        // A missing token stops with a "please log in" toast before the account is checked, so a
        // null account with no token shows only the login message.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        if (account == null) {
            ToastHelper.show("请选择要设置的小号");
            return;
        }
        loadingDialog.show();
        Map<String, String> data = new HashMap<>();
        data.put("token", token);
        data.put("id", String.valueOf(account.getId()));
        // The current isDefault value is sent as is_all, and the same value is handed to the
        // adapter on success, so the server and the list are given one value.
        data.put("is_all", String.valueOf(account.getIsDefault()));
        ClientRequest.with().post(HostConstants.userPlayTransfer, data, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                loadingDialog.dismiss();
                // Code 1 is the only success code used in this class; any other code shows the
                // server's message and leaves the list unchanged.
                if (result.getCode() == 1) {
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // Network errors and cancellations share the same handling: a generic toast, a log
                // line and dismissing the loading dialog so it is not left on screen.
                ToastHelper.show("网络异常");
                LogHelper.e(error.getMessage());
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
     * Modify Secondary Account
     **/
    private void modifySecondaryAccount(SecondaryAccount account) {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        if (account == null) {
            ToastHelper.show("请选择要修改的小号");
            return;
        }
        // Any earlier child view is removed first so only one edit or add screen occupies the
        // container at a time.
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);

        final SecondaryAccountModifyFragment fragment = new SecondaryAccountModifyFragment();
        // The account is passed to the child as arguments built by its own toBundle.
        fragment.setArguments(SecondaryAccountModifyFragment.toBundle(account));
        // commitAllowingStateLoss schedules the replace rather than running it at once, and does
        // not throw if state is already saved; the callbacks set just after are therefore in place
        // before the transaction executes.
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                // Going back only hides the container; no reload happens, so the list keeps its
                // current data.
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });

        fragment.setOnModifyAccountCallback(new Runnable() {
            @Override
            public void run() {
                // After a successful edit the list is fetched again from the server and the
                // overlay is closed.
                getSecondaryAccountList();
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Show the delete confirmation dialog
     **/
    private void deleteSecondaryAccount(final SecondaryAccount account) {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        if (account == null) {
            ToastHelper.show("请选择要删除的小号");
            return;
        }
        // Deletion is two-step: this confirmation dialog first, then SecondaryAccountDeleteDialog
        // only when the user confirms.
        new MsgAlertDialog.Builder()
                .setTitle("删除小号提示")
                .setMessage("小号一旦删除不可恢复,是否删除当前小号?")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSecondaryAccountDeleteDialog(account);
                    }
                }).show(getChildFragmentManager());
    }

    /**
     * Show the secondary account delete dialog
     **/
    private void showSecondaryAccountDeleteDialog(SecondaryAccount account) {
        // The dialog receives the account through its own bundle and reloads the list through the
        // completion callback when it finishes.
        Bundle bundle = SecondaryAccountDeleteDialog.toBundle(account);
        SecondaryAccountDeleteDialog fragmentDialog = new SecondaryAccountDeleteDialog();
        fragmentDialog.showDialog(getChildFragmentManager(), "SecondaryAccountDeleteDialog", bundle);
        fragmentDialog.setOnCompletedCallback(new Runnable() {
            @Override
            public void run() {
               getSecondaryAccountList();
            }
        });
    }

    /**
     * add secondary account
     */
    private void addSecondaryAccount() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        // Same child fragment as editing but with no arguments set; only a token is required,
        // since no existing account is involved.
        final SecondaryAccountModifyFragment fragment = new SecondaryAccountModifyFragment();
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });

        // Add success reuses the edit-success handling: reload the list, then clear and hide the
        // container.
        fragment.setOnAddAccountCallback(new Runnable() {
            @Override
            public void run() {
                getSecondaryAccountList();
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Switcher the Secondary Account
     */
    private void switcherSecondaryAccount() {
        // Uses the adapter's current selection; with nothing selected a toast asks the user to
        // choose one.
        final SecondaryAccount account = adapter.getSelectedAccount();
        if (account == null) {
            ToastHelper.show("请选择要切换的小号");
            return;
        }
        // An account whose status is 0 is rejected with a "not available" toast and no dialog
        // opens.
        if (account.getStatus() == 0) {
            ToastHelper.show("当前小号不可用");
            return;
        }
        Bundle bundle = SecondaryAccountSwitcherDialog.toBundle(account);
        SecondaryAccountSwitcherDialog dialog = new SecondaryAccountSwitcherDialog();
        dialog.showDialog(getChildFragmentManager(), "SecondaryAccountSwitcherDialog", bundle);
        // The account handed back by the dialog shadows the selected one, so the uid used below
        // comes from the dialog.
        dialog.setOnSwitcherAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(SecondaryAccount account) {
                if (TextHelper.isNotEmpty(account.getUid())) {
                    // The uid is stored only when non-empty; useSecondaryAccountLogin removes this
                    // key in its onSuccess path, whatever the response code.
                    PreferencesHelper.getDefault().put("secondary_account_uid", account.getUid());
                }
                // Menu and float window are hidden before either login path starts.
                XTSDKApi.with().showMenu(false);
                XTSDKApi.with().showFloatWindow(false);
                // CoreDispatcher's setting chooses the path: the SDK's own auto-login, or the
                // direct request in useSecondaryAccountLogin.
                if (CoreDispatcher.with().isAfterSwitchAccountAutoLogin()) {
                    XTSDKApi.with().startAutoLogin();
                } else {
                    useSecondaryAccountLogin(account.getUid());
                }
            }
        });
    }

    /**
     * Use the secondary Account login
     **/
    private void useSecondaryAccountLogin(final String secondaryUid) {
        // No empty-token check is made here, unlike the other requests; the token is posted as
        // read.
        final String token = AccountManager.with().getToken();
        final Map<String, String> data = new HashMap<>();
        data.put("uid", secondaryUid);
        data.put("token", token);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.userPlayLogin, data, new Callback.PrepareCallback<String, ResultBody<SecondaryAccountLoginResult>>() {
            @Override
            public ResultBody<SecondaryAccountLoginResult> prepare(String result) throws Throwable {
                return SecondaryAccountLoginResult.format(result);
            }

            @Override
            public void onSuccess(ResultBody<SecondaryAccountLoginResult> result) {
                // Cleared before checking the code, so both a success and a server-side refusal
                // remove the stored uid; errors and cancellations leave it in place.
                PreferencesHelper.getDefault().remove("secondary_account_uid");
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    final SecondaryAccountLoginResult value = result.getData();
                    // The login result is saved first; the switch callbacks are notified only once
                    // AccountManager calls this consumer back.
                    AccountManager.with().saveSecondaryAccount(value, new OnConsumer<SecondaryAccountLoginResult>() {
                        @Override
                        public void accept(SecondaryAccountLoginResult response) {
                            LogHelper.d("切换成功后的小号：" + AccountManager.with().getSecondaryAccount().toString());
                            AuthResult authResult = new AuthResult();
                            // Success is reported with code 2 plus the returned uid and user-play
                            // token, taken from the captured value rather than the consumer
                            // argument.
                            authResult.setCode(2);
                            authResult.setUid(value.getUid());
                            authResult.setToken(value.getUserPlayToken());
                            CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                        }
                    });
                } else {
                    // A non-1 response is reported as AuthResult(-2), the same code used for
                    // network errors and cancellations below, so listeners see one failure code.
                    AuthResult authResult = new AuthResult(-2);
                    CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                LogHelper.e("小号切换：" + error.getMessage());
                loadingDialog.dismiss();
                AuthResult authResult = new AuthResult(-2);
                CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("小号切换：" + cex.getMessage());
                loadingDialog.dismiss();
                AuthResult authResult = new AuthResult(-2);
                CoreDispatcher.with().notifyOnSecondAccountSwitchCallbacks(authResult);
            }
        });
    }


    /**
     * Get Secondary Account List
     */
    private void getSecondaryAccountList() {
        // Called from initData and after add, edit and delete; without a token it only toasts and
        // leaves the current list as it is.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        loadingDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("token", token);

        ClientRequest.with().post(HostConstants.getSubList, map, new Callback.PrepareCallback<String, ResultBody<Pair<List<SecondaryAccount>, Integer>>>() {
            @Override
            public ResultBody<Pair<List<SecondaryAccount>, Integer>> prepare(String result) throws Throwable {
                // The parser returns a pair of the account list and an integer.
                return SecondaryAccount.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<List<SecondaryAccount>, Integer>> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    // Only the list half of the pair is used; it passes through
                    // SecondaryAccount.formatAccountList before replacing the adapter's data.
                    List<SecondaryAccount> list = result.getData().first;
                    adapter.setDataChanged(SecondaryAccount.formatAccountList(list));
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(error.getMessage());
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


    @Override
    protected String getLayoutResName() {
        // The layout is resolved by name, and the view names used in initView are looked up inside
        // it.
        return "xt_fragment_secondary_account_list";
    }
}
