/*
 * A base checked exception for read failures. fillInStackTrace returns null without capturing a
 * trace. The protected NO_TRACE and isStackTrace are left for subclasses.
 */
package com.ixtalor.sdk.core.zxing;

public abstract class ReaderException extends Exception {

    protected static final StackTraceElement[] NO_TRACE = new StackTraceElement[0];

    /**
     * Starts true only when the surefire.test.class.path property exists at class load.
     */
    protected static boolean isStackTrace = System.getProperty("surefire.test.class.path") != null;

    ReaderException() {
    }

    ReaderException(Throwable cause) {
        super(cause);
    }

    public static void setStackTrace(boolean stackTrace) {
        ReaderException.isStackTrace = stackTrace;
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        // 不填充堆栈信息，直接返回null
        return null;
    }

}
