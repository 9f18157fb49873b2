/*
 * Pays a typed recharge order with the preselected voucher and the security code, then opens the
 * menu's voucher list and checks the amount left on the page the pager shows.
 */
package com.ixtalor.sdk.ui.ticket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.core.util.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * A voucher worth more than the order pays all of it and keeps the rest, as the menu's voucher
 * list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerVoucherTest extends SdkTestSupport {

    @Test
    public void voucherPaysTheOrderAndKeepsTheRest() {
        loginWithAccount("test01", "abc123");
        rechargeTypedOrder();
        awaitOrderScreen();
        // The preselected ￥10 voucher covers the ￥6 order; the player confirms with the
        // security code.
        click("xt_tv_pay");
        type("xt_custom_pwd_input", "123456");
        click("xt_tv_submit");
        // Waiting for this log line keeps the menu from opening before the payment's reply has
        // come back.
        waitForLog("recharge: result 1");

        press("menu");
        click("account_ticket");
        click("ticket_list_voucher");
        final ViewGroup pager = view("voucher_list_view_pager");
        // The pager's pages may not be laid out when it is first found, so this polls until the
        // shown page holds an amount view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownAmount(pager) != null;
            }
        }, "unused vouchers");
        // The ￥10 voucher pays the ￥6 order and keeps 10 - 6 = 4.
        assertEquals("4", shownAmount(pager).getText().toString());
    }

    /**
     * The voucher amount on the pager's shown page; it keeps the unused, used and expired pages
     * laid out side by side.
     */
    private TextView shownAmount(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is the shown one when its left edge equals the pager's scroll offset; before
            // layout, or between pages, none matches and null comes back.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(ResHelper.getId(activity, "voucher_amount"));
            }
        }
        return null;
    }
}
