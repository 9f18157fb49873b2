/*
 * Shows the gift list returned for request type "1" in a pull-to-refresh list that also loads
 * further pages. The three entry points, initData, onRefresh and onLoadMore, set viewRefreshState
 * and then call getGiftBoxList. That method takes the page number for that state from
 * PagingHelper, posts the request, and turns each list entry into a GiftBean. A successful
 * response passes the gifts to the adapter with a flag that is false only for load-more. Because
 * the asynchronous callbacks read the same state field, it decides which load the refresh layout
 * ends and whether the list or the empty-state panel is shown.
 */
package com.ixtalor.sdk.ui.gift;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GiftBean;
import com.ixtalor.sdk.ui.gift.adapter.MyGiftExpiredAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGiftExpiredFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    private final PagingHelper paging = PagingHelper.create();
    private final MyGiftExpiredAdapter adapter = new MyGiftExpiredAdapter();
    private RefreshViewLayout refreshViewLayout;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;
    /**
     * Begins as Default, so the first load is treated as the initial one, the only kind that can
     * reveal the empty panel.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_gift_list";
    }

    @Override
    protected void initView(View contentView) {
        refreshViewLayout = findViewById(contentView, "xt_my_gift_spring");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        layoutNoDataRoot = findViewById(contentView, "xt_layout_no_data_root");
        tvNoData = findViewById(contentView, "xt_tv_no_data");
        final ListView listView = findViewById(contentView, "xt_my_gift_list");
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            // With no stored token the dialog is shown and nothing is requested.
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        viewRefreshState = ViewRefreshState.Default;
        getGiftBoxList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getGiftBoxList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getGiftBoxList();
    }

    /**
     * 获取我的礼包-已过期
     */
    private void getGiftBoxList() {
        String token = AccountManager.with().getToken();

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        // This type value is the only request field that differs from the available-gift list.
        hashMap.put("type", "1");
        // PagingHelper derives the page number from the current load kind.
        hashMap.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getMyGiftList, hashMap, new Callback.PrepareCallback<String, ResultBody<List<GiftBean>>>() {
            @Override
            public ResultBody<List<GiftBean>> prepare(String result) throws Throwable {
                final JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                // Only code 1 is parsed into gifts. For other codes the body carries code and
                // message alone, and onSuccess does not read its data.
                if (code == 1) {
                    final JSONObject data = object.optJSONObject("data");
                    // When data is absent an empty array is used, and an absent list counts as
                    // length 0, so a successful response without a list gives an empty result.
                    final JSONArray list = data != null ? data.optJSONArray("list") : new JSONArray();
                    final List<GiftBean> giftBeans = new ArrayList<>();
                    for (int i = 0; i < (list != null ? list.length() : 0); i++) {
                        final GiftBean giftBean = new GiftBean();
                        final JSONObject jsonObject = list.optJSONObject(i);
                        // Absent fields fall back to 0 or an empty string via optInt and
                        // optString. Instructions is read with a capital I.
                        giftBean.setId(jsonObject.optInt("id"));
                        giftBean.setName(jsonObject.optString("name"));
                        giftBean.setGame_icon(jsonObject.optString("icon"));
                        giftBean.setGame_name(jsonObject.optString("gamename"));
                        giftBean.setKey(jsonObject.optString("key"));
                        giftBean.setStarttime(jsonObject.optString("starttime"));
                        giftBean.setEndtime(jsonObject.optString("endtime"));
                        giftBean.setGame_id(jsonObject.optInt("game_id"));
                        giftBean.setInstructions(jsonObject.optString("Instructions"));
                        giftBean.setContent(jsonObject.optString("content"));
                        giftBeans.add(giftBean);
                    }
                    return ResultBody.create(giftBeans, code, msg);
                } else {
                    return ResultBody.create(code, msg);
                }
            }

            @Override
            public void onSuccess(ResultBody<List<GiftBean>> result) {
                // 验证成功
                if (result.getCode() == 1) {
                    // Passes the finished load kind together with whether this page was empty.
                    refreshViewLayout.finish(viewRefreshState, result.getData().isEmpty());
                    // Existing rows are kept only on load-more. A refresh of 5 gifts passes true
                    // and replaces the rows, while a load-more of 5 passes false.
                    adapter.setDataChanged(result.getData(), viewRefreshState != ViewRefreshState.LoadMore);
                    // The empty panel shows only for an initial load that returns nothing. An
                    // empty refresh or load-more leaves the list on screen.
                    if (viewRefreshState == ViewRefreshState.Default && result.getData().isEmpty()) {
                        refreshViewLayout.setVisibility(View.GONE);
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无已使用礼包");
                    } else {
                        refreshViewLayout.setVisibility(View.VISIBLE);
                        layoutNoDataRoot.setVisibility(View.GONE);
                    }
                } else {
                    // Non-success codes, errors and cancellations each end the current load on the
                    // layout and leave the adapter unchanged.
                    refreshViewLayout.finish(viewRefreshState);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                refreshViewLayout.finish(viewRefreshState);
            }
        });
    }
}
