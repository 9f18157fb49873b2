/*
 * Shows the account's bound number, masked by TextHelper.hideMobileNumber, and offers a link to
 * change it. The link only goes on when AccountManager reports that a security code is set;
 * otherwise it shows a toast and stops.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;

/**
 * 手机号更换 引导页
 */
public class BindMobile2Fragment extends BaseFragment {

    private TextView tvBindMobile;
    private TextView tvUpdateBindPhone;
    /**
     * Supplied by the host to move to the next step. If it is null, a click only performs the
     * security code check.
     */
    private Runnable onModifyMobileCallback;

    public void setOnModifyMobileCallback(Runnable onModifyMobileCallback) {
        this.onModifyMobileCallback = onModifyMobileCallback;
    }

    @Override
    protected void initView(View view) {
        tvBindMobile = findViewById(view, "xt_tv_bind_mobile");
        tvUpdateBindPhone = findViewById(view, "xt_tv_update_bind_phone");
    }

    @Override
    protected void initData() {
        String mobile = AccountManager.with().getMobile();
        //noinspection DefaultLocale
        tvBindMobile.setText(String.format("已绑定手机号:%s", TextHelper.hideMobileNumber(mobile)));
        tvUpdateBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyMobile();
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile_2";
    }

    private void modifyMobile() {
        if (!AccountManager.with().hasSecurityCode()) {
            ToastHelper.show("请先设置安全密码");
            return;
        }
        if (onModifyMobileCallback != null) {
            onModifyMobileCallback.run();
        }
    }

}
