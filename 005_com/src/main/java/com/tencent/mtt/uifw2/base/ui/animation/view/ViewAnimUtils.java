/*
 * Static pass-throughs to a View's own transform setters and getters, each forwarding its argument
 * unchanged, so callers change alpha, translation, position, rotation, pivot and scale from one
 * place.
 */
package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.View;

/**
 * Static access to a view's transform properties (alpha, translation, position, pivot, scale).
 */
public class ViewAnimUtils {
    /** Makes the view draw itself, so that transform animations redraw it. */
    public static void prepareView(View view) {
        // Clears the flag that lets a view skip onDraw, which a ViewGroup sets by default.
        view.setWillNotDraw(false);
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static float getAlpha(View view) {
        return view.getAlpha();
    }

    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }

    public static void setRotation(View view, float degrees) {
        view.setRotation(degrees);
    }

    public static float getTranslationX(View view) {
        return view.getTranslationX();
    }

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    /**
     * Position acts through translation: setX stores x minus the view's left edge as translationX,
     * and getX adds the two back together.
     */
    public static void setX(View view, float x) {
        view.setX(x);
    }

    public static void setY(View view, float y) {
        view.setY(y);
    }

    public static float getX(View view) {
        return view.getX();
    }

    public static float getY(View view) {
        return view.getY();
    }

    /**
     * The pivot is the point, in the view's own pixels, about which scale and rotation apply.
     */
    public static void setPivotX(View view, float x) {
        view.setPivotX(x);
    }

    public static void setPivotY(View view, float y) {
        view.setPivotY(y);
    }

    public static void setScaleX(View view, float x) {
        view.setScaleX(x);
    }

    public static void setScaleY(View view, float y) {
        view.setScaleY(y);
    }

    /** Cancels both a running view animation and a running property animation. */
    public static void clearAnimation(View view) {
        view.clearAnimation();
        // animate() returns the view's one shared property animator, so this also stops anything
        // started through ViewAnimator.
        view.animate().cancel();
    }

    public static void postInvalidateOnAnimation(View view) {
        // Schedules a redraw for the next display frame and may be called from any thread.
        view.postInvalidateOnAnimation();
    }
}
