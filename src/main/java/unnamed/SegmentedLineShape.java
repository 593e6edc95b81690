/*
 * The colors array is kept by reference, so changes to it show on the next draw. Drawing sets the
 * stroke width and each color on the caller's Paint, which is left holding the last color.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

// Horizontal line drawn as equal segments, one per color
public class SegmentedLineShape extends Shape {
    private float strokeWidth; // Line width
    private int[] colors;      // Color of each segment

    public SegmentedLineShape(float strokeWidth, int[] colors) {
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float segment = 1f / colors.length;
        paint.setStrokeWidth(strokeWidth);
        int i = 0;
        for (int c : colors) {
            paint.setColor(c);
            // i++ is read before the increment for the start x and after it for the end x, so
            // segment k spans k/n to (k+1)/n of the width. Three colors on 300 px draw 0-100,
            // 100-200 and 200-300 along the vertical middle, and an empty array draws nothing.
            canvas.drawLine(i++ * segment * getWidth(), getHeight() / 2f, getWidth() * (i * segment),
                    getHeight() / 2f, paint);
        }
    }
}
