/*
 * Shows a paged, pull-to-refresh list of rebate applications whose status matches the orderType
 * argument, loaded by posting to the rebate-apply-list endpoint. Before each load,
 * viewRefreshState is set to Default, Refresh, LoadMore or Append. That value picks the page
 * number from PagingHelper, decides whether the adapter gets true or false as its second argument,
 * and tells the refresh layout how to finish. The fragment registers with RebateApplyDispatcher in
 * initData and unregisters in onDestroyView, so a new apply result reloads the list while the view
 * exists. Item taps are forwarded to the listener.
 */
package com.ixtalor.sdk.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.order.adapter.RebateOrderAdapter;
import com.ixtalor.sdk.ui.rebate.OnRebateApplyResultCallbacks;
import com.ixtalor.sdk.ui.rebate.RebateApplyDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返利订单列表
 */
public class RebateOrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener, OnRebateApplyResultCallbacks {

    /**
     * 添加的 Extras 键
     */
    private static final String EXTRA_ORDER_TYPE = "order_type";

    /**
     * 实例类
     *
     * @param orderType 订单类型
     * @return RebateOrderListFragment
     */
    public static RebateOrderListFragment with(int orderType) {
        // Read back by initData, which uses 0 when the key is missing.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ORDER_TYPE, orderType);

        RebateOrderListFragment fragment = new RebateOrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Computes the page to request from the current refresh state.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final RebateOrderAdapter adapter = new RebateOrderAdapter();

    private RefreshViewLayout refreshViewLayout;
    /**
     * While this is null, item taps are ignored.
     */
    private OnConsumer<RebateApplyList> onItemClickListener;

    /**
     * Returns this so the call can be chained after with().
     */
    public RebateOrderListFragment setOnItemClickListener(OnConsumer<RebateApplyList> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    private int orderType;
    /**
     * Starts as Default, which is the state of the first load made from initData.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected void initView(View view) {
        refreshViewLayout = findViewById(view, "rebate_order_refresh");
        // This fragment handles both pull-to-refresh and load-more.
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        final ListView listView = findViewById(view, "rebate_order_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    // No header views are added to this list, so position indexes the adapter
                    // directly.
                    onItemClickListener.accept(adapter.getItem(position));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Registration comes before the first load and is paired with the unregister in
        // onDestroyView.
        RebateApplyDispatcher.with().register(this);
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        this.orderType = arguments.getInt(EXTRA_ORDER_TYPE, 0);
        getOrderList();
    }

    @Override
    public void onDestroyView() {
        RebateApplyDispatcher.with().unregister(this);
        // Unregistering before super stops result callbacks from reaching a fragment whose views
        // are being destroyed.
        super.onDestroyView();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        this.viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        this.viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    @Override
    public void onRebateApplyResult() {
        // Like Default and Refresh, Append passes true to the adapter; only LoadMore passes false.
        this.viewRefreshState = ViewRefreshState.Append;
        getOrderList();
    }

    /**
     * 获取列表数据
     */
    private void getOrderList() {
        String accountToken = AccountManager.with().getToken();
        // The state is copied into a local so the callbacks finish with the state of this request,
        // even if another request changes the field before the reply arrives.
        final ViewRefreshState viewRefreshState = this.viewRefreshState;

        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", accountToken);
        parameters.put("status", String.valueOf(orderType));
        // The page number comes from PagingHelper and depends on the state, so setting the state
        // first is required.
        parameters.put("page", String.valueOf(paging.getCurrentPage(this.viewRefreshState)));

        ClientRequest.with()
                .post(HostConstants.getRebateApplyList, parameters,
                        new Callback.PrepareCallback<String, ResultBody<List<RebateApplyList>>>() {
                            @Override
                            public ResultBody<List<RebateApplyList>> prepare(String s) throws Throwable {
                                // Parsing happens in prepare, before onSuccess receives the body.
                                return RebateApplyList.format(s);
                            }

                            @Override
                            public void onSuccess(ResultBody<List<RebateApplyList>> body) {
                                // Only code 1 counts as success; whether the returned page is
                                // empty is passed to finish as a flag.
                                if (body.getCode() == 1) {
                                    refreshViewLayout.finish(viewRefreshState, body.getData().isEmpty());
                                    adapter.setDataChanged(body.getData(), viewRefreshState != ViewRefreshState.LoadMore);
                                } else {
                                    // Any other code finishes the refresh without changing the
                                    // adapter.
                                    refreshViewLayout.finish(viewRefreshState);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                // Errors and cancellations also finish with the request's state,
                                // so the refresh indicator does not keep spinning.
                                refreshViewLayout.finish(viewRefreshState);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException e) {
                                refreshViewLayout.finish(viewRefreshState);
                            }
                        });
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_order_list";
    }
}
