/*
 * Backs a list of navigation tabs, each described by an OnMenuFragmentCallback that supplies its
 * icon and title and carries its own selection and badge flags. Callers load tabs with
 * setDataChanged, then change selection and badges by position. Each change writes into the
 * callback objects and calls notifyDataSetChanged, and getView reads those flags back when it
 * binds each row.
 */
package com.ixtalor.sdk.ui.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.menu.callback.OnMenuFragmentCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuNavTabAdapter extends BaseAdapter {
    /**
     * Holds references to the caller's callback instances, so any flag changed here is also seen
     * by every other holder of those objects.
     */
    private final List<OnMenuFragmentCallback> currentList = new ArrayList<>();

    /**
     * Varargs shortcut that loads the given tabs with no completion task.
     */
    public void setDataChanged(OnMenuFragmentCallback... fragmentCallbacks) {
        setDataChanged(Arrays.asList(fragmentCallbacks), null);
    }

    /**
     * Add new data and update UI
     *
     * @param newList      New data list
     * @param finishedTask Update UI after execution
     */
    public void setDataChanged(final List<OnMenuFragmentCallback> newList, final Runnable finishedTask) {
        // Replaces rather than appends: the previous tabs are dropped before the new list is
        // copied in.
        if (!currentList.isEmpty()) {
            currentList.clear();
        }

        currentList.addAll(newList);
        notifyDataSetChanged();

        // The task runs synchronously, right after notifyDataSetChanged, on the caller's thread.
        if (finishedTask != null) {
            finishedTask.run();
        }
    }

    public void setNavTabSelected(int checkedIndex) {
        if (currentList.isEmpty()) {
            return;
        }

        // When checkedIndex is in range, exactly one tab ends up selected. For three tabs, index 1
        // gives false, true, false, while -1 or 3 clears all of them.
        for (int i = 0; i < currentList.size(); i++) {
            currentList.get(i).isSelected = i == checkedIndex;
        }

        notifyDataSetChanged();
    }

    public void setBadgeView(int checkedIndex, boolean isShow) {
        if (currentList.isEmpty()) {
            return;
        }

        // Only the tab at checkedIndex changes and the other badges keep their state. An
        // out-of-range index changes nothing but still triggers a redraw.
        for (int i = 0; i < currentList.size(); i++) {
            if (i == checkedIndex) {
                currentList.get(i).isShowBadgeView = isShow;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public OnMenuFragmentCallback getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnMenuFragmentCallback menuFragmentCallback = getItem(position);
        Context context = parent.getContext();
        MenuNavTabAdapter.ViewHolder viewHolder;

        // Holder pattern: a new row is inflated once and its three child views are cached in the
        // tag, so a recycled row skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_nav_menu_tab"), null);

            viewHolder = new MenuNavTabAdapter.ViewHolder();

            viewHolder.badgeView = ResHelper.findViewById(convertView, "menu_tab_badge");
            viewHolder.iconView = ResHelper.findViewById(convertView, "menu_tab_icon");
            viewHolder.titleView = ResHelper.findViewById(convertView, "menu_tab_title");

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuNavTabAdapter.ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call because a recycled row still shows the previous
        // tab's icon, title, selection and badge.
        viewHolder.iconView.setImageDrawable(menuFragmentCallback.createTabIcon());
        viewHolder.titleView.setText(menuFragmentCallback.createTitle());

        viewHolder.iconView.setSelected(menuFragmentCallback.isSelected);
        viewHolder.titleView.setSelected(menuFragmentCallback.isSelected);

        // GONE rather than INVISIBLE, so a hidden badge takes up no space in the row.
        viewHolder.badgeView.setVisibility(menuFragmentCallback.isShowBadgeView ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        private View badgeView;
        private ImageView iconView;
        private TextView titleView;
    }
}
