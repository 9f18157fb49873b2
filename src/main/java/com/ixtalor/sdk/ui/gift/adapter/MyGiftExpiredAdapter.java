/*
 * Adapts the expired-gifts list into rows, each showing a game icon, name, key and an end-time
 * line made from a localized prefix plus the gift's end time. Data arrives through setDataChanged,
 * which clears or keeps the single backing list before appending and notifying. Every other method
 * reads that list by position. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.ixtalor.sdk.ui.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼包 - 已过期
 */
public class MyGiftExpiredAdapter extends BaseAdapter {

    // 当前一页的数据
    private final List<GiftBean> currentList = new ArrayList<>();

    public void setDataChanged(List<GiftBean> list) {
        setDataChanged(list, true);
    }

    /**
     * isClear false appends: a list of 10 plus a page of 10 gives getCount 20, while isClear true
     * would give 10.
     */
    public void setDataChanged(List<GiftBean> list, boolean isClear) {
        if (isClear) {
            currentList.clear();
        }
        this.currentList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GiftBean getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // The position must lie in 0 to getCount() minus 1, since ArrayList.get throws outside
        // that range; getItem has the same limit.
        GiftBean data = currentList.get(position);
        ViewHolder holder;
        // Lookups run only for a newly inflated row; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_adapter_my_gift_expired"), null);
            holder = new ViewHolder();
            // Views are found by resource name through ResHelper, so no casts are written here.
            holder.ivGameIcon = ResHelper.findViewById(convertView, "xt_iv_game_icon");
            holder.tvGiftName = ResHelper.findViewById(convertView, "xt_tv_gift_name");
            holder.tvactivationCode = ResHelper.findViewById(convertView, "xt_tv_activation_code");
            holder.tvValidPeriod = ResHelper.findViewById(convertView, "xt_tv_valid_period");
            holder.tvCopy = ResHelper.findViewById(convertView, "xt_tv_copy");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvGiftName.setText(data.getName());
        holder.tvactivationCode.setText(data.getKey());
        ImageManagerImpl.with().bind(holder.ivGameIcon, data.getGame_icon(), ApplicationWrapper.getImageDefaultOption());
        // The end-time line is the localized prefix followed directly by the end time, with no
        // separator added here.
        holder.tvValidPeriod.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), data.getEndtime()));
        return convertView;
    }

    /**
     * Child views of one row, set once at inflation and read on every later bind.
     */
    public static class ViewHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvactivationCode;
        public TextView tvValidPeriod;
        public TextView tvCopy;
    }

}
