/*
 * Wraps the skin's thumb drawable. On each draw, it sets the thumb into a strip along one edge of
 * its own bounds and applies the stored alpha. The alpha is kept as a percent, not as 0–255.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A web view's scroll bar thumb: the skin's drawable at a fixed thickness (vertical or
 * horizontal), inset from the edge, drawn at the given alpha percent.
 */
public class ScrollBarDrawable extends Drawable {
    private final boolean vertical;
    private final Drawable thumb;
    private final int inset;
    private final int thickness;
    private int alphaPercent;

    public ScrollBarDrawable(boolean vertical, Drawable thumb, int inset, int thickness, int alphaPercent) {
        this.vertical = vertical;
        this.thumb = thumb;
        this.inset = inset;
        this.thickness = thickness;
        this.alphaPercent = alphaPercent;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (vertical) {
            // For a vertical bar, the strip is thickness wide at the right edge, moved left by
            // inset. For example, bounds right 100, thickness 6 and inset 2 give left 92 and right
            // 98.
            thumb.setBounds(b.right - thickness - inset, b.top, b.right - inset, b.bottom);
        } else {
            thumb.setBounds(b.left, b.bottom - thickness - inset, b.right, b.bottom - inset);
        }
        // Turns the percent back into 0–255, so 50 gives 127 by integer division.
        thumb.setAlpha(255 * alphaPercent / 100);
        thumb.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // Integer division rounds down, so 255 gives 100, and 128 gives 50, which then draws as
        // 127.
        alphaPercent = alpha * 100 / 255;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        thumb.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the thumb covers only a strip of the bounds and can be partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
