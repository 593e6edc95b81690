/*
 * A Volley NetworkImageView whose measured height is its width times aspectRatio, which is fixed
 * at 1, so the view is always square.
 */
package com.app.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class ExtendedImageView extends NetworkImageView {
	private float aspectRatio = 1.f;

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
		int idealWidth = getMeasuredWidth();
		// The height spec from the parent is ignored; for example, a measured width of 320 gives a
		// height of 320.
		int idealHeight = (int) (idealWidth * aspectRatio);

		setMeasuredDimension(idealWidth, idealHeight);
	}
}
