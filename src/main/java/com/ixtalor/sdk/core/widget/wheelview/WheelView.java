/*
 * Draws a vertically scrolling list of adapter items, one row each, with the current row between
 * two dividers at the centre. Dragging changes totalScrollY directly. A fling starts an
 * InertiaTimerTask on the shared timer, and messages from that thread come back to the main thread
 * through handler. After a drag or a fling, smoothScrollToItem animates to the nearest row and
 * reports getCurrentItem() to the OnItemSelectedListener. initPosition plus totalScrollY rounded
 * to whole rows gives the current item, which wraps around when looping and is clamped otherwise.
 */
package com.ixtalor.sdk.core.widget.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ixtalor.sdk.core.widget.wheelview.adapter.WheelAdapter;
import com.ixtalor.sdk.core.widget.wheelview.listener.OnItemSelectedListener;
import com.ixtalor.sdk.core.widget.wheelview.timer.InertiaTimerTask;

import java.util.Timer;

/**
 * 竖直滚轮选择器
 * <p>
 * The selected item sits between two divider lines in the centre. totalScrollY is the scroll
 * distance from initPosition: item i is drawn (i - initPosition) rows below the centre, moved up
 * by totalScrollY.
 */
public class WheelView extends View {

    public enum DividerType {
        /**
         * 分割线铺满整个宽度
         */
        FILL
    }

    /**
     * Rows shown when the height is not fixed by the layout.
     */
    private static final int VISIBLE_ITEMS = 7;
    /**
     * Runs the InertiaTimerTask of every wheel; a daemon thread, so it never keeps the process up.
     */
    private static final Timer TIMER = new Timer("WheelView", true);
    private static final int MSG_INVALIDATE = 1000;
    private static final int MSG_FLING_END = 2000;

    /**
     * Takes InertiaTimerTask's messages from the timer thread on the main thread: 1000 redraws,
     * 2000 snaps to the nearest item.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_FLING_END) {
                smoothScrollToItem();
            }
        }
    };

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final GestureDetector gestureDetector;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private InertiaTimerTask inertiaTask;
    private ValueAnimator snapAnimator;
    private boolean isOptions;
    private boolean isLoop;
    private String label;
    private int textColorCenter = 0XFF000000;
    private int textColorOut = 0XFF888888;
    private float lineSpacingMultiplier = 1.0f;
    private int initPosition;
    /**
     * volatile because another thread, for example through setTotalScrollY, may write it while
     * onDraw reads it on the main thread.
     */
    private volatile float totalScrollY;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(14);
        dividerPaint.setColor(0XFF888888);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelFuture();
                // Any running inertia task is cancelled first, so only one task moves this wheel.
                // The new task runs every 5 ms on the shared daemon timer thread.
                inertiaTask = new InertiaTimerTask(WheelView.this, velocityY);
                TIMER.scheduleAtFixedRate(inertiaTask, 0, 5);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * @return 当前选中的下标，没有数据时为0
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Example: initPosition 2, itemHeight 40, totalScrollY 75 gives round(1.875) = 2, so index
        // 4. When looping with 5 items, 7 becomes 2 and -1 becomes 4; otherwise the index is
        // clamped to 0..count-1.
        int index = initPosition + Math.round(totalScrollY / getItemHeight());
        return isLoop ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    public void setCurrentItem(int index) {
        // The index becomes the new base and the scroll restarts at 0; the selection listener is
        // not called.
        initPosition = index;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Option wheels (linked choices) show no unit label.
     */
    public void setIsOptions(boolean isOptions) {
        this.isOptions = isOptions;
    }

    /**
     * @param label 单位，显示在每项文字后
     */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * @param size sp
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        this.textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        this.textColorOut = color;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.isLoop = cyclic;
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * FILL, the only type, draws the dividers across the full width.
     */
    public void setDividerType(DividerType dividerType) {
    }

    /**
     * @param multiplier 行高与字号之比
     */
    public void setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        requestLayout();
    }

    public void cancelFuture() {
        if (inertiaTask != null) {
            inertiaTask.cancel();
            inertiaTask = null;
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public float getItemHeight() {
        // Row height in pixels: the text size, already converted from sp, times the multiplier;
        // e.g. 14 sp at density 3 is 42 px per row at multiplier 1.
        return textPaint.getTextSize() * lineSpacingMultiplier;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String getItemText(int index) {
        Object item = adapter.getItem(index);
        // A null item is shown as the text "null" through String.valueOf.
        String text = item instanceof IWheelViewItemCallback
                ? ((IWheelViewItemCallback) item).createWheelPreviewText() : String.valueOf(item);
        return isOptions || label == null ? text : text + label;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the layout. The height is seven rows unless the parent fixes it
        // (EXACTLY) or caps it (AT_MOST), in which case resolveSize takes the smaller of the two.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (getItemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // The dividers are drawn even with no items, half a row above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Whole rows scrolled, truncated toward zero, and the leftover pixels. E.g. totalScrollY
        // 100 with itemHeight 40 gives change 2 and offset 20, so row 0 draws item initPosition +
        // 2 shifted 20 px up.
        int change = (int) (totalScrollY / itemHeight);
        float offset = totalScrollY - change * itemHeight;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The rows needed to cover half the height, plus one so that rows partly visible at the
        // edges are drawn too.
        int half = (int) (getHeight() / itemHeight / 2) + 1;
        for (int row = -half; row <= half; row++) {
            int index = initPosition + change + row;
            if (isLoop) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float rowCenterY = centerY + row * itemHeight - offset;
            // Only the row whose centre lies within half a row of the middle, between the
            // dividers, gets the centre colour.
            textPaint.setColor(Math.abs(rowCenterY - centerY) < itemHeight / 2 ? textColorCenter : textColorOut);
            // ascent is negative, so subtracting (ascent + descent) / 2 moves the baseline so that
            // the glyphs are centred on rowCenterY.
            canvas.drawText(getItemText(index), getWidth() / 2f, rowCenterY - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        // Every event goes to the detector first so it can follow the whole gesture. With this
        // listener, true means a fling was just started.
        boolean isFling = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops both the inertia task and any snap animation, so the finger
                // takes over from the current position.
                cancelFuture();
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises totalScrollY, which brings later items toward the
                // centre.
                float scrollY = totalScrollY + lastY - event.getY();
                lastY = event.getY();
                if (!isLoop) {
                    float itemHeight = getItemHeight();
                    // Bounds that put item 0 or the last item at the centre; e.g. 10 items,
                    // initPosition 3 and itemHeight 40 allow -120 to 240.
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    scrollY = Math.max(top, Math.min(scrollY, bottom));
                }
                totalScrollY = scrollY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fling leaves the snap to the MSG_FLING_END message handled by handler.
                if (!isFling) {
                    smoothScrollToItem();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the nearest item into the centre, then reports it as selected.
     */
    private void smoothScrollToItem() {
        float itemHeight = getItemHeight();
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        // Targets the nearest whole row; e.g. totalScrollY 75 with itemHeight 40 snaps to 80 over
        // 150 ms.
        snapAnimator = ValueAnimator.ofFloat(totalScrollY, Math.round(totalScrollY / itemHeight) * itemHeight)
                .setDuration(150);
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                totalScrollY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also runs after onAnimationCancel, so this flag stops a cancelled
            // snap, such as one interrupted by a new touch, from reporting a selection.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(getCurrentItem());
                }
            }
        });
        snapAnimator.start();
    }
}
