/*
 * Drives QuataVanExampleActivity step by step, waiting on each step's log line. It plays the
 * server's part in the payment by marking paid the order number the pay button logged.
 */
package com.ixtalor.example;

import com.ixtalor.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the QuataVan example game against the stand-in server (quatavan.host and xtsdk.host point
 * at it): presses its buttons in order, plays the player's part in the XT dialogs, and prints the
 * result log. Run: mvn -q -B test -Dtest=QuataVanExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class QuataVanExampleRun extends SdkTestSupport {

    @Test
    public void run() {
        // The inherited activity field is set to this screen before the first press.
        activity = Robolectric.buildActivity(QuataVanExampleActivity.class).setup().get();

        press("init");
        grantPermissions();
        click("xt_permissions_prompt_confirm");
        waitForLog("init: ");

        press("login");
        accountLogin("test01", "abc123");
        waitForLog("login: ");

        press("role");
        waitForLog("role: ");

        // Pays all of it by QR code, without platform coins or the voucher; the scan is the server's
        // markPaid of the game's order number.
        press("pay");
        payAllByQrCode();
        // Matches the first "pay: order" line, the one the pay button printed; for "pay: order
        // abc123" the group is "abc123".
        Matcher order = Pattern.compile("pay: order (\\w+)").matcher(log());
        order.find();
        server.markPaid(order.group(1));
        click("scan_qr_code_close");
        click("pay_completed_button");
        // Waiting on "pay: " alone would match the order line already logged, so this waits on the
        // longer prefix of the listener's line.
        waitForLog("pay: QuataVanState");

        press("logout");
        waitForLog("logout: ");

        press("exit");
        click("xt_msg_alert_confirm");
        waitForLog("exit: ");

        System.out.println(log());
    }
}
