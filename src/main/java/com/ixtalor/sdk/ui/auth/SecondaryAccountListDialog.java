/*
 * Lists the user's secondary accounts in a dialog and lets the user log in with the selected one,
 * add one, switch account, or mark one as default. The account list and a first-play flag arrive
 * through arguments from toBundle. initView builds the views; initData then fills the shared
 * adapter and attaches the submit and add listeners, so initView must run first. Choices go to an
 * optional callback, after which the dialog closes. A tips popup can appear on its own on first
 * play or when tapped, and tapping the tips text or the popup's close icon posts a status update
 * to the server.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.adapter.SecondaryAccountAdapter;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小号列表对话框
 */
public class SecondaryAccountListDialog extends BaseDialogFragment {
    /**
     * toBundle writes these argument keys and initData reads them.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT_LIST = "secondary_account_list";
    private static final String EXTRA_FIRST_USER_PLAY = "first_user_play";
    /**
     * Final and created with the fragment, so initView can attach it to the list before initData
     * gives it data.
     */
    private final SecondaryAccountAdapter adapter = new SecondaryAccountAdapter();
    private TextView addSubAccount, tvTips, tvSubmit;
    /**
     * Holds the latest popup from showPopWind; the close icon's listener reads this field when
     * tapped.
     */
    private PopupWindow popWnd;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Not stored in the arguments, so a recreated fragment has no callback until setCallback is
     * called again; every use checks for null.
     */
    private OnSecondaryAccountListCallback callback;

