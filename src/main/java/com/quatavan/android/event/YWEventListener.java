/*
 * Callbacks the game implements, one for each step. Each receives a QuataVanState and, where the
 * step has one, its payload. onProtocolEnd fires before SdkManager starts the channel's init after
 * an agreement.
 */
package com.quatavan.android.event;

import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.bean.QuataVanUser;

/**
 * The step results of the QuataVan layer, handed to the game by SdkManager.
 */
public interface YWEventListener {

    void onProtocolEnd(QuataVanState state);

    void onInitFinished(QuataVanState state);

    /**
     * The user is null unless the state is a success.
     */
    void onLoginFinished(QuataVanState state, QuataVanUser user);

    void onPayFinished(QuataVanState state, QuataVanPay pay);

    void onUpRoleFinished(QuataVanState state, QuataVanRole role);

    void onLogoutFinished(QuataVanState state);

    void onExitFinished(QuataVanState state);
}
