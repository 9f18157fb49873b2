/*
 * Base for channels that wrap another SDK. A subclass overrides QuataVanPlatform steps to call
 * that SDK and reports the outcome through these helpers. Helpers for steps a subclass overrides
 * call super, so the base reporting runs instead of re-entering the override. Login goes through
 * LoginDialog's server exchange, and payment results go through the two-argument onPayment.
 */
package com.quatavan.android.platform;

import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.core.SdkManager;
import com.quatavan.android.ui.LoginDialog;

/**
 * Base of the channels that put an outside SDK under the QuataVan flow. Its helpers turn that SDK's
 * results into QuataVanPlatform's result steps, through super where a channel overrides the step
 * to start the outside SDK (onInit, onUpRole, onLogout), so that override is not run again.
 */
public class QuataVanChannel extends QuataVanPlatform {

    protected void onInitSuccess() {
        super.onInit(QuataVanState.ofSuccess(""));
    }

    /**
     * A failed init is dispatched directly, without the OAID lookup and device report of onInit.
     */
    protected void onInitFailure(String msg) {
        SdkManager.getInstance().dispatchInit(QuataVanState.ofFailure(msg));
    }

    /**
     * Exchanges the channel uid for a QuataVan user on the server, then reports the login.
     */
    protected void onLoginSuccess(String uid) {
        // The channel uid is sent as platformOpenId. A new account also triggers onRegister before
        // the login is reported.
        LoginDialog.login(this, uid);
    }

    protected void onLoginFailure(String msg) {
        // Passes a null user, since only a successful login carries one.
        onLogin(QuataVanState.ofFailure(msg), null);
    }

    protected void onUpRoleSuccess(QuataVanRole role) {
        super.onUpRole(QuataVanState.ofSuccess(""), role);
    }

    protected void onUpRoleFailure(QuataVanRole role) {
        super.onUpRole(QuataVanState.ofFailure(""), role);
    }

    protected void onPaymentSuccess(QuataVanPay pay) {
        onPayment(QuataVanState.ofSuccess(""), pay);
    }

    protected void onPaymentFailure(QuataVanPay pay) {
        onPayment(QuataVanState.ofFailure(""), pay);
    }

    protected void onLogoutSuccess() {
        super.onLogout(QuataVanState.ofSuccess(""));
    }

    protected void onLogoutFailure() {
        super.onLogout(QuataVanState.ofFailure(""));
    }
}
