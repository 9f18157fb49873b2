/*
 * Shows one activity article. initView sets up a toolbar and a WebView. initData then reads the
 * ActiveList that toBundle stored in the arguments and posts its id with the stored token. On a
 * success code it fills the title, the time and the WebView. The back arrow only runs the callback
 * set through setOnBackCallback, so the host decides how to leave the screen.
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
import com.ixtalor.sdk.ui.data.model.ActiveDetail;
import com.ixtalor.sdk.ui.data.model.ActiveList;

import java.util.HashMap;

public class ActiveDetailFragment extends BaseFragment {

    private static final String EXTRA_ACTIVE_DETAIL = "active_detail";
    private WebView content;
    private TextView time;
    private TextView title;

    private Runnable onBackCallback;

    /**
     * Builds the arguments bundle that initData later reads under the same key. Set it on the
     * fragment before it is shown.
     */
    public static Bundle toBundle(ActiveList activeList) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ACTIVE_DETAIL, activeList);
        return args;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar materialToolBar = findViewById(view, "active_detail_toolbar");
        materialToolBar.setTitleSize(16);
        materialToolBar.setTitleCentered(false);
        materialToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        title = findViewById(view, "xt_active_det_tv_title");
        content = findViewById(view, "xt_active_det_tv_content");
        time = findViewById(view, "xt_active_det_tv_time");

        // JavaScript is enabled, and the page is fitted to the view's width through wide viewport
        // plus overview mode. Zoom and scroll bars are hidden. LOAD_NO_CACHE loads from the
        // network instead of reusing cached content.
        WebSettings webSettings = content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Compatibility mode lets an HTTPS page load some plain-HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        content.setHorizontalScrollBarEnabled(false);
        content.setVerticalScrollBarEnabled(false);
        content.setScrollbarFadingEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        content.setWebViewClient(new WebViewClient());
        content.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle so that a null arguments object is never dereferenced.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ActiveList activeList = (ActiveList) args.getParcelable(EXTRA_ACTIVE_DETAIL);
        String token = AccountManager.with().getToken();

        // Without a token no request is sent, and the views stay unfilled.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("article_id", String.valueOf(activeList.getId()));
        //请求网络
        ClientRequest.with().post(HostConstants.getSysActivityDet, parameters, new Callback.PrepareCallback<String, ResultBody<ActiveDetail>>() {
            @Override
            public ResultBody<ActiveDetail> prepare(String result) throws Throwable {
                return ActiveDetail.format(result);
            }

            @Override
            public void onSuccess(ResultBody<ActiveDetail> record) {
                // Only code 1 counts as success. Any other code shows the server's message and
                // leaves the views unchanged.
                if (record.getCode() == 1) {
                    com.ixtalor.sdk.ui.data.model.ActiveDetail activeDetail = record.getData();
                    title.setText(activeDetail.getTitle());
                    time.setText(activeDetail.getCreateTime());
                    // The content field is loaded as a URL, not rendered as inline HTML.
                    content.loadUrl(activeDetail.getContent());
                } else {
                    ToastHelper.show(record.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure and cancellation both show the same toast and log the exception message.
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

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_active_detail";
    }
}
