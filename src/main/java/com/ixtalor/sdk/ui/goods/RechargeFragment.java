/*
 * Runs a full-screen order confirmation dialog. It reads an order from its arguments, asks the
 * server to create a prepaid order, loads vouchers and coupons, and splits the price across
 * voucher, coupon, discount, platform coin and finally WeChat or Alipay. The split lives in
 * payMethodMerged, keyed by pay code, and is rebuilt by a fixed chain: updatePayPriceVoucher, then
 * updatePayPriceCoupon, then updatePayPriceDiscount, then updatePayPriceOrder. The first two
 * stages drop the discount and coin entries so the later stages recompute them from what is left.
 * The pay button may ask for a password token, lets the player pick a third-party method for any
 * remainder, and posts the map to get pay URLs that open a QR-code dialog or a web pay fragment.
 * Results reach the registered callback through onPayResult, which also closes the dialog.
 */
package com.ixtalor.sdk.ui.goods;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.StatusBarHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.WaterMarkHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnLogoutCallbacks;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.api.core.CoreDispatcher;
import com.ixtalor.sdk.open.data.AuthResult;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.ui.addiction.AntiAddictionProvider;
import com.ixtalor.sdk.ui.addiction.IAntiAddictionProvider;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.GamePropOrder;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseCoupon;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;
import com.ixtalor.sdk.ui.data.model.OrderPayMerged;
import com.ixtalor.sdk.ui.data.model.OrderPayUrl;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.goods.adapter.OrderPayCouponAdapter;
import com.ixtalor.sdk.ui.goods.adapter.OrderPayVoucherAdapter;
import com.ixtalor.sdk.ui.payment.PayCompletedAlertDialog;
import com.ixtalor.sdk.ui.payment.PayMethodSelectorDialog;
import com.ixtalor.sdk.ui.payment.ScanQRCodePayDialog;
import com.ixtalor.sdk.ui.payment.SecurityPayCodeDialog;
import com.ixtalor.sdk.ui.payment.WebPayFragment;
import com.ixtalor.sdk.ui.payment.callback.OnPayResultCallback;
import com.ixtalor.sdk.ui.realname.IRealNameAuthProvider;
import com.ixtalor.sdk.ui.realname.OnRealNameAuthResultCallback;
import com.ixtalor.sdk.ui.realname.RealNameAuthProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值界面(商品订单确认与支付)
 */
public class RechargeFragment extends BaseDialogFragment implements OnRealNameAuthResultCallback, OnPayResultCallback {

    /**
     * These pay codes serve as keys in payMethodMerged and are matched against the server's
     * extended pay list. "moneypay" drives the platform coin row (layoutOverPay and
     * isBalancePayEnable). "balancepay" drives the voucher section (isVoucherPayEnable and the
     * voucher entry).
     */
    private static final String KEY_MONEY_PAY = "moneypay";
    private static final String KEY_BALANCE_PAY = "balancepay";
    private static final String KEY_DISCOUNT_PAY = "discountpay";
    private static final String KEY_COUPON_PAY = "couponpay";
    /**
     * Created in initView and shown only while the pay URL request in getOrderPayUrl is running.
     * Each of that request's callbacks dismisses it.
     */
    private LoadingDialogWrapper loadingDialog;
    private TextView tvOver;
    private TextView tvWelfareCoin;
    private ImageView ivGameIcon;
    private TextView tvOrderNumber;
    private TextView tvGameName;
    private TextView tvPropsName;
    /**
     * Shows the undiscounted product price, while tvPayPrice shows what is still left to pay in
     * cash after every deduction.
     */
    private TextView tvOrderPrice;
    private RelativeLayout layoutVoucherPay;
    private RelativeLayout layoutCouponPay;
    private RelativeLayout layoutDiscountPay;
    private TextView tvDiscount;
    private TextView tvDiscountPrice;
    private RelativeLayout layoutOverPay;
    private TextView tvOverPayPrice;
    private TextView tvPayPrice;
    private TextView tvPay;
    private TextView tvVoucherNum;
    private ListView listViewxVoucher;
    private TextView tvCouponNum;
    private ListView listViewxCoupon;

    /**
     * Read from the arguments in initData. createPaidOrder and the coupon check use it, so it must
     * be set before either runs.
     */
    private OrderBody orderBody;
    /**
     * Fixed once from the product price. Every stage compares the summed deductions against it,
     * and it is sent as "orderamount" when vouchers and coupons are listed.
     */
    private double orderPayPrice;//订单应付金额

    /**
     * Both adapters keep the current selection themselves. The price chain always asks them
     * through getSelected instead of keeping its own copy.
     */
    private final OrderPayVoucherAdapter voucherAdapter = new OrderPayVoucherAdapter();
    private final OrderPayCouponAdapter couponAdapter = new OrderPayCouponAdapter();
    /**
     * Maps a pay code to one OrderPayMerged amount, so each method appears at most once. The
     * amounts are summed to get the covered total, and the whole map is serialized as "payList"
     * when pay URLs are requested.
     */
    private final ConcurrentHashMap<String, OrderPayMerged> payMethodMerged = new ConcurrentHashMap<>();
    /**
     * A single instance is reused for every creation failure. showOrderCreateFailureDialog
     * dismisses it first if it is already visible.
     */
    private final OrderCreateFailureDialog createFailureDialog = new OrderCreateFailureDialog();
    /**
     * Filled from the created order in setOrderBody and handed, with payExtendList, to the method
     * selector dialog in showThirdPartyPay.
     */
    private final List<PayMethodOptions.PayList> payList = new ArrayList<>();
    private final List<PayMethodOptions.PayList> payExtendList = new ArrayList<>();
    private IAntiAddictionProvider iAntiAddictionProvider;
    private IRealNameAuthProvider iRealNameAuthProvider;
    /**
     * setOnRechargeResultCallbacks clears the set before adding, so it holds at most the latest
     * callback. onDestroyView empties it.
     */
    private final CopyOnWriteArraySet<OnRechargeResultCallbacks> onRechargeResultCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Kept as the server's string and parsed with BigDecimalHelper each time it is needed. The
     * default "0.00" hides the coin row until an order arrives.
     */
    private String balance = "0.00";//平台币余额
    /**
     * A value of 10 means no discount. For example, 8 means the player pays 80% of the remainder,
     * and updatePayPriceDiscount acts only for values strictly between 0 and 10.
     */
    private double app_discount = 10;//订单返回的折扣 app_discount，10折=不打折，其他则打折。
    /**
     * Sent as "ordernumber" when requesting pay URLs and passed to the QR-code dialog. It stays
     * empty until setOrderBody runs.
     */
    private String ordernumber = "";//创建预支付订单返回的订单号
    /**
     * Set to true only in setOrderBody. While it is false, the pay button retries createPaidOrder
     * instead of paying.
     */
    private boolean isCreateOrderCompleted = false;//预支付订单是否创建完成的标识

