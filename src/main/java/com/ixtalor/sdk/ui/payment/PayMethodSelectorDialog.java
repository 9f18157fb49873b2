/*
 * Lets the user pick a payment channel in a bottom-anchored dialog and hands the chosen server
 * entry back through a callback. The options come from the arguments Bundle built by toBundle or,
 * when that is absent, from a token-authenticated server request. setPayMethodList keeps the raw
 * server entries in payMethodList and builds display items only for the enabled alipay and wechat
 * entries. The list hides wechat until the "more" row is tapped. On confirm, the adapter's
 * selected item is mapped back to its server entry by findPayMethodByMethod.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.PayMethod;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.payment.adapter.PayMethodListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付方式选择弹窗
 */
public class PayMethodSelectorDialog extends BaseDialogFragment {
    // 存支付方式列表
    private static final String EXTRA_PAY_METHOD_LIST = "pay_method_list";

    // 支付方式列表适配器
    private final PayMethodListAdapter adapter = new PayMethodListAdapter();
    // 已开启的支付方式列表
    private final List<PayMethod> currentPayMethodList = new ArrayList<>();
    // 所有支付方式列表
    private final List<PayMethodOptions.PayList> payMethodList = new ArrayList<>();

    private Callback.Callable<PayMethodOptions.PayList> onCallback;

