/*
 * Shows a non-cancelable dialog with a QR code for a WeChat or Alipay pay URL and reports the
 * order's outcome through a Result callback. initData draws the code, then uses the main-thread
 * ScanQRCodePayHandler to query the order status every 3 seconds and to run one final query after
 * 3 minutes. Polling, the close button and the timeout all post the same query and share the
 * pollingStopped flag and the pending handler messages. The close and timeout paths set the flag
 * and remove the pending poll before they query, so a poll answer still in flight does not
 * schedule another. Each final answer reports one Result and dismisses the dialog.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.thread.DefaultPoolExecutor;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.zxing.QRCodeHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRCodePayDialog extends BaseDialogFragment {
    private ImageView payMethodLogoView;
    private TextView payMethodTitleView;
    private ImageView qrCodeView;
    private TextView payMethodTipView;
    private LoadingDialogWrapper loadingDialog;
    /**
     * Owned by this dialog; its messages are removed in onDestroyView so no queued poll or timeout
     * fires after the view is gone.
     */
    private final ScanQRCodePayHandler orderPayResultHandler = new ScanQRCodePayHandler();
    /**
     * Set once a final query starts or the view is destroyed; a late poll answer then does not
     * schedule another poll.
     */
    private boolean pollingStopped;
    private String orderNo;
    /**
     * Receives COMPLETED, FAILURE or EXCEED and may be null. The early failure paths in initData
     * read it, so a callback set after initData misses those failures.
     */
    private Callback.Callable<Result> onPayResultCallback;

    public static final int ACTION_TASK_WHAT = 1000;
    /**
     * Delay before the first poll after initData and before each repeat poll that follows an
     * unfinished answer.
     */
    public static final int ACTION_TASK_DELAY_MILLIS = 3 * 1000;
    public static final int ACTION_TIMEOUT_WHAT = 1001;
    /**
     * 60 * 3 * 1000 = 180000 ms, so the final query runs three minutes after initData unless the
     * view is destroyed first.
     */
    public static final int ACTION_TIMEOUT_DELAY_MILLIS = 60 * 3 * 1000;

    /**
     * Returns null without showing anything when there is no activity or no pay URL. Otherwise the
     * list is copied into an ArrayList because Bundle.putParcelableArrayList takes that type, and
     * the dialog is shown under the tag "ScanQRCodePayDialog".
     */
    public static ScanQRCodePayDialog show(Activity activity, boolean isWeChatPayMethod, String orderNo, List<OrderPayUrl> orderPayUrls) {
        if (activity == null || orderPayUrls == null || orderPayUrls.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_PAY_TYPE, isWeChatPayMethod);
        bundle.putString(EXTRA_ORDER_NO, orderNo);
        bundle.putParcelableArrayList(EXTRA_PAY_URL, new ArrayList<>(orderPayUrls));
        return (ScanQRCodePayDialog) new ScanQRCodePayDialog()
                .showDialog(activity.getFragmentManager(), "ScanQRCodePayDialog", bundle);
    }

    private static final String EXTRA_PAY_TYPE = "pay_type";
    private static final String EXTRA_ORDER_NO = "order_no";
    private static final String EXTRA_PAY_URL = "pay_url";

    /**
     * FAILURE covers a missing URL, a failed QR build, and a close-button query that is not paid
     * or gets no answer. EXCEED comes only from the three-minute final query when it does not find
     * a payment.
     */
    public enum Result{
        COMPLETED, // 支付完成
        FAILURE, // 支付失败
        EXCEED, // 支付超时
    }

    public void setOnPayResultCallback(Callback.Callable<Result> onPayResultCallback) {
        this.onPayResultCallback = onPayResultCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_scan_qr_code_pay";
    }

    @Override
    protected void initView(View root) {
        // Shown only while a close-button query is pending.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        payMethodLogoView = findViewById(root, "scan_qr_code_pay_method_logo");
        payMethodTitleView = findViewById(root, "scan_qr_code_pay_method_title");
        qrCodeView = findViewById(root, "scan_qr_code");
        payMethodTipView = findViewById(root, "scan_qr_code_tips");
        // Closing does not dismiss straight away: it runs a final status query, and the dialog
        // dismisses when that query answers.
        findViewById(root, "scan_qr_code_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderPayResult(false);
            }
        });
    }

    @Override
    protected void initData() {
        // Back presses and outside touches do not close the dialog, so the close button, with its
        // final query, is the way out.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
        // Missing arguments fall back to Bundle.EMPTY, which gives an empty order number and no
        // pay URL, and so leads to the FAILURE path below.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        orderNo = args.getString(EXTRA_ORDER_NO, "");
        boolean isWeChatPayMethod = args.getBoolean(EXTRA_PAY_TYPE);
        // Uses the first entry whose result string is non-empty; entries with empty results are
        // skipped.
        OrderPayUrl orderPayUrl = getOrderPayUrl(args.getParcelableArrayList(EXTRA_PAY_URL));
        // Without a URL there is nothing to encode, so FAILURE is reported and no poll or timeout
        // is scheduled.
        if (orderPayUrl == null) {
            LogHelper.e("二维码支付时获取到的对应支付地址为空!");
            if (onPayResultCallback != null) {
                onPayResultCallback.call(Result.FAILURE);
            }
            return;
        }
        payMethodTitleView.setText(isWeChatPayMethod ? "微信支付" : "支付宝支付");
        payMethodLogoView.setImageDrawable(getDrawable(isWeChatPayMethod ? "xt_icon_wechat" : "xt_icon_alipay"));
        payMethodTipView.setText(String.format("未检测到%s，请扫码完成支付", isWeChatPayMethod ? "微信客户端" : "支付宝客户端"));
        final String payUrl = orderPayUrl.getResult();
        // The QR image is built through the pool executor, and the Bitmap it returns is used
        // directly on the next line; 200 by 200 is the size passed to QRCodeHelper.
        Bitmap bitmap = DefaultPoolExecutor.getDefault().execute(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return QRCodeHelper.createQRCodeBitmap(payUrl, 200, 200, "1");
            }
        });
        // A failed QR build reports FAILURE and, like the missing-URL case, schedules no poll or
        // timeout.
        if (bitmap == null) {
            LogHelper.e("扫码支付二维码生成失败!");
            if (onPayResultCallback != null) {
                onPayResultCallback.call(Result.FAILURE);
            }
            return;
        }

        qrCodeView.setImageBitmap(bitmap);

        // Clears a stop left by an earlier onDestroyView, so a rerun of initData polls again.
        pollingStopped = false;
        // The callbacks are assigned just after the messages are queued. Both messages are delayed
        // and handled on the main looper, so the callbacks are in place before they fire.
        orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
        orderPayResultHandler.setOnTaskCallback(new Runnable() {
            @Override
            public void run() {
                getOrderPayResult(true);
            }
        });
        orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TIMEOUT_WHAT, ACTION_TIMEOUT_DELAY_MILLIS);
        orderPayResultHandler.setTimeoutCallback(new Runnable() {
            @Override
            public void run() {
                getOrderPayTimeout();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied here because the dialog window may not be ready when initData first calls it.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Example: in portrait with screenWidthDp 360 the width is 360 × 0.7 = 252dp, which
     * DisplayHelper converts to pixels. In landscape with 800dp it is 800 × 0.4 = 320dp. The
     * height wraps the content. The method returns early while the dialog or its window is absent.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        float widthRatio = isPortrait ? 0.7F : 0.4F;
        Number width = newConfig.screenWidthDp * widthRatio;
        window.setLayout(DisplayHelper.dp2px(getActivity(), width.intValue()), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        // Cancels the next poll and the timeout, and marks polling stopped so a query already in
        // flight does not schedule another poll.
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);
        orderPayResultHandler.removeMessages(ACTION_TIMEOUT_WHAT);
        pollingStopped = true;
        super.onDestroyView();
    }

    /**
     * Returns null for a null or empty list, or when every entry has an empty result.
     */
    private OrderPayUrl getOrderPayUrl(List<OrderPayUrl> urls) {
        if (urls != null && !urls.isEmpty()) {
            for (OrderPayUrl u : urls) {
                if (TextHelper.isNotEmpty(u.getResult())) {
                    return u;
                }
            }
        }
        return null;
    }

    /**
     * isExecuteTask is true for a scheduled poll and false for the close button. A poll keeps
     * polling until the order is paid, while the close button turns a not-paid or failed answer
     * into FAILURE. Removing the pending poll first keeps at most one poll queued.
     */
    private void getOrderPayResult(final boolean isExecuteTask) {
        if (!isExecuteTask) {
            loadingDialog.show();
            pollingStopped = true;
        }
        // 在获取订单支付结果之前，先把之前发送的任务取消，避免执行多个任务！
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);

        Map<String, String> params = new HashMap<>();
        // Both this query and the timeout query post the current login token and the order number.
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", orderNo);
        ClientRequest.with().post(HostConstants.queryOrderPayResult, params, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public ResultBody<Integer> prepare(String rawResult) throws Throwable {
                LogHelper.d("查询订单支付结果：" + rawResult);
                // Turns the raw JSON into a body whose data is the order status read by
                // formatResult.
                return formatResult(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                if (!isExecuteTask) {
                    loadingDialog.dismiss();
                }
                // Counts as paid only when the response code is 1 and the status taken from
                // data.status is 1; any other pair is treated as not yet paid.
                if (result.getCode() == 1 && result.getData() == 1) {
                    if (onPayResultCallback != null) {
                        onPayResultCallback.call(Result.COMPLETED);
                    }
                    dismissAllowingStateLoss();
                } else {
                    // 如果正在执行任务，且未得到最终结果，则继续执行任务
                    if (isExecuteTask) {
                        // Rechecked because the close button or the timeout may have stopped
                        // polling while this request was in flight.
                        if (!pollingStopped) {
                            orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                        }
                    } else {
                        // 如果是初次点击按钮获取【失败】，则直接告诉业务层，支付失败！
                        if (onPayResultCallback != null) {
                            onPayResultCallback.call(Result.FAILURE);
                        }
                        dismissAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // For a poll, a network failure is treated like a not-paid answer and polling
                // continues; for the close button it becomes FAILURE.
                LogHelper.e(ex.getMessage());
                if (!isExecuteTask) {
                    loadingDialog.dismiss();
                }
                // 如果正在执行任务，且未得到最终结果，则继续执行任务
                if (isExecuteTask) {
                    if (!pollingStopped) {
                        orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                    }
                } else {
                    if (onPayResultCallback != null) {
                        onPayResultCallback.call(Result.FAILURE);
                    }
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancellation is handled exactly like an error.
                LogHelper.e(cex.getMessage());
                if (!isExecuteTask) {
                    loadingDialog.dismiss();
                }
                // 如果正在执行任务，且未得到最终结果，则继续执行任务
                if (isExecuteTask) {
                    if (!pollingStopped) {
                        orderPayResultHandler.sendEmptyMessageDelayed(ACTION_TASK_WHAT, ACTION_TASK_DELAY_MILLIS);
                    }
                } else {
                    if (onPayResultCallback != null) {
                        onPayResultCallback.call(Result.FAILURE);
                    }
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Runs once, from the timeout message. It stops polling first, then asks one last time: a paid
     * answer still reports COMPLETED, while a not-paid answer, an error or a cancellation reports
     * EXCEED. Every branch dismisses the dialog, and no loading dialog is shown on this path.
     */
    private void getOrderPayTimeout() {
        // 如果超时的话，由于已经超时，则可以停掉刚开始的那个任务
        pollingStopped = true;
        orderPayResultHandler.removeMessages(ACTION_TASK_WHAT);

        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("ordernumber", orderNo);
        ClientRequest.with().post(HostConstants.queryOrderPayResult, params, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public ResultBody<Integer> prepare(String rawResult) throws Throwable {
                LogHelper.d("查询订单支付结果：" + rawResult);
                return formatResult(rawResult);
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                if (result.getCode() == 1 && result.getData() == 1) {
                    if (onPayResultCallback != null) {
                        onPayResultCallback.call(Result.COMPLETED);
                    }
                    dismissAllowingStateLoss();
                } else {
                    if (onPayResultCallback != null) {
                        onPayResultCallback.call(Result.EXCEED);
                    }
                    dismissAllowingStateLoss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (onPayResultCallback != null) {
                    onPayResultCallback.call(Result.EXCEED);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (onPayResultCallback != null) {
                    onPayResultCallback.call(Result.EXCEED);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Example: {"code":1,"msg":"ok","data":{"status":1}} gives status 1 and code 1, which counts
     * as paid. A data value that is not an object, or an object without status, gives status 0.
     * Without a data key the body is built from code and msg only. Malformed JSON throws
     * JSONException out of prepare.
     */
    private ResultBody<Integer> formatResult(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");

        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data") != null ? jsonObject.optJSONObject("data") : new JSONObject();
            int status = (data != null && data.has("status")) ? data.optInt("status") : 0;
            return ResultBody.create(status, code, msg);
        } else {
            return ResultBody.create(code, msg);
        }
    }
}
