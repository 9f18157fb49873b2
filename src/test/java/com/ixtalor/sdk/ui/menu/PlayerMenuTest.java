package com.ixtalor.sdk.ui.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.ui.common.FloatingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The float ball opens the menu; each menu tab opens its screen and loads it from the server; a
 * feedback is sent from the service tab; an unpaid order's detail asks for its price.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest extends SdkTestSupport {

    @Test
    public void floatBallOpensTheMenuAndEachTabOpens() {
        loginWithAccount("test01", "abc123");
        View ball = floatBall();
        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());
        assertNull(find("menu_list_view"));
        ball.performClick();

        assertEquals("账号：test01", this.<TextView>view("account_username").getText().toString());
        tab(1, "game_discount_tab", "getGameCount");
        assertNull(find("account_username"));
        tab(2, "welfare_grid_view", "getWelfare");
        tab(3, "msg_center_notice_tab", "getMessageList");
        tab(4, "xt_ll_feedback", "getQuestionType");
        tab(0, "account_username", null);
    }

    @Test
    public void feedbackIsSentFromTheServiceTab() {
        loginWithAccount("test01", "abc123");
        press("menu");
        tab(4, "xt_ll_feedback", "getQuestionType");
        click("xt_ll_feedback");
        type("xt_et_feedback", "充值 未到账");
        click("xt_tv_feedback_submit");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("xt_et_feedback") == null;
            }
        }, "feedback dialog to close");
        assertEquals("充值未到账", server.received("subOpinion").get(0).get("message"));
    }

    @Test
    public void unpaidOrderDetailAsksForTheWholePrice() {
        loginWithAccount("test01", "abc123");
        rechargeTypedOrder();
        awaitOrderScreen();
        // The player leaves the order unpaid with the order screen's back arrow.
        leaveOrderScreen();
        press("menu");
        click("account_order");
        final ListView orders = view("xt_recharge_list_view");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.getChildCount() > 0;
            }
        }, "order list");
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        final TextView makeUp = view("xt_tv_order_info_make_up");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return makeUp.getText().toString().startsWith("￥");
            }
        }, "order detail");
        assertEquals("￥6.00 继续支付", makeUp.getText().toString());
    }

    @Test
    public void changingTheMobileTakesTheCodeOnlyFromThePlayer() {
        loginWithAccount("test01", "abc123");
        press("menu");
        click("account_bind_mobile");
        click("xt_tv_update_bind_phone");
        type("xt_et_phone", "13800000001");
        final TextView send = view("xt_tv_send");
        send.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !send.isEnabled();
            }
        }, "code sent");
        // The reply carries the code too, but the field waits for the one the SMS brings.
        assertEquals("", this.<TextView>find("xt_et_code").getText().toString());
        type("xt_et_code", server.smsCode("13800000001", "changeMobileFirst"));
        click("xt_tv_submit");
        // The old number is verified: the next step asks for the new one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlayerMenuTest.this.<TextView>find("xt_et_phone").getText().length() == 0;
            }
        }, "new number step");
    }

    /**
     * Picks the menu tab at this position, waits for a view of its screen and for its request.
     */
    private void tab(int position, String viewId, final String endpoint) {
        menuTab(position);
        assertNotNull(view(viewId));
        if (endpoint != null) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !server.received(endpoint).isEmpty();
                }
            }, endpoint);
        }
    }

    /**
     * The float ball's view in its own window.
     */
    private View floatBall() {
        idle();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root instanceof ViewGroup && ((ViewGroup) root).getChildAt(0) instanceof FloatingView) {
                return ((ViewGroup) root).getChildAt(0);
            }
        }
        throw new AssertionError("no float ball window");
    }
}