    /**
     * Callers use this to build the dialog's arguments; with the options stored as a Parcelable,
     * initData can skip the network request.
     */
    public static Bundle toBundle(PayMethodOptions resultBody) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PAY_METHOD_LIST, resultBody);

        return bundle;
    }

    public void setOnCallback(Callback.Callable<PayMethodOptions.PayList> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        // 初始化支付列表
        ListView payListView = findViewById(view, "pay_method_list");
        // Tapping a row only moves the check mark inside the adapter; nothing is reported until
        // confirm is pressed.
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setItemCheck(position);
            }
        });
        payListView.setAdapter(adapter);

        // 查看更多支付方式
        final LinearLayout morePayMethodArrow = findViewById(view, "pay_method_more");
        morePayMethodArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row hides itself after one tap, because the full list, including wechat, is
                // shown from then on.
                morePayMethodArrow.setVisibility(View.GONE);
                // 显示所有支付方式
                adapter.setDataChanged(currentPayMethodList);
            }
        });

        // 取消支付
        findViewById(view, "pay_method_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a plain dismiss with no callback, so the caller gets no report that the
                // user cancelled.
                dismiss();
            }
        });

        // 确认支付
        View payMethodSubmit = findViewById(view, "pay_method_confirm");
        ViewHelper.setSingleClick(payMethodSubmit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's display item is mapped back by its mode to the server entry,
                // because the callback hands out the raw server entry.
                PayMethodOptions.PayList payMethodEntity = findPayMethodByMethod(adapter.getSelected());
                // 判断用户是否选择一种支付方式
                if (payMethodEntity == null) {
                    ToastHelper.show("请选择一种支付方式!");
                    return;
                }

                // 回调到外层
                if (onCallback != null) {
                    // The report comes first and the dismissal second, and both happen only when a
                    // callback is set.
                    onCallback.call(payMethodEntity);
                    dismissAllowingStateLoss();
                }
            }
        });

        // The detach callback is empty; only attaching to a window triggers a resize.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) { }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // newConfig is used instead of the current resources because the new orientation is what
        // decides the width.
        refreshWindowSize(newConfig);
    }

    /**
     * 调整弹窗大小以适应不同屏幕和设备方向
     */
    private void refreshWindowSize(Configuration configuration) {
        // The method returns early when the host activity has no window; otherwise it resets the
        // gravity and width on every call.
        if (getActivity().getWindow() == null) return;

        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // Unlike the dp-based completion dialog, this scales the raw screen width: 1080 gives 1080
        // in portrait, and 2400 gives 1800 in landscape, with intValue dropping any fraction.
        double widthRate;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthRate = 1f; // 竖屏模式
        } else {
            widthRate = 0.75; // 横屏模式
        }

        // 设置弹窗大小
        Number windowWidth = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), widthRate);
        setDialogWidthAndHeight(windowWidth.intValue(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initData() {
        // This sets a plain bottom gravity at first; refreshWindowSize later adds horizontal
        // centering.
        setGravity(Gravity.BOTTOM);

        // 获取所有支付方式（优先使用传入的参数，否则从服务器获取）
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // Options that are not null skip the network request entirely.
        PayMethodOptions payMethods = bundle.getParcelable(EXTRA_PAY_METHOD_LIST);
        if (payMethods != null) {
            setPayMethodList(payMethods);
        } else {
            getPayMethodList();
        }
    }

    /**
     * 从服务器获取所有支付方式
     */
    private void getPayMethodList() {
        // Without a stored token, no request is sent, and the list stays empty with no message
        // shown.
        String token = AccountManager.with().getToken();
        if (TextHelper.isNotEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);

            ClientRequest.with().post(HostConstants.getPayList, params, new Callback.PrepareCallback<String, ResultBody<PayMethodOptions>>() {
                @Override
                public ResultBody<PayMethodOptions> prepare(String result) throws Throwable {
                    // The raw response string is parsed into a ResultBody here, before onSuccess
                    // receives it.
                    return PayMethodOptions.format(result);
                }

                @Override
                public void onSuccess(ResultBody<PayMethodOptions> result) {
                    // A code of 1 means success; any other code shows the server's message and
                    // leaves the current list unchanged.
                    if (result.getCode() == 1) {
                        setPayMethodList(result.getData());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failure and cancellation both show the same generic network toast and log
                    // the message.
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
     * 设置支付列表数据：筛选已开启的支付方式
     */
    private void setPayMethodList(PayMethodOptions result) {
        // Clearing before refilling makes repeated calls replace the data instead of appending to
        // it; a null result or a null list leaves both lists empty.
        if (!payMethodList.isEmpty()) payMethodList.clear();
        payMethodList.addAll(result != null && result.getPayList() != null ? result.getPayList() : Collections.<PayMethodOptions.PayList>emptyList());

        currentPayMethodList.clear();
        // Only entries whose code matches one of the two known constants and whose status is
        // enabled become display items, in server order; a duplicated code yields a duplicated
        // item.
        for (PayMethodOptions.PayList payMethod : payMethodList) {
            if (payMethod.getPayCode().equals(Constant.PAYMENT_METHOD_ALIPAY) && payMethod.isPayStatus()) {
                // The alipay entry starts out checked. findPayMethodByMethod relies on the same
                // pairing of modes and pay codes.
                currentPayMethodList.add(PayMethod.newBuilder(PayMethod.ALI_PAY)
                        .setIcon(ResHelper.getDrawable(getActivity(), "xt_icon_alipay"))
                        .setTitle("支付宝支付")
                        .setChecked(true)
                        .build());
            } else if (payMethod.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT) && payMethod.isPayStatus()) {
                // The wechat item is built unchecked, unlike alipay.
                currentPayMethodList.add(PayMethod.newBuilder(PayMethod.WECHAT_PAY)
                        .setIcon(ResHelper.getDrawable(getActivity(), "xt_icon_wechat"))
                        .setTitle("微信支付")
                        .build());
            }
        }

        // 默认不显示微信支付
        List<PayMethod> dataList = new ArrayList<>();
        // For example, if the server returns enabled alipay and wechat entries,
        // currentPayMethodList holds both, but dataList shows only alipay until "more" is tapped.
        for (PayMethod payMethod : currentPayMethodList) {
            if (payMethod.getMode() != PayMethod.WECHAT_PAY) {
                dataList.add(payMethod);
            }
        }
        adapter.setDataChanged(dataList);
    }

    /**
     * 根据支付渠道在列表中找到对应支付方式
     */
    private PayMethodOptions.PayList findPayMethodByMethod(PayMethod payMethod) {
        // Returns the first server entry whose code matches the selected mode, without rechecking
        // its enabled status; with [alipay, wechat] and WECHAT_PAY selected, the first item fails
        // both tests and the second matches.
        for (PayMethodOptions.PayList item : payMethodList) {
            if (item.getPayCode().equals(Constant.PAYMENT_METHOD_ALIPAY) && payMethod.getMode() == PayMethod.ALI_PAY) {
                return item;
            } else if (item.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT) && payMethod.getMode() == PayMethod.WECHAT_PAY) {
                return item;
            }
        }

        // With no match the method returns null, which the confirm handler turns into the "choose
        // a method" toast.
        return null;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_method_selector";
    }
}
