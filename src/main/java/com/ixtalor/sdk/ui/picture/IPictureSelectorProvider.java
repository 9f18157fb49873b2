/*
 * show starts a pick that reports to the given callbacks; setOnActivityResult receives the host
 * activity's result arguments.
 */
package com.ixtalor.sdk.ui.picture;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdk.open.api.OnPictureSelectedCallbacks;

/**
 * 拍照或从相册选择图片
 */
public interface IPictureSelectorProvider {

    void setOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void show(Activity activity, OnPictureSelectedCallbacks callbacks);
}
