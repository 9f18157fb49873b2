/*
 * Backs a ListView of feedback entries. setDataChanged replaces or appends rows in currentList,
 * and getView binds the message, the time and a replied or awaiting-reply label. setMsgReadStatus
 * sets one entry's read flag and redraws. Each row's look is chosen by the entry's status field.
 */
package com.ixtalor.sdk.ui.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.FeedBackList;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 反馈信息适配器
 */
public class FeedBackListAdapter extends BaseAdapter {

    private final List<FeedBackList> currentList = new ArrayList<>();

    public FeedBackListAdapter() {

    }

    public void setDataChanged(List<FeedBackList> dataList) {
        setDataChanged(dataList, true);
    }

    /**
     * @param isSetData true:刷新适配器数据 ；false：追加适配器数据
     */
    public void setDataChanged(List<FeedBackList> dataList, boolean isSetData) {
        // With true the old rows are dropped before adding; with false the new page is added after
        // them.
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
    public FeedBackList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across a replace.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Context context = parent.getContext();
        final FeedBackList item = currentList.get(position);
        // New rows are inflated once, and their views are cached in a holder kept in the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_feedback_list"), null);
            holder.message = ResHelper.findViewById(convertView, "xt_feedback_tv_message");
            holder.status = ResHelper.findViewById(convertView, "xt_feedback_tv_status");
            holder.time = ResHelper.findViewById(convertView, "xt_feedback_tv_time");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.message.setText(item.getMessage());
        holder.time.setText(item.getCreatetime());
        // Status 1 gives grey message text and the replied label; any other status gives black
        // text and the awaiting-reply label. Both branches set every styled property, so recycled
        // rows are fully overwritten.
        if (item.getStatus() == 1) {
            holder.message.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui4"));
            holder.status.setText("已回复");
            holder.status.setBackgroundResource(ResHelper.getDrawable(context, "xt_feedback_reply"));
        } else {
            holder.message.setTextColor(ResHelper.getColor(context, "xt_color_zi_black"));
            holder.status.setText("未回复");
            holder.status.setBackgroundResource(ResHelper.getDrawable(context, "xt_feedback_unreply"));
        }
        return convertView;
    }

    /**
     * Sets is_read to 1 only on the entry at position; an empty list returns with no redraw.
     */
    public void setMsgReadStatus(int position) {
        if (currentList.isEmpty()) {
            return;
        }
        for (int i = 0; i < currentList.size(); i++) {
            if (i == position) {
                currentList.get(i).setIs_read(1);
            }
        }
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView message, status, time;
    }
}
