package com.valrarix.utilities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages change only through this class's own gesture handling, never through ViewPager dragging.
 */
public class ViewPagerNoSwipe extends ViewPager {
  /**
   * Keeps up to 20 pages on each side alive instead of recreating them.
   */
  private final int OFF_SCREEN_PAGE_LIMIT = 20;
  private OnPageChangeListener listener;
  private int currentPosition;
  private float x1, y1, x2, y2;
  private OnSwipeListener onSwipeListener;

  public interface OnSwipeListener
  {
    void onSwipeUp();
    void onSwipeDown();
  }

  public void setOnSwipeListener(OnSwipeListener listener)
  {
    onSwipeListener = listener;
  }

  /**
   * Children receive touches first. onTouchEvent below sees only events they leave unconsumed.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Never allow swiping to switch between pages
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        x1 = event.getX();
        y1 = event.getY();
        // Consuming the down event is what delivers the matching ACTION_UP here.
        return true;
      }
      case MotionEvent.ACTION_UP: {
        x2 = event.getX();
        y2 = event.getY();
        float deltaX = x2 - x1;
        float deltaY = y2 - y1;

        // Calculate the direction of the swipe (horizontal or vertical)
        if (Math.abs(deltaX) > 180) {
          // Horizontal swipe
          if (x2 > x1) {
            scrollToPrevious();
          } else {
            scrollToNext();
          }
          return true; // Consume the swipe event
        } else if( Math.abs(deltaY) > 100 && onSwipeListener!=null ) {
          // Vertical swipe
          if (y2 > y1) {
            onSwipeListener.onSwipeDown();
          } else {
            onSwipeListener.onSwipeUp();
          }
          return true; // Consume the swipe event
        }
      }
    }

    // Moves, cancels and short swipes are not consumed.
    return false;
  }

  public ViewPagerNoSwipe(Context context) {
    this(context, null);
    addOnPageChangeListener(listener);
    setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);

  }

  public ViewPagerNoSwipe(Context context, AttributeSet attrs) {
    super(context, attrs);
    // create a page change listener to check the current pager's item position (page).
    listener = new SimpleOnPageChangeListener() {
      public void onPageSelected(int position) {
        // Next and previous are computed from this position rather than from getCurrentItem.
        currentPosition = position;
      };
    };
    addOnPageChangeListener(listener);
    setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    super.setAdapter(adapter);
    // A new adapter starts again at page 0, or at the page the saved state restored.
    currentPosition = getCurrentItem();
  }

  private void scrollToNext() {
    // don't do anything if there is no listener to change the page
    if (listener == null)
      return;

    // let's navigate to the next page
    int position = currentPosition + 1;
    if (checkPosition(position)) {
      setCurrentItem(position, true);
    }
  }

  private void scrollToPrevious() {
    // don't do anything if there is no listener to change the page
    if (listener == null)
      return;

    // let's navigate to the previous page
    int position = currentPosition - 1;
    if (checkPosition(position)) {
      setCurrentItem(position, true);
    }
  }

  private boolean checkPosition(int position) {
    // get the adapter
    PagerAdapter adapter = this.getAdapter();

    // check if the adapter is not null and if the position is smaller than the
    // number of pages
    if (adapter != null && adapter.getCount() > position && position > -1) {
      return true;
    } else {
      return false;
    }
  }

}
