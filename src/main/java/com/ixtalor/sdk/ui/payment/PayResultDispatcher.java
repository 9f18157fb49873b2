/*
 * A process-wide singleton that fans a payment result code out to every registered
 * OnPayResultCallback. Listeners live in a copy-on-write set, so the same listener is stored only
 * once, and changes made during a dispatch do not disturb the loop already running.
 */
package com.ixtalor.sdk.ui.payment;

import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 支付结果分发器
 */
public class PayResultDispatcher {
    public static String PAYMENT_METHOD_ALIPAY = "alipay";
    public static String PAYMENT_METHOD_WECHAT = "wxpay";
    /** 支付结果：支付成功 */
    public static final int PAYMENT_SUCCESS = 1;
    /** 支付结果：支付失败 */
    public static final int PAYMENT_FAILURE = 0;

    /**
     * Being volatile, together with the double-checked locking in with(), makes sure exactly one
     * instance is published safely across threads.
     */
    private static volatile PayResultDispatcher dispatcher;
    // 用于接收支付结果的全部监听器
    private final CopyOnWriteArraySet<OnPayResultCallback> callbacks = new CopyOnWriteArraySet<>();

    /**
     * 返回单例对象
     */
    public static PayResultDispatcher with() {
        if (dispatcher == null) {
            synchronized (PayResultDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new PayResultDispatcher();
                }
            }
        }

        return dispatcher;
    }

    /**
     * 添加支付回调接口
     */
    public void addCallback(Object callback) {
        // Objects of any other type are ignored without error, so callers can pass any component
        // and only real listeners get registered.
        if (callback instanceof OnPayResultCallback) {
            callbacks.add(((OnPayResultCallback) callback));
        }
    }

    /**
     * 移除支付回调接口
     */
    public void removeCallback(Object callback) {
        if (callback instanceof OnPayResultCallback) {
            callbacks.remove(callback);
        }
    }

    /**
     * 设置支付结果
     */
    public void setResult(int result) {
        // The loop iterates a snapshot and runs each callback on the caller's thread; any int is
        // forwarded, though PAYMENT_SUCCESS and PAYMENT_FAILURE are the defined values.
        for (OnPayResultCallback callback : callbacks) {
            callback.onPayResult(result);
        }
    }
}
