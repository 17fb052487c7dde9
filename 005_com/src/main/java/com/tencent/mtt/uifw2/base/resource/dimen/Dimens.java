/*
 * Converts fixed density-independent sizes to pixels once, when the class is first loaded, and
 * keeps them in static fields that widgets read directly. The fields aren't final, so code may
 * overwrite them, and nothing recomputes them if the density changes later.
 */
package com.tencent.mtt.uifw2.base.resource.dimen;

import android.content.res.Resources;

/**
 * Sizes used by the UI framework widgets, in pixels for the device density (text sizes too).
 */
public class Dimens {
    /**
     * Uses the system's display metrics rather than an activity's and rounds to the nearest pixel:
     * at density 2.75, dp(16) gives 44, and dp(3) gives 8.25, rounded to 8.
     */
    private static int dp(float v) {
        return Math.round(v * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int defaultSpacing = dp(8);
    public static int annulusStrokeWidth = dp(2);
    public static int itemHeight = dp(48);
    public static int explainItemHeight = dp(64);
    public static int horizontalMargin = dp(16);
    public static int iconTextMargin = dp(12);
    public static int titleTextSize = dp(16);
    public static int explainTextSize = dp(12);
    public static int tabIndicatorHeight = dp(3);
    public static int footerHeight = dp(48);
    public static int itemCheckWidth = dp(48);
    public static int itemCheckMarginLeft = dp(12);
    public static int itemExtraWidth = dp(72);
    public static int deleteButtonWidth = dp(72);
    public static int notifyIconOffset = dp(6);
    public static int notifyTextOffset = dp(4);
    public static int refreshHeaderHeight = dp(64);
    public static int refreshIconPadding = dp(8);
    public static int refreshTextSize = dp(14);
    public static int refreshTitleMargin = dp(12);
    public static int refreshArrowMarginTop = dp(8);
    public static int refreshTextGap = dp(4);
    public static int refreshSubTextGap = dp(2);
    public static int refreshIconTextGap = dp(8);
    public static int refreshArrowRotationRange = dp(40);
}
