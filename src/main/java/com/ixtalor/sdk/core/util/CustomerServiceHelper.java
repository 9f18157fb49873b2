/*
 * Starts the app whose package is QQ_PACKAGE through its launch intent, logging instead of
 * throwing when it cannot be started.
 */
package com.ixtalor.sdk.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * 客服联系方式
 */
public final class CustomerServiceHelper {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * 打开QQ（调用方已确认QQ已安装）
     */
    public static void startQQService(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        // No launch intent means the package is missing or has no launcher activity.
        if (intent == null) {
            LogHelper.e("QQ客户端无法启动");
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(e.getMessage());
        }
    }
}
