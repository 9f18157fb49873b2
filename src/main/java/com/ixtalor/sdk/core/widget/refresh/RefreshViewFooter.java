/*
 * Footer for pull-up loading that swaps its tip text as the refresh layout reports states, beside
 * a spinner and two side lines. The checkNoMoreData flag, changed only through setNoMoreData,
 * switches the footer into an end mode: the spinner is hidden, the lines show the stored
 * textNothing, and both onStateChanged and onFinish then leave the tip text alone. The spinner
 * runs from onStartAnimator until onFinish stops it.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.LoadingView;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshFooter;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshKernel;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;
import com.ixtalor.sdk.core.widget.refresh.constant.SpinnerStyle;

public class RefreshViewFooter extends RelativeLayout implements RefreshFooter {
    private final TextView loadingTips;
    private final LoadingView loadingView;
    private final View loadingStartLine;
    private final View loadingEndLine;

    /**
     * Tracks the footer's end mode; it gates every text change in onStateChanged and onFinish, so
     * the end text stays until setNoMoreData(false).
     */
    private boolean checkNoMoreData = false;
    /**
     * Text shown in end mode; setText replaces it and setNoMoreData(true) applies it.
     */
    private String textNothing = "没有更多数据了";

    public RefreshViewFooter(Context context) {
        this(context, null);
    }

    public RefreshViewFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshViewFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here, so the four final view fields are always looked up
     * once, right after the layout is inflated.
     */
    public RefreshViewFooter(Context context, AttributeSet attrs, int defStyleAttr, int defaultStyleRes) {
        super(context, attrs, defStyleAttr, defaultStyleRes);

        // Inflating with this as the root attaches the children here, which the lookups below
        // need.
        inflate(getContext(), ResHelper.getLayout(context,"xt_widget_refresh_footer"), this);

        loadingTips = ResHelper.findViewById(this, "refresh_footer_tip");
        loadingView = ResHelper.findViewById(this, "refresh_footer_loading");

        loadingStartLine = ResHelper.findViewById(this, "refresh_footer_start_line");
        loadingEndLine = ResHelper.findViewById(this, "refresh_footer_end_line");
        // The side lines stay hidden until setNoMoreData(true) shows them.
        loadingStartLine.setVisibility(GONE);
        loadingEndLine.setVisibility(GONE);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.setSize(DisplayHelper.dp2px(context,20));
        loadingView.setColor(ResHelper.getColor(context, "xt_color_accent"));

        int paddingLarge = DisplayHelper.dp2px(context,20);
        // Gives 20dp top and bottom padding and no start or end padding.
        setPaddingRelative(0, paddingLarge, 0, paddingLarge);
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int headerHeight, int extendHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight) {
        // Only this call starts the spinner; onFinish stops it.
        loadingView.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        loadingView.stop();
        // In end mode the text keeps textNothing rather than the done message; either way 0 is
        // handed back to the layout.
        if (!checkNoMoreData) {
            loadingTips.setText("加载完成");
        }
        return 0;
    }

    /**
     * Stores the end text and, only if the tip view is attached to a window, shows it at once;
     * otherwise the stored value first appears on the next setNoMoreData(true). Returns this so
     * calls can be chained.
     */
    public RefreshViewFooter setText(String text) {
        textNothing = text;
        if (loadingTips != null && loadingTips.isAttachedToWindow()) {
            loadingTips.setText(text);
        }
        this.invalidate();
        return this;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Acts only on a change: two calls with true in a row return true and then false, and the
        // second touches no view.
        if (checkNoMoreData != noMoreData) {
            checkNoMoreData = noMoreData;
            if (noMoreData) {
                loadingTips.setText(textNothing);
                // INVISIBLE keeps the spinner's space in the layout, unlike the GONE used for the
                // lines.
                loadingView.setVisibility(INVISIBLE);
                loadingStartLine.setVisibility(VISIBLE);
                loadingEndLine.setVisibility(VISIBLE);
            } else {
                // Leaving end mode puts back the pull-up hint, since the state callbacks may have
                // skipped updates while the flag was set.
                loadingTips.setText("上拉加载更多");
                loadingView.setVisibility(VISIBLE);
                loadingStartLine.setVisibility(GONE);
                loadingEndLine.setVisibility(GONE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int headerHeight, int offset, int extendHeight) {
    }

    @Override
    public void onStateChanged(RefreshLayout layout,
                               RefreshState oldState, RefreshState newState) {
        // States not listed here, such as None, leave whatever text is showing.
        if (!checkNoMoreData) {
            switch (newState) {
                case PullUpToLoad:
                    loadingTips.setText("上拉加载更多");
                    break;
                case Loading:
                case LoadReleased:
                    loadingTips.setText("正在加载…");
                    break;
                case ReleaseToLoad:
                    loadingTips.setText("释放立即加载");
                    break;
                case Refreshing:
                    loadingTips.setText("等待头部刷新完成…");
                    break;
            }
        }
    }

    @Override
    public void onReleased(RefreshLayout layout, int headerHeight, int extendHeight) {
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Only the first color is used, and only on the tip text; an empty array changes nothing.
        if (colors.length > 0) {
            loadingTips.setTextColor(colors[0]);
        }
    }
}
