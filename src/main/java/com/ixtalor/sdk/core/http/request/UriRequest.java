/*
 * Base type for a created request, exposing only the address it uses.
 */
package com.ixtalor.sdk.core.http.request;

/**
 * 一次已创建的请求
 */
public abstract class UriRequest {

    public abstract String getRequestUri();
}
