/*
 * A Volley NetworkImageView that fades each bitmap it is given in from transparent instead of
 * replacing the image at once.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class YTImageView extends NetworkImageView {
	public YTImageView(Context context) {
		super(context);
	}

	public YTImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YTImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Passing the context's resources lets the drawable scale the bitmap for the screen
		// density.
		Drawable d = new BitmapDrawable(getContext().getResources(), bm);
		Drawable[] drawables;
		// The first layer is transparent, so the transition goes from an empty view to the bitmap
		// over 150 ms.
		drawables = new Drawable[] {new ColorDrawable(Color.TRANSPARENT), d};

		// fade the new bitmap in
		TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
		setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(150);
	}
}
