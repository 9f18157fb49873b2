/*
 * Receives the index a wheel rests on after its snap animation finishes.
 */
package com.ixtalor.sdk.core.widget.wheelview.listener;

/**
 * 滚轮停在某一项
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
