/*
 * Draws a wrapped drawable shrunk by a fixed inset on one edge (the right edge when horizontal,
 * otherwise the bottom) and reports size plus inset as its intrinsic extent along that axis. Any
 * alpha set on it is scaled by the alpha fixed at construction before it reaches the wrapped
 * drawable.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class InsetDrawableWrapper extends Drawable
{
	private final boolean horizontal;
	private final Drawable drawable;
    private final int inset;
    private final int size;
    private final int alpha;
    private final Rect tempRect = new Rect();

    public InsetDrawableWrapper(boolean horizontal, Drawable drawable, int inset, int size, int alpha) {
        this.horizontal = horizontal;
        this.drawable = drawable;
        this.inset = inset;
        this.size = size;
        this.alpha = alpha;

        // Applies the fixed alpha at once: 255 gives this.alpha * 255 / 255, so the wrapped
        // drawable starts at exactly the constructor's alpha.
        setAlpha(255);
    }

    @Override
    public int getIntrinsicHeight() {
        return horizontal ? drawable.getIntrinsicHeight() : size + inset;
    }

    @Override
    public int getIntrinsicWidth() {
        return horizontal ? size + inset : drawable.getIntrinsicWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        // The wrapped drawable's own bounds are saved here and restored after drawing, so drawing
        // leaves them as they were.
        final Rect prevBounds = drawable.copyBounds();
        final Rect outBounds = tempRect;
        outBounds.set(getBounds());
        if (horizontal) {
            // For example, bounds 0..100 wide with inset 8 draw the wrapped drawable over 0..92.
            outBounds.right -= inset;
        } else {
            outBounds.bottom -= inset;
        }
        drawable.setBounds(outBounds);
        drawable.draw(canvas);
        drawable.setBounds(prevBounds);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(this.alpha * alpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }
}
