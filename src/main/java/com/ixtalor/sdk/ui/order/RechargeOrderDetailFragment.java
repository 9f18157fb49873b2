/*
 * Shows one spend order's detail and lets the user cancel it. initData reads the order number from
 * the arguments and posts it with the stored login token to the order-detail endpoint. It parses
 * the JSON reply into an OrderInfoBean and fills the status row, name, amount, number, time and
 * one row per successful payment. The cancel button opens a confirmation dialog; confirming posts
 * to the operate-order endpoint and, on a success status, runs the same back callback as the
 * toolbar's navigation button. Without a token neither request is sent and a login prompt is shown
 * instead.
 */
package com.ixtalor.sdk.ui.order;

import android.app.AlertDialog;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.OrderInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeOrderDetailFragment extends BaseFragment{
    private LinearLayout llOperating;
    private TextView order_number;
    private TextView order_time;
    private LinearLayout pay_type;
    /**
     * Run by the toolbar navigation button and after a successful cancellation; while it is null,
     * both do nothing further.
     */
    private Runnable onBackCallback;
    private TextView tvCancel;
    private TextView tvMakeUp,order_info_states;
    private TextView order_name,order_amount;
    /**
     * Written only when the detail request returns code 1, then read straight away to fill the
     * views.
     */
    private OrderInfoBean orderBean;
    private TextView dialogSubmit, dialogCancel;
    /**
     * Set each time showCancelOrderDialog runs; both dialog listeners dismiss it, and confirm only
     * cancels the order when it is non-null.
     */
    private AlertDialog alertDialog;
    /**
     * Copy of the argument kept in a field because orderCancel runs later, from the dialog,
     * outside initData.
     */
    private String ordernumber;
    private static final String EXTRA_ORDER_NUMBER = "order_number";

    /**
     * Packs the order number under the key that initData reads back, e.g. toBundle("A1") becomes
     * the arguments holding order_number = "A1".
     */
    public static Bundle toBundle (String orderNumber) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ORDER_NUMBER, orderNumber);
        return bundle;
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    @Override
    protected void initView(View rootView) {
        MaterialToolBar toolBar = findViewById(rootView, "order_detail_toolbar");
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

        llOperating = findViewById(rootView,"xt_ll_order_info_operating");
        tvCancel= findViewById(rootView,"xt_tv_order_info_cancel");
        tvMakeUp= findViewById(rootView,"xt_tv_order_info_make_up");
        order_info_states= findViewById(rootView,"xt_tv_order_info_states");
        order_name=findViewById(rootView,"xt_tv_order_name");
        order_amount=findViewById(rootView,"xt_tv_order_amount");
        order_number=findViewById(rootView,"xt_tv_order_number");
        order_time=findViewById(rootView,"xt_tv_order_time");
        // Container that receives one inflated row per successful payment log.
        pay_type=findViewById(rootView,"xt_ll_pay_type");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                showCancelOrderDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // With no arguments the empty bundle is used, so the order number comes out null instead
        // of the code failing on a null bundle.
        Bundle arg = getArguments() != null ? getArguments() : Bundle.EMPTY;
        String orderNumber = arg.getString(EXTRA_ORDER_NUMBER);
        ordernumber=orderNumber;
        // The request is only sent when a non-empty token is stored; otherwise only the login
        // toast appears and the views stay unfilled.
        String token= AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)){
            Map<String,String>params=new HashMap<>();
            params.put("token",token);
            params.put("ordernumber",orderNumber);
            ClientRequest.with()
                    .post(HostConstants.getSpendOrderDetail,params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogHelper.d("订单详情数据："+result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                String msg = jsonObject.optString("msg");
                                // Only code 1 counts as success; any other code shows a no-details
                                // toast, and the reply's msg is not used here.
                                if(code==1){
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    JSONObject jsonOrderInfo = jsonData.optJSONObject("orderInfo");
                                    orderBean= new OrderInfoBean();
                                    orderBean.setOrdernumber(jsonOrderInfo.optString("ordernumber"));
                                    orderBean.setGame_name(jsonOrderInfo.optString("game_name"));
                                    orderBean.setOrderamount(jsonOrderInfo.optString("orderamount"));
                                    orderBean.setStatus(jsonOrderInfo.optInt("status"));
                                    orderBean.setCreatetime(jsonOrderInfo.optString("createtime"));
                                    orderBean.setPayamount(jsonOrderInfo.optString("payamount"));
                                    orderBean.setNickname(jsonOrderInfo.optString("nickname"));
                                    // The goods list is only set when the array is present and
                                    // non-empty; otherwise the bean keeps whatever the list held
                                    // before.
                                    JSONArray orderGoods = jsonOrderInfo.optJSONArray("order_goods");
                                    if(orderGoods != null && orderGoods.length()>0){
                                        List<OrderInfoBean.OrderGoodsBean> orderGoodsList = new ArrayList<>();
                                        for (int i=0;i<orderGoods.length();i++){
                                            OrderInfoBean.OrderGoodsBean orderGoodsBean = new OrderInfoBean.OrderGoodsBean();
                                            orderGoodsBean.setName(orderGoods.optJSONObject(i).optString("name"));
                                            orderGoodsBean.setDetails(orderGoods.optJSONObject(i).optString("details"));
                                            orderGoodsList.add(orderGoodsBean);
                                        }
                                        orderBean.setOrder_goods(orderGoodsList);
                                    }
                                    // Payment logs are copied the same way, one bean per entry
                                    // with its method name, amount, number, status and time.
                                    JSONArray orderPayLogs = jsonOrderInfo.optJSONArray("order_pay_logs");
                                    if(orderPayLogs != null && orderPayLogs.length()>0){
                                        List<OrderInfoBean.OrderPayLogsBean> orderPayLogsList = new ArrayList<>();
                                        for (int i=0;i<orderPayLogs.length();i++){
                                            OrderInfoBean.OrderPayLogsBean orderPayLogsBean = new OrderInfoBean.OrderPayLogsBean();
                                            orderPayLogsBean.setPaycodename(orderPayLogs.optJSONObject(i).optString("paycodename"));
                                            orderPayLogsBean.setAmount(orderPayLogs.optJSONObject(i).optString("amount"));
                                            orderPayLogsBean.setPaynumber(orderPayLogs.optJSONObject(i).optString("paynumber"));
                                            orderPayLogsBean.setStatus(orderPayLogs.optJSONObject(i).optInt("status"));
                                            orderPayLogsBean.setCreatetime(orderPayLogs.optJSONObject(i).optString("createtime"));
                                            orderPayLogsList.add(orderPayLogsBean);
                                        }
                                        orderBean.setOrder_pay_logs(orderPayLogsList);
                                    }
                                    // Status 0 means pending payment and 2 means failed; both show
                                    // the operating bar and an accent-coloured amount. Status 1
                                    // means success and 4 means closed; both hide the bar and grey
                                    // the amount. Any other status matches no case, so this code
                                    // sets none of these views.
                                    switch (orderBean.getStatus()){
                                        case 0:
                                            Drawable drawable1= getDrawable("xt_order_wait");
                                            // setCompoundDrawables draws with the drawable's own
                                            // bounds, so they are set to its minimum size first;
                                            // with empty bounds the icon would not appear.
                                            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                                            order_info_states.setCompoundDrawables(drawable1, null, null, null);
                                            order_info_states.setText("待支付");
                                            // The button text is built the same way in every case,
                                            // e.g. payamount "6.00" gives "￥6.00 继续支付".
                                            tvMakeUp.setText("￥"+orderBean.getPayamount()+" 继续支付");
                                            llOperating.setVisibility(View.VISIBLE);
                                            order_amount.setTextColor(ResHelper.getColor(getActivity(),"xt_color_accent"));
                                            break;
                                        case 1:
                                            Drawable drawable2= getDrawable("xt_order_success");
                                            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                            order_info_states.setCompoundDrawables(drawable2, null, null, null);
                                            order_info_states.setText("交易成功");
                                            tvMakeUp.setText("￥"+orderBean.getPayamount()+" 继续支付");
                                            llOperating.setVisibility(View.GONE);
                                            order_amount.setTextColor(ResHelper.getColor(getActivity(),"xt_color_zi_hui"));
                                            break;
                                        case 2:
                                            Drawable drawable3= getDrawable("xt_order_fail");
                                            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                                            order_info_states.setCompoundDrawables(drawable3, null, null, null);
                                            order_info_states.setText("交易失败");
                                            tvMakeUp.setText("￥"+orderBean.getPayamount()+" 继续支付");
                                            llOperating.setVisibility(View.VISIBLE);
                                            order_amount.setTextColor(ResHelper.getColor(getActivity(),"xt_color_accent"));
                                            break;
                                        case 4:
                                            Drawable drawable= getDrawable("xt_order_cancel");
                                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                            order_info_states.setCompoundDrawables(drawable, null, null, null);
                                            order_info_states.setText("交易关闭");
                                            tvMakeUp.setText("￥"+orderBean.getPayamount()+" 继续支付");
                                            llOperating.setVisibility(View.GONE);
                                            order_amount.setTextColor(ResHelper.getColor(getActivity(),"xt_color_zi_hui"));
                                            break;
                                    }
                                    // The title uses the first goods item's name, and the amount
                                    // is shown with a leading minus, e.g. orderamount "6.00" is
                                    // shown as "-6.00".
                                    order_name.setText("购买游戏内"+orderBean.getOrder_goods().get(0).getName()+"商品");
                                    order_amount.setText("-"+orderBean.getOrderamount());
                                    order_number.setText(orderBean.getOrdernumber());
                                    order_time.setText(orderBean.getCreatetime());
                                    // Only logs with status 1 get a row, showing the method name
                                    // and amount. Rows are appended to pay_type without clearing
                                    // it first, so each successful load adds its rows after any
                                    // already there.
                                    if (orderBean.getOrder_pay_logs()!=null && orderBean.getOrder_pay_logs().size()>0){
                                        for (int i=0;i<orderBean.getOrder_pay_logs().size();i++){
                                            OrderInfoBean.OrderPayLogsBean orderPayLogsBean = orderBean.getOrder_pay_logs().get(i);
                                            if (orderPayLogsBean.getStatus()==1){
                                                View itemView=LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(),"xt_order_info_pay_type"), null);
                                                TextView order_info_pay_type= ResHelper.findViewById(itemView, "xt_order_info_pay_type");
                                                TextView order_info_pay_amount= ResHelper.findViewById(itemView, "xt_order_info_pay_amount");
                                                order_info_pay_type.setText(orderPayLogsBean.getPaycodename()+"：");
                                                order_info_pay_amount.setText("￥"+orderPayLogsBean.getAmount());
                                                pay_type.addView(itemView);
                                            }
                                        }
                                    }
                                }else {
                                    ToastHelper.show("暂无订单详情");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogHelper.e("订单详情数据解析异常");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Network errors and cancellations are only logged, with no message
                            // shown to the user.
                            LogHelper.e(ex.getMessage());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            LogHelper.e(cex.getMessage());
                        }
                    });
        }else {
            ToastHelper.show("请先登录");
        }

    }
    /**
     * Closes the dialog without sending any request.
     */
    private View.OnClickListener onCancelListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };

    /**
     * The dialog is dismissed before the cancel request is sent, so the request's outcome is
     * reported only through toasts.
     */
    private View.OnClickListener onConfirmListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (alertDialog != null) {
                alertDialog.dismiss();
                orderCancel();
            }
        }
    };


    /**
     * Sends the saved order number with order_type "spend" to the operate-order endpoint. The
     * login check works as in initData: without a token only the login toast is shown.
     */
    private void orderCancel() {
        String token= AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)){
            Map<String,String> params = new HashMap<>();
            params.put("token",token);
            params.put("ordernumber",ordernumber);
            params.put("order_type","spend");
            ClientRequest.with()
                    .post(HostConstants.operateOrder, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LogHelper.d("取消订单："+result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code=jsonObject.optInt("code");
                                String msg=jsonObject.optString("msg");
                                // The top-level code is read but ignored; the result depends on
                                // data.status, and a reply without data shows the message.
                                JSONObject jsonData=jsonObject.optJSONObject("data");
                                if (jsonData != null && jsonData.optInt("status")==1){
                                    ToastHelper.show("订单取消成功");
                                    // A cancelled order leaves the screen through the same
                                    // callback the toolbar uses for going back.
                                    if (onBackCallback != null) {
                                        onBackCallback.run();
                                    }
                                }else {
                                    ToastHelper.show(msg);
                                }

                            } catch (JSONException e) {
                                LogHelper.e(":取消订单数据解析异常");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            LogHelper.e(ex.getMessage());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            LogHelper.e(cex.getMessage());
                        }
                    });
        }else {
            ToastHelper.show("请先登录");
        }
    }

    /**
     * 显示取消订单dialog
     */
    private void showCancelOrderDialog() {
        // The dialog content comes from a layout looked up by name; the confirm and cancel views
        // are found inside it by name further down.
        View contentView = View.inflate(getActivity(),
                ResHelper.getLayout(getActivity(), "xt_dialog_order_cancel_confirm"),
                null);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(contentView)
                .create();

        alertDialog.show();

        Window window = alertDialog.getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // The dialog is sized from the shorter screen side. In landscape 2340x1080 the width is
        // (int)(1080*0.7f*1.1) = 831 and the height is 648. In portrait 1080x2340 the width is
        // (int)(1080*0.7f) = 756 and the height is 648.
        if(point.x>=point.y){
            window.getAttributes().width = (int)(point.y*0.7f*1.1);
            window.getAttributes().height = (int)(point.y*0.6f);
        }else{
            window.getAttributes().width = (int)((int)point.x*0.7f);
            window.getAttributes().height = (int)((int)point.x*0.6f);

        }

        window.setGravity(Gravity.CENTER);
        dialogSubmit = (TextView)ResHelper.findViewById(contentView,"xt_alert_dialog_tv_confirm_submit");
        dialogCancel = (TextView)ResHelper.findViewById(contentView,"xt_alert_dialog_tv_confirm_cancel");
        // The listeners are attached to views of the newly inflated content, so each new dialog
        // gets its own wiring.
        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancel.setOnClickListener(onCancelListener);
    }

    @Override
    protected String getLayoutResName() {
        // Layout resource looked up by name, as in the other fragments.
        return "xt_fragment_recharge_order_detail";
    }
}
