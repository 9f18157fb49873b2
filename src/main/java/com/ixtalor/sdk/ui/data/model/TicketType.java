/*
 * Each state carries a fixed integer for the request; read mode, not ordinal(): USED has ordinal 1
 * but mode 2.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 优惠券、代金券状态，mode 为请求参数 type 的值
 */
public enum TicketType {
    /** 未使用 */
    UNUSED(1),
    /** 已使用 */
    USED(2),
    /** 已过期 */
    EXPIRED(3);

    public final int mode;

    TicketType(int mode) {
        this.mode = mode;
    }
}
