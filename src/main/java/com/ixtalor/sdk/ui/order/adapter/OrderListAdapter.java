/*
 * Adapter behind the recharge order list, holding the rows in one list that setDataChanged either
 * replaces or extends. getView inflates each row once, caches its text views in a ViewHolder tag,
 * and rewrites all five texts, both status colors and the order-number click handler on every
 * bind. Because of that, a recycled row keeps nothing from its previous item. Tapping the order
 * number passes it to TextHelper.plainText along with a Runnable that shows a success toast.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.OrderList;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Sole owner of the rows; incoming lists are added into it by addAll and are not kept
     * themselves.
     */
    private final List<OrderList> currentList;

    public OrderListAdapter() {
        this.currentList = new ArrayList<>();
    }

    /**
     * With isRefresh true the old rows are dropped first: starting from 10 rows, a call with 5 new
     * rows and true leaves 5, and with false leaves 15. An empty list with true clears the view.
     */
    public void setDataChanged(List<OrderList> data, boolean isRefresh) {
        if (isRefresh) {
            this.currentList.clear();
        }

        this.currentList.addAll(data);
        // Makes the attached ListView query getCount and getView again.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.currentList.size();
    }

    @Override
    public OrderList getItem(int position) {
        return this.currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderList item = this.getItem(position);
        final Context context = parent.getContext();

        ViewHolder holder;
        // A null convertView means no row is being recycled; the new row stores its holder as its
        // tag so later binds can reuse it.
        if (null == convertView) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_order_list"), null);

            holder.orderId = ResHelper.findViewById(convertView, "xt_tv_spend_order_id");
            holder.orderCreateTime = ResHelper.findViewById(convertView, "xt_tv_spend_order_create_time");
            holder.orderCommName = ResHelper.findViewById(convertView, "xt_tv_spend_order_comm_name");
            holder.orderStates = ResHelper.findViewById(convertView, "xt_tv_spend_order_status");
            holder.orderAmount = ResHelper.findViewById(convertView, "xt_tv_spend_order_amount");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.orderId.setText(String.format("订单号：%s", item.getOrderNumber()));
        // Drops the last three characters of the create time, so a 19-character value shows only
        // its first 16.
        holder.orderCreateTime.setText(item.getCreateTime().substring(0, item.getCreateTime().length() - 3));
        holder.orderCommName.setText(String.format("购买游戏内%s商品", item.getOrderGoodsName()));
        // Status 3 and any unlisted value fall to default, which clears the status text and
        // resets the colors so nothing remains from the row this view showed before.
        switch (item.getStatus()) {
            case 0:
                holder.orderStates.setText("待支付");
                holder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                break;
            case 1:
                holder.orderStates.setText("交易成功");
                holder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
            case 2:
                holder.orderStates.setText("交易失败");
                holder.orderStates.setTextColor( ResHelper.getColor(context, "xt_color_accent"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                break;
            case 4:
                holder.orderStates.setText("交易关闭");
                holder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
            default:
                holder.orderStates.setText("");
                holder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
        }
        // The amount is shown as given with a minus sign in front, so 6.00 becomes -6.00.
        holder.orderAmount.setText(String.format("-%s", item.getOrderAmount()));
        // Set again on each bind so the listener refers to the item now in this row, not one from
        // before recycling.
        holder.orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(item.getOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row rather than on each bind.
     */
    public static class ViewHolder {
        public TextView orderId;
        public TextView orderCreateTime;
        public TextView orderCommName;
        public TextView orderStates;
        public TextView orderAmount;
    }
}
