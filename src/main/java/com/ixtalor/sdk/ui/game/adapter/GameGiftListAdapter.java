/*
 * Lists game gift packs with an icon, name, content, remaining count, and either a receive or a
 * copy button chosen by gift status. setDataChanged replaces or appends the rows. A receive tap
 * hands the position and item to a callback, and the caller records success with one of the
 * setGiftReceiveStatus overloads, by position or by id, which set status 1 and redraw. The copy
 * button passes the gift key to TextHelper.plainText and shows a toast.
 */
package com.ixtalor.sdk.ui.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.model.GameGiftList;

import java.util.ArrayList;
import java.util.List;

public class GameGiftListAdapter extends BaseAdapter {

    private final List<GameGiftList> currentList = new ArrayList<>();

    /**
     * While null, receive taps do nothing.
     */
    private Callback.Callable<Pair<Integer, GameGiftList>> callback;

    public void setOnReceiveGiftCallback(Callback.Callable<Pair<Integer, GameGiftList>> callback) {
        this.callback = callback;
    }

    public void setDataChanged(List<GameGiftList> datas) {
        setDataChanged(datas, true);
    }

    /**
     * init true clears the list before adding; false appends to the rows already shown.
     */
    public void setDataChanged(List<GameGiftList> datas, boolean init) {
        if (init) {
            currentList.clear();
        }
        currentList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public GameGiftList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final GameGiftList item = currentList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_game_gift_list"), null);

            holder.ivGameIcon = ResHelper.findViewById(convertView, "xt_gift_icon");
            holder.tvGiftName = ResHelper.findViewById(convertView, "xt_gift_name");
            holder.tvGiftContent = ResHelper.findViewById(convertView, "xt_gift_content");
            holder.tvGiftReceive = ResHelper.findViewById(convertView, "xt_gift_receive");
            holder.tvGiftLast = ResHelper.findViewById(convertView, "xt_gift_last");
            holder.tvGiftCopy = ResHelper.findViewById(convertView, "xt_gift_copy");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is loaded with the default image options from ApplicationWrapper.
        ImageManagerImpl.with().bind(holder.ivGameIcon, item.getIcon(), ApplicationWrapper.getImageDefaultOption());
        // Status 1 shows copy and hides receive, and 0 does the reverse; INVISIBLE keeps the
        // hidden button's space, so the row layout does not shift.
        if (item.getGiftStatus() == 1) { // 已领取
            holder.tvGiftReceive.setVisibility(View.INVISIBLE);
            holder.tvGiftCopy.setVisibility(View.VISIBLE);
        } else if (item.getGiftStatus() == 0) {
            holder.tvGiftReceive.setVisibility(View.VISIBLE);
            holder.tvGiftCopy.setVisibility(View.INVISIBLE);
        }
        holder.tvGiftName.setText(item.getName());
        holder.tvGiftContent.setText(item.getContent());
        // Listeners are reset on each bind so that a recycled row acts on its current item and
        // position.
        holder.tvGiftReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call(Pair.create(position, item));
                }
            }
        });

        holder.tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runnable shows a "copied successfully" toast.
                TextHelper.plainText(item.getKey(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });

        // The prefix "剩余" ("remaining") is two characters long, so the span from index 2 to the
        // end colors only the count; e.g. num 15 gives "剩余15" with "15" colored.
        SpannableString lastString = new SpannableString("剩余" + item.getNum());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FFF67940"));
        lastString.setSpan(span, 2, lastString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvGiftLast.setText(lastString);
        return convertView;
    }

    public void setGiftReceiveStatus(int position) {
        // Returns early for an empty list or a position beyond the size; a position equal to the
        // size, or a negative one, marks nothing but still redraws.
        if (currentList.isEmpty() || currentList.size() < position) {
            return;
        }
        for (int i = 0; i < currentList.size(); i++) {
            if (i == position) {
                currentList.get(i).setGiftStatus(1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by id rather than position, so the caller does not need the row index; every item
     * with that id is marked, and an empty list returns without a redraw.
     */
    public void setGiftReceiveStatus(GameGiftList tempGameGiftList) {
        if (currentList.isEmpty()) {
            return;
        }
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getId() == tempGameGiftList.getId()) {
                currentList.get(i).setGiftStatus(1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Per-row view cache stored in the row view's tag.
     */
    public static class ViewHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvGiftContent;
        public TextView tvGiftReceive;
        public TextView tvGiftLast;
        public TextView tvGiftCopy;
    }
}
