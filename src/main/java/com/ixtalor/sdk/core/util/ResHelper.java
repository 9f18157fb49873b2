/*
 * Looks up the running app's resources by name rather than by generated constants, passing each
 * name and type to Resources.getIdentifier under the context's package name.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.view.View;

/**
 * 资源查找，按名称在应用包名下查找资源
 * <p>
 * An unknown name gives the id 0, so it fails only where the id is used.
 */
public final class ResHelper {

    private static int getIdentifier(Context context, String name, String type) {
        // type is the resource type name such as layout or drawable; a name with no match returns
        // 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * @return 颜色值（不是资源id），未知名称返回0
     */
    public static int getColor(Context context, String name) {
        int id = getIdentifier(context, name, "color");
        // Checking for 0 first turns an unknown colour name into 0 instead of a lookup failure.
        return id == 0 ? 0 : context.getColor(id);
    }

    public static String getString(Context context, String name) {
        // Unlike getColor, this and the next two pass the id straight on, so an unknown name makes
        // the lookup throw Resources.NotFoundException.
        return context.getString(getIdentifier(context, name, "string"));
    }

    public static String[] getStringArray(Context context, String name) {
        return context.getResources().getStringArray(getIdentifier(context, name, "array"));
    }

    /**
     * @return 像素尺寸
     */
    public static int getDimen(Context context, String name) {
        return context.getResources().getDimensionPixelSize(getIdentifier(context, name, "dimen"));
    }

    /**
     * An unknown id name finds no view and gives null.
     */
    public static <T extends View> T findViewById(View root, String idName) {
        // The view type comes from the caller's variable, so a wrong type fails with
        // ClassCastException at the assignment.
        return root.findViewById(getId(root.getContext(), idName));
    }
}
