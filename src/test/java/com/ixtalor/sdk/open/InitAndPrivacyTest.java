package com.ixtalor.sdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.open.data.Option;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Init from the game's config.json and the privacy dialog, through the example game.
 */
@RunWith(RobolectricTestRunner.class)
public class InitAndPrivacyTest extends SdkTestSupport {

    @Test
    public void initReadsTheConfigAndAsksTheServerForUpdates() {
        register();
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
            // Reached only if register returns without throwing, which fails the test.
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
        assertNull(find("xt_permissions_prompt_confirm"));
        // Each "privacy: granted" splits the log once more. For example, "init\nprivacy:
        // granted\nprivacy: granted\n" gives three pieces, so the count is 2.
        assertEquals(2, log().split("privacy: granted").length - 1);
    }

    @Test
    public void deniedForGoodTheSettingsPromptStillOpensTheSettingsAfterARotation() {
        register();
        press("privacy");
        click("xt_permissions_prompt_confirm");
        // The player denies every permission in the system prompt, and is not to be asked again.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] denied = new int[names.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
        idle();
        // Recreating after the denial checks that the settings prompt still works after a
        // rotation.
        activity.recreate();
        idle();

        AlertDialog settingsPrompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clears the earlier permission request, so the next started activity read below is the
        // one the positive button opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        settingsPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void privacyDeclined() {
        register();
        press("privacy");
        click("xt_permissions_prompt_cancel");
        waitForLog("privacy: denied");
        // No "granted" anywhere means no grant callback ran alongside the denial.
        assertFalse(log().contains("granted"));
    }
}
