/*
 * Runs a timed loop that posts the player's online state and the current account's pi and token to
 * a report endpoint. send records the state and credentials, then queues a task on the action
 * handler that runs almost at once. onTask fires the request, and a reply with code 1 and data
 * code 1 queues the next run about nine minutes later. Any other code, an error, a cancel, or
 * finding the service no longer running removes the queued task and stops the service. onlineState
 * and the two credential fields are the state shared between send and the timed task.
 */
package com.ixtalor.sdk.ui.report;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.ActionTaskHandler;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ServiceHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Pi上报任务服务
 */
public class ReportTaskService extends Service implements ActionTaskHandler.OnTaskCallbacks,
        Callback.PrepareCallback<String, ResultBody<Integer>> {

    /**
     * Message id of the polling task, used both to queue it and to cancel it.
     */
    private static final int POLLING_WORKER_WHAT = 1000;

    /**
     * 玩家在线
     */
    public static final int PLAYER_ONLINE = 1;
    /**
     * 玩家离线
     */
    public static final int PLAYER_OFFLINE = 0;

    private final ThreadLocalRandom random = ThreadLocalRandom.current();
    private final AtomicReference<ActionTaskHandler> taskHandlerRef = new AtomicReference<>();

    /**
     * 在线状态
     */
    private int onlineState;

    private String currentAccountPi = "";
    private String currentAccountToken = "";

    @Override
    public void onCreate() {
        super.onCreate();
        onlineState = PLAYER_OFFLINE;
        ActionTaskHandler actionTaskHandler = new ActionTaskHandler();
        actionTaskHandler.setCallbacks(this);
        taskHandlerRef.set(actionTaskHandler);
        LogHelper.d("上报服务创建完成!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that hands back this instance for direct calls.
        return new ReportTaskBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentAccountPi = "";
        currentAccountToken = "";
        LogHelper.e("Pi上报任务\t服务关闭");
    }

    public void send(int reportType) {
        if (getHandler() == null) return;
        // When the account manager reports that reporting is off, the state is not recorded and no
        // poll is queued.
        if (!AccountManager.with().isReport()) return;
        onlineState = reportType;
        Account account = AccountManager.with().getAccount();
        // A missing account stores empty credentials, and startReport then sends nothing because
        // the token is empty.
        currentAccountPi = account != null ? account.getPi() : "";
        currentAccountToken = account != null ? account.getToken() : "";
        getHandler().removeTask(POLLING_WORKER_WHAT);
        startPollingTask(false);
    }

    private void startPollingTask(boolean isDelay) {
        if (getHandler() == null) return;
        // nextInt(9, 10) excludes its upper bound, so delayMinutes is always 9 and millis is 9 *
        // 1000 * 60 = 540000.
        int delayMinutes = random.nextInt(9, 10);
        long millis = delayMinutes * 1000 * 60;
        LogHelper.e("Pi上报任务消息延迟时间：" + millis + "毫秒");
        try {
            getHandler().removeTask(POLLING_WORKER_WHAT);
            // A delayed start waits the full 540000 ms; otherwise the task runs after 100 ms,
            // which is how send reports at once.
            getHandler().startTask(POLLING_WORKER_WHAT, isDelay ? millis : 100);
        } catch (Exception e) {
            // If scheduling throws, a new handler replaces the stored one and is started with the
            // full delay, whatever isDelay was.
            LogHelper.e("轮询Handler" + getHandler());
            ActionTaskHandler actionTaskHandler = new ActionTaskHandler();
            actionTaskHandler.startTask(POLLING_WORKER_WHAT, millis);
            actionTaskHandler.setCallbacks(this);
            taskHandlerRef.set(actionTaskHandler);
        }
    }

    private ActionTaskHandler getHandler() {
        // Creates and stores a handler wired to this service when none is stored, then returns the
        // stored one.
        if (taskHandlerRef.get() == null) {
            ActionTaskHandler actionTaskHandler = new ActionTaskHandler();
            actionTaskHandler.setCallbacks(this);
            taskHandlerRef.set(actionTaskHandler);
        }
        return taskHandlerRef.get();
    }

    @Override
    public void onTask(Message msg) {
        switch (msg.what) {
            case POLLING_WORKER_WHAT: {
                LogHelper.e(DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "执行Pi上报任务，任务类型：" + onlineState);
                // onlineState is read when the task runs, not when it was queued.
                startReport(onlineState);
                break;
            }
        }
    }

    private void startReport(int reportType) {
        // 开启PI上报
        if (TextHelper.isEmpty(currentAccountToken))
            return;
        // This return and the token check above queue nothing further, so polling ends until the
        // next send.
        if (!AccountManager.with().isReport())
            return;
        Map<String, String> params = new HashMap<>();
        params.put("pi", currentAccountPi);
        params.put("di", DeviceHelper.getDeviceId());
        params.put("bt", String.valueOf(reportType));
        params.put("token", currentAccountToken);
        // String.replace turns every "api." in the host constant into "wapi." before posting.
        String url = HostConstants.real_report.replace("api.", "wapi.");
        // This service is the callback, so the reply is parsed by prepare and then either
        // continues the loop or stops it.
        ClientRequest.with().post(url, params, this);
    }

    @Override
    public ResultBody<Integer> prepare(String s) throws Throwable {
        JSONObject jsonObject = new JSONObject(s);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        JSONObject jsonData = jsonObject.optJSONObject("data");
        // With code 1 the data is the nested data_code, or 0 when there is no data object, and
        // onSuccess does not poll again on 0. Other codes carry only the code and message.
        if (code == 1) {
            return ResultBody.create(jsonData != null ? jsonData.optInt("data_code") : 0, code, msg);
        }
        return ResultBody.create(code, msg);
    }

    @Override
    public void onSuccess(ResultBody<Integer> result) {
        // Once this service is no longer reported running, a reply ends polling and stops it.
        if (!ServiceHelper.isServiceRunning(getClass())) {
            getHandler().removeTask(POLLING_WORKER_WHAT);
            stopSelf();
        } else {
            if (result.getCode() == 1) {
                // Data code 1 keeps polling; any other value is logged, nothing is queued, and the
                // service stays running.
                if (result.getData() == 1) {
                    startPollingTask(true);
                } else {
                    LogHelper.e(result.getMsg());
                }
            } else {
                LogHelper.e("上报PI失败:" + result.getMsg());
                getHandler().removeTask(POLLING_WORKER_WHAT);
                stopSelf();
            }
        }
    }

    @Override
    public void onError(Throwable e, boolean b) {
        LogHelper.e("上报失败：" + e.getMessage());
        // A network failure, like a cancel below, ends polling and stops the service.
        getHandler().removeTask(POLLING_WORKER_WHAT);
        stopSelf();
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        LogHelper.e("上报失败：" + e.getMessage());
        getHandler().removeTask(POLLING_WORKER_WHAT);
        stopSelf();
    }

    /**
     * Binder from onBind that gives a caller a direct reference to this service.
     */
    public class ReportTaskBinder extends Binder {
        public ReportTaskService getService() {
            return ReportTaskService.this;
        }
    }
}
