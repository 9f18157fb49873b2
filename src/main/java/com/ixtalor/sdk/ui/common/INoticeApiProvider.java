package com.ixtalor.sdk.ui.common;

import android.app.Activity;

/**
 * 进入游戏时的公告
 */
public interface INoticeApiProvider {

    /**
     * 获取当前账号的公告，有则在 activity 上弹出
     */
    void getNoticeContent(Activity activity);
}
