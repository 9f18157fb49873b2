/*
 * Toolbar whose title is a TextView child, read from the layout in the constructor and then
 * changed through setTitle and the setTitle methods for size, style and centring.
 */
package com.ixtalor.sdk.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toolbar;

/**
 * 顶部标题栏：返回箭头和标题
 * <p>
 * The title comes from android:title in the layout or from setTitle, the arrow from
 * android:navigationIcon; a layout without that icon shows no arrow. The title is a child view so
 * it can be centred over the whole bar.
 */
public class MaterialToolBar extends Toolbar {
    private final TextView titleView;

    public MaterialToolBar(Context context) {
        this(context, null);
    }

    public MaterialToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.toolbarStyle);
    }

    public MaterialToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaterialToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Index 0 of the array is title and 1 is titleTextColor, matching the getText(0) and
        // getColor(1, 0) reads below.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title, android.R.attr.titleTextColor});
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setText(a.getText(0));
        // Without titleTextColor the TextView keeps its theme's default colour.
        if (a.hasValue(1)) {
            titleView.setTextColor(a.getColor(1, 0));
        }
        // The TypedArray is pooled and must be recycled once read.
        a.recycle();
        // Toolbar.LayoutParams carries the gravity that setTitleCentered later changes.
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Toolbar's constructor calls this for android:title before the title view exists; that
     * title is read again in this class's constructor.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            // Not calling super means Toolbar never builds its own title view, so only titleView
            // shows a title.
            titleView.setText(title);
        }
    }

    /**
     * @param size 字号，sp
     */
    public void setTitleSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleCentered(boolean centered) {
        ((LayoutParams) titleView.getLayoutParams()).gravity =
                (centered ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL;
        titleView.requestLayout();
    }

    /**
     * @param style Typeface.BOLD等
     */
    public void setTitleStyle(int style) {
        // A null typeface keeps the default family and applies only the style.
        titleView.setTypeface(null, style);
    }
}
