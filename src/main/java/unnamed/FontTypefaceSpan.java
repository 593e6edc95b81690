package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that applies a typeface loaded from the app's assets/fonts folder.
 */
public class FontTypefaceSpan extends MetricAffectingSpan {

    /**
     * An <code>LruCache</code> for previously loaded typefaces.
     */
    private static LruCache<String, Typeface> typefaceCache =
            new LruCache<String, Typeface>(12);

    /**
     * Resolved once in the constructor and reused for every measure and draw call.
     */
    private Typeface typeface;

    /**
     * Load the {@link Typeface}, using the cache when possible.
     */
    public FontTypefaceSpan(Context context, String typefaceName) {
        typeface = typefaceCache.get(typefaceName);
        if (typeface == null) {
            // Names resolve under the assets "fonts/" folder. This cache is separate from
            // CustomTypefaceSpan's, so the same font may be loaded once by each class.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    String.format("fonts/%s", typefaceName));

            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measuring and drawing use the same typeface so widths match. Existing paint flags are
        // kept and subpixel text is added.
        p.setTypeface(typeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
