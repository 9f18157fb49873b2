/*
 * Backs a list of FAQ categories. setDataChanged copies a new list in and triggers a redraw.
 * getView inflates a row only when no view is recycled and caches its icon and name views in a tag
 * holder. It then binds the category's icon through the image manager and sets its name.
 */
package com.ixtalor.sdk.ui.customer.adapter;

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
import com.ixtalor.sdk.ui.data.model.QuestionTypeList;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ category rows: icon and name.
 */
public class QuestionTypeAdapter extends BaseAdapter {

    /**
     * An owned copy, so later changes to the list passed to setDataChanged don't affect it.
     */
    private final List<QuestionTypeList> currentList = new ArrayList<>();

    public QuestionTypeAdapter() {
    }

    /**
     * Replaces the whole content with list.
     */
    public void setDataChanged(List<QuestionTypeList> list) {
        currentList.clear();
        currentList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public QuestionTypeList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay tied to a category across
        // setDataChanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionTypeList item = getItem(position);
        Context ctx = parent.getContext();
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the row's XML root are not
            // applied.
            convertView = LayoutInflater.from(ctx).inflate(ResHelper.getLayout(ctx, "xt_item_question_type"), null);
            holder = new ViewHolder();
            holder.icon = ResHelper.findViewById(convertView, "xt_question_type_icon");
            holder.name = ResHelper.findViewById(convertView, "xt_question_type_name");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding happens on every call, recycled view or not, so a reused row is rebound to this
        // position's category.
        ImageManagerImpl.with().bind(holder.icon, item.getIcon(), ApplicationWrapper.getImageDefaultOption());
        holder.name.setText(item.getTypename());
        return convertView;
    }

    public static class ViewHolder {
        private ImageView icon;
        private TextView name;
    }
}
