/*
 * Wheel text adapter over an array in which each element's toString is its text, so elements must
 * be non-null. A null array gives zero items.
 */
package com.peldania.peldania.credit.widget.wheel.adapters;

import android.content.Context;

/**
 * 数组做数据的文字滚轮适配器。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index].toString();
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }
}
