package com.ixtalor.sdk.ui.data.api;

import android.os.Looper;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.stub.GameServer;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ClientRequest against the stand-in game server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {

    private GameServer server;

    @Before
    public void setUp() {
        server = GameServer.start();
        System.setProperty("xtsdk.host", server.baseUrl());
        HostConstants.initUrl("https://api.sdk-host.example");
    }

    @After
    public void tearDown() {
        System.clearProperty("xtsdk.host");
        server.stop();
    }

    @Test
    public void postDeliversParsedResultOnMainThread() {
        final AtomicReference<Thread> prepareThread = new AtomicReference<>();
        final AtomicReference<Thread> successThread = new AtomicReference<>();
        final AtomicReference<ResultBody<String>> result = new AtomicReference<>();
        ClientRequest.with().post(HostConstants.getGenerateUsername, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String raw) throws Throwable {
                prepareThread.set(Thread.currentThread());
                return ResultBody.format(raw);
            }

            @Override
            public void onSuccess(ResultBody<String> body) {
                successThread.set(Thread.currentThread());
                result.set(body);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                throw new AssertionError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                throw new AssertionError(cex);
            }
        });
        awaitMain(result);
        assertNotSame(Looper.getMainLooper().getThread(), prepareThread.get());
        assertSame(Looper.getMainLooper().getThread(), successThread.get());
        assertEquals(1, result.get().getCode());
        assertTrue(TextHelper.verifyAccount(result.get().getData()));
    }

    @Test
    public void httpErrorStatusReachesOnError() {
        final AtomicReference<Throwable> error = new AtomicReference<>();
        ClientRequest.with().post(server.baseUrl() + "/noSuchEndpoint", new HashMap<String, String>(),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String raw) {
                        throw new AssertionError("unexpected success: " + raw);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        error.set(ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        throw new AssertionError(cex);
                    }
                });
        awaitMain(error);
        assertTrue(error.get() instanceof HttpException);
        assertTrue(error.get().getMessage().contains("404"));
    }

    @Test
    public void prepareFailureReachesOnError() {
        final AtomicReference<Throwable> error = new AtomicReference<>();
        ClientRequest.with().post(HostConstants.getGenerateUsername, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String raw) throws Throwable {
                throw new IllegalStateException("parse failed");
            }

            @Override
            public void onSuccess(ResultBody<Account> body) {
                throw new AssertionError("unexpected success");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                error.set(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                throw new AssertionError(cex);
            }
        });
        awaitMain(error);
        assertEquals("parse failed", error.get().getMessage());
    }

    @Test
    public void loginResponseIsSavedAndReturnedByAccountManager() throws Exception {
        final AtomicReference<ResultBody<Account>> result = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("username", "test01");
        params.put("password", "abc123");
        ClientRequest.with().post(HostConstants.login, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String raw) throws Throwable {
                return Account.format(raw);
            }

            @Override
            public void onSuccess(ResultBody<Account> body) {
                result.set(body);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                throw new AssertionError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                throw new AssertionError(cex);
            }
        });
        awaitMain(result);
        assertEquals(result.get().getMsg(), 1, result.get().getCode());
        Account account = result.get().getData();

        // As AccountLoginFragment does on success.
        final CountDownLatch saved = new CountDownLatch(1);
        final AtomicReference<Boolean> ok = new AtomicReference<>();
        AccountManager.with().save(account, "test01", AuthType.ACCOUNT, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean value) {
                ok.set(value);
                saved.countDown();
            }
        });
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        assertTrue(ok.get());

        Account stored = AccountManager.with().getAccount();
        assertNotNull(stored);
        assertEquals(account.getId(), stored.getId());
        assertTrue(TextHelper.isNotEmpty(stored.getToken()));
        assertEquals(account.getToken(), AccountManager.with().getToken());
        assertEquals("test01", AccountManager.with().getUsername());
        List<LoginRecord> records = AccountManager.with().findLoginRecordByType(AuthType.ACCOUNT);
        assertEquals(1, records.size());
        assertEquals("test01", records.get(0).getAccount());
    }

    /**
     * Lets the worker finish and runs what it posted to the paused main looper.
     */
    private static void awaitMain(AtomicReference<?> delivered) {
        long end = System.currentTimeMillis() + 10000;
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no callback on the main thread", delivered.get());
    }
}
