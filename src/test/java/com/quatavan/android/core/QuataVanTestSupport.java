/*
 * Before each test, puts a listener on the QuataVanApi singleton that turns every callback into a
 * short line such as "login true" or "pay true 钻石x60", and keeps the user passed with the latest
 * login. Subclasses block on waitForResult or firstReceived, which both poll through waitFor until
 * a line or a server request shows up.
 */
package com.quatavan.android.core;

import com.ixtalor.sdk.SdkTestSupport;
import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.bean.QuataVanUser;
import com.quatavan.android.event.YWEventListener;

import org.junit.Before;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the QuataVan layer's tests: the game's YWEventListener records each result as a line,
 * and the last user logged in.
 */
public abstract class QuataVanTestSupport extends SdkTestSupport {

    /**
     * Copy-on-write, so a callback can add a line while the test iterates or prints the list
     * without a ConcurrentModificationException.
     */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Null until onLoginFinished has run in the current test.
     */
    protected QuataVanUser user;

    @Before
    public void listen() {
        QuataVanApi.getInstance().setEventListener(new YWEventListener() {
            @Override
            public void onProtocolEnd(QuataVanState state) {
                // Each state is cut down to isSuccess, so a failed step shows as a line like
                // "protocol false" and the wait for the true line times out.
                results.add("protocol " + state.isSuccess());
            }

            @Override
            public void onInitFinished(QuataVanState state) {
                results.add("init " + state.isSuccess());
            }

            @Override
            public void onLoginFinished(QuataVanState state, QuataVanUser user) {
                QuataVanTestSupport.this.user = user;
                results.add("login " + state.isSuccess());
            }

            @Override
            public void onPayFinished(QuataVanState state, QuataVanPay pay) {
                results.add("pay " + state.isSuccess() + " " + pay.getProductName());
            }

            @Override
            public void onUpRoleFinished(QuataVanState state, QuataVanRole role) {
                results.add("role " + state.isSuccess() + " " + role.getRoleName());
            }

            @Override
            public void onLogoutFinished(QuataVanState state) {
                results.add("logout " + state.isSuccess());
            }

            @Override
            public void onExitFinished(QuataVanState state) {
                results.add("exit " + state.isSuccess());
            }
        });
    }

    /**
     * Matches a whole line exactly; the failure text is built before the wait starts, so it lists
     * the lines present then, not at timeout.
     */
    protected void waitForResult(final String result) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.contains(result);
            }
        }, result + " in " + results);
    }

    /**
     * The first request the server received on an endpoint, once one has come.
     */
    protected Map<String, String> firstReceived(final String name) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.received(name).isEmpty();
            }
        }, name);
        // received returns a fresh copy, so the list is read again after the wait; the server's
        // list only grows, so index 0 exists.
        return server.received(name).get(0);
    }
}
