/*
 * Feeds a list view with rows for the used-gifts screen, each showing a game icon, gift name, key
 * and end-time line, plus a copy button. Callers push data through setDataChanged, which either
 * replaces or appends to the single backing list and then notifies the view. getCount, getItem and
 * getView all read that same list, so positions stay consistent as long as it changes only through
 * setDataChanged.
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
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.GiftBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼包 - 已使用
 */
public class MyGiftBeUsedAdapter extends BaseAdapter {

    // 当前一页的数据
    private final List<GiftBean> currentList = new ArrayList<>();

    /**
     * Replaces the whole contents, exactly as the two-argument form does with isClear true.
     */
    public void setDataChanged(List<GiftBean> list) {
        setDataChanged(list, true);
    }

    /**
     * With isClear false the new items go after the existing ones, as when loading a further page;
     * with true the old rows are dropped first. An empty list with isClear true leaves the adapter
     * empty and still refreshes the view.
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
        // Ids are just positions, so a gift can get a different id once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        GiftBean data = currentList.get(position);
        MyGiftHolder holder;
        // A recycled row already carries its holder in its tag, so the id lookups run only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new MyGiftHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_adapter_my_gift_be_used"), null);
            holder.ivGameIcon = (ImageView) convertView.findViewById(ResHelper.getId(context, "xt_iv_game_icon"));
            holder.tvGiftName = (TextView) convertView.findViewById(ResHelper.getId(context, "xt_tv_gift_name"));
            holder.tvactivationCode = (TextView) convertView.findViewById(ResHelper.getId(context, "xt_tv_activation_code"));
            holder.tvValidPeriod = (TextView) convertView.findViewById(ResHelper.getId(context, "xt_tv_valid_period"));
            holder.tvCopy = (TextView) convertView.findViewById(ResHelper.getId(context, "xt_tv_copy"));
            convertView.setTag(holder);
        } else {
            holder = (MyGiftHolder) convertView.getTag();
        }
        holder.tvGiftName.setText(data.getName());
        holder.tvactivationCode.setText(data.getKey());
        ImageManagerImpl.with().bind(holder.ivGameIcon, data.getGame_icon(), ApplicationWrapper.getImageDefaultOption());
        holder.tvValidPeriod.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), data.getEndtime()));
        // A new listener is set on every bind, so a recycled row's copy button passes the key of
        // the gift now shown there, not the one the row was first built for.
        holder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Runnable passed with the key shows the fixed toast message.
                TextHelper.plainText(data.getKey(), new Runnable() {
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
     * Child views of one row, found once at inflation and reused on every later bind through the
     * row's tag.
     */
    public static class MyGiftHolder {
        // 游戏图标
        public ImageView ivGameIcon;
        // 礼包名称
        public TextView tvGiftName;
        // 激活码
        public TextView tvactivationCode;
        // 有效期
        public TextView tvValidPeriod;
        // 复制
        public TextView tvCopy;
    }

}
