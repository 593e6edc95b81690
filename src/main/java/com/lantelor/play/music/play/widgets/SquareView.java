/*
 * A single-child container that makes itself and its child a square whose side is taken from the
 * width constraint alone.
 */
package com.lantelor.play.music.play.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SquareView extends ViewGroup {

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes exactly one child; with no children getChildAt(0) returns null and measuring
        // throws.
        final View v = getChildAt(0);
        // The first pass uses the width spec for both axes only to learn the child's preferred
        // width; resolveSize then clamps it to the width spec, e.g. a child wanting 300 under an
        // AT_MOST 250 spec gives a side of 250.
        v.measure(widthMeasureSpec, widthMeasureSpec);
        final int guessedWidth = v.getMeasuredWidth();
        final int width = resolveSize(guessedWidth, widthMeasureSpec);
        final int square = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The second pass pins the child to the final side with EXACTLY specs, so its measured
        // size matches the square laid out below.
        v.measure(square, square); // re-measure
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child fills the whole box, which after onMeasure is square.
        getChildAt(0).layout(0, 0, r - l, b - t);
    }

    @Override
    public void requestLayout() {
        // forceLayout only marks this view as needing layout and does not pass the request up, so
        // a change inside the child does not re-measure the ancestors.
        forceLayout();
    }
}