    /**
     * The list is copied into an ArrayList<Parcelable>, which compiles only because
     * SecondaryAccount is Parcelable.
     */
    public static Bundle toBundle(List<SecondaryAccount> accountList, int firstUserPlay) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FIRST_USER_PLAY, firstUserPlay);
        bundle.putParcelableArrayList(EXTRA_SECONDARY_ACCOUNT_LIST, new ArrayList<Parcelable>(accountList));
        return bundle;
    }

    public void setCallback(OnSecondaryAccountListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_list";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);//点击空白处不会隐藏对话框
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        // 显示小号
        addSubAccount = findViewById(view, "xt_tv_add_account");
        ListView listView = findViewById(view, "xt_list_view");
        listView.setAdapter(adapter);
        tvSubmit = findViewById(view, "xt_tv_submit");
        // Cancel reports onSwitcherAccount before closing; without a callback it only closes.
        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onSwitcherAccount();
                }
                dismissAllowingStateLoss();
            }
        });

        tvTips = findViewById(view, "xt_tv_tips");
        // Tapping the tips text shows the popup and sends the status update at the same time.
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWind(view);
                setSecondaryAccountStatus();
            }
        });

    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing flag reads as 0, which schedules the tips popup; any other value skips it.
        int firstUserPlay = bundle.getInt(EXTRA_FIRST_USER_PLAY, 0);// 大号第一次登录-展示小号提示框
        // getView may still be null here, and showTipsWindow then does nothing.
        showTipsWindow(getView(), firstUserPlay == 0);// 显示提示框
        // The stored list goes through formatAccountList before the adapter shows it.
        ArrayList<SecondaryAccount> secondaryAccounts = bundle.getParcelableArrayList(EXTRA_SECONDARY_ACCOUNT_LIST);
        adapter.setDataChanged(SecondaryAccount.formatAccountList(secondaryAccounts));
        // The adapter calls this when a row asks to set a default account; the server request and
        // the adapter update happen in setDefaultAccount.
        adapter.setOnSetDefaultAccountCallback(new Callback.Callable<SecondaryAccount>() {
            @Override
            public void call(final SecondaryAccount account) {
               setDefaultAccount(account);
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast asks for a choice and the dialog stays open.
                if (adapter.getSelectedAccount() == null) {
                    ToastHelper.show("请选择要登录的小号");
                    return;
                }
                SecondaryAccount selectedAccount = adapter.getSelectedAccount();
                // The selected account's uid goes to the callback, and the dialog then closes even
                // if no callback is set.
                if (callback != null) {// 登录小号
                    callback.onLoginSecondaryAccount(selectedAccount.getUid());
                }
                dismissAllowingStateLoss();
            }
        });
        // Adding hands control to the callback and closes this dialog.
        addSubAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {// 创建小号
                    callback.onAddSecondaryAccount();
                }
                dismissAllowingStateLoss();
            }
        });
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
     * Sizes the window to 70 percent of screenWidthDp in portrait and 40 percent otherwise; for
     * example, 360 dp in portrait gives 252 dp before dp2px converts it to pixels. It returns
     * early while no dialog exists, and onResume applies it again.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (null == getDialog()) {
            return;
        }
        Window window = getDialog().getWindow();// 设置大小
        if (window != null) {
            boolean isPortrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
            float screenWidthDp = configuration.screenWidthDp * (isPortrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), Float.valueOf(screenWidthDp).intValue()), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 显示小号提示框
     */
    private void showTipsWindow(View view, boolean show) {
        // Runs only when a root view exists and show is true. The popup is shown 300 ms later,
        // after the view has had time to lay out; showPopWind reads the anchor parent's width.
        if (view != null && show) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopWind(tvTips);
                }
            }, 300);
        }

    }

    /**
     * 显示popupWind小号提示框
     */
    private void showPopWind(View view) {
        // The popup content is inflated by resource name with no parent, and the close icon is
        // looked up in that inflated view.
        View inflate = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "xt_popwind_small_tips"), null);
        ImageView icon = findViewById(inflate, "xt_iv_close");
        // The anchor's parent must be a LinearLayout or the cast throws ClassCastException; both
        // callers pass tvTips as the anchor.
        LinearLayout layout = (LinearLayout) view.getParent();
        popWnd = new PopupWindow(getActivity());// 创建一个PopupWindow
        popWnd.setContentView(inflate);// 设置popupwindow的内容是从布局文件中获取出来的那个view对象
        popWnd.setOutsideTouchable(false);// 设置popupwindow外部不可点击
        // The width is 65 percent of the parent's pixel width, truncated: a 600 px parent gives
        // 390 px, and a parent that has not been laid out gives 0.
        popWnd.setWidth((int) (layout.getWidth() * 0.65));
        popWnd.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置popupwindow的背景为透明
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        popWnd.setBackgroundDrawable(drawable);

        // The offsets are in pixels and move the popup 240 left and 25 up from the anchor's
        // bottom-left corner.
        popWnd.showAsDropDown(view, -240, -25);
        // Closing the popup sends the status update first and then dismisses the popup.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecondaryAccountStatus();
                if (popWnd != null) {
                    popWnd.dismiss();
                }
            }
        });
    }

    /**
     * 第一次登录小号提示，调用后不再提示
     */
    private void setSecondaryAccountStatus() {
        // Without a stored token, nothing is sent.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            return;
        }
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("token", token);
        // The result only goes to the log; the UI does not change on success or on failure.
        ClientRequest.with().post(HostConstants.loginLayer, datas, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1) {
                    LogHelper.e("LoginLayer update success!");
                } else {
                    LogHelper.e("LoginLayer update failure!" + result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * 设置默认小号
     */
    private void setDefaultAccount(final SecondaryAccount account) {
        // The loading dialog is shown before the request, and each of the three callbacks
        // dismisses it.
        loadingDialog.show();
        String token = AccountManager.with().getToken();
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("token", token);
        datas.put("id", String.valueOf(account.getId()));
        // is_all carries the account's current isDefault value as a string, and the same value
        // goes to the adapter on success.
        datas.put("is_all", String.valueOf(account.getIsDefault()));
        ClientRequest.with().post(HostConstants.userPlayTransfer, datas, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();

                // Only code 1 updates the adapter; any other code shows the server message and
                // leaves the list as it was.
                if (result.getCode() == 1) {
                    adapter.setDefaultSecondaryAccount(account, account.getIsDefault());
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            // An error or a cancellation shows the same network toast and leaves the list as it
            // was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }
        });
    }


}
