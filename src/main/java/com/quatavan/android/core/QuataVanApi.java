/*
 * Exposes the game-facing calls as one shared instance. onAppCreate must run before any other
 * call, because it stores the Application in SdkManager, registers ActivityTracker and builds the
 * channel; SdkManager.getChannel() stays null until it has run. The step calls forward to that
 * channel, and the channel's results return through SdkManager to the listener given to
 * setEventListener. Activity results, permission results and configuration changes are passed to
 * ActivityTracker.
 */
package com.quatavan.android.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.event.YWEventListener;
import com.quatavan.android.platform.QuataVanPlatform;
import com.quatavan.android.utils.YWUtils;
import com.syterex.oaid.DemoHelper;
import com.yw.ParamsManager;

import java.util.UUID;

/**
 * The game's entry to the QuataVan layer: starts it from the Application, passes each step to the
 * current channel, and returns results through the YWEventListener.
 */
public class QuataVanApi {

    /**
     * Param naming the channel class; without it the base QuataVanPlatform (the SDK's own dialogs)
     * is used.
     */
    static final String CHANNEL = "channel";

    private static final QuataVanApi instance = new QuataVanApi();

    public static QuataVanApi getInstance() {
        return instance;
    }

    /**
     * Stores the Application and tracks activities before the channel is built, because the
     * channel's constructor already needs both.
     */
    public void onAppCreate(Application application) {
        SdkManager.setApplication(application);
        application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        DemoHelper.loadSo(application);
        ParamsManager.getInstance().init(application);
        // An absent or empty channel param gives the base QuataVanPlatform. A named class must
        // extend QuataVanPlatform and have an accessible no-argument constructor.
        SdkManager.setChannel(createChannel(ParamsManager.getInstance().getStringParam(CHANNEL)));
    }

    /**
     * Builds the channel by reflection. A class that is not found, has no usable no-arg
     * constructor or fails the cast is rethrown as an IllegalStateException naming the class, so
     * onAppCreate fails instead of leaving the channel null.
     */
    private static QuataVanPlatform createChannel(String className) {
        if (YWUtils.isEmpty(className)) {
            return new QuataVanPlatform();
        }
        try {
            return (QuataVanPlatform) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("channel " + className, e);
        }
    }

    public void onConfiguration(Configuration newConfig) {
        ActivityTracker.getInstance().onConfiguration(newConfig);
    }

    public void setEventListener(YWEventListener listener) {
        SdkManager.getInstance().setEventListener(listener);
    }

    /**
     * Runs the channel's protocol step; its init follows once the protocol is agreed.
     */
    public void onInit() {
        // The flag is set before onProtocol runs, so a channel that reports agreement within that
        // call still finds it set in SdkManager.dispatchProtocol and continues to init.
        SdkManager.getInstance().setInitPending(true);
        SdkManager.getChannel().onProtocol();
    }

    public void onLogin() {
        SdkManager.getChannel().onLogin(true);
    }

    public void onUpRole(QuataVanRole role) {
        SdkManager.getChannel().onUpRole(QuataVanState.ofSuccess(""), role);
    }

    /**
     * Creates the order number for this payment, sent to the channel as the CP order number.
     */
    public void onPay(QuataVanPay pay) {
        // A random UUID's 36 characters minus its 4 dashes give a 32-character hex order number.
        // It replaces any order number already on pay, so every call starts a new order.
        pay.setOrderNum(UUID.randomUUID().toString().replace("-", ""));
        SdkManager.getChannel().onPayment(pay);
    }

    public void onLogout() {
        SdkManager.getChannel().onLogout(QuataVanState.ofSuccess(""));
    }

    public void onExit() {
        SdkManager.getChannel().onExit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityTracker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityTracker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
