package com.valrarix.utilities.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valrarix.utilities.R;

/**
 * Picks the largest integer pixel size between mMinTextSize and mMaxTextSize at which the text
 * fits the measured content box.
 */
public class TextViewAutoSizing extends TextView
{
  // Minimum text size for this text view, in pixels
  private float mMinTextSize = 16;
  // Max width of the text view
  private int mWidthLimit;
  // Tests whether text of a given size fits in the available space
  private interface SizeTester
  {
    /**
     * @param suggestedSize  Size of text to be tested
     * @param availableSpace available space in which text must fit
     * @return an integer < 0 if after applying {@code suggestedSize} to
     * text, it takes less space than {@code availableSpace}, > 0
     * otherwise
     */
    public int onTestSize(int suggestedSize, RectF availableSpace);
  }
  // Paint for the text view. Retains the size, typeface and style so does layout
  private TextPaint mPaint;
  // Specifies whether initialized or not
  private boolean mInitialized;
  // The max text size in pixels and the line spacing values
  private float mMaxTextSize, mSpacingMult=1, mSpacingAdd=0;

  // Text view line limit, put to -1 on construction as 0 also means unlimited lines. This
  // enables differentiation between the two, -1 means unlimited, 0 means not set
  private static final int NO_LINE_LIMIT = -1;

  // The max lines used when fitting the text.
  private int mMaxLines;

  private boolean mAllCaps = true, mOneWord = true;

  // Rect to keep available space for the text view.
  private RectF mAvailableSpaceRect, mTextRect = new RectF();

  // SizeTester object used to do the actual test of size.
  private final SizeTester mSizeTester = new SizeTester() {
    @Override
    public int onTestSize(int suggestedSize, RectF availableSpace)
    {
      // No width means the view has not been measured yet, or padding takes all of its width.
      // Returning 0 makes the search keep its first try, the maximum size.
      if(mWidthLimit <= 0)
        return 0; // nothing to fit so report success.

      // A copy of the view's paint is resized for each trial, so the final super.setTextSize sees
      // a change from the view's size and lays the text out again.
      mPaint = new TextPaint(getPaint());
      mPaint.setTextSize(suggestedSize);

      String text = getText().toString();
      if(mAllCaps)
      {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // The trial spacing builds on mSpacingAdd and mSpacingMult (from XML or setLineSpacing),
        // which keep their values, and the StaticLayout below uses it. Text with no lowercase gets
        // tighter lines.
        TextViewAutoSizing.super.setLineSpacing(mSpacingAdd+1-metrics.descent, mSpacingMult);
      }
      else
        TextViewAutoSizing.super.setLineSpacing(mSpacingAdd+1, mSpacingMult);

      // Single line or single word text is measured directly with the paint.
      if(getMaxLinesNot16()==1 || mOneWord)
      {
        // No wrapping is measured here, so long text fits only by shrinking.
        mTextRect.bottom = mPaint.getFontSpacing();
        mTextRect.right = mPaint.measureText(text);
      }
      else
      {
        StaticLayout layout = new StaticLayout(text, mPaint, mWidthLimit, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        // Needing more lines than allowed counts as too big, whatever the height.
        if(getMaxLinesNot16()!=NO_LINE_LIMIT && layout.getLineCount()>getMaxLinesNot16()) return 1;
        mTextRect.bottom = layout.getHeight();
        // The widest laid-out line is compared, not mWidthLimit itself.
        int maxWidth = -1;
        for(int i=0;i<layout.getLineCount();i++)
        {
          float width = layout.getLineRight(i)-layout.getLineLeft(i);
          if(maxWidth<width)
            maxWidth = (int)width;
        }
        mTextRect.right = maxWidth;
      }

      // The available rect also starts at 0,0, so contains compares sizes only.
      mTextRect.offsetTo(0,0);

      // return whether we fit inside the available space or not.
      if(availableSpace.contains(mTextRect))
        return -1; // fits
      else
        return 1;
    }
  }; // End SizeTester

  public TextViewAutoSizing(Context context) {
    this(context, null);
  }

  public TextViewAutoSizing(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TextViewAutoSizing(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initialize(context, attrs);
  }

  private void initialize(final Context c, final AttributeSet attrs)
  {
    // Save the text size specified in XML as the maximum text size.
    mMaxTextSize = getTextSize();
    // The available space for the text, updated whenever the text size is adjusted.
    mAvailableSpaceRect = new RectF();

    if(attrs!=null)
    {
      final TypedArray a = c.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewAutoSizing, 0, 0);
      try{
        mSpacingMult = a.getFloat(R.styleable.TextViewAutoSizing_spacingMultiplier, 1);
        mSpacingAdd = a.getDimension(R.styleable.TextViewAutoSizing_spacingAdd, 0);
        if(mSpacingAdd!=0)
          a.getFloat(0, 1);
      }
      finally {
        a.recycle();
      }
    }

    // The TextView constructor can call the overridden setMaxLines or setLines before this runs. A
    // 0 still here means nothing set it, so it is treated as unlimited.
    if(mMaxLines==0){
        mMaxLines = NO_LINE_LIMIT;
    }

    mAllCaps = checkAllCaps();

    mInitialized = true;
  }

  private boolean checkAllCaps()
  {
    // Sets mOneWord as a side effect. Empty text counts as all caps and one word.
    boolean ret = true; mOneWord = true;
    if(getText()!=null)
    {
      String text = getText().toString();
      for(char c:text.toCharArray())
      {
        // Only lowercase letters break all caps; digits and symbols do not.
        if(Character.isLowerCase(c))
        {
          ret = false;
          break;
        }
      }

      // See if the text is a single word
      for(char c:text.toCharArray()) {
        if(Character.isWhitespace(c))
        {
          mOneWord = false;
          break;
        }
      }
    }
    return ret;
  }

  @Override
  public void setTextSize(float size) {
    // Scaled pixels, as TextView.setTextSize(float) takes.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
  }

  @Override
  public void setTextSize(int unit, float size)
  {
    Context c = getContext();
    Resources r;

    if(c==null)
      r = Resources.getSystem();
    else
      r = c.getResources();

    // Converted to pixels, so 20 sp at a font scale of 2 becomes a 40 px upper bound.
    mMaxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    adjustTextSize(getText().toString());
  }

  @Override
  public void setMaxLines(int maxLines) {
    super.setMaxLines(maxLines);
    mMaxLines = maxLines;
    reAdjust();
  }

  @Override
  public void setLines(int lines) {
    super.setLines(lines);
    mMaxLines = lines;
    reAdjust();
  }

  @Override
  public void setLineSpacing(float add, float mult) {
    super.setLineSpacing(add, mult);
    mSpacingMult = mult;
    mSpacingAdd = add;
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text, type);
    mAllCaps = checkAllCaps();
    // Null text is measured as an empty string.
    adjustTextSize(text == null ? "" : text.toString());
  }

