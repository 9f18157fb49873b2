package com.ixtalor.sdk.open;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The logged-in player's role report, exit and logout, through the example game.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSessionTest extends SdkTestSupport {

    @Test
    public void roleReportReachesTheServerAndTheCallback() {
        loginWithAccount("test01", "abc123");
        press("role");
        waitForLog("role: success");
        List<Map<String, String>> roles = server.received("setUserPlayInfo");
        assertEquals(1, roles.size());
        assertEquals("r1", roles.get(0).get("roleid"));
        assertEquals("勇者", roles.get(0).get("rolename"));
        assertEquals(AccountManager.with().getUid(), roles.get(0).get("uid"));
    }

    @Test
    public void confirmedExitDialogReachesTheExitCallback() {
        register();
        press("exit");
        assertFalse(log().contains("exit: confirmed"));
        click("xt_msg_alert_confirm");
        waitForLog("exit: confirmed");
        assertNull(find("xt_msg_alert_confirm"));
    }

    @Test
    public void logoutReachesTheLogoutCallbackAndTheServer() {
        loginWithAccount("test01", "abc123");
        final String token = AccountManager.with().getToken();
        press("logout");
        waitForLog("logout: 1");
        assertFalse(AccountManager.with().isAuthToken());
        idleFor(500);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("logout").size() == 1 && server.received("getUserLogintimeSum").size() == 1;
            }
        }, "offline and logout requests");
        assertEquals(token, server.received("logout").get(0).get("token"));
    }
}
