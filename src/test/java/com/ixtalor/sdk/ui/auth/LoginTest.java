/*
 * Runs the login dialog's flows end to end: account and password, a refused password, SMS code,
 * quick register, auto-login of the saved account after a restart, and a password reset by SMS.
 * openLoginDialog brings the dialog up. smsCode polls the server for the code it issued, so each
 * test types the code a player would have received.
 */
package com.ixtalor.sdk.ui.auth;

import android.widget.EditText;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The login dialog driven as a player would, from the example game's login button.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {

    /**
     * Typed as the phone number and used as the key for server.smsCode.
     */
    private static final String MOBILE = "13800000001";

    /**
     * Init, the game's login call and the privacy prompt confirmed: the login dialog is up.
     */
    private void openLoginDialog() {
        register();
        press("login");
        grantPermissions();
        click("xt_permissions_prompt_confirm");
        // Waiting for the mobile-login control confirms the dialog is open.
        view("xt_mobile_login");
    }

    /**
     * Waits for the SMS code the stand-in server issued to the test mobile for this purpose.
     */
    private String smsCode(final String type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The type keeps codes apart: login_phone for SMS login, forgetcode for the reset.
                return server.smsCode(MOBILE, type) != null;
            }
        }, "sms code " + type);
        return server.smsCode(MOBILE, type);
    }

    @Test
    public void accountAndPassword() {
        loginWithAccount("test01", "abc123");
        // The uid the server recorded for userPlayLogin must be the one the login callback logged.
        String uid = server.received("userPlayLogin").get(0).get("uid");
        assertTrue(log().contains("login: success uid " + uid));
    }

    @Test
    public void wrongPasswordIsRefused() {
        openLoginDialog();
        accountLogin("test01", "wrong1");
        waitForLog("login: failure 账号或密码错误");
        assertFalse(log().contains("login: success"));
        // After the error the dialog stays open, since its login button is still found.
        assertNotNull(find("xt_tv_login"));
    }

    @Test
    public void smsCode() {
        openLoginDialog();
        type("xt_edit_phone", MOBILE);
        click("xt_send_code");
        type("xt_edit_verification_code", smsCode("login_phone"));
        click("xt_tv_login");
        waitForLog("login: success uid ");
    }

    @Test
    public void quickRegister() {
        openLoginDialog();
        click("xt_quick_register");
        final EditText account = view("xt_edit_account");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The generated name may arrive after a request, so the field's text is polled.
                return account.getText().length() > 0;
            }
        }, "generated username");
        type("xt_edit_password", "pass123");
        click("xt_tv_register");
        waitForLog("login: success uid ");
        assertEquals(account.getText().toString(), server.received("register").get(0).get("username"));
    }

    @Test
    public void autoLoginWithTheSavedAccount() {
        loginWithAccount("test01", "abc123");

        // The game starts again: the saved account logs in by itself after the 3 s grace.
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        register();
        press("login");
        assertNotNull(view("xt_btn_switch_account"));
        // Nothing logs in until the 3 s grace passes on the looper clock.
        assertFalse(log().contains("login: success"));
        idleFor(3000);
        waitForLog("login: success uid ");
        // The auto-login sends no second login request, only a second userPlayLogin.
        assertEquals(1, server.received("login").size());
        assertEquals(2, server.received("userPlayLogin").size());
    }

    @Test
    public void forgottenPasswordReset() {
        openLoginDialog();
        click("xt_account_login");
        click("xt_forget_password");
        type("xt_et_account", MOBILE);
        click("xt_tv_send");
        type("xt_et_code", smsCode("forgetcode"));
        click("xt_tv_next");
        type("xt_et_new_password", "new456");
        type("xt_et_again_new_password", "new456");
        click("xt_tv_submit");
        // The reset ends in a toast rather than a log line, so the latest toast's text is polled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "重置密码成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }, "reset toast");
        // Logging in with new456 shows the server accepted the new password.
        accountLogin("test01", "new456");
        waitForLog("login: success uid ");
    }
}
