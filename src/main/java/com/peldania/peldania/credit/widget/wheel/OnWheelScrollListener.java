/*
 * Callbacks that mark the start and end of a wheel's scrolling.
 */
package com.peldania.peldania.credit.widget.wheel;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView2 wheel);

	void onScrollingFinished(WheelView2 wheel);
}
