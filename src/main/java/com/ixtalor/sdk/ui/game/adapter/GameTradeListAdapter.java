/*
 * Binds a list of game trade records to ListView rows. setDataChanged fills or extends the backing
 * list and triggers a redraw. getView inflates a row layout, looked up by resource name, only when
 * no recycled view is offered, and caches the row's child views in a ViewHolder kept as the view's
 * tag. Each row shows the game name, server, synopsis, a yuan-prefixed payment amount, the price
 * and an icon loaded with the app's default image options.
 */
package com.ixtalor.sdk.ui.game.adapter;

import android.annotation.SuppressLint;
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
import com.ixtalor.sdk.ui.data.model.GameTradeList;

import java.util.ArrayList;
import java.util.List;

public class GameTradeListAdapter extends BaseAdapter {

    // 当前适配器的数据集(包含分页数据)
    private final List<GameTradeList> currentList = new ArrayList<>();

    /**
     * 设置数据集以及检测数据集更新
     */
    public void setDataChanged(List<GameTradeList> list) {
        // Defaults to replacing the rows, as for a first page or a refresh.
        setDataChanged(list, true);
    }

    /**
     * 设置数据集以及检测数据集更新
     */
    public void setDataChanged(List<GameTradeList> list, boolean isClearList) {
        // Pass false to append a further page: with 10 rows held and 10 more passed, getCount
        // becomes 20.
        if (isClearList) {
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
    public GameTradeList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow row order rather than the record.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Context context = parent.getContext();
        // Child views are looked up only on first inflation. A recycled view reuses the holder
        // from its tag, so the row layout must keep these id names.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    ResHelper.getLayout(context, "xt_item_game_trade_list"), null);

            holder.ivGameIcon = ResHelper.findViewById(convertView, "xt_iv_game_icon");
            holder.ivTag = ResHelper.findViewById(convertView, "xt_iv_tag");
            holder.tvGameName = ResHelper.findViewById(convertView, "xt_tv_game_name");
            holder.tvServer = ResHelper.findViewById(convertView, "xt_tv_server");
            holder.tvSynopsis = ResHelper.findViewById(convertView, "xt_tv_synopsis");
            holder.tvCumulativeConsumption = ResHelper.findViewById(convertView, "xt_tv_cumulative_consumption");
            holder.tvPrice = ResHelper.findViewById(convertView, "xt_tv_price");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GameTradeList item = getItem(position);

        holder.tvGameName.setText(item.getGameName());
        holder.tvServer.setText(String.format("区服:%s", item.getGameServer()));
        holder.tvSynopsis.setText(String.format("简述:%s", item.getFeatures()));
        // The amount is shown as given, prefixed with the yuan sign; a value of 12.5 displays as
        // ￥12.5.
        holder.tvCumulativeConsumption.setText(String.format("￥%s", item.getPayAmount()));
        holder.tvPrice.setText(item.getPrice());
        ImageManagerImpl.with().bind(holder.ivGameIcon,
                item.getIcon(), ApplicationWrapper.getImageDefaultOption());
        return convertView;
    }

    public static class ViewHolder {
        public ImageView ivGameIcon, ivTag;
        public TextView tvGameName, tvServer, tvSynopsis, tvCumulativeConsumption, tvPrice;
    }
}
