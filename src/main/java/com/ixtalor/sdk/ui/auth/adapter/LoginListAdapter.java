/*
 * Binds a list of saved login records to an AdapterView, one row per record with its account name
 * and a close icon. setDataChanged copies the given records into the adapter's own list. Tapping a
 * row's close icon deletes that record from AccountManager by id, removes it from the in-memory
 * list and refreshes the view.
 */
package com.ixtalor.sdk.ui.auth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import java.util.ArrayList;
import java.util.List;

public class LoginListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter and filled by copying, so later changes to the caller's list don't show
     * until setDataChanged is called again.
     */
    private final List<LoginRecord> currentList = new ArrayList<LoginRecord>();

    public LoginListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDataChanged(List<LoginRecord> loginRecords) {
        currentList.clear();
        if (loginRecords != null && !loginRecords.isEmpty()) {
            currentList.addAll(loginRecords);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public LoginRecord getItem(final int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever a record is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogHelper.e("刷新登录记录");
        ViewHolder viewHolder;
        // Rows are recycled: a new view is inflated only when none is passed in, and its looked-up
        // children are cached in a ViewHolder tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_login_record"), null);
            viewHolder.closeView = ResHelper.findViewById(convertView,"iv_close");
            viewHolder.accountTextView = ResHelper.findViewById(convertView,"tv_login_account");
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //获取数据
        final LoginRecord loginRecord = currentList.get(position);
        viewHolder.accountTextView.setText(loginRecord.getAccount());

        // The listener is replaced on every bind, so the captured record and position match what
        // the recycled row currently shows.
        ViewHelper.setSingleClick(viewHolder.closeView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除登录记录
                AccountManager.with().deleteRecordsById(loginRecord.getId());
                // 更新界面
                currentList.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        private TextView accountTextView;
        private ImageView closeView;
    }
}
