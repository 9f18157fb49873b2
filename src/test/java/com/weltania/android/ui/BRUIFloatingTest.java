/*
 * Gives each test a freshly built BRUIFloating by writing its private static instance through
 * reflection. Showing and touching both end by idling the main looper, so work the ball posts has
 * run before each check. Touches go straight to dispatchTouchEvent as single-pointer MotionEvents.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.weltania.android.R;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.CurrentActivityHolder;
import com.weltania.android.utils.BRUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The floating ball as the host shows it over its activity, then tapped and dragged by the player.
 */
@RunWith(RobolectricTestRunner.class)
public class BRUIFloatingTest {

    private Activity activity;
    private BRUIFloating ball;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.set(activity);
        CurrentActivityHolder.set(activity);
        // The ball is built once per process; each test gets the one a fresh process would build.
        Field instance = BRUIFloating.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new BRUIFloating(activity.getApplication()));
        // Cleared so that a window left by an earlier test cannot make the tap or hide checks pass
        // or fail.
        ControlCenterWindow.instance = null;
        ball = BRUIFloating.getInstance();
    }

    @Test
    public void shownOverTheActivity() {
        show();
        assertNotNull(ball.getParent());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // An application window over the activity, placed at x 0 once show() has let it settle.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, params.type);
        assertEquals(0, params.x);
    }

    @Test
    public void tapOpensTheControlCentre() {
        show();
        // Down and up at the same point, with no move between them, count as a tap.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertTrue(ControlCenterWindow.instance.isShowing());
        // The ball stays away while the control centre is up, and comes back when it closes.
        assertNull(ball.getParent());
        ControlCenterWindow.instance.dismiss();
        // Lets whatever the dismiss posted run before the ball is checked again.
        idle();
        assertNotNull(ball.getParent());
    }

    @Test
    public void droppedOnTheHideTargetIsHidden() {
        show();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        // The ball's size in pixels, from 48 dp.
        int size = BRUtils.dp2px(48f);
        // The hide target is centred at the bottom, its centre one ball size plus its radius up.
        int x = BRUtils.getScreenWidth() / 2 - size / 2;
        // Worked: on a screen 480 px wide and 800 px high with a 100 px ball, x = 240 - 50 = 190
        // and y = 800 - 100 - 100 - 50 = 550.
        int y = BRUtils.getScreenHeight() - size - size - size / 2;
        // The drag starts at the ball's own window position, so the move covers the whole distance
        // to the target.
        touch(MotionEvent.ACTION_DOWN, params.x, params.y);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertNull(ball.getParent());
        assertEquals(activity.getString(R.string.weltania_floating_removed), ShadowToast.getTextOfLatestToast());
        // Hiding the ball leaves no control centre behind.
        assertNull(ControlCenterWindow.instance);
    }

    /**
     * Shows the ball as the host does and lets it settle at the edge.
     */
    private void show() {
        ball.updateVisibility(true);
        idle();
    }

    private void touch(int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        ball.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
