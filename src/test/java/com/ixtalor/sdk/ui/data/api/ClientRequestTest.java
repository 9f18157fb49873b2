/*
 * Tests ClientRequest.post against the test server through Delivery, a recording callback.
 * Delivery notes the thread prepare ran on and the thread that delivered the outcome. Each test
 * posts and then calls Delivery.await, which returns once onSuccess, onError or onCancelled has
 * set deliveryThread; after that, result or error holds the outcome. The cases are a parsed
 * success, an HTTP error status, an exception thrown from prepare, and a login whose account is
 * then saved through AccountManager and read back.
 */
package com.ixtalor.sdk.ui.data.api;

import android.os.Looper;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * ClientRequest against the stand-in game server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest extends SdkTestSupport {

    /**
     * Runs before every test so that endpoint fields such as getGenerateUsername and login hold
     * full URLs built from this host.
     */
    @Before
    public void setUp() {
        // The URLs as register builds them, with the host setting pointing at the stand-in.
        HostConstants.initUrl("https://api.sdk-host.example");
    }

    @Test
    public void postDeliversParsedResultOnMainThread() {
        Delivery<ResultBody<String>> delivery = new Delivery<ResultBody<String>>() {
            @Override
            ResultBody<String> parse(String raw) throws Throwable {
                return ResultBody.format(raw);
            }
        };
        ClientRequest.with().post(HostConstants.getGenerateUsername, delivery);
        delivery.await();
        assertNull(delivery.error);
        // prepare must run off the main thread and the callback on it; together the two asserts
        // prove that ClientRequest switches threads between parsing and delivery.
        assertNotSame(Looper.getMainLooper().getThread(), delivery.prepareThread);
        assertSame(Looper.getMainLooper().getThread(), delivery.deliveryThread);
        // Code 1 is the success code these tests expect, and the data must pass the account-name
        // check of TextHelper.
        assertEquals(1, delivery.result.getCode());
        assertTrue(TextHelper.verifyAccount(delivery.result.getData()));
    }

    @Test
    public void httpErrorStatusReachesOnError() {
        Delivery<String> delivery = new Delivery<String>() {
            @Override
            String parse(String raw) throws Throwable {
                return raw;
            }
        };
        // This overload takes a full URL and a parameter map, so a path the server lacks comes
        // back as a 404.
        ClientRequest.with().post(server.baseUrl() + "/noSuchEndpoint", new HashMap<String, String>(), delivery);
        delivery.await();
        // The status reaches onError as an HttpException whose message contains the code, and it
        // is delivered on the main thread like a success.
        assertTrue(delivery.error instanceof HttpException);
        assertTrue(delivery.error.getMessage().contains("404"));
        assertSame(Looper.getMainLooper().getThread(), delivery.deliveryThread);
    }

    @Test
    public void prepareFailureReachesOnError() {
        Delivery<String> delivery = new Delivery<String>() {
            @Override
            String parse(String raw) throws Throwable {
                throw new IllegalStateException("parse failed");
            }
        };
        // The request succeeds, but prepare throws, so the exception reaches onError unchanged and
        // onSuccess never runs, which leaves result null.
        ClientRequest.with().post(HostConstants.getGenerateUsername, delivery);
        delivery.await();
        assertNull(delivery.result);
        assertEquals("parse failed", delivery.error.getMessage());
    }

    @Test
    public void loginResponseIsSavedAndReturnedByAccountManager() throws Exception {
        Delivery<ResultBody<Account>> delivery = new Delivery<ResultBody<Account>>() {
            @Override
            ResultBody<Account> parse(String raw) throws Throwable {
                return Account.format(raw);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("username", "test01");
        params.put("password", "abc123");
        ClientRequest.with().post(HostConstants.login, params, delivery);
        delivery.await();
        // The server's msg is the assert message, so a refused login shows the server's own text.
        assertEquals(delivery.result.getMsg(), 1, delivery.result.getCode());
        Account account = delivery.result.getData();

        // As AccountLoginFragment does on success.
        final CountDownLatch saved = new CountDownLatch(1);
        // save reports through its callback; the latch is released only on true, so a save that
        // reports false makes the 10 s await fail.
        AccountManager.with().save(account, "test01", AuthType.ACCOUNT, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean value) {
                if (value) {
                    saved.countDown();
                }
            }
        });
        assertTrue("account saved", saved.await(10, TimeUnit.SECONDS));

        // After the save, the manager returns the same account id and the login's token.
        assertEquals(account.getId(), AccountManager.with().getAccount().getId());
        assertTrue(TextHelper.isNotEmpty(account.getToken()));
        assertEquals(account.getToken(), AccountManager.with().getToken());
    }

    /**
     * Records where the request's steps ran and what they delivered.
     */
    private abstract static class Delivery<T> implements Callback.PrepareCallback<String, T> {

        /**
         * These fields are volatile because prepare writes on a worker thread while the test
         * thread reads them during await.
         */
        volatile Thread prepareThread;
        volatile Thread deliveryThread;
        volatile T result;
        volatile Throwable error;

        /**
         * Each test's parse decides what prepare returns; whatever it throws is what that test
         * expects to find in error.
         */
        abstract T parse(String raw) throws Throwable;

        @Override
        public T prepare(String raw) throws Throwable {
            prepareThread = Thread.currentThread();
            return parse(raw);
        }

        @Override
        public void onSuccess(T result) {
            deliveryThread = Thread.currentThread();
            this.result = result;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            deliveryThread = Thread.currentThread();
            error = ex;
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            // A cancellation also ends the wait, with the CancelledException stored as the error,
            // so await does not wait on a cancelled request.
            deliveryThread = Thread.currentThread();
            error = cex;
        }

        /**
         * Lets the worker finish and runs what it posted to the paused main looper.
         */
        void await() {
            // The condition is true once any of the three callbacks has recorded its thread; the
            // label describes what is awaited.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return deliveryThread != null;
                }
            }, "a callback");
        }
    }
}
