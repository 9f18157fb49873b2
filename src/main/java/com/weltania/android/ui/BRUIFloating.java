/*
 * Draws a draggable floating ball in its own application window over the current activity, plus a
 * circular hide target near the bottom centre that shows while dragging. updateVisibility adds and
 * removes both windows and fills the windowManager field that the move and snap code reuse, so it
 * must have added the ball before touches matter. A drag rewrites the window's layout params. On
 * release the code records which half of the screen and what height ratio the ball is at, animates
 * it to that side and shifts the inner icon half out of view. A release with no drag since the
 * last snap opens a ControlCenterPanel, and a release over the hide target calls setHidden(true).
 */
package com.weltania.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.ControlCenterManager;
import com.weltania.android.core.CurrentActivityHolder;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.utils.DisplayStateMonitor;
import com.weltania.android.widget.BRFloating;

public class BRUIFloating extends FrameLayout implements View.OnTouchListener {

  private static final int rotationAngle = 45; // 旋转角度
  /**
   * Built during class initialisation through the private constructor, so AppContextHolder must
   * already hold a context when the class is first used.
   */
  private static BRUIFloating instance = new BRUIFloating();
  private BRFloating floatingView;
  private int edgeMargin = 4; // 边缘距离
  /**
   * The height ratio is reapplied on every snap and show. For example, on a 2000 px tall screen
   * 1/3 places the ball at y 666.
   */
  private float yRatio = 1f / 3f; // 当前距离屏幕的高度比例
  /**
   * Starts true, so the first snapToEdge after a show animates to the side; each snap then resets
   * it to false.
   */
  private boolean moved = true; // 是否移动了球球
  private boolean onLeftSide = true; // 是否在左侧显示
  private int ballSize; // 图标的大小
  private float downRawX; // 最后按下的X坐标
  private float downRawY; // 最后按下的Y坐标
  private float touchOffsetX; // touch事件的点，距离View左边的距离
  private float touchOffsetY; // touch事件的点，距离View顶边的距离
  private int screenWidth; // 屏幕的宽度
  private int screenHeight; // 屏幕的高度
  private WindowManager windowManager; // 实现弹框功能的核心类
  private boolean attached; // WindowManager 是否添加了当前 hover View
  private ValueAnimator snapAnimator; // 贴边效果的属性动画
  private ControlCenterPanel controlCenter; // 控制中心
  private int floatingSize = BRUtils.dp2px(48f);
  private WindowManager.LayoutParams savedLayoutParams = null;

  // 处理重新布局的 Runnable
  private final Runnable refreshRunnable = new BRUtils.Worker() {
    @Override
    protected void onRunning() throws Throwable {
      // Posted by updateVisibility after the window is added, so snapping runs once the ball is
      // laid out and ballSize is known. It is removed again before the ball's window is taken
      // away.
      snapToEdge();
    }
  };
  private DisplayStateMonitor displayMonitor;
  private FrameLayout hideView = null;
  private boolean hidden = false;
  /**
   * Depends on floatingSize being declared above, because field initialisers run in declaration
   * order; it comes to twice 48dp.
   */
  private int hideViewSize = floatingSize * 2;
  private int hideViewOffsetY = BRUtils.dp2px(48f);

  public static BRUIFloating getInstance() {
    return instance;
  }

  public BRUIFloating(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The monitor is created before init and reports display changes to onDisplayChanged.
    displayMonitor = new DisplayStateMonitor(this::onDisplayChanged);
    init(context, attrs);
  }

  private BRUIFloating() {
    this(AppContextHolder.get());
  }

  public BRUIFloating(Context context) {
    this(context, null);
  }

