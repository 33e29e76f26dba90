package com.peldania.peldania.credit.widget;

/**
 * Interface 接口：
 * Wheel view adapter interface
 */
public interface WheelAdapter {


    /**
     * Number of items; the wheel shows indices 0 to getItemsCount() - 1.
     */
    int getItemsCount();


    String getItem(int index);


    int getMaximumLength();
}
