/*
 * Runs the layer with its own QuataVanPlatform and answers its plain AlertDialogs through
 * Robolectric's ShadowAlertDialog, with the latest dialog's positive button standing for the
 * player agreeing. HelperChannel extends QuataVanPlatform only to call the relay and identify
 * helpers, and it sends their answers into the same results list the listener fills, so one wait
 * covers both.
 */
package com.quatavan.android.platform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.EditText;

import com.quatavan.android.YWApplication;
import com.quatavan.android.bean.QuataVanUser;
import com.quatavan.android.core.QuataVanApi;
import com.quatavan.android.core.QuataVanTestSupport;
import com.quatavan.android.core.SdkManager;
import com.quatavan.android.event.YWValueListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QuataVan layer's own platform, as YWApplication starts it for an app whose params name no
 * channel (its assets hold no yw_params.json), with its dialogs answered as the player would; and
 * the relay and identify helpers that a channel calls. Against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuataVanPlatformTest.NoChannelApplication.class)
public class QuataVanPlatformTest extends QuataVanTestSupport {

    /**
     * The app shipped without channel params.
     */
    public static class NoChannelApplication extends YWApplication {
        @Override
        public AssetManager getAssets() {
            // The framework's asset manager holds none of the app's assets, so the params lookup
            // finds nothing.
            return Resources.getSystem().getAssets();
        }
    }

    /**
     * A channel's own code, calling the helpers its base gives it.
     */
    private static class HelperChannel extends QuataVanPlatform {
        static void relay(String url, Map<String, String> params, final List<String> results) {
            // Both listeners tag what they get, so the test can tell a relayed reply from a relay
            // error in the one list.
            onReqRedirect(url, ReqMode.postForm, null, params, new YWValueListener<String>() {
                @Override
                public void onValue(String value) {
                    results.add("reply " + value);
                }
            }, new YWValueListener<String>() {
                @Override
                public void onValue(String value) {
                    results.add("error " + value);
                }
            });
        }

        static void identify(QuataVanUser user, String token, YWValueListener<Boolean> listener) {
            // Name, pi and status are fixed; only the uid and token vary, so the server's token
            // check alone decides the answer.
            onSendIdentify(user.getUid(), "张三", token, "pi7", PiStatus.success, listener);
        }
    }

    @Before
    public void platformIsTheLayersOwn() {
        // Fails every test early when a channel other than the layer's own was chosen, since the
        // dialogs answered here belong to that platform.
        assertEquals(QuataVanPlatform.class, SdkManager.getChannel().getClass());
    }

    /**
     * Idles first so that a dialog posted to the main looper exists, clicks its positive button,
     * then idles again so work posted by the click runs; the dialog is returned for checks.
     */
    private static AlertDialog confirm() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private void login(String account) {
        QuataVanApi.getInstance().onLogin();
        idle();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(account);
        confirm();
        waitForResult("login true");
    }

    @Test
    public void agreedProtocolRunsTheInit() {
        QuataVanApi.getInstance().onInit();
        confirm();
        waitForResult("init true");
        assertEquals("[protocol true, init true]", results.toString());
        // yxchannelmain is the platformCode reported when no channel is named.
        assertEquals("yxchannelmain", firstReceived("game_sdk_report_device").get("platformCode"));
    }

    @Test
    public void loginDialogExchangesTheAccountForAUser() {
        login("player01");
        assertEquals("player01", server.received("game_sdk_login").get(0).get("platformOpenId"));
        assertTrue(user.getUid().startsWith("qv"));
        assertEquals("yxchannelmain", firstReceived("game_sdk_report_register").get("platformCode"));
    }

    @Test
    public void confirmedExitReachesTheGame() {
        QuataVanApi.getInstance().onExit();
        confirm();
        waitForResult("exit true");
    }

    @Test
    public void relayReturnsTheTargetReplyOrTheError() {
        // Relays a form post back to this server's login exchange; GameServer runs handle_request
        // outside its lock, so the nested request does not wait on the relay.
        HelperChannel.relay(server.baseUrl() + "/game/sdk/login", Collections.singletonMap("platformOpenId", "relay01"), results);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 1;
            }
        }, "relay reply");
        // The reply carries the target's own body, whose message is 登录成功; the first argument
        // prints the whole line when it does not.
        assertTrue(results.get(0), results.get(0).startsWith("reply ") && results.get(0).contains("登录成功"));
        assertEquals("relay01", server.received("game_sdk_login").get(0).get("platformOpenId"));
        // An ftp URL fails the server's check that the target starts with http, and its message,
        // url 错误, comes back through the error listener.
        HelperChannel.relay("ftp://127.0.0.1/x", null, results);
        waitForResult("error url 错误");
    }

    @Test
    public void identifyIsSentForTheUserAndFailsWhenTheServerRefusesIt() {
        login("player01");
        YWValueListener<Boolean> listener = new YWValueListener<Boolean>() {
            @Override
            public void onValue(Boolean value) {
                results.add("identify " + value);
            }
        };
        // A stale token is refused first: the server compares identify with the user's current
        // token and answers code 1001.
        HelperChannel.identify(user, "expired", listener);
        waitForResult("identify false");
        HelperChannel.identify(user, user.getToken(), listener);
        waitForResult("identify true");
        // Index 1 is the second, accepted request; index 0 holds the refused one. PiStatus.success
        // goes out as 1.
        Map<String, String> sent = server.received("game_sdk_identify").get(1);
        assertEquals(user.getUid(), sent.get("platformOpenId"));
        assertEquals(user.getToken(), sent.get("identify"));
        assertEquals("张三", sent.get("realName"));
        assertEquals("pi7", sent.get("pi"));
        assertEquals("1", sent.get("piStatus"));
    }
}