  public BRUIFloating(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * @param context 上下文
   * @param attrs XML属性集
   */
  private void init(Context context, AttributeSet attrs) {
    edgeMargin = BRUtils.dp2px(edgeMargin);
    setOnTouchListener(this);
    setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    FrameLayout.LayoutParams fbLp = new FrameLayout.LayoutParams(
        floatingSize, floatingSize);
    // The inner view is what rotates, fades and slides half out of sight; the outer frame is what
    // the window moves.
    floatingView = new BRFloating(context);
    addView(floatingView, fbLp);
  }

  /**
   * The hide target is a separate window, bottom-centred, hideViewSize square and raised by
   * hideViewOffsetY. It starts GONE and becomes visible only while updateHideViewState runs during
   * a drag.
   */
  private void createHideView(Context context) {
    hideView = new FrameLayout(context);
    hideView.setBackground(createHideBackground());
    hideView.setVisibility(GONE);
    TextView label = new TextView(context);
    label.setLayoutParams(new LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
    hideView.addView(label);
    label.setTextColor(Color.WHITE);
    label.setText(AppContextHolder.get().getString(R.string.weltania_hide_floating));
    label.setTextSize(8);
    WindowManager.LayoutParams wp = createWindowParams();
    wp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    wp.width = wp.height = hideViewSize;
    wp.y = hideViewOffsetY;
    getWindowManager().addView(hideView, wp);
  }

  private Drawable createHideBackground() {
    // 正常背景
    GradientDrawable d = new GradientDrawable();
    d.setGradientType(GradientDrawable.RADIAL_GRADIENT);
    d.setColor(Color.GRAY);
    d.setStroke(BRUtils.dp2px(24f), BRUtils.alphaColor(0.25f, Color.GRAY));
    d.setCornerRadius(hideViewSize / 2f);
    d.setGradientRadius(hideViewSize);
    // 选中背景
    int colorTheme = getResources().getColor(R.color.weltania_theme);
    GradientDrawable dp = new GradientDrawable();
    dp.setGradientType(GradientDrawable.RADIAL_GRADIENT);
    dp.setColor(colorTheme);
    dp.setStroke(BRUtils.dp2px(24f), BRUtils.alphaColor(0.25f, colorTheme));
    dp.setCornerRadius(hideViewSize / 2f);
    dp.setGradientRadius(hideViewSize);
    StateListDrawable drawable = new StateListDrawable();
    drawable.setBounds(0, 0, hideViewSize, hideViewSize);
    // The negative state_selected entry matches whenever the view is not selected, so setSelected
    // alone switches between the two circles.
    drawable.addState(new int[]{-android.R.attr.state_selected}, d);
    drawable.addState(new int[]{android.R.attr.state_selected}, dp);
    return drawable;
  }

  /**
   * 创建 WindowManager LayoutParams
   *
   * @return WindowManager.LayoutParams
   */
  private WindowManager.LayoutParams createWindowParams() {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    // Not focusable and not touch modal, so keys and touches outside the ball still reach the
    // activity beneath it.
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
    // An application-type window is added through the current activity's window manager, as
    // getWindowManager supplies.
    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    params.format = PixelFormat.RGBA_8888;
    return params;
  }

  private WindowManager getWindowManager() {
    // Uses the activity held right now, so each show may attach to a different activity; the
    // holder must not be empty here.
    return (WindowManager) CurrentActivityHolder.get().getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * Any display report shows the ball again; the toast is skipped only when the report says the
   * screen went off.
   */
  private void onDisplayChanged(Boolean screenOff) {
    setHidden(false);
    if (!screenOff) {
      BRUtils.shortToast(AppContextHolder.get().getString(R.string.weltania_floating_showing));
    }
  }

  /**
   * Hiding stops the display monitor and showing starts it. Both paths end in updateVisibility
   * with the inverse flag.
   */
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
    if (hidden) {
      BRUtils.shortToast(AppContextHolder.get().getString(R.string.weltania_floating_removed));
      displayMonitor.stop();
    } else {
      displayMonitor.start();
    }
    updateVisibility(!hidden);
  }

  /**
   * 更新 Hover View 的显示状态。
   *
   * <p>该方法会根据控制中心的显示状态和传入的参数 {@code visible} 来决定 Hover View 是否需要显示或隐藏。
   * 如果控制中心已显示，则不会更新 Hover View 的可见性。
   *
   * @param visible 是否显示 Hover View，{@code true} 表示显示，{@code false} 表示隐藏
   */
  public synchronized void updateVisibility(boolean visible) {
    // If asked to show while a control center panel or window is showing, it only tells
    // ControlCenterManager to hide and returns. Otherwise it refreshes the screen size, takes the
    // ball's window down while keeping its params, and removes the hide target window. When
    // visible and not hidden, it then re-adds both at the kept or a default position. Any error is
    // logged and swallowed.
    try {
      ControlCenterWindow cc = ControlCenterWindow.instance;
      if (visible && ((BRUtils.isNotEmpty(controlCenter) && controlCenter.isShowing())
          || (BRUtils.isNotEmpty(cc) && cc.isShowing()))) {
        ControlCenterManager.getInstance().setVisible(false);
        BRLogger.d("Control center in reality");
        return;
      }
      BRLogger.d("Floating showing: %s", visible);
      screenWidth = BRUtils.getScreenWidth();
      screenHeight = BRUtils.getScreenHeight();
      // attached is true only from here until the reset below, and onTouch ignores events while it
      // is true.
      attached = BRUtils.isNotEmpty(getParent());
      // Params are kept only when none are stored yet, so a position saved by a failed
      // updateLayout is not overwritten.
      if (attached && BRUtils.isEmpty(savedLayoutParams)) {
        // 移除回调
        removeCallbacks(refreshRunnable);
        // 移除悬浮球
        savedLayoutParams = (WindowManager.LayoutParams) getLayoutParams();
        windowManager.removeViewImmediate(this);
      }
      if (BRUtils.isNotEmpty(hideView) && BRUtils.isNotEmpty(hideView.getParent())) {
        windowManager.removeViewImmediate(hideView);
        hideView = null;
      }

      if (visible && !hidden) {
        if (BRUtils.isEmpty(hideView)) {
          createHideView(AppContextHolder.get());
        }
        WindowManager.LayoutParams wLp = createWindowParams();
        wLp.gravity = Gravity.TOP | Gravity.LEFT;
        // Without kept params the first show uses y as a fifth of the height in portrait or half
        // in landscape. For example, 2000 px portrait gives y 400.
        if (BRUtils.isNotEmpty(savedLayoutParams)) {
          wLp.x = savedLayoutParams.x;
          wLp.y = savedLayoutParams.y;
        } else {
          wLp.x = (int) getX();
          wLp.y = screenHeight / (BRUtils.isPortrait() ? 5 : 2);
        }
        // 添加悬浮球
        windowManager = getWindowManager();
        windowManager.addView(this, wLp);
        // 悬停球坐标不一致，需要重新设置位置
        if (screenHeight * yRatio != wLp.y) {
          setY(screenHeight * yRatio);
        }
        post(refreshRunnable);
        // The kept params have been used up; clearing them lets the next removal store fresh ones.
        savedLayoutParams = null;
      }
      BRLogger.d("Hover ball operation success");
      attached = false;
    } catch (Throwable e) {
      BRLogger.e(e, "Hover ball operation failed");
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The smaller side of the outer frame drives snapping, clamping and half-hiding; it is 0 until
    // the first layout.
    ballSize = Math.min(getWidth(), getHeight()); // 悬停球的大小
  }

  @Override
  public boolean onTouch(View v, MotionEvent ev) {
    // Only plain down, move, up and cancel are handled. Other actions, including indexed pointer
    // actions, return false.
    if (BRUtils.isNotEmpty(getParent()) && !attached) {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
          return onTouchDown(ev);
        case MotionEvent.ACTION_MOVE:
          return onTouchMove(ev);
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          return onTouchUp(ev);
      }
    }
    return false;
  }

  /**
   * 处理触摸事件中的按下操作。
   *
   * <p>该方法会记录按下时的坐标位置以及触摸点相对于悬浮球的偏移量，同时取消悬浮球的旋转并恢复不透明，
   * 并将悬浮视图的横坐标重置为0。
   *
   * @param ev 触摸事件对象
   * @return 始终返回true
   */
  private boolean onTouchDown(MotionEvent ev) {
    // 计算触摸点相对于悬浮球的偏移量
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    downRawX = ev.getRawX();
    // For example, a touch at raw x 300 on a ball at params.x 260 gives an offset of 40, so a
    // later move to raw x 500 places the ball at x 460.
    touchOffsetX = downRawX - params.x;
    downRawY = ev.getRawY();
    touchOffsetY = downRawY - params.y;
    updateIconState(true);
    // Undoes any earlier half-hide slide of the inner icon, so the whole ball shows while it is
    // held.
    floatingView.setX(0);
    return true;
  }

  /**
   * 处理触摸事件中的移动操作。
   *
   * <p>根据当前触摸坐标与按下坐标之间的差值判断是否需要移动悬浮球，并在必要时更新其位置；
   * 同时根据当前位置决定是否显示关闭区域视图。
   *
   * @param ev 触摸事件对象
   * @return 如果发生了移动则返回true，否则返回false
   */
  private boolean onTouchMove(MotionEvent ev) {
    // 计算移动偏移量
    float rawX = ev.getRawX(), rawY = ev.getRawY();
    // A 10 px slop in each axis: a drift of 6 px in both stays a tap, while 11 px in either starts
    // a drag.
    if (Math.abs(rawX - downRawX) > 10 || Math.abs(rawY - downRawY) > 10) {
      int newX = (int) (rawX - touchOffsetX);
      int newY = (int) (rawY - touchOffsetY);
      // 更新悬停球的坐标
      moveTo(newX, newY);
      // 判断是否显示隐藏区域视图
      updateHideViewState(newX, newY);
    }
    return moved;
  }

  /**
   * 处理触摸事件中的松开操作。
   *
   * <p>该方法用于在触摸动作结束时执行相关逻辑，例如更新布局方向、计算Y轴比例、
   * 判断是否移动视图、检查隐藏区域等操作。
   *
   * @param ev 触摸事件对象，包含触摸点的信息。
   * @return 是否处理了该触摸事件，返回true表示已处理，返回false则允许后续处理。
   */
  private boolean onTouchUp(MotionEvent ev) {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    // 更新居左靠右的位置
    this.onLeftSide = params.x + ballSize / 2f < screenWidth / 2f;
    // 更新Y轴占比例
    this.yRatio = (float) params.y / (float) screenHeight;
    // 检查是否放置到隐藏区域
    checkHideZone();
    // 判断悬停球是否移动了
    if (moved) {
      // 悬停球更新效果贴边
      snapToEdge();
    } else {
      // 悬停球没有移动进入控制中心
      controlCenter = new ControlCenterPanel();
      controlCenter.show();
      return false;
    }
    return moved;
  }

  /**
   * 悬停球移动的实际方法
   *
   * @param x 需要更新的X坐标
   * @param y 需要更新的Y坐标
   */
  protected void moveTo(float x, float y) {
    // No clamping happens here; only setY bounds the vertical position.
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    params.x = (int) x;
    params.y = (int) y;
    updateLayout(params);
    moved = true;
  }

  /**
   * 贴边效果。
   */
  private void snapToEdge() {
    // When not dragged and already at the right-hand snap x, there is no slide; the icon is just
    // tilted, faded and half hidden. Otherwise x animates over 200 ms to 0 or to screenWidth minus
    // ballSize.
    if (!moved && !isOffEdge()) {
      if (floatingView.getRotation() == rotationAngle) {
        hideToEdge();
      } else {
        // 更新旋转角度和透明度
        updateIconState(false);
        // 手动点击悬停球后对齐左右
        hideToEdge();
      }
    } else {
      if (BRUtils.isNotEmpty(snapAnimator)) {
        // Cancelling the previous animator keeps two animations from writing params.x at once.
        snapAnimator.cancel();
      }
      WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
      // For example, on the right with width 1080 and ballSize 96, x animates to 984.
      snapAnimator = ValueAnimator.ofFloat(params.x, onLeftSide ? 0 : screenWidth - ballSize)
          .setDuration(200);
      snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          params.x = (int) (float) animation.getAnimatedValue();
          updateLayout(params);
        }
      });
      // 应用坐标动画并处理动画事件
      snapAnimator.addListener(new AnimatorListenerAdapter2() {
        @Override
        public void onAnimationEnd(Animator animation) {
          animation.cancel();
          // 更新旋转角度和透明度
          updateIconState(false);
          // 手动移动悬停球后对齐左右
          hideToEdge();
        }
      });
      try {
        snapAnimator.start();
      } catch (Throwable e) {
        BRLogger.w(e);
      }
    }
    // 贴边后重新计算坐标
    setY(screenHeight * yRatio);
    // 重置移动标志
    moved = false;
  }

  private void hideToEdge() {
    // 计算需要移动的偏移量 (向左或向右移动隐藏一半)
    int translationX = onLeftSide ? -ballSize / 2 : ballSize / 2;

    // 使用动画将 floatingView 平滑移动到目标位置
    floatingView.animate()
        .translationX(translationX)
        .setListener(new AnimatorListenerAdapter2() {
          @Override
          public void onAnimationEnd(Animator animation) {
            animation.cancel();
          }
        })
        .start();
  }

  /**
   * 更新布局参数。
   *
   * <p>该方法会将传入的布局参数应用到当前视图上。如果更新失败，则保存该参数并将错误信息记录到日志中。
   *
   * @param params 布局参数，包含视图的位置、大小等属性。
   */
  private void updateLayout(WindowManager.LayoutParams params) {
    try {
      windowManager.updateViewLayout(this, params);
    } catch (Throwable e) {
      // On failure the params are kept, so the next updateVisibility re-adds the ball at that
      // spot.
      savedLayoutParams = params;
      BRLogger.w(e);
    }
  }

  /**
   * 设置悬浮球的Y轴位置。
   *
   * <p>根据传入的Y轴坐标值调整悬浮球的位置，并确保其不越出屏幕边界。
   * 如果计算后的Y坐标小于0，则将其设置为0；如果超出屏幕底部，则调整至底部边缘以内。
   *
   * @param y 目标Y轴坐标值
   */
  @Override
  public void setY(float y) {
    // Overridden to move the window, not the view's own translation. For example, -20 becomes 0,
    // and 1990 on a 2000 px screen with a 96 px ball becomes 1904.
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    if (y < 0) {
      params.y = (int) Math.max(y, 0);
    } else {
      params.y = (int) Math.min(y, screenHeight - ballSize);
    }
    updateLayout(params);
  }

  /**
   * 更新视图的状态，控制其旋转和透明度。
   * <p>
   * 根据传入的 {@code upright} 参数决定是否旋转以及设置透明度的不同值：
   * <ul>
   * <li>当 {@code upright} 为 true 时，不旋转，并设置透明度为 1.0f。</li>
   * <li>当 {@code upright} 为 false 时，根据 {@code onLeftSide} 的值旋转 45 度，
   *     并设置透明度为 0.6f。</li>
   * </ul>
   *
   * @param upright 控制视图状态变化的标志，为 true 时不旋转且不透明；为 false 时旋转且半透明
   */
  private void updateIconState(boolean upright) {
    // The tilt is +45 degrees on the left and -45 on the right, so it always leans toward the
    // screen edge.
    floatingView.setRotation(upright ? 0 : rotationAngle * (onLeftSide ? 1 : -1));
    floatingView.setAlpha(upright ? 1f : 0.6f);
  }

  /**
   * 判断悬停球是否不在右侧边缘。
   *
   * <p>该方法通过比较当前窗口布局参数中的X坐标与右侧贴边位置（基于屏幕宽度和球宽）的关系来判断。
   *
   * @return 如果悬停球不在右侧边缘返回true，否则返回false
   */
  private boolean isOffEdge() {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    // Only the right-hand snap x counts. For example, with width 1080 and ballSize 96, any x other
    // than 984 returns true.
    return params.x != screenWidth - ballSize;
  }

  public boolean isOnLeftSide() {
    return onLeftSide;
  }

  private void updateHideViewState(int newX, int newY) {
    boolean selected = isInHideZone(newX, newY);
    // hideView must exist here, which holds once updateVisibility has shown the ball.
    hideView.setSelected(selected);
    hideView.setVisibility(VISIBLE);
  }

  private void checkHideZone() {
    // Runs on every release. It hides the target window and hides the ball if it was dropped onto
    // the target.
    hideView.setVisibility(GONE);
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
    if (isInHideZone(params.x, params.y)) {
      hideView.setSelected(false);
      setHidden(true);
    }
  }

  /**
   * 判断给定坐标是否位于隐藏区域内。
   *
   * @param viewX X轴坐标（横向）
   * @param viewY Y轴坐标（纵向）
   * @return 如果给定坐标位于隐藏区域内返回true，否则返回false
   */
  private boolean isInHideZone(int viewX, int viewY) {
    // 计算屏幕中心的X坐标
    int hideZoneCenterX = BRUtils.getScreenWidth() / 2;
    // 计算隐藏区域的中心Y坐标
    int hideZoneCenterY = BRUtils.getScreenHeight() - hideViewOffsetY - hideViewSize / 2;
    // 计算当前视图中心点的X和Y坐标
    int viewCx = viewX + floatingSize / 2;
    // Centres use floatingSize rather than the measured ballSize, and the screen size is read
    // fresh rather than from the cached fields.
    int viewCy = viewY + floatingSize / 2;
    // 计算视图中心点与隐藏区域中心点之间的欧几里得距离
    float distance = (float) Math.sqrt(Math.pow(Math.abs(hideZoneCenterX - viewCx), 2) + Math.pow(hideZoneCenterY - viewCy, 2));
    // 判断两个圆形区域（视图和隐藏区域）是否相交
    return (floatingSize + hideViewSize) / 2 >= distance;
  }

  public void onControlCenterChanged(boolean isShow) {
  }

  public void onScreenChanged(int orientation) {
  }

  /**
   * Every callback is empty, and the two-argument forms forward to the one-argument ones, so
   * overriding onAnimationEnd(Animator) catches both call styles.
   */
  private static class AnimatorListenerAdapter2 implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
      onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
      onAnimationEnd(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
  }

}
