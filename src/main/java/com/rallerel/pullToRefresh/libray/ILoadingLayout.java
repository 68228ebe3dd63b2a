/*
 * Contract for customizing a loading layout: its three state labels, text typeface, loading
 * drawable and last-updated label, with the behavior left to implementers.
 */
package com.rallerel.pullToRefresh.libray;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);
	
	public void setLoadingDrawable(Drawable imageDrawable);
	
	public void setLastUpdatedLabel(CharSequence label);

}
