/*
 * Keeps one process-wide instance, created lazily with double-checked locking, that relays alert
 * button clicks to the last registered observer. addCallbacks clears the set before adding, so at
 * most one observer is held at a time.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 防沉迷警告弹框分发器
 */
public class AntiAddictionAlertDispatcher {
    private volatile static AntiAddictionAlertDispatcher dispatcher;
    private final CopyOnWriteArraySet<AntiAddictionAlertObserver> observers = new CopyOnWriteArraySet<>();

    public static AntiAddictionAlertDispatcher with() {
        if (null == dispatcher) {
            synchronized (AntiAddictionAlertDispatcher.class) {
                if (null == dispatcher) {
                    dispatcher = new AntiAddictionAlertDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void addCallbacks(AntiAddictionAlertObserver callback) {
        observers.clear();
        observers.add(callback);
    }

    /**
     * true calls onConfirmClick and false calls onCancelClick; with no observer registered the
     * click is dropped.
     */
    public void notifyCallbackEvent(boolean confirm, Activity activity) {
        for (AntiAddictionAlertObserver observer : observers) {
            if (confirm) {
                observer.onConfirmClick(activity);
            } else {
                observer.onCancelClick(activity);
            }
        }
    }
}
