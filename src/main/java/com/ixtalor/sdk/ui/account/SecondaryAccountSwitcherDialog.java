/*
 * Shows a confirmation dialog with the nickname of a secondary account passed through toBundle. On
 * confirm, it hands that account to the host's callback and closes. Back presses and outside taps
 * cannot dismiss it; only its two buttons close it. Its window is resized to a fraction of the
 * screen width in initData, on every resume, and on each configuration change.
 */
package com.ixtalor.sdk.ui.account;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

/**
 * 切换小号
 */
public class SecondaryAccountSwitcherDialog extends BaseDialogFragment {

    /**
     * initData must read the same key that toBundle writes.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    public static Bundle toBundle(SecondaryAccount secondaryAccount) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, secondaryAccount);
        return bundle;
    }

    private TextView secondaryAccountView;
    /**
     * Set only in initData after the null check; confirm passes it to the callback as is.
     */
    private SecondaryAccount account;

    public void setOnSwitcherAccountCallback(Callback.Callable<SecondaryAccount> onSwitcherAccountCallback) {
        this.onSwitcherAccountCallback = onSwitcherAccountCallback;
    }

    private Callback.Callable<SecondaryAccount> onSwitcherAccountCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_switcher";
    }

    @Override
    protected void initView(View root) {
        // Disables back-press and outside-touch dismissal, so the cancel and confirm buttons are
        // the only ways out.
        setCancelable(false);
        secondaryAccountView = findViewById(root, "secondary_account_switcher");
        ViewHelper.setSingleClick(findViewById(root, "secondary_account_switcher_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewHelper.setSingleClick(findViewById(root, "secondary_account_switcher_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the account before the dialog closes. dismissAllowingStateLoss
                // avoids the exception that a plain dismiss throws after state has been saved.
                if (onSwitcherAccountCallback != null)
                    onSwitcherAccountCallback.call(account);
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // The dialog or its window may not exist yet at this point, so the helper may do nothing
        // here; onResume applies the size again.
        setDialogWindowSize(getResources().getConfiguration());
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        SecondaryAccount secondaryAccount = arguments.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        // Without an account the dialog closes at once with a prompt, and the field account stays
        // null.
        if (secondaryAccount == null) {
            ToastHelper.show("请选择要切换的小号");
            dismissAllowingStateLoss();
            return;
        }
        secondaryAccountView.setText(secondaryAccount.getNickname());
        this.account = secondaryAccount;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again here because by now the dialog window has been created.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * 设置 Dialog 的窗口大小
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // The width takes 70% of the screen in portrait and 40% otherwise; for example, 360 dp
            // in portrait gives 252 dp, and 800 dp in landscape gives 320 dp, with the fraction
            // truncated by intValue.
            Number width = configuration.screenWidthDp * (isPortrait ? 0.70F : 0.40F);
            // A fresh LayoutParams object replaces the window's attributes as a whole, so gravity
            // and height are set explicitly alongside the width.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = DisplayHelper.dp2px(getActivity(), width.intValue());
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
