package com.ixtalor.sdk.core.image;

/**
 * 图片加载选项：加载中与加载失败时显示的图片资源，0 表示清空
 */
public class ImageOptions {
    private final int loadingResId;
    private final int failureResId;

    public ImageOptions(int loadingResId, int failureResId) {
        this.loadingResId = loadingResId;
        this.failureResId = failureResId;
    }

    public int getLoadingResId() {
        return loadingResId;
    }

    public int getFailureResId() {
        return failureResId;
    }
}
