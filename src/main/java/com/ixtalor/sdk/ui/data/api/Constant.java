/*
 * Holds the SDK's permission list and payment method codes, and wraps two device actions: opening
 * a 3011APP page through its custom-scheme link, and checking by package name whether WeChat or
 * Alipay is installed.
 */
package com.ixtalor.sdk.ui.data.api;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 常量与3011APP、第三方支付应用相关工具
 */
public class Constant {

    /** SDK 启动时申请的权限（见权限说明弹窗） */
    public static List<String> PERMISSION = Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /** 支付方式编码，与服务器 pay_code 一致 */
    public static String PAYMENT_METHOD_ALIPAY = "alipay";
    public static String PAYMENT_METHOD_WECHAT = "wxpay";

    /** 3011APP 页面链接，%s 为页面名（authorization、gamedetails、homepage、commoditydetails） */
    private static final String APP_AUTH_URL = "xt3011://gameapp/open?page=%s";

    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";

    public static String getAppAuthUrl() {
        return APP_AUTH_URL;
    }

    /**
     * 打开3011APP的指定页面，未安装时提示
     */
    public static void start3011APP(Activity activity, String url) {
        // When no installed app handles the xt3011 scheme, this throws ActivityNotFoundException,
        // which is taken to mean the app is missing. Other exceptions still propagate.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastHelper.show("请先安装3011APP");
        }
    }

    public static boolean isWeChatInstalled() {
        // Uses the application context rather than an Activity, so the check works outside any
        // screen.
        return DeviceHelper.isInstalled(ApplicationWrapper.context(), PACKAGE_WECHAT);
    }

    public static boolean isAliPayInstalled() {
        return DeviceHelper.isInstalled(ApplicationWrapper.context(), PACKAGE_ALIPAY);
    }
}
