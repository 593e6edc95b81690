/*
 * A SeekBar whose progress drawable is the theme drawable named audio_player_seekbar, set after
 * super so it replaces any progressDrawable given in XML.
 */
package com.lantelor.play.music.play.widgets.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import unnamed.ThemeAttributes;

public class ThemeableSeekBar extends SeekBar {

    public ThemeableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressDrawable(new ThemeAttributes(context).getDrawable("audio_player_seekbar"));
    }

}
