/*
 * An ImageView that shows the application's launcher icon, loaded from the package manager when
 * the view is built.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * The icon inside the floating ball: the app's logo.
 */
public class BRFloating extends ImageView {

    public BRFloating(Context context) {
        super(context);
        setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
    }
}
