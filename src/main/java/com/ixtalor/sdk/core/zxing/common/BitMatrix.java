/*
 * Wraps a zxing BitMatrix so callers can read QR modules by x and y without depending on zxing
 * types.
 */
package com.ixtalor.sdk.core.zxing.common;

/**
 * 位矩阵，包装zxing的BitMatrix
 */
public final class BitMatrix {

    private final com.google.zxing.common.BitMatrix matrix;

    public BitMatrix(com.google.zxing.common.BitMatrix matrix) {
        this.matrix = matrix;
    }

    /**
     * @return true 为黑色模块
     */
    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }
}
