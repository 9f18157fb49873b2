/*
 * Asks for a nickname for a new sub-account in a centred, non-cancelable dialog. Input filters
 * drop a typed single space and cap the field at 12 characters, and a counter shows the length
 * without spaces out of 12. Submit removes spaces and rejects an empty name or one outside 3 to 12
 * characters with a toast. Otherwise it passes the nickname to the result callback and dismisses.
 * Cancel and switch-account both run the switch callback and dismiss. The window width is
 * recomputed from the screen width on init, resume and configuration change.
 */
package com.ixtalor.sdk.ui.auth;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

public class CreateSecondaryAccountDialog extends BaseDialogFragment {

    /**
     * Both the cancel and the switch-account buttons run this callback, so cancelling is handled
     * the same way as choosing to switch accounts.
     */
    private Runnable onSwitchAccountCallback;
    /**
     * Receives only a nickname that has had its spaces removed and passed the 3-to-12 length
     * check.
     */
    private Callback.Callable<String> onCallback;

    private TextView tvCancel;
    private TextView tvSubmit;
    private TextView tvSwitchAccount;
    private TextView tvCount;
    private EditText etNickname;

    public void setOnSwitchAccountCallback(Runnable onSwitchAccountCallback) {
        this.onSwitchAccountCallback = onSwitchAccountCallback;
    }

    public void setOnCallback(Callback.Callable<String> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_add_sub_account";
    }

    @Override
    protected void initView(View root) {
        setCancelable(false);
        tvSwitchAccount = findViewById(root, "xt_tv_switch_account");
        etNickname = findViewById(root, "xt_et_nickname");
        tvCount = findViewById(root, "xt_tv_count");
        tvCancel = findViewById(root,"xt_tv_cancel");
        tvSubmit = findViewById(root,"xt_tv_submit");

        // Filters are set in initView, before initData adds the text listener and the submit
        // handler that read this field.
        setEditTextInhibitInputSpace(etNickname);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSwitchAccountCallback != null) {
                    onSwitchAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });

        tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSwitchAccountCallback != null) {
                    onSwitchAccountCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });

        ViewHelper.setOnAfterTextChangedListener(etNickname, new Callback.Callable<String>() {
            @Override
            public void call(String s) {
                // Spaces are removed again because the filter only drops an inserted text that is
                // exactly one space. Pasted text such as "ab cd" still arrives and is counted as
                // 4.
                String nickname = TextHelper.getEditText(etNickname).replaceAll(" +", "");
                tvCount.setText(String.format("%s/12", nickname.length()));
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = TextHelper.getEditText(etNickname).replaceAll(" +", "");
                if(TextHelper.isEmpty(nickname)){
                    ToastHelper.show("请输入昵称");
                    return ;
                }

                // Length is measured after spaces are removed. For example, "a b" becomes "ab"
                // with length 2 and is rejected, while "abc" is accepted.
                if(nickname.length() < 3 || nickname.length() > 12){
                    ToastHelper.show("请输入3-12位的名字");
                    return ;
                }

                if(onCallback != null) {
                    onCallback.call(nickname);
                }
                // The dialog closes only after a valid nickname has been handed over; an invalid
                // entry only shows a toast and leaves it open.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * EditText 禁止输入空格，并限制最多输入12个字符
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        // Returning "" discards an insertion whose whole text equals a single space. Returning
        // null keeps any other input as typed, so multi-character input containing spaces passes.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return ("");
                }
                return null;
            }
        };
        // The array replaces any filters the EditText already had. LengthFilter(12) caps the raw
        // text at 12 characters, counting any pasted spaces.
        editText.setFilters(new InputFilter[]{filter,new InputFilter.LengthFilter(12)});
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

    /**
     * Returns early while no dialog exists. Width is screenWidthDp times 0.7 in portrait and 0.4
     * otherwise, converted to pixels: 400dp in portrait gives 280dp, and 800dp in landscape gives
     * 320dp. Height wraps the content.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            int sw = configuration.screenWidthDp;
            int width = (int) (sw * (isPortrait ? 0.7f : 0.4f));
            window.setLayout(DisplayHelper.dp2px(getActivity(), width), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
