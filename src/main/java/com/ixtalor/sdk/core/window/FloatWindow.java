/*
 * Shows a draggable view as a panel window on top of the host Activity's window, placed by a
 * gravity plus offset and optionally snapped to a screen edge, then partly slid off-screen and
 * faded. A Builder collects the content view and options; create() finds the Activity through the
 * context chain and posts createWindowContent, which adds a FloatWindowParentLayout wrapping the
 * content view to the WindowManager, then positions it and installs listeners. Every placement
 * step writes x, y or flags into the one shared windowLayoutParams and pushes it with
 * updateViewLayout. After a drag, startAutoToEdgeAnimator moves the window to an edge; for the
 * vertical and horizontal patterns a delayed message on the main-looper ActionHandler then runs
 * setDelayHalfHide. setVisible and remove need a prior successful create().
 */
package com.ixtalor.sdk.core.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.window.callback.OnFloatWindowCallback;
import com.ixtalor.sdk.core.window.callback.OnFloatWindowTouchEventCallback;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 悬浮窗类
 * <p>
 * 使用建造者模式，通过Builder.build()获取实例对象。
 */
@SuppressWarnings("unused")
public class FloatWindow extends ContextWrapper implements IFloatWindowProvider {

    //贴靠最近的屏幕边缘
    public static final int RESULT_SIDE = 1;
    //屏幕边缘向上（下）
    public static final int RESULT_VERTICAL = 2;
    //屏幕边缘向左（右）
    public static final int RESULT_HORIZONTAL = 3;



    /**
     * Options read throughout the window's life; build() passes the builder here, so later setter
     * calls on it still change the behaviour of this window.
     */
    private final Builder builder;

    /**
     * Holds the main-looper handler that delivers the delayed half-hide message; getHandler
     * refills it if it is empty.
     */
    private final AtomicReference<ActionHandler> actionHandler = new AtomicReference<>();

    /**
     * Message code queued 3000 ms after an edge animation ends or is cancelled in the vertical and
     * horizontal patterns, and handled by setDelayHalfHide.
     */
    private final static int ACTION_AUTO_TO_EDGE = 1001;

    private final WindowManager windowManager;
    /**
     * The single layout params object shared by creation, dragging, gravity placement and every
     * animator; each writer mutates it in place and then calls updateViewLayout.
     */
    private final WindowManager.LayoutParams windowLayoutParams;
    /**
     * Read once in the constructor; added to the initial y and used as the lowest y a drag may
     * reach in portrait.
     */
    private final int statusBarHeight;

    /**
     * Kept at no more than one entry by setOnCallback, which clears the set before adding.
     */
    private final CopyOnWriteArraySet<OnFloatWindowCallback> onFloatWindowCallbacks = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<OnFloatWindowTouchEventCallback> onFloatWindowTouchEventCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Chooses which coordinate the edge animator writes: true for x, false for y. The update
     * listener reads this field on every frame, not a copy taken when the animator started.
     */
    private boolean isHorizontal = false;

    /**
     * Raw screen coordinates of the last touch point that was applied; a move is measured from
     * here.
     */
    private float lastTouchX, lastTouchY = 0;

    private boolean isShowing;
    private boolean isCreated;
    /**
     * Becomes true once a move passes the 9 px threshold, and is reset on each ACTION_DOWN; a
     * touch that never sets it is a tap and does not trigger edge snapping.
     */
    private boolean isDrag;

    /**
     * -1 means no size has been recorded yet; setContentRelativePosition skips its first layout
     * pass while either value is -1.
     */
    private int parentWidth = -1, parentHeight = -1;

    private final FloatWindowParentLayout windowParentLayout;


    public FloatWindow(Builder builder) {
        // The Builder's base context becomes this wrapper's base, so getActivity walks the same
        // chain that was passed to the Builder.
        super(builder.getBaseContext());

        this.builder = builder;

        actionHandler.set(new ActionHandler());

        windowLayoutParams = new WindowManager.LayoutParams();
        statusBarHeight = DisplayHelper.getStatusBarHeight(this);


        // Looked up through this wrapper, which forwards to the Builder's base context.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowParentLayout = new FloatWindowParentLayout(getBaseContext()).setWindow(this);

    }

