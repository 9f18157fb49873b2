/*
 * Receives page start and finish events from the payment web page, and reports through a boolean
 * whether a third-party payment URL was handled.
 */
package com.ixtalor.sdk.ui.payment.callback;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 网页支付页面的加载事件
 */
public interface OnWebPayCallbacks {

    void onStart(WebView view, String url, Bitmap favicon);

    void onFinished(WebView view, String url);

    /**
     * 拉起第三方支付APP
     *
     * @return 是否已处理该url
     */
    boolean onStartThirdPayApplication(String url, String errorMsg);
}
