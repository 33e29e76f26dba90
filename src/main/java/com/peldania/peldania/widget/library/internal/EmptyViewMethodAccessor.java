/*
 * Declares two setters that each take the view to use as the empty view.
 */
package com.peldania.peldania.widget.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
	
}
