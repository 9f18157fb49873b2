/*
 * Builds a three-column year, month and day picker whose range runs from a configurable start date
 * up to the current day. The setters only record options. create() styles the three WheelViews,
 * fills the year column and selects today. Whenever any wheel settles, one shared listener
 * rebuilds the month and day columns for the chosen year and month, clamps the previous selection
 * into the new range, and then reports the date string. Call create() after the setters and before
 * getTime(), because the wheels have no adapters until then.
 */
package com.ixtalor.sdk.core.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixtalor.sdk.core.widget.wheelview.adapter.NumericWheelAdapter;
import com.ixtalor.sdk.core.widget.wheelview.listener.OnItemSelectedListener;
import com.ixtalor.sdk.core.widget.wheelview.listener.OnTimeSelectedChangedListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三列的日期滚轮，范围从起始日期到今天，初始为今天
 */
public class TimeWheelView extends LinearLayout {
    private final WheelView yearWheelView;
    private final WheelView monthWheelView;
    private final WheelView dayWheelView;
    private boolean showYear = true;
    private boolean showMonth = true;
    private boolean showDay = true;
    /**
     * Lower bound of the range. startMonth is 1-based like the month wheel and only limits the
     * start year; startDay only limits the start month of the start year.
     */
    private int startYear = 1970;
    private int startMonth = 1;
    private int startDay = 1;
    // text
    private int textSize = 14;
    private int textColor = 0XFF000000;
    private int textColorHint = 0XFF888888;
    // decoration
    private int dividerColor = 0XFF888888;
    private float lineSpacingMultiplier = 1.0f;
    private boolean isCycle;
    private OnTimeSelectedChangedListener onTimeSelectedChangedListener;

    public TimeWheelView(Context context) {
        this(context, null);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TimeWheelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(HORIZONTAL);
        // Each wheel gets width 0 and weight 1, so the visible columns share the width equally,
        // and a GONE column gives its share to the others.
        yearWheelView = addWheelView(context);
        monthWheelView = addWheelView(context);
        dayWheelView = addWheelView(context);
    }

    private WheelView addWheelView(Context context) {
        WheelView wheelView = new WheelView(context);
        addView(wheelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheelView;
    }

    /**
     * Setters only store values; create() applies them.
     */
    public TimeWheelView setDateShowType(boolean year, boolean month, boolean day) {
        this.showYear = year;
        this.showMonth = month;
        this.showDay = day;
        return this;
    }

    public TimeWheelView setStartYear(int startYear) {
        this.startYear = startYear;
        return this;
    }

    public TimeWheelView setStartMonth(int startMonth) {
        this.startMonth = startMonth;
        return this;
    }

    public TimeWheelView setStartDay(int startDay) {
        this.startDay = startDay;
        return this;
    }

    public TimeWheelView setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TimeWheelView setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public TimeWheelView setTextColorHint(int textColorHint) {
        this.textColorHint = textColorHint;
        return this;
    }

    /**
     * The wheels always centre their text, which is the gravity callers pass.
     */
    public TimeWheelView setTextGravity(int gravity) {
        return this;
    }

    public TimeWheelView setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public TimeWheelView setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public TimeWheelView setCycle(boolean cycle) {
        this.isCycle = cycle;
        return this;
    }

    public void setOnTimeSelectedChangedListener(OnTimeSelectedChangedListener listener) {
        this.onTimeSelectedChangedListener = listener;
    }

    /**
     * Styles the wheels and selects today.
     */
    public TimeWheelView create() {
        Calendar now = Calendar.getInstance();
        yearWheelView.setVisibility(showYear ? VISIBLE : GONE);
        monthWheelView.setVisibility(showMonth ? VISIBLE : GONE);
        dayWheelView.setVisibility(showDay ? VISIBLE : GONE);
        OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The month and day are read before updateRange replaces their adapters, so the
                // previous choice survives when it is still valid. updateRange only calls
                // setCurrentItem, which never fires this listener, so rebuilding the columns does
                // not call back into here.
                updateRange(getValue(monthWheelView), getValue(dayWheelView));
                if (onTimeSelectedChangedListener != null) {
                    onTimeSelectedChangedListener.onTimeSelectedChanged(getTime());
                }
            }
        };
        for (WheelView wheelView : new WheelView[]{yearWheelView, monthWheelView, dayWheelView}) {
            wheelView.setTextSize(textSize);
            wheelView.setTextColorCenter(textColor);
            wheelView.setTextColorOut(textColorHint);
            wheelView.setCyclic(isCycle);
            wheelView.setDividerColor(dividerColor);
            wheelView.setLineSpacingMultiplier(lineSpacingMultiplier);
            wheelView.setOnItemSelectedListener(onItemSelectedListener);
        }
        // The year column starts on the current year, whose index is the current year minus
        // startYear.
        setRange(yearWheelView, startYear, now.get(Calendar.YEAR), now.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence the +1 to match the 1-based month wheel.
        updateRange(now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        return this;
    }

    /**
     * Fits the month and day columns to the selected year and month, keeping the given month and
     * day where they are still in range.
     */
    private void updateRange(int month, int day) {
        Calendar now = Calendar.getInstance();
        int year = getValue(yearWheelView);
        boolean isStartYear = year == startYear;
        boolean isThisYear = year == now.get(Calendar.YEAR);
        // Example: with startMonth 3, choosing the start year gives months 3 to 12, and a previous
        // month of 1 is clamped to 3.
        setRange(monthWheelView, isStartYear ? startMonth : 1, isThisYear ? now.get(Calendar.MONTH) + 1 : 12, month);
        // Re-read because setRange may have clamped the month, and the day range below depends on
        // the final month.
        month = getValue(monthWheelView);
        Calendar monthStart = Calendar.getInstance();
        // clear() drops the current time and the other fields, so getActualMaximum depends only on
        // the year and month set next; set takes a zero-based month.
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        // Days end at today in the current month and otherwise at the month's real length, so a
        // day 31 carried into February becomes 28 or 29.
        setRange(dayWheelView, isStartYear && month == startMonth ? startDay : 1,
                isThisYear && month == now.get(Calendar.MONTH) + 1
                        ? now.get(Calendar.DAY_OF_MONTH) : monthStart.getActualMaximum(Calendar.DAY_OF_MONTH), day);
    }

    private void setRange(WheelView wheelView, int min, int max, int value) {
        wheelView.setAdapter(new NumericWheelAdapter(min, max));
        // Clamps the value into [min, max] and turns it into an index from min; e.g. min 1, max
        // 28, value 31 gives index 27.
        wheelView.setCurrentItem(Math.max(min, Math.min(value, max)) - min);
    }

    private int getValue(WheelView wheelView) {
        // Relies on the adapters installed by setRange returning Integer items; before create() no
        // adapter is set.
        return (Integer) wheelView.getAdapter().getItem(wheelView.getCurrentItem());
    }

    /**
     * Appends the units to every item's text; these wheels never set isOptions, so WheelView shows
     * the units.
     */
    public void setLabels() {
        yearWheelView.setLabel("年");
        monthWheelView.setLabel("月");
        dayWheelView.setLabel("日");
    }

    /**
     * @return yyyy-MM-dd 00:00:00
     */
    public String getTime() {
        // Locale.US keeps the digits ASCII, and %04d and %02d zero-pad, e.g. year 5, month 3, day
        // 7 gives 0005-03-07 00:00:00.
        return String.format(Locale.US, "%04d-%02d-%02d 00:00:00",
                getValue(yearWheelView), getValue(monthWheelView), getValue(dayWheelView));
    }
}
