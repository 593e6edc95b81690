/*
 * Draws a filled circle inside a ring with a centred label, or the launcher bitmap in the centre
 * once setNoIntenet has been called. The label typeface is loaded from assets using
 * AppConfig.getFontName. Its colours come from a styled attribute, a colour resource and a value
 * fixed in code. onDraw recomputes centerX, centerY and radius from the measured size, and
 * pulseRunnable flips radius between two smaller values. Each setter stores its value, updates the
 * matching paint where there is one, and requests a redraw and relayout.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lantelor.play.music.player.R;

import unnamed.AppConfig;

public class LovelyView extends View {
	private Paint innerPaint, outerPaint;
	private String labelText;
	private int circleColor;
	private Typeface labelTypeface;
	private int labelColor;
	private Paint textPaint;
	private int outerColor;
	/**
	 * Once true, onDraw shows only the bitmap. No method in this class sets it back to false.
	 */
	private Boolean noInternet = false;
	private int centerX, centerY;
	private int radius = 0;
	/**
	 * When false, onDraw returns before drawing anything; setISViewShown also sets the visibility
	 * to GONE.
	 */
	private Boolean viewShown = true;
	private boolean pulseState = false;
	private Bitmap logoBitmap;
	/**
	 * Each run toggles the radius between the smaller half-dimension minus 130 and minus 60,
	 * redraws, then sleeps one second. centerX and centerY are half sizes set in onDraw, so
	 * they are 0 until the first draw.
	 */
	private Runnable pulseRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				if (viewShown) {
					if (!pulseState) {
						if (centerX > centerY)
							radius = centerY - 130;
						else
							radius = centerX - 130;
						pulseState = true;
					} else {
						if (centerX > centerY)
							radius = centerY - 60;
						else
							radius = centerX - 60;
						pulseState = false;
					}
				}
				invalidate();
				requestLayout();
				// One run makes a single toggle and then sleeps on whichever thread runs it;
				// nothing in run repeats it.
				Thread.sleep(1000);

			} catch (Exception e) {
				AppConfig.log(e.toString());
			}

		}

	};
	/**
	 * It is never set to true in this class, so onDraw resets radius from the measured size on
	 * every draw.
	 */
	private boolean radiusInitialized = false;

	Thread pulseThread = new Thread(pulseRunnable);

	public LovelyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		innerPaint = new Paint();
		outerPaint = new Paint();
		textPaint = new Paint();
		logoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// Typeface.createFromAsset throws if the named font file is missing from assets/fonts, so
		// construction would fail.
		labelTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/"
				+ AppConfig.getFontName());
		// retrieve the attributes defined for the view
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.LovelyView, 0, 0);

		// try block ensures that allocated resources are recycled even if an
		// exception is thrown internally
		try {
			// retrieve the relevant attribute values and assign to fields
			labelText = array.getString(R.styleable.LovelyView_circleLabel);
			// circleColor is fixed in code; unlike labelColor, it is not read from the XML
			// attributes.
			circleColor = 0xffffffee;
			// An unset labelColor attribute gives 0.
			labelColor = array.getInteger(R.styleable.LovelyView_labelColor, 0);
			outerColor = context.getResources().getColor(R.color.default_color);

		} finally {
			array.recycle();
		}

		// set up the circle paint
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setAntiAlias(true);
		innerPaint.setAlpha(0);
		// setColor writes all four ARGB channels, so the paint ends up with circleColor's own
		// alpha, not the one set just before.
		innerPaint.setColor(circleColor);

		outerPaint.setStyle(Paint.Style.FILL);
		outerPaint.setAntiAlias(true);
		outerPaint.setAlpha(155);
		outerPaint.setColor(outerColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 720 × 1000 view, centerX is 360, centerY is 500 and radius is min(360, 500) − 130
		// = 230.
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;
		if (!radiusInitialized) {
			if (getMeasuredWidth() / 2 > getMeasuredHeight() / 2)
				radius = getMeasuredHeight() / 2 - 130;
			else
				radius = getMeasuredWidth() / 2 - 130;
		}

		if (!viewShown)
			return;
		if (!noInternet) {

			// The ring is a larger circle drawn first, with radius + 10. The inner circle then
			// covers all but a 10-pixel band; radius 230 gives an outer edge of 240.
			canvas.drawCircle(centerX, centerY, radius + 10, outerPaint);
			canvas.drawCircle(centerX, centerY, radius, innerPaint);
			textPaint.setColor(labelColor);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(30);
			textPaint.setTypeface(labelTypeface);
			// The y value is the text baseline, so the label sits just above the vertical centre.
			canvas.drawText(labelText, centerX, centerY, textPaint);
		} else {
			// Centres the bitmap by subtracting half its size from half the view's size on each
			// axis.
			canvas.drawBitmap(logoBitmap, getMeasuredWidth() / 2
					- logoBitmap.getWidth() / 2, getMeasuredHeight() / 2
					- logoBitmap.getHeight() / 2, innerPaint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public int getRadius() {
		// Adds 20 to radius, which is 10 pixels beyond the ring's outer edge; radius 230 gives
		// 250.
		return radius + 20;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
		innerPaint.setColor(circleColor);
		invalidate();
		requestLayout();
	}

	public void setNoIntenet() {
		this.noInternet = true;
		invalidate();
		requestLayout();
	}

	/**
	 * Besides the flag, it switches visibility between GONE and VISIBLE, so a hidden view also
	 * takes no layout space.
	 */
	public void setISViewShown(Boolean viewShown) {
		this.viewShown = viewShown;
		if (!viewShown)
			this.setVisibility(View.GONE);
		else
			this.setVisibility(View.VISIBLE);

		invalidate();
		requestLayout();
	}

	public void setOuterColor(int outerColor) {
		this.outerColor = outerColor;
		outerPaint.setColor(outerColor);
		invalidate();
		requestLayout();
	}

	public int getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
		invalidate();
		requestLayout();
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
		invalidate();
		requestLayout();
	}

}
