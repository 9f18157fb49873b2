/*
 * Supplies a fixed list of three record-type filters, each a pair of display label and key, and
 * shows only the label in each row.
 */
package com.ixtalor.sdk.ui.wallet.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;

import java.util.ArrayList;
import java.util.List;

public class WalletRecordTypeAdapter extends BaseAdapter {
    /** 数据定义 */
    private final List<Pair<String, String>> currentList = new ArrayList<>();

    /**
     * The order fixes positions: 0 is "all", 1 "income" and 2 "expenditure". A selected position
     * maps back to its key through getItem(position).second.
     */
    public WalletRecordTypeAdapter() {
        currentList.add(Pair.create("全部", "all"));
        currentList.add(Pair.create("收入", "income"));
        currentList.add(Pair.create("支出", "expenditure"));
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public Pair<String, String> getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are inflated and looked up only for a new row; recycled rows reuse the holder
            // kept in their tag.
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResHelper.getLayout(parent.getContext(), "xt_item_wallet_record_type"), null);
            holder = new ViewHolder();
            holder.typeName = ResHelper.findViewById(convertView, "xt_tv_wallet_type");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Pair<String, String> pair = getItem(position);
        holder.typeName.setText(pair.first);
        return convertView;
    }

    public static class ViewHolder {

        /**
         * Private, yet the adapter can still set it because the holder is a nested class.
         */
        private TextView typeName;
    }
}
