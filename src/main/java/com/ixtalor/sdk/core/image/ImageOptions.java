package com.ixtalor.sdk.core.image;

/**
 * 图片加载选项；callers only pass the default one, which sets no placeholder image
 */
public class ImageOptions {
}
