/*
 * A TextView that reads an optional colorAttribute string from its XML attributes and, when
 * present, uses it as the name of a theme color for the text.
 */
package com.lantelor.play.music.play.widgets.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lantelor.play.music.player.R;

import unnamed.ThemeAttributes;

public class ThemeableTextView extends TextView {

    public ThemeableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ThemeAttributes themeAttributes = new ThemeAttributes(context);

        TypedArray properites = context.obtainStyledAttributes(attrs, R.styleable.ThemeableTextView, 0, 0);

        String colorAttribute = properites.getString(R.styleable.ThemeableTextView_colorAttribute);
        // A missing or empty attribute leaves the text color from XML or the style untouched.
        if (!TextUtils.isEmpty(colorAttribute)) {
            setTextColor(themeAttributes.getColor(colorAttribute));
        }
        // The TypedArray is recycled after the last read; reading from it afterwards is not
        // allowed.
        properites.recycle();
    }

}
