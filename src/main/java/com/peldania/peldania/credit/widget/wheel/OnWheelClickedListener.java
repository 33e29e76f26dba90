/*
 * Callback fired when a wheel item is clicked, given that item's index.
 */
package com.peldania.peldania.credit.widget.wheel;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView2 wheel, int itemIndex);
}
