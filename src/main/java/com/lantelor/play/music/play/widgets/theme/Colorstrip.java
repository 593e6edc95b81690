/*
 * A plain view whose background is filled with the theme's colorPrimary color, looked up by name
 * when the view is created.
 */
package com.lantelor.play.music.play.widgets.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ThemeAttributes;

public class Colorstrip extends View {

    public Colorstrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(new ThemeAttributes(context).getColor("colorPrimary"));
    }

}
