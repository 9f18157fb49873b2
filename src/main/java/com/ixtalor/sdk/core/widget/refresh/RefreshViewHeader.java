/*
 * Header for pull-down refresh that updates a title, a rotating arrow, a spinner and a last-update
 * line as the refresh layout reports states. onInitialized must run before setLastUpdateTime,
 * because it creates the preference key and date format that method uses; it then loads the stored
 * time for that key, or the current time if none is stored. onFinish stamps the current time only
 * after that first call has set lastTime, and each stamp is shown and written back to preferences,
 * so later headers in the same context class start from it.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.LoadingView;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshHeader;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshKernel;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;
import com.ixtalor.sdk.core.widget.refresh.constant.SpinnerStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshViewHeader extends RelativeLayout implements RefreshHeader {
    /**
     * Always true, so every branch on it takes the path that shows and stores the update time.
     */
    private final boolean enableLastTime = true;

    private final TextView titleText;
    private final ImageView arrowView;
    private final TextView updateView;
    private final LoadingView progressView;

    /**
     * Preference key, set in onInitialized to the context's runtime class name.
     */
    private String lastUpdateTimeKey;
    private DateFormat lastUpdateFormat;
    /**
     * Null until onInitialized; onFinish treats a non-null value as proof that the key and format
     * exist.
     */
    private Date lastTime;

    public RefreshViewHeader(Context context) {
        this(context, null);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr, int defaultStyleRes) {
        super(context, attrs, defStyleAttr, defaultStyleRes);

        inflate(getContext(), ResHelper.getLayout(context,"xt_widget_refresh_header"), this);

        titleText = ResHelper.findViewById(this, "refresh_header_title");
        arrowView = ResHelper.findViewById(this, "refresh_header_arrow");
        updateView = ResHelper.findViewById(this, "refresh_header_update");
        progressView = ResHelper.findViewById(this, "refresh_header_progress");

        updateView.setVisibility(enableLastTime ? VISIBLE : GONE);
        // Edit mode, as in a layout preview, shows the refreshing title instead of the pull hint.
        titleText.setText(isInEditMode() ? "正在刷新…" : "下拉可以刷新");

        progressView.setSize(DisplayHelper.dp2px(context,20));
        progressView.setColor(ResHelper.getColor(context, "xt_color_accent"));
        int paddingLarge = DisplayHelper.dp2px(context,20);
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
        // Every header whose context has the same class reads and writes one stored time.
        lastUpdateTimeKey = getContext().getClass().getName();
        // M and d are unpadded, so a time renders as 3-7 09:05 after the label text.
        lastUpdateFormat = new SimpleDateFormat("上次更新 M-d HH:mm", Locale.getDefault());
        // With no stored value the default is now, and the call immediately stores it under the
        // key.
        setLastUpdateTime(new Date(PreferencesHelper.getDefault().getLong(lastUpdateTimeKey, System.currentTimeMillis())));
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight) {
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // Only the title changes here; the arrow and spinner wait for the next state change, and 0
        // is handed back to the layout.
        titleText.setText("刷新完成");
        if (lastTime != null) {
            setLastUpdateTime(new Date());
        }
        return 0;
    }

    /**
     * Updates the field and the text, then persists the time in milliseconds, except in edit mode
     * where no preferences are written.
     */
    private void setLastUpdateTime(Date time) {
        if (enableLastTime) {
            lastTime = time;
            updateView.setText(lastUpdateFormat.format(time));
            if (!isInEditMode()) {
                PreferencesHelper.getDefault().put(lastUpdateTimeKey, time.getTime());
            }
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int headerHeight, int offset, int extendHeight) {
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState,
                               RefreshState newState) {
        // None runs its own line and then falls into the PullDownToRefresh reset, bringing back
        // the update line that Loading made INVISIBLE.
        switch (newState) {
            case None:
                updateView.setVisibility(enableLastTime ? VISIBLE : GONE);
                // falls through
            case PullDownToRefresh:
                titleText.setText("下拉可以刷新");
                arrowView.setVisibility(VISIBLE);
                // Animates back to 0 degrees, undoing the 180 set by ReleaseToRefresh.
                arrowView.animate().rotation(0);
                progressView.setVisibility(GONE);
                break;
            case Refreshing:
            case RefreshReleased:
                titleText.setText("正在刷新…");
                arrowView.setVisibility(GONE);
                progressView.setVisibility(VISIBLE);
                break;
            case ReleaseToRefresh:
                titleText.setText("释放立即刷新");
                // Visibility is left as is; the arrow is still visible from the PullDownToRefresh
                // step before it.
                arrowView.animate().rotation(180);
                break;
            // The footer is loading, so the header shows its spinner and hides the update line
            // while keeping its space.
            case Loading:
                arrowView.setVisibility(GONE);
                progressView.setVisibility(VISIBLE);
                if (enableLastTime)
                    updateView.setVisibility(INVISIBLE);
                titleText.setText("等待底部加载完成…");
                break;
        }
    }

    @Override
    public void onReleased(RefreshLayout layout, int headerHeight, int extendHeight) {
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Applies the first color to all four children, the arrow through a tint list; an empty
        // array changes nothing.
        if (colors.length > 0) {
            titleText.setTextColor(colors[0]);
            progressView.setColor(colors[0]);
            updateView.setTextColor(colors[0]);
            arrowView.setImageTintList(ColorStateList.valueOf(colors[0]));
        }
    }
}
