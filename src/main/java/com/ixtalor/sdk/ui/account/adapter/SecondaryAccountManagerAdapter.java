/*
 * Backs a list view of secondary accounts, keeping its own copy of the list and drawing each row
 * with a name, a default marker and edit and delete icons. Tapping a row toggles a single
 * selection held in the accounts' selected flags, and getSelectedAccount reads that flag back. The
 * default, modify and delete icons only pass the row's account to callbacks set by the owner,
 * while setDefaultSecondaryAccount updates the default flags locally. Each change to the data ends
 * with notifyDataSetChanged so that the rows are redrawn.
 */
package com.ixtalor.sdk.ui.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

public class SecondaryAccountManagerAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setDataChanged refills it and getCurrentList returns it directly, so
     * changes made from outside show only after notifyDataSetChanged.
     */
    private final List<SecondaryAccount> currentList = new ArrayList<>();

    private Callback.Callable<SecondaryAccount> onModifyAccountCallback;
    private Callback.Callable<SecondaryAccount> onDeleteAccountCallback;
    private Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback;

    public void setOnModifyAccountCallback(Callback.Callable<SecondaryAccount> onModifyAccountCallback) {
        this.onModifyAccountCallback = onModifyAccountCallback;
    }

    public void setOnDeleteAccountCallback(Callback.Callable<SecondaryAccount> onDeleteAccountCallback) {
        this.onDeleteAccountCallback = onDeleteAccountCallback;
    }

    public void setOnSetDefaultAccountCallback(Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback) {
        this.onSetDefaultAccountCallback = onSetDefaultAccountCallback;
    }

    /**
     * Replaces the contents with the given accounts and keeps their selected and default flags as
     * they are; the caller's list object itself is not kept. Passing null throws from addAll.
     */
    public void setDataChanged(List<SecondaryAccount> accountList) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(accountList);
        notifyDataSetChanged();
    }

    /**
     * Returns the first account whose selected flag is set, or null when none is; a row tap clears
     * every other row's flag.
     */
    public SecondaryAccount getSelectedAccount() {
        for (SecondaryAccount account : getCurrentList()) {
            if (account.isSelected()) {
                return account;
            }
        }
        return null;
    }

    public List<SecondaryAccount> getCurrentList() {
        return currentList;
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public SecondaryAccount getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to an account across
        // setDataChanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final SecondaryAccount account = getItem(position);
        ViewHolder holder;
        // Rows are recycled: a new view is inflated, and its children cached in a ViewHolder tag,
        // only when convertView is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context,"xt_item_secondary_account_manager"), null);
            holder = new ViewHolder();
            holder.rootLayout = ResHelper.findViewById(convertView, "xt_root_layout");
            holder.tvAccount = ResHelper.findViewById(convertView, "xt_tv_sub_account_name");
            holder.ivDefault = ResHelper.findViewById(convertView, "xt_iv_default");
            holder.ivDelete = ResHelper.findViewById(convertView, "xt_iv_delete");
            holder.ivUpdate = ResHelper.findViewById(convertView, "xt_iv_update");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvAccount.setText(account.getNickname());
        // An isDefault of 1 shows the checked icon; any other value shows the normal one.
        if (account.getIsDefault() == 1) {
            holder.ivDefault.setImageResource(ResHelper.getDrawable(context,"xt_wallet_pay_type_checke"));
        } else {
            holder.ivDefault.setImageResource(ResHelper.getDrawable(context,"xt_smail_normal"));
        }
        // Captured at bind time for the row click below; notifyDataSetChanged redraws every
        // visible row, so the captured value follows the flag after each change.
        final boolean isSelected = account.isSelected();
        if (isSelected) {
            holder.rootLayout.setBackgroundResource(ResHelper.getDrawable(context,"xt_small_select_bg_select"));
            holder.tvAccount.setTextColor(ResHelper.getColor(context,"xt_color_accent"));
            holder.ivDelete.setImageResource(ResHelper.getDrawable(context,"xt_small_delete_check"));
            holder.ivUpdate.setImageResource(ResHelper.getDrawable(context,"xt_small_updata_check"));
        } else {
            holder.rootLayout.setBackgroundResource(ResHelper.getDrawable(context,"xt_small_select_bg_normal"));
            holder.tvAccount.setTextColor(ResHelper.getColor(context,"xt_color_login_normal"));
            holder.ivDelete.setImageResource(ResHelper.getDrawable(context,"xt_small_delete_normal"));
            holder.ivUpdate.setImageResource(ResHelper.getDrawable(context,"xt_small_updata_normal"));
        }
        // Listeners are set again on each bind so that a recycled row reports the account now at
        // this position, not the one it showed before.
        ViewHelper.setSingleClick(holder.ivDefault, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSetDefaultAccountCallback != null) {
                    onSetDefaultAccountCallback.call(account);
                }
            }
        });
        ViewHelper.setSingleClick(holder.ivUpdate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onModifyAccountCallback != null) {
                    onModifyAccountCallback.call(account);
                }
            }
        });
        ViewHelper.setSingleClick(holder.ivDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteAccountCallback != null) {
                    onDeleteAccountCallback.call(account);
                }
            }
        });
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: tapping an unselected row selects it and clears the rest, and
                // tapping the selected row clears it. With A selected, tapping B turns A off and B
                // on; tapping B again leaves nothing selected.
                for (int i = 0; i < currentList.size(); i++) {
                    if (i == position) {
                        currentList.get(i).setSelected(!isSelected);
                    } else {
                        currentList.get(i).setSelected(false);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public RelativeLayout rootLayout;
        public ImageView ivDelete, ivUpdate, ivDefault;
        public TextView tvAccount;
    }


    // The given account becomes default when isDefault is 0, otherwise loses it; all others are cleared.
    public void setDefaultSecondaryAccount(SecondaryAccount account, int isDefault) {
          // Rows are matched by uid with equals, not by object identity, so a different object for
          // the same account still matches. Example: passing an account with a flag of 0 sets its
          // row to 1 and every other row to 0.
          for(int i=0;i<currentList.size();i++){
              if (currentList.get(i).getUid().equals(account.getUid())){
                  currentList.get(i).setIsDefault(isDefault == 0 ? 1 : 0);
              }else {
                  currentList.get(i).setIsDefault(0);
              }
          }
        notifyDataSetChanged();
    }
}