    /**
     * 根据Builder中的参数创建悬浮窗
     */
    @Override
    public IFloatWindowProvider create() {
        // The checks run in this order, so a missing activity or content frame reports failure
        // even if the window was already created.
        final Activity activity = getActivity();
        if (activity == null) {
            isCreated = false;
            LogHelper.d("创建悬浮窗异常：activity is null!");
            setCallback(false, "activity is null!");
            return this;
        }
        final View decorView = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        if (decorView == null) {
            isCreated = false;
            LogHelper.d("创建悬浮窗异常：decorView is null!");
            setCallback(false, "decorView is null!");
            return this;
        }
        // A repeated create() reports success without adding a second window; that success
        // callback fires only if the window is still attached.
        if (isCreated) {
            LogHelper.d("悬浮窗已创建，请勿重复创建！");
            setCallback(true, "悬浮窗已创建");
            return this;
        }
        // Creation is deferred by posting to the content frame instead of running now, so the
        // frame's size and the activity window's token are read later rather than during this
        // call.
        decorView.post(new Runnable() {

            @Override
            public void run() {
                createWindowContent(decorView);
            }
        });
        return this;
    }

    /**
     * 在下一帧中创建悬浮窗内容
     */
    private void createWindowContent(View decorView) {
        try {
            // Size of the content frame found by ID_ANDROID_CONTENT; setRelativePositionByGravity
            // centers and aligns the window against this size.
            int contentViewWidth = decorView.getWidth();
            int contentViewHeight = decorView.getHeight();
            // A TYPE_APPLICATION_PANEL window must be attached to a parent window, so it takes the
            // token of the activity's decor view; the token is null while that view is not
            // attached.
            getLayoutParams().token = getWindowToken();
            getLayoutParams().format = PixelFormat.RGBA_8888;
            getLayoutParams().gravity = Gravity.START | Gravity.TOP;
            //初始时Window大小为WRAP_CONTENT
            getLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
            getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
            //设置悬浮窗类型为应用面板窗口
            getLayoutParams().type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            //设置悬浮窗标记：不获取焦点，不拦截窗口外的触摸事件
            getLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            //悬浮窗初始化时不显示
            windowParentLayout.setVisibility(View.INVISIBLE);
            // A view that already has a parent cannot be added again, so earlier children are
            // cleared first; this lets create() run again after remove().
            windowParentLayout.removeAllViews();
            //添加contentView到悬浮窗中
            windowParentLayout.addView(builder.contentView);
            //添加悬浮按钮
            getWindowManager().addView(windowParentLayout, getLayoutParams());
            //根据decorView的宽度和高度计算悬浮窗的相对位置
            setRelativePositionByGravity(contentViewWidth, contentViewHeight);
            //设置悬浮窗事件监听
            setFloatWindowListener(decorView);
            //悬浮窗创建完成标记
            isCreated = true;
            LogHelper.d("悬浮窗创建完成!");
            //设置悬浮窗创建完成回调函数
            setCallback(true, "创建悬浮窗完成");
        } catch (Exception e) {
            isCreated = false;
            LogHelper.d("创建悬浮窗异常：" + e.getMessage());
            setCallback(false, e.getMessage());
        }
    }

    /**
     * 获取当前Activity
     */
    private Activity getActivity() {
        // Walks base contexts until it finds an Activity. It returns null when the chain reaches a
        // context that is not a ContextWrapper, such as the underlying application context,
        // without meeting an Activity.
        if (getBaseContext() == null) {
            LogHelper.d("activity is null!");
            return null;
        }
        Context context = getBaseContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        LogHelper.d("activity is null!");
        return null;
    }

    /**
     * 获取WindowManager对象
     */
    public WindowManager getWindowManager() {
        return windowManager;
    }


    /**
     * 获取WindowManager.LayoutParams对象
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return windowLayoutParams;
    }

    /**
     * 获取WindowToken
     */
    private IBinder getWindowToken() {
        // Returns null when there is no activity or window; the decor view's token is also null
        // until that view is attached.
        if (getActivity() != null && getActivity().getWindow() != null) {
            return getActivity().getWindow().getDecorView().getWindowToken();
        } else {
            return null;
        }
    }

    /**
     * 获取 Handler 对象
     */
    public ActionHandler getHandler() {
        // Creates the handler on demand, so callers never receive null.
        if (actionHandler.get() == null) {
            actionHandler.set(new ActionHandler());
        }
        return actionHandler.get();
    }

