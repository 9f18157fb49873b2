/*
 * Builds an AiLeQuChannel on the test activity with a BREventListener that turns each callback
 * into an "event code" line, then drives protocol, init, login, role, pay, logout and exit as the
 * host would. init() and login() click through the XT permission prompt and the account login.
 * Waits match a line prefix because the login line ends in a generated uid. The pay case steps the
 * QR code's poll timer by hand to show that no pay line appears before the server marks the order
 * paid.
 */
package com.weltania.android.platform;

import com.ixtalor.sdk.SdkTestSupport;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.CurrentActivityHolder;
import com.weltania.android.event.BREventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * AiLeQuChannel driven as the WeltaNia host drives it, through QuataVan, LongMaoChannel and the XT
 * SDK down to the stand-in server; the XT dialogs are answered as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AiLeQuChannelTest extends SdkTestSupport {

    /**
     * Copy-on-write, so a callback can add a line while has() iterates the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private AiLeQuChannel channel;

    @Before
    public void setUp() {
        AppContextHolder.set(activity);
        CurrentActivityHolder.set(activity);
        channel = new AiLeQuChannel();
        channel.setActivity(activity);
        channel.setEventListener(new BREventListener() {
            @Override
            public void onProtocolEnd(WeltaNiaState state) {
                results.add("protocol " + state.getCode());
            }

            @Override
            public void onInitFinished(WeltaNiaState state) {
                results.add("init " + state.getCode());
            }

            @Override
            public void onLoginFinished(WeltaNiaState state, String uid) {
                results.add("login " + state.getCode() + " " + uid);
            }

            @Override
            public void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role) {
                results.add("role " + state.getCode() + " " + role.getRoleName());
            }

            @Override
            public void onPayFinished(WeltaNiaState state, WeltaNiaPay pay) {
                results.add("pay " + state.getCode() + " " + pay.getOrderNum());
            }

            @Override
            public void onLogoutFinished(WeltaNiaState state) {
                results.add("logout " + state.getCode());
            }

            @Override
            public void onExitFinished(WeltaNiaState state) {
                results.add("exit " + state.getCode());
            }
        });
    }

    @Test
    public void initReachesTheGame() {
        init();
        assertEquals("[protocol success, init success]", results.toString());
    }

    @Test
    public void loginReachesTheGameWithTheUid() {
        login();
        String xtUid = server.received("userPlayLogin").get(0).get("uid");
        assertEquals(xtUid, server.received("game_sdk_login").get(0).get("platformOpenId"));
        // The last line must read login success, then qv and digits: the server names QuataVan
        // users qv followed by its counter.
        assertTrue(results.toString(), results.get(results.size() - 1).matches("login success qv\\d+"));
    }

    @Test
    public void roleReachesTheGame() {
        login();
        channel.onUpRole(new WeltaNiaRole().setRoleEvent(WeltaNiaRole.Event.levelUp).setServerId("1")
                .setServerName("一区").setRoleId("r1").setRoleName("勇者").setRoleLevel("11"));
        waitForResult("role success 勇者");
        // The levelUp role's level 11 reaches the XT sub-account's role record on the server.
        assertEquals("11", server.received("setUserPlayInfo").get(0).get("rolelevel"));
    }

    @Test
    public void paidOrderReachesTheGame() {
        login();
        channel.onPayment(pay());
        payAllByQrCode();
        // Unpaid, the code's 3 s poll leaves it up; the player then pays by scanning it (the XT
        // server knows the order by its cp number, the QuataVan layer's order number).
        poll(1);
        // One poll of the unpaid order has run, and still no pay line may exist.
        assertFalse(results.toString(), has("pay"));
        // The cpnumber is taken from the order request itself, so the test needs no knowledge of
        // the order number's format.
        server.markPaid(server.received("createSpendOrderNews").get(0).get("cpnumber"));
        // The second poll is the first one to find the order paid.
        poll(2);
        click("pay_completed_button");
        // The pay line carries the host's order number wn1, as set in pay().
        waitForResult("pay success wn1");
    }

    @Test
    public void logoutReachesTheGame() {
        login();
        channel.onLogout(WeltaNiaState.ofSuccess(""));
        waitForResult("logout success");
    }

    @Test
    public void confirmedExitReachesTheGame() {
        init();
        channel.onExit();
        click("xt_msg_alert_confirm");
        waitForResult("exit success");
    }

    private WeltaNiaPay pay() {
        WeltaNiaPay pay = new WeltaNiaPay().setOrderNum("wn1").setProductId("p60").setProductName("钻石x60")
                .setProductDesc("60颗钻石").setProductCount("1").setProductPrice("600");
        pay.setServerId("1").setServerName("一区").setRoleId("r1").setRoleName("勇者");
        return pay;
    }

    /**
     * Protocol at once, then init: the XT privacy dialog is agreed and the XT SDK registered.
     */
    private void init() {
        channel.onProtocol();
        channel.onInit(WeltaNiaState.ofSuccess(""));
        grantPermissions();
        click("xt_permissions_prompt_confirm");
        waitForResult("init success");
    }

    /**
     * Signs in test01 (real-named) with its password; the XT SDK creates and enters its first
     * sub-account.
     */
    private void login() {
        init();
        channel.onLogin(false);
        accountLogin("test01", "abc123");
        waitForResult("login success");
        // As in QuataVanApiTest, the notice that the SDK shows after login is waited for.
        view("xt_msg_alert_title");
    }

    /**
     * Lets the QR code's poll timer fire and waits for that poll to reach the server.
     */
    private void poll(final int count) {
        // 3000 ms matches the code's 3 s poll interval, so one timer tick fires per call.
        idleFor(3000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality, not at least: each call waits for exactly one more poll, and a poll
                // beyond count makes the wait time out.
                return server.received("queryOrderPayResult").size() == count;
            }
        }, "poll " + count);
        // A little more looper time lets the poll's reply be handled before the next step.
        idleFor(100);
    }

    /**
     * True when any recorded line starts with the prefix; with nothing recorded it is false.
     */
    private boolean has(String prefix) {
        for (String result : results) {
            if (result.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The failure text is built before the wait starts, so it shows the lines present then.
     */
    private void waitForResult(final String prefix) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return has(prefix);
            }
        }, prefix + " in " + results);
    }
}
