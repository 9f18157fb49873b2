/*
 * Immutable result of an operation: the two factories fix the code, so a state is always success
 * or failure, and the message is carried as given, null included.
 */
package com.quatavan.android.bean;

/**
 * Result of a step: a code plus a message.
 */
public class QuataVanState {

    public enum Code {
        success, failure
    }

    /** 结果代码 */
    private final Code code;
    /** 结果信息 */
    private final String msg;

    /**
     * Private, so instances come only from ofSuccess or ofFailure.
     */
    private QuataVanState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static QuataVanState ofSuccess(String msg) {
        return new QuataVanState(Code.success, msg);
    }

    public static QuataVanState ofFailure(String msg) {
        return new QuataVanState(Code.failure, msg);
    }

    public Code getCode() {
        return code;
    }

    /**
     * Shorthand for comparing with Code.success; a failure state returns false.
     */
    public boolean isSuccess() {
        return code == Code.success;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "QuataVanState{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
