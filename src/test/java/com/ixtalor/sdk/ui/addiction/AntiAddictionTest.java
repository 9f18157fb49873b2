/*
 * Checks that after an account login of a real-named player, moving the looper clock six minutes
 * makes the SDK fetch the anti-addiction state exactly once and the game log it as 0.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixtalor.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Anti-addiction: once a real-named player is in, the SDK asks the server for the online-time state
 * 4 to 6 minutes later and hands it to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest extends SdkTestSupport {

    @Test
    public void onlineTimeStateReachesTheGame() {
        // The system's part: binding creates the SDK's task service (Robolectric leaves it to us).
        Application app = RuntimeEnvironment.getApplication();
        // This form maps this exact intent to the service's binder, which setupService creates. It
        // has to be in place before login starts the binding.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, AntiAddictionTaskService.class), new ComponentName(app, AntiAddictionTaskService.class),
                Robolectric.setupService(AntiAddictionTaskService.class).onBind(null));
        loginWithAccount("test01", "abc123");
        waitForLog("realname: 1");
        // Six minutes is the top of the 4 to 6 minute window, so the request is due whatever delay
        // was picked.
        idleFor(6 * 60 * 1000);
        waitForLog("anti-addiction: 0");
        assertEquals(1, server.received("getUserIndulgeNew").size());
    }
}
