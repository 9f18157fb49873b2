/*
 * Shows a paged list of activity messages with refresh and load-more. initData, onRefresh and
 * onLoadmore all go through getActiveList; the two gesture handlers set viewRefreshState first.
 * That state decides which page number is requested. It also decides whether the reply counts as a
 * first page, and so whether the empty view may be shown. Clicking a row hands the item to the
 * callback given to getDefault, then marks the row as read in the adapter.
 */
package com.ixtalor.sdk.ui.msg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.ixtalor.sdk.ui.data.model.ActiveList;
import com.ixtalor.sdk.ui.msg.adapter.ActiveListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveListFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Supplies the page number for each request from the current refresh state. It lives as long
     * as the fragment.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final ActiveListAdapter adapter = new ActiveListAdapter();

    private SpringView xt_active_spring;
    /**
     * Starts as Default, which reply handling treats like Refresh. Nothing resets it, so it keeps
     * the value of the last gesture.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private RelativeLayout layoutNoDataRoot;
    private Callback.Callable<ActiveList> onItemClickCallback;
    private TextView tvNoData;

    /**
     * Factory that attaches the row-click callback before the fragment is shown.
     */
    public static ActiveListFragment getDefault(Callback.Callable<ActiveList> onItemClickCallback) {
        ActiveListFragment activeListFragment = new ActiveListFragment();
        activeListFragment.setOnItemClickCallback(onItemClickCallback);
        return activeListFragment;
    }

    public void setOnItemClickCallback(Callback.Callable<ActiveList> onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    @Override
    protected void initView(View view) {
        ListView xt_active_list = findViewById(view, "xt_active_list");
        xt_active_list.setAdapter(adapter);
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        ImageView ivNoDataIcon = findViewById(view, "xt_iv_no_data_icon");
        int imageResId = getDrawableId("xt_no_data_msg");
        ivNoDataIcon.setImageResource(imageResId);

        xt_active_spring = findViewById(view, "xt_active_spring");
        // This fragment is the listener, so the spring view's refresh and load-more gestures
        // arrive in onRefresh and onLoadmore.
        xt_active_spring.setListener(this);
        xt_active_spring.setType(SpringView.Type.FOLLOW);
        xt_active_spring.setHeader(new SimpleHeader(getActivity()));
        xt_active_spring.setFooter(new SimpleFooter(getActivity()));
        xt_active_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When a callback is set, it receives the item before the adapter updates the
                // row's read status.
                if (onItemClickCallback != null) {
                    onItemClickCallback.call(adapter.getItem(position));
                }
                adapter.setMsgReadStatus(position);
            }
        });
    }

    @Override
    protected void initData() {
        getActiveList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getActiveList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getActiveList();
    }

    public void getActiveList() {
        String uid = AccountManager.with().getUid();
        String token = AccountManager.with().getToken();

        // Both a token and a uid are required. Without them the spring view is finished, as on
        // every other outcome, and no request is sent.
        if (TextHelper.isEmpty(token) || TextHelper.isEmpty(uid)) {
            xt_active_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_play", uid);
        // The page depends on viewRefreshState, so the state must be set before this call, as
        // onRefresh and onLoadmore do.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getSysActivity, params, new Callback.PrepareCallback<String, ResultBody<List<ActiveList>>>() {

            @Override
            public ResultBody<List<ActiveList>> prepare(String result) throws Throwable {
                return ActiveList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<List<ActiveList>> record) {
                // The spring view is finished before the code is checked, so a server error ends
                // the refresh or load just as a success does.
                xt_active_spring.onFinishFreshAndLoad();
                if (record.getCode() == 1) {
                    List<ActiveList> data = record.getData();
                    // True for both Default and Refresh. For example, the first load from initData
                    // has state Default, so the adapter gets isRefresh true and the empty view may
                    // appear.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(data, isRefresh);

                    // Empty-state handling applies only to a first page or a refresh. An empty
                    // load-more page leaves the current list visible.
                    if (isRefresh) {
                        if (!data.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            xt_active_spring.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("您还没有消息哦");
                            xt_active_spring.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ToastHelper.show(record.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xt_active_spring.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failed load-more keeps the rows already shown. Any other failure replaces the
                // list with the empty view.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_active_spring.setVisibility(View.GONE);
                    tvNoData.setText("您还没有消息哦");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                xt_active_spring.onFinishFreshAndLoad();
                LogHelper.e(cex.getMessage());
                // Same handling as onError: a cancelled load-more keeps the current rows, and any
                // other cancelled request shows the empty view.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_active_spring.setVisibility(View.GONE);
                    tvNoData.setText("您还没有消息哦");
                }
            }
        });
    }

    @Override
    protected String getLayoutResName() {
        // Layout resource name, resolved by name rather than by a generated id.
        return "xt_fragment_active_list";
    }
}
