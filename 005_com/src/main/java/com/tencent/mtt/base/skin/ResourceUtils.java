/*
 * Static pass-throughs to SkinUtils, each making one call and returning its result unchanged.
 * Several public names share a single SkinUtils call, so they give equal results.
 */
package com.tencent.mtt.base.skin;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.base.drawable.SkinUtils;

/**
 * Resource getters of the current skin, built on {@link SkinUtils}. Id 0 yields 0 or null.
 */
public class ResourceUtils {

    public static String getString(int id) {
        return SkinUtils.getString2(id);
    }

    public static int getColor(int id) {
        return SkinUtils.getColor(id);
    }

    public static int getAlpha(int id) {
        return SkinUtils.getColorAlpha(id);
    }

    public static Drawable getDrawable(int id) {
        return SkinUtils.getDrawable(id);
    }

    public static Bitmap getBitmap(int id) {
        return SkinUtils.getBitmap(id);
    }

    /** A dimension in whole pixels. */
    public static int getDimension(int id) {
        // Same call as getDimensionPixelOffset, so the two methods always return the same value
        // for an id.
        return SkinUtils.getDimensionPixelOffset2(id);
    }

    public static int getDimensionPixelSize(int id) {
        return SkinUtils.getDimensionPixelSize2(id);
    }

    public static int getDimensionPixelOffset(int id) {
        return SkinUtils.getDimensionPixelOffset2(id);
    }

    /** A text size dimension in whole pixels. */
    public static int getTextSize(int id) {
        // Same call as getDimensionPixelSize, so a text size and a pixel size read from one id
        // match.
        return SkinUtils.getDimensionPixelSize2(id);
    }

    public static int getInteger(int id) {
        return SkinUtils.getInteger2(id);
    }

    public static int getDensityDpi() {
        // Takes only densityDpi from the display metrics that SkinUtils returns.
        return SkinUtils.getDisplayMetrics2().densityDpi;
    }
}
