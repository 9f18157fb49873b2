/*
 * Receives the final image as a File after showPicture.
 */
package com.ixtalor.sdk.open.api;

import java.io.File;

/**
 * 拍照或相册选择（裁剪后）的图片
 */
public interface OnPictureSelectedCallbacks extends OnBaseCallbacks {

    void onResult(File file);
}
