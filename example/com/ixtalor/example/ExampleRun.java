/*
 * Drives ExampleGameActivity in a fixed order. After each step it waits for the log line that
 * step's callback prints, so a step starts only when the previous one has reported.
 */
package com.ixtalor.example;

import com.ixtalor.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the stand-in game server: presses its buttons
 * in a game's order, answers the SDK's screens as a player would, and prints the on-screen log.
 * Not a test (surefire's default pattern skips it):
 * mvn -q -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun extends SdkTestSupport {

    @Test
    public void run() {
        register();
        grantPermissions();
        press("privacy");
        click("xt_permissions_prompt_confirm");
        waitForLog("privacy: granted");

        press("login");
        accountLogin("test01", "abc123");
        // Waits on the real-name line rather than the login line, so the run moves on only after
        // that later callback has logged.
        waitForLog("realname: ");

        press("role");
        waitForLog("role: ");

        // The player types the order in the SDK's form; the order screen opens and loads the
        // vouchers, then the coupons; the player leaves it with the toolbar's back arrow.
        rechargeTypedOrder();
        awaitOrderScreen();
        leaveOrderScreen();
        // The longer prefix is needed because "recharge: order" is already in the log from the
        // dialog's order callback.
        waitForLog("recharge: result");

        press("menu");
        view("menu_list_view");
        // Two presses toggle the float window on and back, leaving it as it was.
        press("float");
        press("float");
        press("start task");

        press("exit");
        click("xt_msg_alert_confirm");
        waitForLog("exit: confirmed");

        press("logout");
        waitForLog("logout: ");
        System.out.println("---- example game screen log ----\n" + log());
    }
}
