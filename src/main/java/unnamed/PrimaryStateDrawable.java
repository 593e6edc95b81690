package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Background that shows the theme's colorPrimary while pressed or focused, and is transparent
 * otherwise.
 */
public class PrimaryStateDrawable extends StateListDrawable {

    public PrimaryStateDrawable(Context context) {
        int primary = new ThemeAttributes(context).getColor("colorPrimary");
        addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(primary));
        addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(primary));
        addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
    }
}
