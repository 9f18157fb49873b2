package com.ixtalor.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the SDK tests: a fresh stand-in game server (xtsdk.host and quatavan.host point at it)
 * and the example game activity, with the SDK's process-wide singletons dropped so no test sees
 * another's account, preferences or callbacks. Views are found by their resource id name in every
 * window (activity, dialogs, float window), topmost first; the game's buttons by their tag.
 */
public abstract class SdkTestSupport {

    private static final long TIMEOUT_MS = 10000;

    protected GameServer server;
    /**
     * The game whose buttons press() taps and whose on-screen log log() reads.
     */
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        resetSdk();
        server = GameServer.start();
        System.setProperty("xtsdk.host", server.baseUrl());
        System.setProperty("quatavan.host", server.baseUrl());
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void stopGame() {
        System.clearProperty("xtsdk.host");
        System.clearProperty("quatavan.host");
        server.stop();
    }

    /**
     * Drops the XT SDK's singletons and closes its databases, as a new process would start. The
     * tests run in one JVM, so without this a test sees the accounts and records of the last one.
     */
    public static void resetSdk() throws Exception {
        reset("com.ixtalor.sdk.open.XTSDKApi", "manager");
        reset("com.ixtalor.sdk.open.api.core.CoreDispatcher", "dispatcher");
        reset("com.ixtalor.sdk.core.util.PreferencesHelper", "helper");
        reset("com.ixtalor.sdk.ui.data.db.AccountManager", "manager");
        reset("com.ixtalor.sdk.ui.data.db.OptionManager", "manager");
        reset("com.ixtalor.sdk.ui.payment.PayResultDispatcher", "dispatcher");
        reset("com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDispatcher", "dispatcher");
        reset("com.ixtalor.sdk.ui.rebate.RebateApplyDispatcher", "dispatcher");
        reset("com.ixtalor.sdk.core.provider.ApplicationWrapper", "context");
        Class<?> dbClass = Class.forName("com.ixtalor.sdk.core.db.DbManagerImpl");
        Field dbs = dbClass.getDeclaredField("managers");
        Field database = dbClass.getDeclaredField("database");
        dbs.setAccessible(true);
        database.setAccessible(true);
        Map<?, ?> managers = (Map<?, ?>) dbs.get(null);
        for (Object manager : managers.values()) {
            ((SQLiteDatabase) database.get(manager)).close();
        }
        managers.clear();
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Posts a form straight to the stand-in server, as another client of the player's would.
     */
    protected void serverPost(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Presses the game's button with this label and idles the main looper.
     */
    protected void press(String label) {
        activity.getWindow().getDecorView().findViewWithTag(label).performClick();
        idle();
    }

    /**
     * The game's on-screen result log.
     */
    protected String log() {
        idle();
        return ((TextView) activity.getWindow().getDecorView().findViewWithTag("log")).getText().toString();
    }

    /**
     * Waits until the on-screen log holds this text.
     */
    protected void waitForLog(final String text) {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return log().contains(text);
                }
            }, "log line \"" + text + "\"");
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in:\n" + log(), e);
        }
    }

    /**
     * Runs the initialisation as the game does and waits for its callback.
     */
    protected void register() {
        press("register");
        waitForLog("init: success");
    }

    /**
     * Grants the runtime permissions the privacy dialog asks for, as the user would in the system
     * prompt.
     */
    protected void grantPermissions() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Initialises, then logs in through the login dialog's account tab as the player would, and
     * waits for the login callback.
     */
    protected void loginWithAccount(String username, String password) {
        register();
        grantPermissions();
        press("login");
        click("xt_permissions_prompt_confirm");
        accountLogin(username, password);
        waitForLog("login: success");
    }

    /**
     * Signs in on the login dialog's account tab.
     */
    protected void accountLogin(String username, String password) {
        click("xt_account_login");
        type("xt_edit_account", username);
        type("xt_edit_password", password);
        click("xt_tv_login");
    }

    /**
     * Picks the menu tab at this position.
     */
    protected void menuTab(int position) {
        ListView tabs = view("menu_list_view");
        tabs.performItemClick(tabs.getChildAt(position), position, position);
        idle();
    }

    /**
     * Presses the game's "recharge" and fills the SDK's order form as the player would: a ￥6
     * 钻石x60 for role r1 (勇者) on server 1 (一区).
     */
    protected void rechargeTypedOrder() {
        press("recharge");
        type("game_order_edit_goods_name", "钻石x60");
        type("game_order_edit_goods_description", "60颗钻石");
        type("game_order_edit_goods_price", "6");
        type("game_order_edit_service_id", "1");
        type("game_order_edit_service_name", "一区");
        type("game_order_edit_role_id", "r1");
        type("game_order_edit_role_name", "勇者");
        click("game_order_edit_confirm");
    }

    /**
     * Waits until the order screen has loaded the vouchers, then the coupons.
     */
    protected void awaitOrderScreen() {
        final TextView coupons = view("xt_tv_coupon_num");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coupons.getText().toString().startsWith("共");
            }
        }, "vouchers and coupons");
    }

    /**
     * Leaves the order screen unpaid with its toolbar's back arrow.
     */
    protected void leaveOrderScreen() {
        ViewGroup toolbar = view("game_order_pay_toolbar");
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Pays the whole price by the preselected third-party method and returns once the QR code is
     * shown.
     */
    protected void payAllByQrCode() {
        payAllByThirdParty();
        view("scan_qr_code");
    }

    /**
     * On the loaded order screen, pays the whole price by the preselected third-party method: the
     * platform coins and the preselected voucher are dropped.
     */
    protected void payAllByThirdParty() {
        awaitOrderScreen();
        click("xt_layout_over_pay");
        ListView vouchers = view("xt_list_view_voucher");
        vouchers.performItemClick(vouchers.getChildAt(0), 0, 0);
        click("xt_tv_pay");
        click("pay_method_confirm");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper's clock run on (delayed messages, e.g. the auto-login delay).
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper until the condition holds, while worker threads (HTTP, database) run.
     */
    protected static void waitFor(Callable<Boolean> condition, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The shown view with this id name in the topmost window holding one, or null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(String idName) {
        idle();
        int id = ResHelper.getId(activity, idName);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            View view = root == null || id == 0 ? null : shown(root, id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for the shown view with this id name.
     */
    protected <T extends View> T view(final String idName) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(idName) != null;
            }
        }, "view " + idName);
        return find(idName);
    }

    protected void click(String idName) {
        view(idName).performClick();
        idle();
    }

    protected void type(String idName, String text) {
        EditText edit = view(idName);
        edit.setText(text);
        idle();
    }
}
