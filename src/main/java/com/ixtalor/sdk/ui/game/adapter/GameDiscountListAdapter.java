/*
 * Lists discount vouchers with amount, usage threshold, name, range, validity and an optional
 * activity time, plus a status button styled by whether the voucher was received. setDataChanged
 * either replaces or appends the rows. A tap on the status button sends the row position and item
 * to a callback. The caller can then pass that position to setDiscountReceiveStatus to mark the
 * item received and redraw it.
 */
package com.ixtalor.sdk.ui.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.model.GameDiscountList;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GameDiscountListAdapter extends BaseAdapter {

    private final List<GameDiscountList> currentList = new ArrayList<>();

    /**
     * Receives the tapped row's position together with its item; while null, taps are ignored.
     */
    private Callback.Callable<Pair<Integer, GameDiscountList>> callback;

    public void setOnReceiveDiscountCallback(Callback.Callable<Pair<Integer, GameDiscountList>> callback) {
        this.callback = callback;
    }

    /**
     * The single-argument form always replaces the current contents.
     */
    public void setDataChanged(List<GameDiscountList> datas) {
        setDataChanged(datas, true);
    }

    /**
     * init true clears first and false appends, e.g. 10 shown rows plus 5 loaded with init false
     * gives 15.
     */
    public void setDataChanged(List<GameDiscountList> datas, boolean init) {
        if (init) {
            currentList.clear();
        }
        currentList.addAll(datas);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameDiscountList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final GameDiscountList item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_game_discount"), null);
            // 折扣金额
            holder.tvDiscountDenomination = ResHelper.findViewById(convertView, "xt_tv_discount_denomination");
            // 使用条件
            holder.tvUseCondition = ResHelper.findViewById(convertView, "xt_tv_use_condition");
            // 领取按钮状态
            holder.tvStatus = ResHelper.findViewById(convertView, "xt_tv_status");
            // 代金券名称
            holder.tvDiscountName = ResHelper.findViewById(convertView, "xt_tv_discount_name");
            // 使用范围
            holder.tvDiscountRange = ResHelper.findViewById(convertView, "xt_tv_discount_range");
            // 活动时间
            holder.activityTime = ResHelper.findViewById(convertView, "xt_tv_activity_time");
            holder.activityTimeLine = ResHelper.findViewById(convertView, "xt_tv_activity_time_line");
            // 截止时间
            holder.tvDiscountValidityPeriod = ResHelper.findViewById(convertView, "xt_tv_discount_validity_period");
            // Caching the holder on the view lets recycled rows skip the resource lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // intValue drops any fraction of the formatted amount, so 9.90 would show as 9; the
        // threshold below is cut the same way.
        int reduce = BigDecimalHelper.format(item.getAmount()).intValue();
        holder.tvDiscountDenomination.setText(String.valueOf(reduce));
        // Any status other than 0 gets the received styling.
        if (item.getIsReceive() == 0) { // 未领取
            holder.tvStatus.setTextColor(Color.WHITE);
            holder.tvStatus.setBackgroundResource(ResHelper.getDrawable(context, "xt_btn_rectangle_orange_shape"));
            holder.tvStatus.setText(ResHelper.getString(context, "xt_string_receive_now"));
        } else {
            holder.tvStatus.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
            holder.tvStatus.setBackgroundResource(ResHelper.getDrawable(context, "xt_btn_rectangle_orange_ring_shape"));
            holder.tvStatus.setText(ResHelper.getString(context, "xt_string_received"));
        }
        int threshold = BigDecimalHelper.format(item.getThreshold()).intValue();
        // The whole-number threshold fills the placeholder in the xt_string_full_use resource.
        holder.tvUseCondition.setText(String.format(ResHelper.getString(context, "xt_string_full_use"), threshold));
        holder.tvDiscountName.setText(item.getName());
        holder.tvDiscountRange.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_use_range"), item.getRange()));
        holder.tvDiscountValidityPeriod.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), item.getEndTime()));
        // The activity time and its divider line share one visibility: both hide when the time
        // limit is empty, though the text is still set.
        int activityTimeVisible = TextHelper.isNotEmpty(item.getTimeLimit()) ? View.VISIBLE : View.GONE;
        holder.activityTime.setVisibility(activityTimeVisible);
        holder.activityTimeLine.setVisibility(activityTimeVisible);
        holder.activityTime.setText(String.format("活动时间:%s", item.getTimeLimit()));
        // position is final and captured, so the callback reports the index this view was last
        // bound to, which setDiscountReceiveStatus expects.
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.call(Pair.create(position, item));
                }
            }
        });
        return convertView;
    }

    public void setDiscountReceiveStatus(int position) {
        // Returns early for an empty list or a position past the size; a position equal to the
        // size, or a negative one, passes this check but matches no index, so only a redraw
        // happens.
        if (currentList.isEmpty() || currentList.size() < position) {
            return;
        }
        // Only the entry at index position is marked; e.g. with 3 vouchers and position 1, the
        // second becomes received and gets the received styling after the redraw.
        for (int i = 0; i < currentList.size(); i++) {
            if (i == position) {
                currentList.get(i).setIsReceive(1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One per inflated row, stored in the row view's tag and filled directly by getView.
     */
    public static class ViewHolder {
        public TextView tvDiscountDenomination;
        public TextView tvUseCondition;
        public TextView tvStatus;
        public TextView tvDiscountName;
        public TextView tvDiscountRange;
        public TextView activityTime;
        public View activityTimeLine;
        public TextView tvDiscountValidityPeriod;
    }

}