  @Override
  public void setSingleLine() {
    super.setSingleLine();
    mMaxLines = 1;
    reAdjust();
  }

  @Override
  public void setSingleLine(boolean singleLine) {
    super.setSingleLine(singleLine);
    if(singleLine)
      mMaxLines = 1;
    else
      mMaxLines = NO_LINE_LIMIT;
    reAdjust();
  }

  @Override
  protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
    super.onTextChanged(text, start, before, after);
    reAdjust();
  }

  /**
   * Resize text to fit within the view bounds.
   */
  private void adjustTextSize(String text)
  {
    // Calls made from the super constructor arrive before initialize and are ignored.
    if(!mInitialized) return;

    int startSize = (int) mMinTextSize;
    // Before the first layout both limits are at most 0, so the maximum size is used.
    // onSizeChanged runs the fit again once real sizes exist.
    int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
    mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
    mAvailableSpaceRect.right = mWidthLimit;
    mAvailableSpaceRect.bottom = heightLimit;
    // Calls super so the fitted size does not overwrite mMaxTextSize.
    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, efficientTextSizeSearch(startSize, (int) mMaxTextSize, mSizeTester, mAvailableSpaceRect));
  }

  /**
   * Search for the largest text size that fits, using a binary search.
   */
  private int efficientTextSizeSearch(int low, int high, SizeTester sizeTester, RectF availableSpace)
  {
    return TextViewAutoSizing.binarySearch(low, high, sizeTester, availableSpace);
  }

  /**
   * Returns the largest size in [low, high] that fits, and tries high first. For 16..40 where 40
   * fits, 40 is returned after a single test. If even low does not fit, low - 1 is returned.
   */
  private static int binarySearch(int low, int high, SizeTester sizeTester, RectF availableSpace)
  {
    boolean first = true;
    int rec, cur = low; // Start from the lower closed bound of the range
    while(low<=high)
    {
      // Try the upper bound first, then the midpoint, avoiding integer overflow
      // (>>> is the unsigned right bit shift).
      if(first)
      {
        cur = high;
        first = false;
      }
      else
        cur = (high+low)>>>1; // bit shift right by 1 to divide by 2 :).
      rec = sizeTester.onTestSize(cur, availableSpace);

      // If the text fits, try a larger size
      if(rec<0)
        low = cur+1;
      else if(rec>0) // The text is too big, so try a smaller size
        high = --cur;
      else
        return cur;
    }
    return cur;
  }

  private void reAdjust()
  {
    adjustTextSize(getText().toString());
  }

  public int getMaxLinesNot16()
  {
    return mMaxLines;
  }

  /**
   * Set the lower text size limit and readjust the text size
   *
   * @param minTextSize
   */
  public void setMinTextSize(float minTextSize) {
    mMinTextSize = minTextSize;
    reAdjust();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Fits again only on a real size change, including the first layout from 0x0.
    if(w!=oldw || h!=oldh)
      reAdjust();
  }
}
