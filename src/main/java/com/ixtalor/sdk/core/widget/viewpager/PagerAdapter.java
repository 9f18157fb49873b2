/*
 * Base class for page sources. Subclasses give the count, create and destroy page objects by
 * position and match views to them, while the pager drives every call. The package-private
 * viewPager link is set by ViewPager.setAdapter, and it is how notifyDataSetChanged reaches
 * dataSetChanged.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager的页面适配器
 * <p>
 * For each update the pager calls startUpdate, instantiateItem / destroyItem, setPrimaryItem and
 * then finishUpdate.
 */
public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    /**
     * dataSetChanged only checks for this value; any other value keeps the page under its old
     * position.
     */
    public static final int POSITION_NONE = -2;

    /**
     * The pager this adapter is set on; null until then, so notifyDataSetChanged is safe before.
     */
    ViewPager viewPager;

    public abstract int getCount();

    /**
     * Used at layout to place each child, so it must return true for the view of that object.
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * POSITION_NONE makes the pager destroy the page on a data change and create it again.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void startUpdate(ViewGroup container) {
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    /**
     * Makes the pager re-read the count and titles and repopulate.
     */
    public void notifyDataSetChanged() {
        if (viewPager != null) {
            viewPager.dataSetChanged();
        }
    }
}
