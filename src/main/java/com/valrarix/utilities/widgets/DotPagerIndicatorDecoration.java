package com.valrarix.utilities.widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DotPagerIndicatorDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Pixels per dp, read once from the system display metrics when the class loads. Every size
	 * below is a dp value multiplied by it.
	 */
	private static final float DP = Resources.getSystem().getDisplayMetrics().density;

	private final float mIndicatorHeight;
	private final float mIndicatorInactiveItemRadius;
	private final float mIndicatorItemRadius;
	private final float mIndicatorItemPadding;
	private final Interpolator mInterpolator;
	private final Paint mPaint;
	private int colorActive = 0xFFFFFFFF;
	private int colorInactive = 0x66FFFFFF;

	public DotPagerIndicatorDecoration() {
		mIndicatorHeight = DP * 30;
		mIndicatorInactiveItemRadius = DP * 3;
		mIndicatorItemRadius = DP * 5;
		mIndicatorItemPadding = DP * 12;
		mInterpolator = new AccelerateDecelerateInterpolator();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
	}

	@Override
	public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
		// RecyclerPager adds this decoration in its constructor, so it can draw before an
		// adapter is set; there are no pages to show then.
		if (parent.getAdapter() == null) {
			return;
		}
		int adapterItemCount = parent.getAdapter().getItemCount();

		// center horizontally, calculate width and subtract half from center
		float totalLength = (2.0f * mIndicatorInactiveItemRadius * adapterItemCount) + (Math.max(0, adapterItemCount - 1) * mIndicatorItemPadding);
		// Example: 3 pages give 18dp of dots plus 24dp of gaps, 42dp in all, so the row starts
		// 21dp left of the middle.
		float indicatorPosX = (parent.getWidth() - totalLength) / 2.0f;

		// This sits a fixed 30dp below the top edge of the RecyclerView, not above its bottom.
		float indicatorPosY = mIndicatorHeight;

		// Inactive dots are drawn first so the highlight is painted over them.
		drawInactiveIndicators(c, indicatorPosX, indicatorPosY, adapterItemCount);

		// find active page (which should be highlighted)
		LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
		int activePosition = layoutManager.findFirstVisibleItemPosition();
		// With no child laid out, only the inactive dots are shown.
		if (activePosition == RecyclerView.NO_POSITION) {
			return;
		}

		// find offset of active page (if the user is scrolling)
		View activeChild = layoutManager.findViewByPosition(activePosition);
		int left = activeChild.getLeft();
		int width = activeChild.getWidth();

		// on swipe the active item will be positioned from [-width, 0]
		// interpolate offset for smooth animation
		float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

		drawHighlights(c, indicatorPosX, indicatorPosY, activePosition, progress, adapterItemCount);
	}

	private void drawInactiveIndicators(Canvas c, float indicatorPosX, float indicatorPosY, int itemCount) {
		mPaint.setColor(colorInactive);

		// width of item indicator including padding
		final float itemWidth = mIndicatorInactiveItemRadius * 2 + mIndicatorItemPadding;

		float start = indicatorPosX;
		for (int i = 0; i < itemCount; i++) {
			c.drawCircle(start, indicatorPosY, mIndicatorInactiveItemRadius, mPaint);
			start += itemWidth;
		}
	}

	private void drawHighlights(Canvas c, float indicatorPosX, float indicatorPosY, int highlightPosition, float progress, int itemCount) {
		mPaint.setColor(colorActive);

		// width of item indicator including padding
		final float itemWidth = mIndicatorInactiveItemRadius * 2 + mIndicatorItemPadding;
		if (progress == 0.0f) {
			// no swipe, draw a normal indicator
			float highlightStart = indicatorPosX + itemWidth * highlightPosition;
			c.drawCircle(highlightStart, indicatorPosY, mIndicatorItemRadius, mPaint);
		} else {
			float highlightStart = indicatorPosX + itemWidth * highlightPosition;
			// calculate the highlight offset: a whole swipe moves it to the next dot
			float partialLength = itemWidth * progress;

			// draw the shifted highlight
			c.drawCircle(highlightStart + partialLength, indicatorPosY, mIndicatorItemRadius, mPaint);
		}
	}
}
