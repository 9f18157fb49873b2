/*
 * Drives the SDK's init and privacy consent through the example game's buttons. One test checks
 * the update request init sends. One calls register directly with an Option lacking a game id and
 * expects the NullPointerException's message. Two go through the privacy prompt, granted and then
 * cancelled.
 */
package com.ixtalor.sdk.open;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.open.data.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Init from the game's config.json and the privacy dialog, through the example game.
 */
@RunWith(RobolectricTestRunner.class)
public class InitAndPrivacyTest extends SdkTestSupport {

    @Test
    public void initReadsTheConfigAndAsksTheServerForUpdates() {
        register();
        // The update request is polled on its own because it may arrive after the init callback is
        // logged.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.received("checkUpdate").isEmpty();
            }
        }, "update check");
        assertEquals("1001", server.received("checkUpdate").get(0).get("game_id"));
    }

    @Test
    public void configWithoutGameIdIsRefused() {
        Option option = Option.newBuilder().setGameName("示例游戏").setAccessKey("key").build();
        try {
            XTSDKApi.with().register(activity, option, null);
            // fail() throws an AssertionError, which the catch below does not take, so getting
            // here fails the test.
            fail();
        } catch (NullPointerException e) {
            assertEquals("初始化SDK时缺少gameId值!", e.getMessage());
        }
    }

    @Test
    public void privacyGranted() {
        register();
        press("privacy");
        grantPermissions();
        click("xt_permissions_prompt_confirm");
        waitForLog("privacy: granted");
        assertNull(find("xt_permissions_prompt_confirm"));

        // Granted and confirmed once: the next call answers without the dialog.
        press("privacy");
        // find does not wait, so this only proves no prompt showed up by the time the press had
        // idled.
        assertNull(find("xt_permissions_prompt_confirm"));
        // The split count minus one equals the number of matches only when text follows the last
        // one. The trailing newline of each log line provides that.
        assertEquals(2, log().split("privacy: granted").length - 1);
    }

    @Test
    public void privacyDeclined() {
        register();
        press("privacy");
        click("xt_permissions_prompt_cancel");
        waitForLog("privacy: denied");
        assertFalse(log().contains("granted"));
    }
}
