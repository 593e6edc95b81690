/*
 * Text span that renders with a font loaded from assets under fonts/<name>. Loaded fonts go into a
 * cache shared by every instance, so the same name is loaded from assets only once while it stays
 * cached. Measuring and drawing both set the same typeface and subpixel flag, so measured widths
 * match the drawn text.
 */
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
public class CustomTypefaceSpan extends MetricAffectingSpan {

    /**
     * With no sizeOf override the limit of 12 counts fonts, and the least recently used name is
     * dropped when a thirteenth is added.
     */
    private static LruCache<String, Typeface> typefaceCache =
            new LruCache<String, Typeface>(12);

    private Typeface typeface;

    public CustomTypefaceSpan(Context context, String typefaceName) {
        typeface = typefaceCache.get(typefaceName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    String.format("fonts/%s", typefaceName));

            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