    /**
     * 根据悬浮窗的重心，计算悬浮窗的位置
     */
    private void setRelativePositionByGravity(final int contentViewWidth, final int contentViewHeight) {
        // Posted so that the window's width and height are read after its first layout; before
        // that they can be zero.
        windowParentLayout.post(new Runnable() {
            @Override
            public void run() {
                final int measuredWidth = windowParentLayout.getWidth();
                final int measuredHeight = windowParentLayout.getHeight();

                // Only the exact combinations listed are handled. Any other gravity, such as START
                // | TOP, leaves x and y at their current values, which are 0 for a fresh window.
                // For CENTER with a 1080x2000 frame and a 200x200 window, x = 880 >> 1 = 440 and y
                // = 1800 >> 1 = 900.
                switch (builder.gravity) {
                    case Gravity.CENTER:
                        getLayoutParams().x = (contentViewWidth - measuredWidth) >> 1;
                        getLayoutParams().y = (contentViewHeight - measuredHeight) >> 1;
                        break;
                    case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                    case Gravity.CENTER_HORIZONTAL:
                        getLayoutParams().x = (contentViewWidth - measuredWidth) >> 1;
                        break;
                    case Gravity.CENTER_VERTICAL:
                    case Gravity.START | Gravity.CENTER_VERTICAL:
                        getLayoutParams().y = (contentViewHeight - measuredHeight) >> 1;
                        break;
                    case Gravity.END:
                    case Gravity.END | Gravity.TOP:
                        //右上角
                        getLayoutParams().x = contentViewWidth - measuredWidth;
                        break;
                    case Gravity.START | Gravity.BOTTOM:
                    case Gravity.BOTTOM:
                        getLayoutParams().y = contentViewHeight - measuredHeight;
                        break;
                    case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                        getLayoutParams().x = (contentViewWidth - measuredWidth) >> 1;
                        getLayoutParams().y = contentViewHeight - measuredHeight;
                        break;
                    case Gravity.END | Gravity.BOTTOM:
                        //右下角
                        getLayoutParams().x = contentViewWidth - measuredWidth;
                        getLayoutParams().y = contentViewHeight - measuredHeight;
                        break;
                    case Gravity.END | Gravity.CENTER_VERTICAL:
                        //右侧中间
                        getLayoutParams().x = contentViewWidth - measuredWidth;
                        getLayoutParams().y = (contentViewHeight - measuredHeight) >> 1;
                        break;
                }
                // The offsets and status bar height are added after the gravity placement, and
                // the window layout is then updated.
                getLayoutParams().x += builder.offsets.first;
                // The status bar height is added on every path. With the CENTER example above, a
                // status bar of 60 and no offsets, y becomes 960.
                getLayoutParams().y += builder.offsets.second + statusBarHeight;
                // The attached check keeps the update from running after the window has been
                // removed.
                if (windowParentLayout.isAttachedToWindow()) {
                    getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                }
            }
        });
    }

