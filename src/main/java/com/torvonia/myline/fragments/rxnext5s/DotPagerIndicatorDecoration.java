package com.torvonia.myline.fragments.rxnext5s;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a row of dots over the pager. The first visible page is highlighted, and the highlight
 * slides right as that page scrolls off.
 */
public class DotPagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Density comes from the system display metrics, not from the RecyclerView's context.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private final float mIndicatorItemPadding;
    private final float mIndicatorInactiveItemRadius;
    private final float mIndicatorItemRadius;

    private final Paint mPaint;

    private int colorActive = 0xFFFFFFFF;
    private int colorInactive = 0x66FFFFFF;

    private final Interpolator mInterpolator;


    public DotPagerIndicatorDecoration() {

        mIndicatorInactiveItemRadius = DP * 3;
        mIndicatorItemRadius = DP * 5;
        mIndicatorItemPadding = DP * 12;

        mInterpolator = new AccelerateDecelerateInterpolator();

        // paint init
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int itemCount = parent.getAdapter().getItemCount();

        // center the indicators on the screen
        float dotsWidth = mIndicatorInactiveItemRadius * 2 * itemCount + Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        float centerX = (parent.getWidth() - dotsWidth) / 2.0f;

        float y = DP * 30;

        drawInactiveIndicators(c, centerX, y, itemCount);

        // find active page
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // NO_POSITION means no child is laid out; then only the inactive dots are drawn.
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (distance from left edge of page to left edge of screen)
        final View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // fraction of the active page scrolled off to the left
        float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

        // draw the active indicator
        drawHighlights(c, centerX, y, activePosition, progress, itemCount);
    }

    private void drawInactiveIndicators(Canvas c, float x, float y, int itemCount) {
        mPaint.setColor(colorInactive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorInactiveItemRadius * 2 + mIndicatorItemPadding;

        float start = x;
        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(start, y, mIndicatorInactiveItemRadius, mPaint);
            start += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float x, float y, int activePosition, float progress, int itemCount) {
        mPaint.setColor(colorActive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorInactiveItemRadius * 2 + mIndicatorItemPadding;

        // draw the selected dot
        if (progress == 0.0f) {
            float highlightStart = x + itemWidth * activePosition;
            c.drawCircle(highlightStart, y, mIndicatorItemRadius, mPaint);
        } else {
            float highlightStart = x + itemWidth * activePosition;
            // The shift is one dot spacing times progress. With 18dp between dots and progress
            // 0.5, the dot moves 9dp right.
            highlightStart += itemWidth * progress;
            c.drawCircle(highlightStart, y, mIndicatorItemRadius, mPaint);
        }
    }
}
