package com.tencent.mtt.base.ui.ripple;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Round shapes drawn in code.
 */
public class QBDrawableUtils {

    /** A filled circle of the radius. */
    public static Drawable getOvalDrawable(int radius, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        d.setSize(radius * 2, radius * 2);
        return d;
    }

    /** A circle of the diameter with a ring of ringWidth in ringColor around a fill. */
    public static Drawable getOvalRingDrawable(int diameter, int ringWidth, int ringColor, int fillColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(fillColor);
        d.setStroke(ringWidth, ringColor);
        d.setSize(diameter, diameter);
        return d;
    }

    /** A transparent circle with a ring. */
    public static Drawable getOvalRingDrawable(int diameter, int ringWidth, int ringColor) {
        return getOvalRingDrawable(diameter, ringWidth, ringColor, 0);
    }
}
