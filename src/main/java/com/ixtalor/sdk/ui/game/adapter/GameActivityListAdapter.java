/*
 * Renders activity rows with an optional rebate button and reports rebate-apply taps through a
 * callback. The list is filled by setData, which replaces it, or addData, which appends; each
 * redraws through notifyDataSetChanged, and getView binds one item per row through a cached
 * ViewHolder.
 */
package com.ixtalor.sdk.ui.game.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.model.GameActivityList;

import java.util.ArrayList;
import java.util.List;

public class GameActivityListAdapter extends BaseAdapter {

    /**
     * The adapter's own backing list; callers' items are added into it, so later changes to the
     * caller's list object do not show here.
     */
    private final List<GameActivityList> list = new ArrayList<>();
    /**
     * Optional; while it is null, taps on the rebate button do nothing.
     */
    private Callback.Callable<GameActivityList> onRebateApplyCallback;

    public void setData(List<GameActivityList> datas) {
        list.clear();
        list.addAll(datas);
        notifyDataSetChanged();
    }

    public void addData(List<GameActivityList> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnRebateApplyCallback(Callback.Callable<GameActivityList> onRebateApplyCallback) {
        this.onRebateApplyCallback = onRebateApplyCallback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GameActivityList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameActivityList item = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResHelper.getLayout(parent.getContext(), "xt_item_game_activity_list"), null);
            holder = new ViewHolder();
            holder.tvTitle = ResHelper.findViewById(convertView, "xt_tv_title");
            holder.rebateView = ResHelper.findViewById(convertView, "xt_rebate_apply");
            holder.rebateTextView = ResHelper.findViewById(convertView, "xt_rebate_apply_text");
            // Keeping the holder on the row view lets recycled rows skip the id lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(item.getTitle());

        /**
         * 返利信息pid_type为1时为自动返利
         */
        boolean isAutoRebate = item.getPidType() == 1;
        // Only bt type ids 2 and 3 show the rebate button; any other value hides it, e.g. type 1
        // gives GONE.
        boolean isRebate = item.getBtTypeId() == 2 || item.getBtTypeId() == 3;
        holder.rebateView.setVisibility(isRebate ? View.VISIBLE : View.GONE);
        int accent = ResHelper.getColor(parent.getContext(), "xt_color_accent");
        int zid1Color = ResHelper.getColor(parent.getContext(), "xt_color_zi_d1");
        // Auto-rebate rows get the zi_d1 background and "automatic rebate" text; all others get
        // the accent color and "apply for rebate".
        holder.rebateTextView.setBackgroundColor(isAutoRebate ? zid1Color : accent);
        holder.rebateTextView.setText(isAutoRebate ? "自动返利" : "申请返利");
        // The listener is replaced on every bind, so a recycled row reports its current item;
        // auto-rebate rows ignore the tap, so only manual rebates reach the callback.
        ViewHelper.setSingleClick(holder.rebateView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRebateApplyCallback != null) {
                    if (!isAutoRebate) {
                        onRebateApplyCallback.call(item);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one inflated row's views; it is created once per new row and kept in the view's tag.
     */
    public static class ViewHolder {
        private TextView tvTitle;
        private FrameLayout rebateView;
        private TextView rebateTextView;
    }
}
