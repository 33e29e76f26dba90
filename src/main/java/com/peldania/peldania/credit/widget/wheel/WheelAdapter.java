/*
 * Text-based wheel data: item strings by index, the item count and a maximum length.
 */
package com.peldania.peldania.credit.widget.wheel;

public interface WheelAdapter {
	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
