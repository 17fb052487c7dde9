/*
 * Fills its bounds with the home page's background, drawn by the home view at the bounds' width
 * and height; with no home view it draws nothing.
 */
package com.tencent.mtt.browser.flipper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.browser.page.HomePageView;

/** What shows behind the sliding snapshots: the home page's background (colour or wallpaper). */
public class FlipperBackgroundDrawable extends Drawable {
    private final HomePageView home;

    public FlipperBackgroundDrawable(HomePageView home) {
        this.home = home;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (home != null) {
            home.drawBackgroundAt(canvas, b.width(), b.height());
        }
    }

    /**
     * Alpha and colour filters are ignored, so the drawable always reports itself opaque.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
