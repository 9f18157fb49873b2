/*
 * Base for one menu tab: a fragment-result callback that also carries the isSelected and
 * isShowBadgeView flags, which the tab adapter writes and reads when binding rows.
 */
package com.ixtalor.sdk.ui.menu.callback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixtalor.sdk.core.content.ContextCompat;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;

public abstract class OnMenuFragmentCallback extends OnFragmentResult {

    public boolean isSelected;
    public boolean isShowBadgeView;

    /**
     * Resolves the drawable name to a resource id first, then loads the drawable.
     */
    protected Drawable formatTabIcon(Context context, String resName) {
        return ContextCompat.getDrawable(context, ResHelper.getDrawable(context, resName));
    }

    public void setShowBadgeView(boolean showBadgeView) {
        this.isShowBadgeView = showBadgeView;
    }

    /**
     * Returns null unless overridden, which leaves the tab's icon empty.
     */
    public Drawable createTabIcon() {
        return null;
    }
}
