/*
 * Declares the online-time polling task and its alerts. The setters return the provider itself, so
 * flags can be chained before a task is started. A started task is ended with a context, and
 * onDestroy releases the provider.
 */
package com.ixtalor.sdk.ui.addiction;

import android.content.Context;

/**
 * 防沉迷：在线时长轮询任务与提示框。设置方法返回自身以便链式调用
 */
public interface IAntiAddictionProvider {

    IAntiAddictionProvider setVisitors(boolean visitors);

    IAntiAddictionProvider setOnlineTimeOut(boolean onlineTimeOut);

    IAntiAddictionProvider setTimeOutType(boolean timeOutType);

    /**
     * @param identity 是否已实名
     */
    void startTask(boolean identity);

    void startTask(boolean identity, boolean delayed);

    void finishTask(Context context);

    void showAntiAddictionAlertDialog(Context context, boolean playerIdentity, boolean isOnlineTimeOut);

    void showNonRealNamePlayerTimeOutOnlineDialog(Context context);

    void showRealNamePlayerOnlineTimeOutDialog(Context context);

    void onDestroy();
}
