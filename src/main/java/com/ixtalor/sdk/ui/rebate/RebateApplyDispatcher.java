/*
 * Keeps one process-wide set of listeners and tells each of them that a rebate application went
 * through; the apply fragment calls notifyResult once the user confirms the success dialog.
 */
package com.ixtalor.sdk.ui.rebate;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 返利申请结果派发器
 */
public final class RebateApplyDispatcher {

    /**
     * volatile makes the double-checked locking in with() publish a fully built instance.
     */
    private volatile static RebateApplyDispatcher dispatcher = null;

    /**
     * Duplicate registrations are ignored, and iteration walks a snapshot, so a listener may
     * unregister during notifyResult.
     */
    private final CopyOnWriteArraySet<OnRebateApplyResultCallbacks> callbacks = new CopyOnWriteArraySet<>();

    public static RebateApplyDispatcher with() {
        if (dispatcher == null) {
            synchronized (RebateApplyDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new RebateApplyDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public void register(OnRebateApplyResultCallbacks callback) {
        callbacks.add(callback);
    }

    public void unregister(OnRebateApplyResultCallbacks callback){
        callbacks.remove(callback);
    }

    public void notifyResult() {
        for (OnRebateApplyResultCallbacks callback : callbacks) {
            callback.onRebateApplyResult();
        }
    }
}
