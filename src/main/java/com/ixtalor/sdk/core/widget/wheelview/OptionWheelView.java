/*
 * Lays out up to three WheelView columns side by side, inflated from a layout resource looked up
 * by name, for picking one option per column. The fluent style setters only store values.
 * setAdapter builds an ArrayWheelAdapter per column and copies the stored style into each wheel
 * through setWheelViewConfig, so style changes take effect on the next setAdapter call. Columns
 * whose data is null are hidden. Selecting in any wheel reports all three current indices to one
 * shared listener, and getSelectedResultIndex returns the same triple on demand.
 */
package com.ixtalor.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.wheelview.adapter.ArrayWheelAdapter;
import com.ixtalor.sdk.core.widget.wheelview.listener.OnItemSelectedListener;
import com.ixtalor.sdk.core.widget.wheelview.listener.OnOptionSelectedChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionWheelView extends LinearLayout {
    private final WheelView firstWheelView;
    private final WheelView secondWheelView;
    private final WheelView thirdWheelView;
    // text
    private int textSize = 14;
    /**
     * ARGB colors: opaque black for the centre item, and the same gray for outer items and the
     * divider.
     */
    private int textColor = 0XFF000000;
    private int textColorHint = 0XFF888888;
    // decoration
    private int dividerColor = 0XFF888888;
    private WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    private float lineSpacingMultiplier = 1.0f;

    // option
    private boolean isCycle;
    /**
     * One listener shared by all three wheels; while it is null, selections are not reported.
     */
    private OnOptionSelectedChangedListener onOptionSelectedChangedListener;


    public OptionWheelView(Context context) {
        this(context, null);
    }

    public OptionWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OptionWheelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(HORIZONTAL);
        // The inflated layout must hold the three wheels looked up by name below, since the final
        // fields are set only here.
        inflate(context, ResHelper.getLayout(context, "xt_widget_option_wheel_view"), this);
        firstWheelView = ResHelper.findViewById(this, "wheel_option_first");
        secondWheelView = ResHelper.findViewById(this, "wheel_option_second");
        thirdWheelView = ResHelper.findViewById(this, "wheel_option_third");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a finger is down or moving, parents are told not to intercept, so a scrolling
        // parent does not take the wheel's drag; up or cancel releases that hold. The event then
        // goes through the normal LinearLayout interception.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * This setter and the other style setters below only store the value; it reaches the wheels on
     * the next setAdapter, so call them before setAdapter.
     */
    public OptionWheelView setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public OptionWheelView setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public OptionWheelView setTextColorHint(int textColorHint) {
        this.textColorHint = textColorHint;
        return this;
    }

    public OptionWheelView setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public OptionWheelView setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        return this;
    }

    public OptionWheelView setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    /**
     * Passed to each wheel's setCyclic on the next setAdapter.
     */
    public OptionWheelView setCycle(boolean cycle) {
        this.isCycle = cycle;
        return this;
    }

    public void setOnOptionSelectedChangedListener(OnOptionSelectedChangedListener listener) {
        this.onOptionSelectedChangedListener = listener;
    }

    /**
     * With one column of data, the second and third wheels are hidden.
     */
    public <X extends IWheelViewItemCallback> void setAdapter(List<X> options1Data) {
        setAdapter(options1Data, null);
    }

    public <X extends IWheelViewItemCallback, Y extends IWheelViewItemCallback> void setAdapter(
            List<X> options1Data,
            List<Y> options2Data) {
        setAdapter(options1Data, options2Data, null);
    }


    public <X extends IWheelViewItemCallback, Y extends IWheelViewItemCallback, Z extends IWheelViewItemCallback> void setAdapter(List<X> options1Data,
                                                                                                                                  List<Y> options2Data,
                                                                                                                                  List<Z> options3Data) {
        // 初始化第一级wheelView
        firstWheelView.setAdapter(new ArrayWheelAdapter<>(options1Data));
        // Style is applied after the adapter is set, using the fields as they stand at this call.
        setWheelViewConfig(firstWheelView);
        firstWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The other two indices are read at the moment of selection, including from hidden
                // wheels.
                if (onOptionSelectedChangedListener != null) {
                    onOptionSelectedChangedListener.onOptionSelectedChanged(index, secondWheelView.getCurrentItem(), thirdWheelView.getCurrentItem());
                }
            }
        });


        // 初始化第二级wheelView，默认为空
        secondWheelView.setAdapter(new ArrayWheelAdapter<>(options2Data == null ? new ArrayList<Y>() : options2Data));
        // A null list hides the column with GONE so it takes no width, while an empty adapter
        // still backs the wheel.
        secondWheelView.setVisibility(options2Data == null ? View.GONE : View.VISIBLE);
        // Re-applies the wheel's current index after its adapter was replaced.
        secondWheelView.setCurrentItem(secondWheelView.getCurrentItem());
        setWheelViewConfig(secondWheelView);

        secondWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (onOptionSelectedChangedListener != null) {
                    onOptionSelectedChangedListener.onOptionSelectedChanged(firstWheelView.getCurrentItem(), index, thirdWheelView.getCurrentItem());
                }
            }
        });

        // 初始化第三级wheelView
        thirdWheelView.setAdapter(new ArrayWheelAdapter<>(options3Data == null ? Collections.<Z>emptyList() : options3Data));
        // The third column follows the same null handling, backed by an immutable empty list.
        thirdWheelView.setVisibility(options3Data == null ? View.GONE : View.VISIBLE);
        thirdWheelView.setCurrentItem(thirdWheelView.getCurrentItem());
        setWheelViewConfig(thirdWheelView);

        thirdWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (onOptionSelectedChangedListener != null) {
                    onOptionSelectedChangedListener.onOptionSelectedChanged(firstWheelView.getCurrentItem(), secondWheelView.getCurrentItem(), index);
                }
            }
        });
        // Column visibility may have changed, so the layout is measured again.
        requestLayout();
    }

    /**
     * Copies every stored style field onto one wheel; setAdapter calls it once for each wheel.
     */
    private void setWheelViewConfig(WheelView wheelView) {
        wheelView.setIsOptions(true);
        wheelView.setTextSize(textSize);
        wheelView.setTextColorCenter(textColor);
        wheelView.setTextColorOut(textColorHint);
        wheelView.setCyclic(isCycle);
        wheelView.setDividerColor(dividerColor);
        wheelView.setDividerType(dividerType);
        wheelView.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public WheelView getFirstWheelView() {
        return firstWheelView;
    }

    /**
     * The cast matches what setAdapter installs on every wheel, so call setAdapter first.
     */
    public ArrayWheelAdapter<?> firstAdapter() {
        return (ArrayWheelAdapter<?>) firstWheelView.getAdapter();
    }


    public WheelView getSecondWheelView() {
        return secondWheelView;
    }

    public ArrayWheelAdapter<?> secondAdapter() {
        return (ArrayWheelAdapter<?>) secondWheelView.getAdapter();
    }

    public WheelView getThirdWheelView() {
        return thirdWheelView;
    }

    public ArrayWheelAdapter<?> thirdAdapter() {
        return (ArrayWheelAdapter<?>) thirdWheelView.getAdapter();
    }

    /**
     * Reads the three wheels at call time; for a hidden column, the index is whatever its wheel
     * holds, not a special marker.
     */
    public Result getSelectedResultIndex() {
        return new Result(
                firstWheelView.getCurrentItem(),
                secondWheelView.getCurrentItem(),
                thirdWheelView.getCurrentItem());
    }

    /**
     * Plain mutable holder of the three column indices, first to third.
     */
    public static class Result {
        public int index1;
        public int index2;
        public int index3;

        public Result(int index1, int index2, int index3) {
            this.index1 = index1;
            this.index2 = index2;
            this.index3 = index3;
        }
    }
}
