/*
 * Shows one full page at a time from a PagerAdapter and keeps page objects alive only within
 * offscreenPageLimit of the current page. populate creates and destroys objects inside an adapter
 * update bracket, then requests layout. onLayout places each child at position × width and scrolls
 * to the current page. Touch handling drags the scroll offset and, on release, picks a page
 * through setCurrentItem, the only place onPageSelected fires.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页容器，一次显示一整页，左右滑动切换到相邻页
 * <p>
 * Pages are laid out side by side, one page width apart, and the pager scrolls horizontally to
 * the current one. Page views arrive as children later (fragment views when the transaction
 * commits), so they are matched to pages with isViewFromObject at layout time.
 */
public class ViewPager extends ViewGroup {
    /**
     * Objects from instantiateItem, by page position.
     */
    private final SparseArray<Object> items = new SparseArray<>();
    private final List<OnPageChangeListener> onPageChangeListeners = new ArrayList<>();
    private final int touchSlop;
    /**
     * Fling threshold of 400dp per second, for example 1200 px/s at density 3, compared with the
     * velocity at release.
     */
    private final int minFlingVelocity;
    private PagerAdapter adapter;
    private OnAdapterChangeListener onAdapterChangeListener;
    /**
     * Set at once by setCurrentItem, so during a scroll animation it already holds the target
     * page.
     */
    private int curItem;
    private int offscreenPageLimit = 1;

    private float downX, downY, lastX;
    private boolean isBeingDragged;
    private VelocityTracker velocityTracker;
    private ValueAnimator scrollAnimator;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = (int) (400 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            this.adapter.finishUpdate(this);
        }
        items.clear();
        this.adapter = adapter;
        // This reset to 0 fires no onPageSelected. The scroll follows at the next layout, which
        // populate requests.
        curItem = 0;
        // A null adapter fails here. This link lets notifyDataSetChanged call back into this
        // pager.
        adapter.viewPager = this;
        populate();
        if (onAdapterChangeListener != null) {
            onAdapterChangeListener.onAdapterChanged(adapter);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Pages further than this from the current one are destroyed.
     */
    public void setOffscreenPageLimit(int limit) {
        // Kept at least 1: for example, a limit of 2 with current page 5 keeps pages 3 to 7.
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public int getCurrentItem() {
        return curItem;
    }

    /**
     * Jumps (or scrolls when smoothScroll) to the page; onPageSelected fires when it changes.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamped to the page range: with 4 pages, 9 becomes 3 and -1 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        // Populates before scrolling so the target page exists. Before the first layout getWidth()
        // is 0, so the target is 0 and onLayout later scrolls to the page.
        populate();
        if (smoothScroll) {
            smoothScrollTo(item * getWidth());
        } else {
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            scrollTo(item * getWidth(), 0);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(onPageChangeListeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListeners.add(listener);
    }

    /**
     * Told when an adapter is set or its data changes; TabLayout rebuilds its tabs from it.
     */
    public void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
        this.onAdapterChangeListener = listener;
    }

    /**
     * Only reached through an adapter whose viewPager is this pager, so adapter is non-null.
     * Shrinking from 5 pages to 3 with current page 4 moves it to 2; an empty adapter gives 0.
     */
    void dataSetChanged() {
        if (curItem >= adapter.getCount()) {
            curItem = Math.max(0, adapter.getCount() - 1);
        }
        adapter.startUpdate(this);
        // Walks backwards because removeAt shifts later entries. Pages beyond the new count are
        // left to populate, whose window now ends at count - 1.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (adapter.getItemPosition(items.valueAt(i)) == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
                items.removeAt(i);
            }
        }
        adapter.finishUpdate(this);
        populate();
        if (onAdapterChangeListener != null) {
            onAdapterChangeListener.onAdapterChanged(adapter);
        }
    }

    /**
     * Creates the pages within the offscreen limit of the current one, destroys the rest and
     * marks the current page as primary.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        // Window around curItem: current 0, limit 1 and 5 pages give 0 to 1, while current 4 gives
        // 3 to 4. With 0 pages end is -1, so every page is destroyed and none is created.
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(adapter.getCount() - 1, curItem + offscreenPageLimit);
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            if (position < start || position > end) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        for (int position = start; position <= end; position++) {
            if (items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        if (items.get(curItem) != null) {
            adapter.setPrimaryItem(this, curItem, items.get(curItem));
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED. Every
        // child is measured to exactly the pager's size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children that match no page object keep their old bounds. For example, at width 1080
            // page 2 is placed from 2160 to 3240.
            for (int j = 0; j < items.size(); j++) {
                if (adapter.isViewFromObject(child, items.valueAt(j))) {
                    int left = items.keyAt(j) * width;
                    child.layout(left, 0, left + width, b - t);
                    break;
                }
            }
        }
        // Skipped while dragging or animating, so a layout pass does not snap the page in the
        // middle of a gesture.
        if (!isBeingDragged && (scrollAnimator == null || !scrollAnimator.isRunning())) {
            scrollTo(curItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Takes the gesture only when horizontal movement passes the slop and exceeds
                // vertical movement, which leaves vertical scrolling to children.
                if (!isBeingDragged && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    startDrag(ev.getX());
                }
                break;
        }
        return isBeingDragged;
    }

    private void startDrag(float x) {
        isBeingDragged = true;
        // Restarting from the current x stops the slop distance from turning into a jump, and
        // cancelling the animation starts the drag from where the scroll stopped.
        lastX = x;
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Keeps ancestors from intercepting the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without pages, touches are not consumed and pass back to the parent.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is checked here; this path runs when no child took the
                // down event.
                if (!isBeingDragged && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag(event.getX());
                }
                if (isBeingDragged) {
                    int maxScroll = (adapter.getCount() - 1) * getWidth();
                    // A finger moving left by 30px raises scrollX by 30. The value is clamped to
                    // 0..(count - 1) × width, so 3 pages of 1000px cap it at 2000.
                    int scrollX = (int) (getScrollX() + lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(scrollX, maxScroll)), 0);
                    lastX = event.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    // Velocity is in pixels per second, and a negative value means the finger
                    // moved left, toward the next page. Width 1000 and scrollX 1300 give page 1.3:
                    // a leftward fling picks 2, a rightward fling 1, and a slow release 1.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float page = getScrollX() / (float) getWidth();
                    // A fling goes on to the neighbour in its direction; otherwise the nearer
                    // page wins.
                    int target = velocity < -minFlingVelocity ? (int) page + 1
                            : velocity > minFlingVelocity ? (int) page : Math.round(page);
                    isBeingDragged = false;
                    setCurrentItem(target, true);
                }
                // Recycled after every release or cancel, with or without a drag; a tap leaves the
                // page unchanged.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Claims every event while pages exist, including a down that no child consumed.
        return true;
    }

    private void smoothScrollTo(int x) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Runs 250ms from the current offset. The previous animation is cancelled so two
        // animations never fight over scrollX.
        scrollAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(250);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        scrollAnimator.start();
    }

    /**
     * Fired only by setCurrentItem when the index changes, which includes drag releases, but not
     * by setAdapter or dataSetChanged.
     */
    public interface OnPageChangeListener {

        void onPageSelected(int position);
    }

    /**
     * 空实现，按需重写
     */
    public static class SimpleOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
        }
    }

    public interface OnAdapterChangeListener {

        void onAdapterChanged(PagerAdapter adapter);
    }
}
