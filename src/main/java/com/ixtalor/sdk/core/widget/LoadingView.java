/*
 * Spinner that draws a 270 degree arc whose start angle comes from the clock, redrawing itself
 * every frame while running.
 */
package com.ixtalor.sdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转的加载圈
 * <p>
 * It turns on its own whenever it is drawn, i.e. while visible and attached; stop() holds it
 * still until start().
 */
public class LoadingView extends View {
    /**
     * One full turn takes this many milliseconds.
     */
    private static final int TURN_DURATION = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * 0 means measure normally from the layout's spec.
     */
    private int size;
    private boolean running = true;
    private float angle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0XFF888888);
    }

    /**
     * @param size 宽高，px
     */
    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        running = true;
        // Restarts the frame loop, which stops scheduling itself while not running.
        invalidate();
    }

    public void stop() {
        // Needs no invalidate: the next draw keeps the last angle and schedules nothing more.
        running = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size > 0) {
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        // Stroke is a tenth of the smaller side; for 100 px the rectangle runs 10 to 90, leaving 5
        // px outside the line.
        float stroke = side / 10;
        paint.setStrokeWidth(stroke);
        arcRect.set(stroke, stroke, side - stroke, side - stroke);
        // Centres the square in a view that is not square.
        arcRect.offset((getWidth() - side) / 2, (getHeight() - side) / 2);
        if (running) {
            // Taken from the clock, not the frame count, so the speed does not depend on frame
            // rate: at 1250 ms it is 360·250/1000 = 90 degrees.
            angle = 360f * (SystemClock.uptimeMillis() % TURN_DURATION) / TURN_DURATION;
            postInvalidateOnAnimation();
        }
        canvas.drawArc(arcRect, angle, 270, false, paint);
    }
}
