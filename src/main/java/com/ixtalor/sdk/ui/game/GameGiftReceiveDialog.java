/*
 * Shows a claimed gift code in a dialog whose width is a share of the screen width, with a button
 * that copies the code and closes the dialog. getInstance puts the code into the arguments and
 * shows a new instance under a fixed tag, and initData reads the code back and binds the copy
 * button. setDialogWindowSize runs from initData, onResume and onConfigurationChanged, so the
 * width follows the current orientation and screen size.
 */
package com.ixtalor.sdk.ui.game;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;

public class GameGiftReceiveDialog extends BaseDialogFragment {

    private static final String EXTRA_GIFT_CODE = "gift_code";

    public static GameGiftReceiveDialog getInstance(FragmentManager manager, String giftCodeText) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GIFT_CODE, giftCodeText);
        // The result of showDialog is cast back to this dialog type for the caller.
        return (GameGiftReceiveDialog) new GameGiftReceiveDialog().showDialog(manager, "GameGiftReceiveDialog", bundle);
    }

    private TextView giftCodeView;

    private TextView receiveView;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_gift_receive";
    }

    @Override
    protected void initView(View view) {
        giftCodeView = findViewById(view, "game_gift_receive_code");

        receiveView = findViewById(view, "game_gift_receive");

    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());

        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing argument leaves the code null, which is then both shown and copied.
        final String giftCode = bundle.getString(EXTRA_GIFT_CODE);

        giftCodeView.setText(giftCode);

        receiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(giftCode, new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
                // Closes the dialog right after starting the copy, allowing state loss so the
                // dismiss does not fail if the activity's state has already been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Width is 70% of the screen width in dp in portrait and 40% in any other orientation.
     * Example: 411 dp in portrait gives 287.7, which intValue cuts to 287 dp before it is
     * converted to pixels. Without a dialog the method does nothing.
     */
    private void setDialogWindowSize(Configuration newConfig) {
        if (getDialog() == null) {
            return;
        }

        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            Float dpWidth = newConfig.screenWidthDp * (isPortrait ? 0.7f : 0.4f);
            int dialogWindowWidth = DisplayHelper.dp2px(getActivity(), dpWidth.intValue());

            // 设置窗口大小
            dialogWindow.setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置窗体背景透明
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 设置窗口位置
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }
}
