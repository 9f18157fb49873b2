package com.ixtalor.sdk.core.zxing;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixtalor.sdk.core.zxing.common.BitMatrix;
import com.ixtalor.sdk.core.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * <p>
 * 生成二维码数据
 * </p>
 */
public class QRCodeHelper {

    /**
     * 生成二维码Bitmap
     *
     * @param content   需要生成的内容
     * @param widthPix  图片宽度
     * @param heightPix 图片高度
     * @param margin    边框距，留白区域
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String margin) {
        // Uses UTF-8, error correction level L, black on white, and leaves the version to the
        // encoder.
        return createQRCodeBitmap(content, widthPix, heightPix, "UTF-8", "L", "", margin, 0xff000000, 0xffffffff);
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content   需要生成的内容
     * @param widthPix  图片宽度
     * @param heightPix 图片高度
     * @param version   二维码版本
     * @param margin    边框距，留白区域
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String version, String margin) {
        return createQRCodeBitmap(content, widthPix, heightPix, "UTF-8", "L", version, margin, 0xff000000, 0xffffffff);
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content         需要生成的内容
     * @param widthPix        图片宽度
     * @param heightPix       图片高度
     * @param characterSet    字符转码格式
     * @param errorCorrection 纠错等级
     * @param version         二维码版本
     * @param margin          边框距，留白区域
     * @param color_black     黑块颜色
     * @param color_white     白块颜色
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String characterSet, String errorCorrection,
                                            String version, String margin, int color_black, int color_white) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            // Returns null instead of throwing for empty content, a negative size, or a failed
            // encode.
            return null;
        }

        // 宽和高>=0
        if (widthPix < 0 || heightPix < 0) {
            return null;
        }
        try {
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // An empty or null string leaves that hint out, so the encoder uses its own default.
            if (!TextUtils.isEmpty(characterSet)) {
                // 字符转码格式设置
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                // 容错级别设置
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (!TextUtils.isEmpty(margin)) {
                // 空白边距设置
                hints.put(EncodeHintType.MARGIN, margin);
            }
            if (!TextUtils.isEmpty(version)) {
                // 二维码尺寸设置
                hints.put(EncodeHintType.QR_VERSION, version);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Pixels are stored row by row: with width 200, (5, 2) goes to index 405.
                        pixels[y * widthPix + x] = color_black;//黑色色块像素设置
                    } else {
                        pixels[y * widthPix + x] = color_white;// 白色色块像素设置
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride equals widthPix because rows are packed with no padding.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

}
