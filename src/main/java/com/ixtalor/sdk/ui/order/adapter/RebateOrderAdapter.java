/*
 * Adapter for a list of rebate applications, each row showing game, status, remark, nickname, time
 * and a formatted amount. Rows live in one list that setDataChanged replaces by default or extends
 * when isRefresh is false. getView inflates and caches the row views once, then binds every field
 * on each call. It hands the status label, color and note to setOrderStatus, which gets the note
 * text from getOrderRemarksText.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RebateOrderAdapter extends BaseAdapter {
    private final List<RebateApplyList> currentList = new ArrayList<>();

    /**
     * The one-argument form always replaces the rows.
     */
    public void setDataChanged(List<RebateApplyList> list) {
        this.setDataChanged(list, true);
    }

    public void setDataChanged(List<RebateApplyList> list, boolean isRefresh) {
        if (isRefresh) {
            this.currentList.clear();
        }
        // Example: 8 rows plus 8 more with isRefresh false gives 16 rows; with true it gives 8.
        this.currentList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public RebateApplyList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        RebateApplyList item = getItem(position);

        ViewHolder holder;
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_rebate_order"), null);

            holder = new ViewHolder();
            holder.serviceName = ResHelper.findViewById(convertView, "rebate_service");
            holder.orderStatus = ResHelper.findViewById(convertView, "rebate_status");
            holder.gameLogo = ResHelper.findViewById(convertView, "rebate_game_logo");
            holder.gameName = ResHelper.findViewById(convertView, "rebate_game_name");
            holder.childId = ResHelper.findViewById(convertView, "rebate_child_id");
            holder.orderNote = ResHelper.findViewById(convertView, "rebate_note");
            holder.orderTime = ResHelper.findViewById(convertView, "rebate_time");
            holder.orderAmount = ResHelper.findViewById(convertView, "rebate_amount");
            holder.orderSymbol = ResHelper.findViewById(convertView, "rebate_symbol");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // serviceName is filled from getGameName, while the gameName view gets getTitle below.
        holder.serviceName.setText(item.getGameName());
        this.setOrderStatus(context, holder, item);

        // Bound on each call so a recycled row is given this item's icon.
        ImageManagerImpl.with().bind(holder.gameLogo, item.getIcon());

        holder.gameName.setText(item.getTitle());
        // Visibility is set in both directions on every bind, so a recycled row that hid the title
        // shows it again for a non-empty one.
        holder.gameName.setVisibility(TextHelper.isNotEmpty(item.getTitle()) ? View.VISIBLE : View.GONE);
        holder.childId.setText(String.format("小号：%s", item.getNickname()));
        holder.orderTime.setText(item.getCreateTime());

        // BigDecimalHelper.format turns the raw recharge money into a Number, and formatAmount
        // then shows two places with RoundingMode.DOWN, which drops extra digits toward zero, so
        // 9.999 shows as 9.99 rather than 10.00.
        Number amount = BigDecimalHelper.format(item.getRechargeMoney());
        holder.orderAmount.setText(BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN));
        holder.orderSymbol.setText(BigDecimalHelper.getCurrencySymbol());

        return convertView;
    }

    /**
     * Each of statuses 0 to 3 has its own label, color and remark prefix.
     */
    private void setOrderStatus(Context context, ViewHolder holder, RebateApplyList item) {
        int status = item.getStatus();
        String remarks = "";
        String content = "";
        // For a status outside 0 to 3 no case runs: color stays 0, which is fully transparent as
        // an Android ARGB int, the label is empty and the note is hidden.
        int color = 0;
        switch (status) {
            case 0:
                content = "待审核";
                color = Color.parseColor("#14d073");
                // Status 0 passes no prefix and no admin remark, so only the user's own remark can
                // appear.
                remarks = this.getOrderRemarksText("", "", item.getRemarks());
                break;
            case 1:
                content = "等待厂商发放";
                color = Color.parseColor("#40a0f6");
                remarks = this.getOrderRemarksText("审核备注", item.getAdminRemarks(), item.getRemarks());
                break;
            case 2:
                content = "已驳回";
                color = Color.parseColor("#333333");
                remarks = this.getOrderRemarksText("驳回原因", item.getAdminRemarks(), item.getRemarks());
                break;
            case 3:
                content = "已发放";
                color = ResHelper.getColor(context, "xt_color_accent");
                remarks = this.getOrderRemarksText("完成备注", item.getAdminRemarks(), item.getRemarks());
                break;
        }
        holder.orderStatus.setTextColor(color);
        holder.orderStatus.setText(content);

        // Visibility follows remarks on each bind, so a reused row hides a note left from its
        // previous item.
        holder.orderNote.setVisibility(TextHelper.isNotEmpty(remarks) ? View.VISIBLE : View.GONE);
        holder.orderNote.setText(remarks);
    }

    /**
     * The admin remark takes priority and is shown under the given prefix. If it is empty, the
     * user's remark is shown under a fixed label. If both are empty the result is "", which hides
     * the note. "&nbsp;" entities are removed from either text.
     */
    private String getOrderRemarksText(String prefix, String content, String item) {
        if (TextHelper.isNotEmpty(content)) {
            // Example: prefix 驳回原因 and admin text a&nbsp;b give 驳回原因：ab.
            return String.format("%s：%s", prefix, content.replaceAll("&nbsp;", ""));
        } else {
            if (TextHelper.isNotEmpty(item)) {
                return String.format("备注：%s", item.replaceAll("&nbsp;", ""));
            }
            return "";
        }
    }

    /**
     * Caches the nine views found once per inflated row.
     */
    private static class ViewHolder {
        public TextView serviceName;
        public TextView orderStatus;

        public ImageView gameLogo;
        public TextView gameName;
        public TextView childId;
        public TextView orderNote;
        public TextView orderTime;

        public TextView orderAmount;
        public TextView orderSymbol;
    }
}
