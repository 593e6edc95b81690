/*
 * Lets a TextView take its font from XML. applyCustomFont reads the customFont attribute and
 * passes it to applyFont. applyFont loads that value as an asset path through TypefaceCache and
 * sets the typeface only when loading succeeds.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lantelor.play.music.player.R;

public class CustomFontHelper {

    public static void applyCustomFont(TextView view, Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        // It is null when the view does not set the customFont attribute.
        String customFont = attrArray.getString(R.styleable.CustomFont_customFont);

        applyFont(view, customFont, context);

        // Recycled after its value has been read, so the styled-attribute array can be reused.
        attrArray.recycle();
    }

    public static void applyFont(TextView view, String customFont, Context context) {
        // A missing attribute or a failed load leaves the view's current typeface.
        if (customFont != null) {
            Typeface customTypeFace = TypefaceCache.getTypeface(customFont, context);
            if (customTypeFace != null) {
                view.setTypeface(customTypeFace);
            }
        }
    }
}
