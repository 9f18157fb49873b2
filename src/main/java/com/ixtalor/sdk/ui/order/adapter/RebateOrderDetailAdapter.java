/*
 * Adapter for the title and text lines of a rebate order detail, backed by one list that
 * setDataChanged always replaces in full. getView inflates each row once and keeps its three views
 * in a ViewHolder tag. On every bind it sets the title, the description, and whether the copy view
 * shows.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.OrderDetailItemText;

import java.util.ArrayList;
import java.util.List;

public class RebateOrderDetailAdapter extends BaseAdapter {
    private final List<OrderDetailItemText> currentList = new ArrayList<>();

    /**
     * Clearing first means an empty list empties the view and repeated calls never stack rows.
     */
    public void setDataChanged(List<OrderDetailItemText> list) {
        this.currentList.clear();
        this.currentList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public OrderDetailItemText getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        OrderDetailItemText item = getItem(position);
        ViewHolder holder;
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_rebate_order_detail"), null);

            holder = new ViewHolder();
            holder.titleView = ResHelper.findViewById(convertView, "order_detail_title");
            holder.contentView = ResHelper.findViewById(convertView, "order_detail_text");
            holder.copyView = ResHelper.findViewById(convertView, "order_detail_copy");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(item.getTitle());
        holder.contentView.setText(item.getDescription());
        // Visibility is set for both outcomes on every bind, so a recycled row that showed the
        // copy view hides it for an item whose isShowCopy is false.
        holder.copyView.setVisibility(item.isShowCopy() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Keeps the three looked-up views with the row so later binds skip findViewById.
     */
    private static class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView copyView;
    }
}
