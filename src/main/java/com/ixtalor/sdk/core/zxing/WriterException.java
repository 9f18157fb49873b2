/*
 * A checked exception for encoding failures; QRCodeHelper catches it, prints it and returns null.
 */
package com.ixtalor.sdk.core.zxing;

/**
 * 写入异常类
 */
public final class WriterException extends Exception {

    public WriterException() {
    }

    public WriterException(String message) {
        super(message);
    }

    /**
     * 构造方法
     *
     * @param throwable 构造异常
     */
    public WriterException(Throwable throwable) {
        super(throwable);
    }

}
