/*
 * A ScrollView that asks its parent not to intercept touches while the finger moves, so its own
 * scrolling keeps the gesture.
 */
package com.lantelor.play.music.player.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean res = super.onInterceptTouchEvent(ev);
		// The event also goes through onTouchEvent here. If that returns false, the event is never
		// intercepted; otherwise the base class's decision stands.
		return !onTouchEvent(ev) ? false : res;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}

}
