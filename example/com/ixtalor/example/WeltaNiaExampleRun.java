package com.ixtalor.example;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.SdkTestSupport;
import com.quatavan.android.core.SdkSettings;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.ControlCenterWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Runs the WeltaNia example game under Robolectric, through QuataVan and the XT SDK against the
 * stand-in server: presses its buttons in a game's order, answers the XT screens as a player
 * would, and prints the on-screen log. Not a test (surefire's default pattern skips it):
 * mvn -q -B test -Dtest=WeltaNiaExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class WeltaNiaExampleRun extends SdkTestSupport {

    private WeltaNiaExampleActivity game;

    @Test
    public void run() {
        System.setProperty(SdkSettings.HOST_PROPERTY, server.baseUrl());
        game = Robolectric.buildActivity(WeltaNiaExampleActivity.class).setup().get();

        tap("protocol");
        tap("init");
        grantPermissions();
        click("xt_permissions_prompt_confirm");
        waitForGameLog("init: success");

        tap("login");
        click("xt_account_login");
        type("xt_edit_account", "test01");
        type("xt_edit_password", "abc123");
        click("xt_tv_login");
        waitForGameLog("login: ");

        tap("role");
        waitForGameLog("role: ");

        // The order screen opens; the player pays all of it by QR code, which the server then
        // sees paid.
        tap("pay");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("getCouponList").size() == 1;
            }
        }, "order and its vouchers");
        click("xt_layout_over_pay");
        ListView vouchers = view("xt_list_view_voucher");
        vouchers.performItemClick(vouchers.getChildAt(0), 0, 0);
        click("xt_tv_pay");
        click("pay_method_confirm");
        view("scan_qr_code");
        server.markPaid(server.received("createSpendOrderNews").get(0).get("cpnumber"));
        idleFor(3000);
        click("pay_completed_button");
        waitForGameLog("pay: success");

        // The ball: tapped, it opens the control centre, which the player closes again.
        tap("ball");
        BRUIFloating ball = BRUIFloating.getInstance();
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        System.out.println("control centre showing: " + ControlCenterWindow.instance.isShowing());
        ControlCenterWindow.instance.dismiss();
        idle();

        tap("logout");
        waitForGameLog("logout: ");

        tap("exit");
        click("xt_msg_alert_confirm");
        waitForGameLog("exit: ");
        System.out.println("---- WeltaNia example game screen log ----\n" + gameLog());
    }

    @After
    public void clearHost() {
        System.clearProperty(SdkSettings.HOST_PROPERTY);
    }

    private void tap(String label) {
        game.getWindow().getDecorView().findViewWithTag(label).performClick();
        idle();
    }

    private String gameLog() {
        idle();
        return ((TextView) game.getWindow().getDecorView().findViewWithTag("log")).getText().toString();
    }

    private void waitForGameLog(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gameLog().contains(text);
            }
        }, "log line \"" + text + "\" in:\n" + gameLog());
    }
}
