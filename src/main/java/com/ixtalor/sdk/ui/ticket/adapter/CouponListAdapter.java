/*
 * Shows coupons as rows in a list host. Callers load CouponList items into an owned list with
 * setDataChanged and pick a display state with setType, and both calls refresh the host. getView
 * inflates each row once and caches its child views in a ViewHolder kept as the view tag. On every
 * bind it fills the texts from the item, then applies the colours and watermark chosen by the
 * current TicketType. One ticketType covers the whole adapter, so every row shares the same
 * state's styling.
 */
package com.ixtalor.sdk.ui.ticket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.CouponList;
import com.ixtalor.sdk.ui.data.model.TicketType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>优惠券</p>
 */
public class CouponListAdapter extends BaseAdapter {

    /**
     * Owned backing list that only setDataChanged changes; items are copied in, and the caller's
     * list object is not kept.
     */
    private final List<CouponList> currentList = new ArrayList<>();

    /**
     * Selects the styling branch in getView. It starts as null, so setType must run before the
     * host asks for a view, or the switch on a null enum throws NullPointerException.
     */
    private TicketType ticketType;

    /**
     * Changes the state for all rows at once and forces a rebind so rows already on screen pick up
     * the new colours.
     */
    public void setType(TicketType ticketType) {
        this.ticketType = ticketType;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole contents, the same as passing isClear true.
     */
    public void setDataChanged(List<CouponList> couponData) {
        setDataChanged(couponData, true);
    }

    /**
     * With isClear false the new items are appended after the current ones, so 10 rows plus a page
     * of 10 gives getCount 20. Duplicates are kept as given, and a null list makes addAll throw.
     */
    public void setDataChanged(List<CouponList> couponData, boolean isClear) {
        if (isClear) {
            currentList.clear();
        }
        currentList.addAll(couponData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public CouponList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is cleared or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Context context = parent.getContext();
        CouponList couponList = getItem(position);
        // Inflates and looks up child views only for a new row. A recycled row reuses the holder
        // saved in its tag, which avoids repeated view lookups while scrolling.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_coupon_list"), null);
            viewHolder = new ViewHolder();
            viewHolder.leftContainer = ResHelper.findViewById(convertView, "coupon_left_container");
            viewHolder.tvSymbol = ResHelper.findViewById(convertView, "coupon_amount_symbol");
            viewHolder.tvAmount = ResHelper.findViewById(convertView, "xt_tv_coupon_denomination");
            viewHolder.rightContainer = ResHelper.findViewById(convertView, "coupon_right_container");
            viewHolder.tvUseCondition = ResHelper.findViewById(convertView, "xt_tv_use_condition");
            viewHolder.tvCouponName = ResHelper.findViewById(convertView, "xt_tv_coupon_name");
            viewHolder.tvCouponRange = ResHelper.findViewById(convertView, "xt_tv_coupon_range");
            viewHolder.tvCouponValidity = ResHelper.findViewById(convertView, "xt_tv_coupon_validity_period");
            viewHolder.statusView = ResHelper.findViewById(convertView, "coupon_status");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Everything from here runs for new and recycled rows alike, so each field is overwritten
        // rather than left over from the previous item.
        viewHolder.tvSymbol.setText(BigDecimalHelper.getCurrencySymbol());
        // intValue drops any fractional part of the formatted value, so the denomination, and the
        // minimum spend below, are shown as whole numbers.
        int amount = BigDecimalHelper.format(couponList.getAmount()).intValue();
        viewHolder.tvAmount.setText(String.valueOf(amount));
        int startFee = BigDecimalHelper.format(couponList.getStartFee()).intValue();
        // The resource string is used as a format pattern, with the start fee passed as its
        // argument.
        viewHolder.tvUseCondition.setText(String.format(ResHelper.getString(context, "xt_string_full_use"), startFee));
        viewHolder.tvCouponName.setText(couponList.getName());
        viewHolder.tvCouponRange.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_use_range"), couponList.getRange()));
        viewHolder.tvCouponValidity.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), couponList.getEndTime()));
        // Each branch sets the container selection, every text colour and the watermark
        // visibility, because a recycled row may still carry another state's styling. A new styled
        // field in the row has to be set in all three branches.
        switch (ticketType) {
            // Active coupon: both containers are selected, the amount side is highlighted, the
            // details are white and no watermark is shown.
            case UNUSED: {
                viewHolder.leftContainer.setSelected(true);
                viewHolder.tvSymbol.setTextColor(Color.parseColor("#FFF67940"));
                viewHolder.tvAmount.setTextColor(Color.parseColor("#FFF67940"));
                viewHolder.rightContainer.setSelected(true);
                viewHolder.tvUseCondition.setTextColor(Color.parseColor("#FFF67940"));
                viewHolder.tvCouponName.setTextColor(Color.WHITE);
                viewHolder.tvCouponRange.setTextColor(Color.WHITE);
                viewHolder.tvCouponValidity.setTextColor(Color.WHITE);
                viewHolder.statusView.setVisibility(View.GONE);
                break;
            }
            // Used and expired rows are greyed out in the same way; they differ only in the
            // watermark image.
            case USED: {
                viewHolder.leftContainer.setSelected(false);
                viewHolder.tvSymbol.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvAmount.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.rightContainer.setSelected(false);
                viewHolder.tvUseCondition.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvCouponName.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvCouponRange.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvCouponValidity.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setImageResource(ResHelper.getDrawable(context, "xt_watermark_use"));
                break;
            }
            case EXPIRED: {
                viewHolder.leftContainer.setSelected(false);
                viewHolder.tvSymbol.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvAmount.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.rightContainer.setSelected(false);
                viewHolder.tvUseCondition.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvCouponName.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvCouponRange.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvCouponValidity.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setImageResource(ResHelper.getDrawable(context, "xt_watermark_expired"));
                break;
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        private RelativeLayout leftContainer;
        private TextView tvSymbol;
        private TextView tvAmount;
        private LinearLayout rightContainer;
        private TextView tvUseCondition;
        private TextView tvCouponName;
        private TextView tvCouponRange;
        private TextView tvCouponValidity;
        private ImageView statusView;
    }

}
