/*
 * Shows a paged coupon list with pull-to-refresh and load-more, and lets the user claim a coupon
 * from a row. The first load, refresh and load-more all go through getDiscountList. It reads the
 * shared viewRefreshState field to pick the page number and to decide whether results replace or
 * extend the adapter data. A claim posts the coupon id, marks the row by its index on success and
 * fires onReceiveDiscountCallback. Row taps and the open-app button both open a confirmation
 * dialog that launches an app URL.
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
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameDiscountList;
import com.ixtalor.sdk.ui.game.adapter.GameDiscountListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDiscountListFragment extends BaseFragment implements SpringView.OnFreshListener {
    /**
     * Given the refresh state when asked for a page number, so that state must be set before
     * getDiscountList builds its request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final GameDiscountListAdapter adapter = new GameDiscountListAdapter();
    /**
     * Starts as Default, so the first load is treated like a refresh. Only onRefresh and
     * onLoadmore change it, and the async callbacks read whichever state was set last.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private LoadingDialogWrapper loadingDialog;

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private TextView openAppButton;
    private SpringView springView;

    private Runnable onReceiveDiscountCallback;

    public void setOnReceiveDiscountCallback(Runnable onReceiveDiscountCallback) {
        this.onReceiveDiscountCallback = onReceiveDiscountCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_discount_list";
    }

    @Override
    protected void initView(View view) {
        // Built in initView because it needs the activity. receiveDiscount shows it before each
        // claim request and dismisses it in every callback.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        openAppButton = findViewById(view, "xt_tv_open_app");
        openAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        springView = findViewById(view, "xt_spring_view");
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));
        ListView listView = findViewById(view, "xt_discount_list_view");
        // The adapter passes the row index along with the model, so a successful claim can update
        // that one row.
        adapter.setOnReceiveDiscountCallback(new Callback.Callable<Pair<Integer, GameDiscountList>>() {
            @Override
            public void call(Pair<Integer, GameDiscountList> model) {
                receiveDiscount(model);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showConfirmDialog();
            }
        });
    }

    private void showConfirmDialog() {
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("前往APP查看更多优惠")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills the auth URL template with a fixed page key before launching.
                        Constant.start3011APP(getActivity(), String.format(Constant.getAppAuthUrl(), "gamedetails"));
                    }
                }).show(getFragmentManager());
    }

    @Override
    protected void initData() {
        getDiscountList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getDiscountList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getDiscountList();
    }

    private void getDiscountList() {
        // Without a token, ends any running refresh or load indicator before returning, so it does
        // not stay spinning.
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }

        // Initial capacity 2 for the token and page entries.
        Map<String, String> param = new HashMap<>(2);
        param.put("token", token);
        param.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with()
                .post(HostConstants.preferential,
                        param,
                        new Callback.PrepareCallback<String, ResultBody<Pair<Boolean, List<GameDiscountList>>>>() {
                            @Override
                            public ResultBody<Pair<Boolean, List<GameDiscountList>>> prepare(String s) throws Throwable {
                                LogHelper.e("优惠券列表：" + s);
                                return GameDiscountList.format(s);
                            }

                            @Override
                            public void onSuccess(ResultBody<Pair<Boolean, List<GameDiscountList>>> pairResultBody) {
                                // Stops the refresh and load indicators before any branch,
                                // including a code other than 1.
                                springView.onFinishFreshAndLoad();
                                int code = pairResultBody.getCode();
                                if (code == 1) {
                                    // first decides whether the open-app button shows; second is
                                    // the page of coupons.
                                    boolean hasApp = pairResultBody.getData().first;
                                    List<GameDiscountList> result = pairResultBody.getData().second;
                                    openAppButton.setVisibility(hasApp ? View.VISIBLE : View.GONE);
                                    // Default and Refresh both replace the list; only LoadMore
                                    // appends. The empty-state swap runs only on replace, so an
                                    // empty load-more page leaves the current rows visible.
                                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                                    adapter.setDataChanged(result, isRefresh);
                                    if (isRefresh) {
                                        if (!result.isEmpty()) {
                                            layoutNoDataRoot.setVisibility(View.GONE);
                                            springView.setVisibility(View.VISIBLE);
                                        } else {
                                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                                            springView.setVisibility(View.GONE);
                                            tvNoData.setText("暂无可用优惠券");
                                        }
                                    }
                                } else {
                                    ToastHelper.show(pairResultBody.getMsg());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                springView.onFinishFreshAndLoad();

                                LogHelper.e(ex.getMessage());
                                // A failed load-more keeps the existing rows. A failed first load
                                // or refresh shows the no-data layout with an error message.
                                if (viewRefreshState != ViewRefreshState.LoadMore) {
                                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                                    springView.setVisibility(View.GONE);
                                    tvNoData.setText("网络异常");
                                }
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                // Handled the same way as onError.
                                springView.onFinishFreshAndLoad();

                                LogHelper.e(cex.getMessage());
                                if (viewRefreshState != ViewRefreshState.LoadMore) {
                                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                                    springView.setVisibility(View.GONE);
                                    tvNoData.setText("网络异常");
                                }
                            }
                        });
    }

    /**
     * The token check comes first, so no loading dialog appears when the user has no token.
     */
    private void receiveDiscount(Pair<Integer, GameDiscountList> modelPair) {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // The index is read before the async call and used on success to update that adapter
        // position.
        final int index = modelPair.first;
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("coupon_id", String.valueOf(modelPair.second.getId()));
        loadingDialog.show();
        ClientRequest.with()
                .post(HostConstants.getCoupon, param, new Callback.PrepareCallback<String, ResultBody<?>>() {
                    @Override
                    public ResultBody<?> prepare(String model) throws Throwable {
                        return ResultBody.format(model);
                    }

                    @Override
                    public void onSuccess(ResultBody<?> result) {
                        loadingDialog.dismiss();
                        if (result.getCode() == 1) {
                            ToastHelper.show("领取优惠券成功");
                            // Marks the row at that index as received locally, without reloading
                            // the list.
                            adapter.setDiscountReceiveStatus(index);
                            if (onReceiveDiscountCallback != null) {
                                onReceiveDiscountCallback.run();
                            }
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Dismisses the loading dialog on failure too, so it does not stay open.
                        ToastHelper.show("网路异常");
                        LogHelper.e(ex.getMessage());
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网路异常");
                        LogHelper.e(cex.getMessage());
                        loadingDialog.dismiss();
                    }
                });
    }
}
