/*
 * The two request methods a RequestParams can carry.
 */
package com.ixtalor.sdk.core.http;

/**
 * 请求方法
 */
public enum HttpMethod {
    GET, POST
}
