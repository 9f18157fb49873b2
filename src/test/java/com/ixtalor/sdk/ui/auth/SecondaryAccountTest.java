/*
 * Walks one player through sub-accounts. After the first login the default sub-account is unset in
 * the menu. Logging in again asks for a sub-account, and a new one named second is created and
 * entered. The menu then switches back to the first with the automatic relogin turned off. Uids
 * are checked against AccountManager and the server's records. A default uncaught-exception
 * handler collects anything thrown on other threads during the switch.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.ListView;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login flow's sub-account dialogs: with no default sub-account the player picks one, or
 * creates one and enters it; the menu switches sub-accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondaryAccountTest extends SdkTestSupport {

    @Test
    public void subAccountCreatedAtLoginIsEnteredThenSwitchedBackInTheMenu() throws Exception {
        loginWithAccount("test01", "abc123");
        // Kept for comparing with the new sub-account's uid and with the switch result.
        final String firstUid = AccountManager.with().getUid();
        // The first login made a default sub-account; the player unsets it in the menu.
        press("menu");
        click("account_secondary_account");
        click("xt_iv_default");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("userPlayTransfer").size() == 1;
            }
        }, "default sub-account unset");

        // Logged in again, the player is asked for a sub-account, creates one and enters it.
        press("logout");
        press("login");
        // The login dialog is opened straight away because init and the privacy prompt already
        // happened in this test.
        accountLogin("test01", "abc123");
        // The list dialog shows its tips 300 ms after it opens, while the player reads it.
        view("xt_tv_add_account");
        // The looper clock is moved past the 300 ms so the tips appear before the add button is
        // clicked.
        idleFor(300);
        click("xt_tv_add_account");
        type("xt_et_nickname", "second");
        click("xt_tv_submit");
        final ListView list = view("xt_list_view");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows are expected: the first sub-account and second.
                return list.getChildCount() == 2;
            }
        }, "two sub-accounts listed");
        idleFor(300);
        // Row 1 is taken as the new sub-account. Clicking its root layout selects it before
        // submit.
        list.getChildAt(1).findViewById(ResHelper.getId(activity, "xt_root_layout")).performClick();
        click("xt_tv_submit");
        // Entering the sub-account logs the player out and back in, so both lines appear in this
        // order.
        waitForLog("logout: 1\nlogin: success uid ");

        // The game's login callback got the new sub-account's uid, as the server entered it.
        String uid = AccountManager.with().getUid();
        assertTrue(log().contains("logout: 1\nlogin: success uid " + uid + "\n"));
        assertNotEquals(firstUid, uid);
        assertEquals("second", AccountManager.with().getSecondaryAccountNickname());
        // Index 1 because the first userPlayRegister came from the first login, which made the
        // default sub-account.
        assertEquals("second", server.received("userPlayRegister").get(1).get("nickname"));
        assertEquals(uid, server.received("userPlayLogin").get(1).get("uid"));

        // A game that takes the switch result itself turns the relogin off; the player switches
        // back to the first sub-account in the menu, and the result, called from the SDK's own
        // thread, reaches the game's log. On a device an exception on that thread ends the game.
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The handler collects throwables from any thread instead of ending the JVM. It is removed
        // after the wait below.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        // With the relogin off, the switch result is delivered to the game's switch callback,
        // which logs it as switch: 2.
        XTSDKApi.with().setAfterSwitchAccountAutoLogin(false);
        press("menu");
        click("account_secondary_account");
        final ListView accounts = view("secondary_account_list_view");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accounts.getChildCount() == 2;
            }
        }, "two sub-accounts in the menu");
        // Here row 0 is the first sub-account.
        accounts.getChildAt(0).findViewById(ResHelper.getId(activity, "xt_root_layout")).performClick();
        click("secondary_account_list_switcher");
        click("secondary_account_switcher_confirm");
        waitForLog("switch: 2 uid " + firstUid + "\n");
        assertEquals(firstUid, AccountManager.with().getUid());
        // A view touched off its thread throws after taking the text: give the throw time to land.
        Thread.sleep(500);
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Comparing the string form puts any caught exception into the failure message.
        assertEquals("[]", crashes.toString());
    }
}
