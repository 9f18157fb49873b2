/*
 * Checked exception for database failures, carrying a message or a wrapped cause.
 */
package com.ixtalor.sdk.core.ex;

/**
 * 数据库操作异常
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
