/*
 * Keys for the hint map passed to QRCodeWriter.encode.
 */
package com.ixtalor.sdk.core.zxing;

/**
 * 二维码编码配置项
 * <p>
 * The names equal zxing's own, so QRCodeWriter maps them by name.
 */
public enum EncodeHintType {
    CHARACTER_SET,
    ERROR_CORRECTION,
    MARGIN,
    QR_VERSION
}
