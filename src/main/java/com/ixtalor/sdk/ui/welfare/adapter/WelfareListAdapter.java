/*
 * Feeds the welfare grid: each item shows an icon loaded from the item's image and a title.
 * setDataChanged replaces the whole list and triggers a redraw. Rows are inflated once and reuse
 * an icon/title holder kept in their tag.
 */
package com.ixtalor.sdk.ui.welfare.adapter;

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
import com.ixtalor.sdk.ui.data.model.WelfareList;

import java.util.ArrayList;
import java.util.List;

public class WelfareListAdapter extends BaseAdapter {

    /** 数据定义 */
    private final List<WelfareList> currentList = new ArrayList<>();

    public WelfareListAdapter() {
    }

    /**
     * Always ends with exactly the new items. The isEmpty check only skips clearing a list that is
     * already empty. list must not be null.
     */
    public void setDataChanged(List<WelfareList> list) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public WelfareList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WelfareList welfareList = getItem(position);
        Context ctx = parent.getContext();
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so only a new row pays for inflation and view lookups.
            convertView = LayoutInflater.from(ctx).inflate(ResHelper.getLayout(ctx, "xt_item_welfare_list"), null);
            holder = new ViewHolder();
            holder.welfareIcon = ResHelper.findViewById(convertView, "xt_iv_icon");
            holder.welfareTitle = ResHelper.findViewById(convertView, "xt_tv_title");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Called for every row, recycled ones too, so a reused row's icon is rebound to this
        // item's image with the default image options.
        ImageManagerImpl.with().bind(holder.welfareIcon, welfareList.getImage(), ApplicationWrapper.getImageDefaultOption());
        holder.welfareTitle.setText(welfareList.getTitle());
        return convertView;
    }

    public static class ViewHolder {
        private ImageView welfareIcon;
        private TextView welfareTitle;
    }
}
