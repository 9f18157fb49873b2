/*
 * Checks AccountManager's storage on a freshly reset SDK. save replaces the single stored account
 * and token and adds a login record tagged with its AuthType; getLoginRecord lists records newest
 * first; clearAccount drops the account but keeps the records. The helpers turn the callback-based
 * save and the task thread into blocking waits, so every assertion reads state only after the
 * asynchronous work has finished.
 */
package com.ixtalor.sdk.ui.data.db;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * AccountManager keeps one account and a login record per account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * Resets before each test so that records left by another test can't change the counts or the
     * order asserted here.
     */
    @Before
    public void freshSdk() throws Exception {
        SdkTestSupport.resetSdk();
    }

    @Test
    public void savedAccountReplacesTheOldOneAndRecordsAreFoundByType() throws Exception {
        save(account(7, "token7"), "13800000007", AuthType.MOBILE);
        // Keeps the two saves apart in time, so the newest-first order below has one answer.
        Thread.sleep(5);
        save(account(8, "token8"), "player8", AuthType.ACCOUNT);

        Account stored = AccountManager.with().getAccount();
        assertEquals(8, stored.getId());
        assertEquals("token8", AccountManager.with().getToken());

        // Two records exist, but only the one saved as MOBILE matches.
        List<LoginRecord> mobile = AccountManager.with().findLoginRecordByType(AuthType.MOBILE);
        assertEquals(1, mobile.size());
        assertEquals(7, mobile.get(0).getId());
        // A record's getAccount is the login name passed to save, not anything taken from the
        // Account object.
        assertEquals("13800000007", mobile.get(0).getAccount());

        // Newest first.
        List<LoginRecord> all = AccountManager.with().getLoginRecord();
        assertEquals(8, all.get(0).getId());
        assertEquals(7, all.get(1).getId());
    }

    @Test
    public void clearAccountKeepsLoginRecords() throws Exception {
        save(account(9, "token9"), "player9", AuthType.QUICK);

        // The reads below follow awaitTaskThread, so they see clearAccount's effect only once the
        // task thread has run what was handed to it.
        AccountManager.with().clearAccount();
        awaitTaskThread();

        assertNull(AccountManager.with().getAccount());
        assertFalse(AccountManager.with().isAuthToken());
        List<LoginRecord> quick = AccountManager.with().findLoginRecordByType(AuthType.QUICK);
        assertEquals(1, quick.size());
        assertEquals("player9", quick.get(0).getAccount());
    }

    /**
     * Sets only id and token; every other Account field keeps its default.
     */
    private static Account account(int id, String token) {
        Account account = new Account();
        account.setId(id);
        account.setToken(token);
        return account;
    }

    /**
     * Fails the test if the callback doesn't arrive within 10 s or reports false; the
     * AtomicBoolean carries the result from the callback's thread.
     */
    private static void save(Account account, String loginAccount, AuthType type) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean saved = new AtomicBoolean();
        AccountManager.with().save(account, loginAccount, type, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean value) {
                saved.set(value);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(saved.get());
    }

    /**
     * Waits until the tasks already handed to the task thread have run.
     */
    private static void awaitTaskThread() throws InterruptedException {
        // Relies on the task thread running tasks in the order they were handed over, so this
        // marker runs only after the earlier work.
        final CountDownLatch done = new CountDownLatch(1);
        TaskControllerImpl.with().run(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
