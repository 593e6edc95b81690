/*
 * Passes every touch event to a GestureDetector whose FlingListener turns a qualifying fling into
 * a call to onSwipeLeft or onSwipeRight. A fling qualifies when it travels further horizontally
 * than vertically, more than 100 px horizontally, and faster than 100 px per second horizontally.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Touch listener that detects horizontal swipes; override onSwipeLeft and onSwipeRight to act on them.
public class SwipeGestureListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeGestureListener(Context context) {
        detector = new GestureDetector(context, new FlingListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning the detector's answer tells the view the event was consumed, as happens for
        // every down.
        return detector.onTouchEvent(event);
    }
    
    // Override these to implement what to do on a swipe.
    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Raw pixel values, not scaled for screen density.
         */
        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        private FlingListener() {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Claiming the down event keeps the rest of the gesture coming, so a later fling can
            // be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A move of 150 px right and 40 px down at 800 px/s counts as a right swipe, while a
            // move of only 80 px right is ignored.
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                result = true;
            }
            return result;
        }
    }
}
