/*
 * Builds one animation of a view from chained calls and starts its parts together. Property
 * changes go to the view's shared ViewPropertyAnimator, made on first use, while animateBounds
 * adds a separate ValueAnimator that calls layout on each frame. Timing set before animateBounds
 * is kept in fields and copied to the bounds animator when it is made, and timing set afterwards
 * reaches that animator directly, so the order of these calls doesn't matter.
 */
package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.tencent.mtt.uifw2.base.ui.animation.AnimateMode;

/**
 * Chained property animation of one view (alpha, scale, translation, position), built on the
 * view's ViewPropertyAnimator, plus an animation of the view's layout bounds (animateBounds).
 */
public class ViewAnimator {
    private final View view;
    private ViewPropertyAnimator property;
    private ValueAnimator boundsAnimator;
    /**
     * -1 marks duration and delay as never set, so animateBounds leaves the ValueAnimator's own
     * defaults in place.
     */
    private long duration = -1;
    private long startDelay = -1;
    private TimeInterpolator interpolator;

    private ViewAnimator(View view) {
        this.view = view;
    }

    /** A property animator for the view; the animation starts on start() or on the next frame. */
    public static ViewAnimator animate(View view) {
        ViewAnimator a = new ViewAnimator(view);
        a.property = view.animate();
        return a;
    }

    /** An animator for the view that runs only what is set on it (e.g. animateBounds) on start(). */
    public static ViewAnimator create(View view) {
        return new ViewAnimator(view);
    }

    /**
     * Made only when needed, so an animator from create() touches the view's property animator
     * only once a property, delay, interpolator, listener or action is set; setDuration alone
     * doesn't.
     */
    private ViewPropertyAnimator property() {
        if (property == null) {
            property = view.animate();
        }
        return property;
    }

    public ViewAnimator alpha(float value) {
        property().alpha(value);
        return this;
    }

    public ViewAnimator scaleX(float value) {
        property().scaleX(value);
        return this;
    }

    public ViewAnimator scaleY(float value) {
        property().scaleY(value);
        return this;
    }

    public ViewAnimator translationX(float value) {
        property().translationX(value);
        return this;
    }

    public ViewAnimator translationY(float value) {
        property().translationY(value);
        return this;
    }

    public ViewAnimator translationYBy(float value) {
        property().translationYBy(value);
        return this;
    }

    public ViewAnimator x(float value) {
        property().x(value);
        return this;
    }

    public ViewAnimator y(float value) {
        property().y(value);
        return this;
    }

    /**
     * Stored even when no animator exists yet, so a later animateBounds picks it up.
     */
    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        if (property != null) {
            property.setDuration(duration);
        }
        if (boundsAnimator != null) {
            boundsAnimator.setDuration(duration);
        }
        return this;
    }

    public ViewAnimator setStartDelay(long delay) {
        property().setStartDelay(delay);
        this.startDelay = delay;
        if (boundsAnimator != null) {
            boundsAnimator.setStartDelay(delay);
        }
        return this;
    }

    public ViewAnimator setInterpolator(TimeInterpolator interpolator) {
        property().setInterpolator(interpolator);
        this.interpolator = interpolator;
        if (boundsAnimator != null) {
            boundsAnimator.setInterpolator(interpolator);
        }
        return this;
    }

    /**
     * AnimateMode is an Interpolator, and so a TimeInterpolator, so it goes straight to
     * setInterpolator.
     */
    public ViewAnimator setAnimateMode(AnimateMode mode) {
        return setInterpolator(mode);
    }

    public ViewAnimator setListener(Animator.AnimatorListener listener) {
        property().setListener(listener);
        return this;
    }

    public ViewAnimator withStartAction(Runnable action) {
        property().withStartAction(action);
        return this;
    }

    public ViewAnimator withEndAction(Runnable action) {
        property().withEndAction(action);
        return this;
    }

    /**
     * Moves the view's layout bounds from the first rectangle to the second while running.
     */
    public ViewAnimator animateBounds(final int fromLeft, final int fromTop, final int fromRight, final int fromBottom,
                                      final int toLeft, final int toTop, final int toRight, final int toBottom) {
        // Calling this again replaces the previous bounds animator, keeping only the latest
        // rectangles.
        boundsAnimator = ValueAnimator.ofFloat(0f, 1f);
        if (duration >= 0) {
            boundsAnimator.setDuration(duration);
        }
        if (startDelay >= 0) {
            boundsAnimator.setStartDelay(startDelay);
        }
        if (interpolator != null) {
            boundsAnimator.setInterpolator(interpolator);
        }
        boundsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction is already interpolated. Example: left moving from 0 to 100 at
                // fraction 0.333 gives a layout left of 33; each edge is rounded on its own.
                float f = animation.getAnimatedFraction();
                // layout sets the bounds directly without a layout request, so they hold only
                // until the parent lays the view out again.
                view.layout(Math.round(fromLeft + (toLeft - fromLeft) * f), Math.round(fromTop + (toTop - fromTop) * f),
                        Math.round(fromRight + (toRight - fromRight) * f), Math.round(fromBottom + (toBottom - fromBottom) * f));
            }
        });
        return this;
    }

    /**
     * Starts both parts in the same call; with the shared duration, delay and interpolator they
     * move in step. property.start begins at once rather than waiting for the next frame.
     */
    public void start() {
        if (property != null) {
            property.start();
        }
        if (boundsAnimator != null) {
            boundsAnimator.start();
        }
    }

    /**
     * Cancels both parts; a cancelled bounds animation leaves the view at its last laid-out
     * rectangle.
     */
    public void cancel() {
        if (property != null) {
            property.cancel();
        }
        if (boundsAnimator != null) {
            boundsAnimator.cancel();
        }
    }
}
