/*
 * Logs HTTP request lifecycle events through Android debug logging, but only while the SDK reports
 * debug mode. A single shared instance serves as the request tracker. Start events log the URI and
 * method, followed by either the query or the body parameters. Success, error and cancellation
 * events log the request URI with the outcome, and the remaining callbacks do nothing.
 */
package com.ixtalor.sdk.core.http;

import android.util.Log;

import com.ixtalor.sdk.core.http.app.RequestTracker;
import com.ixtalor.sdk.core.http.request.UriRequest;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.open.XTSDKApi;

/**
 * Http请求日志调试
 */
public class HttpLoggerWrapper implements RequestTracker {

    private static volatile HttpLoggerWrapper wrapper;

    /**
     * Double-checked locking on the volatile field ensures that concurrent first calls create only
     * one instance.
     */
    public static HttpLoggerWrapper with() {
        if (wrapper == null) {
            synchronized (HttpLoggerWrapper.class) {
                if (null == wrapper) {
                    wrapper = new HttpLoggerWrapper();
                }
            }
        }
        return wrapper;
    }

    @Override
    public void onStart(RequestParams params) {
        print("请求地址：" + params.getUri() + "  " + params.getMethod().name());
        // Only GET logs query parameters and only POST logs body parameters; any other method logs
        // just the address line.
        if (params.getMethod() == HttpMethod.GET) {
            for (KeyValue value : params.getQueryStringParams()){
                print("请求参数：" + value.key + " = " + value.value);
            }
        }else if (params.getMethod() == HttpMethod.POST) {
            for (KeyValue value : params.getBodyParams()){
                print("请求参数：" + value.key + " = " + value.value);
            }
        }
    }

    @Override
    public void onWaiting(RequestParams params) {

    }

    @Override
    public void onRequestCreated(UriRequest request) {

    }

    @Override
    public void onSuccess(UriRequest request, Object result) {
        print("请求结果：" + request.getRequestUri() + " success " + result.toString());
    }

    @Override
    public void onCache(UriRequest request, Object result) {

    }

    @Override
    public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {
        // The isCallbackError flag does not change the output, so both kinds of error are logged
        // identically.
        print("请求结果：" + request.getRequestUri() + " error " + ex.toString());
    }

    @Override
    public void onCancelled(UriRequest request) {
        print("取消请求：" + request.getRequestUri());
    }

    @Override
    public void onFinished(UriRequest request) {

    }

    private void print(String msg) {
        // Debug mode is checked on every message, so toggling it affects the very next log line.
        if (XTSDKApi.isDebug()) {
            Log.d("XTSDK-v2.1.5", msg);
        }
    }
}
