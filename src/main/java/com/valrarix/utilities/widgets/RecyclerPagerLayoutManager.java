/*
 * Each canScroll answer is the flag ANDed with LinearLayoutManager's own, so switching the flag
 * off stops scrolling both ways while the orientation stays as set.
 */
package com.valrarix.utilities.widgets;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling, in its own orientation, can be switched off.
 */
public class RecyclerPagerLayoutManager extends LinearLayoutManager {

	/**
	 * Starts true, so the manager scrolls normally until switched off.
	 */
	private boolean isScrollingEnabled = true;

	public RecyclerPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public void setScrollingEnabled(boolean enabled) {
		isScrollingEnabled = enabled;
	}

	@Override
	public boolean canScrollHorizontally() {
		return isScrollingEnabled && super.canScrollHorizontally();
	}

	@Override
	public boolean canScrollVertically() {
		return isScrollingEnabled && super.canScrollVertically();
	}
}
