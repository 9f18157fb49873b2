/*
 * Builds a row of text tabs inside a horizontal scroll view, one tab per page of a bound
 * ViewPager, and draws a line under the tab of the pager's current page. setupWithViewPager
 * subscribes to page selection and adapter changes. Each adapter change rebuilds the tabs from the
 * stored style fields and the page titles. Each selection updates the selected flags, scrolls the
 * bar in scrollable mode and redraws. Tapping a tab moves the pager, and the resulting page change
 * comes back through selectTab.
 */
package com.ixtalor.sdk.core.widget.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.widget.viewpager.PagerAdapter;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

/**
 * 与ViewPager绑定的文字标签栏，选中的标签下方显示指示线
 * <p>
 * Style setters only store values; they take effect when the tabs are built, which happens each
 * time the bound pager gets an adapter or its data changes.
 */
public class TabLayout extends HorizontalScrollView {
    /**
     * In scrollable mode tabs wrap their text and the bar scrolls to centre the selected one; in
     * fixed mode tabs share the width equally by weight.
     */
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;

    /**
     * The scroll view's only child. It holds the tab TextViews in page order, so a child's index
     * is its page position.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;

    private int tabMode = MODE_FIXED;
    private int tabGravity = GRAVITY_FILL;
    private boolean indicatorFullWidth = true;
    private float tabTextSize;
    private int tabPaddingStart;
    private int tabPaddingEnd;
    private ColorStateList tabTextColors;
    private int indicatorHeight;
    /**
     * Set once an explicit indicator colour is given, so later text colour changes no longer
     * recolour the line.
     */
    private boolean hasIndicatorColor;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the bar's width, which fixed mode's zero-width weighted tabs need
        // in order to get any width at all.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The default of 14sp is converted to pixels because buildTabs applies it as a pixel size.
        // The indicator defaults to 2dp, for example 3px at density 1.5.
        tabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setTabMode(int mode) {
        this.tabMode = mode;
    }

    public void setTabGravity(int gravity) {
        this.tabGravity = gravity;
    }

    /**
     * @param fullWidth false时指示线与文字等宽
     */
    public void setTabIndicatorFullWidth(boolean fullWidth) {
        this.indicatorFullWidth = fullWidth;
        invalidate();
    }

    /**
     * @param size px
     */
    public void setTabTextSize(float size) {
        this.tabTextSize = size;
    }

    public void setTabPaddingStart(int padding) {
        this.tabPaddingStart = padding;
    }

    public void setTabPaddingEnd(int padding) {
        this.tabPaddingEnd = padding;
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        // ColorStateList takes the first state set that matches, so the selected entry must come
        // before the empty set, which matches every tab.
        tabTextColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor});
        if (!hasIndicatorColor) {
            indicatorPaint.setColor(selectedColor);
        }
    }

    public void setSelectedTabIndicatorHeight(int height) {
        this.indicatorHeight = height;
        invalidate();
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        hasIndicatorColor = true;
        invalidate();
    }

    public void setupWithViewPager(ViewPager pager) {
        this.viewPager = pager;
        // Page listeners are added, but the adapter listener replaces any earlier one, so only the
        // last bar set up on a pager follows its adapter changes.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        pager.setOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(PagerAdapter adapter) {
                buildTabs(adapter);
            }
        });
        if (pager.getAdapter() != null) {
            buildTabs(pager.getAdapter());
        }
    }

    /**
     * One text tab per page, labelled with the page title; tapping a tab moves the pager.
     */
    private void buildTabs(PagerAdapter adapter) {
        tabStrip.removeAllViews();
        // Centre gravity only shows when the tabs together are narrower than the strip.
        tabStrip.setGravity(tabGravity == GRAVITY_CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setPaddingRelative(tabPaddingStart, 0, tabPaddingEnd, 0);
            if (tabTextColors != null) {
                tab.setTextColor(tabTextColors);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position, true);
                }
            });
            tabStrip.addView(tab, tabMode == MODE_FIXED
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // New tab views start unselected, and setAdapter resets the page without firing
        // onPageSelected, so the selection is restored here.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = tabStrip.getChildAt(position);
        if (tab != null && tabMode == MODE_SCROLLABLE) {
            // Centres the tab: with left 300, width 100 and a 400-wide bar, the scroll goes to 300
            // - 150 = 150, putting the tab at 150 to 250 of the visible area.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt returns null for an out-of-range index, so nothing is drawn with no pager or
        // no tabs. Drawing after super puts the line on top of the tabs.
        TextView tab = (TextView) tabStrip.getChildAt(viewPager == null ? -1 : viewPager.getCurrentItem());
        if (tab == null) {
            return;
        }
        // The canvas uses scrolled content coordinates, so the line moves with the tabs. It jumps
        // when the current page changes and does not follow a drag.
        float left = tabStrip.getLeft() + tab.getLeft();
        float right = left + tab.getWidth();
        if (!indicatorFullWidth) {
            float textWidth = tab.getPaint().measureText(tab.getText().toString());
            // Centres the line between the padded edges: left 0, width 200, padding 20 on each
            // side and text 60 give a centre of 100 and a line from 70 to 130.
            float center = (left + tab.getPaddingLeft() + right - tab.getPaddingRight()) / 2;
            left = center - textWidth / 2;
            right = center + textWidth / 2;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
