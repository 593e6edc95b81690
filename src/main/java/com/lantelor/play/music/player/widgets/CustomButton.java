/*
 * A Button that applies a custom font from its XML attributes through CustomFontHelper. The
 * code-only constructor has no attributes, so it keeps the default font.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.CustomFontHelper;

public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFontHelper.applyCustomFont(this, context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CustomFontHelper.applyCustomFont(this, context, attrs);
	}

}
