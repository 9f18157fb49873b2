/*
 * Runs the recharge of an order typed into the SDK's order form and checks both what the screens
 * show and what the server received. The first test reads the cp order number from the game's log
 * and pays the whole price by QR code. It then advances the main looper's clock so the payment
 * dialog polls, marks the order paid on the server, and expects the completed screen and a result
 * of 1 in the log. The second test turns the balancepay status off before login and checks the
 * order screen's amounts.
 */
package com.ixtalor.sdk.ui.goods;

import android.widget.TextView;

import com.ixtalor.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The game's recharge of the order the player typed in the SDK's order form: an order on the
 * server, paid by QR code, which the polling sees paid only after the test marks it so on the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRechargeTest extends SdkTestSupport {

    @Test
    public void orderStaysUnpaidUntilTheServerMarksItPaid() {
        loginWithAccount("test01", "abc123");
        rechargeTypedOrder();
        // The game logs the cp number of the order it recharged; it must match the cpnumber sent
        // to createSpendOrderNews.
        Matcher m = Pattern.compile("recharge: order (\\d+)").matcher(log());
        assertTrue(m.find());
        final String cpNumber = m.group(1);
        // The whole price by a third party: the QR code asks for all of the ￥6.
        payAllByQrCode();
        assertEquals("￥6", this.<TextView>find("xt_tv_pay_amount").getText().toString());
        Map<String, String> order = server.received("createSpendOrderNews").get(0);
        assertEquals(cpNumber, order.get("cpnumber"));
        assertEquals("钻石x60", order.get("goods_name"));
        assertEquals("1", server.received("payOrderNew").get(0).get("is_client"));

        // A second poll is sent only after the first found the order unpaid.
        pollUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("queryOrderPayResult").size() >= 2;
            }
        });
        // Two polls found the order unpaid, so the QR dialog is still open and the game has no
        // result yet.
        assertNotNull(find("scan_qr_code"));
        assertFalse(log().contains("recharge: result"));

        // Marked paid only now, so the next poll is the first that can find the order paid.
        server.markPaid(cpNumber);
        pollUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("pay_completed_button") != null;
            }
        });
        click("pay_completed_button");
        waitForLog("recharge: result 1");
        assertNull(find("scan_qr_code"));
    }

    @Test
    public void withVouchersOffTheCouponAndPlatformCoinStillPay() {
        // The status is set before login so that it already holds when the order screen loads.
        server.setPayStatus("balancepay", false);
        loginWithAccount("test01", "abc123");
        rechargeTypedOrder();
        awaitOrderScreen();
        // The coupons are still asked for (the player holds none), and the platform coin covers
        // the ￥6.
        assertEquals("共0张可用", this.<TextView>find("xt_tv_coupon_num").getText().toString());
        assertEquals("-￥6", this.<TextView>find("xt_tv_over_pay_price").getText().toString());
        assertEquals("￥0.00", this.<TextView>find("xt_tv_pay_amount").getText().toString());
    }

    /**
     * Lets the main looper's clock run on, so the QR dialog's 3 s poll timer fires, until the
     * condition holds.
     */
    private void pollUntil(final Callable<Boolean> condition) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each check first advances the clock by 1000 ms, so about three checks cover one
                // 3 s poll interval.
                idleFor(1000);
                return condition.call();
            }
        }, "payment poll");
    }
}
