/*
 * An immutable result that pairs a success or failure code with a message. Because the constructor
 * is private, instances are built only through the two factories.
 */
package com.weltania.android.bean;

/**
 * Result of a WeltaNia step: a code plus a message.
 */
public class WeltaNiaState {

    public enum Code {
        success, failure
    }

    /** 结果代码 */
    private final Code code;
    /** 结果信息 */
    private final String msg;

    private WeltaNiaState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static WeltaNiaState ofSuccess(String msg) {
        return new WeltaNiaState(Code.success, msg);
    }

    public static WeltaNiaState ofFailure(String msg) {
        return new WeltaNiaState(Code.failure, msg);
    }

    public Code getCode() {
        return code;
    }

    /**
     * Both factories always set a code, so this check never meets a null code. The message,
     * however, is null whenever a caller passes null.
     */
    public boolean isSuccess() {
        return code == Code.success;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "WeltaNiaState{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
