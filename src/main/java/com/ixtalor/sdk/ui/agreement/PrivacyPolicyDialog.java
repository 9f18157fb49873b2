/*
 * Shows the privacy agreement page in a WebView inside a dialog that cannot be cancelled. A
 * loading dialog appears when a page starts and closes on any progress update or when the page
 * finishes. The confirm button does something only after a listener has been set: it calls the
 * listener, then dismisses the dialog. The container is resized from the current configuration in
 * initData, onResume and onConfigurationChanged.
 */
package com.ixtalor.sdk.ui.agreement;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;

/**
 * 权限与隐私协议
 */
public class PrivacyPolicyDialog extends BaseDialogFragment {

    /**
     * Address of the agreement page loaded in initData.
     */
    public static final String AGREEMENT = "http://agreement-host.example/index/agreement";
    private LinearLayout rootContainer;
    private FrameLayout webContainer;
    private TextView confirmView;
    private WebView webView;
    private View.OnClickListener listener;

    private LoadingDialogWrapper loadingDialog;

    @Override
    protected void initView(View container) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        confirmView = findViewById(container, "xt_privacy_policy_confirm");
        confirmView.setSelected(true);
        webView = findViewById(container, "xt_privacy_policy");
        webContainer = findViewById(container, "xt_privacy_policy_container");
        rootContainer = findViewById(container, "xt_root_container");

        WebSettings settings = webView.getSettings();
        // Compatibility mode lets the page load some insecure sub-resources, such as images, on an
        // HTTPS page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 设置和Js交互的权限
        settings.setJavaScriptEnabled(true);
    }

    @Override
    protected void initData() {
        setCancelable(false);
        //设置窗口位置和宽度
        setDialogWindowSize(getResources().getConfiguration());
        webView.loadUrl(AGREEMENT);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress update closes the loading dialog, so it can close before
                // onPageFinished fires.
                loadingDialog.dismiss();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the load instead of proceeding, so the page stays
                // unloaded.
                sslErrorHandler.cancel();//拒绝无效证书
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping confirm does nothing and the dialog stays open,
                // since it cannot be cancelled.
                if (listener != null) {
                    listener.onClick(v);
                    dismissAllowingStateLoss();
                }
            }
        });
    }


    public void setOnConfirmListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置窗口位置和宽度
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //设置窗口位置和宽度
        setDialogWindowSize(newConfig);
    }

    /**
     * 设置窗口大小
     */
    private void setDialogWindowSize(Configuration configuration) {
        // webContainer is null until initView has run, so earlier calls do nothing.
        if (getActivity().getWindow() != null && webContainer != null) {
            boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // For example, a 400dp by 800dp portrait screen gives 300dp by 600dp. In landscape the
            // width share drops to 0.5, so 800dp wide gives 400dp.
            int width = BigDecimalHelper.multiplyOperation(configuration.screenWidthDp, isPortrait ? 0.75f : 0.5f).intValue();
            int height = BigDecimalHelper.multiplyOperation(configuration.screenHeightDp, 0.75f).intValue();
            rootContainer.getLayoutParams().width = DisplayHelper.dp2px((getActivity()), width);
            rootContainer.getLayoutParams().height = DisplayHelper.dp2px((getActivity()), height);
            setGravity(Gravity.CENTER);
            // Posted so the dialog takes its size from the container's pixel size after layout has
            // applied the new params.
            rootContainer.post(new Runnable() {
                @Override
                public void run() {
                    setDialogWidthAndHeight(rootContainer.getWidth(), rootContainer.getHeight());
                }
            });
        }
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_privacy_policy";
    }

}
