/*
 * Connects the anti-addiction polling service to the alerts shown when a limit is reached. The
 * constructor binds AntiAddictionTaskService through one AntiAddictionTaskConnection, held both in
 * the lazy field and in aaServiceConnectionRegister. It gives the connection a callback that
 * forwards online-state reports to CoreDispatcher and opens an alert when the service signals a
 * limit. startTask passes through the connection. The alert methods build Builders whose listeners
 * log out, finish the alert or open real-name verification, and they read or reset the visitors,
 * onlineTimeOut and timeOutType flags.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ServiceHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 防沉迷Provider类
 */
public class AntiAddictionProvider implements IAntiAddictionProvider {
    private AntiAddictionTaskConnection taskConnection;
    private final AtomicReference<AntiAddictionTaskConnection> aaServiceConnectionRegister = new AtomicReference<>(null);
    private boolean onlineTimeOut;
    private boolean visitors;
    private boolean timeOutType;

    /**
     * 防沉迷构造函数
     */
    public AntiAddictionProvider() {
        final Context context = ApplicationWrapper.context();
        // 初始化防沉迷服务连接参数
        final AntiAddictionTaskConnection taskConnection = getAntiAddictionService();
        // 设置防沉迷服务连接信息
        aaServiceConnectionRegister.set(taskConnection);
        // 绑定防沉迷任务服务
        ServiceHelper.bindService(AntiAddictionTaskService.class, taskConnection, Context.BIND_AUTO_CREATE);
        // 设置防沉迷请求任务回调监听
        taskConnection.setTaskServiceCallback(new OnAntiAddictionWorkerCallback() {
            @Override
            public void onlineTimeState(int status) {
                CoreDispatcher.with().notifyOnlineTimeState(status);
            }

            @Override
            public void onAntiAddiction(boolean playerIdentity) {
                LogHelper.e("弹出防沉迷警告弹框");
                // Service-triggered alerts pass false for isOnlineTimeOut and the identity the
                // service was last started with.
                showAntiAddictionAlertDialog(context, playerIdentity, false);
            }
        });
    }

    /**
     * 设置是否是游客登录
     *
     * @param visitors 是否是游客登录
     */
    @Override
    public IAntiAddictionProvider setVisitors(boolean visitors) {
        this.visitors = visitors;
        return this;
    }

    /**
     * 设置是否是在线超时警告
     *
     * @param onlineTimeOut 是否是在线超时（true：在线超时警告，false：未在线超时警告）
     */
    @Override
    public IAntiAddictionProvider setOnlineTimeOut(boolean onlineTimeOut) {
        this.onlineTimeOut = onlineTimeOut;
        return this;
    }

    /**
     * 设置超时警告类型
     *
     * @param timeOutType 是否是超时警告类型（true：超时警告，false：提示警告）
     */
    @Override
    public IAntiAddictionProvider setTimeOutType(boolean timeOutType) {
        this.timeOutType = timeOutType;
        return this;
    }

    /**
     * 启动防沉迷时长检测任务
     *
     * @param identity 玩家实名状态
     */
    @Override
    public void startTask(boolean identity) {
        // This form always schedules with the random delay, so the first check does not run at
        // once.
        startTask(identity, true);
    }

    /**
     * 启动防沉迷时长检测任务
     *
     * @param identity 玩家实名状态
     * @param delayed  是否延迟执行检测任务
     */
    @Override
    public void startTask(boolean identity, boolean delayed) {
        // Returns silently while the service is not yet bound, so a call made right after
        // construction may schedule nothing.
        getAntiAddictionService().startTask(identity, delayed);
    }

    /**
     * 获取防沉迷服务连接信息
     *
     * @return 获取防沉迷服务连接信息
     */
    private AntiAddictionTaskConnection getAntiAddictionService() {
        if (null == taskConnection) {
            taskConnection = new AntiAddictionTaskConnection();
        }
        return taskConnection;
    }

    /**
     * 结束计时任务
     *
     * @param context 上下文对象
     */
    @Override
    public void finishTask(Context context) {
        // A null context or no registered connection skips the unbind.
        if (null != aaServiceConnectionRegister.get() && null != context) {
            ServiceHelper.unbindService(aaServiceConnectionRegister.get());
        }
    }

