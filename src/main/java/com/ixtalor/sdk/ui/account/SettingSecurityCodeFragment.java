/*
 * Hosts the security password flow as two child fragments that take turns in one container. The
 * first step hands back a pair of verification code and token, and the second step uses that pair
 * to submit the new password. The toolbar title, and the set-or-change wording that step two
 * shows, both depend on whether the account already has a security code when initData runs. Back
 * navigation and final completion are passed on to callbacks that the parent registers.
 */
package com.ixtalor.sdk.ui.account;

import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.db.AccountManager;

public class SettingSecurityCodeFragment extends BaseFragment {
    private FrameLayout containerView;
    private MaterialToolBar toolBar;

    /**
     * Both callbacks are optional; while one is null, the matching event does nothing.
     */
    private Runnable onBackCallback;
    private Runnable onSecurityCodeChangedCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnSecurityCodeChangedCallback(Runnable onSecurityCodeChangedCallback) {
        this.onSecurityCodeChangedCallback = onSecurityCodeChangedCallback;
    }

    @Override
    protected void initView(View rootView) {
        containerView = findViewById(rootView, "setting_security_code_container");
        toolBar = findViewById(rootView, "setting_security_code_toolbar");
        toolBar.setTitleSize(16F);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // This is read once and captured by the step-one callback, so step two reports set or
        // changed as it stood when this screen opened.
        final boolean hasSecurityCode = AccountManager.with().hasSecurityCode();
        toolBar.setTitle(hasSecurityCode ? "修改安全密码" : "设置安全密码");
        final SettingSecurityCode1Fragment fragment = new SettingSecurityCode1Fragment();
        // Replace rather than add, so only one step sits in the container at a time. The commit
        // runs asynchronously, which is why the callback can still be attached right after it.
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnCompletedCallback(new Callback.Callable<Pair<String, String>>() {
            @Override
            public void call(Pair<String, String> verify) {
                setSecurityCodeFragment(hasSecurityCode, verify);
            }
        });
    }

    /**
     * The pair's first value becomes the verify code and its second the verify token, in the order
     * toBundle expects.
     */
    private void setSecurityCodeFragment(boolean hasSecurityCode, Pair<String, String> verify) {
        final SettingSecurityCode2Fragment fragment = new SettingSecurityCode2Fragment();
        fragment.setArguments(SettingSecurityCode2Fragment.toBundle(hasSecurityCode, verify.first, verify.second));
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
        fragment.setOnCompletedCallback(new Runnable() {
            @Override
            public void run() {
                // The field is read at run time, so a callback set after step two was shown is
                // still used.
                if (onSecurityCodeChangedCallback != null) {
                    onSecurityCodeChangedCallback.run();
                }
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_setting_security_code";
    }
}
