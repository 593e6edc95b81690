/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: a small working replacement with only the members this app calls. It hosts the
 * activity's window content above a menu on the left. A horizontal drag on the content opens and
 * closes the menu (touch mode above: 1 the whole content, 0 a strip at its left edge, 2 none): the
 * content follows the finger and on release settles open or closed, past half way or by a fling.
 * showContent() slides it back, and a tap on the uncovered content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private static final int DURATION = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final Scroller scroller;
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                setOpenOffset(scroller.getCurrX());
                ViewCompat.postOnAnimation(SlidingMenu.this, this);
            }
        }
    };

    private boolean menuShowing;
    private int openOffset;
    private int touchModeAbove;
    private final VelocityTracker tracker = VelocityTracker.obtain();
    private final int touchSlop;
    private final int minFling;
    private float downX;
    private float downY;
    private float dragBase;
    private boolean mayDrag;
    private boolean dragging;
    private int behindOffset;
    private float behindScrollScale;
    private float fadeDegree;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private CanvasTransformer transformer;

    public SlidingMenu(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * Moves the activity's window content (action bar included; the app only passes slideStyle 0,
     * the whole window) into this view and puts this view in its place, so it stays findable.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View windowContent = decor.getChildAt(0);
        decor.removeView(windowContent);
        above.addView(windowContent);
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout with the activity's inflater, so its fragment tags work. */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    /** Only LEFT, the one mode the app sets, is drawn. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** The width of the content that stays visible at the right while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How far the menu follows the content as it slides: 0 keeps the menu still. */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    /** How dark the menu is drawn when barely open: 0 no fade, 1 black. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        this.transformer = transformer;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        slideTo(getBehindWidth());
    }

    public void showContent() {
        menuShowing = false;
        slideTo(0);
    }

    private int getBehindWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(int target) {
        removeCallbacks(scrollStep);
        if (getWidth() == 0) {
            // Not laid out yet: onLayout places the content from menuShowing.
            scroller.forceFinished(true);
            openOffset = target;
            return;
        }
        scroller.startScroll(openOffset, 0, target - openOffset, 0, DURATION);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    private void setOpenOffset(int offset) {
        openOffset = offset;
        above.offsetLeftAndRight(offset - above.getLeft());
        behind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    private float getPercentOpen() {
        int behindWidth = getBehindWidth();
        return behindWidth == 0 ? 0 : Math.min(1f, openOffset / (float) behindWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY),
                heightSpec);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        behind.layout(0, 0, behind.getMeasuredWidth(), height);
        if (scroller.isFinished() && !dragging) {
            openOffset = menuShowing ? getBehindWidth() : 0;
        }
        above.layout(0, 0, width, height);
        setOpenOffset(openOffset);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == behind) {
            float percentOpen = getPercentOpen();
            int save = canvas.save();
            // Only the part of the menu that the content has uncovered is drawn.
            canvas.clipRect(0, 0, openOffset, getHeight());
            canvas.translate(-(getBehindWidth() - openOffset) * behindScrollScale, 0);
            if (transformer != null) {
                transformer.transformCanvas(canvas, percentOpen);
            }
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
            if (fadeDegree > 0 && openOffset > 0) {
                int alpha = (int) (255 * fadeDegree * (1 - percentOpen));
                canvas.save();
                canvas.clipRect(0, 0, openOffset, getHeight());
                canvas.drawColor(alpha << 24);
                canvas.restore();
            }
            return result;
        }
        if (child == above && shadowDrawable != null && openOffset > 0) {
            shadowDrawable.setBounds(openOffset - shadowWidth, 0, openOffset, getHeight());
            shadowDrawable.draw(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Sees each event of a touch once (DOWN maybe twice): decides at DOWN whether the touch may
     * drag, starts the drag once it passes the touch slop horizontally in the opening or closing
     * direction, and then moves the content with the finger.
     */
    private void track(MotionEvent ev) {
        float x = ev.getX();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracker.clear();
            downX = x;
            downY = ev.getY();
            dragging = false;
            // A view under the finger that can scroll back (a pager past its first page) keeps
            // the drags to the right while the menu is closed.
            mayDrag = touchModeAbove == 1 && (menuShowing || !scrollsBack(above, (int) x, (int) downY))
                    || touchModeAbove == 0 && (menuShowing || x < 4 * touchSlop);
        }
        tracker.addMovement(ev);
        float dx = x - downX;
        if (mayDrag && !dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY) && (dx > 0) != menuShowing) {
            dragging = true;
            removeCallbacks(scrollStep);
            scroller.forceFinished(true);
            dragBase = openOffset - x;
        }
        if (dragging) {
            setOpenOffset((int) Math.max(0, Math.min(getBehindWidth(), dragBase + x)));
        }
    }

    private static boolean scrollsBack(View view, int x, int y) {
        if (view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + view.getScrollX() - child.getLeft();
                int cy = y + view.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
                        && cy < child.getHeight() && scrollsBack(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        // While the menu is open, a touch on the uncovered content belongs to this view.
        return dragging || ev.getActionMasked() == MotionEvent.ACTION_DOWN && menuShowing && ev.getX() >= openOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            track(ev);
        }
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            tracker.computeCurrentVelocity(1000);
            float velocity = tracker.getXVelocity();
            if (Math.abs(velocity) > minFling ? velocity > 0 : openOffset > getBehindWidth() / 2) {
                showMenu();
            } else {
                showContent();
            }
        } else if (action == MotionEvent.ACTION_UP && menuShowing && ev.getX() >= openOffset) {
            showContent();
        }
        // A touch that nothing under it took stays here while it may still become a drag.
        return menuShowing || mayDrag;
    }
}
