/*
 * Shows a full-screen dialog with a WebView that renders server-supplied payment HTML and reports
 * one success or failure result to the caller. The HTML comes from the argument bundle built by
 * toBundle. initData loads it after initView has set up the WebView. PaymentWebClient sends page
 * start and finish events back to drive the loading indicator, and hands payment-app URLs to this
 * fragment. The page reports its outcome through the JavaScript bridge named "android": payRes
 * stores a code in payResultCode, and payResConfirm, the back key or the toolbar arrow turns that
 * code into a callback and closes the dialog.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.StatusBarHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.payment.callback.OnWebPayCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPayFragment extends BaseDialogFragment implements OnWebPayCallbacks {

    private static final String UTF_8 = "UTF-8";
    private static final String MIME_TYPE_HTML = "text/html;charset=utf-8";

    private WebView webView;
    /**
     * Last result reported by the page: -1 means nothing reported yet, 1 is success, and 0 is
     * failure or a report that could not be parsed. setOnBackCallback and payResConfirm both
     * branch on this value.
     */
    private int payResultCode = -1;

    private LoadingDialogWrapper loadingDialog;

    /**
     * The list is copied into an ArrayList because putParcelableArrayList requires that type;
     * initData reads it back under the same key.
     */
    public static Bundle toBundle(List<OrderPayUrl> orderPayUrl) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList("order_pay_params", new ArrayList<>(orderPayUrl));
        return args;
    }

    /**
     * setPayResult calls this before dismissing; when it is null the dialog still closes but no
     * result is delivered.
     */
    private OnPayResultCallback onPayResultCallbacks;

    public void setOnPayResultCallbacks(OnPayResultCallback onPayResultCallbacks) {
        this.onPayResultCallbacks = onPayResultCallbacks;
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_web_pay";
    }

    @Override
    protected void initView(View container) {
        // 加载loading
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        // 顶部条
        MaterialToolBar toolBar = findViewById(container, "xt_pay_toolbar");
        toolBar.setTitle("支付订单");
        toolBar.setTitleSize(16F);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnBackCallback();
            }
        });

        webView = findViewById(container, "xt_pay_web_view");
        // 视图
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //启用javaScript
        // MixedContent采用兼容模式
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Exposes JavaScriptInterface to page scripts under the name "android", so the page can
        // call payRes and payResConfirm.
        webView.addJavascriptInterface(new JavaScriptInterface(), "android");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        WebView.setWebContentsDebuggingEnabled(false);

        // The client holds this fragment as its OnWebPayCallbacks, so page start, page finish and
        // app-scheme URLs arrive at onStart, onFinished and onStartThirdPayApplication.
        PaymentWebClient webClient = new PaymentWebClient();
        webClient.setOnWebPayCallbacks(this);
        webView.setWebViewClient(webClient);
        // Back is consumed here so it goes through the same abandon-or-report logic as the toolbar
        // arrow instead of closing the dialog directly; only the key's release acts on it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        setOnBackCallback();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // The window is also resized in onResume and onConfigurationChanged, which keeps the
        // dialog full screen with a white background.
        setDialogWindowSize();
        // 加载参数列表
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        List<OrderPayUrl> orderPayUrlList = arguments.getParcelableArrayList("order_pay_params");
        // With no argument list nothing is loaded and the WebView stays blank.
        if (orderPayUrlList == null) return;
        // Each entry's result is wrapped in html tags and passed to loadData as UTF-8 HTML; an
        // empty list loads nothing.
        for (int i = 0; i < orderPayUrlList.size(); i++) {
            String html = "<html>" + orderPayUrlList.get(i).getResult() + "</html>";
            LogHelper.d("支付url：" + html);
            // text/html;charset=utf-8
            webView.loadData(html, MIME_TYPE_HTML, UTF_8);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize();
    }

    /**
     * Decides how a back press closes the dialog. With no result yet (-1), the user is asked to
     * confirm abandoning, and only confirming reports failure. A code of 1 reports success without
     * a prompt, and any other code, such as 0, reports failure. Example: after payRes stores 1,
     * pressing back calls setPayResult(PAYMENT_SUCCESS) at once.
     */
    private void setOnBackCallback() {
        if (payResultCode == -1) {
            new MsgAlertDialog.Builder()
                    .setTitle("提示")
                    .setMessage("确认放弃支付？").setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPayResult(PayResultDispatcher.PAYMENT_FAILURE);
                }
            }).show(getFragmentManager());
        } else if (payResultCode == 1) {
            setPayResult(PayResultDispatcher.PAYMENT_SUCCESS);
        } else {
            setPayResult(PayResultDispatcher.PAYMENT_FAILURE);
        }
    }

    /**
     * Clears the cache, removes child views and destroys the WebView when the view is torn down,
     * then drops the field so the destroyed instance is not kept.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Runs for every page start, redirects included; onFinished hides the indicator again.
     */
    @Override
    public void onStart(WebView view, String url, Bitmap favicon) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onFinished(WebView view, String url) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onStartThirdPayApplication(String url, String errorMsg) {
        try {
            LogHelper.d("启动第三方支付应用");
            Intent intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            LogHelper.d("启动第三方支付应用异常：" + errorMsg);
            ToastHelper.show(errorMsg);
        }
        return true;
    }

    /**
     * Every result path ends here: the callback is notified first, then the dialog is dismissed.
     */
    private void setPayResult(int code) {
        if (onPayResultCallbacks != null) {
            onPayResultCallbacks.onPayResult(code);
        }
        dismiss();
    }

    public class JavaScriptInterface {

        @JavascriptInterface
        public void payRes(String response) {
            try {
                // The string first goes through Html.fromHtml to undo HTML entity encoding before
                // JSON parsing. Example: a report of {"code":1,"msg":"ok"} sets payResultCode to
                // 1, and a report without "code" sets it to 0.
                response = Html.fromHtml(response).toString();
                JSONObject jsonObject = new JSONObject(response);
                payResultCode = jsonObject.optInt("code", 0);
                String msg = jsonObject.optString("msg");
                LogHelper.d("支付结果回调payRes2： " + response + "   code:" + payResultCode + "   msg:" + msg);
            } catch (Exception e) {
                payResultCode = 0;   // 0 支付失败
                LogHelper.d("支付结果回调：转码失败 ");
            }
        }

        @JavascriptInterface
        public void payResConfirm() {
            // Only code 1 reports success; -1, 0 and any other value report failure. The page's
            // bridge thread hands the result to the main thread.
            final int result = payResultCode == 1 ? PayResultDispatcher.PAYMENT_SUCCESS : PayResultDispatcher.PAYMENT_FAILURE;
            TaskControllerImpl.with().post(new Runnable() {
                @Override
                public void run() {
                    setPayResult(result);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    /**
     * Relies on getDialog() being non-null, because it dereferences the result directly. It makes
     * the status bar translucent white, stretches the window to fill the screen and paints its
     * background white.
     */
    private void setDialogWindowSize() {
        Window window = getDialog().getWindow();
        if (window != null) {
            StatusBarHelper.translucent(window, Color.WHITE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Being static, the client holds no fragment reference except the one passed to
     * setOnWebPayCallbacks.
     */
    private static class PaymentWebClient extends WebViewClient {

        private OnWebPayCallbacks callbacks;

        public void setOnWebPayCallbacks(OnWebPayCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("支付重定向", url);
            // Without callbacks, every URL gets WebViewClient's default handling.
            if (callbacks == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            //handle intent url
            if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到支付宝客户端，请安装后重试。");
            }
            //wechat intent
            if (url.startsWith("weixin://") || url.startsWith("weixin")) {
                return callbacks.onStartThirdPayApplication(url, "未检测到微信客户端，请安装后重试。");
            }
            // handle mailto and tel
            if (url.startsWith("mailto://") || url.startsWith("tel://")) {
                return callbacks.onStartThirdPayApplication(url, "设备未安装该支付方式应用");
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callbacks != null) {
                callbacks.onStart(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page finishes, this calls a page-defined JSMethod with a one-space
            // string, and then the finish callback hides the loading indicator.
            view.loadUrl("javascript:JSMethod(' ')");
            if (callbacks != null) {
                callbacks.onFinished(view, url);
            }
        }
    }

}
