/*
 * Walks the gift flow through the menu: a gift is received in the game tab, its code is copied to
 * the clipboard, and the code is then found in the gift center's list of usable gifts. The test
 * drives that list's pull-to-refresh layout with synthetic touches. It tracks paging in two ways:
 * the getMyGiftList requests of type 2 recorded by the server, and a DataSetObserver that counts
 * adapter changes. awaitPages waits until both match the expected page sequence, so a refresh is
 * seen to restart at page 1 and then load page 2 again.
 */
package com.ixtalor.sdk.ui.gift;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.SdkTestSupport;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.gift.adapter.MyGiftBeUsedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The player's usable gifts in the gift center: a gift received in the game tab shows, copies and
 * is listed with the server's code, and a list that reached its end loads more again once it is
 * refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGiftListTest extends SdkTestSupport {

    /**
     * Pages the list has taken in since its first one.
     */
    private int delivered;

    @Test
    public void receivedCodeIsListedAndTheListLoadsMoreAgainAfterARefresh() {
        loginWithAccount("test01", "abc123");
        press("menu");
        // A gift received in the game tab, then the gift center of the account tab.
        menuTab(1);
        click("game_gift_tab");
        click("xt_gift_receive");
        // The code shown in the receive dialog is the value later checked on the clipboard and in
        // the gift list.
        String code = this.<TextView>view("game_gift_receive_code").getText().toString();
        click("game_gift_receive");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menuTab(0);
        click("account_gift");
        // The expired page beside it has the same ids, so the usable one is told by its adapter.
        final ViewGroup pager = view("gift_center_view_pager");
        // Waits until a page with the usable-gift adapter lists exactly the one received gift.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return usablePage(pager) != null;
            }
        }, "the received gift listed");
        View page = usablePage(pager);
        // find searches the whole screen; the listed activation code must equal the code received
        // earlier.
        assertEquals(code, this.<TextView>find("xt_tv_activation_code").getText().toString());
        ListView gifts = page.findViewById(ResHelper.getId(activity, "xt_my_gift_list"));
        // The observer is registered after page 1 is already listed, so delivered counts from page
        // 2 on, which is why awaitPages expects one change fewer than pages.
        gifts.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                delivered++;
            }
        });
        // Only page 1 has been requested so far, with no adapter change yet.
        awaitPages("1");
        View spring = page.findViewById(ResHelper.getId(activity, "xt_my_gift_spring"));

        // Pulling up asks for the next page.
        pull(spring, -1);
        awaitPages("1", "2");
        // At the end: pulling up loads nothing more.
        pull(spring, -1);
        idleFor(1000);
        awaitPages("1", "2");

        // Pulling down refreshes, and the refresh asks for page 1 again.
        pull(spring, 1);
        awaitPages("1", "2", "1");
        // After the refresh, pulling up loads page 2 again, although the same page was at the end
        // before.
        pull(spring, -1);
        awaitPages("1", "2", "1", "2");
        // One item after the refreshed pages means the refresh did not keep a second copy of the
        // received gift.
        assertEquals(1, gifts.getCount());
    }

    /**
     * The gift center's page of usable gifts, once it lists the one received.
     */
    private View usablePage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(ResHelper.getId(activity, "xt_my_gift_list"));
            // The adapter type tells the usable page from its twin, and a count of 1 waits until
            // the received gift is listed.
            if (list != null && list.getAdapter() instanceof MyGiftBeUsedAdapter && list.getCount() == 1) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Drags the refresh layout down (1) or up (-1) by its height and lets go, then lets the spring
     * and the finishing delays run.
     */
    private static void pull(View layout, int direction) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a fifth of the height each carry the finger twice the layout's height
            // from the start; a 500 px layout moves 100 px per step, 1000 px in all.
            y += direction * layout.getHeight() / 5f;
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event comes 10 ms after the last move, which is at 100 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(300);
    }

    /**
     * Waits until the usable-gift list requests so far asked for these pages and the list has
     * taken in each answer, then lets the list finish (its 500 ms delay and the spring back).
     */
    private void awaitPages(final String... pages) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the exact request sequence and the change count must match; pages 1, 2, 1
                // need two changes.
                return pages().equals(Arrays.asList(pages)) && delivered == pages.length - 1;
            }
        }, "pages " + Arrays.toString(pages) + ", got " + pages());
        idleFor(1000);
    }

    private List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (Map<String, String> p : server.received("getMyGiftList")) {
            // Only requests of type 2 count, kept in the order the server received them.
            if ("2".equals(p.get("type"))) {
                pages.add(p.get("page"));
            }
        }
        return pages;
    }
}
