/*
 * Lists the coupons of one ticket type, with pull-to-refresh and load-more. getDefault stores the
 * type's name in the arguments, and initData reads it back, hands it to the adapter and fetches
 * the first list. Refresh and load-more set viewRefreshState before fetching again. That field
 * picks the page number, the adapter's flag, and whether the empty or error view may be shown.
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
import com.ixtalor.sdk.ui.data.model.CouponList;
import com.ixtalor.sdk.ui.data.model.TicketType;
import com.ixtalor.sdk.ui.ticket.adapter.CouponListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponTypeListFragment extends BaseFragment implements SpringView.OnFreshListener {

    private static final String EXTRA_COUPON_TYPE = "coupon_type";

    /**
     * Stores the enum constant's name so the type can be read back from the arguments bundle.
     */
    public static CouponTypeListFragment getDefault(TicketType type) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_COUPON_TYPE, type.name());
        CouponTypeListFragment fragment = new CouponTypeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    private SpringView springView;
    /**
     * Queried with the current refresh state to get the page parameter of each request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final CouponListAdapter adapter = new CouponListAdapter();

    private TicketType type;
    /**
     * Starts as Default and is never reset, so it keeps the kind of the last pull for later
     * requests.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_coupon_type_list";
    }

    @Override
    protected void initView(View parent) {
        layoutNoDataRoot = findViewById(parent, "xt_layout_no_data_root");
        tvNoData = findViewById(parent, "xt_tv_no_data");
        springView = findViewById(parent, "xt_voucher_spring");
        // This fragment receives the pull-down refresh and pull-up load-more callbacks.
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));
        ListView listView = findViewById(parent, "xt_voucher_list");
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle, so a fragment built without getDefault reads UNUSED.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // valueOf throws IllegalArgumentException if the stored string names no TicketType
        // constant.
        type = TicketType.valueOf(arguments.getString(EXTRA_COUPON_TYPE, TicketType.UNUSED.name()));
        adapter.setType(type);
        getCouponList();
    }

    @Override
    public void onRefresh() {
        this.viewRefreshState = ViewRefreshState.Refresh;
        getCouponList();
    }

    @Override
    public void onLoadmore() {
        this.viewRefreshState = ViewRefreshState.LoadMore;
        getCouponList();
    }

    private void getCouponList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            // Ends any running refresh or load animation before returning, since no callback will
            // come to end it.
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The server gets the type's mode value, not its name.
        params.put("type", String.valueOf(type.mode));
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        ClientRequest.with().post(HostConstants.getMyCoupon, params,
                new Callback.PrepareCallback<String, ResultBody<List<CouponList>>>() {
                    @Override
                    public ResultBody<List<CouponList>> prepare(String s) throws Throwable {
                        return CouponList.format(s);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<CouponList>> result) {
                        // Every outcome ends the pull animation first, so the header or footer
                        // does not stay open.
                        springView.onFinishFreshAndLoad();
                        // A code other than 1 changes nothing but the animation.
                        if (result.getCode() == 1) {
                            List<CouponList> list = result.getData();
                            // The flag is true for the first load and for a refresh, and false for
                            // load-more.
                            adapter.setDataChanged(list, viewRefreshState != ViewRefreshState.LoadMore);
                            // Only a first load or a refresh chooses between the list and the
                            // empty view; an empty load-more page leaves the current list visible.
                            if (viewRefreshState != ViewRefreshState.LoadMore) {
                                if (!list.isEmpty()) {
                                    springView.setVisibility(View.VISIBLE);
                                    layoutNoDataRoot.setVisibility(View.GONE);
                                } else {
                                    springView.setVisibility(View.GONE);
                                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                                    tvNoData.setText("暂无可用优惠券");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean b) {
                        springView.onFinishFreshAndLoad();
                        LogHelper.e(e.getMessage());
                        // Errors hide the list only outside load-more, so a failed next page keeps
                        // what was already loaded.
                        if (viewRefreshState != ViewRefreshState.LoadMore) {
                            springView.setVisibility(View.GONE);
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("网络异常");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        springView.onFinishFreshAndLoad();
                        LogHelper.e(e.getMessage());
                        // A cancel is handled the same way as an error.
                        if (viewRefreshState != ViewRefreshState.LoadMore) {
                            springView.setVisibility(View.GONE);
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("网络异常");
                        }
                    }
                });
    }

}
