/*
 * Two callbacks a listener gets when a WheelView2 starts and when it stops scrolling.
 */
package com.peldania.peldania.credit.widget;

import com.peldania.peldania.credit.widget.wheel.WheelView2;

/**
 * Wheel scrolled listener interface.
 */
public abstract interface OnWheelScrollListener {

    void onScrollingStarted(WheelView2 wheel);


    void onScrollingFinished(WheelView2 wheel);
}
