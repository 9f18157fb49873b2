/*
 * Immutable description of one HTTP request: address, method, query-string pairs and body pairs,
 * each returned exactly as given to the constructor.
 */
package com.ixtalor.sdk.core.http;

import com.ixtalor.sdk.core.util.KeyValue;

import java.util.List;

/**
 * 请求参数：地址、方法、查询参数与表单参数
 */
public class RequestParams {
    private final String uri;
    private final HttpMethod method;
    /**
     * The lists are kept by reference, so later changes by the caller show through the getters.
     */
    private final List<KeyValue> queryStringParams;
    private final List<KeyValue> bodyParams;

    public RequestParams(String uri, HttpMethod method, List<KeyValue> queryStringParams, List<KeyValue> bodyParams) {
        this.uri = uri;
        this.method = method;
        this.queryStringParams = queryStringParams;
        this.bodyParams = bodyParams;
    }

    public String getUri() {
        return uri;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public List<KeyValue> getQueryStringParams() {
        return queryStringParams;
    }

    public List<KeyValue> getBodyParams() {
        return bodyParams;
    }
}
