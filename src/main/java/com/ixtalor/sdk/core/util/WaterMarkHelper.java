/*
 * Fills a view's background with its text repeated in rows tilted 30 degrees, drawn by a private
 * Drawable that tiles the text on every draw, so it follows size changes.
 */
package com.ixtalor.sdk.core.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 水印背景
 */
public final class WaterMarkHelper {

    /**
     * 将文字倾斜平铺为View的背景；文字为空时不设置
     */
    public static void setWaterMarkBackground(View view, String text) {
        if (view == null || TextHelper.isEmpty(text)) {
            return;
        }
        // Text size is 14 dp converted to pixels for this view's screen.
        view.setBackground(new WaterMarkDrawable(text, DisplayHelper.dp2px(view.getContext(), 14)));
    }

    private static class WaterMarkDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        WaterMarkDrawable(String text, float textSize) {
            this.text = text;
            // Black with alpha 0x1A out of 0xFF, about 10% opacity, so content stays readable over
            // it.
            paint.setColor(0x1A000000);
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            // Rotating about the centre, a square as wide as the diagonal still covers the view.
            int diagonal = (int) Math.sqrt(width * width + height * height);
            // Gaps scale with text size: at 42 px each copy is followed by 126 px, and rows are
            // 210 px apart.
            float stepX = paint.measureText(text) + paint.getTextSize() * 3;
            float stepY = paint.getTextSize() * 5;
            canvas.save();
            canvas.rotate(-30, bounds.centerX(), bounds.centerY());
            // Both loops span a diagonal-wide square round the centre, e.g. 500 px for a 300x400
            // view.
            for (float y = bounds.centerY() - diagonal / 2f; y < bounds.centerY() + diagonal / 2f; y += stepY) {
                for (float x = bounds.centerX() - diagonal / 2f; x < bounds.centerX() + diagonal / 2f; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // Sets the paint's alpha outright, replacing the 0x1A from the constructor rather than
            // scaling it.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
