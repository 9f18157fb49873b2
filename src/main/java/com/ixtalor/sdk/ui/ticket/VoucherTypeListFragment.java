/*
 * Lists the vouchers of one TicketType in a ListView inside a SpringView with pull-to-refresh and
 * load-more. getDefault stores the type in the fragment arguments; initData reads it back, hands
 * it to the adapter and loads the first page. initData, onRefresh and onLoadmore all call
 * getVoucherList, the last two after setting viewRefreshState. The paging helper turns that state
 * into the page number sent, and the callbacks read it to decide whether the empty or error view
 * may take the list's place.
 */
package com.ixtalor.sdk.ui.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.data.model.VoucherList;
import com.ixtalor.sdk.ui.ticket.adapter.VoucherListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代金券-根据类型显示
 */
public class VoucherTypeListFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Argument key holding the TicketType name written by getDefault.
     */
    private static final String EXTRA_VOUCHER_TYPE = "voucher_type";
    //分页帮助类
    private final PagingHelper paging = PagingHelper.create();
    //代金券列表适配器
    private final VoucherListAdapter adapter = new VoucherListAdapter();
    //RelativeLayout无数据根布局
    private RelativeLayout layoutNoDataRoot;
    //无数据显示的TextView
    private TextView tvNoData;
    //代金券刷新布局
    private SpringView xt_voucher_spring;
    private TicketType type;
    /**
     * Default until the first refresh or load-more; after that it keeps the last gesture's value,
     * since nothing sets it back.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    /**
     * 新建实例
     *
     * @return VoucherTypeListFragment
     */
    public static VoucherTypeListFragment getDefault(TicketType type) {
        Bundle bundle = new Bundle();
        // Stored as the enum name and restored with valueOf in initData.
        bundle.putString(EXTRA_VOUCHER_TYPE, type.name());
        VoucherTypeListFragment fragment = new VoucherTypeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_voucher_type_list";
    }

    @Override
    protected void initView(View view) {
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        xt_voucher_spring = findViewById(view, "xt_voucher_spring");
        xt_voucher_spring.setListener(this);
        //自定义上拉加载下拉刷新
        xt_voucher_spring.setType(SpringView.Type.FOLLOW);
        xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
        xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));
        ((ListView) findViewById(view, "xt_voucher_list")).setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // With no arguments, Bundle.EMPTY makes the lookup fall back to UNUSED; a name that
        // matches no TicketType makes valueOf throw IllegalArgumentException.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        type = TicketType.valueOf(bundle.getString(EXTRA_VOUCHER_TYPE, TicketType.UNUSED.name()));
        // The adapter receives the type before any data arrives.
        adapter.setType(type);
        getVoucherList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getVoucherList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getVoucherList();
    }

    /**
     * 获取代金券
     */
    private void getVoucherList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            // Every exit, this early return included, calls onFinishFreshAndLoad so the spring
            // view is told the load is over.
            xt_voucher_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The type is sent as its mode value, and the page comes from the paging helper for the
        // current refresh state.
        map.put("type", String.valueOf(this.type.mode));
        map.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        ClientRequest.with().post(HostConstants.getMyVoucher, map,
                new Callback.PrepareCallback<String, ResultBody<List<VoucherList>>>() {
                    @Override
                    public ResultBody<List<VoucherList>> prepare(String prepare) throws Throwable {
                        return VoucherList.format(prepare);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<VoucherList>> result) {
                        xt_voucher_spring.onFinishFreshAndLoad();
                        // A reply with any code other than 1 changes nothing beyond ending the
                        // spring.
                        if (result.getCode() == 1) {
                            List<VoucherList> list = result.getData();
                            // True for Default and Refresh, false only for LoadMore; the empty
                            // view is chosen only for a first or refreshed page, so an empty
                            // load-more page keeps the existing rows on screen.
                            boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                            adapter.setDataChanged(list, isRefresh);
                            if (isRefresh) {
                                if (list.isEmpty()) {
                                    xt_voucher_spring.setVisibility(View.GONE);
                                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                                    tvNoData.setText(formatTips(type));
                                } else {
                                    xt_voucher_spring.setVisibility(View.VISIBLE);
                                    layoutNoDataRoot.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        xt_voucher_spring.onFinishFreshAndLoad();
                        LogHelper.e(e.getMessage());
                        // A failed load-more keeps the rows already shown; otherwise the list is
                        // hidden and the network error message shown in its place.
                        if (viewRefreshState != ViewRefreshState.LoadMore) {
                            xt_voucher_spring.setVisibility(View.GONE);
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("网络异常");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        xt_voucher_spring.onFinishFreshAndLoad();
                        LogHelper.e(cex.getMessage());
                        if (viewRefreshState != ViewRefreshState.LoadMore) {
                            xt_voucher_spring.setVisibility(View.GONE);
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("网络异常");
                        }
                    }
                });
    }

    /**
     * 提示
     *
     * @param type 代金券类型
     * @return 无数据时显示的提示文字
     */
    private String formatTips(TicketType type) {
        // default covers EXPIRED and any other type.
        switch (type) {
            case UNUSED:
                return "暂无未使用代金券";
            case USED:
                return "暂无已使用代金券";
            default:
                return "暂无已过期代金券";
        }
    }
}
