/*
 * Calls each QuataVanApi entry point in turn and checks two things: the lines QuataVanTestSupport
 * records from the game's listener, and the requests the server logged. Every case starts from
 * init() or login(), which click through the permission prompt and the account login and wait for
 * their result line, so a test body only adds its own step.
 */
package com.quatavan.android.core;

import android.widget.TextView;

import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.platform.LongMaoChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each job through QuataVanApi and LongMaoChannel (the channel the app's params name) down to the
 * XT SDK and the stand-in server; the XT dialogs are driven as the player would.
 */
@RunWith(RobolectricTestRunner.class)
public class QuataVanApiTest extends QuataVanTestSupport {

    /**
     * Shared start for every case: permissions are granted before the prompt's confirm is clicked,
     * and the method returns only after the listener has written init true.
     */
    private void init() {
        QuataVanApi.getInstance().onInit();
        grantPermissions();
        click("xt_permissions_prompt_confirm");
        waitForResult("init true");
    }

    private void login() {
        init();
        QuataVanApi.getInstance().onLogin();
        accountLogin("test01", "abc123");
        waitForResult("login true");
        // The SDK's own start task shows the notice once its reply is in; waiting for it keeps
        // that reply from landing in the next test's setup.
        view("xt_msg_alert_title");
    }

    @Test
    public void initRunsTheProtocolThenTheChannelInit() {
        assertTrue(SdkManager.getChannel() instanceof LongMaoChannel);
        init();
        // Checks order as well as content: the protocol line must come before the init line, and
        // no other line may appear.
        assertEquals("[protocol true, init true]", results.toString());
    }

    @Test
    public void loginExchangesTheChannelUidForAUser() {
        login();
        // The uid sent on the sub-account login is the channel uid, and the exchange must pass it
        // on unchanged as platformOpenId.
        String xtUid = server.received("userPlayLogin").get(0).get("uid");
        assertEquals(xtUid, server.received("game_sdk_login").get(0).get("platformOpenId"));
        // The server names QuataVan users qv plus its counter and issues a new token on each
        // exchange.
        assertTrue(user.getUid().startsWith("qv"));
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void roleReachesTheGameAndIsReported() {
        login();
        QuataVanApi.getInstance().onUpRole(new QuataVanRole().setServerId("1").setServerName("一区")
                .setRoleId("r1").setRoleName("勇者").setRoleLevel("10").setRoleEvent(QuataVanRole.Event.online));
        waitForResult("role true 勇者");
        Map<String, String> report = firstReceived("game_sdk_report_role");
        assertEquals("r1", report.get("roleId"));
        // platformCode names the channel the params chose.
        assertEquals("longmao", report.get("platformCode"));
        assertEquals("勇者", server.received("setUserPlayInfo").get(0).get("rolename"));
    }

    @Test
    public void paidOrderReachesTheGameAndIsReported() {
        login();
        QuataVanPay pay = new QuataVanPay().setProductName("钻石x60").setProductDesc("60颗钻石").setProductPrice("1288")
                .setServerId("1").setServerName("一区").setRoleId("r1").setRoleName("勇者");
        QuataVanApi.getInstance().onPay(pay);
        // The price in cents reaches the order screen and the server as yuan, to the cent.
        assertEquals("￥12.88", this.<TextView>view("xt_tv_price").getText().toString());
        payAllByQrCode();
        assertEquals("12.88", firstReceived("createSpendOrderNews").get("orderamount"));
        // The player pays by scanning the code; the server knows the order by the layer's order number.
        server.markPaid(pay.getOrderNum());
        click("scan_qr_code_close");
        click("pay_completed_button");
        waitForResult("pay true 钻石x60");
        // success 1 shows the paid result reached the report as well as the game's listener.
        assertEquals("1", firstReceived("game_sdk_report_payment").get("success"));
    }

    @Test
    public void logoutReachesTheGame() {
        login();
        QuataVanApi.getInstance().onLogout();
        waitForResult("logout true");
    }

    @Test
    public void confirmedExitReachesTheGame() {
        init();
        QuataVanApi.getInstance().onExit();
        // onExit only asks; the exit line appears only after the alert is confirmed.
        click("xt_msg_alert_confirm");
        waitForResult("exit true");
    }
}
