/*
 * Shows one game activity: the activity in the fragment arguments sets up a rebate button, and its
 * id is posted to the activity-content endpoint, whose reply gives a page address that is loaded
 * into a WebView. initData uses the views and loading dialog that initView assigns, so it must run
 * after initView. Back navigation and manual rebate requests go to callbacks the host sets, and
 * page script can open an image preview through the "android" bridge.
 */
package com.ixtalor.sdk.ui.game;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.GameActivityList;
import com.ixtalor.sdk.ui.preview.ImagePreviewDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏活动详情
 *
 */
public class GameActivityDetailFragment extends BaseFragment {
    /**
     * toBundle stores the activity under this key and initData reads it back from the same key.
     */
    private static final String EXTRA_GAME_ACTIVITY = "game_activity";

    /**
     * Set by the host; while it is null, the toolbar navigation click does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Receives the activity only when rebate is manual; while it is null, the rebate button does
     * nothing.
     */
    private Callback.Callable<GameActivityList> onRebateApplyCallback;

    private LoadingDialogWrapper loadingDialog;
    private TextView rebateApply;
    private WebView webView;

    /**
     * Builds the arguments that initData reads, so the caller must set them on this fragment
     * before initData runs.
     */
    public static Bundle toBundle(GameActivityList gameActivity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_GAME_ACTIVITY, gameActivity);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnRebateApplyCallback(Callback.Callable<GameActivityList> onRebateApplyCallback) {
        this.onRebateApplyCallback = onRebateApplyCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_activity_detail";
    }

    @Override
    protected void initView(View self) {
        // Kept in a field because getGameActivityDetail shows it before the request and dismisses
        // it in every outcome.
        loadingDialog = LoadingDialogWrapper.create(getActivity());

        MaterialToolBar toolBar = findViewById(self, "game_activity_detail_toolbar");
        toolBar.setTitle("活动详情");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        rebateApply = findViewById(self, "rebate_apply");

        webView = findViewById(self, "game_activity_detail_web_view");
        WebSettings webSettings = webView.getSettings();
        // Script and DOM storage are enabled so the loaded page can run and reach the bridge
        // registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);
        // Page script sees JsApiCallback as the global "android", and only its
        // @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new JsApiCallback(), "android");
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // With no arguments, an empty bundle makes the lookup return null, so the method returns
        // before any request.
        if (bundle == null) {
            bundle = Bundle.EMPTY;
        }

        final GameActivityList gameActivity = bundle.getParcelable(EXTRA_GAME_ACTIVITY);
        if (gameActivity == null) {
            return;
        }

        // Example: btTypeId 2 with pidType 1 shows the button with the automatic label,
        // unselected, and clicks do nothing; btTypeId 1 hides the button whatever pidType is.
        final boolean isAutoRebate = gameActivity.getPidType() == 1;
        boolean isRebate = gameActivity.getBtTypeId() == 2 || gameActivity.getBtTypeId() == 3;
        rebateApply.setVisibility(isRebate ? View.VISIBLE : View.GONE);
        // The selected state marks manual rebate, so the layout can style the two cases
        // differently.
        rebateApply.setSelected(!isAutoRebate);
        rebateApply.setText(isAutoRebate ? "自动返利" : "申请返利");
        ViewHelper.setSingleClick(rebateApply, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored for automatic rebate even though the button is visible.
                if (onRebateApplyCallback != null && !isAutoRebate) {
                    onRebateApplyCallback.call(gameActivity);
                }
            }
        });

        getGameActivityDetail(String.valueOf(gameActivity.getId()));
    }

    /**
     * Each of the three outcome handlers dismisses the loading dialog shown here, so it cannot
     * stay on screen after any result.
     */
    private void getGameActivityDetail(String activityId) {
        Map<String, String> map = new HashMap<>();
        map.put("activity_id", activityId);
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.getActivityContent, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String json) throws Throwable {
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // Only a JSON object under "data" supplies the page address, read from "href". If
                // "data" is missing or not an object, the body carries only code and msg, and
                // onSuccess then shows msg.
                if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                    return ResultBody.create(jsonObject.optJSONObject("data").optString("href"), code, msg);
                }

                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<String> body) {
                loadingDialog.dismiss();
                // A page loads only for code 1 with a non-empty address; code 1 without an address
                // also falls through to the message toast.
                if (body.getCode() == 1 && TextHelper.isNotEmpty(body.getData())) {
                    webView.loadUrl(body.getData());
                } else {
                    ToastHelper.show(body.getMsg());
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                loadingDialog.dismiss();
                // Errors and cancellations show the same toast; the details go only to the log.
                ToastHelper.show("网络异常");
                LogHelper.e(e.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }

    /**
     * Called from page script with a single image url; it opens the preview at index 0 of a
     * one-item list, on the main thread and only while this fragment is still attached.
     */
    public class JsApiCallback {
        @JavascriptInterface
        public void openImage(String url) {
            final List<String> images = Collections.singletonList(url);
            TaskControllerImpl.with().post(new Runnable() {
                @Override
                public void run() {
                    // The runnable can run after the fragment has been detached, and
                    // getChildFragmentManager needs an attached fragment, so the preview is then
                    // skipped.
                    if (isAdded()) {
                        ImagePreviewDialog.show(getChildFragmentManager(), images, 0);
                    }
                }
            });
        }
    }
}
