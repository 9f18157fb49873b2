/*
 * Static wrapper that loads a drawable through Context.getDrawable, which exists from API 21.
 */
package com.ixtalor.sdk.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Context 兼容方法
 */
public final class ContextCompat {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
