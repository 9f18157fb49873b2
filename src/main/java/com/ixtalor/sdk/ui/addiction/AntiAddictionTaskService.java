/*
 * Polls the server for the player's online-time state while bound. startTask records identity and
 * schedules message 1001 on an ActionTaskHandler, either at once or after a random delay. onTask
 * posts the account token, and prepare turns the JSON reply into a ResultBody. onSuccess, onError
 * and onCancelled then decide whether to schedule the next poll. A nonzero state with a callback
 * set signals the callback and ends polling; other outcomes reschedule, and an empty token stops
 * the service.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.ActionTaskHandler;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * 防沉迷时长定时检测任务服务
 */
public class AntiAddictionTaskService extends Service implements ActionTaskHandler.OnTaskCallbacks, Callback.PrepareCallback<String, ResultBody<Integer>> {
    public static final int POLLING_WORKER_WHAT = 1001;
    private static final String TAG = "防沉迷：";
    private final ThreadLocalRandom random = ThreadLocalRandom.current();
    private final AtomicReference<ActionTaskHandler> taskHandlerRef = new AtomicReference<>();
    private OnAntiAddictionWorkerCallback callback;
    /**
     * Kept from the last startTask call and handed back through onAntiAddiction when a limit is
     * reached.
     */
    private boolean identity;

    /**
     * 服务初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d("防沉迷服务创建完成!");
        ActionTaskHandler handler = new ActionTaskHandler();
        handler.setCallbacks(this);
        taskHandlerRef.set(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AntiAddictionBinder();
    }

    /**
     * 设置防沉迷监听回调
     */
    public void setOnAntiAddictionCallback(OnAntiAddictionWorkerCallback callback) {
        this.callback = callback;
    }

    /**
     * 服务销毁
     */
    @Override
    public void onDestroy() {
        LogHelper.d(TAG + "关闭");
        try {
            if (null != getHandler()) {
                // Clears any pending poll so that no check fires after destruction.
                getHandler().removeTask(POLLING_WORKER_WHAT);
            }
        } catch (Exception e) {
            LogHelper.d(TAG + "关闭时异常，异常信息：" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * 获取任务对象
     *
     * @return 返回任务对象
     */
    private ActionTaskHandler getHandler() {
        if (null == taskHandlerRef.get()) {
            ActionTaskHandler handler = new ActionTaskHandler();
            handler.setCallbacks(this);
            taskHandlerRef.set(handler);
        }
        return taskHandlerRef.get();
    }

    /**
     * 启动防沉迷时长检测任务
     *
     * @param identity 玩家实名状态
     * @param delayed  是否延迟执行检测任务
     */
    public void startTask(boolean identity, boolean delayed) {
        LogHelper.d(TAG + "启动防沉迷任务 ——> 玩家实名状态：" + identity + "是否延迟执行防沉迷任务：" + delayed);
        this.identity = identity;
        // 发送在线时长检测任务
        sendPollingTask(delayed);
    }

    /**
     * 随机4—6分钟发送在线时长检测任务
     *
     * @param delayed 是否延迟执行检测任务
     */
    private void sendPollingTask(boolean delayed) {
        // 生成随机时间
        int randomTime = (((random.nextInt(4, 6) * 1000 * 60)));
        // nextInt(4, 6) excludes its upper bound, so the delay is 4 or 5 minutes, that is 240000
        // or 300000 ms.
        try {
            ActionTaskHandler taskHandler = getHandler();
            // Any pending poll is removed first, so at most one check is queued however often this
            // runs.
            taskHandler.removeTask(POLLING_WORKER_WHAT);
            if (!delayed) {
                taskHandler.startTask(POLLING_WORKER_WHAT, 0);
            } else {
                taskHandler.startTask(POLLING_WORKER_WHAT, randomTime);
            }
        } catch (Exception e) {
            // On a scheduling failure, a new handler replaces the stored one and always uses the
            // random delay, whatever delayed was.
            ActionTaskHandler taskHandler = new ActionTaskHandler();
            taskHandler.startTask(POLLING_WORKER_WHAT, randomTime);
            taskHandler.setCallbacks(AntiAddictionTaskService.this);
            taskHandlerRef.set(taskHandler);
        }

    }

    /**
     * 服务启动
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY matters only when the service is started rather than just bound; it asks
        // the system to recreate it after a kill.
        return Service.START_STICKY;
    }

    /**
     * 任务回调接口：
     * 实现查询防沉迷在线时长的任务
     */
    @Override
    public void onTask(Message message) {
        if (message.what == POLLING_WORKER_WHAT) {
            LogHelper.d(TAG + "请求在线时长API");
            String token = AccountManager.with().getToken();
            // Without a token there is nothing to query, so the pending poll is removed and
            // stopSelf is called.
            if (TextHelper.isEmpty(token)) {
                getHandler().removeTask(POLLING_WORKER_WHAT);
                stopSelf();
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("token", token);
                // This service is the request's callback, so the reply comes back through prepare
                // and then onSuccess, onError or onCancelled.
                ClientRequest.with().post(HostConstants.getUserIndulgeNew, params, this);
            }
        }
    }

    /**
     * 数据解析接口
     */
    @Override
    public ResultBody<Integer> prepare(String result) throws Throwable {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        JSONObject data = jsonObject.optJSONObject("data");
        // Example: {"code":1,"data":{"code":2}} yields data 2 with code 1. A code-1 reply with no
        // data object yields 0. Any other top-level code builds the result from code and msg only.
        if (code == 1) {
            int intData = null != data ? data.optInt("code") : 0;
            return ResultBody.create(intData, code, msg);
        } else {
            return ResultBody.create(code, msg);
        }
    }

    /**
     * 数据解析成功
     */
    @Override
    public void onSuccess(ResultBody<Integer> resultBody) {
        // 判断是否有轮询判断数据
        if (resultBody.getCode() == 1) {
            // 玩家在线状态
            int onlineState = resultBody.getData();
            if (null != callback) {
                // 通知在线时长
                callback.onlineTimeState(onlineState);
            }
            // Polling stops only when the state is nonzero and a callback is set; a nonzero state
            // with no callback reschedules like state 0. Example: state 2 reports 2, fires
            // onAntiAddiction(identity) and schedules nothing more.
            if (0 != onlineState && null != callback) {
                // 触发防沉迷限制
                callback.onAntiAddiction(identity);
                //任务结束，不在发送任务
            } else {
                sendPollingTask(true);
            }
        } else {
            LogHelper.d(TAG + "继续轮询任务" + resultBody.getMsg());
            sendPollingTask(true);
        }
    }

    /**
     * 数据解析：失败或错误
     */
    @Override
    public void onError(Throwable error, boolean isOnCallback) {
        // Network or parse failures never end polling; the next check follows the random delay.
        sendPollingTask(true);
    }

    /**
     * 数据解析：取消
     */
    @Override
    public void onCancelled(Callback.CancelledException cex) {
        sendPollingTask(true);
    }

    /**
     * onBind returns this binder, so a caller in the same process can reach this service instance
     * directly.
     */
    public class AntiAddictionBinder extends Binder {
        /**
         * 获取当前服务对象
         */
        public AntiAddictionTaskService getService() {
            return AntiAddictionTaskService.this;
        }
    }
}
