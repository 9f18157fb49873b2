/*
 * Backs a ListView of activity items. The fragment hands it pages of ActiveList through
 * setDataChanged, and getView binds each item to a recycled row. setMsgReadStatus flips one item
 * to read, so the next redraw shows it grey with the read label. currentList is the single source
 * for the count, the items and the row contents.
 */
package com.ixtalor.sdk.ui.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.ActiveList;

import java.util.ArrayList;
import java.util.List;

public class ActiveListAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; no method returns the list itself, only single items by position.
     */
    private final List<ActiveList> currentList = new ArrayList<>();

    public ActiveListAdapter() {

    }

    /**
     * Shorthand for a full replace.
     */
    public void setDataChanged(List<ActiveList> dataList) {
        setDataChanged(dataList, true);
    }

    /**
     * @param isSetData true:刷新适配器数据 ；false：追加适配器数据
     */
    public void setDataChanged(List<ActiveList> dataList, boolean isSetData) {
        // With true the list is cleared first, so it ends up equal to dataList; with false it
        // appends, e.g. 10 rows shown plus a page of 10 gives 20.
        if (isSetData) {
            currentList.clear();
        }
        currentList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public ActiveList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Context context = parent.getContext();
        final ActiveList item = getItem(position);
        if (convertView == null) {
            // Inflated without a parent; the holder is stored in the tag, so recycled rows skip
            // the view lookups.
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_active_list"), null);
            holder = new ViewHolder();
            holder.title = ResHelper.findViewById(convertView, "xt_active_tv_title");
            holder.desc = ResHelper.findViewById(convertView, "xt_active_tv_desc");
            holder.time = ResHelper.findViewById(convertView, "xt_active_tv_time");
            holder.status = ResHelper.findViewById(convertView, "xt_active_tv_status");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDescription());
        holder.time.setText(item.getCreateTime());
        // Every bind sets the colour, label and background for both states, so a recycled row
        // never keeps the previous item's look; isRead 1 means read, and any other value means
        // unread.
        if (item.getIsRead() == 1) {
            holder.title.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui4"));
            holder.status.setText("已读");
            holder.status.setBackgroundResource(ResHelper.getDrawable(context, "xt_feedback_unreply"));
        } else {
            holder.title.setTextColor(ResHelper.getColor(context, "xt_color_zi_black"));
            holder.status.setText("未读");
            holder.status.setBackgroundResource(ResHelper.getDrawable(context, "xt_feedback_reply"));
        }
        return convertView;
    }

    public void setMsgReadStatus(int position) {
        // An empty list returns without a redraw; a position outside the list matches no index and
        // only triggers a redraw.
        if (currentList.isEmpty()) {
            return;
        }
        for (int i = 0; i < currentList.size(); i++) {
            if (i == position) {
                currentList.get(i).setIsRead(1);
            }
        }
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView title, desc, time, status;
    }
}
