/*
 * Backs a list of payment methods and tracks which one is checked. Callers replace or append
 * items, check one position with setItemCheck, and read the choice with getSelected. Each change
 * calls notifyDataSetChanged, so getView redraws each row's logo, title and check icon from the
 * item's state.
 */
package com.ixtalor.sdk.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.PayMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayMethodListAdapter extends BaseAdapter {

    /**
     * The adapter fills this list only by copying in items. getCurrentList returns this same
     * instance, so outside edits only show after notifyDataSetChanged.
     */
    private final List<PayMethod> currentList = new ArrayList<>();

    public void setDataChanged(PayMethod... payMethod) {
        setDataChanged(Arrays.asList(payMethod));
    }

    /**
     * Replaces the contents with the given items; the emptiness check only skips an unneeded
     * clear.
     */
    public void setDataChanged(List<PayMethod> currentList) {
        if (!this.currentList.isEmpty()) {
            this.currentList.clear();
        }
        this.currentList.addAll(currentList);
        notifyDataSetChanged();
    }

    public void addData(PayMethod data) {
        currentList.add(data);
        notifyDataSetChanged();
    }

    /**
     * Checks the item at position and unchecks all others; a position outside 0 to size-1 leaves
     * every item unchecked.
     */
    public void setItemCheck(int position) {
        for (int i = 0; i < currentList.size(); i++) {
            currentList.get(i).setChecked(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first checked item. If none is checked it falls back to the first item, and it
     * returns null only for an empty list. Example: three items with none checked returns item 0.
     */
    public PayMethod getSelected() {
        for (PayMethod payMethod : currentList) {
            if (payMethod.isChecked()) {
                return payMethod;
            }
        }
        return currentList.size() > 0 ? currentList.get(0) : null;
    }

    public List<PayMethod> getCurrentList() {
        return currentList;
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public PayMethod getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final PayMethod item = currentList.get(position);
        ViewHolder viewHolder;
        // Rows are recycled: a view is inflated only when none is passed in, and its child views
        // are cached in a ViewHolder stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_pay_method"), null);
            viewHolder = new ViewHolder();
            viewHolder.payMethodLogo = ResHelper.findViewById(convertView, "pay_method_logo");
            viewHolder.payMethodTitle = ResHelper.findViewById(convertView, "pay_method_title");
            viewHolder.payMethodCheck = ResHelper.findViewById(convertView, "pay_method_check");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.payMethodLogo.setImageResource(item.getIcon());
        viewHolder.payMethodTitle.setText(item.getTitle());

        // 图标
        int selectRes = item.isChecked() ? ResHelper.getDrawable(context, "xt_pay_sel") : ResHelper.getDrawable(context, "xt_wallet_pay_type_normal");
        viewHolder.payMethodCheck.setImageResource(selectRes);
        return convertView;
    }

    public static class ViewHolder {
        private ImageView payMethodLogo;
        private TextView payMethodTitle;
        private ImageView payMethodCheck;
    }
}
