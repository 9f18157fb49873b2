/*
 * Makes the example game start again after the server has ended its saved session, then checks
 * what auto-login does with the refused token. It expects the token-expired dialog, a "logout: 1"
 * report to the game and no login success. It also expects no auth token left in AccountManager,
 * and checks that the refused token is the one the restarted game sent.
 */
package com.ixtalor.sdk.ui.auth;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * A saved login the server no longer accepts (code 1001) ends in the token-expired dialog and the
 * game's logout callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiredTest extends SdkTestSupport {

    @Test
    public void autoLoginWithARefusedTokenShowsTheExpiredDialogAndLogsOut() throws Exception {
        loginWithAccount("test01", "abc123");
        // The session is ended on the server from elsewhere, then the game starts again.
        String token = AccountManager.with().getToken();
        serverPost("/logout", "token=" + token);
        // Counts the getSubList requests sent so far, so that index lists picks the first one sent
        // after the restart.
        int lists = server.received("getSubList").size();
        // A newly built activity plays the game's relaunch, while AccountManager still holds the
        // saved account and token.
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        register();
        press("login");
        idleFor(3000);
        view("token_exceed_confirm");
        waitForLog("logout: 1");
        assertFalse(log().contains("login: success"));
        assertFalse(AccountManager.with().isAuthToken());
        // The restarted game sent the saved token that was logged out, so the dialog follows from
        // the server refusing it and not from a missing token.
        assertEquals(token, server.received("getSubList").get(lists).get("token"));
        click("token_exceed_confirm");
        assertNull(find("token_exceed_confirm"));
    }
}
