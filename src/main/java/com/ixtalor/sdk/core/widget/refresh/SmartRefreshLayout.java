/*
 * Pull-to-refresh container: a vertical drag past the content's scroll limit becomes an offset,
 * spinner, that translates header, content and footer together. While dragging, setState steps
 * through the RefreshState values and notifies header and footer; on release the layout either
 * springs back to 0 or holds the header or footer open and calls the listener. The caller ends the
 * work with finishRefresh or finishLoadMore, which let the component show its finished state, then
 * spring back to 0 and return to None. Header and footer must both be set before any state change
 * or finish call.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixtalor.sdk.core.widget.refresh.api.RefreshComponent;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshFooter;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshHeader;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshKernel;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

/**
 * 下拉刷新、上拉加载容器
 * <p>
 * Wraps one content view (a ListView from XML). The header sits above it and the footer below
 * it; while dragging, all three move together by the same offset.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout, RefreshKernel {
    /**
     * A drag moves the content by half the finger distance.
     */
    private static final float DRAG_RATE = 0.5f;

    /**
     * Finger travel below this is ignored, so taps and small moves stay with the content.
     */
    private final int touchSlop;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshLoadMoreListener listener;
    /**
     * Only None lets a new drag start; any other state means a drag, spring or finish is in
     * progress.
     */
    private RefreshState state = RefreshState.None;
    /**
     * Set by finishLoadMore and cleared by finishRefresh; while true, pulling up never reaches a
     * load state.
     */
    private boolean noMoreData;
    private boolean enableOverScrollDrag;
    /**
     * Whether header and footer have had onInitialized with their measured heights; setting either
     * one resets it.
     */
    private boolean initialized;

    /**
     * Current offset of the content: positive shows the header, negative the footer.
     */
    private int spinner;
    /**
     * Where the current drag began; startDrag moves it to the point the drag is recognised, so the
     * offset starts at 0 instead of jumping by touchSlop.
     */
    private float downY;
    private boolean isDragging;
    /**
     * Fixed for the whole drag: true allows only a positive offset, false only a negative one.
     */
    private boolean dragDown;
    /**
     * Only one spring runs at a time; a new spring or a new drag cancels it.
     */
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        // Added after any existing children; the content is still found as the first child that is
        // not a component.
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initialized = false;
    }

    public void setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initialized = false;
    }

    /**
     * With no more data, pulling up still drags the content elastically when this is true, but
     * never loads.
     */
    public void setEnableOverScrollDrag(boolean enable) {
        this.enableOverScrollDrag = enable;
    }

    /**
     * The footer always springs back with the content, so it never stays below the list once no
     * more data is set; that is the false case, the only one callers use.
     */
    public void setEnableFooterFollowWhenNoMoreData(boolean enable) {
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a running refresh after the delay. It also clears no-more-data, so a list that reached
     * its end can load more again after a refresh; with no refresh running only that is done.
     */
    public void finishRefresh(int delayMs) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                noMoreData = false;
                footer.setNoMoreData(false);
                if (state == RefreshState.Refreshing) {
                    setState(RefreshState.RefreshFinish);
                    // The value onFinish returns is the delay in ms before the spring back.
                    finishAfter(header.onFinish(SmartRefreshLayout.this, true));
                }
            }
        }, delayMs);
    }

    /**
     * Ends a running load after the delay and stores noMoreData; while it is set, pulling up does
     * not load.
     */
    public void finishLoadMore(int delayMs, final boolean success, final boolean noMoreData) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int delay = 0;
                if (state == RefreshState.Loading) {
                    setState(RefreshState.LoadFinish);
                    // The footer's return value is the delay before springing back; it stays 0 if
                    // no load was running.
                    delay = footer.onFinish(SmartRefreshLayout.this, success);
                }
                SmartRefreshLayout.this.noMoreData = noMoreData;
                footer.setNoMoreData(noMoreData);
                // Springs back only while in LoadFinish, as after the step above; otherwise only
                // the no-more-data flag changes.
                if (state == RefreshState.LoadFinish) {
                    finishAfter(delay);
                }
            }
        }, delayMs);
    }

    private void finishAfter(int delayMs) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // No onEnd, so reaching 0 puts the state back to None.
                animateSpinner(0, null);
            }
        }, delayMs);
    }

    private boolean isComponent(View child) {
        return (header != null && child == header.getView()) || (footer != null && child == footer.getView());
    }

    /**
     * The first child that is neither header nor footer.
     */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            // Header and footer are matched by identity, so any other child, normally the one from
            // XML, is the content.
            if (!isComponent(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the spec sizes whatever their mode, so with wrap_content it still fills the size
        // the parent offers.
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Content gets exactly the layout's size; header and footer get an UNSPECIFIED height
            // so they take their own, which headerHeight and footerHeight read later.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    isComponent(child) ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            if (header != null && child == header.getView()) {
                // Header sits just above the top edge and footer just below the bottom, out of
                // view until spinner moves them in.
                child.layout(0, -childHeight, width, 0);
            } else if (footer != null && child == footer.getView()) {
                child.layout(0, height, width, height + childHeight);
            } else {
                child.layout(0, 0, width, height);
            }
            // Reapplying the offset stops a layout pass mid-drag from snapping views back; spinner
            // 120 with a 100 px header shows the header from 20 to 120.
            child.setTranslationY(spinner);
        }
        // Runs once both components exist, after their first measure, so the heights they receive
        // are real.
        if (!initialized && header != null && footer != null) {
            initialized = true;
            header.onInitialized(this, headerHeight(), 0);
            footer.onInitialized(this, footerHeight(), 0);
        }
    }

    private int headerHeight() {
        return header.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return footer.getView().getMeasuredHeight();
    }

    /**
     * Starts a drag only from rest: down when the content is at its top, up when it is at its
     * bottom and more data may load (or elastic over-scroll is enabled).
     */
    private boolean startDrag(float y) {
        float dy = y - downY;
        View content = getContent();
        if (state != RefreshState.None || content == null || header == null || footer == null) {
            return false;
        }
        // canScrollVertically(-1) false means the content is at its top; with touchSlop 24, a 30
        // px pull down on a list at its top starts a downward drag.
        if (dy > touchSlop && !content.canScrollVertically(-1)) {
            dragDown = true;
        } else if (dy < -touchSlop && !content.canScrollVertically(1) && (!noMoreData || enableOverScrollDrag)) {
            dragDown = false;
        } else {
            return false;
        }
        // Stops any spring still running, such as the spring back after an elastic drag, so it
        // cannot move the views under the finger.
        if (animator != null) {
            animator.cancel();
        }
        downY = y;
        isDragging = true;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh: the content still gets this DOWN, and the layout
                // takes over only once startDrag accepts a move.
                downY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    startDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        // Returning true once dragging takes the rest of the gesture from the content, which
        // receives ACTION_CANCEL.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claiming DOWN makes later moves come here when no child took the touch, e.g.
                // over an empty area.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging || startDrag(event.getY())) {
                    // Half the finger travel: 300 px down gives 150; dragging back past the start
                    // clamps to 0 instead of showing the footer.
                    int offset = (int) ((event.getY() - downY) * DRAG_RATE);
                    moveSpinner(dragDown ? Math.max(0, offset) : Math.min(0, offset), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveSpinner(int value, boolean dragging) {
        spinner = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(value);
        }
        if (value > 0) {
            // Progress is offset over height: 150 against a 100 px header is 1.5 and sets
            // ReleaseToRefresh; 60 gives 0.6 and PullDownToRefresh.
            header.onMoving(dragging, value / (float) headerHeight(), headerHeight(), value, 0);
            // States follow only the finger; animated moves report progress but leave the state
            // alone.
            if (dragging) {
                setState(value >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            }
        } else if (value < 0) {
            footer.onMoving(dragging, -value / (float) footerHeight(), footerHeight(), -value, 0);
            // With no more data the drag is only elastic and never reaches a loading state.
            if (dragging && !noMoreData) {
                setState(-value >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.RefreshReleased);
            header.onReleased(this, headerHeight(), 0);
            // Springs to exactly the header height so the header stays fully shown while
            // refreshing.
            animateSpinner(headerHeight(), new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.Refreshing);
                    header.onStartAnimator(SmartRefreshLayout.this, headerHeight(), 0);
                    if (listener != null) {
                        // The listener runs only after the spring lands in Refreshing, so a
                        // finishRefresh called from it finds that state.
                        listener.onRefresh(SmartRefreshLayout.this);
                    }
                }
            });
        } else if (state == RefreshState.ReleaseToLoad) {
            setState(RefreshState.LoadReleased);
            footer.onReleased(this, footerHeight(), 0);
            animateSpinner(-footerHeight(), new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.Loading);
                    footer.onStartAnimator(SmartRefreshLayout.this, footerHeight(), 0);
                    if (listener != null) {
                        listener.onLoadMore(SmartRefreshLayout.this);
                    }
                }
            });
        } else {
            // Any other state, such as a short pull or an elastic drag with no more data, springs
            // back to 0 and ends in None.
            animateSpinner(0, null);
        }
    }

    /**
     * Springs the content to target, then runs onEnd; a spring back to 0 ends in None.
     */
    private void animateSpinner(final int target, final Runnable onEnd) {
        if (animator != null) {
            // The cancelled spring's end listener sees canceled and skips its onEnd, since
            // onAnimationEnd also fires after cancel.
            animator.cancel();
        }
        // Starts from the current spinner, so each 250 ms spring continues from wherever a drag or
        // earlier spring left off.
        animator = ValueAnimator.ofInt(spinner, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                if (onEnd != null) {
                    onEnd.run();
                } else if (target == 0) {
                    setState(RefreshState.None);
                }
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        // Repeated states are dropped, so components hear each change once although moveSpinner
        // sets the state on every move.
        if (state != newState) {
            RefreshState oldState = state;
            state = newState;
            // Both components are called, so header and footer must both be set before any state
            // change.
            for (RefreshComponent component : new RefreshComponent[]{header, footer}) {
                component.onStateChanged(this, oldState, newState);
            }
        }
    }
}
