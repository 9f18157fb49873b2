/*
 * Shows vouchers as rows in a list host. setDataChanged loads VoucherList items into an owned
 * list, setType picks the TicketType that styles every row, and each call refreshes the host.
 * getView builds a row once and keeps its child views in a ViewHolder stored in the view tag. On
 * each bind it writes the usage scope, amount, balance and end date, then applies that state's
 * backgrounds, colours and watermark.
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
import android.widget.TextView;

import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.data.model.VoucherList;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>代金券</p>
 */
public class VoucherListAdapter extends BaseAdapter {

    /**
     * Owned row data that only setDataChanged changes; the caller's list object is not kept.
     */
    private final List<VoucherList> currentList = new ArrayList<>();

    /**
     * Null until setType runs. getView switches on it, so binding a row before setType throws
     * NullPointerException.
     */
    private TicketType ticketType;

    /**
     * One state applies to all rows; the refresh rebinds visible rows with the new backgrounds and
     * colours.
     */
    public void setType(TicketType ticketType) {
        this.ticketType = ticketType;
        notifyDataSetChanged();
    }

    public void setDataChanged(List<VoucherList> voucherData) {
        setDataChanged(voucherData, true);
    }

    /**
     * With isClear false the items are appended, so paged loading keeps the earlier rows: 20 rows
     * plus 5 gives getCount 25. Duplicates stay, and a null list throws from addAll.
     */
    public void setDataChanged(List<VoucherList> voucherData, boolean isClear) {
        if (isClear) {
            currentList.clear();
        }
        currentList.addAll(voucherData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public VoucherList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Context context = parent.getContext();
        VoucherList voucherList = getItem(position);
        // Only a new row is inflated and searched for its child views. Recycled rows come back
        // with their holder in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_voucher_list"), null);
            viewHolder.topContainer = ResHelper.findViewById(convertView, "voucher_top_container");
            viewHolder.tvUseRange = ResHelper.findViewById(convertView, "xt_tv_use_range");
            viewHolder.tvSymbol = ResHelper.findViewById(convertView, "voucher_symbol");
            viewHolder.tvVoucherAmount = ResHelper.findViewById(convertView, "voucher_amount");
            viewHolder.tvVoucherBalance = ResHelper.findViewById(convertView, "voucher_balance");
            viewHolder.tvVoucherValidity = ResHelper.findViewById(convertView, "xt_tv_voucher_validity_period");
            viewHolder.statusView = ResHelper.findViewById(convertView, "voucher_status");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // When TextHelper.isEmpty reports the game name as empty, the all-games label follows the
        // usage-range prefix; otherwise the game name does.
        if (TextHelper.isEmpty(voucherList.getGameName())) {
            viewHolder.tvUseRange.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_use_range"), ResHelper.getString(context, "xt_string_all_game")));
        } else {
            viewHolder.tvUseRange.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_use_range"), voucherList.getGameName()));
        }
        viewHolder.tvSymbol.setText(BigDecimalHelper.getCurrencySymbol());
        // The large figure is the usable balance, reduced by intValue to its integer part. The
        // balance below is passed straight into the recharge format string without that
        // conversion.
        int useBalance = BigDecimalHelper.format(voucherList.getUseBalance()).intValue();
        viewHolder.tvVoucherAmount.setText(String.valueOf(useBalance));
        viewHolder.tvVoucherBalance.setText(String.format(ResHelper.getString(context, "xt_string_recharge_voucher"), voucherList.getBalance()));
        viewHolder.tvVoucherValidity.setText(String.format("%s%s", ResHelper.getString(context, "xt_string_valid_period"), voucherList.getEndTime()));
        // Every branch sets the top background, all five text colours, the validity background and
        // the watermark visibility. Recycled rows keep whatever the last bind set, so leaving any
        // of these out of a branch would show stale styling.
        switch (ticketType) {
            // Unused voucher: normal backgrounds, white text and the watermark hidden.
            case UNUSED: {
                viewHolder.topContainer.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_top_background"));
                viewHolder.tvUseRange.setTextColor(Color.WHITE);
                viewHolder.tvSymbol.setTextColor(Color.WHITE);
                viewHolder.tvVoucherAmount.setTextColor(Color.WHITE);
                viewHolder.tvVoucherBalance.setTextColor(Color.WHITE);
                viewHolder.tvVoucherValidity.setTextColor(Color.WHITE);
                viewHolder.tvVoucherValidity.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_down_background"));
                viewHolder.statusView.setVisibility(View.GONE);
                break;
            }
            // Expired and used rows share the greyed backgrounds and text colour; they differ only
            // in the watermark image.
            case EXPIRED: {
                viewHolder.topContainer.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_top_background_expired"));
                viewHolder.tvUseRange.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvSymbol.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvVoucherAmount.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvVoucherBalance.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvVoucherValidity.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvVoucherValidity.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_down_background_expired"));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setImageResource(ResHelper.getDrawable(context, "xt_watermark_expired"));
                break;
            }
            case USED: {
                viewHolder.topContainer.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_top_background_expired"));
                viewHolder.tvUseRange.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvSymbol.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvVoucherAmount.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvVoucherBalance.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvVoucherValidity.setTextColor(Color.parseColor("#DEDEDE"));
                viewHolder.tvVoucherValidity.setBackgroundResource(ResHelper.getDrawable(context, "xt_icon_voucher_down_background_expired"));
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setImageResource(ResHelper.getDrawable(context, "xt_watermark_use"));
                break;
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        private LinearLayout topContainer;
        private TextView tvUseRange;
        private TextView tvSymbol;
        private TextView tvVoucherAmount;
        private TextView tvVoucherBalance;
        private TextView tvVoucherValidity;
        private ImageView statusView;
    }

}
