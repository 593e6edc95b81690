/*
 * A page indicator whose colors are all looked up by name from the theme when it is created.
 */
package com.lantelor.play.music.play.widgets.theme;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TitlePageIndicator;

import unnamed.ThemeAttributes;

public class ThemeableTitlePageIndicator extends TitlePageIndicator {

    public ThemeableTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        ThemeAttributes themeAttributes = new ThemeAttributes(context);
        
        // These setters run after super, so they override any matching colors from XML attributes.
        setBackgroundColor(themeAttributes.getColor("transparent"));
        setSelectedColor(themeAttributes.getColor("colorPrimaryDark"));
        setTextColor(themeAttributes.getColor("white"));
        setFooterColor(themeAttributes.getColor("colorPrimary"));
    }

}
