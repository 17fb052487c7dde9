/*
 * Wraps a ScrollView so a listener can follow its scrolling. A touch-down sets the TOUCH state and
 * a non-zero fling sets FLING and reports its direction. After a touch ends or a programmatic
 * scroll, a 50 ms poll (settleCheck) samples scrollY until it stops changing, then sets IDLE and
 * calls onScrollEnd. Each change of the scroll offset is forwarded as onScrolled. The constructor
 * installs a vertical ThemeLinearLayout as the only direct child, and the addView and removeView
 * overrides route children into that layout.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;

/**
 * Vertical scroll view that reports its scrolling: the scroll state (idle, touch, fling), each
 * move, the start of a fling and the end of all scrolling. Its one direct child is a vertical
 * layout: views added to or removed from the scroll view go into that layout, one below another.
 */
public class QBScrollView extends ScrollView implements ThemeChangeable {
    public static final int STATE_IDLE = 0;
    public static final int STATE_TOUCH = 1;
    public static final int STATE_FLING = 2;

    /** Told about the scrolling of the view. */
    public interface OnScrollListener {
        void onScrollStateChanged(int state);

        void onScrolled(int newY, int oldY);

        /** A fling starts; flingType is its direction (1 down, -1 up). */
        void onFling(int flingType);

        /** Scrolling has come to rest. */
        void onScrollEnd();
    }

    private OnScrollListener scrollListener;
    private int state = STATE_IDLE;
    /**
     * Scroll position taken at the previous settle poll; -1 until the first sample.
     */
    private int lastCheckedY = -1;
    private final BackgroundBase skin;
    private ThemeLinearLayout content;
    /**
     * Reposts itself every 50 ms while scrollY still differs from the previous sample. For
     * example, samples 300, 420, 420 end scrolling on the third run.
     */
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastCheckedY) {
                setState(STATE_IDLE);
                if (scrollListener != null) {
                    scrollListener.onScrollEnd();
                }
            } else {
                lastCheckedY = getScrollY();
                postDelayed(this, 50);
            }
        }
    };

    public QBScrollView(Context context) {
        super(context);
        skin = new BackgroundBase(this);
        ThemeLinearLayout inner = new ThemeLinearLayout(context);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The inner layout goes straight to the ScrollView; content is still null at this point
        // anyway.
        super.addView(inner);
        content = inner;
        // A subclass that implements OnScrollListener gets its own events without registering; a
        // later setOnScrollListener replaces it.
        if (this instanceof OnScrollListener) {
            scrollListener = (OnScrollListener) this;
        }
    }

    @Override
    public void addView(View child) {
        // Index -1 appends the child at the end of the inner layout.
        addView(child, -1);
    }

    @Override
    public void addView(View child, int index) {
        // content is null only until the constructor assigns it, so only adds made before then go
        // to the ScrollView itself.
        if (content == null) {
            super.addView(child, index);
        } else {
            content.addView(child, index);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (content == null) {
            super.addView(child, index, params);
        } else {
            content.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View view) {
        // Only the inner layout is searched, so this cannot remove the scroll view's own direct
        // child.
        content.removeView(view);
    }

    @Override
    public void removeAllViews() {
        content.removeAllViews();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setScrollbarEnabled(boolean enabled) {
        setVerticalScrollBarEnabled(enabled);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setFadingEdgeEnabled(boolean enabled) {
        setVerticalFadingEdgeEnabled(enabled);
    }

    /** Scrolls to y, smoothly when animated. */
    protected void scrollToY(int y, boolean animated) {
        if (animated) {
            smoothScrollTo(getScrollX(), y);
        } else {
            scrollTo(getScrollX(), y);
        }
        // A non-animated scroll has already moved, so the first poll sees no change and reports
        // the end after about 50 ms.
        waitForRest();
    }

    /** Stops a running fling or smooth scroll where it is. */
    public void stopScroll() {
        smoothScrollBy(0, 0);
        // A zero velocity leaves the state and the listener untouched in the fling override.
        fling(0);
    }

    private void setState(int newState) {
        // Listeners hear only real transitions; setting the same state again is silent.
        if (state != newState) {
            state = newState;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(newState);
            }
        }
    }

    private void waitForRest() {
        // Clearing first keeps at most one poll pending; each call restarts the 50 ms wait.
        removeCallbacks(settleCheck);
        lastCheckedY = getScrollY();
        postDelayed(settleCheck, 50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger on the view cancels a pending end report, for example while it catches
                // a running fling.
                removeCallbacks(settleCheck);
                setState(STATE_TOUCH);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Letting ScrollView handle the release first means a fling it starts from it goes
                // through fling() before the poll takes its first sample.
                boolean handled = super.onTouchEvent(ev);
                waitForRest();
                return handled;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        if (velocityY != 0) {
            setState(STATE_FLING);
            if (scrollListener != null) {
                // A positive velocity maps to 1 and a negative one to -1.
                scrollListener.onFling(velocityY > 0 ? 1 : -1);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the vertical values are reported; the horizontal ones are dropped.
            scrollListener.onScrolled(t, oldt);
        }
    }

    @Override
    public void onThemeChanged() {
        // The first child is the inner layout, so the theme change reaches every added view
        // through it.
        if (getChildCount() > 0 && getChildAt(0) instanceof ThemeChangeable) {
            ((ThemeChangeable) getChildAt(0)).onThemeChanged();
        }
        skin.updateLayers();
    }

    @Override
    public BackgroundBase getSkin() {
        return skin;
    }
}
