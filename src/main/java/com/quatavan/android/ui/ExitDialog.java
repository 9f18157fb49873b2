/*
 * Builds the dialog on ActivityTracker's top activity, so show() needs such an activity.
 * setCancelable(false) keeps the back key from closing it, so it stays open until one of the two
 * buttons reports to the channel's onExit(state).
 */
package com.quatavan.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.core.ActivityTracker;
import com.quatavan.android.core.SdkManager;

/**
 * Asks the player to confirm exit; confirm (success) or cancel (failure) goes to the channel's
 * onExit(state).
 */
public class ExitDialog {

    public ExitDialog() {
    }

    public void show() {
        new AlertDialog.Builder(ActivityTracker.getTopActivity())
                .setTitle("退出游戏")
                .setMessage("是否退出游戏")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkManager.getChannel().onExit(QuataVanState.ofSuccess(""));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkManager.getChannel().onExit(QuataVanState.ofFailure(""));
                    }
                })
                .show();
    }
}
