/*
 * Collects order details typed by the user into an OrderBody and hands it to a caller-supplied
 * callback. show attaches a new instance to the activity's fragment manager, and initView binds
 * the seven input fields and the close and confirm buttons. Confirm dismisses the dialog, then
 * createGameOrder reads every field, fills the order and invokes the callback. The callback must
 * therefore be set before the user confirms, or the order is discarded.
 */
package com.ixtalor.sdk.ui.goods;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.data.OrderBody;

/**
 * 商品配置对话框
 */
public class RechargeEditDialog extends BaseDialogFragment {

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_game_order_edit";
    }

    /**
     * Returns null when there is no activity; otherwise returns the result of showDialog cast to
     * this type.
     */
    public static RechargeEditDialog show(Activity activity) {
        if (activity == null) {
            return null;
        }
        RechargeEditDialog dialog = new RechargeEditDialog();
        return (RechargeEditDialog) dialog.showDialog(activity.getFragmentManager());
    }

    private EditText goodsNameEdit;
    private EditText goodsDescriptionEdit;
    private EditText goodsPriceEdit;
    private EditText serviceIdEdit;
    private EditText serviceNameEdit;
    private EditText roleIdEdit;
    private EditText roleNameEdit;

    @Override
    protected void initView(View view) {
        findViewById(view, "game_order_edit_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        goodsNameEdit = (EditText)findViewById(view, "game_order_edit_goods_name");
        goodsDescriptionEdit = (EditText)findViewById(view, "game_order_edit_goods_description");
        goodsPriceEdit = (EditText)findViewById(view, "game_order_edit_goods_price");
        serviceIdEdit = (EditText)findViewById(view, "game_order_edit_service_id");
        serviceNameEdit = (EditText)findViewById(view, "game_order_edit_service_name");
        roleIdEdit = (EditText)findViewById(view, "game_order_edit_role_id");
        roleNameEdit = (EditText)findViewById(view, "game_order_edit_role_name");
        TextView confirmView = (TextView)findViewById(view, "game_order_edit_confirm");
        // The selected state lets a state-list background or text color show this button as
        // active.
        confirmView.setSelected(true);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field references stay assigned after dismissal, so createGameOrder can still
                // read their text.
                dismissAllowingStateLoss();
                createGameOrder();
            }
        });
    }

    private void createGameOrder() {
        OrderBody gameOrder = new OrderBody();
        String goodsNameText = TextHelper.getEditText(goodsNameEdit);
        String goodsDescriptionText = TextHelper.getEditText(goodsDescriptionEdit);
        // The price text passes through BigDecimalHelper.format and is stored as a Number rather
        // than a string.
        Number goodsPriceText = BigDecimalHelper.format(TextHelper.getEditText(goodsPriceEdit));
        String serviceIdText = TextHelper.getEditText(serviceIdEdit);
        String serviceNameText = TextHelper.getEditText(serviceNameEdit);
        String roleIdText = TextHelper.getEditText(roleIdEdit);
        String roleNameText = TextHelper.getEditText(roleNameEdit);
        gameOrder.setProductName(goodsNameText);
        gameOrder.setProductDesc(goodsDescriptionText);
        gameOrder.setProductPrice(goodsPriceText);
        // The CP number is the current time in milliseconds as a string, taken at the moment of
        // confirming.
        gameOrder.setCpNumber(String.valueOf(System.currentTimeMillis()));
        gameOrder.setGameServerId(serviceIdText);
        gameOrder.setGameServerName(serviceNameText);
        gameOrder.setRoleId(roleIdText);
        gameOrder.setRoleName(roleNameText);
        if (onPayCallback != null) {
            onPayCallback.call(gameOrder);
        }
    }

    /**
     * Receives the finished order; when null, the order is built and then dropped.
     */
    private Callback.Callable<OrderBody> onPayCallback;

    public void setOnPayCallback(Callback.Callable<OrderBody> callable) {
        this.onPayCallback = callable;
    }

}
