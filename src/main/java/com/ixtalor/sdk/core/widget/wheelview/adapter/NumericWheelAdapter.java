/*
 * Presents the whole numbers from minValue to maxValue as wheel items, computing each value from
 * its position instead of storing a list.
 */
package com.ixtalor.sdk.core.widget.wheelview.adapter;

/**
 * 数字轮播的数据和适配器
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
    /**
     * 最小值
     */
    private final int minValue;

    /**
     * 最大值
     */
    private final int maxValue;

    /**
     * @param minValue 最小值
     * @param maxValue 最大值默认支持负数
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both ends are counted: min -3 and max 2 give 2 - (-3) + 1 = 6 items.
        return maxValue - minValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        // Indices outside 0..count-1 return 0 instead of throwing.
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return 0;
    }

    @Override
    public int indexOf(Integer o) {
        // Unboxing a null throws, and the catch turns that into -1; other values are not
        // range-checked, so min 5 and value 2 give -3.
        try {
            int value = o;
            return value - minValue;
        } catch (Exception e) {
            return -1;
        }
    }

}