    /**
     * 显示防沉迷提示警告框
     *
     * @param context        上下文对象
     * @param playerIdentity 玩家实名状态（true：实名玩家，false：非实名玩家）
     * @param isOnlineTimeOut      是否是在线超时配置
     */
    @Override
    public void showAntiAddictionAlertDialog(Context context, boolean playerIdentity, boolean isOnlineTimeOut) {
        LogHelper.d("防沉迷警告弹框，玩家在线时长触发防沉迷限制");
        // Identity true gives an HTML description under a protection title with only a close
        // button. Identity false gives plain online-time-out text with both buttons, and cancel is
        // labelled for real-name verification.
        String message = ResHelper.getString(context, playerIdentity ? "xt_string_anti_addiction_description" : "xt_string_online_time_out");
        AntiAddictionAlertDialog.Builder builder = new AntiAddictionAlertDialog.Builder();
        builder.setTitle(playerIdentity ? "防沉迷保护提示" : "操作提示")
                .setContent(message, playerIdentity).setCancelButtonEnable(!playerIdentity);
        // This listener is reachable only when playerIdentity is false, since cancel is hidden
        // otherwise. It finishes the alert, sets visitors true and the other two flags false, then
        // opens real-name verification.
        builder.setCancelButton("实名认证", new Callback.Callable<Activity>() {
            @Override
            public void call(Activity activity) {
                activity.finish();
                // 设置玩家实名状态
                setVisitors(true);
                // 设置在线超时状态
                setOnlineTimeOut(false);
                //设置超时警告为提示警告
                setTimeOutType(false);
                // 弹出实名认证弹框
                CoreDispatcher.with().showRealNameAlertDialog(activity, true, false, false);
            }
        });
        // Confirm logs the player out before finishing the alert, whichever identity was passed.
        builder.setConfirmButtonEnable(true)
                .setConfirmButton(playerIdentity ? "关闭" : "我知道了", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        XTSDKApi.with().logout();
                        activity.finish();
                    }
                }).show();
    }

    /**
     * 未实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框
     *
     * @param context 上下文对象
     */
    @Override
    public void showNonRealNamePlayerTimeOutOnlineDialog(Context context) {
        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框");
        // timeOutType picks both message and label. The listener reads the field again at click
        // time, so a change between show and click switches the action.
        String message = ResHelper.getString(context, timeOutType ? "xt_string_online_time_out" : "xt_string_anti_addiction_text");
        AntiAddictionAlertDialog
                .Builder builder = new AntiAddictionAlertDialog.Builder().setTitle("防沉迷保护提示").setContent(message).setCancelButtonEnable(false).setConfirmButtonEnable(true)
                .setConfirmButton(timeOutType ? "实名认证" : "关闭", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity activity) {
                        if (timeOutType) {
                            setTimeOutType(true);
                            // Passes the current visitors and onlineTimeOut flags, which the
                            // real-name listener above may have reset.
                            CoreDispatcher.with().showRealNameAlertDialog(activity, visitors, onlineTimeOut, true);
                        } else {
                            XTSDKApi.with().logout();
                            activity.finish();
                        }
                    }
                });
        builder.show();
    }

    /**
     * 已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框
     *
     * @param context 上下文对象
     */
    @Override
    public void showRealNamePlayerOnlineTimeOutDialog(Context context) {
        LogHelper.d("已实名玩家在线超时，触发防沉迷警告，弹出防沉迷警告弹框");
        // The only alert that turns on the tips line; its single close button logs out.
        String message = ResHelper.getString(context, "xt_string_anti_addiction_description");
        AntiAddictionAlertDialog.Builder builder =
                new AntiAddictionAlertDialog.Builder().setTitle("防沉迷保护提示").setContent(message, true)
                        .setShowTips(true).setCancelButtonEnable(false).setConfirmButtonEnable(true).setConfirmButton("关闭", new Callback.Callable<Activity>() {
                            @Override
                            public void call(Activity activity) {
                                LogHelper.d("已实名玩家在线超时，触发防沉迷警告，点击关闭按钮");
                                XTSDKApi.with().logout();
                                activity.finish();
                            }
                        });
        builder.show();
    }

    /**
     * 销毁防沉迷服务相关资源
     */
    @Override
    public void onDestroy() {
        // Unbinds only while ServiceHelper reports the task service running.
        if (null != getAntiAddictionService() && ServiceHelper.isServiceRunning(AntiAddictionTaskService.class)) {
            // 解绑定防沉迷任务服务
            ServiceHelper.unbindService(getAntiAddictionService());
        }
    }
}
