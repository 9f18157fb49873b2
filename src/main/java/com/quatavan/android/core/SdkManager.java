/*
 * Holds the process-wide state of the QuataVan layer. QuataVanApi.onAppCreate sets the Application
 * and channel once, as static fields, while the listener and the pending-init flag live on the
 * singleton instance. Each dispatch method hands one step result to the listener. dispatchProtocol
 * also moves the flow on to the channel's onInit when an init was requested and the protocol was
 * agreed.
 */
package com.quatavan.android.core;

import android.app.Application;

import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.bean.QuataVanUser;
import com.quatavan.android.event.YWEventListener;
import com.quatavan.android.platform.QuataVanPlatform;

/**
 * Holds the Application, the current channel and the game's listener, and hands each step result
 * to that listener. A result that arrives before a listener is set is dropped.
 */
public class SdkManager {

    private static final SdkManager instance = new SdkManager();
    private static Application application;
    /**
     * Null until QuataVanApi.onAppCreate calls setChannel; every getChannel() caller depends on
     * that order.
     */
    private static QuataVanPlatform channel;
    private YWEventListener eventListener;
    /**
     * Set by QuataVanApi.onInit, so an agreed protocol goes on to the channel's init once.
     */
    private boolean initPending;

    public static SdkManager getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return application;
    }

    static void setApplication(Application app) {
        application = app;
    }

    public static QuataVanPlatform getChannel() {
        return channel;
    }

    static void setChannel(QuataVanPlatform platform) {
        channel = platform;
    }

    void setEventListener(YWEventListener listener) {
        this.eventListener = listener;
    }

    void setInitPending(boolean pending) {
        this.initPending = pending;
    }

    /**
     * The listener hears the protocol result before the channel's init starts. A refusal leaves
     * initPending set, so a later agreement still leads to init.
     */
    public void dispatchProtocol(QuataVanState state) {
        if (eventListener != null) {
            eventListener.onProtocolEnd(state);
        }
        // 协议同意后再初始化渠道
        if (initPending && state.isSuccess()) {
            // The flag is cleared before onInit runs, so a second agreement reported without a new
            // QuataVanApi.onInit does not init the channel twice.
            initPending = false;
            channel.onInit(state);
        }
    }

    public void dispatchInit(QuataVanState state) {
        if (eventListener != null) {
            eventListener.onInitFinished(state);
        }
    }

    public void dispatchLogin(QuataVanState state, QuataVanUser user) {
        if (eventListener != null) {
            eventListener.onLoginFinished(state, user);
        }
    }

    public void dispatchUpRole(QuataVanState state, QuataVanRole role) {
        if (eventListener != null) {
            eventListener.onUpRoleFinished(state, role);
        }
    }

    public void dispatchPayment(QuataVanState state, QuataVanPay pay) {
        if (eventListener != null) {
            eventListener.onPayFinished(state, pay);
        }
    }

    public void dispatchLogout(QuataVanState state) {
        if (eventListener != null) {
            eventListener.onLogoutFinished(state);
        }
    }

    public void dispatchExit(QuataVanState state) {
        if (eventListener != null) {
            eventListener.onExitFinished(state);
        }
    }
}
