/*
 * Builds a non-cancellable agreement prompt on ActivityTracker's top activity, so it stays until a
 * button is pressed. Agree sends true and refuse sends false to the channel's onProtocolEnd, which
 * is the only way this dialog reports.
 */
package com.quatavan.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quatavan.android.core.ActivityTracker;
import com.quatavan.android.core.SdkManager;

/**
 * The SDK's own agreement dialog; agree or refuse goes to the channel's onProtocolEnd.
 */
public class ProtocolDialog {

    public ProtocolDialog() {
    }

    public void show() {
        new AlertDialog.Builder(ActivityTracker.getTopActivity())
                .setTitle("用户协议")
                .setMessage("请阅读并同意用户协议与隐私政策后开始游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog stores nothing itself; remembering the choice is left to
                        // onProtocolEnd.
                        SdkManager.getChannel().onProtocolEnd(true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkManager.getChannel().onProtocolEnd(false);
                    }
                })
                .show();
    }
}
