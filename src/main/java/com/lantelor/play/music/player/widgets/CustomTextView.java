/*
 * A TextView that applies a custom font through CustomFontHelper, except in the layout editor's
 * preview.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.CustomFontHelper;

public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			CustomFontHelper.applyCustomFont(this, context, attrs);
	}

}
