/*
 * Encodes text as a QR code. It translates this package's format and hint enums into zxing's by
 * name, calls zxing's QRCodeWriter, and wraps the result in the local BitMatrix. Errors from zxing
 * are rethrown as the local WriterException.
 */
package com.ixtalor.sdk.core.zxing.qrcode;

import com.ixtalor.sdk.core.zxing.BarcodeFormat;
import com.ixtalor.sdk.core.zxing.EncodeHintType;
import com.ixtalor.sdk.core.zxing.WriterException;
import com.ixtalor.sdk.core.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码编码，交由zxing完成
 */
public final class QRCodeWriter {

    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        // An empty EnumMap is passed even when hints is null, so zxing always gets a non-null map.
        Map<com.google.zxing.EncodeHintType, Object> zxingHints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
        if (hints != null) {
            for (Map.Entry<EncodeHintType, ?> hint : hints.entrySet()) {
                // Every key needs a constant of the same name in zxing's EncodeHintType, and
                // values pass through unchanged, so they must be of the type zxing expects for
                // that hint.
                zxingHints.put(com.google.zxing.EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
            }
        }
        try {
            return new BitMatrix(new com.google.zxing.qrcode.QRCodeWriter().encode(contents,
                    com.google.zxing.BarcodeFormat.valueOf(format.name()), width, height, zxingHints));
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            // zxing rejects empty content or a bad hint with IllegalArgumentException.
            throw new WriterException(e);
        }
    }
}
