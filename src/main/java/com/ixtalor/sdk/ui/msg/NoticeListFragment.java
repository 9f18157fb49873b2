/*
 * Shows the signed-in user's notices as a paged list with pull-to-refresh and pull-to-load-more.
 * Every load (initial, refresh or more) goes through getNoticeList. That method reads the shared
 * viewRefreshState to pick a page from the PagingHelper, and the reply handler reads it again to
 * decide whether to replace or extend the adapter's rows. onRefresh and onLoadmore set that state
 * just before each request. Tapping a row hands the item to the callback given to getDefault and
 * then marks that row read in the adapter.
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
import com.ixtalor.sdk.ui.data.model.NoticeList;
import com.ixtalor.sdk.ui.msg.adapter.NoticeListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeListFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Pull container; every request path calls onFinishFreshAndLoad on it, so the header or footer
     * animation stops whether the load succeeds, fails or is skipped.
     */
    private SpringView xt_notice_spring;
    private final PagingHelper paging = PagingHelper.create();
    private final NoticeListAdapter adapter = new NoticeListAdapter();
    /**
     * Starts at Default, so the first load from initData is treated like a refresh and replaces
     * the rows.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private Callback.Callable<NoticeList> onItemClickCallback;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * The only place the click callback is set; a fragment built any other way has a null
     * callback, and taps then only mark rows read.
     */
    public static NoticeListFragment getDefault(Callback.Callable<NoticeList> callable) {
        NoticeListFragment fragment = new NoticeListFragment();
        fragment.setOnItemClickCallback(callable);
        return fragment;
    }

    private void setOnItemClickCallback(Callback.Callable<NoticeList> onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_notice_list";
    }

    @Override
    protected void initView(View rootView) {
        xt_notice_spring = findViewById(rootView, "xt_notice_spring");
        ListView lvRoot = findViewById(rootView, "xt_notice_list");
        lvRoot.setAdapter(adapter);
        layoutNoDataRoot = findViewById(rootView, "xt_layout_no_data_root");
        tvNoData = findViewById(rootView, "xt_tv_no_data");
        ImageView ivNoDataIcon = findViewById(rootView, "xt_iv_no_data_icon");
        // The empty-view icon is resolved by resource name.
        ivNoDataIcon.setImageResource(getDrawableId("xt_no_data_msg"));
        xt_notice_spring.setListener(this);
        // This fragment is its own listener, so pulling down calls onRefresh and pulling up calls
        // onLoadmore.
        xt_notice_spring.setType(SpringView.Type.FOLLOW);
        xt_notice_spring.setHeader(new SimpleHeader(getActivity()));
        xt_notice_spring.setFooter(new SimpleFooter(getActivity()));
        lvRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback receives the item first; only then is the row marked read and
                // redrawn.
                if (onItemClickCallback != null) {
                    onItemClickCallback.call(adapter.getItem(position));
                }
                adapter.setMsgReadStatus(position);
            }
        });
    }

    @Override
    protected void initData() {
        getNoticeList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getNoticeList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getNoticeList();
    }


    /**
     * Both the token and the uid are required; if either is empty, the pull animation is stopped
     * and no request goes out.
     */
    private void getNoticeList() {
        final String accessToken = AccountManager.with().getToken();
        final String uid = AccountManager.with().getUid();
        if (TextHelper.isEmpty(accessToken) || TextHelper.isEmpty(uid)) {
            xt_notice_spring.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        // PagingHelper supplies the page number for the current state, and the request carries it
        // with the token and uid.
        int currentPage = paging.getCurrentPage(viewRefreshState);
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        params.put("user_play", uid);
        params.put("page", String.valueOf(currentPage));
        ClientRequest.with().post(HostConstants.getMessageList, params, new Callback.PrepareCallback<String, ResultBody<List<NoticeList>>>() {
            @Override
            public ResultBody<List<NoticeList>> prepare(String s) throws Throwable {
                return NoticeList.format(s);
            }

            @Override
            public void onSuccess(ResultBody<List<NoticeList>> result) {
                xt_notice_spring.onFinishFreshAndLoad();
                if (result.getCode() == 1) {
                    // Default and Refresh replace the list, while only LoadMore appends, so page
                    // two is added after the rows of page one.
                    boolean isSetData = (viewRefreshState != ViewRefreshState.LoadMore);
                    List<NoticeList> data = result.getData();
                    adapter.setDataChanged(result.getData(), isSetData);
                    if (isSetData) {
                        // The empty view is toggled only on a replace. An empty first page hides
                        // the list and shows the no-messages text, while an empty load-more page
                        // changes nothing visible.
                        if (!data.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            xt_notice_spring.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            tvNoData.setText("您还没有消息哦");
                            xt_notice_spring.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Non-success codes keep the current rows and show the server's message.
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xt_notice_spring.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // When a refresh fails, loaded rows stay shown; the empty view appears only when
                // the adapter holds nothing, and the pull view stays so the user can retry.
                if (viewRefreshState != ViewRefreshState.LoadMore && adapter.isEmpty()) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_notice_spring.setVisibility(View.VISIBLE);
                    tvNoData.setText("您还没有消息哦");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                xt_notice_spring.onFinishFreshAndLoad();
                LogHelper.e(cex.getMessage());
                // Same handling as onError: the spinner stops, and the empty view shows only when
                // a non-load-more request ends with no rows.
                if (viewRefreshState != ViewRefreshState.LoadMore && adapter.isEmpty()) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    xt_notice_spring.setVisibility(View.VISIBLE);
                    tvNoData.setText("您还没有消息哦");
                }
            }
        });
    }

}
