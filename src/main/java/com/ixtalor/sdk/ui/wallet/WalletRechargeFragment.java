/*
 * Builds a wallet top-up screen where the user picks a preset amount or types a custom one,
 * chooses Alipay or WeChat, and taps pay. initView wires every click so that the chosen amount
 * always lives as text in currencyAmount and the chosen channel in paymentMethod. toPayment reads
 * both, checks login and that the channel's app is installed, then posts a recharge request. A
 * successful response opens a WebPayFragment dialog with this fragment as its result callback.
 * onPayResult then queries the order status by the stored orderNumber to show the new balance and
 * run onPayResultCallback.
 */
package com.ixtalor.sdk.ui.wallet;

import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.NumberDigitFilter;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;

import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 钱包充值
 */
public class WalletRechargeFragment extends BaseFragment
        implements OnPayResultCallback {

    /**
     * Argument key that initData reads; toBundle is the way callers fill it.
     */
    public static final String EXTRA_WALLET_BALANCE = "wallet_balance";

    // 顶部余额
    private TextView tvCurrentBalance;
    // 选择金额
    private TextView tvPay200;
    private TextView tvPay300;
    private TextView tvPay500;
    private TextView tvPay1000;
    private TextView tvPay2000;
    private TextView tvPayCustomize;
    // 自定义金额
    private LinearLayout xtLayoutInput;
    private EditText etAmount;
    // 支付方式
    private LinearLayout xtLayoutWxPay;
    private LinearLayout xtLayoutZfbPay;
    private ImageView xtCbWx;
    private ImageView xtCbZfb;
    // 充值金额
    private TextView currencyAmount;
    /**
     * Pay button; its clickable flag guards against duplicate submits while a recharge request is
     * in flight.
     */
    private TextView tvPay;
    // 更多支付方式
    private LinearLayout morePayMethod;

    /**
     * Order number from the last successful recharge request; onPayResult needs it to query the
     * order status, and it stays null until a request succeeds.
     */
    private String orderNumber;
    /**
     * Starts as Alipay to match the Alipay check mark selected in initView; only the two pay-row
     * clicks change it.
     */
    private String paymentMethod = Constant.PAYMENT_METHOD_ALIPAY;

    /**
     * Run on toolbar navigation, so the host decides how to leave this screen; if it is null, the
     * back arrow does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Run only after the status query reports the order as paid, with code 1 and status 1, so the
     * host can react to a completed top-up.
     */
    private Runnable onPayResultCallback;

    /**
     * Packs the balance text shown at the top; initData puts it into the view as given, without
     * formatting.
     */
    public static Bundle toBundle(String walletBalance) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_WALLET_BALANCE, walletBalance);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnPayResultCallback(Runnable onPayResultCallback) {
        this.onPayResultCallback = onPayResultCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_wallet_recharge";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "wallet_recharge_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        tvCurrentBalance = findViewById(view, "xt_tv_current_balance");
        tvPay200 = findViewById(view, "xt_text_pay_200");
        // Each preset label gets the currency symbol as a prefix, e.g. a symbol S gives "S200";
        // the amounts written by the click handlers below must match these labels.
        tvPay200.setText(String.format("%s200", BigDecimalHelper.getCurrencySymbol()));
        tvPay300 = findViewById(view, "xt_text_pay_300");
        tvPay300.setText(String.format("%s300", BigDecimalHelper.getCurrencySymbol()));
        tvPay500 = findViewById(view, "xt_text_pay_500");
        tvPay500.setText(String.format("%s500", BigDecimalHelper.getCurrencySymbol()));
        tvPay1000 = findViewById(view, "xt_text_pay_1000");
        tvPay1000.setText(String.format("%s1000", BigDecimalHelper.getCurrencySymbol()));
        tvPay2000 = findViewById(view, "xt_text_pay_2000");
        tvPay2000.setText(String.format("%s2000", BigDecimalHelper.getCurrencySymbol()));
        tvPayCustomize = findViewById(view, "xt_text_pay_customize");
        TextView currencySymbol = findViewById(view, "xt_custom_amount_symbol");
        currencySymbol.setText(BigDecimalHelper.getCurrencySymbol());
        xtLayoutInput = findViewById(view, "xt_layout_input");
        etAmount = findViewById(view, "xt_et_amount");
        etAmount.setFilters(new InputFilter[]{
                new NumberDigitFilter(0)
        });
        xtLayoutWxPay = findViewById(view, "xt_layout_wx_pay");
        xtCbWx = findViewById(view, "xt_cb_wx");
        xtLayoutZfbPay = findViewById(view, "xt_layout_zfb_pay");
        xtCbZfb = findViewById(view, "xt_cb_zfb");
        morePayMethod = findViewById(view, "wallet_recharge_more_pay_method");
        TextView currencyName = findViewById(view, "xt_currency_symbol");
        currencyName.setText(BigDecimalHelper.getCurrencySymbol());
        currencyAmount = findViewById(view, "xt_tv_amount");
        tvPay = findViewById(view, "xt_tv_pay");
        // Default state is the 1000 preset highlighted and the summary set to 1000.00; these two
        // lines are kept in step by hand, so changing the default needs both.
        tvPay1000.setSelected(true);
        currencyAmount.setText("1000.00");
        // Alipay starts checked, matching the initial value of the paymentMethod field.
        xtCbWx.setSelected(false);
        xtCbZfb.setSelected(true);
        tvPay200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay200);
                xtLayoutInput.setVisibility(View.GONE);
                // Clear the custom input before writing the preset amount: the input's text
                // listener rewrites currencyAmount, so writing the preset last keeps it from being
                // replaced by 0.00.
                etAmount.setText("");
                currencyAmount.setText("200.00");
            }
        });
        tvPay300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay300);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("300.00");
            }
        });
        tvPay500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay500);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("500.00");
            }
        });
        tvPay1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay1000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("1000.00");
            }
        });
        tvPay2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay2000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                currencyAmount.setText("2000.00");
            }
        });
        tvPayCustomize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPayCustomize);
                xtLayoutInput.setVisibility(View.VISIBLE);
                // Reopening the custom option restores whatever was typed before, e.g. "350" shows
                // as 350.00, while empty input shows 0.00, which toPayment rejects.
                String amount = etAmount.getText().toString().trim();
                if (TextHelper.isEmpty(amount)) {
                    currencyAmount.setText("0.00");
                } else {
                    currencyAmount.setText(amount + ".00");
                }

            }
        });
        // The two pay rows act as a radio pair: each click sets its own check mark, clears the
        // other and updates paymentMethod.
        xtLayoutZfbPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbZfb.setSelected(true);
                xtCbWx.setSelected(false);
                paymentMethod = Constant.PAYMENT_METHOD_ALIPAY;

            }
        });
        xtLayoutWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbWx.setSelected(true);
                xtCbZfb.setSelected(false);
                paymentMethod = Constant.PAYMENT_METHOD_WECHAT;

            }
        });
        morePayMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat row is revealed by this link, which then hides itself; nothing here
                // hides the row again.
                xtLayoutWxPay.setVisibility(View.VISIBLE);
                morePayMethod.setVisibility(View.GONE);
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot post a second order;
                // toPayment and its callbacks re-enable it on every way out.
                tvPay.setClickable(false);
                toPayment();
            }
        });
        ViewHelper.setOnAfterTextChangedListener(etAmount, new Callback.Callable<String>() {
            @Override
            public void call(String value) {
                // Empty input counts as zero, so the summary shows 0.00 instead of parsing an
                // empty string.
                if (value == null || value.isEmpty()) {
                    value = "0";
                }
                Number amount = BigDecimalHelper.format(value);
                // Formats with two decimals rounded down, so e.g. 12 becomes 12.00 and a
                // fractional value is never rounded up.
                currencyAmount.setText(BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN));
            }
        });
    }

    @Override
    protected void initData() {
        // With no arguments an empty Bundle is used, and the balance text is set to null.
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        String walletBalance = arguments.getString(EXTRA_WALLET_BALANCE);
        tvCurrentBalance.setText(walletBalance);
    }

    /**
     * Keeps a single selection among the six amount options by clearing all of them and then
     * marking the given one.
     */
    private void setTextSelect(TextView textView) {
        tvPay200.setSelected(false);
        tvPay300.setSelected(false);
        tvPay500.setSelected(false);
        tvPay1000.setSelected(false);
        tvPay2000.setSelected(false);
        tvPayCustomize.setSelected(false);
        textView.setSelected(true);
    }

    /**
     * 提交支付
     */
    private void toPayment() {
        // Each early return re-enables the pay button, since the tap handler disabled it.
        if (!AccountManager.with().isAuthToken()) {
            ToastHelper.show("请先登录");
            tvPay.setClickable(true);
            return;
        }
        // The amount sent to the server is the summary text itself, e.g. "1000.00", and comparing
        // that string with "0.00" is how an unset custom amount is caught.
        String amount = currencyAmount.getText().toString();
        if (amount.equals("0.00")) {
            ToastHelper.show("请选择充值金额");
            tvPay.setClickable(true);
            return;
        }
        // The selected channel's app must be installed before any order is created.
        if (paymentMethod.equals(Constant.PAYMENT_METHOD_WECHAT)) {
            if (!Constant.isWeChatInstalled()) {
                ToastHelper.show("未检测到微信客户端，请安装后重试。");
                tvPay.setClickable(true);
                return;
            }
        }
        if (paymentMethod.equals(Constant.PAYMENT_METHOD_ALIPAY)) {
            // 检测是否已经安装支付宝
            if (!Constant.isAliPayInstalled()) {
                ToastHelper.show("未检测到支付宝客户端，请安装后重试。");
                tvPay.setClickable(true);
                return;
            }
        }
        Map<String, String> upload = new HashMap<>();
        upload.put("token", AccountManager.with().getToken());
        upload.put("paycode", paymentMethod);
        upload.put("amount", amount);
        ClientRequest.with().post(HostConstants.rechargeParking, upload,
                new Callback.PrepareCallback<String, ResultBody<Pair<OrderPayUrl, String>>>() {
                    @Override
                    public ResultBody<Pair<OrderPayUrl, String>> prepare(String json) throws Throwable {
                        // Parses the response before onSuccess runs: code and msg are always read,
                        // and the order data only when a "data" object is present.
                        JSONObject jsonObject = new JSONObject(json);
                        int responseCode = jsonObject.optInt("code");
                        String responseMessage = jsonObject.optString("msg");
                        // optJSONObject gives null for a missing or non-object value, so only a
                        // real object reaches the data branch.
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // This local shadows the field, so the server's pay code goes into the
                            // OrderPayUrl while the user's choice stays unchanged.
                            String paymentMethod = data.optString("paycode");
                            String url = data.optString("from");
                            String orderNumber = data.optString("ordernumber");
                            return ResultBody.create(Pair.create(OrderPayUrl.create(paymentMethod, url), orderNumber), responseCode, responseMessage);
                        } else {
                            return ResultBody.create(responseCode, responseMessage);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<OrderPayUrl, String>> result) {
                        tvPay.setClickable(true);
                        // Code 1 means the order was created; the order number is saved before the
                        // pay dialog opens so that onPayResult can use it.
                        if (result.getCode() == 1) {
                            orderNumber = result.getData().second;
                            OrderPayUrl data = result.getData().first;
                            WebPayFragment webPayFragment = new WebPayFragment();
                            Bundle arguments = WebPayFragment.toBundle(Collections.singletonList(data));
                            webPayFragment.setOnPayResultCallbacks(WalletRechargeFragment.this);
                            // The dialog is shown as a child fragment and reports back through
                            // this fragment's onPayResult.
                            webPayFragment.showDialog(getChildFragmentManager(), "WebPayFragment", arguments);
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isCallbackError) {
                        // Network failure and cancellation both show the same message and
                        // re-enable the pay button.
                        ToastHelper.show("网络异常");
                        LogHelper.e(ex.getMessage());
                        tvPay.setClickable(true);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("网络异常");
                        LogHelper.e(cex.getMessage());
                        tvPay.setClickable(true);
                    }
                });
    }

    @Override
    public void onPayResult(int result) {
        // Only a result of 1 counts as paid; any other result, or a missing order number, shows
        // failure without asking the server.
        boolean paySuccess = result == 1;
        LogHelper.d("钱包充值支付结果：" + (paySuccess ? "支付完成" : "支付失败"));
        if (paySuccess && !TextHelper.isEmpty(orderNumber)) {
            getOrderPaymentResult(orderNumber);
        } else {
            ToastHelper.show("支付失败");
        }
    }


    /**
     * 提交订单获取充值结果
     */
    private void getOrderPaymentResult(String orderNumber) {
        Map<String, String> upload = new HashMap<>();
        upload.put("token", AccountManager.with().getToken());
        upload.put("ordernumber", orderNumber);
        // Posts the order number with the current token to fetch the order's status and resulting
        // balance.
        ClientRequest.with().post(HostConstants.getRechargeOrderStatus, upload,
                new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                    @Override
                    public ResultBody<Pair<Integer, String>> prepare(String json) throws Throwable {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // Reads status and money from the data object; a status of 1 marks the
                            // recharge as paid.
                            int status = data != null ? data.optInt("status") : 0;
                            String money = data != null ? data.optString("money") : "";
                            return ResultBody.create(Pair.create(status, money), code, msg);
                        } else {
                            return ResultBody.create(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                        if (result.getCode() == 1) {
                            // Code 1 only means the query succeeded; status 1 in the data means
                            // the recharge went through, and money replaces the top balance text.
                            if (result.getData().first == 1) {
                                tvCurrentBalance.setText(result.getData().second);
                                if (onPayResultCallback != null) {
                                    onPayResultCallback.run();
                                }
                                ToastHelper.show("充值成功");
                            } else {
                                ToastHelper.show("充值失败");
                            }
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isCallbackError) {
                        // An HttpException's own message is shown as it is; other errors and
                        // cancellation show a generic failure.
                        if (ex instanceof HttpException) {
                            ToastHelper.show(ex.getMessage());
                        } else {
                            ToastHelper.show("充值失败");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("充值失败");
                    }
                });
    }
}
