/*
 * Adapts a caller-supplied list to the wheel adapter contract. The count, the item at a position
 * and the position of an item all read the one list held from construction, and setDataChanged
 * refills that same list in place.
 */
package com.ixtalor.sdk.core.widget.wheelview.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现{@link WheelAdapter}接口,数据的适配器
 *
 * @param <T> 泛型解耦
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    /**
     * 数据集合
     */
    private final List<T> currentList;

    public ArrayWheelAdapter(List<T> list) {
        // A null list becomes an empty list, so later calls never meet null; a non-null list is
        // kept by reference, not copied.
        this.currentList = list == null ? new ArrayList<T>() : list;
    }

    /**
     * 動態設置数据
     *
     * @param newDataList 新設置的數據
     */
    public void setDataChanged(List<T> newDataList) {
        // Passing the held list itself returns early, because clearing it first would empty the
        // source before addAll reads it.
        if (newDataList == currentList) {
            return;
        }
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        currentList.addAll(newDataList);
    }

    @Override
    public int getItemsCount() {
        return currentList.size();
    }

    @Override
    public T getItem(int index) {
        return currentList.get(index);
    }

    @Override
    public int indexOf(T o) {
        return currentList.indexOf(o);
    }

}
