/*
 * Callback fired when a wheel's value changes, given its old and new values.
 */
package com.peldania.peldania.credit.widget.wheel;

public interface OnWheelChangedListener {

	void onChanged(WheelView2 wheel, int oldValue, int newValue);
}
