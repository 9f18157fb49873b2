/*
 * Binds a list of secondary accounts to an AdapterView, showing each nickname, a default marker
 * and a selection highlight. The adapter keeps a reference to the caller's list rather than a
 * copy. It changes selection and default flags directly on the SecondaryAccount objects, so the
 * caller sees those changes too. Tapping a row toggles it as the single selected account, which
 * getSelectedAccount reads back. Tapping the default marker only reports the account to the
 * registered callback; within this adapter, setDefaultSecondaryAccount is what moves the default
 * flag.
 */
package com.ixtalor.sdk.ui.auth.adapter;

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

import java.util.Collections;
import java.util.List;

public class SecondaryAccountAdapter extends BaseAdapter {

    /**
     * Optional; when it is unset, taps on the default marker do nothing.
     */
    private Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback;
    /**
     * Starts as an immutable empty list. setDataChanged stores an empty list in place of null.
     */
    private List<SecondaryAccount> currentList = Collections.emptyList();

    public void setOnSetDefaultAccountCallback(Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback) {
        this.onSetDefaultAccountCallback = onSetDefaultAccountCallback;
    }

    public void setDataChanged(List<SecondaryAccount> accountList) {
        // The list is stored as given, not copied, so later edits by either side are shared.
        currentList = accountList == null ? Collections.<SecondaryAccount>emptyList() : accountList;
        notifyDataSetChanged();
    }

    /**
     * Returns the first account flagged as selected, or null when none is, including when the list
     * is empty.
     */
    public SecondaryAccount getSelectedAccount(){
        for (SecondaryAccount account : currentList) {
            if (account.isSelected()) {
                return account;
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        return currentList == null ? 0 : currentList.size();
    }

    @Override
    public SecondaryAccount getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public RelativeLayout rootLayout;
        public TextView tvSmallAccount;
        public ImageView ivDefault;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        final SecondaryAccount item = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            // 初始化界面
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_secondary_account_list"),null);

            holder = new ViewHolder();
            holder.rootLayout = ResHelper.findViewById(convertView, "xt_root_layout");
            holder.tvSmallAccount = ResHelper.findViewById(convertView,"xt_tv_small_account");
            holder.ivDefault = ResHelper.findViewById(convertView, "xt_iv_default");

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置账号信息
        holder.tvSmallAccount.setText(item.getNickname());

        // 设置是否是默认账号
        if (item.getIsDefault() == 1) {
            // An isDefault of exactly 1 shows the checked icon; any other value falls through to
            // the normal icon.
            holder.ivDefault.setImageResource(ResHelper.getDrawable(context,"xt_wallet_pay_type_checke"));
        }else{
            holder.ivDefault.setImageResource(ResHelper.getDrawable(context,"xt_smail_normal"));
        }
        // 点击设置默认账号
        ViewHelper.setSingleClick(holder.ivDefault, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSetDefaultAccountCallback != null) {
                    onSetDefaultAccountCallback.call(item);
                }
            }
        });

        // 设置是否选中当前项目
        final boolean isSelected = item.isSelected();
        // The selection flag is captured at bind time. Every row click ends in
        // notifyDataSetChanged, which rebinds the rows with the new values.
        if (isSelected) {
            holder.rootLayout.setBackgroundResource(ResHelper.getDrawable(context, "xt_small_select_bg_select"));
            holder.tvSmallAccount.setTextColor(ResHelper.getColor(context,"xt_color_accent"));
        } else {
            holder.rootLayout.setBackgroundResource(ResHelper.getDrawable(context,"xt_small_select_bg_normal"));
            holder.tvSmallAccount.setTextColor(ResHelper.getColor(context,"xt_color_login_normal"));
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the clicked row and clears every other row, so at most one account is
                // selected afterwards. Tapping the already selected row leaves none selected.
                for (int i = 0; i < currentList.size(); i++) {
                    if (i == position) {
                        currentList.get(i).setSelected(!isSelected);
                    }else {
                        currentList.get(i).setSelected(false);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * 设置默认小号
     * @param account
     * @param isDefault
     */
    public void setDefaultSecondaryAccount(SecondaryAccount account, int isDefault) {
        // Matches by uid, so every account in the list needs a non-null uid or equals throws
        // NullPointerException. The matched account's flag becomes the opposite of isDefault (0
        // gives 1, anything else gives 0), and all other accounts are cleared. For example,
        // passing isDefault=1 for the current default leaves no default at all.
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getUid().equals(account.getUid())) {
                currentList.get(i).setIsDefault(isDefault == 0 ? 1 : 0);
            }else {
                currentList.get(i).setIsDefault(0);
            }
        }

        notifyDataSetChanged();
    }
}
