/*
 * Hosts the bind-mobile flow as a sequence of child fragments that replace each other inside one
 * container. With no account or no bound number, it starts at step 1. Once a number is bound, or
 * right after step 1 succeeds, it shows the bound number in step 2. Step 2's modify action leads
 * to verifying the old number in step 3 and then entering a new one in step 4. Finishing step 4
 * and tapping the toolbar navigation both run the same back Runnable supplied by the host.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.FrameLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

/**
 * 绑定手机号的编辑界面的主界面
 */
public class BindMobileFragment extends BaseFragment {
    /**
     * Every step is placed into this container with replace, so only one step fragment is attached
     * at a time.
     */
    private FrameLayout containerView;
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile";
    }

    @Override
    protected void initView(View rootView) {
        MaterialToolBar toolBar = findViewById(rootView, "bind_mobile_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        containerView = findViewById(rootView, "bind_mobile_container");
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        if (account == null || !account.hasMobile()) {
            // 跳转到绑定手机号码步骤1
            final BindMobile1Fragment bindMobile1Fragment = new BindMobile1Fragment();
            // commitAllowingStateLoss lets the step switch go through even after the host state
            // has been saved, at the cost that the switch may be lost on restore.
            getChildFragmentManager().beginTransaction().replace(containerView.getId(), bindMobile1Fragment).commitAllowingStateLoss();
            // 绑定成功回调
            bindMobile1Fragment.setOnBindMobileCompletedCallback(new Callback.Callable<String>() {
                @Override
                public void call(String mobile) {
                    // The bound number passed by step 1 is ignored, and step 2 is created afresh.
                    showBindMobileResult();
                }
            });
        } else {
            // 用户已绑定了手机号码，展示绑定的手机号码
            showBindMobileResult();
        }
    }

    // 绑定手机号码步骤2
    private void showBindMobileResult() {
        BindMobile2Fragment bindResult = new BindMobile2Fragment();
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), bindResult).commitAllowingStateLoss();
        // 换绑手机号码的回调
        bindResult.setOnModifyMobileCallback(new Runnable() {
            @Override
            public void run() {
                showVerifyMobile();
            }
        });
    }

    // 绑定手机号码步骤3
    // 换绑的时候，需要先发送短信给原来的号码，验证原手机号，然后才能绑定新的手机号码
    // 该界面，用来发送验证给原手机号
    private void showVerifyMobile() {
        BindMobile3Fragment modifyMobile = new BindMobile3Fragment();
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), modifyMobile).commitAllowingStateLoss();
        // 对原手机号验证成功的回调
        modifyMobile.setOnModifyMobileVerifyCompletedCallback(new Runnable() {
            @Override
            public void run() {
                // 显示更换手机号码的界面
                showModifyMobile();
            }
        });
    }

    // 上一个界面验证原手机号码成功，切换到换绑的界面，用于输入新的手机号码
    private void showModifyMobile() {
        // 切换到输入新的手机号码用来绑定的界面
        BindMobile4Fragment modifyMobile = new BindMobile4Fragment();
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), modifyMobile).commitAllowingStateLoss();
        // Completing the rebinding closes the whole flow through onBackCallback rather than
        // returning to step 2.
        modifyMobile.setOnCompletedCallback(new Runnable() {
            @Override
            public void run() {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }
}