    //各支付方式状态(是否可用)标识
    private boolean isBalancePayEnable = false;
    /**
     * Like the other three flags, it stays false until refreshPayMethodEnableStatus reads the
     * server list. Until then the update methods treat the voucher, coupon, discount and coin rows
     * as unused.
     */
    private boolean isDiscountPayEnable = false;
    private boolean isCouponPayEnable = false;
    private boolean isVoucherPayEnable = false;

    /**
     * 构建启动参数
     * @param orderBody 订单创建的附带参数(CP订单号、游戏名称、商品信息...)
     */
    public static Bundle toBundle(OrderBody orderBody) {
        // The key must match the one read in initData, or orderBody is not found there.
        Bundle bundle = new Bundle();
        bundle.putParcelable("order_pay_params", orderBody);
        return bundle;
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "xt_activity_order_pay";
    }

    @Override
    protected void initView(View view) {
        // Stops touches outside from dismissing the dialog. The toolbar arrow and the back key
        // listener in initData both report a cancel through onPayResult(0).
        this.setCancelable(false);
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolbar = findViewById(view, "game_order_pay_toolbar");
        toolbar.setTitle("订单确认");
        toolbar.setTitleSize(16);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d("取消充值!");
                // Result 0 means cancelled or failed. onPayResult also clears the split map and
                // dismisses this dialog.
                RechargeFragment.this.onPayResult(0);
            }
        });
        String username = AccountManager.with().getUsername();
        // Draws the logged-in username as a watermark behind the content.
        WaterMarkHelper.setWaterMarkBackground(findViewById(view, "xt_layout_watermark"), username);

        tvOver = findViewById(view, "xt_tv_over");
        tvWelfareCoin = findViewById(view, "xt_tv_welfare_coin");
        ivGameIcon = findViewById(view, "xt_iv_game_icon");
        tvOrderNumber = findViewById(view, "xt_tv_order_number");
        tvGameName = findViewById(view, "xt_tv_game_name");
        tvPropsName = findViewById(view, "xt_tv_props_name");
        tvOrderPrice = findViewById(view, "xt_tv_price");
        layoutVoucherPay = findViewById(view, "xt_layout_voucher_pay");
        layoutCouponPay = findViewById(view, "xt_layout_coupon_pay");
        layoutDiscountPay = findViewById(view, "xt_layout_discount_pay");
        tvDiscount = findViewById(view, "xt_tv_discount");
        tvDiscountPrice = findViewById(view, "xt_tv_discount_price");
        layoutOverPay = findViewById(view, "xt_layout_over_pay");
        tvOverPayPrice = findViewById(view, "xt_tv_over_pay_price");
        tvPayPrice = findViewById(view, "xt_tv_pay_amount");
        tvPay = findViewById(view, "xt_tv_pay");
        tvVoucherNum = findViewById(view, "xt_tv_voucher_num");
        listViewxVoucher = findViewById(view, "xt_list_view_voucher");
        // The adapters are attached while still empty. setData fills them later, once the voucher
        // and coupon requests return.
        listViewxVoucher.setAdapter(voucherAdapter);
        tvCouponNum = findViewById(view, "xt_tv_coupon_num");
        listViewxCoupon = findViewById(view, "xt_list_view_coupon");
        listViewxCoupon.setAdapter(couponAdapter);

        initListener();
    }

    private void initListener() {
        // Toggles the voucher list and flips the arrow icon to match its visibility. The coupon
        // header below does the same for its list.
        tvVoucherNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewxVoucher.getVisibility() == View.VISIBLE) {
                    listViewxVoucher.setVisibility(View.GONE);
                    setTextDrawableRight(getDrawable("xt_wallet_down"), tvVoucherNum);
                } else {
                    listViewxVoucher.setVisibility(View.VISIBLE);
                    setTextDrawableRight(getDrawable("xt_wallet_up"), tvVoucherNum);
                }
            }
        });

        listViewxVoucher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After the adapter changes its selection, the whole chain is rerun from the
                // voucher stage, so coupon, discount and coin amounts are recomputed against the
                // new voucher.
                voucherAdapter.setVoucherSelectStatus(position, new Runnable() {
                    @Override
                    public void run() {
                        updatePayPriceVoucher(voucherAdapter.getSelected());
                    }
                });
            }
        });

        tvCouponNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewxCoupon.getVisibility() == View.VISIBLE) {
                    listViewxCoupon.setVisibility(View.GONE);
                    setTextDrawableRight(getDrawable("xt_wallet_down"), tvCouponNum);
                } else {
                    listViewxCoupon.setVisibility(View.VISIBLE);
                    setTextDrawableRight(getDrawable("xt_wallet_up"), tvCouponNum);
                }
            }
        });

        listViewxCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reruns the chain from the coupon stage. The voucher entry already in the map is
                // kept, and discount and coin are recomputed.
                couponAdapter.setCouponSelectStatus(position, new Runnable() {
                    @Override
                    public void run() {
                        updatePayPriceCoupon(couponAdapter.getSelected());
                    }
                });
            }
        });

        layoutOverPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting removes the coin entry at once. Selecting relies on
                // updatePayPriceOrder to add it again. In both cases the entry is absent when
                // updatePayPriceOrder sums the map, so the coin is never counted as an earlier
                // deduction.
                if (layoutOverPay.isSelected()) {
                    layoutOverPay.setSelected(false);
                    payMethodMerged.remove(KEY_MONEY_PAY);
                } else {
                    layoutOverPay.setSelected(true);
                }
                updatePayPriceOrder();
            }
        });

        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a created order there is no order number to pay, so the tap starts
                // creation again and does nothing else.
                if (!isCreateOrderCompleted) {//如果创建预支付订单异常，就从头重试
                    createPaidOrder();
                    return;
                }

                // Paying with coin or voucher needs a bound phone and a security code set.
                // Otherwise the player is sent to set them up. Orders without either go straight
                // to method selection with an empty pay token.
                if (payMethodMerged.containsKey(KEY_MONEY_PAY) ||
                        payMethodMerged.containsKey(KEY_BALANCE_PAY)) {
                    //手机号未绑定，提示是否去绑定
                    if (!AccountManager.with().hasMobile()) {
                        showConfirmDialog("还未绑定手机号，现在去绑定?");
                        return;
                    }

                    //未设置支付密码，提示是否去设置
                    if (!AccountManager.with().hasSecurityCode()) {
                        showConfirmDialog("还未设置安全密码，现在去设置?");
                        return;
                    }
                    // Asks the server whether a password is needed before continuing.
                    checkSecurityPayCode();
                } else {
                    showThirdPartyPay("");
                }
            }
        });
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
     * first. A null drawable leaves the current icon unchanged.
     */
    private void setTextDrawableRight(Drawable drawable, TextView textView) {
        if (drawable == null)
            return;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    protected void initData() {
        // Makes the dialog window full screen as soon as the data phase starts. It is applied
        // again on resume and on configuration changes.
        setDialogWindowSize();

        // The arguments must carry the order put there by toBundle, because orderBody is used on
        // the very next lines.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        orderBody = bundle.getParcelable("order_pay_params");
        orderPayPrice = orderBody.getProductPrice().doubleValue();

        tvOrderNumber.setText(String.format("订单编号:  %s", orderBody.getCpNumber()));
        tvGameName.setText(orderBody.getGameName());
        tvPropsName.setText(orderBody.getProductName());
        // Passing true adds 0.01 before truncating when there are more than two decimals (see
        // moneyFormat). The same applies to the pay total below.
        tvOrderPrice.setText(String.format("￥%s", moneyFormat(orderBody.getProductPrice().doubleValue(),  true)));

        tvPayPrice.setText(String.format("￥%s", moneyFormat(orderPayPrice, true)));

        // Both providers are created per dialog. This fragment becomes the real-name callback, so
        // onRealNameAuthCompleted, onRealNameAuthCancel and showAntiAddictionAlertDialog report
        // back here.
        iAntiAddictionProvider = new AntiAddictionProvider();
        iRealNameAuthProvider = new RealNameAuthProvider();
        iRealNameAuthProvider.setOnRealNameAuthResultCallback(this);

        // Starts the chain that ends in setOrderBody and the first price calculation.
        createPaidOrder();
        // On any logout callback the dialog closes directly, without calling onPayResult, so the
        // recharge callback is not notified on this path.
        CoreDispatcher.with().register(new OnLogoutCallbacks() {
            @Override
            public void onCallback(int action) {
                RechargeFragment.this.dismiss();
            }
        });

        //对话框键监听，只监听返回按钮
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key is consumed. Returning true keeps the default handling from
                // running after the cancel result has been reported.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onPayResult(0);
                    return true;
                }
                return false;
            }
        });
    }



    /**
     * 设置支付结果监听
     */
    public void setOnRechargeResultCallbacks(OnRechargeResultCallbacks callbacks) {
        // Replaces, rather than adds to, any earlier callback.
        onRechargeResultCallbacks.clear();
        onRechargeResultCallbacks.add(callbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    @Override
    public void onDestroyView() {
        // Emptied when the view is destroyed, so a later onPayResult notifies nobody.
        onRechargeResultCallbacks.clear();
        super.onDestroyView();
    }

    private void setDialogWindowSize() {
        // There is no dialog before it is created or after it is torn down, and then nothing is
        // resized.
        if (getDialog() == null)
            return;

        Window window = getDialog().getWindow();
        if (window != null) {
            // Tints the status bar white and stretches the window to fill the screen in both
            // directions. It also paints the root view white when the view already exists.
            StatusBarHelper.translucent(window, Color.WHITE);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            if (getView() != null) {
                getView().setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * 创建预支付订单
     */
    private void createPaidOrder() {
        LogHelper.e("创建预支付单");
        Account account = AccountManager.with().getAccount();
        // The real-name check applies only when an account exists and its idCardStatus is
        // non-zero. With status 0 the order is created even without real-name data.
        if (account != null && account.getIdCardStatus() != 0) {
            if (!account.isRealNameAuth()) {
                LogHelper.e("玩家未实名，创建预支付单失败！");
                showOrderCreateFailureDialog();
                return;
            }
        }

        String uid = AccountManager.with().getUid();
        String token = "";
        if (account != null) {
            token = account.getToken();
        }

        // The request is sent only when both token and uid are non-empty. Otherwise the call
        // returns silently and isCreateOrderCompleted stays false.
        if (TextHelper.isNotEmpty(token) && TextHelper.isNotEmpty(uid)) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("token", token);
            params.put("cpnumber", orderBody.getCpNumber());
            params.put("goods_name", orderBody.getProductName());
            params.put("goods_desc", orderBody.getProductDesc());
            // The price is sent through String.valueOf, that is, its toString form, not through
            // moneyFormat.
            params.put("orderamount", String.valueOf(orderBody.getProductPrice()));
            ClientRequest.with().post(HostConstants.createSpendOrderNews, params, new Callback.PrepareCallback<String, ResultBody<GamePropOrder>>() {
                @Override
                public ResultBody<GamePropOrder> prepare(String result) throws Throwable {
                    return GamePropOrder.format(result);
                }

                @Override
                public void onSuccess(ResultBody<GamePropOrder> result) {
                    // Code 1 fills the order. 301 means the real-name check failed. 302 means an
                    // anti-addiction limit, whose message is kept for checkPlayerOnlineTime. 1001
                    // shows the token-expired dialog. Any other code shows the server message as a
                    // toast.
                    if (result.getCode() == 1) {
                        setOrderBody(result.getData());
                    }
                    else if(result.getCode() == 301) {
                        //实名校验未通过，弹窗提示玩家
                        showOrderCreateFailureDialog();
                    }
                    else if (result.getCode() == 302) {
                        //防沉迷限制，获取玩家游戏时长，弹窗提示玩家
                        checkPlayerOnlineTime(result.getMsg());
                    }
                    else if (result.getCode() == 1001) {
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // After a network failure isCreateOrderCompleted stays false, so the next tap
                    // on the pay button tries creation again.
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

    private void showOrderCreateFailureDialog() {
        // The shared instance is closed first, so repeated failures do not stack copies.
        if (createFailureDialog.isVisible())
            createFailureDialog.dismissAllowingStateLoss();

        createFailureDialog.showDialog(getFragmentManager());

        // The listeners are attached right after showing. Without real-name data the auth dialog
        // opens. With it, getUserPi fetches the pi and then retries the order.
        createFailureDialog.setOnToAuthListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.with().isRealNameAuth()) {
                    iRealNameAuthProvider.setVisitors(true)
                            .setOnlineTimeOut(false)
                            .showRealNameAuthDialog(RechargeFragment.this.getActivity(), false);
                }
                else {
                    getUserPi();
                }
            }
        });

        createFailureDialog.setOnCancelAuthListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing real-name verification cancels the whole recharge with result 0.
                RechargeFragment.this.onPayResult(0);
            }
        });
    }

    @Override
    public void onRealNameAuthCompleted(int authStatus, String pi, String realName, String idCard) {
        // After verification succeeds the failure prompt closes and order creation is attempted
        // again.
        if (createFailureDialog.isVisible())
            createFailureDialog.dismissAllowingStateLoss();

        LogHelper.e("实名认证完成");
        createPaidOrder();//实名认证完成后，创建预支付订单
    }

    @Override
    public void showAntiAddictionAlertDialog() {
        if (createFailureDialog.isVisible())
            createFailureDialog.dismissAllowingStateLoss();

        // The player counts as verified when a stored id card is non-empty. The alert is always
        // shown as an online-time limit.
        String idCard = AccountManager.with().getIdCard();
        boolean isRealAuth = !idCard.isEmpty();
        boolean onlineTimeOut = true;

        this.iAntiAddictionProvider.showAntiAddictionAlertDialog(
                RechargeFragment.this.getActivity(), isRealAuth, onlineTimeOut);
    }

    @Override
    public void onRealNameAuthCancel(boolean visitor, boolean isBackground, boolean allOnLine) {
        // Cancelling verification closes only the failure prompt. The recharge dialog stays open,
        // and its pay button retries creation.
        if (createFailureDialog.isVisible())
            createFailureDialog.dismissAllowingStateLoss();
    }

    private void getUserPi() {
        final Account account = AccountManager.with().getAccount();
        // Without an account or token no request is made, and the failure prompt stays as it is.
        if (account != null && TextHelper.isNotEmpty(account.getToken())) {
            final String realName = account.getRealName();
            final String idCard = account.getIdCard();
            HashMap<String, String> params = new HashMap<>();
            params.put("idcard", idCard);
            params.put("realname", realName);
            params.put("token", account.getToken());
            ClientRequest.with().post(HostConstants.getUserPi, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
                @Override
                public ResultBody<Pair<Integer, String>> prepare(String result) throws Throwable {
                    // Turns the JSON into a pair of real_status and pi when a "data" object is
                    // present. Otherwise it keeps only code and msg, and the data stays absent.
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    String msg = object.optString("msg");
                    if (object.has("data") && object.optJSONObject("data") != null) {
                        object = object.optJSONObject("data");
                        int real_status = object.optInt("real_status");
                        String pi = object.optString("pi");
                        return ResultBody.create(Pair.create(real_status, pi), code, msg);
                    }
                    return ResultBody.create(code, msg);
                }

                @Override
                public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                    // Success needs both code 1 and a data pair. Only the pi is stored, together
                    // with the name and id card read before the request. Every other outcome,
                    // including network errors, goes to setRealNameAuthFailure.
                    if (result.getCode() == 1 && result.getData() != null) {
                        String pi = result.getData().second;
                        AccountManager.with().modifyAccount(new KeyValue("real_name", realName),
                                new KeyValue("id_card", idCard), new KeyValue("pi", pi));
                        RechargeFragment.this.setRealNameAuthCompleted(account);
                    }
                    else {
                        RechargeFragment.this.setRealNameAuthFailure();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    RechargeFragment.this.setRealNameAuthFailure();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    RechargeFragment.this.setRealNameAuthFailure();
                }
            });
        }
    }


    /**
     * Publishes a successful real-name result (code 1) with the account's uid, nickname, play
     * token, id card and name. Creation is then retried, which now passes the real-name check.
     */
    private void setRealNameAuthCompleted(Account account) {
        AuthResult realNameAuthResult = new AuthResult();
        realNameAuthResult.setCode(1);
        realNameAuthResult.setUid(AccountManager.with().getUid());
        realNameAuthResult.setNickname(account.getNickname());
        realNameAuthResult.setToken(AccountManager.with().getUserPlayToken());
        realNameAuthResult.setIdCard(account.getIdCard());
        realNameAuthResult.setRealName(account.getRealName());
        CoreDispatcher.with().setRealNameAuthResult(realNameAuthResult);
        //实名认证完成后，创建预支付订单
        createPaidOrder();
    }

    private void setRealNameAuthFailure() {
        // Publishes a failed result with code -1 and shows the creation failure prompt again, so
        // the player can retry or cancel.
        CoreDispatcher.with().setRealNameAuthResult(AuthResult.buildRealNameAuthResult(-1));
        showOrderCreateFailureDialog();
    }

    /**
     * 填充订单数据
     */
    private void setOrderBody(GamePropOrder propOrder) {
        LogHelper.e("预支付单创建完成，设置订单数据");
        // Marks the order as created and stores its number, balance, discount and pay lists.
        // Everything here feeds the first price calculation started by
        // refreshPayMethodEnableStatus.
        isCreateOrderCompleted = true;
        ordernumber = propOrder.getOrderNumber();
        ImageManagerImpl.with().bind(ivGameIcon, propOrder.getGameIcon(), ApplicationWrapper.getImageDefaultOption());
        // The server discount is normalized through BigDecimalHelper before use. For example, 8.5
        // means 85% of the remaining amount is paid.
        Number appDiscount = BigDecimalHelper.format(propOrder.getAppDiscount().getValue());
        app_discount = appDiscount.doubleValue();
        String welfare = propOrder.getWelfare();//福利币
        balance = propOrder.getBalance();
        tvOver.setText(balance);
        tvWelfareCoin.setText(welfare);
        // Both lists are cleared before filling, so a retried creation does not leave duplicate
        // pay methods.
        payList.clear();
        payList.addAll(propOrder.getPayList());
        payExtendList.clear();
        payExtendList.addAll(propOrder.getPayListExtend());
        refreshPayMethodEnableStatus(propOrder.getPayListExtend());
    }

    /**
     * 更新支付方式状态
     */
    private void refreshPayMethodEnableStatus(List<PayMethodOptions.PayList> data) {
        // Codes other than the four keys are ignored. If a code appears twice, the later item's
        // status wins.
        for (PayMethodOptions.PayList item : data) {
            String key = item.getPayCode();
            switch (key) {
                case KEY_MONEY_PAY: isBalancePayEnable = item.isPayStatus(); break;
                case KEY_BALANCE_PAY: isVoucherPayEnable = item.isPayStatus(); break;
                case KEY_DISCOUNT_PAY: isDiscountPayEnable = item.isPayStatus();break;
                case KEY_COUPON_PAY: isCouponPayEnable = item.isPayStatus(); break;
            }
        }

        //代金券(余额支付)
        layoutVoucherPay.setVisibility(isVoucherPayEnable ? View.VISIBLE : View.GONE);
        // Vouchers are requested only when enabled. That request then starts the coupon request
        // itself.
        if (isVoucherPayEnable) {
            getVoucherList();
        }

        //优惠券
        layoutCouponPay.setVisibility(isCouponPayEnable ? View.VISIBLE : View.GONE);

        //折扣显示
        if (isDiscountPayEnable && app_discount != 10) {
            // The row appears only with discount enabled and a value other than 10. With 8.5 the
            // label reads "折扣(8.5折)", using Java's default double text.
            layoutDiscountPay.setVisibility(View.VISIBLE);
            tvDiscount.setText(String.format("折扣(%s折)", app_discount));
        } else {
            layoutDiscountPay.setVisibility(View.GONE);
        }

        //平台币余额可用，且余额 > 0
        double nativeBalance = BigDecimalHelper.format(balance).doubleValue();
        // The coin row is shown, and preselected, only when coin pay is enabled and the parsed
        // balance is above zero. A balance of "0.00" hides it.
        boolean overEnable = isBalancePayEnable && nativeBalance > 0;
        layoutOverPay.setVisibility(overEnable ? View.VISIBLE : View.GONE);
        layoutOverPay.setSelected(overEnable);

        //代金券不可用时，直接请求优惠券或计算支付金额
        if (!isVoucherPayEnable) {
            // Without vouchers, the coupon request or a direct recalculation starts the price
            // chain here. With vouchers, getVoucherList starts it instead.
            if (isCouponPayEnable) {
                getCouponList();
            } else {
                // Passing null removes any voucher entry before the rest of the chain runs.
                updatePayPriceVoucher(null);
            }
        }
    }

    /**
     * 获取用户可用代金卷列表信息
     */
    private void getVoucherList() {
        // Lists the first page of vouchers usable for this order amount. For example, a price of
        // 30 is sent as "30.0". Nothing is requested without a token.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("page", "1");
            params.put("orderamount", String.valueOf(orderPayPrice));
            ClientRequest.with().post(HostConstants.getVouchersList, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>>>() {
                @Override
                public ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> prepare(String result) throws Throwable {
                    LogHelper.d("代金券：" + result);
                    return GameRechargeUseVoucher.format(result);
                }

                @Override
                public void onSuccess(ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> result) {
                    //请求优惠券列表
                    if (isCouponPayEnable) getCouponList();
                    //代金券返回数据
                    if (result.getCode() == 1) {
                        // The pair holds the total usable count, shown in the header, and the list
                        // for page one.
                        int count = result.getData().first;
                        tvVoucherNum.setText(String.format("共%s张可用", count));
                        List<GameRechargeUseVoucher> data = result.getData().second;
                        if (data == null || data.isEmpty()) {
                            listViewxVoucher.setVisibility(View.GONE);
                            setTextDrawableRight(getDrawable("xt_wallet_down"), tvVoucherNum);
                        } else {
                            listViewxVoucher.setVisibility(View.VISIBLE);
                            setTextDrawableRight(getDrawable("xt_wallet_up"), tvVoucherNum);
                            if (data.size() > 0) {
                                // The first voucher is preselected, so the price shown already
                                // applies it.
                                data.get(0).setSelected(true);
                            }
                            voucherAdapter.setData(data);
                        }
                    } else {
                        // On a non-1 code the count reads zero and the list is hidden. The adapter
                        // is left as it was.
                        tvVoucherNum.setText("共0张可用");
                        listViewxVoucher.setVisibility(View.GONE);
                    }

                    // Runs the full chain from the voucher stage with the adapter's current
                    // selection.
                    updatePayPriceVoucher(voucherAdapter.getSelected());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogHelper.e("代金券：" + ex.getMessage());
                    tvVoucherNum.setText("共0张可用");
                    // On failure the adapter is emptied before recalculating, so no voucher entry
                    // survives into the map.
                    voucherAdapter.clear();
                    listViewxVoucher.setVisibility(View.GONE);
                    updatePayPriceVoucher(voucherAdapter.getSelected());

                    //继续请求优惠券列表
                    if (isCouponPayEnable) getCouponList();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogHelper.e("代金券：" + cex.getMessage());
                    tvVoucherNum.setText("共0张可用");
                    voucherAdapter.clear();
                    listViewxVoucher.setVisibility(View.GONE);
                    updatePayPriceVoucher(voucherAdapter.getSelected());

                    //继续请求优惠券列表
                    if (isCouponPayEnable) getCouponList();
                }
            });
        }
    }

    /**
     * 获取用户可用优惠券列表信息
     */
    private void getCouponList() {
        // Uses the same query shape as the voucher request: first page, token and the order
        // amount.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("page", "1");
            params.put("orderamount", String.valueOf(orderPayPrice));
            ClientRequest.with().post(HostConstants.getCouponList, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>>>() {
                @Override
                public ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>> prepare(String result) throws Throwable {
                    return GameRechargeUseCoupon.format(result);
                }

                @Override
                public void onSuccess(ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>> result) {
                    if (result.getCode() == 1) {
                        int count = result.getData().first;
                        tvCouponNum.setText(String.format("共%s张可用", count));
                        List<GameRechargeUseCoupon> data = result.getData().second;
                        if (data == null || data.isEmpty()) {
                            listViewxCoupon.setVisibility(View.GONE);
                            setTextDrawableRight(getDrawable("xt_wallet_down"), tvCouponNum);
                        } else {
                            listViewxCoupon.setVisibility(View.VISIBLE);
                            setTextDrawableRight(getDrawable("xt_wallet_up"), tvCouponNum);
                            if (data.size() > 0) {
                                // The first coupon is preselected, matching the voucher list.
                                data.get(0).setSelected(true);
                            }
                            couponAdapter.setData(data);
                        }

                        // When the selected coupon alone covers the product price, any voucher
                        // selection is dropped and the voucher entry removed. For example, a 30
                        // coupon on a 30 order leaves the voucher unused.
                        GameRechargeUseCoupon selected = couponAdapter.getSelected();
                        if (selected != null) {
                            Number amount = BigDecimalHelper.format(selected.getAmount());
                            double value = amount.doubleValue();
                            if (value >= orderBody.getProductPrice().doubleValue()) {
                                voucherAdapter.resetSelectStatus();
                                updatePayPriceVoucher(null);
                            }
                        }
                    } else {
                        // On a non-1 code only the count text changes. List visibility and adapter
                        // contents stay as they were.
                        tvCouponNum.setText("共0张可用");
                    }

                    // Recomputes coupon, discount and coin using the adapter's current coupon.
                    updatePayPriceCoupon(couponAdapter.getSelected());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogHelper.e("优惠券：" + ex.getMessage());
                    tvCouponNum.setText("共0张可用");
                    // On failure the coupon list is emptied and hidden before recomputing, so no
                    // coupon entry remains.
                    couponAdapter.clear();
                    listViewxCoupon.setVisibility(View.GONE);
                    updatePayPriceCoupon(couponAdapter.getSelected());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LogHelper.e("优惠券：" + cex.getMessage());
                    tvCouponNum.setText("共0张可用");
                    couponAdapter.clear();
                    listViewxCoupon.setVisibility(View.GONE);
                    updatePayPriceCoupon(couponAdapter.getSelected());
                }
            });
        }
    }


    /**
     * 查询玩家游戏时长
     */
    private void checkPlayerOnlineTime(final String msg) {
        // Nothing is requested without a token, and then the 302 refusal passes with no prompt.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            ClientRequest.with().post(HostConstants.getUserIndulgeNew, params, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
                @Override
                public ResultBody<Integer> prepare(String result) throws Throwable {
                    // The local msg here is the server's reply and is separate from the outer
                    // parameter. The status returned is data.code, and data stays absent when
                    // there is no data object.
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    String msg = object.optString("msg");
                    if (object.has("data") && object.optJSONObject("data") != null) {
                        object = object.optJSONObject("data");
                        int status = object.optInt("code");
                        return ResultBody.create(status, code, msg);
                    }
                    return ResultBody.create(code, msg);
                }

                @Override
                public void onSuccess(ResultBody<Integer> result) {
                    // A non-zero status with code 1 means the player's play time is over its
                    // limit, and the time-out dialog is shown. Every other answer toasts the
                    // original order-creation message passed in.
                    if (result.getCode() == 1 && result.getData() != null && result.getData() != 0) {
                        showRealNamePlayerOnlineTimeOutDialog();
                    } else {
                        ToastHelper.show(msg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * 已实名的玩家游戏时长超出限制弹窗提示
     */
    private void showRealNamePlayerOnlineTimeOutDialog() {
        this.iAntiAddictionProvider.setVisitors(false)
                .setOnlineTimeOut(false)
                .setTimeOutType(false)
                .showRealNamePlayerOnlineTimeOutDialog(RechargeFragment.this.getActivity());

        // Closes this dialog directly, without calling onPayResult.
        dismiss();
    }

    /**
     * 更新代金券支付金额
     */
    private void updatePayPriceVoucher(GameRechargeUseVoucher selected) {
        //清空原数据
        payMethodMerged.remove(KEY_MONEY_PAY);
        // Coin and discount depend on what is left to pay, so both are dropped and rebuilt by the
        // later stages.
        payMethodMerged.remove(KEY_DISCOUNT_PAY);
        if (isVoucherPayEnable && selected != null) {
            // The voucher entry uses the voucher's surplus balance as its amount and its id as the
            // reference.
            OrderPayMerged merged = OrderPayMerged.create(KEY_BALANCE_PAY,
                    selected.getSurplusBalance(), String.valueOf(selected.getId()));
            payMethodMerged.put(KEY_BALANCE_PAY, merged);
        } else {
            payMethodMerged.remove(KEY_BALANCE_PAY);
        }
        // Continues with the coupon the adapter currently holds, so voucher changes never lose the
        // coupon choice.
        updatePayPriceCoupon(couponAdapter.getSelected());
    }

    /**
     * 更新优惠券支付金额
     */
    private void updatePayPriceCoupon(GameRechargeUseCoupon selected) {
        //清空原数据
        payMethodMerged.remove(KEY_MONEY_PAY);
        // Drops the entries that the discount and order stages will rebuild. The voucher entry is
        // kept.
        payMethodMerged.remove(KEY_DISCOUNT_PAY);
        if (isCouponPayEnable && selected != null) {
            // The coupon entry uses the coupon's face amount and its id.
            OrderPayMerged merged = OrderPayMerged.create(KEY_COUPON_PAY,
                    selected.getAmount(), String.valueOf(selected.getId()));
            payMethodMerged.put(KEY_COUPON_PAY, merged);
        } else {
            payMethodMerged.remove(KEY_COUPON_PAY);
        }
        updatePayPriceDiscount();
    }

    /**
     * 更新折扣支付金额
     */
    private void updatePayPriceDiscount() {
        // Runs only for a discount strictly between 0 and 10. At this point the map holds at most
        // the voucher and coupon entries, because both earlier stages removed coin and discount.
        if (isDiscountPayEnable && app_discount > 0 && app_discount < 10) {
            double total = 0;
            for (Map.Entry<String, OrderPayMerged> item : payMethodMerged.entrySet()) {
                OrderPayMerged payMerged = item.getValue();
                Number value = BigDecimalHelper.format(payMerged.getPayAmount());
                total = BigDecimalHelper.add(total, value);
            }

            OrderPayMerged merged = new OrderPayMerged();
            merged.setPayCode(KEY_DISCOUNT_PAY);
            // When vouchers and coupons already cover the price, the discount saves nothing and is
            // stored as "0.00".
            if (total >= orderPayPrice) {
                tvDiscountPrice.setText("-￥0.00");
                merged.setPayAmount("0.00");
            } else {
                //只折扣剩余待支付金额
                double realPayAmount = BigDecimalHelper.subtract(orderPayPrice, total);
                // Example: price 100, voucher 20 and coupon 10 leave 70. A discount of 8 gives a
                // factor of 0.8 and a payable 56, so the saving is 70 - 56 = 14. The entry stores
                // 14, the amount saved, not the amount paid.
                double discount = BigDecimalHelper.multiply(app_discount, 0.1);
                double realDiscount = BigDecimalHelper.multiply(realPayAmount, discount);
                realPayAmount = BigDecimalHelper.subtract(realPayAmount, realDiscount);//折扣减免金额 = 剩余金额 - 剩余金额 × 折扣
                merged.setPayAmount(String.valueOf(realPayAmount));
                tvDiscountPrice.setText(String.format("-￥%s", moneyFormat(realPayAmount, false)));
            }
            // The saving is stored like any other deduction, so updatePayPriceOrder counts it
            // towards the covered total.
            payMethodMerged.put(KEY_DISCOUNT_PAY, merged);
        } else {
            payMethodMerged.remove(KEY_DISCOUNT_PAY);
            tvDiscountPrice.setText("-￥0.00");
        }

        // Always finishes the chain with the coin and cash totals.
        updatePayPriceOrder();
    }

    /**
     * 更新【平台币】支付数据(与支付金额)
     */
    private void updatePayPriceOrder() {
        // Sums voucher, coupon and discount entries. The coin entry is absent here, because every
        // path into this method removed it first.
        double paidTotal = 0;
        for (Map.Entry<String, OrderPayMerged> item : payMethodMerged.entrySet()) {
            OrderPayMerged payMerged = item.getValue();
            Number value = BigDecimalHelper.format(payMerged.getPayAmount());
            paidTotal = BigDecimalHelper.add(paidTotal, value);
        }

        double nativeBalance = BigDecimalHelper.format(balance).doubleValue();
        // Coin is applied only while enabled, with a positive balance and with its row selected by
        // the player.
        if (isBalancePayEnable && nativeBalance > 0 && layoutOverPay.isSelected()) {
            //使用平台币，填充数据
            OrderPayMerged merged = new OrderPayMerged();
            merged.setPayCode(KEY_MONEY_PAY);
            // When deductions already cover the price, the coin entry is kept with amount 0 and
            // nothing is left to pay.
            if (paidTotal >= orderPayPrice) {//优惠券等支付金额已覆盖订单应付金额，默认使用平台币支付0元
                merged.setPayAmount("0.0");
                tvOverPayPrice.setText("-￥0.00");
                tvPayPrice.setText("￥0.00");
            } else {
                //剩余订单应付金额
                double remaining = BigDecimalHelper.subtract(orderPayPrice, paidTotal);
                // Continuing the discount example, 44 is covered and 56 remains. A balance of 80
                // pays all 56 and leaves cash 0. A balance of 30 pays 30 and leaves cash 26.
                if (nativeBalance >= remaining) {
                    merged.setPayAmount(String.valueOf(remaining));
                    tvOverPayPrice.setText(String.format("-￥%s", moneyFormat(remaining, true)));
                    tvPayPrice.setText("￥0.00");
                } else {
                    // The amount is the balance as Java prints a double, for example "30.0".
                    merged.setPayAmount(nativeBalance + "");
                    tvOverPayPrice.setText(String.format("-￥%s", moneyFormat(nativeBalance, true)));
                    tvPayPrice.setText(String.format("￥%s", moneyFormat(BigDecimalHelper.subtract(remaining, nativeBalance), true)));
                }
            }

            // The check icon marks coin as in use. The normal icon below marks it as unused.
            Drawable drawable = getDrawable("xt_wallet_pay_type_check");
            setTextDrawableRight(drawable, tvOverPayPrice);
            payMethodMerged.put(KEY_MONEY_PAY, merged);
        } else {
            //不使用平台币支付
            payMethodMerged.remove(KEY_MONEY_PAY);
            // With coin unused, its row shows zero and cash must cover everything not already
            // deducted.
            tvOverPayPrice.setText("-￥0.00");

            Drawable drawable = getDrawable("xt_wallet_pay_type_normal");
            setTextDrawableRight(drawable, tvOverPayPrice);

            if (paidTotal >= orderPayPrice) {
                tvPayPrice.setText("￥0.00");
            } else {
                double remaining = BigDecimalHelper.subtract(orderPayPrice, paidTotal);//剩余订单应付金额
                tvPayPrice.setText(String.format("￥%s", moneyFormat(remaining, true)));
            }
        }
    }


    /**
     * 检查是否免密支付
     */
    private void checkSecurityPayCode() {
        // Asks the server whether this account may pay without a password. Without a token nothing
        // happens.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            ClientRequest.with().post(HostConstants.checkFreePassword, params, new Callback.PrepareCallback<String, ResultBody<Boolean>>() {
                @Override
                public ResultBody<Boolean> prepare(String result) throws Throwable {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    String msg = object.optString("msg");
                    // Reads data.status. When there is no data object, the result keeps only code
                    // and msg.
                    if (object.has("data") && object.optJSONObject("data") != null) {
                        object = object.optJSONObject("data");
                        boolean status = object.optBoolean("status");
                        return ResultBody.create(status, code, msg);
                    }
                    return ResultBody.create(code, msg);
                }

                @Override
                public void onSuccess(ResultBody<Boolean> result) {
                    // With code 1, a false status opens the password dialog and a true status pays
                    // directly with an empty pay token. Any other code does nothing visible.
                    if (result.getCode() == 1) {
                        if (!result.getData()) {
                            showSecurityPayCodeDialog();
                        } else {
                            showThirdPartyPay("");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * 确认弹框(手机号绑定、安全密码设置)
     */
    private void showConfirmDialog(String msg) {
        // Confirming opens the SDK menu, where the phone or security code can be set, and closes
        // this dialog without reporting a result.
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage(msg)
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XTSDKApi.with().showMenu(true);
                        dismiss();
                    }
                })
                .show(getFragmentManager());
    }

    /**
     * 安全支付密码弹窗
     */
    private void showSecurityPayCodeDialog() {
        // The token returned after the password is entered becomes the pay_token for the pay URL
        // request.
        SecurityPayCodeDialog payCode = new SecurityPayCodeDialog();
        payCode.showDialog(getFragmentManager(), "SecurityPayCodeDialog");
        payCode.setOnCallback(new Callback.Callable<String>() {
            @Override
            public void call(String token) {
                showThirdPartyPay(token);
            }
        });
    }

    /**
     * 显示选择支付方式弹窗(微信/支付宝)
     */
    private void showThirdPartyPay(final String token) {
        // Removes any earlier third-party choice, so the sum below counts only deductions and
        // coin. This matters when the pay button is tapped again.
        payMethodMerged.remove(Constant.PAYMENT_METHOD_ALIPAY);
        payMethodMerged.remove(Constant.PAYMENT_METHOD_WECHAT);
        double paid = 0;
        for (Map.Entry<String, OrderPayMerged> item : payMethodMerged.entrySet()) {
            OrderPayMerged payMerged = item.getValue();
            Number value = BigDecimalHelper.format(payMerged.getPayAmount());
            paid = BigDecimalHelper.add(paid, value);
        }

        // Any remainder above zero needs WeChat or Alipay, chosen in the selector. Fully covered
        // orders ask for pay URLs at once, with the installed-app flag false.
        if (BigDecimalHelper.subtract(orderPayPrice, paid) > 0) {
            Bundle arguments = PayMethodSelectorDialog.toBundle(new PayMethodOptions(payList, payExtendList));
            PayMethodSelectorDialog payDialog = new PayMethodSelectorDialog();
            payDialog.showDialog(getFragmentManager(), "PayMethodSelectorDialog", arguments);
            // A final copy of the covered total is needed so the anonymous callback can read it.
            final double paid2 = paid;
            payDialog.setOnCallback(new Callback.Callable<PayMethodOptions.PayList>() {
                @Override
                public void call(PayMethodOptions.PayList data) {
                    //微信与支付宝只保留一种
                    if (payMethodMerged.containsKey(Constant.PAYMENT_METHOD_ALIPAY)) {
                        payMethodMerged.remove(Constant.PAYMENT_METHOD_WECHAT);
                    }
                    if (payMethodMerged.containsKey(Constant.PAYMENT_METHOD_WECHAT)) {
                        payMethodMerged.remove(Constant.PAYMENT_METHOD_ALIPAY);
                    }

                    //最新选择支付
                    String payCode = data.getPayCode();
                    // The chosen method pays the whole remainder. For example, a price of 100 with
                    // 74 covered stores 26 under the chosen pay code.
                    double lastPrice = BigDecimalHelper.subtract(orderPayPrice, paid2);
                    payMethodMerged.put(payCode, OrderPayMerged.create(payCode, String.valueOf(lastPrice)));
                    //判断手机上是否有微信或支付宝
                    boolean hasAliPayOrWeChatPay = checkHasAliPayOrWeChatPay(data);
                    getOrderPayUrl(token, hasAliPayOrWeChatPay);
                }
            });
        } else {
            getOrderPayUrl(token, false);
        }
    }

    /**
     * 判断手机上是否安装微信或支付宝
     */
    public boolean checkHasAliPayOrWeChatPay(PayMethodOptions.PayList data) {
        // The WeChat code checks for WeChat. Any other code with an enabled status checks for
        // Alipay. A disabled method always returns false.
        boolean isWeChat = data.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT);
        if (isWeChat && data.isPayStatus()) {
            return Constant.isWeChatInstalled();
        } else if (!isWeChat && data.isPayStatus()) {
            return Constant.isAliPayInstalled();
        }

        return false;
    }


    /**
     * 获取支付的URL
     * @param token 安全密码校验返回的token，免密支付时为空
     * @param hasAliPayOrWeChatPay 手机上是否安装所选的微信或支付宝
     */
    private void getOrderPayUrl(final String token, final boolean hasAliPayOrWeChatPay) {
        Map<String, String> params = new HashMap<>();
        params.put("order_type", "spend");
        params.put("pay_token", token);
        params.put("ordernumber", ordernumber);
        // "0" is sent when the app is installed and "1" when it is not. The same flag later
        // selects web pay or the QR-code dialog.
        params.put("is_client", hasAliPayOrWeChatPay ? "0" : "1");//0则弹出webView展示url; 1则显示二维码;
        params.put("token", AccountManager.with().getToken());
        // Sends every method in the split map with its amount, including coin, vouchers, coupons,
        // discount and the chosen app.
        params.put("payList", OrderPayMerged.toConverter(payMethodMerged));
        // The loading dialog covers the request, and each callback below dismisses it.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.payOrderNew, params, new Callback.PrepareCallback<String, ResultBody<List<OrderPayUrl>>>() {
            @Override
            public ResultBody<List<OrderPayUrl>> prepare(String result) throws Throwable {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                // Each data element becomes an OrderPayUrl built from its "name" and "result".
                // Without a data array the result carries only code and msg.
                if (object.has("data") && object.optJSONArray("data") != null) {
                    List<OrderPayUrl> list = new ArrayList<>();
                    JSONArray array = object.optJSONArray("data");
                    int size = array == null ? 0 : array.length();
                    for (int i = 0; i < size; i++) {
                        String name = array.optJSONObject(i).optString("name");
                        String payResult = array.optJSONObject(i).optString("result");
                        list.add(OrderPayUrl.create(name, payResult));
                    }
                    return ResultBody.create(list, code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderPayUrl>> result) {
                loadingDialog.dismiss();
                // Code 1 starts the payment. Any other code reports result 0, which closes this
                // dialog, and then toasts the server message.
                if (result.getCode() == 1) {
                    startNowPay(result.getData(), hasAliPayOrWeChatPay);
                } else {
                    onPayResult(0);
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onPayResult(0);
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                onPayResult(0);
                ToastHelper.show("网络异常");
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * 开始支付
     */
    private void startNowPay(List<OrderPayUrl> data, boolean hasAliPayOrWeChatPay) {
        // Keeps only entries that have a result and name Alipay or WeChat. When none remain,
        // payment counts as done: result 1 is reported and the dialog closes.
        List<OrderPayUrl> list = new ArrayList<>();
        for (OrderPayUrl item : data) {
            if (TextHelper.isNotEmpty(item.getResult()) && (item.hasAliPay() || item.hasWeChatPay()))
                list.add(item);
        }
        if (list.isEmpty()) {
            onPayResult(1);
            return;
        }

        if (!hasAliPayOrWeChatPay) {
            // Without the app installed, the QR-code dialog opens, told whether a WeChat code is
            // among the entries. It reports COMPLETED, EXCEED or another result.
            boolean hasWeChatPayMethod = isWeChatPayMethod(list);
            ScanQRCodePayDialog dialog = ScanQRCodePayDialog.show(getActivity(), hasWeChatPayMethod, ordernumber, list);
            dialog.setOnPayResultCallback(new Callback.Callable<ScanQRCodePayDialog.Result>() {
                @Override
                public void call(ScanQRCodePayDialog.Result result) {
                    // EXCEED means the code expired and leads to the timeout notice. Every other
                    // result opens the completion dialog, which treats only COMPLETED as success.
                    if (result != ScanQRCodePayDialog.Result.EXCEED) {
                        showPayCompletedDialog(result == ScanQRCodePayDialog.Result.COMPLETED);
                    } else {
                        showPayTimeoutDialog();
                    }
                }
            });
        } else {
            // With the app installed, the web pay fragment opens as a child of this dialog. It
            // reports back through this class's onPayResult.
            WebPayFragment payFragment = new WebPayFragment();
            payFragment.showDialog(getChildFragmentManager(), "WebPayFragment", WebPayFragment.toBundle(list));
            payFragment.setOnPayResultCallbacks(RechargeFragment.this);
        }
    }

    /**
     * True when any entry with a non-empty result is a WeChat payment.
     */
    private boolean isWeChatPayMethod(List<OrderPayUrl> list) {
        for (OrderPayUrl item : list) {
            if (TextHelper.isNotEmpty(item.getResult()) && item.hasWeChatPay())
                return true;
        }
        return false;
    }


    /**
     * 支付结果提示弹窗(充值完成后)
     * @param completed true:充值完成，false:充值失败
     */
    private void showPayCompletedDialog(boolean completed) {
        // The completion dialog's answer is mapped to the recharge result: true becomes 1 and
        // false becomes 0.
        PayCompletedAlertDialog dialog = PayCompletedAlertDialog.show(getFragmentManager(), completed);
        dialog.setOnCompletedCallback(new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean value) {
                onPayResult(value ? 1 : 0);
            }
        });
    }

    /**
     * 支付超时提示
     */
    private void showPayTimeoutDialog() {
        // Only a confirm button is offered. The recharge dialog stays open, so the player can pay
        // again.
        new MsgAlertDialog.Builder().setTitle("提示")
                .setMessage("二维码已失效，请重新支付！")
                .setCancelButtonEnable(false)
                .show(getFragmentManager());
    }


    @Override
    public void onPayResult(int result) {
        // Clears the split so no stale amounts survive, then notifies the registered callback and
        // closes the dialog. Result 1 means paid, 0 means cancelled or failed.
        payMethodMerged.clear();
        for (OnRechargeResultCallbacks item : onRechargeResultCallbacks) {
            item.onResult(result);
        }
        RechargeFragment.this.dismiss();
    }

    /**
     * Formats money with at most two decimals, truncated by RoundingMode.DOWN, and drops trailing
     * zeros: 12.5 gives "12.5" and 3.0 gives "3". With deleted set, a value whose text has more
     * than two decimals gets 0.01 added first, so 26.666 becomes "26.67". Without it, 13.999
     * becomes "13.99".
     */
    private String moneyFormat(double n, boolean deleted) {
        double amount;
        String s = String.valueOf(n);
        int decimalIndex = s.indexOf(".");
        int decimalCount = decimalIndex == -1 ? 0 : s.length() - decimalIndex - 1;
        if (decimalCount > 2 && deleted) {
            //处理精度问题
            amount = n + 0.01;
        } else {
            amount = n;
        }

        DecimalFormat format = new DecimalFormat("#.##");
        format.setRoundingMode(RoundingMode.DOWN);
        return format.format(amount);
    }

}
