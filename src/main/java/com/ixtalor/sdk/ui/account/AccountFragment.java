/*
 * Shows the signed-in player's profile from AccountManager and opens account sub-pages on tap.
 * initView finds views by resource name and makes this fragment the click handler of every entry;
 * onClick turns the tapped view's id back into its resource name to choose the page. Sub-pages are
 * child fragments placed in containerView over the profile. Each gets onBackCallback, which
 * empties and hides the container and re-runs initData, so changes made on that page appear. Only
 * the nickname edit uses a dialog instead, and it updates just the nickname text.
 */
package com.ixtalor.sdk.ui.account;

import android.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.gift.GiftCenterFragment;
import com.ixtalor.sdk.ui.order.OrderListFragment;
import com.ixtalor.sdk.ui.ticket.TicketListFragment;
import com.ixtalor.sdk.ui.wallet.WalletFragment;

/**
 * 菜单"账户"页：玩家资料，以及各账户页面的入口。入口页面显示在 containerView 中，覆盖在资料之上
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds at most one sub-page at a time, and is GONE while none is open.
     */
    private FrameLayout containerView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView usernameView;
    private TextView secondaryAccountView;
    private TextView mobileView;
    private TextView securityCodeView;
    private TextView realNameView;

    /**
     * Closes the page in the container and reloads the profile, which that page may have changed.
     */
    private final Runnable onBackCallback = new Runnable() {
        @Override
        public void run() {
            containerView.removeAllViews();
            containerView.setVisibility(View.GONE);
            initData();
        }
    };

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_account";
    }

    @Override
    protected void initView(View rootView) {
        containerView = findViewById(rootView, "account_container");
        avatarView = findViewById(rootView, "account_avatar");
        nicknameView = findViewById(rootView, "account_nickname");
        usernameView = findViewById(rootView, "account_username");
        secondaryAccountView = findViewById(rootView, "account_secondary_nickname");
        mobileView = findViewById(rootView, "account_mobile");
        securityCodeView = findViewById(rootView, "account_security_code_text");
        realNameView = findViewById(rootView, "account_real_name_status");
        // Each name here must also appear as a case in onClick, which switches on these same
        // resource entry names.
        String[] entries = {"account_nickname", "account_bind_mobile", "account_security_code", "account_modify_password",
                "account_real_name", "account_secondary_account", "account_wallet", "account_gift", "account_ticket", "account_order"};
        for (String entry : entries) {
            findViewById(rootView, entry).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // Reads every value afresh from AccountManager, so calling it again, as onBackCallback
        // does, refreshes the whole profile.
        AccountManager manager = AccountManager.with();
        ImageManagerImpl.with().bind(avatarView, manager.getAvatar(), ApplicationWrapper.getImageDefaultOption());
        nicknameView.setText(TextHelper.isNotEmpty(manager.getNickname()) ? manager.getNickname() : manager.getUsername());
        usernameView.setText("账号：" + manager.getUsername());
        secondaryAccountView.setText("小号：" + manager.getSecondaryAccountNickname());
        mobileView.setText(manager.hasMobile() ? manager.getMobile() : "未绑定");
        securityCodeView.setText(manager.hasSecurityCode() ? "修改安全密码" : "设置安全密码");
        realNameView.setText(manager.isRealNameAuth() ? "已实名" : "未实名");
    }

    @Override
    public void onClick(View v) {
        // Turns the id back into its resource entry name so the switch can use the same strings
        // that initView registered.
        String name = getResources().getResourceEntryName(v.getId());
        switch (name) {
            case "account_nickname":
                ModifyNickNameDialog dialog = new ModifyNickNameDialog();
                dialog.showDialog(getChildFragmentManager());
                // This callback only updates the nickname text, not the rest of the profile.
                dialog.setOnCompletedCallback(new Callback.Callable<String>() {
                    @Override
                    public void call(String nickname) {
                        nicknameView.setText(nickname);
                    }
                });
                break;
            case "account_bind_mobile":
                BindMobileFragment bindMobile = new BindMobileFragment();
                bindMobile.setOnBackCallback(onBackCallback);
                showPage(bindMobile);
                break;
            case "account_security_code":
                SettingSecurityCodeFragment securityCode = new SettingSecurityCodeFragment();
                securityCode.setOnBackCallback(onBackCallback);
                // The same refresh runs when the security code changes, so the entry's label
                // switches between setting and changing the code.
                securityCode.setOnSecurityCodeChangedCallback(onBackCallback);
                showPage(securityCode);
                break;
            case "account_modify_password":
                ModifyPasswordFragment modifyPassword = new ModifyPasswordFragment();
                modifyPassword.setOnBackCallback(onBackCallback);
                showPage(modifyPassword);
                break;
            case "account_real_name":
                RealNameAuthFragment realNameAuth = new RealNameAuthFragment();
                realNameAuth.setOnBackCallback(onBackCallback);
                showPage(realNameAuth);
                break;
            case "account_secondary_account":
                SecondaryAccountListFragment secondaryAccount = new SecondaryAccountListFragment();
                secondaryAccount.setOnBackCallback(onBackCallback);
                showPage(secondaryAccount);
                break;
            case "account_wallet":
                WalletFragment wallet = new WalletFragment();
                wallet.setOnBackCallback(onBackCallback);
                showPage(wallet);
                break;
            case "account_gift":
                GiftCenterFragment gift = new GiftCenterFragment();
                gift.setOnBackCallback(onBackCallback);
                showPage(gift);
                break;
            case "account_ticket":
                TicketListFragment ticket = new TicketListFragment();
                ticket.setOnBackCallback(onBackCallback);
                showPage(ticket);
                break;
            case "account_order":
                OrderListFragment order = new OrderListFragment();
                order.setOnBackCallback(onBackCallback);
                showPage(order);
                break;
        }
    }

    private void showPage(Fragment fragment) {
        // Clearing the container and then using replace keeps only one sub-page in it at a time.
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction()
                .replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
    }
}
