package com.ixtalor.example;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the QuataVan example game against the stand-in server (quatavan.host and xtsdk.host point
 * at it): presses its buttons in order, plays the player's part in the XT dialogs, and prints the
 * result log. Run: mvn -q -B test -Dtest=QuataVanExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class QuataVanExampleRun extends SdkTestSupport {

    private QuataVanExampleActivity game;

    @After
    public void clearHost() {
        System.clearProperty("quatavan.host");
    }

    @Test
    public void run() {
        System.setProperty("quatavan.host", server.baseUrl());
        game = Robolectric.buildActivity(QuataVanExampleActivity.class).setup().get();

        tap("init");
        grantPermissions();
        click("xt_permissions_prompt_confirm");
        waitForScreen("init: ");

        tap("login");
        click("xt_account_login");
        type("xt_edit_account", "test01");
        type("xt_edit_password", "abc123");
        click("xt_tv_login");
        waitForScreen("login: ");

        tap("role");
        waitForScreen("role: ");

        tap("pay");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("getCouponList").size() == 1;
            }
        }, "order screen");
        // Pays all of it by QR code, without platform coins or the voucher; the scan is the server's
        // markPaid of the game's order number.
        click("xt_layout_over_pay");
        ListView vouchers = view("xt_list_view_voucher");
        vouchers.performItemClick(vouchers.getChildAt(0), 0, 0);
        click("xt_tv_pay");
        click("pay_method_confirm");
        view("scan_qr_code_close");
        Matcher order = Pattern.compile("pay: order (\\w+)").matcher(screen());
        order.find();
        server.markPaid(order.group(1));
        click("scan_qr_code_close");
        click("pay_completed_button");
        waitForScreen("pay: QuataVanState");

        tap("logout");
        waitForScreen("logout: ");

        tap("exit");
        click("xt_msg_alert_confirm");
        waitForScreen("exit: ");

        System.out.println(screen());
    }

    private void tap(String label) {
        game.getWindow().getDecorView().findViewWithTag(label).performClick();
        idle();
    }

    private String screen() {
        idle();
        View log = game.getWindow().getDecorView().findViewWithTag("log");
        return ((TextView) log).getText().toString();
    }

    private void waitForScreen(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen().contains(text);
            }
        }, "\"" + text + "\" in:\n" + screen());
    }
}
