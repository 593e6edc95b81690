/*
 * An ImageButton that shows one of three drawables, read from its styled attributes, according to
 * an integer play state: 2 shows playingDrawable, 3 shows pausedDrawable and any other value shows
 * idleDrawable.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lantelor.play.music.player.R;

public class PlayPauseButton extends ImageButton {
	private final Context context;

	/**
	 * Starts at 3, so the paused image is shown right after construction.
	 */
	private int playState = 3;

	private final Drawable playingDrawable;
	private final Drawable pausedDrawable;
	private final Drawable idleDrawable;

	public PlayPauseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray array = context
				.obtainStyledAttributes(attrs, R.styleable.PlayPauseImages);

		playingDrawable = array.getDrawable(R.styleable.PlayPauseImages_playingImage);
		pausedDrawable = array.getDrawable(R.styleable.PlayPauseImages_pausedImage);
		idleDrawable = array.getDrawable(R.styleable.PlayPauseImages_idleImage);
		array.recycle();

		updateImage();
	}

	private void updateImage() {
		switch (playState) {
		case 2: {
			// playing
			this.setImageDrawable(playingDrawable);
			break;
		}
		case 3: {
			// paused
			this.setImageDrawable(pausedDrawable);
			break;
		}
		default: {
			this.setImageDrawable(idleDrawable);
			break;
		}
		}

		// postInvalidate queues a redraw and may be called from threads other than the UI thread.
		this.postInvalidate();
	}

	public void setCurrentPlayState(int state) {
		// A state equal to the current one is ignored, so repeated calls with the same value do no
		// work.
		if (state != playState) {
			playState = state;
			updateImage();
		}
	}
}
