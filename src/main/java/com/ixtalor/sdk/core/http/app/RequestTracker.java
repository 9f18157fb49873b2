/*
 * Callbacks for each stage of a request, from waiting and start through creation, cached or real
 * result, cancel or error, to finish; the early stages receive the parameters, the later ones the
 * created UriRequest.
 */
package com.ixtalor.sdk.core.http.app;

import com.ixtalor.sdk.core.http.RequestParams;
import com.ixtalor.sdk.core.http.request.UriRequest;

/**
 * 请求生命周期监听；ClientRequest 只调用 onStart、onSuccess、onError
 */
public interface RequestTracker {

    void onWaiting(RequestParams params);

    void onStart(RequestParams params);

    void onRequestCreated(UriRequest request);

    void onCache(UriRequest request, Object result);

    void onSuccess(UriRequest request, Object result);

    void onCancelled(UriRequest request);

    void onError(UriRequest request, Throwable ex, boolean isCallbackError);

    void onFinished(UriRequest request);
}
