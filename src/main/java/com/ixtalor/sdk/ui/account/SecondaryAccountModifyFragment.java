/*
 * Lets the user create a new secondary account or rename an existing one. The choice depends on
 * whether a SecondaryAccount was put into the arguments with toBundle. initView wires the toolbar,
 * the cancel button, and the nickname field with its input filters and live character counter.
 * initData then reads the arguments, sets the title and prefilled nickname, and binds the confirm
 * button to either the add request or the modify request. Both requests check the login token and
 * nickname locally, post to the server while a loading dialog is shown, and report success through
 * optional host-supplied Runnable callbacks.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * 小号修改、新增
 */
public class SecondaryAccountModifyFragment extends BaseFragment {

    /**
     * Key shared by toBundle and initData; if the two ever used different strings, the fragment
     * would always open in add mode.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    /**
     * Passing null here gives a bundle whose lookup returns null, which puts the fragment in add
     * mode.
     */
    public static Bundle toBundle(SecondaryAccount secondaryAccount) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, secondaryAccount);
        return bundle;
    }

    private LoadingDialogWrapper loadingDialog;
    private MaterialToolBar toolBar;
    private EditText editText;
    private TextView tvLength;
    private TextView confirmView;

    /**
     * The callbacks are plain fields read at click time, so they can be set before or after the
     * view exists; each is skipped when null.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    private Runnable onBackCallback;

    public void setOnAddAccountCallback(Runnable onAddAccountCallback) {
        this.onAddAccountCallback = onAddAccountCallback;
    }

    private Runnable onAddAccountCallback;

    public void setOnModifyAccountCallback(Runnable onModifyAccountCallback) {
        this.onModifyAccountCallback = onModifyAccountCallback;
    }

    private Runnable onModifyAccountCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_secondary_account_modify";
    }

    @Override
    protected void initView(View root) {
        // The dialog is created here, so initView must have run before either request method calls
        // show.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        toolBar = findViewById(root, "secondary_account_modify_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null)
                    onBackCallback.run();
            }
        });
        editText = findViewById(root, "xt_et_small");
        tvLength = findViewById(root, "xt_tv_length");
        confirmView = findViewById(root, "xt_tv_determine");
        // The filters are installed before initData calls setText, and TextView applies input
        // filters to setText as well, so a prefilled nickname is also capped at 12 characters.
        setEditTextInhibitInputSpace(editText);
        ViewHelper.setOnAfterTextChangedListener(editText, new Callback.Callable<String>() {
            @Override
            public void call(String text) {
                // Shows the current length against the cap, for example "5/12" after five
                // characters.
                tvLength.setText(String.format("%s/12", text.length()));
            }
        });
        // Cancel has the same effect as the toolbar's navigation button: it only notifies the
        // host.
        findViewById(root, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null)
                    onBackCallback.run();
            }
        });
    }

    /**
     * 禁止输入空格，并限制最多输入12个字符
     */
    private void setEditTextInhibitInputSpace(EditText editText) {
        // Returning "" drops the inserted text, while null keeps it unchanged; only an insertion
        // equal to exactly one space is rejected.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // LengthFilter(12) matches the "/12" counter and the upper bound that the request methods
        // check.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(12)});
    }

    @Override
    protected void initData() {
        // Falling back to Bundle.EMPTY avoids a null check and leads to add mode when no arguments
        // were set.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // This single value decides the title, whether the nickname is prefilled, and which
        // request the confirm button sends.
        SecondaryAccount secondaryAccount = arguments.getParcelable(EXTRA_SECONDARY_ACCOUNT);
        toolBar.setTitle(secondaryAccount == null ? "添加小号" : "修改小号");
        if (secondaryAccount != null) {
            editText.setText(secondaryAccount.getNickname());
        }
        // The anonymous listener captures secondaryAccount, so the mode is fixed when initData
        // runs and cannot change for this view.
        ViewHelper.setSingleClick(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryAccount == null) {
                    addSecondaryAccount();
                } else {
                    modifySecondaryAccount(secondaryAccount.getId());
                }
            }
        });
    }

    /**
     * 添加小号
     */
    private void addSecondaryAccount() {
        // The token is read at click time, so a logout after the screen opened is still caught
        // here.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // The trimmed nickname must be 3 to 12 characters; for example, "ab" is rejected with a
        // format toast and no request is made.
        String nickname = editText.getText().toString().trim();
        if (TextHelper.isEmpty(nickname) || nickname.length() < 3 || nickname.length() > 12) {
            ToastHelper.show("小号昵称格式不符");
            return;
        }
        // The dialog is shown only after validation, so the early returns never leave it open;
        // every callback below dismisses it.
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickname);
        params.put("mac", DeviceHelper.getMacAddress());
        ClientRequest.with().post(HostConstants.userPlayRegister, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String json) throws Throwable {
                return ResultBody.format(json);
            }

            @Override
            public void onSuccess(ResultBody<String> info) {
                loadingDialog.dismiss();
                // A code of 1 means success; for any other code the server's message is shown
                // unchanged and the host is not notified.
                if (info.getCode() == 1) {
                    ToastHelper.show("添加成功");
                    // No account data is passed to the host; the callback is only a notification.
                    if (onAddAccountCallback != null)
                        onAddAccountCallback.run();
                } else {
                    ToastHelper.show(info.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isCallbackError) {
                // Errors and cancellation both show the same generic network toast, log the
                // message, and skip the host callback.
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                ToastHelper.show("网络异常");
                LogHelper.e(cancelledException.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 修改小号
     */
    private void modifySecondaryAccount(int id) {
        // Runs the same token and nickname checks as addSecondaryAccount; it differs only in
        // sending the id, the endpoint it calls, and the callback it fires.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        String nickname = editText.getText().toString().trim();
        if (TextHelper.isEmpty(nickname) || nickname.length() < 3 || nickname.length() > 12) {
            ToastHelper.show("小号昵称格式不符");
            return;
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickname);
        // The id is sent as a decimal string, so 42 becomes "42".
        params.put("id", String.valueOf(id));
        params.put("mac", DeviceHelper.getMacAddress());
        // The response data is never read, so the body is typed with a wildcard.
        ClientRequest.with().post(HostConstants.userPlayCrt, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String json) throws Throwable {
                return ResultBody.format(json);
            }

            @Override
            public void onSuccess(ResultBody<?> info) {
                loadingDialog.dismiss();
                if (info.getCode() == 1) {
                    ToastHelper.show("修改成功");
                    if (onModifyAccountCallback != null)
                        onModifyAccountCallback.run();
                } else {
                    ToastHelper.show(info.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isCallbackError) {
                ToastHelper.show("网络异常");
                LogHelper.e(throwable.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                ToastHelper.show("网络异常");
                LogHelper.e(cancelledException.getMessage());
                loadingDialog.dismiss();
            }
        });
    }
}
