/*
 * A ListView that, once setExpanded(true) is called, measures itself tall enough for all its rows
 * instead of to the height its parent offers. With the flag false it measures like a plain
 * ListView.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandableHeightListView extends ListView {

	boolean expanded = false;

	public ExpandableHeightListView(Context context) {
		super(context);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	   public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// when expanded, measure all rows so the list takes its full height
		if (isExpanded()) {
			
			// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, whose top two
			// bits hold the mode. AT_MOST with it lets every row count toward the height.
			final int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			// Writing the measured height into the layout params keeps that height on later
			// layouts. This needs non-null layout params, which the view has once it sits in a
			// parent.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Expanded ListView or not.
	 * 
	 * @param expanded
	 *            a bool.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
