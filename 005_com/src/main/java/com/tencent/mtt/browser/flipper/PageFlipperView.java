/*
 * Shows a row of page snapshots side by side and slides them together by one pixel offset: the
 * current snapshot sits at the offset, and each neighbour sits one view width to its left or
 * right. Touch moves, or a drag handed over by setTracking and setStartOffset, add to the offset.
 * On release, settle either snaps back or calls animateTo, whose animator runs the offset to a
 * full width and then makes the neighbour current. setDrawables must come first, since touch,
 * drawing and animateTo do nothing while the drawables are null.
 */
package com.tencent.mtt.browser.flipper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Back/forward swiping between page snapshots: a row of drawables (one per history entry), the
 * current one on screen; dragging or animateTo slides to a neighbour. The listener is told when a
 * flip starts and ends and when the drawables are let go.
 */
public class PageFlipperView extends FrameLayout {
    public interface Listener {
        void onFlipStart(int fromIndex, int toIndex);

        void onFlipEnd(int fromIndex, int toIndex);

        void onDrawablesReleased(Drawable[] drawables);
    }

    private Listener listener;
    private Drawable[] drawables;
    private int currentIndex;
    /**
     * This is the horizontal shift of the current snapshot in pixels; a positive value means it
     * has moved right, uncovering the previous one.
     */
    private float offset;
    private int duration = 300;
    private Drawable mask;
    private View overlayView;
    private boolean draggable;
    private boolean tracking;
    private boolean dragging;
    private float lastX;
    private ValueAnimator animator;

    public PageFlipperView(Context context) {
        super(context);
        // FrameLayout skips onDraw unless this flag is cleared, and all snapshot drawing happens
        // in onDraw.
        setWillNotDraw(false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Drawn over the snapshot that slides away (a shadow). */
    public void setMask(Drawable mask) {
        this.mask = mask;
    }

    /** A view kept on top of the snapshots (the toolbar); null for none. */
    public void setOverlayView(View view) {
        // The old overlay is removed only while it is still a child here, and the new one is added
        // only if it has no parent yet.
        if (overlayView != null && overlayView.getParent() == this) {
            removeView(overlayView);
        }
        overlayView = view;
        if (view != null && view.getParent() == null) {
            addView(view);
        }
    }

    public void setDrawables(Drawable[] drawables, int currentIndex) {
        this.drawables = drawables;
        this.currentIndex = currentIndex;
        this.offset = 0;
        invalidate();
    }

    public Drawable[] getDrawables() {
        return drawables;
    }

    /** Lets go of the snapshots (the listener may recycle them) and stops any animation. */
    public void clear() {
        if (animator != null) {
            // Listeners go first so that cancel, which also ends the animation, does not reach
            // onAnimationEnd and make the target current or report onFlipEnd for snapshots being
            // let go.
            animator.removeAllListeners();
            animator.cancel();
        }
        Drawable[] old = drawables;
        drawables = null;
        offset = 0;
        dragging = false;
        tracking = false;
        if (old != null && listener != null) {
            listener.onDrawablesReleased(old);
        }
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** The drag started outside (the page): its movements come in from now on. */
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
        this.dragging = tracking;
        // NaN marks that no touch position is known yet, so the first move event only takes its
        // position as the baseline and shifts nothing.
        this.lastX = Float.NaN;
    }

    /** The drag's start offset in pixels. */
    public void setStartOffset(int startOffset) {
        this.offset = startOffset;
        invalidate();
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    public boolean isOpaque() {
        return drawables != null && currentIndex >= 0 && currentIndex < drawables.length
                && drawables[currentIndex] != null;
    }

    /** Slides to the snapshot at index (a neighbour of the current one). */
    public void animateTo(final int index) {
        if (drawables == null || index < 0 || index >= drawables.length || index == currentIndex) {
            return;
        }
        final int from = currentIndex;
        // Moving back to a lower index slides everything right by one full width, and moving
        // forward slides left; with width 1080, going from 3 to 2 animates the offset towards
        // 1080.
        float target = index < currentIndex ? getWidth() : -getWidth();
        if (listener != null) {
            listener.onFlipStart(from, index);
        }
        // Starting at the present offset lets a released drag continue from where the finger left
        // it.
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                offset = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                currentIndex = index;
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onFlipEnd(from, index);
                }
            }
        });
        animator.start();
    }

    private void settle() {
        dragging = false;
        tracking = false;
        int target = offset > 0 ? currentIndex - 1 : currentIndex + 1;
        // One third of the width decides: at width 1080 a drag of 400 to the right flips to the
        // previous snapshot and one of 300 springs back, as does any drag towards a missing
        // neighbour at either end.
        if (Math.abs(offset) > getWidth() / 3f && target >= 0 && target < drawables.length) {
            animateTo(target);
        } else {
            offset = 0;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable || drawables == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragging = true;
                // Claiming the down event is what makes the following move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if ((!tracking && !dragging) || Float.isNaN(lastX)) {
                    lastX = event.getX();
                    dragging = true;
                }
                offset += event.getX() - lastX;
                lastX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawables == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Only the current snapshot and its direct neighbours are drawn, clamped to the array
        // ends.
        for (int i = Math.max(0, currentIndex - 1); i <= Math.min(drawables.length - 1, currentIndex + 1); i++) {
            Drawable d = drawables[i];
            if (d == null) {
                continue;
            }
            // With width 1080, offset 200 and current index 3, snapshot 2 starts at -880, snapshot
            // 3 at 200 and snapshot 4 at 1280.
            int left = (int) offset + (i - currentIndex) * w;
            d.setBounds(left, 0, left + w, h);
            d.draw(canvas);
            if (mask != null && i == currentIndex && offset != 0) {
                mask.setBounds(left, 0, left + w, h);
                // The shadow darkens with the distance moved, capped at full strength; half a
                // width (540 of 1080) gives alpha 127.
                mask.setAlpha((int) (255 * Math.min(1f, Math.abs(offset) / w)));
                mask.draw(canvas);
            }
        }
    }
}
