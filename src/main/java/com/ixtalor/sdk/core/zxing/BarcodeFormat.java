/*
 * The barcode formats this wrapper passes to zxing by name; only QR codes.
 */
package com.ixtalor.sdk.core.zxing;

/**
 * 码制格式
 */
public enum BarcodeFormat {
    QR_CODE
}
