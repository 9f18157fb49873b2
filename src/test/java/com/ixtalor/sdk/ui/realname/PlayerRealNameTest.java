/*
 * Registers a new account directly on the test server, logs in with it, and then follows the
 * real-name prompt. AntiAddictionAlertDialog is taken from the application's started-activity
 * queue, built from that intent and confirmed, and the name and ID card fields are filled in and
 * submitted. Afterwards the game logs "realname: 1", the prompt is finishing, the server has the
 * fields, and AccountManager reports real-name auth.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new account that is not real-named gets the real-name prompt after login and submits the form.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRealNameTest extends SdkTestSupport {

    @Test
    public void newAccountSubmitsTheRealNameForm() throws Exception {
        serverPost("/register", "username=player02&password=pass02");
        loginWithAccount("player02", "pass02");

        // The prompt is its own activity, started from the application context.
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AntiAddictionAlertDialog.class.getName(), prompt.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds the activity from that
        // same intent to show it.
        Activity alert = Robolectric.buildActivity(AntiAddictionAlertDialog.class, prompt).setup().get();
        click("anti_addiction_alert_confirm");

        type("xt_tv_name", "李 四");
        type("xt_tv_card", "110101199003078038");
        click("xt_tv_confirm_submit");
        waitForLog("realname: 1");

        assertTrue(alert.isFinishing());
        Map<String, String> submitted = server.received("getUserPi").get(0);
        // The space typed inside the name is gone from the submitted realname.
        assertEquals("李四", submitted.get("realname"));
        assertEquals("110101199003078038", submitted.get("idcard"));
        assertTrue(AccountManager.with().isRealNameAuth());
    }
}
