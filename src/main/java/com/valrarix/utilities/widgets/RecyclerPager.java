/*
 * A horizontal pager built on RecyclerView: a snap helper settles it on one page per swipe, and a
 * decoration draws dot indicators over it. A gesture detector stops vertical drags from being
 * taken as page swipes. A scroll listener reports a new page once scrolling goes idle. An adapter
 * data observer, moved along with each adapter, hides the pager and shows the empty view whenever
 * the item count drops to zero.
 */
package com.valrarix.utilities.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class RecyclerPager extends RecyclerView {

	private GestureDetector gestureDetector;
	/**
	 * Starts at 0, so settling on the first page does not fire the listener; it is only updated
	 * when scrolling goes idle.
	 */
	private int currentPosition;
	private OnPageChangeListener onPageChangeListener;
	private View emptyView;

	private final AdapterDataObserver observer = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			checkIfAdapterIsEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfAdapterIsEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfAdapterIsEmpty();
		}
	};

	public RecyclerPager(Context context) {
		super(context);
		init();
	}

	public RecyclerPager(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecyclerPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private boolean disallowIntercept = false;

	private void init() {
		SnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(this);
		addItemDecoration(new DotPagerIndicatorDecoration());
		// claims vertical scroll gestures so they are not intercepted as page swipes
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// True for mostly vertical movement; for example, distanceX 2 and distanceY 10
				// returns true.
				return Math.abs(distanceX) < Math.abs(distanceY);
			}
		});

		this.addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == SCROLL_STATE_IDLE) {
					// The cast assumes a LinearLayoutManager is set; any other manager throws
					// here.
					int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					if (position != currentPosition) {
						currentPosition = position;
						if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPosition);
					}
				}
			}
		});
	}

	private Point movementStart;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// A vertical scroll reported by the detector short-circuits, so the pager refuses to
		// intercept and child views keep the touch.
		return !gestureDetector.onTouchEvent(e) && super.onInterceptTouchEvent(e);
	}

	@Override
	public void setAdapter(@Nullable Adapter adapter) {
		// Detach from the old adapter first, or its data changes would keep toggling this pager's
		// visibility.
		final Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(observer);
		}
		// This runs after the super call so the count comes from the new adapter; with a null
		// adapter the visibility is left unchanged.
		checkIfAdapterIsEmpty();
	}

	/**
	 * Set a view to show if the adapter is empty
	 */
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		checkIfAdapterIsEmpty();
	}

	/**
	 * регистрирует слушателя смены страницы после остановки прокрутки
	 */
	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	public void scrollToNext() {
		int nextPosition = getCurrentPosition() + 1;
		// Requests are ignored while a smooth scroll is still running, so rapid calls do not pile
		// up.
		if (checkPosition(nextPosition) && !getLayoutManager().isSmoothScrolling()) {
			this.smoothScrollToPosition(nextPosition);
		}
	}

	public void scrollToPrevious() {
		int nextPosition = getCurrentPosition() - 1;
		if (checkPosition(nextPosition) && !getLayoutManager().isSmoothScrolling()) {
			this.smoothScrollToPosition(nextPosition);
		}
	}

	private boolean checkPosition(int pos) {
		Adapter adapter = getAdapter();
		// Valid positions are 0 to count-1; with 3 items, a request for 3 or for -1 (going back
		// from page 0) is rejected.
		return adapter != null && adapter.getItemCount() > pos && pos > -1;
	}

	private void checkIfAdapterIsEmpty() {
		if (getAdapter() == null) return;// not initialized, no need to check;
		boolean isEmpty = getAdapter().getItemCount() == 0;
		if (emptyView != null) {
			emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
		}
		// The pager and the empty view always take opposite visibilities.
		setVisibility(isEmpty ? GONE : VISIBLE);
	}

	/**
	 * позволяет получить позицию текущей страницы
	 */
	public int getCurrentPosition() {
		LayoutManager layoutManager = getLayoutManager();
		// Returns -1, like RecyclerView.NO_POSITION, when there is no LinearLayoutManager, so
		// checkPosition then rejects a previous-page request.
		return layoutManager instanceof LinearLayoutManager ?
				((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : -1;
	}

	public interface OnPageChangeListener {
		void onPageChanged(int position);
	}
}
