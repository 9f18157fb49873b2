/*
 * Shows one rebate application taken from the fragment's arguments. A list header carries the
 * game, title, amount, status icon and review notes; the middle rows carry only the optional
 * fields that are present; a footer carries the order number, amount, props and remarks, with copy
 * buttons. Create it with with(), so the item is in the arguments before initData reads it. The
 * host wires the back and resubmit callbacks. The resubmit button appears only for status 2.
 */
package com.ixtalor.sdk.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.model.OrderDetailItemText;
import com.ixtalor.sdk.ui.data.model.RebateApplyList;
import com.ixtalor.sdk.ui.order.adapter.RebateOrderDetailAdapter;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 返利订单详情界面
 */
public class RebateOrderDetailFragment extends BaseFragment {

    /**
     * 添加的 Extras 键
     */
    private static final String EXTRA_REBATE_ORDER = "rebate_order";

    /**
     * 实例化一个 RebateOrderDetailFragment
     *
     * @param item 初始化的参数
     * @return RebateOrderDetailFragment
     */
    public static RebateOrderDetailFragment with(RebateApplyList item) {
        // The item travels as a Parcelable under EXTRA_REBATE_ORDER, the same key initData reads.
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_REBATE_ORDER, item);

        RebateOrderDetailFragment fragment = new RebateOrderDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the label and value rows built by getOrderDetailTextList.
     */
    private final RebateOrderDetailAdapter adapter = new RebateOrderDetailAdapter();

    private TextView submitButton;

    /**
     * While this is null, the toolbar's navigation tap does nothing.
     */
    private Runnable onBackCallback;
    private ListView listView;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    /**
     * Receives the same item this screen displays, so the host can open a resubmit form for it.
     */
    private OnConsumer<RebateApplyList> onResubmitApplyCallback;

    public void setOnResubmitApplyCallback(OnConsumer<RebateApplyList> onResubmitApplyCallback) {
        this.onResubmitApplyCallback = onResubmitApplyCallback;
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "order_detail_toolbar");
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

        this.listView = findViewById(view, "order_detail_list");
        this.submitButton = findViewById(view, "rebate_order_resubmit");
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle when there are no arguments. Every later step reads the
        // item, so the fragment must be created through with().
        Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final RebateApplyList item = arguments.getParcelable(EXTRA_REBATE_ORDER);

