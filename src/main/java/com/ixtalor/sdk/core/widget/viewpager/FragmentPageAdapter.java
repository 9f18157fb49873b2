/*
 * Feeds a pager with android.app.Fragment pages built from a list of OnFragmentResult factories.
 * setDataChanged replaces the list and bumps a generation counter that is built into each fragment
 * tag. Because getItemPosition answers POSITION_NONE, every live page is rebuilt after a change.
 * instantiateItem and destroyItem queue attach, add, detach or remove steps on one shared
 * FragmentTransaction, which finishUpdate commits. setPrimaryItem tracks the one fragment whose
 * menu is shown and which is marked visible to the user.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentPageAdapter extends PagerAdapter {
    /**
     * Page factories in pager order, one page per entry; getCount, getPageTitle and
     * instantiateItem read it by position.
     */
    public final List<OnFragmentResult> currentList = new ArrayList<>();
    private final FragmentManager mFragmentManager;
    /**
     * Shared by every instantiateItem and destroyItem call of one update pass; it is created
     * lazily and set back to null by finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    /**
     * True only while finishUpdate is committing, so a nested finishUpdate during that commit
     * skips committing.
     */
    private boolean mExecutingFinishUpdate;
    /**
     * Tag suffix that starts at 0, which adds no suffix to the tag.
     */
    private int mGeneration;

    public FragmentPageAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public FragmentPageAdapter setDataChanged(OnFragmentResult... items) {
        return setDataChanged(Arrays.asList(items));
    }

    public FragmentPageAdapter setDataChanged(List<OnFragmentResult> items) {
        // The counter moves only when a non-empty list is replaced, so the first fill keeps tags
        // without a suffix; new tags then miss the old fragments, and fresh ones are created from
        // the new items.
        if (!currentList.isEmpty()) {
            mGeneration++;
        }
        currentList.clear();
        currentList.addAll(items);
        notifyDataSetChanged();
        return this;
    }

    /**
     * Calls createTitle on each item in list order; an empty list gives an empty result.
     */
    public List<String> getTitles() {
        List<String> titles = new ArrayList<>();
        for (OnFragmentResult item : currentList) {
            titles.add(item.createTitle());
        }
        return titles;
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Always POSITION_NONE, so every notifyDataSetChanged destroys and re-instantiates all
        // live pages instead of keeping any.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object fragment) {
        // A page view belongs to the fragment whose root view it is.
        return ((Fragment) fragment).getView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return currentList.get(position).createTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // The tag depends on container id, position and the data generation, so after
        // setDataChanged a position gets a fragment created from the new item.
        String name = makeFragmentName(container.getId(), position);

        // A fragment under this tag exists when it was detached earlier in the same generation, so
        // it is re-attached rather than created again.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // If we already have this item instantiated, there is nothing
            // to do.  This ensures that we reuse that first fragment instead
            // of creating a new one.
            mCurTransaction.attach(fragment);
        } else {
            OnFragmentResult result = currentList.get(position);
            fragment = result.createFragment();
            mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
        }
        // New or re-attached pages start with menu and visible hint off; setPrimaryItem turns
        // these on for the current page only.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    private String makeFragmentName(int viewId, long id) {
        // With view id 7 and position 2, this gives android:switcher:7:2 at generation 0 and
        // android:switcher:7:2:3 at generation 3.
        return "android:switcher:" + viewId + ":" + id + (mGeneration == 0 ? "" : ":" + mGeneration);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // A tag from the current generation and position means the page may come back, so the
        // fragment is only detached and kept. A tag from an older generation gets the fragment
        // removed.
        if (makeFragmentName(container.getId(), position).equals(fragment.getTag())) {
            mCurTransaction.detach(fragment);
        } else {
            mCurTransaction.remove(fragment);
        }
        // Dropping the reference stops setPrimaryItem from later hiding a fragment that has
        // already been destroyed.
        if (fragment.equals(mCurrentPrimaryItem)) {
            mCurrentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // This runs only on a change: the previous primary loses its menu and visible hint before
        // the new one gains them.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            if (!mExecutingFinishUpdate) {
                try {
                    mExecutingFinishUpdate = true;
                    // Allowing state loss lets the commit run even after the host has saved its
                    // state, where a plain commit would throw.
                    mCurTransaction.commitAllowingStateLoss();
                } finally {
                    mExecutingFinishUpdate = false;
                }
            }
            // This is cleared even for a nested call, so the next pass starts a new transaction.
            mCurTransaction = null;
        }
    }

}
