/*
 * A FrameLayout subclass for XML inflation whose constructor passes the context and attributes
 * through to FrameLayout.
 */
package com.lantelor.play.music.play.widgets.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.ThemeAttributes;

public class ThemeableFrameLayout extends FrameLayout {

    public ThemeableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        ThemeAttributes themeAttributes = new ThemeAttributes(context);
    }

}
