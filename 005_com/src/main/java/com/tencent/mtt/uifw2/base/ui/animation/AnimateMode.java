/*
 * Maps an animation's elapsed fraction t, from 0 to 1, to a progress value by a fixed curve chosen
 * once in the constructor.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import android.view.animation.Interpolator;

/**
 * Interpolator chosen by mode: 0 linear, 1 decelerate (fast start, soft stop), 2 accelerate,
 * any other value accelerate-decelerate.
 */
public class AnimateMode implements Interpolator {
    public static final int LINEAR = 0;
    public static final int DECELERATE = 1;
    public static final int ACCELERATE = 2;

    private final int mode;

    public AnimateMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * At t = 0.5: linear gives 0.5, decelerate 1 - 0.125 = 0.875, accelerate 0.25, and the cosine
     * curve cos(1.5π)/2 + 0.5 = 0.5; every curve maps 0 to 0 and 1 to 1.
     */
    @Override
    public float getInterpolation(float t) {
        switch (mode) {
            case LINEAR:
                return t;
            case DECELERATE:
                return 1f - (1f - t) * (1f - t) * (1f - t);
            case ACCELERATE:
                return t * t;
            default:
                return (float) (Math.cos((t + 1) * Math.PI) / 2.0f) + 0.5f;
        }
    }
}
