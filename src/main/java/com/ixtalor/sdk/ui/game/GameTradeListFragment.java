/*
 * Shows a paged list of tradable game items for the logged-in account and sends the user to an
 * external app to view them. initView wires a pull-to-refresh SpringView around a ListView backed
 * by GameTradeListAdapter. initData, onRefresh and onLoadmore all go through getGameTradeList,
 * which posts the token and page number and renders the parsed result. The shared viewRefreshState
 * field tells the response handlers whether to replace the list and toggle the empty-state layout,
 * or only append. Row clicks and the open-app button both end in showConfirmDialog, which builds
 * the deep-link URL.
 */
package com.ixtalor.sdk.ui.game;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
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
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameTradeList;
import com.ixtalor.sdk.ui.game.adapter.GameTradeListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameTradeListFragment extends BaseFragment implements SpringView.OnFreshListener {

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private SpringView springView;

    /**
     * The page number is requested with the current viewRefreshState, so the state must be set
     * before each request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final GameTradeListAdapter adapter = new GameTradeListAdapter();
    /**
     * Starts at Default, so the first load from initData is handled like a refresh: the result
     * replaces the adapter data and decides whether the empty-state layout shows.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_trade";
    }

    @Override
    protected void initView(View view) {
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        springView = findViewById(view, "xt_transaction_spring_view");
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        ListView listView = findViewById(view, "xt_transaction_list_view");
        listView.setAdapter(adapter);

        // The clicked row's id and order number go to the confirm dialog, where a non-empty order
        // number selects the item-details deep link.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameTradeList item = adapter.getItem(position);
                showConfirmDialog(item.getId(), item.getOrderNumber());
            }
        });

        // An empty order number makes the dialog open the app's home page instead of a specific
        // item.
        TextView openThirdApp = findViewById(view, "game_trade_open_app");
        openThirdApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(0, "");
            }
        });
    }

    @Override
    protected void initData() {
        getGameTradeList();
    }

    @Override
    public void onRefresh() {
        // Setting the state before the request is what makes the response replace the list rather
        // than append to it.
        viewRefreshState = ViewRefreshState.Refresh;
        getGameTradeList();
    }

    @Override
    public void onLoadmore() {
        // LoadMore makes the response append to the adapter, and it leaves the visible list
        // untouched if the request fails.
        viewRefreshState = ViewRefreshState.LoadMore;
        getGameTradeList();
    }

    private void getGameTradeList() {
        String token = AccountManager.with().getToken();
        // Without a token no request is sent; the spring view is told to finish so a pulled header
        // or footer does not stay in its loading state, and a "please log in first" toast is
        // shown.
        if (TextHelper.isEmpty(token)) {
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // prepare runs GameTradeList.format on the raw response string, so onSuccess receives an
        // already parsed ResultBody.
        ClientRequest.with().post(HostConstants.getTransactionBannerDetil, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<GameTradeList>>>>() {
            @Override
            public ResultBody<Pair<Integer, List<GameTradeList>>> prepare(String responseEntity) throws Throwable {
                LogHelper.e("交易列表：" + responseEntity);
                return GameTradeList.format(responseEntity);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<GameTradeList>>> result) {
                // Every outcome path ends the refresh or load gesture first.
                springView.onFinishFreshAndLoad();
                // Code 1 counts as success; any other code only shows the server message and
                // leaves the list as it is.
                if (result.getCode() == 1) {
                    List<GameTradeList> data = result.getData().second;
                    // Default and Refresh both count as init, so only LoadMore appends; e.g. a
                    // refresh that returns 0 items clears the list and shows "no items listed" in
                    // its place.
                    boolean init = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(data, init);
                    if (init) {
                        if (!data.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            springView.setVisibility(View.GONE);
                            tvNoData.setText("暂无上架商品");
                        }
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                springView.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failed load-more keeps the rows already shown; a failed first load or refresh
                // hides the list and shows a network-error message.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                springView.onFinishFreshAndLoad();
                LogHelper.e(cex.getMessage());
                // Cancellation is handled exactly like an error.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }
        });
    }

    /**
     * The confirm button fills the app auth URL template with a page name and appends query
     * parameters; e.g. id 7 and order "A1" give the "commoditydetails" page plus
     * "&order_id=7&ordernumber=A1", while an empty order number gives "homepage" plus
     * "&tabstate=2".
     */
    private void showConfirmDialog(final int id, final String orderNumber) {
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("前往APP查看该商品")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextHelper.isEmpty(orderNumber)) {
                            Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "homepage") + "&tabstate=2");
                        } else {
                            Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "commoditydetails") + "&order_id=" + id + "&ordernumber=" + orderNumber);
                        }
                    }
                })
                .show(getChildFragmentManager());
    }


}
