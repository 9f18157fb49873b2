/*
 * Backs a list of wallet records. setDataChanged either replaces or extends the held list and then
 * asks the list view to redraw. getView fills one row per record with its title, amount, type and
 * creation time. Each row is inflated once by resource name and keeps its four text views in a
 * ViewHolder tag, so recycled rows skip the lookups.
 */
package com.ixtalor.sdk.ui.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter {

    private final List<WalletRecordList> currentList = new ArrayList<>();

    public WalletDetailsAdapter() {
    }

    /**
     * With isRefresh true the rows are replaced; with false the new records are appended, so two
     * pages of 20 give 40 rows. list must not be null, since addAll reads it.
     */
    public void setDataChanged(List<WalletRecordList> list, boolean isRefresh) {
        if (isRefresh) {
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
    public WalletRecordList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same id can name a different record after a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        WalletRecordList walletDetails = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_wallet_record"), null);
            holder.tvType = ResHelper.findViewById(convertView, "xt_tv_type");
            holder.tvAmount = ResHelper.findViewById(convertView, "xt_tv_amount");
            holder.tvMode = ResHelper.findViewById(convertView, "xt_tv_mode");
            holder.tvTime = ResHelper.findViewById(convertView, "xt_tv_time");
            convertView.setTag(holder);
        } else {
            // A recycled row was built by the branch above, so its tag is always a ViewHolder of
            // this class.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvType.setText(walletDetails.getTitle());
        holder.tvAmount.setText(walletDetails.getAmount());
        holder.tvMode.setText(walletDetails.getType());
        holder.tvTime.setText(walletDetails.getCreateTime());
        return convertView;
    }

    /**
     * Caches the row's four text views so getView sets text without looking them up again.
     */
    public static class ViewHolder {

        public TextView tvType;
        public TextView tvAmount;
        public TextView tvMode;
        public TextView tvTime;
    }
}
