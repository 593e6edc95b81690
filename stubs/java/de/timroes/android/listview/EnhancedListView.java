/*
 * Stand-in for EnhancedListView (de.timroes.android.listview), which no registry serves: a small
 * working replacement with only the members this app calls. A ListView whose rows can be swiped
 * away sideways (past half the list's width, or with a fling) once swiping is enabled; the
 * OnDismissCallback removes the row and returns an Undoable, which an "Undo" popup at the bottom
 * of the list can run until it hides or discardUndo() is called.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        /** Removes the row at this adapter position and returns how to put it back, or null. */
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    /**
     * Holds only undo(). The library's Undoable also has getTitle() and a discard() that the
     * library calls when it drops an undo, so this stub never tells a callback that its removal
     * has become final.
     */
    public static abstract class Undoable {
        public abstract void undo();
    }

    /**
     * Fixed at five seconds here, whereas the library lets this delay be changed with
     * setUndoHideDelay.
     */
    private static final int UNDO_HIDE_DELAY = 5000;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private OnDismissCallback dismissCallback;
    private boolean swipeEnabled;
    private int swipingLayout;

    // The touch that may become a swipe.
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipeView;
    private boolean swiping;
    private int animating;

    private Undoable pendingUndo;
    private PopupWindow undoPopup;
    private final Runnable hideUndo = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    public EnhancedListView(Context context) {
        this(context, null);
    }

    public EnhancedListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /** The id of the view inside each row that moves while it is swiped; the whole row if absent. */
    public void setSwipingLayout(int swipingLayoutId) {
        swipingLayout = swipingLayoutId;
    }

    /**
     * Only sets the flag, even when no callback is set yet. The library throws
     * IllegalStateException in that case, while here handleSwipe just ignores every touch until a
     * callback is set.
     */
    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    public void disableSwipeToDismiss() {
        swipeEnabled = false;
    }

    /** Drops the pending undo for good and hides the popup. */
    public void discardUndo() {
        removeCallbacks(hideUndo);
        pendingUndo = null;
        if (undoPopup != null && undoPopup.isShowing()) {
            undoPopup.dismiss();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Rows with buttons take the touch themselves, so a swipe is recognised here as well.
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    /** Tracks a possible swipe; returns true while the touch belongs to a swipe. */
    private boolean handleSwipe(MotionEvent ev) {
        if (!swipeEnabled || dismissCallback == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            resetTouch();
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (animating == 0 && position != INVALID_POSITION && position >= getHeaderViewsCount()
                    && position < getCount() - getFooterViewsCount()) {
                View row = getChildAt(position - getFirstVisiblePosition());
                swipeView = swipingLayout != 0 && row.findViewById(swipingLayout) != null
                        ? row.findViewById(swipingLayout) : row;
                downPosition = position;
                downX = ev.getX();
                downY = ev.getY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (velocityTracker == null) {
                return false;
            }
            velocityTracker.addMovement(ev);
            float deltaX = ev.getX() - downX;
            if (!swiping) {
                if (Math.abs(ev.getY() - downY) > touchSlop && Math.abs(ev.getY() - downY) >= Math.abs(deltaX)) {
                    // A vertical scroll: leave the touch to the list.
                    resetTouch();
                    return false;
                }
                if (Math.abs(deltaX) <= touchSlop) {
                    return false;
                }
                swiping = true;
                requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            ViewHelper.setTranslationX(swipeView, deltaX);
            ViewHelper.setAlpha(swipeView, Math.max(0f, 1f - Math.abs(deltaX) / getWidth()));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (velocityTracker == null) {
                return false;
            }
            boolean wasSwiping = swiping;
            if (swiping) {
                velocityTracker.addMovement(ev);
                velocityTracker.computeCurrentVelocity(1000);
                finishSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP, ev.getX() - downX,
                        velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
            }
            resetTouch();
            return wasSwiping;
        default:
            return swiping;
        }
    }

    private void finishSwipe(boolean released, float deltaX, float velocityX, float velocityY) {
        boolean dismiss = false;
        if (released) {
            float absVelocityX = Math.abs(velocityX);
            if (Math.abs(deltaX) > getWidth() / 2) {
                dismiss = true;
            } else if (absVelocityX >= minFlingVelocity && absVelocityX <= maxFlingVelocity
                    && Math.abs(velocityY) < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                dismiss = true;
            }
        }
        final View view = swipeView;
        final int position = downPosition;
        animating++;
        ViewPropertyAnimator.animate(view)
                .translationX(dismiss ? (deltaX < 0 ? -getWidth() : getWidth()) : 0)
                .alpha(dismiss ? 0 : 1)
                .setDuration(animationTime)
                .setListener(dismiss ? new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating--;
                        ViewPropertyAnimator.animate(view).setListener(null);
                        // The row view is recycled by the list, so it is put back first.
                        ViewHelper.setTranslationX(view, 0);
                        ViewHelper.setAlpha(view, 1);
                        performDismiss(position);
                    }
                } : new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating--;
                        ViewPropertyAnimator.animate(view).setListener(null);
                    }
                });
    }

    private void performDismiss(int position) {
        Undoable undoable = dismissCallback.onDismiss(this, position - getHeaderViewsCount());
        // A new dismissal replaces the one that could be undone before.
        discardUndo();
        if (undoable != null) {
            pendingUndo = undoable;
            showUndoPopup();
            postDelayed(hideUndo, UNDO_HIDE_DELAY);
        }
    }

    private void showUndoPopup() {
        if (getWindowToken() == null) {
            return;
        }
        if (undoPopup == null) {
            float density = getResources().getDisplayMetrics().density;
            int padding = (int) (8 * density);
            LinearLayout bar = new LinearLayout(getContext());
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(0xEE333333);
            bar.setPadding(2 * padding, padding, padding, padding);
            TextView message = new TextView(getContext());
            message.setText("Item deleted");
            message.setTextColor(Color.WHITE);
            bar.addView(message);
            Button undo = new Button(getContext());
            undo.setText("Undo");
            undo.setTextColor(0xFF33B5E5);
            undo.setBackgroundColor(Color.TRANSPARENT);
            undo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Undoable undoable = pendingUndo;
                    discardUndo();
                    if (undoable != null) {
                        undoable.undo();
                    }
                }
            });
            bar.addView(undo);
            undoPopup = new PopupWindow(bar, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        undoPopup.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                (int) (16 * getResources().getDisplayMetrics().density));
    }

    private void resetTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
        swipeView = null;
        downPosition = INVALID_POSITION;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A popup left showing would outlive the list's window.
        discardUndo();
        super.onDetachedFromWindow();
    }
}