    /**
     * 设置悬浮窗事件监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setFloatWindowListener(final View decorView) {
        windowParentLayout.setOnTouchCallbacks(new FloatWindowParentLayout.OnTouchEventCallback() {
            @Override
            public void onTouch(View view, MotionEvent event) {
                // When dragging is off, neither the touch callbacks nor the drag handling run.
                if (!builder.dragEnable) {
                    return;
                }
                setTouchEventChangedCallback(view, event);
                handlerTouchEvent(view, event);
            }
        });

        windowParentLayout.setOnLayoutChangedCallback(new Runnable() {
            @Override
            public void run() {
                // Records the measured size after a layout change; setContentRelativePosition
                // compares against these values.
                parentWidth = windowParentLayout.getMeasuredWidth();
                parentHeight = windowParentLayout.getMeasuredHeight();
            }
        });

        windowParentLayout.setOnConfigurationChangedCallback(new FloatWindowParentLayout.OnConfigurationChangedCallback() {
            @Override
            public void onChanged(View view, Configuration newConfig) {

                // Container size minus window size, so width and height are the largest x and y
                // that keep the whole window inside the content frame.
                int width = decorView.getWidth() - view.getWidth();
                int height = decorView.getHeight() - view.getHeight();

                // Only the upper bound is clamped; a position already smaller than the new limit
                // is kept.
                getLayoutParams().x = Math.min(getLayoutParams().x, width);
                getLayoutParams().y = Math.min(getLayoutParams().y, height);

                getWindowManager().updateViewLayout(view, getLayoutParams());

                if (builder.isAutoToEdge) {
                    // Snaps with the clamped limits instead of the raw screen size used after a
                    // drag.
                    startAutoToEdgeAnimator(width, height);
                }
            }
        });

        windowParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setContentRelativePosition();
            }
        });

        getHandler().setOnEventCallback(new ActionHandler.OnCallback() {
            @Override
            public void onEvent(Message m) {
                // Fires when the delayed message queued after an edge animation arrives.
                if (m.what == ACTION_AUTO_TO_EDGE) {
                    setDelayHalfHide();
                }
            }
        });

    }

    /**
     * 处理悬浮按钮拖动事件
     */
    private void handlerTouchEvent(View view, MotionEvent event) {
        // Each touch event restores full opacity, undoing any fade from startAlphaAnimator.
        windowParentLayout.setAlpha(1f);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // Masking removes the pointer index bits, so multi-touch variants of these actions match
        // the same cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isDrag = false;
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float xOffset = event.getRawX() - lastTouchX;
                final float yOffset = event.getRawY() - lastTouchY;
                // Compares squared distance with 81, so the finger must move at least 9 px before
                // a drag starts. lastTouchX and lastTouchY are not updated before that, so small
                // moves add up: 6,6 gives 72 and is ignored, a later total of 6,7 gives 85 and
                // starts the drag.
                if (!isDrag && xOffset * xOffset + yOffset * yOffset < 81) {
                    return;
                }
                isDrag = true;
                // The new position is the old one plus the finger's movement since the last
                // applied point, clamped to the screen.
                getLayoutParams().x = calculationXAxisTouchOffset(getLayoutParams().x + xOffset, screenWidth);
                getLayoutParams().y = calculationYAxisTouchOffset(getLayoutParams().y + yOffset, screenHeight);
                // Resets the flags to the base pair, removing the NO_LIMITS and INSET_DECOR flags
                // that the half-hide animation may have added.
                getLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                getWindowManager().updateViewLayout(view, getLayoutParams());
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // A tap does not snap; only a finished or cancelled drag does.
                if (!isDrag) {
                    return;
                }
                if (builder.isAutoToEdge) {
                    // Passes the raw screen size. setVisible and the configuration callback pass
                    // container size minus window size.
                    startAutoToEdgeAnimator(screenWidth, screenHeight);
                }
                break;
            }
        }
    }

    /**
     * 计算宽度偏移
     */
    private int calculationXAxisTouchOffset(float xOffset, int screenWidth) {
        // Clamps the window's left edge to the range 0 to screenWidth, so a position of 1100 on a
        // 1080 px wide screen becomes 1080.
        if (xOffset > screenWidth) {
            return screenWidth;
        } else if (xOffset < 0) {
            return 0;
        } else {
            return (int) xOffset;
        }
    }

    /**
     * 计算高度偏移
     */
    private int calculationYAxisTouchOffset(float yOffset, int screenHeight) {
        // In portrait the top edge stays at or below the status bar height; in landscape there is
        // no lower bound, so y may go negative.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        //竖屏时不允许拖动到状态栏区域
        if (isPortrait) {
            if (yOffset <= statusBarHeight) {
                return statusBarHeight;
            } else if (yOffset > screenHeight) {
                return screenHeight;
            } else {
                return (int) yOffset;
            }
        } else {
            if (yOffset > screenHeight) {
                return screenHeight;
            } else {
                return (int) yOffset;
            }
        }
    }

    /**
     * 根据贴边模式，将悬浮窗平滑移动到屏幕边缘
     */
    private void startAutoToEdgeAnimator(int width, int height) {
        // x and y are the distances from the window's position to the far bounds. With width 1080,
        // height 2000 and a window at (100, 900): x = 980, y = 1100, targetX = 100, targetY = 900.
        int x = width - getLayoutParams().x;
        int y = height - getLayoutParams().y;
        //距离屏幕边缘的最小距离
        int targetX = Math.min(getLayoutParams().x, x), targetY = Math.min(getLayoutParams().y, y);

        int autoToEdgeTarget = 0;
        switch (builder.pattern) {
            // In the example, targetX 100 is below targetY 900, so the window moves horizontally;
            // because 100 < 980 the target is 0.
            case RESULT_SIDE: {
                // isHorizontal = true means the x coordinate is animated, so the window moves
                // sideways to the left or right edge. isHorizontal = false means the y coordinate is
                // animated.
                if (targetX < targetY) {
                    isHorizontal = true;
                    // When the window is nearer the right edge the target is getLayoutParams().x +
                    // x, which always equals width: for x = 900 on a 1080 px screen the target is
                    // 900 + 180 = 1080.
                    autoToEdgeTarget = getLayoutParams().x < x ? 0 : getLayoutParams().x + x;
                } else {
                    isHorizontal = false;
                    // The vertical counterpart targets 0 or the full height value passed in.
                    autoToEdgeTarget = getLayoutParams().y < y ? 0 : height;
                }
                break;
            }
            case RESULT_VERTICAL: {
                isHorizontal = false;
                autoToEdgeTarget = getLayoutParams().y < y ? 0 : height;
                break;
            }
            case RESULT_HORIZONTAL: {
                isHorizontal = true;
                autoToEdgeTarget = getLayoutParams().x < x ? 0 : getLayoutParams().x + x;
                break;
            }
        }
        ValueAnimator moveAnimator =
                ValueAnimator.ofInt(isHorizontal ? getLayoutParams().x : getLayoutParams().y, autoToEdgeTarget);
        moveAnimator.setInterpolator(new DecelerateInterpolator());
        if (moveAnimator.isRunning()) {
            moveAnimator.cancel();
        }
        moveAnimator.start();

        //平滑移动动画监听
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (windowParentLayout.isAttachedToWindow()) {
                        int value = (int) animation.getAnimatedValue();
                        if (isHorizontal) {
                            getLayoutParams().x = value;
                        } else {
                            getLayoutParams().y = value;
                        }
                        getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                    } else {
                        LogHelper.d("FloatWindow Offset error, View未添加到Window!");
                    }
                } catch (Exception e) {
                    LogHelper.d("FloatWindow Offset error:" + e.getMessage());
                }
            }
        });

        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (windowParentLayout.isAttachedToWindow()) {
                    getLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Only the vertical and horizontal patterns go on to half-hide. Any pending
                // message is removed first so that at most one is queued, and the 3000 ms delay
                // starts again from now.
                if (builder.pattern != RESULT_SIDE) {
                    if (getHandler().hasMessages(ACTION_AUTO_TO_EDGE)) {
                        getHandler().removeMessages(ACTION_AUTO_TO_EDGE);
                    }
                    getHandler().sendEmptyMessageDelayed(ACTION_AUTO_TO_EDGE, 3000);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (builder.pattern != RESULT_SIDE) {
                    if (getHandler().hasMessages(ACTION_AUTO_TO_EDGE)) {
                        getHandler().removeMessages(ACTION_AUTO_TO_EDGE);
                    }
                    getHandler().sendEmptyMessageDelayed(ACTION_AUTO_TO_EDGE, 3000);
                }
            }
        });
    }

    /**
     * 设置悬浮窗相对位置。除重心为 LEFT | TOP 外，在横竖屏切换时，窗口变大，应重新设置相对位置
     */
    private void setContentRelativePosition() {
        // Runs on every global layout, so it returns early unless the window exists, is attached
        // and its measured size has changed since the last recorded value.
        if (!isCreated || !windowParentLayout.isAttachedToWindow()) {
            return;
        }
        boolean isFirstLayoutChanged = parentWidth == -1 || parentHeight == -1;
        boolean isEqual = parentWidth == windowParentLayout.getMeasuredWidth() && parentHeight == windowParentLayout.getMeasuredHeight();
        if (isFirstLayoutChanged || isEqual) {
            return;
        }
        int endOffsetX = 0;
        // Matches only when gravity is exactly END. If the window grows from 200 to 300 px wide,
        // endOffsetX is 100 and x falls by 100, so the right edge stays in place.
        if (builder.gravity == Gravity.END) {
            //当悬浮窗重心为 RIGHT 时，横屏时应重新计算宽度
            endOffsetX = windowParentLayout.getMeasuredWidth() - parentWidth;
            getLayoutParams().x = getLayoutParams().x - endOffsetX;
        } else if (builder.gravity == Gravity.CENTER_HORIZONTAL || builder.gravity == Gravity.CENTER) {
            //当悬浮窗重心为 CENTER_HORIZONTAL 或 CENTER 时，横屏时应重新计算宽度
            endOffsetX = (parentWidth / 2) - (windowParentLayout.getMeasuredWidth() / 2);
            getLayoutParams().x = getLayoutParams().x + endOffsetX;
        }

        int endOffsetY = 0;
        if (builder.gravity == Gravity.BOTTOM) {
            //当悬浮窗重心为 BOTTOM 时，竖屏时应重新计算高度
            endOffsetY = windowParentLayout.getMeasuredHeight() - parentHeight;
            getLayoutParams().y = getLayoutParams().y - endOffsetY;
        } else if (builder.gravity == Gravity.CENTER_VERTICAL || builder.gravity == Gravity.CENTER) {
            //当悬浮窗重心为 CENTER_VERTICAL 或 CENTER 时，竖屏时应重新计算高度
            endOffsetY = (parentHeight / 2) - (windowParentLayout.getMeasuredHeight() / 2);
            getLayoutParams().y = getLayoutParams().y + endOffsetY;
        }

        // The new size is stored before the update so the next layout pass with the same size
        // returns early.
        parentWidth = windowParentLayout.getMeasuredWidth();
        parentHeight = windowParentLayout.getMeasuredHeight();
        getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
    }

    /**
     * 延迟半隐藏
     */
    private void setDelayHalfHide() {
        // The screen size is read now, and the posted code uses these values after the window's
        // own size is known.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        windowParentLayout.post(new Runnable() {
            @Override
            public void run() {
                int contentWidth = windowParentLayout.getWidth();
                int contentHeight = windowParentLayout.getHeight();
                // The window's center decides which side it half-hides on. With width 1080, a 200
                // px wide window at x = 0 has centerX 100 ≤ 540, so it goes left: start 0, end
                // -100.
                int centerX = contentWidth / 2 + getLayoutParams().x;
                int centerY = contentHeight / 2 + getLayoutParams().y;

                if (builder.pattern == RESULT_HORIZONTAL) {
                    boolean isLeft = centerX <= width / 2;
                    // On the right the same window gets start 880 and end 980. The animation
                    // begins at start, not at the current x, so the window may jump there first.
                    int start = isLeft ? 0 : width - contentWidth;
                    // On the left the end value is -(contentWidth / 2), which slides half of the
                    // window off-screen.
                    int end = isLeft ? -(contentWidth / 2) : width - (contentWidth / 2);

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape, a window whose x is already at or past the screen width is
                        // not moved; it is only faded.
                        if (getLayoutParams().x < width) {
                            setAutoToEdgeAnimator(true, start, end);
                        } else {
                            startAlphaAnimator();
                        }
                    } else {
                        setAutoToEdgeAnimator(true, start, end);
                    }
                } else if (builder.pattern == RESULT_VERTICAL) {
                    // Top half versus bottom half, with the same start and end rule applied to y
                    // and the window's height.
                    boolean patternIsTopStart = centerY <= height / 2;
                    // The animation is applied to y.
                    int start = patternIsTopStart ? 0 : height - contentHeight;
                    int end = patternIsTopStart ? -(contentHeight / 2) : height - (contentHeight / 2);
                    setAutoToEdgeAnimator(false, start, end);
                }
            }
        });
    }

    /**
     * 设置悬浮按钮平滑贴边动画
     */
    private void setAutoToEdgeAnimator(final boolean horizontal, int start, int end) {
        // No interpolator is set, so ValueAnimator's default accelerate-decelerate timing applies.
        ValueAnimator moveAnimator = ValueAnimator.ofInt(start, end);

        if (moveAnimator.isRunning()) {
            moveAnimator.cancel();
        }
        moveAnimator.start();
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    if (windowParentLayout.isAttachedToWindow()) {
                        int value = (int) valueAnimator.getAnimatedValue();
                        if (horizontal) {
                            getLayoutParams().x = value;
                        } else {
                            getLayoutParams().y = value;
                        }
                        // FLAG_LAYOUT_NO_LIMITS lets the window be placed partly outside the
                        // screen, which the negative or past-edge end values need.
                        getLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                        getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                    } else {
                        LogHelper.d("FloatWindow贴边异常,视图未添加到Window!");
                    }
                } catch (Exception e) {
                    LogHelper.d("FloatWindow贴边异常" + e.getMessage());
                }
            }
        });

        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (!windowParentLayout.isAttachedToWindow()) {
                    return;
                }
                // The same flag set is applied whether the slide ends or is cancelled, and in both
                // cases the fade follows.
                getLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
                getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                startAlphaAnimator();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!windowParentLayout.isAttachedToWindow()) {
                    return;
                }
                getLayoutParams().flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
                getWindowManager().updateViewLayout(windowParentLayout, getLayoutParams());
                startAlphaAnimator();
            }
        });
    }

    /**
     * 开始透明度变化
     */
    private void startAlphaAnimator() {
        // Fades from the first to the second value of builder.alpha; with the default pair (1, 1)
        // nothing visibly changes.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(builder.alpha.first, builder.alpha.second);
        if (alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        alphaAnimator.start();
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (windowParentLayout.isAttachedToWindow()) {
                        float value = (float) animation.getAnimatedValue();
                        windowParentLayout.setAlpha(value);
                    } else {
                        LogHelper.d("FloatWindow贴边异常,视图未添加到Window!");
                    }
                } catch (Exception e) {
                    LogHelper.d("FloatWindow设置透明度异常" + e.getMessage());
                }
            }
        });
    }

    /**
     * 悬浮按钮是否可见
     */
    @Override
    public boolean isShowing() {
        // Changed only by setVisible and remove, so it stays false after create() until
        // setVisible(true) is called.
        return isShowing;
    }

    /**
     * 设置悬浮按钮可见性
     */
    @Override
    public void setVisible(boolean show) {
        if (!isCreated) {
            setCallback(false, "请先创建悬浮窗!");
            return;
        }
        // Does nothing if the window is not attached, and in that case isShowing is not updated.
        if (windowParentLayout == null || !windowParentLayout.isAttachedToWindow()) {
            return;
        }
        isShowing = show;
        windowParentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // Showing always resets opacity to 1; hiding keeps whatever alpha the window had.
        windowParentLayout.setAlpha(show ? 1f : windowParentLayout.getAlpha());
        // A window that is shown again is snapped to an edge within the content frame, after a
        // post so that current sizes are read.
        if (show && builder.isAutoToEdge) {
            if (getActivity() == null) {
                return;
            }
            View decorView = getActivity().findViewById(Window.ID_ANDROID_CONTENT);
            if (decorView == null) {
                return;
            }
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    int width = decorView.getWidth() - windowParentLayout.getWidth();
                    int height = decorView.getHeight() - windowParentLayout.getHeight();
                    startAutoToEdgeAnimator(width, height);
                }
            });
        }
    }


    @Override
    public void remove() {
        remove(null);
    }

    /**
     * 移除悬浮窗
     */
    @Override
    public void remove(final Runnable onCallback) {
        if (!isCreated) {
            setCallback(false, "请先创建悬浮窗!");
            return;
        }
        // Flags are cleared before removal, so even a failed removeView leaves the window marked
        // not created and create() can run again.
        isCreated = false;
        isShowing = false;
        try {
            if (windowParentLayout.isAttachedToWindow()) {
                getWindowManager().removeView(windowParentLayout);
            }
            LogHelper.d("FloatWindow remove success");
            if (null != onCallback) {
                // The callback runs whether or not removal throws.
                onCallback.run();
            }
        } catch (Exception e) {
            LogHelper.d("FloatWindow remove exception:" + e.getMessage());
            if (null != onCallback) {
                onCallback.run();
            }
        }
    }

    /**
     * 是否拖拽了悬浮按钮
     */
    public boolean isDrag() {
        return isDrag;
    }

    /**
     * 添加悬浮窗回调
     */
    @Override
    public void setOnCallback(OnFloatWindowCallback onFloatWindowCallback) {
        // Replaces any earlier callback instead of adding to it.
        onFloatWindowCallbacks.clear();
        onFloatWindowCallbacks.add(onFloatWindowCallback);
    }

    /**
     * 悬浮窗回调
     */
    private void setCallback(boolean isSuccess, String msg) {
        // Success callbacks fire only while the window is attached. Failures are always
        // delivered.
        if (!isSuccess || windowParentLayout.isAttachedToWindow()) {
            for (OnFloatWindowCallback onFloatWindowCallback : onFloatWindowCallbacks) {
                onFloatWindowCallback.createdResult(windowParentLayout, isSuccess, msg);
            }
        }
    }

    @Override
    public void setOnTouchEventCallback(OnFloatWindowTouchEventCallback onFloatWindowTouchEventCallback) {
        // Same replace-only behaviour as setOnCallback.
        onFloatWindowTouchEventCallbacks.clear();
        onFloatWindowTouchEventCallbacks.add(onFloatWindowTouchEventCallback);
    }

    /**
     * 悬浮窗回调
     */
    private void setTouchEventChangedCallback(View view, MotionEvent event) {
        // Called for every touch event while dragging is enabled, before the drag handling and
        // whether or not the touch becomes a drag.
        for (OnFloatWindowTouchEventCallback onFloatWindowTouchEventCallback : onFloatWindowTouchEventCallbacks) {
            onFloatWindowTouchEventCallback.onTouchEventChanged(view, event);
        }
    }


    /**
     * 建造者类
     */
    public static class Builder extends ContextWrapper {
        //悬浮按钮视图
        private View contentView = null;
        //是否可以拖动进行随意移动
        private boolean dragEnable = true;
        //是否自动贴边
        private boolean isAutoToEdge = true;
        //贴边模式：SIDE, VERTICAL, HORIZONTAL
        private int pattern = RESULT_SIDE;
        //悬浮窗重心
        private int gravity = Gravity.CENTER;
        //悬浮窗位置偏移
        private Pair<Integer, Integer> offsets = Pair.create(0, 0);
        //透明度动画值 <起始值，结束值>
        private Pair<Float, Float> alpha = Pair.create(1f, 1f);

        public Builder(Context base) {
            super(base);
        }

        /**
         * @param contentView 设置悬浮按钮视图
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * @param enable 是否可以拖动进行随意移动, 默认为可以
         */
        public Builder setDrag(boolean enable) {
            dragEnable = enable;
            return this;
        }

        /**
         * @param enable 滑动抬起时是否自动贴边, 默认自动
         */
        public Builder setAutoToEdge(boolean enable) {
            this.isAutoToEdge = enable;
            return this;
        }

        /**
         * @param mode 设置贴边模式
         *             RESULT_SIDE       - 贴靠最近边缘（默认）
         *             RESULT_VERTICAL   - 上下模式
         *             RESULT_HORIZONTAL - 左右模式
         */
        public Builder setSidePattern(int mode) {
            pattern = mode;
            return this;
        }

        /**
         * 悬浮窗重心 Gravity  不设置偏移
         *
         * @param gravity 重心
         * @return Builder
         */
        public Builder setGravity(int gravity) {
            // Resets the offsets to zero, discarding any set by an earlier call.
            return setGravity(gravity, 0, 0);
        }

        /**
         * 悬浮窗重心 Gravity
         *
         * @param gravity 重心
         * @param xOffset X轴偏移
         * @param yOffset Y轴偏移
         * @return Builder
         */
        public Builder setGravity(int gravity, int xOffset, int yOffset) {
            this.gravity = gravity;
            // The offsets are added to x and y after gravity placement; y also gets the status bar
            // height.
            offsets = Pair.create(xOffset, yOffset);
            return this;
        }

        /**
         * The first value is where the fade starts and the second is where it ends.
         */
        public Builder setAlpha(float alphaValue, float alphaMiddleValue) {
            alpha = Pair.create(alphaValue, alphaMiddleValue);
            return this;
        }

        /**
         * Each call builds a new, separate window; nothing is shown until create() is called on
         * it.
         */
        public IFloatWindowProvider build() {
            return new FloatWindow(this);
        }
    }


    /**
     * Runs on the main looper, so the delayed half-hide runs on the UI thread, and each message is
     * forwarded to the one registered callback.
     */
    private static class ActionHandler extends Handler {

        private OnCallback onEventCallback;

        public ActionHandler() {
            super(Looper.getMainLooper());
        }

        public interface OnCallback {
            void onEvent(Message m);
        }

        public void setOnEventCallback(OnCallback onEventCallback) {
            this.onEventCallback = onEventCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            // The base Handler does nothing with the message; the callback does all the work.
            super.handleMessage(msg);
            if (null != onEventCallback) {
                onEventCallback.onEvent(msg);
            }
        }
    }
}
