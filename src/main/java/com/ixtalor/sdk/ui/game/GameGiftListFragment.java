/*
 * Lists the account's game gifts page by page in a pull-to-refresh view and lets the user claim a
 * gift directly from a row. initData, onRefresh and onLoadmore all go through getGameGiftList,
 * with the gesture first recorded in viewRefreshState. That state decides both the page number
 * sent and whether the reply is treated as a first page. Row taps hand the item to the item-click
 * listener, and the adapter's receive button comes back to receiveGift with the row position. A
 * successful claim marks that row as received, opens GameGiftReceiveDialog with the code and runs
 * the receive listener.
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
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GameGiftList;
import com.ixtalor.sdk.ui.game.adapter.GameGiftListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameGiftListFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Page counter, queried with the current refresh state for each request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final GameGiftListAdapter adapter = new GameGiftListAdapter();
    /**
     * Starts at Default for the first load and is set by onRefresh and onLoadmore. It is never
     * reset afterwards, so the request callbacks read the state of the gesture that started them.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    private SpringView springView;

    private RelativeLayout layoutNoDataRoot;

    private TextView tvNoData;

    /**
     * Run after a successful claim from a row; unlike the detail screen's listener, it receives no
     * gift.
     */
    private Runnable onReceiveGiftCallback;

    private Callback.Callable<GameGiftList> onItemClickCallback;

    public void setOnReceiveGiftCallback(Runnable onReceiveGiftCallback) {
        this.onReceiveGiftCallback = onReceiveGiftCallback;
    }

    public void setOnItemClickCallback(Callback.Callable<GameGiftList> onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    private LoadingDialogWrapper loadingDialog;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_game_gift";
    }

    @Override
    protected void initView(View view) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");

        springView = findViewById(view, "xt_gift_spring_view");
        // This fragment handles both pull-down refresh and pull-up load-more from the spring view.
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        ListView listView = findViewById(view, "xt_gift_list_view");
        listView.setAdapter(adapter);
        // The adapter reports a row's receive tap as a pair of row position and gift.
        adapter.setOnReceiveGiftCallback(new Callback.Callable<Pair<Integer, GameGiftList>>() {
            @Override
            public void call(Pair<Integer, GameGiftList> data) {
                receiveGift(data.first, data.second);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickCallback != null) {
                    // The listener gets the adapter's item at the tapped position; with no
                    // listener set the tap does nothing.
                    onItemClickCallback.call(adapter.getItem(position));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The first load runs in the Default state, which onSuccess and onError treat as a first
        // page.
        getGameGiftList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getGameGiftList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getGameGiftList();
    }

    /**
     * Loads one page. With no token it ends the spring view's refresh and load animation before
     * returning, so the pull gesture does not stay pending.
     */
    private void getGameGiftList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The page number comes from paging, based on the current state.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        ClientRequest.with().post(HostConstants.getGiftList, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<GameGiftList>>>>() {
            @Override
            public ResultBody<Pair<Integer, List<GameGiftList>>> prepare(String result) throws Throwable {
                LogHelper.e("礼包列表：" + result);
                // Parsing is done by GameGiftList.format; the rows used below are the pair's
                // second element.
                return GameGiftList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<GameGiftList>>> result) {
                // The pull animation is ended first, on every outcome.
                springView.onFinishFreshAndLoad();
                if (result.getCode() == 1) {
                    List<GameGiftList> dataList = result.getData().second;
                    // Default and Refresh count as a first page and LoadMore does not; the adapter
                    // is told which one this is. Example: a refresh that returns zero items shows
                    // the no-data layout and hides the list, while a load-more that returns zero
                    // items leaves the current list on screen.
                    boolean isFirst = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(dataList, isFirst);
                    if (isFirst) {
                        if (!dataList.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        } else {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            springView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A code other than 1 shows the server's message and leaves the list and its
                    // views unchanged.
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                springView.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failed first page or refresh replaces the list with the no-data layout and a
                // network error text; a failed load-more keeps the rows already shown.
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
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }
        });
    }

    /**
     * Claims the gift in one row. The position identifies the row to mark, and the gift supplies
     * the id sent to the server.
     */
    private void receiveGift(int position, GameGiftList gift) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("gift_id", String.valueOf(gift.getId()));

        // The loading dialog is shown only after the token check passes, and each callback below
        // dismisses it.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getGiftCode, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                LogHelper.e("领取礼包：" + result);
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                // The code is kept only when "data" is a JSON object, read from its "key"; any
                // other "data" yields a body without data.
                if (object.has("data") && object.optJSONObject("data") != null) {
                    return ResultBody.create(object.optJSONObject("data").optString("key"), code, msg);
                }

                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialog.dismiss();
                if (result.getCode() == 1) {
                    // The row is marked by the position the adapter reported at tap time.
                    adapter.setGiftReceiveStatus(position);

                    GameGiftReceiveDialog.getInstance(getChildFragmentManager(), result.getData());

                    if (onReceiveGiftCallback != null) {
                        onReceiveGiftCallback.run();
                    }
                } else {
                    // On a refusal only the server's message is shown; the row keeps its status.
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Updates a row's receive state from a gift object instead of a row position; the adapter
     * decides which row that affects.
     */
    public void modifyGameGiftReceiveStatus(GameGiftList gameGiftList) {
        adapter.setGiftReceiveStatus(gameGiftList);
    }
}
