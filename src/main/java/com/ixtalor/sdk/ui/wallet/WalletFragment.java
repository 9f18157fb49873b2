/*
 * Shows a wallet screen with a balance and welfare-coin header loaded by one request, and a paged,
 * filterable list of income and expense records loaded by another through a SpringView's
 * pull-to-refresh and load-more. Child screens (welfare description, real-name auth, recharge) are
 * shown by replacing a child fragment inside containerView, and each child's callback hides the
 * container again. Callers set the viewRefreshState field before each call to getWalletRecordList,
 * which copies it so that the response is handled in the mode of its own request. The pay button
 * reads walletDetail, which only the wallet-detail success callback assigns, and the filter
 * popup's open state is shared through isShowPopwind and the static popWnd.
 */
package com.ixtalor.sdk.ui.wallet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.IdCardHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.account.RealNameAuthFragment;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.WalletDetail;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;
import com.ixtalor.sdk.ui.wallet.adapter.WalletDetailsAdapter;
import com.ixtalor.sdk.ui.wallet.adapter.WalletRecordTypeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc: 钱包
 */
public class WalletFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Filled only when a wallet-detail response returns code 1; until then they show whatever the
     * layout holds.
     */
    private TextView balanceView;
    private TextView welfareCoinView;
    /**
     * Hosts one child fragment at a time; VISIBLE while a child is shown and set back to GONE by
     * that child's back or result callback.
     */
    private FrameLayout containerView;
    private SpringView springView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Turns the refresh mode of a request into the page number sent as the "page" parameter.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final WalletDetailsAdapter adapter = new WalletDetailsAdapter();
    /**
     * Items are Pairs: first is the label shown on tvCondition, second is the value sent as the
     * "code" parameter.
     */
    private final WalletRecordTypeAdapter filterAdapter = new WalletRecordTypeAdapter();

    private TextView tvCondition;
    /**
     * Static, so it is shared by all instances; it holds the most recently opened filter popup and
     * is replaced each time the popup opens.
     */
    private static PopupWindow popWnd;

    private WalletDetail walletDetail;
    /**
     * Sent with every record request; stays "all" until an item in the filter popup is picked.
     */
    private String code = "all"; //收入支付类别
    /**
     * Mode of the next record request; getWalletRecordList reads it, so callers assign it first.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private Runnable onBackCallback;
    /**
     * Whether the filter toggle treats the popup as open; the popup's dismiss listener also resets
     * it, so closing by item pick keeps the toggle in step.
     */
    private boolean isShowPopwind = false;

    /**
     * A null callback means the toolbar's back click only closes the filter popup.
     */
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View rootView) {
        // The request callbacks write into the views looked up here, so they assume these fields
        // have been set.
        MaterialToolBar toolBar = findViewById(rootView, "wallet_toolbar");
        toolBar.setTitleSize(16f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
                dismissFilterWindow();
            }
        });

        containerView = findViewById(rootView, "wallet_container");
        balanceView = findViewById(rootView, "xt_tv_over");
        welfareCoinView = findViewById(rootView, "xt_tv_welfare_coin");
        tvCondition = findViewById(rootView, "xt_tv_condition");

        springView = findViewById(rootView, "xt_wallet_spring");
        // With this fragment as listener, pulling down calls onRefresh and pulling up calls
        // onLoadmore.
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        ListView listView = findViewById(rootView, "xt_wallet_list");
        listView.setAdapter(adapter);

        layoutNoDataRoot = findViewById(rootView, "xt_layout_no_data_root");
        tvNoData = findViewById(rootView, "xt_tv_no_data");

        tvCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap opens the popup and flips the arrow up; the next tap closes it and
                // flips the arrow down.
                if (isShowPopwind) {
                    isShowPopwind = false;
                    if (popWnd != null) {
                        popWnd.dismiss();
                    }
                    setTextDrawable(getDrawable("xt_wallet_down"), tvCondition);
                }else{
                    isShowPopwind = true;
                    showFilterWindow(tvCondition);
                    setTextDrawable(getDrawable("xt_wallet_up"), tvCondition);
                }
            }
        });

        welfareCoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the filter popup first so it does not stay over the child screen.
                dismissFilterWindow();
                // Clears any view left by an earlier child before the new fragment is placed in
                // the container.
                containerView.removeAllViews();
                containerView.setVisibility(View.VISIBLE);
                WelfareDescriptionFragment fragment = new WelfareDescriptionFragment();
                getChildFragmentManager().beginTransaction().
                        replace(containerView.getId(), fragment).
                        commitAllowingStateLoss();
                fragment.setOnBackCallback(new Runnable() {
                    @Override
                    public void run() {
                        containerView.removeAllViews();
                        containerView.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Checks run in a fixed order: login, then real name and ID card, then age, then a loaded
        // wallet detail; the first failing check shows its message and stops.
        ViewHelper.setSingleClick(findViewById(rootView, "xt_tv_pay"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFilterWindow();
                Account account = AccountManager.with().getAccount();

                if (account == null || TextHelper.isEmpty(account.getToken())) {
                    ToastHelper.show("请先登录");
                    return;
                }

                // Runs of spaces are removed so that the emptiness and age checks see the ID
                // number without gaps.
                String idCard = account.getIdCard().replaceAll(" +", "");

                //没有实名认证
                if (TextHelper.isEmpty(account.getRealName()) || TextHelper.isEmpty(idCard)) {
                    new MsgAlertDialog.Builder().setTitle("提示").
                            setMessage("您还未进行实名认证，请先认证!").
                            setOnCancelListener("稍后认证").
                            setOnConfirmListener("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showRealNameAuth();
                                }
                            }).show(getChildFragmentManager());
                    return;
                }

                // 如果是未成年人
                if (!TextHelper.isEmpty(idCard) && IdCardHelper.getAgeByCard(idCard) < 18) {
                    new MsgAlertDialog.Builder().setTitle("提示").
                            setMessage("您未满18周岁，根据有关法规您不可进行充值!").
                            setCancelButtonEnable(false).
                            setOnConfirmListener("关闭").
                            show(getChildFragmentManager());
                    return;
                }

                // Recharge passes walletDetail.getMoney(), so it waits until getWalletDetail has
                // succeeded once, and asks for it again meanwhile.
                if (walletDetail == null) {
                    ToastHelper.show("网络异常");
                    getWalletDetail();
                    return;
                }
                showWalletRecharge();
            }
        });
    }

    /**
     * Same overlay pattern as the welfare screen: clear, show the container, replace the child,
     * and hide the container again on back.
     */
    private void showRealNameAuth() {
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        RealNameAuthFragment realNameAuthFragment = new RealNameAuthFragment();
        getChildFragmentManager().
                beginTransaction().
                replace(containerView.getId(), realNameAuthFragment).
                commitAllowingStateLoss();
        realNameAuthFragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the recharge screen with the current balance; a pay result hides it and reloads
     * everything, while back only hides it.
     */
    private void showWalletRecharge() {
        containerView.removeAllViews();
        containerView.setVisibility(View.VISIBLE);
        WalletRechargeFragment fragment = new WalletRechargeFragment();
        // walletDetail is assigned only in the wallet-detail success callback; the pay click
        // checks it before coming here.
        fragment.setArguments(WalletRechargeFragment.toBundle(walletDetail.getMoney()));
        getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment)
                .commitAllowingStateLoss();
        fragment.setOnPayResultCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
                // Reloads the balance and the first page of records, so the header and list
                // reflect the payment.
                initData();
            }
        });
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                containerView.removeAllViews();
                containerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        // Both requests start without waiting for each other; the state is set to Refresh so the
        // record request asks for the first page.
        getWalletDetail();
        viewRefreshState = ViewRefreshState.Refresh;
        getWalletRecordList();
    }

    /**
     * 获取钱包详情
     */
    private void getWalletDetail() {
        // Without a token no request is sent and walletDetail keeps its previous value.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getWalletUserInfo,
                params, new Callback.PrepareCallback<String, ResultBody<WalletDetail>>() {
                    @Override
                    public ResultBody<WalletDetail> prepare(String result) throws Throwable {
                        return WalletDetail.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<WalletDetail> result) {
                        // Code 1 is success; any other code only shows the server's message and
                        // leaves walletDetail unchanged, so the pay button keeps asking for it if
                        // it was never loaded.
                        if (result.getCode() == 1) {
                            walletDetail = result.getData();
                            welfareCoinView.setText(walletDetail.getWelfare());
                            balanceView.setText(walletDetail.getMoney());
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Errors and cancellations give the same toast and leave the header as it
                        // was.
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                    }


                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull-down reloads only the record list, not the balance.
        viewRefreshState = ViewRefreshState.Refresh;
        getWalletRecordList();
    }

    @Override
    public void onLoadmore() {
        // Pull-up asks paging for the page that follows the ones already loaded.
        viewRefreshState = ViewRefreshState.LoadMore;
        getWalletRecordList();
    }

    /**
     * 获取钱包的收支明细
     */
    private void getWalletRecordList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // This local copy shadows the field, so the callbacks below act on this request's own mode
        // even if a filter pick or another pull changes the field before the response arrives.
        final ViewRefreshState viewRefreshState = this.viewRefreshState;
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("token", token);
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().
                post(HostConstants.getParkingList,
                        params,
                        new Callback.PrepareCallback<String, ResultBody<List<WalletRecordList>>>() {
                            @Override
                            public ResultBody<List<WalletRecordList>> prepare(String result) throws Throwable {
                                return WalletRecordList.format(result);
                            }

                            @Override
                            public void onSuccess(ResultBody<List<WalletRecordList>> result) {
                                // The header or footer animation is stopped on every outcome,
                                // success or failure.
                                springView.onFinishFreshAndLoad();
                                if (result.getCode() == 1) {
                                    List<WalletRecordList> recordList = result.getData();
                                    // Refresh and Append give true and go through the empty-state
                                    // check; LoadMore gives false, appends, and leaves the
                                    // empty-state layout as it is.
                                    boolean isRefreshData = viewRefreshState != ViewRefreshState.LoadMore;
                                    adapter.setDataChanged(recordList, isRefreshData);
                                    if (isRefreshData) {
                                        if (!recordList.isEmpty()) {
                                            layoutNoDataRoot.setVisibility(View.GONE);
                                            springView.setVisibility(View.VISIBLE);
                                        } else {
                                            // While springView is hidden there is nothing to pull,
                                            // so only a filter pick or initData can bring the list
                                            // back on a non-empty result.
                                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                                            tvNoData.setText("暂无数据");
                                            springView.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    ToastHelper.show(result.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogHelper.e(ex.getMessage());
                                springView.onFinishFreshAndLoad();
                                // A failed load-more shows "no more" and keeps the loaded rows; a
                                // failed refresh or filter request fails silently apart from the
                                // log.
                                if (viewRefreshState == ViewRefreshState.LoadMore) {
                                    ToastHelper.show("没有更多了~");
                                }
                            }


                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                LogHelper.e(cex.getMessage());
                                springView.onFinishFreshAndLoad();
                                if (viewRefreshState == ViewRefreshState.LoadMore) {
                                    ToastHelper.show("没有更多了~");
                                }
                            }
                        });
    }

    /**
     * 筛选
     *
     * @param anchor
     */
    private void showFilterWindow(final TextView anchor) {
        // Inflated with no parent, so the root's layout params come from the PopupWindow's own
        // width and height below.
        @SuppressLint("InflateParams")
        View popView = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "xt_popwind_wallet_type"), null);
        ListView listView = ResHelper.findViewById(popView, "list");
        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Pair<String, String> recordType = filterAdapter.getItem(position);
                // Append makes the response count as a fresh result, and code is updated before
                // the request so that it is sent with the new filter.
                viewRefreshState = ViewRefreshState.Append;
                anchor.setText(recordType.first);
                code = recordType.second;
                getWalletRecordList();
                // Dismissing fires the dismiss listener, which resets isShowPopwind and the arrow
                // icon.
                dismissFilterWindow();
            }
        });

        // A new window is created on every open, and the old reference is overwritten.
        popWnd = new PopupWindow(getActivity());
        popWnd.setOutsideTouchable(false);
        popWnd.setContentView(popView);
        // Matches the anchor's width; the offsets shift the popup 20 px left and 30 px up from the
        // anchor's bottom-left corner.
        popWnd.setWidth(anchor.getWidth());
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWnd.showAsDropDown(anchor, -20, -30);
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
                setTextDrawable(getDrawable("xt_wallet_down"), anchor);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the popup so it is not left showing after this fragment's views are gone.
        dismissFilterWindow();
    }

    private void dismissFilterWindow() {
        // Safe to call before any popup has been opened and after one has already closed.
        if (popWnd != null && popWnd.isShowing()) {
            popWnd.dismiss();
        }
    }

    /**
     * 设置Drawable
     */
    private void setTextDrawable(Drawable drawable, TextView textView) {
        // setCompoundDrawables draws using the drawable's bounds, so without this step the icon
        // has no size and does not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    protected String getLayoutResName() {
        // The layout is found by resource name, not by a generated ID.
        return "xt_fragment_wallet";
    }

}
