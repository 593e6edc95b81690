/*
 * A RelativeLayout that takes its background from the theme drawable named bottom_action_bar and,
 * once inflated, gives its inner LinearLayout a PrimaryStateDrawable background.
 */
package com.lantelor.play.music.play.widgets.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantelor.play.music.play.R;

import unnamed.PrimaryStateDrawable;
import unnamed.ThemeAttributes;

public class BottomActionBar extends RelativeLayout {

    public BottomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(new ThemeAttributes(context).getDrawable("bottom_action_bar"));
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, so the lookup happens here rather than in
        // the constructor; the layout must hold a LinearLayout with id bottom_action_bar, or the
        // call returns null or the cast fails.
        super.onFinishInflate();
        ((LinearLayout) findViewById(R.id.bottom_action_bar)).setBackgroundDrawable(new PrimaryStateDrawable(
                getContext()));
    }

}
