/*
 * Shows game activities in a paged pull-to-refresh list and fetches each page from the
 * activity-list endpoint. viewRefreshState records whether a request is the first load, a refresh
 * or a load-more. PagingHelper turns that state into the page number, and the response handlers
 * use it to replace or append the adapter's rows and to choose between the empty-state view and a
 * toast. Item clicks and the adapter's per-item rebate action are passed to callbacks the host
 * sets.
 */
package com.ixtalor.sdk.ui.game;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.spring.SimpleFooter;
import com.ixtalor.sdk.core.widget.spring.SimpleHeader;
import com.ixtalor.sdk.core.widget.spring.SpringView;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.GameActivityList;
import com.ixtalor.sdk.ui.game.adapter.GameActivityListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏活动
 *
 */

public class GameActivityListFragment extends BaseFragment implements SpringView.OnFreshListener {
    /**
     * On every request it is asked for the page number that matches the current refresh state.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final GameActivityListAdapter adapter = new GameActivityListAdapter();

    private RelativeLayout layoutNoDataRoot;
    private SpringView springView;
    /**
     * The response handlers read this field when the reply arrives, not a copy, so they act on
     * whichever state was set last.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private Callback.Callable<GameActivityList> onItemClickCallback;
    private Callback.Callable<GameActivityList> onItemRebateApplyCallback;

    /**
     * Only the item-click callback is set here; rebate clicks do nothing until
     * setOnItemRebateApplyCallback is called.
     */
    public static GameActivityListFragment getDefault(Callback.Callable<GameActivityList> callable) {
        GameActivityListFragment fragment = new GameActivityListFragment();
        fragment.setOnItemClickCallback(callable);
        return fragment;
    }

    public void setOnItemClickCallback(Callback.Callable<GameActivityList> onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    public void setOnItemRebateApplyCallback(Callback.Callable<GameActivityList> onItemRebateApplyCallback) {
        this.onItemRebateApplyCallback = onItemRebateApplyCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_activity_list";
    }

    @Override
    protected void initView(View self) {
        layoutNoDataRoot = findViewById(self, "xt_layout_no_data_root");

        springView = findViewById(self, "xt_movable_spring_view");
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));
        // Pulling down calls onRefresh and pulling up calls onLoadmore on this fragment.
        springView.setListener(this);

        ListView listView = findViewById(self, "xt_movable_list_view");
        listView.setDivider(new ColorDrawable(Color.parseColor("#FFD8D8D8")));
        listView.setDividerHeight(DisplayHelper.dp2px(getActivity(), 0.2f));
        listView.setAdapter(adapter);
        // The field is read when a click happens, so a rebate callback set after initView still
        // receives clicks.
        adapter.setOnRebateApplyCallback(new Callback.Callable<GameActivityList>() {
            @Override
            public void call(GameActivityList gameActivityList) {
                if (onItemRebateApplyCallback != null) {
                    onItemRebateApplyCallback.call(gameActivityList);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                GameActivityList gameActivity = adapter.getItem(position);
                if (onItemClickCallback != null) {
                    onItemClickCallback.call(gameActivity);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The first load uses Default so the reply replaces the rows, just as a refresh does.
        viewRefreshState = ViewRefreshState.Default;
        getActivityList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getActivityList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getActivityList();
    }

    private void getActivityList() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getActivityList, map, new Callback.PrepareCallback<String, ResultBody<List<GameActivityList>>>() {
            @Override
            public ResultBody<List<GameActivityList>> prepare(String json) throws Throwable {
                return GameActivityList.format(json);
            }

            @Override
            public void onSuccess(ResultBody<List<GameActivityList>> body) {
                // The header and footer animations are ended first, whatever the result.
                springView.onFinishFreshAndLoad();
                // With code 1, a first load or refresh replaces the rows and brings back the list,
                // while a load-more appends. Any other code on a load-more keeps the current rows
                // and toasts msg; on a first load or refresh it switches to the no-data view.
                if (body.getCode() == 1) {
                    if (viewRefreshState != ViewRefreshState.LoadMore) {
                        adapter.setData(body.getData());
                        layoutNoDataRoot.setVisibility(View.GONE);
                        springView.setVisibility(View.VISIBLE);
                    } else {
                        adapter.addData(body.getData());
                    }
                } else {
                    if (viewRefreshState == ViewRefreshState.LoadMore) {
                        ToastHelper.show(body.getMsg());
                    } else {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        springView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                springView.onFinishFreshAndLoad();
                // A failed load-more leaves the current rows showing with no message; any other
                // failure switches to the no-data view.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                }
                LogHelper.e(e.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation follows the same rule as errors: only a first load or refresh
                // switches to the no-data view.
                springView.onFinishFreshAndLoad();
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                }
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
