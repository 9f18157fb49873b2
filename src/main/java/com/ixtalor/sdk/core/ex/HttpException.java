/*
 * Checked exception for a failed HTTP request, carrying only a message.
 */
package com.ixtalor.sdk.core.ex;

/**
 * HTTP 请求失败（非成功状态码）；消息直接展示给用户
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
