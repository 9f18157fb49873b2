/*
 * Shows the signed-in player's feedback entries in a ListView, switching to an empty-state panel
 * when the server returns none. initView binds the adapter and the row click handler; initData
 * then posts the token, parses the reply with FeedBackList.format inside prepare, and hands the
 * rows to the same adapter. A row click passes that row to the callback given to getDefault and
 * updates its read state in the adapter without any request.
 */
package com.ixtalor.sdk.ui.msg;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.FeedBackList;
import com.ixtalor.sdk.ui.msg.adapter.FeedBackListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's feedback list; tapping a row hands it to the callback and marks it read locally.
 */
public class FeedBackListFragment extends BaseFragment {

    /**
     * Created with the fragment, so it exists before initView attaches it and before the click
     * handler reads rows from it.
     */
    private final FeedBackListAdapter adapter = new FeedBackListAdapter();
    private Callback.Callable<FeedBackList> onItemClickCallback;
    private ListView listView;
    private RelativeLayout layoutNoDataRoot;

    /**
     * The callback lives in a field, not in the arguments Bundle, so a fragment the system
     * recreates through its no-argument constructor comes back with a null callback, and row
     * clicks then only change the read state.
     */
    public static FeedBackListFragment getDefault(Callback.Callable<FeedBackList> callable) {
        FeedBackListFragment fragment = new FeedBackListFragment();
        fragment.onItemClickCallback = callable;
        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_feedback_list";
    }

    @Override
    protected void initView(View rootView) {
        listView = findViewById(rootView, "xt_feedback_list");
        listView.setAdapter(adapter);
        layoutNoDataRoot = findViewById(rootView, "xt_layout_no_data_root");
        TextView tvNoData = findViewById(rootView, "xt_tv_no_data");
        tvNoData.setText("您还没有反馈哦");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback may be null, as explained at getDefault, so it is checked before
                // each use.
                if (onItemClickCallback != null) {
                    onItemClickCallback.call(adapter.getItem(position));
                }
                // Runs after the callback whether or not one was set, so the row's read state
                // changes even when no detail opens.
                adapter.setMsgReadStatus(position);
            }
        });
    }

    @Override
    protected void initData() {
        // With no token nothing is requested, and the list and empty panel keep the visibility the
        // layout gave them.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getFeedBackList, params, new Callback.PrepareCallback<String, ResultBody<List<FeedBackList>>>() {
            @Override
            public ResultBody<List<FeedBackList>> prepare(String result) throws Throwable {
                return FeedBackList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<List<FeedBackList>> result) {
                // Only code 1 with a non-null list counts as success; any other code, or a missing
                // list, shows the server message as a toast and leaves the views as they are.
                if (result.getCode() == 1 && result.getData() != null) {
                    adapter.setDataChanged(result.getData());
                    boolean isEmpty = result.getData().isEmpty();
                    // The two views toggle as a pair: an empty list shows only the no-data panel,
                    // a non-empty one only the list.
                    layoutNoDataRoot.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                    listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures and cancellations are only logged, so the player sees no message and
                // the screen stays unchanged.
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
