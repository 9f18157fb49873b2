/*
 * Hosts the login dialog: three tabs (mobile, account, quick register) each swap a new child
 * fragment into the container, and the dialog receives every fragment's result, plus broadcast
 * app-authorization results, as their OnAuthResultCallback. Failures reach the failure consumer as
 * a message. Successes either open a set-password dialog, after a mobile login whose account
 * reports isPassword 1, or hand the token to the secondary-account consumer. The starting tab
 * comes from the last mode stored under KEY_AUTH_MODE, and the receiver registered in initData is
 * unregistered in onDestroyView.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 登入切换弹框
 */
public class AuthSwitcherDialog extends BaseDialogFragment implements OnAuthResultCallback, View.OnClickListener {

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_auth_switcher";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    /**
     * Preference key shared with AccountLoginFragment and AuthBroadcastReceiver, which store the
     * AuthType name of the last login mode under it.
     */
    public static final String KEY_AUTH_MODE = "auth_mode";

    private FrameLayout containerView;
    private LoadingDialogWrapper loadingDialog;

    private TextView mobileLoginTab;
    private TextView accountLoginTab;
    private TextView quickRegisterTab;
    /**
     * Tab order is mobile, account, quick; setSwitcherFragment selects the tab whose index equals
     * AuthType.ordinal(), so this order has to match AuthType's declaration order.
     */
    private final List<TextView> itemTabList = new ArrayList<>();

    /**
     * Holds the receiver registered in initData so that onDestroyView can unregister it.
     */
    private final AtomicReference<AuthBroadcastReceiver> authReceiver = new AtomicReference<>();

    /**
     * Both consumers are optional; the failure one receives only the error message, and the
     * secondary-account one receives the login token.
     */
    private OnConsumer<String> onAuthFailureCallback;
    private OnConsumer<String> onStartSecondaryAccountCallback;
    public void setOnAuthFailureCallback(OnConsumer<String> onAuthFailureCallback){
        this.onAuthFailureCallback = onAuthFailureCallback;
    }
    public void setOnStartGetSecondaryAccountListCallback(OnConsumer<String> onStartSecondaryAccountCallback){
        this.onStartSecondaryAccountCallback = onStartSecondaryAccountCallback;
    }

    @Override
    protected void initView(View rootView) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        containerView = findViewById(rootView, "xt_auth_container");
        // Cleared first so a recreated view does not append a second set of tabs and shift the
        // indices used for selection.
        itemTabList.clear();
        mobileLoginTab = findViewById(rootView, "xt_mobile_login");
        mobileLoginTab.setOnClickListener(this);
        itemTabList.add(mobileLoginTab);

        accountLoginTab = findViewById(rootView, "xt_account_login");
        accountLoginTab.setOnClickListener(this);
        itemTabList.add(accountLoginTab);