        // 加入头信息
        listView.addHeaderView(createHeaderView(item));
        // 添加尾信息
        listView.addFooterView(createFooterView(item));
        // Header and footer are added before setAdapter; older Android versions require headers to
        // be added before the adapter is set.
        listView.setAdapter(adapter);
        // Only fields with non-empty values become rows, so the list can be empty.
        adapter.setDataChanged(getOrderDetailTextList(item));
        // Status 2 is the rejected case in setOrderHeaderDetail, and only a rejected application
        // shows the resubmit button.
        this.submitButton.setVisibility(item.getStatus() == 2 ? View.VISIBLE : View.GONE);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onResubmitApplyCallback != null) {
                    // Passes the final item captured from initData, not a fresh copy.
                    onResubmitApplyCallback.accept(item);
                }
            }
        });
    }

    /**
     * 头部信息
     *
     * @param item 返利订单
     * @return View
     */
    private View createHeaderView(RebateApplyList item) {
        // Inflating with a null parent means the layout parameters on the root of the XML are not
        // applied.
        View view = LayoutInflater.from(getActivity())
                .inflate(ResHelper.getLayout(getActivity(), "xt_item_rebate_order_detail_header"), null);
        TextView gameName = findViewById(view, "rebate_order_game_name");
        // An empty or missing game name is shown as an empty string.
        gameName.setText(TextHelper.isNotEmpty(item.getGameName()) ? item.getGameName() : "");
        ImageView gameLogo = findViewById(view, "rebate_order_game_logo");
        ImageManagerImpl.with().bind(gameLogo, item.getIcon());

        TextView title = findViewById(view, "rebate_order_title");
        title.setText(item.getTitle());

        TextView orderMoney = findViewById(view, "rebate_order_money");
        // Rounding down to two decimals truncates; for example, 12.349 shows as 12.34 rather than
        // 12.35.
        orderMoney.setText(getOrderAmount(
                BigDecimalHelper.getCurrencySymbol(),
                BigDecimalHelper.formatAmount(BigDecimalHelper.format(item.getRechargeMoney()), 2, RoundingMode.DOWN)
        ));

        ImageView orderStatus = findViewById(view, "rebate_order_status");

        LinearLayout orderRemarksContainer = findViewById(view, "rebate_order_detail_remarks_container");
        // The remarks block and its time row below are both tied to the same isShowAdminRemarks
        // flag.
        orderRemarksContainer.setVisibility(item.isShowAdminRemarks() ? View.VISIBLE : View.GONE);

        TextView orderRemarks = findViewById(view, "rebate_order_detail_remarks");

        TextView orderRemarksText = findViewById(view, "rebate_order_detail_remarks_text");
        orderRemarksText.setText(item.getAdminRemarks());

        LinearLayout orderRemarksTime = findViewById(view, "rebate_order_detail_remarks_time");
        orderRemarksTime.setVisibility((item.isShowAdminRemarks() ? View.VISIBLE : View.GONE));

        TextView orderRemarksCopy = findViewById(view, "rebate_order_detail_copy");
        orderRemarksCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the admin remarks as plain text; the toast appears only when the helper
                // runs the callback.
                TextHelper.plainText(item.getAdminRemarks(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });

        TextView completedTime = findViewById(view, "rebate_order_detail_completed_time");
        TextView completedTip = findViewById(view, "rebate_order_detail_completed_status");
        completedTime.setText(item.getUpdateTime());

        // The status sets the icon and the labels above the remarks and time, while the text
        // itself was set above.
        setOrderHeaderDetail(orderStatus, orderRemarks, completedTip, item);
        return view;
    }

    /**
     * 获取金额样式 (两个尺寸)
     *
     * @param currency 货币符号
     * @param amount   金额
     * @return SpannableString
     */
    private SpannableString getOrderAmount(String currency, String amount) {
        // For example, "¥" plus "12.34" gives "¥12.34": index 0 to 1 is drawn at 0.6 size, and 1
        // to 6 at full size.
        String moneyText = currency + amount;

        // 设置两种尺寸的字体
        SpannableString spannableString = new SpannableString(moneyText);
        RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.6F);
        // A relative size of 1.0 leaves the amount at the view's own text size; only the currency
        // symbol shrinks.
        RelativeSizeSpan largeSizeSpan = new RelativeSizeSpan(1.0F);

        // 小号 货币
        spannableString.setSpan(smallSizeSpan, 0, currency.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 大号 金额
        spannableString.setSpan(largeSizeSpan, currency.length(), moneyText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * 信息详情
     *
     * @param imageView    状态
     * @param infoTitle    标题
     * @param infoTip      标题提示
     * @param rebateOrder 返利订单
     */
    private void setOrderHeaderDetail(ImageView imageView, TextView infoTitle, TextView infoTip,
                                      RebateApplyList rebateOrder) {
        Activity activity = getActivity();
        // Codes 0 to 3 are pending, approved, rejected and granted; any other value clears both
        // labels and the icon.
        switch (rebateOrder.getStatus()) {
            // 待审核
            case 0:
                // A pending application has no review yet, so both labels are blank.
                infoTitle.setText("");
                infoTip.setText("");
                imageView.setImageResource(ResHelper.getDrawable(activity, "xt_icon_rebate_order_pending"));
                break;
            // 审核通过
            case 1:
                infoTitle.setText("审核备注");
                infoTip.setText("审核时间");
                imageView.setImageResource(ResHelper.getDrawable(activity, "xt_icon_rebate_order_wait_grant"));
                break;
            // 驳回
            case 2:
                infoTitle.setText("驳回原因");
                infoTip.setText("驳回时间");
                imageView.setImageResource(ResHelper.getDrawable(activity, "xt_icon_rebate_order_rejected"));
                break;
            // 发放
            case 3:
                infoTitle.setText("完成备注");
                infoTip.setText("发放时间");
                imageView.setImageResource(ResHelper.getDrawable(activity, "xt_icon_rebate_order_grant"));
                break;
            default:
                infoTitle.setText("");
                infoTip.setText("");
                // Resource id 0 clears the image.
                imageView.setImageResource(0);
                break;
        }
    }

    /**
     * 转换为 OrderDetailItemText 列表
     *
     * @param item 返利订单
     * @return List
     */
    public List<OrderDetailItemText> getOrderDetailTextList(RebateApplyList item) {
        // Rows come in a fixed order, and each one is skipped when its value is empty.
        final List<OrderDetailItemText> list = new ArrayList<>();
        if (TextHelper.isNotEmpty(item.getNickname())) {
            list.add(OrderDetailItemText.create("充值小号", item.getNickname()));
        }
        if (TextHelper.isNotEmpty(item.getGameServer())) {
            list.add(OrderDetailItemText.create("游戏区服", item.getGameServer()));
        }
        if (TextHelper.isNotEmpty(item.getRoleName())) {
            list.add(OrderDetailItemText.create("角色名称", item.getRoleName()));
        }
        if (TextHelper.isNotEmpty(item.getRoleId())) {
            list.add(OrderDetailItemText.create("角色ID", item.getRoleId()));
        }
        if (TextHelper.isNotEmpty(item.getCreateTime())) {
            list.add(OrderDetailItemText.create("创建时间", item.getCreateTime()));
        }
        return list;
    }

    /**
     * 底部信息
     *
     * @param item 返利订单
     * @return View
     */
    private View createFooterView(final RebateApplyList item) {
        View view = LayoutInflater.from(getActivity())
                .inflate(ResHelper.getLayout(getActivity(), "xt_item_rebate_order_detail_footer"), null);
        TextView orderNo = findViewById(view, "order_detail_no");
        // The same order number is copied by the button below.
        orderNo.setText(item.getBtOrderNumber());
        TextView copy = findViewById(view, "order_detail_copy");
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(item.getBtOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });
        // 订单金额
        TextView rechargeMoney = findViewById(view, "order_recharge_amount");
        // When there is no recharge amount, the view keeps whatever its layout defines.
        if (TextHelper.isNotEmpty(item.getRechargeMoney())) {
            // Two decimals with RoundingMode.DOWN, the same as the header; the extra boolean is
            // passed through to the helper unchanged.
            String text = BigDecimalHelper.formatAmount(BigDecimalHelper.format(item.getRechargeMoney()), 2, true, RoundingMode.DOWN);
            rechargeMoney.setText(String.format("%s%s", BigDecimalHelper.getCurrencySymbol(), text));
        }

        // 订单道具
        TextView orderProp = findViewById(view, "order_prop_content");
        TextView orderPropCopy = findViewById(view, "order_prop_copy");
        // 订单道具展示
        String applyProp = item.getApplyProp();
        if (TextHelper.isNotEmpty(applyProp)) {
            // The regex removes every space, not just repeated ones, so "gold x 10" becomes
            // "goldx10"; trim then removes any other leading or trailing whitespace.
            applyProp = applyProp.replaceAll(" +", "").trim();
        } else {
            // A missing value becomes "", so the copy handler receives an empty string rather than
            // null.
            applyProp = "";
        }
        // An empty value leaves the view's layout text in place.
        if (TextHelper.isNotEmpty(applyProp)) {
            orderProp.setText(applyProp);
        }

        // A final copy lets the anonymous listener capture the cleaned value.
        final String applyPropContent = applyProp;
        orderPropCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(applyPropContent, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });

        // 订单备注
        LinearLayout orderRemarksContainer = findViewById(view, "order_remarks_container");
        TextView orderRemarks = findViewById(view, "order_remarks_text");
        TextView orderRemarksCopy = findViewById(view, "order_remarks_copy");
        // Remarks get the same space removal as the props, and the whole remarks block is hidden
        // when the result is empty.
        String remarksText = TextHelper.isNotEmpty(item.getRemarks())
                ? item.getRemarks().replaceAll(" +", "").trim()
                : "";
        if (TextHelper.isNotEmpty(remarksText)) {
            orderRemarksContainer.setVisibility(View.VISIBLE);
            orderRemarks.setText(remarksText);
        } else {
            orderRemarksContainer.setVisibility(View.GONE);
        }
        // The copy button is wired even when the block is hidden, and it copies the cleaned text.
        final String remarks = remarksText;
        orderRemarksCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(remarks, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功!");
                    }
                });
            }
        });
        return view;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_rebate_order_detail";
    }
}
