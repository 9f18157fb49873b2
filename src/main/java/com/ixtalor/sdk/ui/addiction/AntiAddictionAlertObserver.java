/*
 * Reports which of an alert screen's two buttons was tapped, passing that screen's activity.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;

/**
 * 防沉迷提示Activity的按钮点击，回到打开它的Builder
 */
public interface AntiAddictionAlertObserver {

    void onCancelClick(Activity activity);

    void onConfirmClick(Activity activity);
}
