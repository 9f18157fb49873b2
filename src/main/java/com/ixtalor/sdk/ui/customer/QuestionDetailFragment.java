/*
 * Shows one question's title, creation time and content, loading the content address into a
 * WebView. The parent builds its arguments with toBundle, and initData sends the question's id and
 * the stored token to the server. A successful reply fills the views; failures only show a toast.
 * initView sets up the toolbar, whose navigation button runs the back callback so the host can
 * close this screen, and configures the WebView before any page is loaded.
 */
package com.ixtalor.sdk.ui.customer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.QuestionDetail;
import com.ixtalor.sdk.ui.data.model.QuestionList;

import java.util.HashMap;
import java.util.Map;

public class QuestionDetailFragment extends BaseFragment {

    private TextView tvTitle;
    private TextView tvTime;
    private WebView contentWebView;

    private static final String EXTRA_QUESTION_DETAIL = "question_detail";
    /**
     * Run by the toolbar's navigation button; with none set, navigation does nothing.
     */
    private Runnable onBackCallback;

    /**
     * Carries the selected question as a Parcelable; initData needs it for the id it sends.
     */
    public static Bundle toBundle(QuestionList questionList) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_QUESTION_DETAIL, questionList);
        return arguments;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_question_detail";
    }

    @Override
    protected void initView(View rootView) {
        MaterialToolBar toolBar = findViewById(rootView, "question_detail_toolbar");
        toolBar.setTitleSize(16f);
        toolBar.setTitle("问题详情");
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        tvTitle = findViewById(rootView, "xt_question_info_title");
        tvTime = findViewById(rootView, "xt_question_info_time");
        contentWebView = findViewById(rootView, "xt_question_info_tv_content");
        // All WebView settings are applied here in initView, before initData can load any content.
        WebSettings webSettings = contentWebView.getSettings();
        //允许使用js
        @SuppressLint("SetJavaScriptEnabled") boolean setJavaScriptEnabled = true;
        webSettings.setJavaScriptEnabled(setJavaScriptEnabled);
        boolean setUseWideViewPort = true;
        // A wide viewport together with overview mode loads pages zoomed out to fit the view's
        // width.
        webSettings.setUseWideViewPort(setUseWideViewPort);
        boolean setLoadWithOverviewMode = true;
        webSettings.setLoadWithOverviewMode(setLoadWithOverviewMode);
        boolean setAppCacheEnabled = true;
        webSettings.setAppCacheEnabled(setAppCacheEnabled);
        // LOAD_NO_CACHE makes each load come from the network rather than from cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //关闭webview中缩放按钮
        boolean setSupportZoom = false;
        // Zooming, the built-in zoom gestures and the on-screen zoom buttons are all switched off.
        webSettings.setSupportZoom(setSupportZoom);
        boolean setBuiltInZoomControls = false;
        webSettings.setBuiltInZoomControls(setBuiltInZoomControls);
        boolean setDisplayZoomControls = false;
        webSettings.setDisplayZoomControls(setDisplayZoomControls);
        // Compatibility mode lets a secure page load some insecure subresources, as the platform
        // decides.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setVerticalScrollBarEnabled(false);
        contentWebView.setScrollbarFadingEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initData() {
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // Reads the question passed in through toBundle; its numeric id is sent as a string.
        QuestionList questionList = arguments.getParcelable(EXTRA_QUESTION_DETAIL);
        Map<String, String> requestBody = new HashMap<>();
        // No login check comes before this request; the token is sent as stored.
        requestBody.put("token", AccountManager.with().getToken());
        requestBody.put("question_id", String.valueOf(questionList.getId()));
        ClientRequest.with().post(HostConstants.getQuestionContent, requestBody,
                new Callback.PrepareCallback<String, ResultBody<QuestionDetail>>() {
                    @Override
                    public ResultBody<QuestionDetail> prepare(String responseInfo) throws Throwable {
                        return QuestionDetail.format(responseInfo);
                    }

                    @Override
                    public void onSuccess(ResultBody<QuestionDetail> result) {
                        // Title and time are filled only for code 1; any other code shows the
                        // server's message and leaves the views as they were.
                        if (result.getCode() == 1) {
                            QuestionDetail questionDetail = result.getData();
                            tvTitle.setText(questionDetail.getTitle());
                            tvTime.setText(questionDetail.getCreateTime());
                            // The content is loaded as an address, not rendered as HTML; when it
                            // is empty the WebView stays blank while the title and time still
                            // show.
                            if (TextHelper.isNotEmpty(questionDetail.getContent())) {
                                contentWebView.loadUrl(questionDetail.getContent());
                            }
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        // Network errors and cancellations both just show a toast, and the views
                        // are left as they were.
                        ToastHelper.show("网络异常");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        ToastHelper.show("网络异常");
                    }
                });
    }
}
