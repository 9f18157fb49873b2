/*
 * Holds the notices shown by the notice list screen. NoticeListFragment passes each page to
 * setDataChanged, and getView draws the title, description, time and a read or unread badge. A row
 * tap calls setMsgReadStatus, so that notice redraws as read. currentList feeds every override, so
 * the count, the items and the rows always agree.
 */
package com.ixtalor.sdk.ui.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.NoticeList;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    /**
     * Changed only through setDataChanged and setMsgReadStatus.
     */
    private final List<NoticeList> currentList = new ArrayList<>();

    public NoticeListAdapter() {

    }

    public void setDataChanged(List<NoticeList> dataList) {
        setDataChanged(dataList, true);
    }

    /**
     * @param isSetData true:刷新适配器数据 ；false：追加适配器数据
     */
    public void setDataChanged(List<NoticeList> dataList, boolean isSetData) {
        // The fragment passes true for the first load and for refreshes, and false for load-more,
        // so pages accumulate until the next refresh.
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
    public NoticeList getItem(int position) {
        // Indexes the list directly, so a position outside 0 to count minus one throws
        // IndexOutOfBoundsException.
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final NoticeList item = getItem(position);
        Context context = parent.getContext();
        // View lookups happen once per inflated row and are cached in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_notice_list"), null);
            holder.title = ResHelper.findViewById(convertView, "xt_notice_tv_title");
            holder.desc = ResHelper.findViewById(convertView, "xt_notice_tv_desc");
            holder.time = ResHelper.findViewById(convertView, "xt_notice_tv_time");
            holder.status = ResHelper.findViewById(convertView, "xt_notice_tv_status");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDescription());
        holder.time.setText(item.getCreateTime());
        // isRead 1 greys the title and shows the read badge; every other value shows black text
        // and the unread badge. All fields are reset on each bind because rows are recycled.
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
        // There is nothing to mark in an empty list. Otherwise only index position is set to read,
        // and the adapter redraws even when no index matched.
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
