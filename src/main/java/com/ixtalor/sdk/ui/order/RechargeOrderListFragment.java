/*
 * Shows the signed-in user's orders from the getSpendOrder endpoint in a refresh-and-load-more
 * list, one page per request. Each trigger (onResume, a pull to refresh, a load-more) first sets
 * the viewRefreshState field and then calls getOrderList. getOrderList posts the token, uid and
 * page number and handles the parsed ResultBody in a callback. That callback replaces or extends
 * the shared adapter's rows, tells refreshViewLayout the request ended, and switches between the
 * list and the no-data panel. A tap on a row hands its order number to the listener set through
 * setOnStartRechargeOrderDetailListener.
 */
package com.ixtalor.sdk.ui.order;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.DateHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderList;
import com.ixtalor.sdk.ui.order.adapter.OrderListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeOrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    /**
     * Paging and adapter are created once per fragment instance, so rows and paging state last as
     * long as the fragment while initView binds them to fresh views;
     * getCurrentPage(viewRefreshState) supplies the page parameter of every request.
     */
    private final PagingHelper paging;
    private final OrderListAdapter adapter;
    private RefreshViewLayout refreshViewLayout;

    private FrameLayout containerView;

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    /**
     * Kind of load in progress, written just before each getOrderList call and read by it, so the
     * page number and the callback's handling follow the latest trigger.
     */
    private ViewRefreshState viewRefreshState;

    /**
     * Receives the order number of a tapped row; it may stay null, and then taps do nothing.
     */
    private OnConsumer<String> onStartRechargeOrderDetailListener;

    public RechargeOrderListFragment() {
        this.paging = PagingHelper.create();
        this.adapter = new OrderListAdapter();
        // Stays Default until onResume sets Append.
        this.viewRefreshState = ViewRefreshState.Default;
    }

    public void setOnStartRechargeOrderDetailListener(OnConsumer<String> onStartRechargeOrderDetailListener) {
        this.onStartRechargeOrderDetailListener = onStartRechargeOrderDetailListener;
    }

    @Override
    protected void initView(View view) {
        this.containerView = findViewById(view, "order_container");
        this.layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        this.tvNoData = findViewById(view, "xt_tv_no_data");
        final ImageView iv_close_cop = findViewById(view, "xt_iv_close_cop_hint");
        final RelativeLayout rl_cop_hint = findViewById(view, "xt_rl_cop_hint");
        this.refreshViewLayout = findViewById(view, "xt_recharge_list_refresh");
        this.refreshViewLayout.setOnRefreshLoadMoreListener(this);

        // The stored value is the yyyy-MM-dd date on which the hint was last closed; an empty
        // value means it was never closed, so the hint shows.
        String date = PreferencesHelper.getDefault().getString("order_copy_hint", "");
        if (TextHelper.isEmpty(date)) {
            rl_cop_hint.setVisibility(View.VISIBLE);
        } else {
            String currDate = DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            // Hidden only when the hint was closed today; a value stored on any earlier day no
            // longer matches currDate, so the hint returns.
            if (date.equals(currDate)) {
                rl_cop_hint.setVisibility(View.GONE);
            } else {
                rl_cop_hint.setVisibility(View.VISIBLE);
            }
        }

        iv_close_cop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing today's date keeps the hint hidden on later opens of this screen until
                // the date changes.
                PreferencesHelper.getDefault().put("order_copy_hint", DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                rl_cop_hint.setVisibility(View.GONE);
            }
        });

        final ListView listView = findViewById(view, "xt_recharge_list_view");
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into the adapter's current rows.
                String orderNumber = adapter.getItem(position).getOrderNumber();
                if (null != onStartRechargeOrderDetailListener) {
                    onStartRechargeOrderDetailListener.accept(orderNumber);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Append is not LoadMore, so the result of every resume replaces the rows instead of
        // adding to them.
        this.viewRefreshState = ViewRefreshState.Append;
        this.getOrderList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        this.viewRefreshState = ViewRefreshState.Refresh;
        this.getOrderList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        this.viewRefreshState = ViewRefreshState.LoadMore;
        this.getOrderList();
    }

    private void getOrderList() {
        String uToken = AccountManager.with().getToken();
        String uid = AccountManager.with().getUid();
        // Without both token and uid no request is made; finishing the layout with the current
        // state still ends the refresh or load-more that triggered the call, and a toast asks the
        // user to log in.
        if (TextHelper.isEmpty(uToken) || TextHelper.isEmpty(uid)) {
            this.refreshViewLayout.finish(this.viewRefreshState);
            ToastHelper.show("请先登录");
            return;
        }

        // Captured in a final local so the callbacks act on the state this request was made for,
        // even if another trigger overwrites the field before the response arrives.
        final ViewRefreshState viewRefreshState = this.viewRefreshState;
        Map<String, String> params = new HashMap<>();
        params.put("token", uToken);
        params.put("user_play", uid);
        params.put("order_type", "1");
        params.put("page", String.valueOf(this.paging.getCurrentPage(this.viewRefreshState)));

        // prepare runs OrderList.format on the raw response string, and the other callbacks
        // receive its ResultBody or the failure.
        ClientRequest.with().post(HostConstants.getSpendOrder, params, new Callback.PrepareCallback<String, ResultBody<List<OrderList>>>() {
            @Override
            public ResultBody<List<OrderList>> prepare(String data) throws Throwable {
                return OrderList.format(data);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderList>> info) {
                // Code 1 is the only code treated as success; any other code shows the server's
                // message, ends the gesture, and leaves the rows and panels unchanged.
                if (info.getCode() == 1) {
                    List<OrderList> orderLists = info.getData();
                    // Example: after onResume (Append) the adapter is cleared and refilled with,
                    // say, 10 rows; a LoadMore returning 10 more appends them for 20 rows.
                    boolean isRefresh = !viewRefreshState.equals(ViewRefreshState.LoadMore);
                    RechargeOrderListFragment.this.adapter.setDataChanged(orderLists, isRefresh);
                    // The second argument tells the layout whether this page came back empty.
                    RechargeOrderListFragment.this.refreshViewLayout.finish(viewRefreshState, orderLists.isEmpty());
                    // The empty panel is decided only on a replacing load, so an empty LoadMore
                    // page keeps the rows already shown.
                    if (isRefresh) {
                        if (!orderLists.isEmpty()) {
                            RechargeOrderListFragment.this.layoutNoDataRoot.setVisibility(View.GONE);
                            RechargeOrderListFragment.this.refreshViewLayout.setVisibility(View.VISIBLE);
                        } else {
                            RechargeOrderListFragment.this.layoutNoDataRoot.setVisibility(View.VISIBLE);
                            RechargeOrderListFragment.this.refreshViewLayout.setVisibility(View.GONE);
                            RechargeOrderListFragment.this.tvNoData.setText("暂无订单记录");
                        }
                    }
                } else {
                    ToastHelper.show(info.getMsg());
                    RechargeOrderListFragment.this.refreshViewLayout.finish(viewRefreshState);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The gesture is ended first; on a replacing load the list is then hidden behind
                // the network-error panel, while a failed LoadMore leaves the current rows in
                // place.
                RechargeOrderListFragment.this.refreshViewLayout.finish(viewRefreshState);
                LogHelper.e(ex.getMessage());
                if (!viewRefreshState.equals(ViewRefreshState.LoadMore)) {
                    RechargeOrderListFragment.this.layoutNoDataRoot.setVisibility(View.VISIBLE);
                    RechargeOrderListFragment.this.refreshViewLayout.setVisibility(View.GONE);
                    RechargeOrderListFragment.this.tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation is handled the same way as an error.
                RechargeOrderListFragment.this.refreshViewLayout.finish(viewRefreshState);
                LogHelper.e(cex.getMessage());
                if (!viewRefreshState.equals(ViewRefreshState.LoadMore)) {
                    RechargeOrderListFragment.this.layoutNoDataRoot.setVisibility(View.VISIBLE);
                    RechargeOrderListFragment.this.refreshViewLayout.setVisibility(View.GONE);
                    RechargeOrderListFragment.this.tvNoData.setText("网络异常");
                }
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        // The layout is given by name rather than by a generated R id, matching the name-based
        // findViewById calls in initView.
        return "xt_fragment_recharge_order_list";
    }
}
