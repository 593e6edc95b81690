package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.lantelor.play.music.player.R;

/**
 * Looks colours and drawables up by name. A name is first resolved as a theme attribute against
 * the style stored in the "theme" preference (AppThemeDark by default), like
 * SlidingMenuAdapter.resolveDrawableAttr; otherwise the colour or drawable resource of that name
 * is used.
 */
public class ThemeAttributes {

    private Context context;

    public ThemeAttributes(Context context) {
        this.context = context;
    }

    public Drawable getDrawable(String name) {
        TypedArray values = resolveAttr(name);
        if (values != null) {
            try {
                if (values.hasValue(0))
                    return values.getDrawable(0);
            } finally {
                values.recycle();
            }
        }
        Resources res = context.getResources();
        return res.getDrawable(res.getIdentifier(name, "drawable", context.getPackageName()));
    }

    public int getColor(String name) {
        TypedArray values = resolveAttr(name);
        if (values != null) {
            try {
                if (values.hasValue(0))
                    return values.getColor(0, 0);
            } finally {
                values.recycle();
            }
        }
        Resources res = context.getResources();
        return res.getColor(res.getIdentifier(name, "color", context.getPackageName()));
    }

    /**
     * The value of the named attribute in the chosen theme, or null when no such attribute exists.
     */
    private TypedArray resolveAttr(String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attr == 0)
            return null;
        int theme = MusicStore.getInstance().getIntPref("theme", R.style.AppThemeDark);
        return context.getTheme().obtainStyledAttributes(theme, new int[]{attr});
    }
}
