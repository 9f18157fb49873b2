package com.ixtalor.sdk.open;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.report.ReportTaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logged-in player's role report, start task, exit and logout, through the example game.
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
    public void startTaskShowsTheNoticeAndReportsTheStartAgainAfterTheDelayAndLogoutReportsTheStop() {
        runReportService();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        loginWithAccount("test01", "abc123");
        final String token = AccountManager.with().getToken();
        // The SDK starts the task itself after the login's real-name check, whose reply may come
        // after the login's; its report goes out 100 ms later.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idleFor(100);
                return server.received("real_report").size() == 1 && server.received("getNotice").size() == 1;
            }
        }, "the SDK's own start report and notice");
        // Then the game's button starts it.
        press("start task");
        idleFor(100);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("real_report").size() == 2 && server.received("getNotice").size() == 2;
            }
        }, "start reports and notices");
        waitForScheduledReports(4);
        assertEquals("欢迎", ((TextView) view("xt_msg_alert_title")).getText().toString());
        assertEquals("1", server.received("real_report").get(1).get("bt"));
        assertEquals(token, server.received("real_report").get(1).get("token"));
        // The server's data_code 1 asks for the next online report once the delay has passed.
        idleFor(9 * 60 * 1000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("real_report").size() == 3;
            }
        }, "the next online report");
        assertEquals("1", server.received("real_report").get(2).get("bt"));
        assertEquals(token, server.received("real_report").get(2).get("token"));
        // With the phone-state permission, every report names the device by its Android ID.
        assertEquals("device-1", server.received("real_report").get(1).get("di"));
        assertEquals("device-1", server.received("real_report").get(2).get("di"));
        waitForScheduledReports(5);
        press("logout");
        waitForLog("logout: 1");
        assertFalse(AccountManager.with().isAuthToken());
        idleFor(500);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received("logout").size() == 1 && server.received("getUserLogintimeSum").size() == 1
                        && server.received("real_report").size() == 4;
            }
        }, "offline, logout and stop report requests");
        assertEquals(token, server.received("logout").get(0).get("token"));
        assertEquals("0", server.received("real_report").get(3).get("bt"));
        assertEquals(token, server.received("real_report").get(3).get("token"));
    }

    /**
     * Waits until the report service has scheduled this many reports, which it does on each send
     * and on each reply that asks for the next one: a reply still on its way would reschedule the
     * pending report.
     */
    private static void waitForScheduledReports(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int scheduled = 0;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XTSDK-v2.1.5")) {
                    if (item.msg.startsWith("Pi上报任务消息延迟时间")) {
                        scheduled++;
                    }
                }
                return scheduled == count;
            }
        }, count + " scheduled reports");
    }

    /**
     * Has the system run the SDK's report service, as Android does when register binds it: the
     * binding hands over the service's binder and the service is listed as running.
     */
    private void runReportService() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, ReportTaskService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.buildService(ReportTaskService.class).create().get().onBind(null));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }
}
