package com.ixtalor.sdk.ui.goods;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.payment.WebPayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        assertNotNull(find("scan_qr_code"));
        assertFalse(log().contains("recharge: result"));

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

    @Test
    public void inThePaymentPageBackAsksOnceAndThePagesResultReachesTheGameOnItsMainThread() throws Exception {
        // With Alipay on the phone the order is paid in the SDK's payment page.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        loginWithAccount("test01", "abc123");
        final List<String> results = new ArrayList<>();
        OrderBody order = new OrderBody();
        order.setProductName("钻石x60");
        order.setProductDesc("60颗钻石");
        order.setProductPrice(6);
        order.setCpNumber("cp1");
        order.setGameServerId("1");
        order.setGameServerName("一区");
        order.setRoleId("r1");
        order.setRoleName("勇者");
        XTSDKApi.with().recharge(order, new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int code) {
                results.add(code + (Looper.myLooper() == Looper.getMainLooper() ? " on the main thread" : " off it"));
            }
        });
        payAllByThirdParty();
        view("xt_pay_web_view");
        DialogFragment page = (DialogFragment) activity.getFragmentManager().findFragmentByTag("RechargeFragment")
                .getChildFragmentManager().findFragmentByTag("WebPayFragment");

        // One press of the back key: its down and its up.
        page.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        int confirms = 0;
        for (Fragment shown : page.getFragmentManager().getFragments()) {
            confirms += shown instanceof MsgAlertDialog ? 1 : 0;
        }
        assertEquals(1, confirms);
        click("xt_msg_alert_cancel");

        // The page's script reports the payment on the WebView's bridge thread.
        final WebPayFragment.JavaScriptInterface script = (WebPayFragment.JavaScriptInterface)
                shadowOf(this.<WebView>find("xt_pay_web_view")).getJavascriptInterface("android");
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                script.payRes("{\"code\":1}");
                script.payResConfirm();
            }
        });
        bridge.start();
        bridge.join();
        idle();
        assertEquals(Collections.singletonList("1 on the main thread"), results);
    }

    /**
     * Lets the main looper's clock run on, so the QR dialog's 3 s poll timer fires, until the
     * condition holds.
     */
    private void pollUntil(final Callable<Boolean> condition) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                idleFor(1000);
                return condition.call();
            }
        }, "payment poll");
    }
}
