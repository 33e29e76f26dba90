package com.peldania.peldania.credit.widget;

import com.peldania.peldania.credit.widget.wheel.WheelView2;

public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView2 wheel, int oldValue, int newValue);
}
