/*
 * Bridges the provider and the bound AntiAddictionTaskService. On connection it keeps the service
 * instance from the binder and hands on the worker callback. startTask then calls through to that
 * service and does nothing until binding completes.
 */
package com.ixtalor.sdk.ui.addiction;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 防沉迷服务绑定连接类
 */
public class AntiAddictionTaskConnection implements ServiceConnection {
    private AntiAddictionTaskService taskService;
    /**
     * Held until onServiceConnected, the only place where it reaches the service.
     */
    private OnAntiAddictionWorkerCallback taskServiceCallback;

    /**
     * 设置防沉迷服务回调接口
     */
    public void setTaskServiceCallback(OnAntiAddictionWorkerCallback callback) {
        this.taskServiceCallback = callback;
    }

    /**
     * 防沉迷检测定时任务绑定服务
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A binder of another type leaves taskService null, so every later startTask call returns
        // without effect.
        if (iBinder instanceof AntiAddictionTaskService.AntiAddictionBinder) {
            // 获取任务服务对象
            taskService = ((AntiAddictionTaskService.AntiAddictionBinder) iBinder).getService();
            if (null != taskServiceCallback) {
                // 设置防沉迷任务服务回调对象
                taskService.setOnAntiAddictionCallback(taskServiceCallback);
            }
        }
    }

    /**
     * 防沉迷检测定时任务解绑服务
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * 启动防沉迷时长检测任务
     *
     * @param playerIdentity 玩家实名状态
     * @param delayed        是否延迟执行检测任务
     */
    public void startTask(boolean playerIdentity, boolean delayed) {
        if (null == taskService) {
            return;
        }
        taskService.startTask(playerIdentity, delayed);
    }
}
