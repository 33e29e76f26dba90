/*
 * Declares the setters for the text of a pull-to-refresh header in its pulling, refreshing and
 * release states, plus its last-updated label, icon and typeface.
 */
package com.peldania.peldania.widget.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置箭头图标
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置字体
	 */
	public void setTextTypeface(Typeface tf);

}
