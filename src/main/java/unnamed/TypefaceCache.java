/*
 * Process-wide cache from asset path to Typeface: the first request for a path loads it from
 * assets, and later requests reuse it. A failed load returns null and is not stored, so the next
 * call tries again. A null path throws, since Hashtable rejects null keys.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(String fontPath, Context context) {
        Typeface typeface = typefaceCache.get(fontPath);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Exception e) {
                return null;
            }
            typefaceCache.put(fontPath, typeface);
        }

        return typeface;
    }

}
