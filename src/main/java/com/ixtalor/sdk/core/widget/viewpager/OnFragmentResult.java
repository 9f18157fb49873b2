/*
 * Factory for one pager page: makes its Fragment and supplies its title, which is empty by
 * default.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.app.Fragment;

public abstract class OnFragmentResult {

    public String createTitle() {
        return "";
    }

    public abstract Fragment createFragment();
}
