/*
 * Backs the voucher list on an order payment screen. Each row shows a label built from the
 * voucher's surplus balance, plus a check icon, and the colours and icon follow the voucher's
 * selected flag. setData and addData fill the list, and setVoucherSelectStatus keeps at most one
 * voucher selected. getSelected returns the current choice, and resetSelectStatus clears the
 * choice without dropping rows. Every change calls notifyDataSetChanged so the list redraws.
 */
package com.ixtalor.sdk.ui.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;

import java.util.ArrayList;
import java.util.List;

public class OrderPayVoucherAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. setData and addData copy entries in, and getView, getItem and the
     * selection methods all index into this list.
     */
    private final List<GameRechargeUseVoucher> currentList = new ArrayList<>();

    public void setData(List<GameRechargeUseVoucher> data) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<GameRechargeUseVoucher> data) {
        currentList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public GameRechargeUseVoucher getItem(int position) {
        return currentList.get(position);
    }

    /**
     * Uses the same holder pattern as the coupon adapter, but both text views switch between the
     * selected and normal colour. The label is the surplus balance followed by a fixed suffix, so
     * a balance of 10 shows "10元代金券".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        ViewHolder viewHolder;

        final GameRechargeUseVoucher entity = currentList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_order_voucher"), null);
            viewHolder.xt_root_layout = ResHelper.findViewById(convertView, "xt_root_layout");
            viewHolder.xt_text_view = ResHelper.findViewById(convertView, "xt_text_view");
            viewHolder.xt_tv_voucher_name = ResHelper.findViewById(convertView, "xt_tv_voucher_name");
            viewHolder.xt_iv_check_tag = ResHelper.findViewById(convertView, "xt_iv_check_tag");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (entity.isSelected()) {
            viewHolder.xt_text_view.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            viewHolder.xt_tv_voucher_name.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            viewHolder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_check"));
        } else {
            viewHolder.xt_text_view.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            viewHolder.xt_tv_voucher_name.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            viewHolder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_normal"));
        }

        viewHolder.xt_tv_voucher_name.setText(String.format("%s元代金券", entity.getSurplusBalance()));
        return convertView;
    }

    /**
     * Picking an unselected voucher leaves only it selected, and picking the selected one clears
     * all. With [A, B selected], position 1 leaves none selected and position 0 leaves only A. The
     * condition is re-checked on each pass, so items after the target are cleared once it is set.
     * An empty list returns without notifying or calling run. A position at or past the size
     * changes nothing, yet the list still refreshes and run still runs.
     */
    public void setVoucherSelectStatus(int position, Runnable run) {
        if (currentList.isEmpty()) {
            return;
        }
        if (currentList.size() > position) {
            for (int i = 0; i < currentList.size(); i++) {
                if (currentList.get(position).isSelected()) {
                    currentList.get(i).setSelected(false);
                } else {
                    currentList.get(i).setSelected(i == position);
                }
            }
        }
        notifyDataSetChanged();
        if (run != null) {
            run.run();
        }
    }

    /**
     * Returns the first selected voucher, or null when the list is empty or none is selected.
     */
    public GameRechargeUseVoucher getSelected() {
        if (currentList.isEmpty()) {
            return null;
        }

        for (GameRechargeUseVoucher item : currentList) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Drops all rows and notifies even if the list was already empty.
     */
    public void clear() {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike clear, this keeps the rows and only unsets every selection, so getSelected returns
     * null afterwards.
     */
    public void resetSelectStatus() {
         for (int i = 0; i < currentList.size(); i++) {
             currentList.get(i).setSelected(false);
         }
         notifyDataSetChanged();
    }

    public static class ViewHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_text_view;
        public TextView xt_tv_voucher_name;
        public ImageView xt_iv_check_tag;
    }
}
