package com.valrarix.utilities.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a rounded progress arc, a main text in its centre and a smaller additional text
 * below it. While indeterminate a quarter arc spins and no text is drawn. Colours come from the
 * theme: the arc takes colorAccent, the texts and the faint track textColorPrimary.
 */
public class ProgressBarRoundedRing extends View {

	/**
	 * Progress is out of 60, one step a minute of the hour.
	 */
	private static final int MAX = 60;
	private static final int DEFAULT_SIZE_DP = 48;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringRect = new RectF();

	private String text = "";
	private String additionalText = "";
	private int progress = 0;
	private boolean indeterminate = false;

	public ProgressBarRoundedRing(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The attributes must be in ascending id order: textColorPrimary before colorAccent.
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[]{android.R.attr.textColorPrimary, android.R.attr.colorAccent});
		int textColor = a.getColor(0, Color.BLACK);
		int arcColor = a.getColor(1, Color.GRAY);
		a.recycle();

		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(textColor);
		trackPaint.setAlpha(40);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(arcColor);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	public void setAdditionalText(String additionalText) {
		this.additionalText = additionalText == null ? "" : additionalText;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		if (size <= 0) return;

		float stroke = size / 10f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = (size - stroke) / 2f;
		ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		trackPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);

		canvas.drawOval(ringRect, trackPaint);

		if (indeterminate) {
			// One turn a second; redrawn on every frame while the ring is shown.
			float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
			canvas.drawArc(ringRect, start, 90, false, arcPaint);
			postInvalidateOnAnimation();
			return;
		}

		if (progress > 0) {
			// Starts at the top and runs clockwise.
			canvas.drawArc(ringRect, -90, 360f * progress / MAX, false, arcPaint);
		}

		textPaint.setTextSize(size * 0.3f);
		float textBaseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
		if (!additionalText.isEmpty()) {
			// The main text moves up to leave room for the additional text below it.
			textBaseline -= size * 0.08f;
		}
		canvas.drawText(text, cx, textBaseline, textPaint);

		if (!additionalText.isEmpty()) {
			textPaint.setTextSize(size * 0.12f);
			canvas.drawText(additionalText, cx, textBaseline + size * 0.16f, textPaint);
		}
	}
}
