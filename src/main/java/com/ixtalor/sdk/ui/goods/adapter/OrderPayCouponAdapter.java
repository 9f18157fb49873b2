/*
 * Backs the coupon list on an order payment screen. Each row shows a coupon's name and a check
 * icon, and both the text colour and the icon follow the coupon's selected flag. Callers load rows
 * with setData or addData and change the choice through setCouponSelectStatus. That method leaves
 * at most one coupon selected, and getSelected reads the choice back. Every change calls
 * notifyDataSetChanged so the attached list redraws.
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

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseCoupon;

import java.util.ArrayList;
import java.util.List;

public class OrderPayCouponAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. setData copies the entries in rather than keeping the caller's list,
     * so later edits to that list are not seen until it is passed again.
     */
    private final List<GameRechargeUseCoupon> currentList = new ArrayList<>();

    public void setData(List<GameRechargeUseCoupon> data) {
        currentList.clear();
        currentList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<GameRechargeUseCoupon> data) {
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
    public GameRechargeUseCoupon getItem(int position) {
        return currentList.get(position);
    }

    /**
     * Reuses the recycled row when one is given. A new row is inflated by resource name only once,
     * and its child views are cached in a ViewHolder stored as the tag. Both branches of the
     * selection check set the colour and the icon, because a recycled row may still show the
     * previous item's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        ViewHolder viewHolder;

        final GameRechargeUseCoupon entity = currentList.get(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResHelper.getLayout(context, "xt_item_order_coupon"), null);
            viewHolder.xt_root_layout = ResHelper.findViewById(convertView, "xt_root_layout");
            viewHolder.xt_tv_coupon_name = ResHelper.findViewById(convertView, "xt_tv_coupon_name");
            viewHolder.xt_iv_check_tag = ResHelper.findViewById(convertView, "xt_iv_check_tag");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (entity.isSelected()) {
            viewHolder.xt_tv_coupon_name.setTextColor(ResHelper.getColor(context, "xt_color_forget_password"));
            viewHolder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_check"));
        } else {
            viewHolder.xt_tv_coupon_name.setTextColor(ResHelper.getColor(context, "xt_color_login_normal"));
            viewHolder.xt_iv_check_tag.setImageResource(ResHelper.getDrawable(context, "xt_wallet_pay_type_normal"));
        }

        viewHolder.xt_tv_coupon_name.setText(entity.getName());
        return convertView;
    }

    public void setCouponSelectStatus(int position) {
        setCouponSelectStatus(position, null);
    }

    /**
     * Toggles a single choice. Picking an unselected coupon leaves only it selected, and picking
     * the selected one clears all. With [A selected, B, C], position 2 leaves only C selected,
     * while position 0 leaves none. The condition is re-read on each pass, so once the target is
     * set the remaining items are cleared. A position at or past the size changes nothing, but the
     * list is still refreshed and run is still called.
     */
    public void setCouponSelectStatus(int position, Runnable run) {
        LogHelper.e("选择优惠券" + position);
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
     * Returns the first selected coupon, or null when the list is empty or nothing is selected.
     */
    public GameRechargeUseCoupon getSelected() {
        if (currentList.isEmpty()) {
            return null;
        }

        for (GameRechargeUseCoupon item : currentList) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes every row and always notifies, even when the list was already empty.
     */
    public void clear() {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public RelativeLayout xt_root_layout;
        public TextView xt_tv_coupon_name;
        public ImageView xt_iv_check_tag;
    }
}
