package com.valrarix.utilities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit.
 * Each child's LayoutParams give the space after it on its row and below it.
 */
public class FlowLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int horizontal_spacing;
		public int vertical_spacing;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a width limit everything goes on one row.
		int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int x = 0, y = 0, rowHeight = 0, maxRowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childHeightSpec = getChildMeasureSpec(unspecified, 0, lp.height);
			if (lp.width == LayoutParams.WRAP_CONTENT) {
				// Measured at its own width first (under an AT_MOST width a RelativeLayout with a
				// right-aligned child fills the row), then fixed at that width, at most a row, so
				// such a child sits at its right edge.
				child.measure(unspecified, childHeightSpec);
				child.measure(MeasureSpec.makeMeasureSpec(Math.min(child.getMeasuredWidth(), available), MeasureSpec.EXACTLY), childHeightSpec);
			} else {
				child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width), childHeightSpec);
			}

			int childWidth = child.getMeasuredWidth();
			if (x > 0 && x + childWidth > available) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			maxRowWidth = Math.max(maxRowWidth, x + childWidth);
			x += childWidth + lp.horizontal_spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.vertical_spacing);
		}

		setMeasuredDimension(
				resolveSize(maxRowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The same walk as onMeasure, over the width actually given.
		int available = r - l - getPaddingLeft() - getPaddingRight();

		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();

			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > 0 && x + childWidth > available) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + childWidth, top + childHeight);
			x += childWidth + lp.horizontal_spacing;
			rowHeight = Math.max(rowHeight, childHeight + lp.vertical_spacing);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}
}
