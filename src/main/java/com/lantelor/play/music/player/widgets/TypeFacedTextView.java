/*
 * A TextView that loads its typeface from the asset path given in its fontPath attribute. Without
 * that attribute, or in the layout editor, it keeps the default font.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lantelor.play.music.player.R;

public class TypeFacedTextView extends TextView {

	public TypeFacedTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		if (!isInEditMode()) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.TypeFacedTextView);
			String fontName = array.getString(R.styleable.TypeFacedTextView_fontPath);
			// Only the path string is needed, so the attribute array is recycled before the font
			// is loaded.
			array.recycle();
			if (fontName != null) {
				Typeface myTypeface = Typeface.createFromAsset(
						context.getAssets(), fontName);
				setTypeface(myTypeface);
			}
		}
	}
}
