/*
 * An image view whose height is derived from its measured width times aspectRatio, giving a nearly
 * square box for network images.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedImageView extends YTImageView {

	private float aspectRatio = .998f;

	public ExtendedImageView(Context context) {
		super(context);
	}

	public ExtendedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = getMeasuredWidth();
		// For example, width 500 gives (int)(500 × 0.998) = 499; the cast truncates toward zero.
		final int height = (int) (width * aspectRatio);
		setMeasuredDimension(width, height);
	}

}