        quickRegisterTab = findViewById(rootView, "xt_quick_register");
        quickRegisterTab.setOnClickListener(this);
        itemTabList.add(quickRegisterTab);
    }

    @Override
    public void onClick(View view) {
        // Clicking the tab that is already selected does nothing, so the current fragment and any
        // text typed into it are kept.
        if(mobileLoginTab != null && mobileLoginTab.getId() == view.getId() && !mobileLoginTab.isSelected()){
            setSwitcherFragment(AuthType.MOBILE);
        } else if(accountLoginTab != null && accountLoginTab.getId() == view.getId() && !accountLoginTab.isSelected()){
            setSwitcherFragment(AuthType.ACCOUNT);
        } else if(quickRegisterTab != null && quickRegisterTab.getId() == view.getId() && !quickRegisterTab.isSelected()){
            setSwitcherFragment(AuthType.QUICK);
        }
    }

    @Override
    protected void initData() {
        // Back presses and outside touches do not dismiss the dialog.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());

        // Registered against the activity with this dialog as the callback, so app-authorization
        // broadcasts arrive while the dialog's view exists.
        authReceiver.set(AuthBroadcastReceiver.register(getActivity(), this));

        // Defaults to MOBILE when nothing is stored; APP_AUTH has no tab, so it reopens on QUICK,
        // and AuthType.valueOf throws IllegalArgumentException for any name that is not an exact
        // constant.
        String authMode = PreferencesHelper.getDefault().getString(
                KEY_AUTH_MODE, AuthType.MOBILE.name()
        );
        if(authMode.equalsIgnoreCase(AuthType.APP_AUTH.name())){
            authMode = AuthType.QUICK.name();
        }
        setSwitcherFragment(AuthType.valueOf(authMode));
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in initData, and both use the host
        // activity.
        containerView.removeAllViews();
        if (authReceiver.get() != null) {
            getActivity().unregisterReceiver(authReceiver.get());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration configuration){
        // Nothing is sized until the dialog exists.
        if(getDialog() == null) return;
        Window window = getDialog().getWindow();
        if(window != null){
            boolean is_portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Width is 70% of the screen width in dp in portrait and 40% otherwise, truncated to
            // whole dp before conversion: a 411 dp portrait screen gives 287.7, so 287 dp.
            Number widthNum = configuration.screenWidthDp * (is_portrait?0.70F:0.40F);
            window.setLayout(DisplayHelper.dp2px(
                    getActivity(),widthNum.intValue()
            ), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    private void setSwitcherFragment(AuthType authType){
        for (int i = 0; i < itemTabList.size(); i++) {
            TextView itemTab = itemTabList.get(i);
            boolean isSelected = i == authType.ordinal();
            // The selected tab gets 14 sp text and the others 12 sp.
            itemTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected?14:12);
            itemTab.setSelected(isSelected);
        }

        switch (authType){
            // Each case builds a new fragment, wires this dialog as its result callback and
            // replaces whatever the container held; commitAllowingStateLoss lets the commit go
            // through even after the host state has been saved.
            case QUICK:
                QuickLoginFragment quickLoginFragment = QuickLoginFragment.getDefault();
                quickLoginFragment.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction()
                        .replace(containerView.getId(), quickLoginFragment)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
                break;
            case ACCOUNT:
                AccountLoginFragment accountLoginFragment = AccountLoginFragment.getDefault();
                accountLoginFragment.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction()
                        .replace(containerView.getId(), accountLoginFragment)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
                break;
            // MOBILE and any other type land here.
            default:
                MobileLoginFragment mobileLoginFragment = MobileLoginFragment.getDefault();
                mobileLoginFragment.setOnAuthResultCallback(this);
                getChildFragmentManager().beginTransaction()
                        .replace(containerView.getId(), mobileLoginFragment)
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onAuthSuccess(Account account, AuthType authType) {
        // Stores true under the account id as the preference key before any further step.
        PreferencesHelper.getDefault().put(String.valueOf(account.getId()), true);
        // 手机号登入且 isPassword 为 1 时，弹窗设置登入密码
        if(account.getIsPassword() == 1 && authType == AuthType.MOBILE){
            showSettingPasswordDialog();
        } else if(this.onStartSecondaryAccountCallback != null){
            this.onStartSecondaryAccountCallback.accept(account.getToken());
        }
    }

    @Override
    public void onAuthFailure(int code, String errorMsg) {
        if(this.onAuthFailureCallback != null){
            this.onAuthFailureCallback.accept(errorMsg);
        }
    }

    private void showSettingPasswordDialog(){
        SettingPasswordDialog settingPasswordDialog = new SettingPasswordDialog();
        settingPasswordDialog.showDialog(getChildFragmentManager(), "SettingPasswordDialog");
        // The dialog reference passed back is not used; only the entered password is.
        settingPasswordDialog.setCallback(new SettingPasswordDialog.OnSettingPasswordCallback() {
            @Override
            public void onCallback(SettingPasswordDialog dialog, String password) {
                settingLoginPassword(password);
            }
        });
    }

    private void settingLoginPassword(String password) {
        // Empty input, or a password that fails TextHelper.verifyPassword, stops here with a toast
        // and no request.
        if(TextHelper.isEmpty(password)){
            ToastHelper.show("请输入密码");
            return;
        } else if(!TextHelper.verifyPassword(password)) {
            ToastHelper.show(getString("xt_string_pwd_format_tips"));
            return;
        }
        // Uses the token AccountManager currently holds; the same token goes to the
        // secondary-account consumer on success.
        final String token = AccountManager.with().getToken();
        Map<String, String> requestData = new HashMap<>();
        requestData.put("token", token);
        requestData.put("password", password);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.setPassword, requestData, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawResult) throws Throwable {
                return ResultBody.format(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<String> resultBody) {
                loadingDialog.dismiss();
                // Code 1 with no consumer set also falls to the toast branch and shows the server
                // message.
                if(resultBody.getCode() == 1 && onStartSecondaryAccountCallback != null){
                    onStartSecondaryAccountCallback.accept(token);
                } else {
                    ToastHelper.show(resultBody.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("设置账号密码失败："+ex.getMessage());
                // HttpException messages are shown as they are; any other error gets a fixed
                // network message.
                if(ex instanceof HttpException){
                    ToastHelper.show(ex.getMessage());
                } else {
                    ToastHelper.show("网络异常");
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation shows the fixed network message and logs the exception's message.
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
