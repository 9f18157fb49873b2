/*
 * Shows one notice. The list item passed in through the arguments Bundle identifies it, and
 * initData posts its id with the login token to the message-detail endpoint. The reply fills the
 * title, the time and a WebView. The arguments must be built with toBundle, since initData reads
 * the item back under the same key. initView has to run before initData, because the network
 * callback writes into the views that initView looks up. Back navigation is delegated: the toolbar
 * only runs the callback set through setOnBackCallback.
 */
package com.ixtalor.sdk.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.NoticeDetail;
import com.ixtalor.sdk.ui.data.model.NoticeList;

import java.util.HashMap;
import java.util.Map;

public class NoticeDetailFragment extends BaseFragment {

    /**
     * Key shared by toBundle and initData; both sides must use it for the notice to be found.
     */
    private static final String EXTRA_NOTICE_DETAIL = "notice_detail";
    private TextView title;
    private WebView content;
    private TextView time;
    /**
     * Set by the host; while it is null, the toolbar's navigation button does nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    /**
     * Builds this fragment's arguments around the tapped list item, whose id later selects which
     * detail to fetch.
     */
    public static Bundle toBundle(NoticeList noticeList) {
        Bundle bd = new Bundle();
        bd.putParcelable(EXTRA_NOTICE_DETAIL, noticeList);
        return bd;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_notice_detail";
    }

    @Override
    protected void initView(View rootView) {
        final MaterialToolBar toolBar = findViewById(rootView, "notice_detail_toolbar");
        toolBar.setTitleSize(16.0F);
        toolBar.setTitleCentered(false);
        // The fragment does not close itself here; the host decides what back means through the
        // callback.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        title = findViewById(rootView, "xt_notice_det_tv_title");
        content = findViewById(rootView, "xt_notice_det_tv_content");
        time = findViewById(rootView, "xt_notice_det_tv_time");

        // The page is scaled to fit the view width, zoom is off and scrollbars are hidden, so the
        // notice reads as a fixed-width page.
        WebSettings webSettings = content.getSettings();
        // 使用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 适应窗口
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置缓存
        webSettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE sends every load to the network, so an edited notice shows its current
        // version.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置网页缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Compatibility mode lets a secure page load some plain-HTTP content the way a browser
        // would.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 隐藏滚动条
        content.setHorizontalScrollBarEnabled(false);
        content.setVerticalScrollBarEnabled(false);
        content.setScrollbarFadingEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        content.setWebViewClient(new WebViewClient());
        content.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData() {
        // Bundle.EMPTY stands in when no arguments were set, so the lookup below runs on an empty
        // bundle instead of a null reference.
        Bundle bundle = (getArguments() != null) ? getArguments() : Bundle.EMPTY;
        NoticeList noticeList = bundle.getParcelable(EXTRA_NOTICE_DETAIL);
        final String accessToken = AccountManager.with().getToken();
        // Without a token, no request is sent and the views keep their layout defaults.
        if (TextHelper.isEmpty(accessToken)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", accessToken);
        // The server identifies the article by the list item's id, sent as a decimal string.
        params.put("article_id", String.valueOf(noticeList.getId()));
        ClientRequest.with().post(HostConstants.getMessageDet, params, new Callback.PrepareCallback<String, ResultBody<NoticeDetail>>() {
            @Override
            public ResultBody<NoticeDetail> prepare(String s) throws Throwable {
                // Turns the raw response text into a typed result before onSuccess receives it.
                return NoticeDetail.format(s);
            }

            @Override
            public void onSuccess(ResultBody<NoticeDetail> result) {
                // Code 1 is the only success value; any other code shows the server's message and
                // leaves the views unchanged.
                if (result.getCode() == 1) {
                    NoticeDetail data = result.getData();
                    title.setText(data.getTitle());
                    time.setText(data.getCreateTime());
                    if (TextHelper.isNotEmpty(data.getContent())) {
                        // The content field is loaded as a URL, not as HTML text; an empty one
                        // leaves the WebView blank.
                        content.loadUrl(data.getContent());
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations show the same toast and log the exception message.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }

}
