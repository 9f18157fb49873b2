/*
 * Bottom-sheet style dialog that lets the user pick one secondary account from a wheel and hands
 * the pick to a callback. Callers build its arguments with toBundle, which stores the accounts as
 * a parcelable list. initData reads them back, fills the wheel and selects the first entry.
 * Confirm reports the account under the wheel's first index and closes; cancel just closes. The
 * width follows the orientation and is recomputed in initData, on resume and on configuration
 * changes.
 */
package com.ixtalor.sdk.ui.common;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.widget.wheelview.OptionWheelView;
import com.ixtalor.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectorDialog extends BaseDialogFragment {
    private static final String EXTRA_ACCOUNT_LIST = "account_list";

    private OptionWheelView wheelView;
    /**
     * Held only in this field, not in the arguments, so it has to be set on the very instance that
     * is shown.
     */
    private Callback.Callable<SecondaryAccount> onCallback;

    public static Bundle toBundle(List<SecondaryAccount> accountList) {
        // A null list becomes an empty one, so the bundle always holds a list under
        // EXTRA_ACCOUNT_LIST.
        if (accountList == null) {
            accountList = new ArrayList<>();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_ACCOUNT_LIST, new ArrayList<Parcelable>(accountList));
        return bundle;
    }

    public void setOnCallback(Callback.Callable<SecondaryAccount> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_account_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View root) {
        wheelView = findViewById(root, "game_account_wheel");
        wheelView
                .setTextSize(16)
                .setLineSpacingMultiplier(2.0f)
                .setTextColor(0xFF333333)
                .setTextColorHint(0xFF999999)
                .setDividerColor(0xFFD8D8D8);

        // 设置 取消/确定 点击事件
        findViewById(root, "game_account_wheel_cancel").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(root, "game_account_wheel_confirm").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取当前选中选项
                OptionWheelView.Result result = wheelView.getSelectedResultIndex();
                // 根据滚轮获取选中的小号
                ArrayWheelAdapter adapter = wheelView.firstAdapter();
                // Guards against an index beyond the adapter. With no accounts the count is 0, so
                // no index of 0 or more passes: nothing is reported and the dialog stays open.
                if (adapter != null && adapter.getItemsCount() > result.index1) {
                    SecondaryAccount account = (SecondaryAccount) adapter.getItem(result.index1);
                    if (onCallback != null) {
                        onCallback.call(account);
                    }
                    // dismissAllowingStateLoss still closes the dialog after the host has saved
                    // its state, where plain dismiss would throw IllegalStateException.
                    AccountSelectorDialog.this.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        setDialogWindowSize(getResources().getConfiguration());

        // Without arguments an empty bundle is read, and the account list comes back null.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ArrayList<SecondaryAccount> accountList = bundle.<SecondaryAccount>getParcelableArrayList(EXTRA_ACCOUNT_LIST);
        // Item 0 is then selected, so confirming without scrolling picks the first account.
        wheelView.setAdapter(accountList);
        // 设置默认选中Item
        wheelView.getFirstWheelView().setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            float widthScale = (isPortrait ? 0.7f : 0.4f);
            // Truncated to whole dp: 360dp in portrait gives 252dp, and 800dp in landscape gives
            // 320dp.
            int width = (int) (configuration.screenWidthDp * widthScale);
            window.setLayout(DisplayHelper.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }


}
