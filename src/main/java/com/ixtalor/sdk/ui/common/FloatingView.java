/*
 * Draws a fixed-size orange circle with white initials centred in it. The view always measures to
 * that size, whatever the parent's constraints are.
 */
package com.ixtalor.sdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ixtalor.sdk.core.util.DisplayHelper;

/**
 * The float ball: a fixed 48dp round badge drawn in code. Dragging and edge snapping belong to
 * FloatWindow; this view only has to be clickable.
 */
public class FloatingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public FloatingView(Context context) {
        super(context);
        // 48dp is converted to pixels once, and both the measured width and height use it.
        size = DisplayHelper.dp2px(context, 48);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are ignored, so a parent can neither stretch nor shrink the ball.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = size / 2f;
        paint.setColor(0xFFF67940);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 0.7f);
        // The baseline is the centre minus half of descent plus ascent. Because ascent is
        // negative, this centres the glyphs vertically.
        canvas.drawText("XT", radius, radius - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
