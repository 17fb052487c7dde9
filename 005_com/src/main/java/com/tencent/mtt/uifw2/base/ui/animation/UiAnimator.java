/*
 * Wraps a ValueAnimator over int keyframes and relays each frame to its own listeners, passing
 * this wrapper rather than the ValueAnimator, so callers read the value through getAnimatedValue.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * An int value animation whose listeners receive this object; built on ValueAnimator.
 */
public class UiAnimator {
    public interface UpdateListener {
        void onAnimationUpdate(UiAnimator animation);
    }

    private final ValueAnimator animator;
    private final int[] values;
    private final ArrayList<UpdateListener> listeners = new ArrayList<UpdateListener>();

    private UiAnimator(int[] values) {
        // Kept as a copy so reset restores the keyframes given at creation even if the caller
        // changes its array afterwards.
        this.values = values.clone();
        this.animator = ValueAnimator.ofInt(values);
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Iterates over a copy, so a listener may add or remove listeners during the
                // callback without breaking the loop.
                for (UpdateListener l : new ArrayList<UpdateListener>(listeners)) {
                    l.onAnimationUpdate(UiAnimator.this);
                }
            }
        });
    }

    public static UiAnimator ofInt(int... values) {
        return new UiAnimator(values);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void addUpdateListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    /** Stops the animation and puts the value back to the first one. */
    public void reset() {
        // Cancelling first stops the running animation; setting the values again and seeking to
        // time 0 makes getAnimatedValue return the first keyframe.
        animator.cancel();
        animator.setIntValues(values);
        animator.setCurrentPlayTime(0);
    }

    /**
     * The value is the boxed Integer that ValueAnimator.ofInt produces for the current frame.
     */
    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }
}
