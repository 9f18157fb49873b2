/*
 * Listener helpers for views: tap debouncing, a text-change callback, and sizing a ListView to the
 * height of all its rows.
 */
package com.ixtalor.sdk.core.util;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;

/**
 * View操作
 */
public final class ViewHelper {

    /**
     * Taps closer together than this count as one.
     */
    private static final long SINGLE_CLICK_INTERVAL = 800;

    /**
     * 防止重复点击
     */
    public static void setSingleClick(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starting one interval in the past lets the first tap through, as elapsedRealtime is
            // never negative; each wrapped view keeps its own time.
            private long lastClickTime = -SINGLE_CLICK_INTERVAL;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // Blocked taps leave lastClickTime alone, so the window counts from the last tap
                // that ran: taps at 0, 500 and 900 ms run at 0 and 900.
                if (now - lastClickTime < SINGLE_CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = now;
                listener.onClick(v);
            }
        });
    }

    /**
     * 输入结束后回调输入框的文本
     */
    public static void setOnAfterTextChangedListener(TextView view, final Callback.Callable<String> callable) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including ones made through setText, with the whole
                // current text.
                callable.call(s.toString());
            }
        });
    }

    /**
     * 按所有行的高度设置ListView的高度（嵌套在其他列表中时使用）
     */
    public static void autoCalculateListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // AT_MOST the list's inner width lets each row wrap its content, while its height is
        // measured with no limit.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, used here only for
            // measuring.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 50 px with a 2 px divider and no padding give 150 + 2·2 = 154.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
}
