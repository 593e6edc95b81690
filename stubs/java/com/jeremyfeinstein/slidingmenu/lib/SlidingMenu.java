/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: a small working replacement with only the members this app calls. It hosts the
 * activity's window content above a menu; showMenu() slides the content to the right to uncover
 * the menu on the left, showContent() slides it back, and a tap on the uncovered content closes
 * it. No touch dragging.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;

    /** Styles for attachToActivity: the whole window (action bar included) or only the content. */
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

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
    private int mode = LEFT;
    private int touchModeAbove;
    private int behindOffset;
    private float behindScrollScale;
    private float fadeDegree;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private CanvasTransformer transformer;

    public SlidingMenu(Context context) {
        super(context);
        scroller = new Scroller(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /**
     * Moves the activity's window content (SLIDING_WINDOW) or the children of its content view
     * (SLIDING_CONTENT) into this view and puts this view in their place, so they stay findable.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (slideStyle == SLIDING_WINDOW) {
            View windowContent = decor.getChildAt(0);
            decor.removeView(windowContent);
            above.addView(windowContent);
            decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                content.removeView(child);
                above.addView(child);
            }
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Inflates the menu layout with the activity's inflater, so its fragment tags work. */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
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

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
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
        if (scroller.isFinished()) {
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu is open, a touch on the uncovered content belongs to this view.
        return menuShowing && ev.getX() >= openOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!menuShowing) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() >= openOffset) {
            showContent();
        }
        return true;
    }
}
