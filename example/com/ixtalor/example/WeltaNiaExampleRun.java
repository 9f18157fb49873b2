/*
 * Drives WeltaNiaExampleActivity in a game's order, waiting after each press for the listener's
 * log line. The payment is finished by marking paid the order number the server received. The
 * floating ball is tapped with synthetic touch events to open the control centre, which is then
 * closed again.
 */
package com.ixtalor.example;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixtalor.sdk.SdkTestSupport;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.ControlCenterWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the WeltaNia example game under Robolectric, through QuataVan and the XT SDK against the
 * stand-in server: presses its buttons in a game's order, answers the XT screens as a player
 * would, and prints the on-screen log. Not a test (surefire's default pattern skips it):
 * mvn -q -B test -Dtest=WeltaNiaExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WeltaNiaExampleRun extends SdkTestSupport {

    @Test
    public void run() {
        // The inherited activity field is set to this screen before the first press.
        activity = Robolectric.buildActivity(WeltaNiaExampleActivity.class).setup().get();

        // Protocol is pressed without waiting for its line; init follows at once.
        press("protocol");
        press("init");
        grantPermissions();
        click("xt_permissions_prompt_confirm");
        // Waits for a line starting "init: success", so the run goes on only once init has
        // finished with a code that prints as success.
        waitForLog("init: success");

        press("login");
        accountLogin("test01", "abc123");
        waitForLog("login: ");

        press("role");
        waitForLog("role: ");

        // The order screen opens; the player pays all of it by QR code, which the server then
        // sees paid.
        press("pay");
        payAllByQrCode();
        // The order number comes from the cpnumber field of the first createSpendOrderNews request
        // the server received, not from the log.
        server.markPaid(server.received("createSpendOrderNews").get(0).get("cpnumber"));
        idleFor(3000);
        click("pay_completed_button");
        // "pay: success" cannot match the "pay: order ..." line logged at the press, so only the
        // listener's line ends the wait.
        waitForLog("pay: success");

        // The ball: tapped, it opens the control centre, which the player closes again.
        press("ball");
        BRUIFloating ball = BRUIFloating.getInstance();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and point (10, 10) make a tap with no movement and no
        // duration.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        // Printed rather than asserted, so the run goes on whatever the window's state.
        System.out.println("control centre showing: " + ControlCenterWindow.instance.isShowing());
        // Closed by the run, as a player would close it, before logout.
        ControlCenterWindow.instance.dismiss();
        idle();

        press("logout");
        waitForLog("logout: ");

        press("exit");
        click("xt_msg_alert_confirm");
        waitForLog("exit: ");
        System.out.println("---- WeltaNia example game screen log ----\n" + log());
    }
}
