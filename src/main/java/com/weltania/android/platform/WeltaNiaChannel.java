/*
 * A default channel whose step methods are empty and are overridden by channels. Results flow back
 * through protected helpers, which wrap each result in a WeltaNiaState and call the single
 * BREventListener. The role and payment steps first record their argument so that the later
 * success or failure helper can return it. Lifecycle listeners are kept in a list for the events
 * the host forwards, and are also registered on the Application for activity callbacks. Every
 * helper drops its result without notice when no listener is set.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.utils.BRLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the WeltaNia channels. The host sets the activity and the game's listener and drives the
 * steps, which channels override; the channel's results go back through the helpers below to that
 * one listener. AppContextHolder must be set before a channel is built.
 */
public class WeltaNiaChannel {

    /**
     * The game's activity, set by the host.
     */
    protected Activity activity;
    /**
     * Only one listener exists at a time. A later setEventListener replaces it, and any results
     * given while it is null are lost.
     */
    private BREventListener eventListener;
    /**
     * Copy-on-write, so each dispatch loop walks a snapshot. A listener added during a dispatch
     * misses that event, and no ConcurrentModificationException can occur.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    /**
     * The last protocol result handed on, so a repeat of it is not handed on again.
     */
    private Boolean protocolResult;
    /**
     * The role and pay of the step in progress; the success/failure helpers carry no argument.
     */
    private WeltaNiaRole pendingRole;
    private WeltaNiaPay pendingPay;

    public WeltaNiaChannel() {
        // This call runs during construction, so a subclass override of setSdkCode runs before
        // that subclass's own field initialisers.
        setSdkCode("weltania", "weltania_sdk");
    }

    /**
     * Registers the channel's codes; channels override it to give their own.
     */
    protected void setSdkCode(String sdkCode, String sdkName) {
        BRLogger.d("WELTANIA.SDK: %s %s", sdkCode, sdkName);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEventListener(BREventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Activity callbacks reach the listener from the Application; the host passes the rest on
     * through the dispatch methods.
     */
    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        // Requires AppContextHolder to be set. Adding the same listener twice makes it receive
        // every dispatched event and every activity callback twice.
        lifecycleListeners.add(listener);
        ((Application) AppContextHolder.get().getApplicationContext()).registerActivityLifecycleCallbacks(listener);
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners are called in the order they were registered; the other two dispatch methods
        // follow the same order.
        for (BRLifecycleListener listener : lifecycleListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener listener : lifecycleListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void dispatchConfiguration(Configuration configuration) {
        for (BRLifecycleListener listener : lifecycleListeners) {
            listener.onConfiguration(configuration);
        }
    }

    /* 渠道流程: 渠道重写这些步骤 */

    public void onProtocol() {
    }

    public void onInit(WeltaNiaState state) {
    }

    public void onLogin(boolean checkLogin) {
    }

    /**
     * Remembers the role for the result, then runs the channel's step.
     */
    public void onUpRole(WeltaNiaRole role) {
        // Recorded before the step runs, so a success or failure helper called from inside the
        // channel's step already sees this role.
        pendingRole = role;
        // The channel's step always receives a success state with an empty message.
        onUpRole(WeltaNiaState.ofSuccess(""), role);
    }

    public void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
    }

    /**
     * Remembers the pay for the result, then runs the channel's step.
     */
    public void onPayment(WeltaNiaPay pay) {
        pendingPay = pay;
        onPayment(WeltaNiaState.ofSuccess(""), pay);
    }

    public void onPayment(WeltaNiaState state, WeltaNiaPay pay) {
    }

    public void onLogout(WeltaNiaState state) {
    }

    public void onExit() {
    }

    public void onFloating(boolean show) {
        // Unlike the other steps, this one has a default: it shows or hides the floating ball
        // directly.
        BRUIFloating.getInstance().updateVisibility(show);
    }

    /* 渠道结果: 交给游戏的监听 */

    protected void onProtocolEnd(boolean agreed) {
        // Skips a repeat of the last result. The sequence true, true, false hands on success and
        // then failure, dropping the second true. The first call always passes because
        // protocolResult starts as null.
        if (protocolResult != null && protocolResult == agreed) {
            return;
        }
        // Recorded even when no listener is set, so a result given before setEventListener is
        // never handed on, even if the same result is given again later.
        protocolResult = agreed;
        if (eventListener != null) {
            eventListener.onProtocolEnd(agreed ? WeltaNiaState.ofSuccess("") : WeltaNiaState.ofFailure(""));
        }
    }

    protected void onInitSuccess() {
        if (eventListener != null) {
            eventListener.onInitFinished(WeltaNiaState.ofSuccess(""));
        }
    }

    protected void onInitFailure(String msg) {
        if (eventListener != null) {
            eventListener.onInitFinished(WeltaNiaState.ofFailure(msg));
        }
    }

    protected void onLoginSuccess(String uid) {
        if (eventListener != null) {
            eventListener.onLoginFinished(WeltaNiaState.ofSuccess(""), uid);
        }
    }

    protected void onLoginFailure(String msg) {
        if (eventListener != null) {
            // A failure always reports a null uid.
            eventListener.onLoginFinished(WeltaNiaState.ofFailure(msg), null);
        }
    }

    protected void onUpRoleSuccess() {
        if (eventListener != null) {
            // pendingRole holds whatever the last onUpRole(WeltaNiaRole) stored. It is null before
            // any such call, and it is not updated when a channel calls onUpRole(WeltaNiaState,
            // WeltaNiaRole) directly.
            eventListener.onUpRoleFinished(WeltaNiaState.ofSuccess(""), pendingRole);
        }
    }

    protected void onUpRoleFailure(String msg) {
        if (eventListener != null) {
            eventListener.onUpRoleFinished(WeltaNiaState.ofFailure(msg), pendingRole);
        }
    }

    protected void onPaymentSuccess() {
        if (eventListener != null) {
            // Follows the same rule as the role helpers, using pendingPay instead.
            eventListener.onPayFinished(WeltaNiaState.ofSuccess(""), pendingPay);
        }
    }

    protected void onPaymentFailure(String msg) {
        if (eventListener != null) {
            eventListener.onPayFinished(WeltaNiaState.ofFailure(msg), pendingPay);
        }
    }

    protected void onLogoutSuccess() {
        if (eventListener != null) {
            eventListener.onLogoutFinished(WeltaNiaState.ofSuccess(""));
        }
    }

    protected void onLogoutFailure() {
        if (eventListener != null) {
            eventListener.onLogoutFinished(WeltaNiaState.ofFailure(""));
        }
    }

    protected void onExitSuccess() {
        if (eventListener != null) {
            eventListener.onExitFinished(WeltaNiaState.ofSuccess(""));
        }
    }

    protected void onExitCancel() {
        if (eventListener != null) {
            // A cancelled exit is reported as a failure state with an empty message.
            eventListener.onExitFinished(WeltaNiaState.ofFailure(""));
        }
    }
}
