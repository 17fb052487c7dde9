/*
 * Draws a progress bar from two optional drawables: a background stretched over the whole view and
 * a progress drawable whose width follows a value from 0 to 100. setDrawables stores the pair and
 * takes the bar height from the progress drawable; setProgress clamps the value and schedules a
 * redraw, and onDraw works out both bounds on every pass. Tinting is recomputed by setDrawables,
 * setTintEnabled and onThemeChanged. In night mode both drawables get an SRC_ATOP color filter,
 * and in day mode the filters are removed.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

/**
 * 绘制背景和进度条两个Drawable的布局<p>
 * 这两个Drawable在夜间模式下自行着色<p>
 */
public class DrawableOverlayLayout extends ThemeView {
    /**
     * Drawn from the left edge out to the progress fraction of the width; when a background is
     * also set, its intrinsic height gives the bar's height.
     */
    private Drawable progressDrawable;
    private Drawable backgroundDrawable;
    /**
     * Public, so writing it directly skips updateTint; setTintEnabled is the call that also
     * reapplies the filters.
     */
    public boolean tintEnabled = true;
    private Handler hideHandler = new HideHandler();
    /**
     * Reused for every bounds calculation in onDraw: first it is set to the whole view, then it is
     * overwritten with the bar rectangle.
     */
    private Rect drawRect = new Rect();
    private byte mode = -1;
    /**
     * Stays 0 until setDrawables gets a non-null progress drawable, and keeps its old value if a
     * later call passes null.
     */
    private int drawableHeight = 0;
    /**
     * Kept within 0..100 by clampProgress after every setProgress.
     */
    private int progress = 0;

    public DrawableOverlayLayout(Context context) {
        super(context);
        ViewAnimUtils.prepareView(this);
    }

    /**
     * postInvalidate queues the redraw on the UI thread, so this may be called from another
     * thread; synchronized keeps the store and the clamp together.
     */
    public final synchronized void setProgress(int progress) {
        this.progress = progress;
        clampProgress();
        postInvalidate();
    }

    /**
     * Either drawable may be null, and onDraw skips a null one; the new drawables are tinted at
     * once for the current day or night mode.
     */
    public void setDrawables(final Drawable progress, final Drawable background) {
        this.progressDrawable = progress;
        this.backgroundDrawable = background;
        if (this.progressDrawable != null) {
            this.drawableHeight = this.progressDrawable.getIntrinsicHeight();
        }
        updateTint();
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Any RuntimeException thrown while drawing children is caught and dropped here, as in
        // draw and onDraw, so it does not leave the drawing pass.
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            super.onDraw(canvas);
            // The background always fills the whole view and is drawn at alpha 204 of 255, set
            // again on every frame.
            this.drawRect.set(0, 0, this.getWidth(), this.getHeight());
            if (this.backgroundDrawable != null) {
                this.backgroundDrawable.setBounds(this.drawRect);
                this.backgroundDrawable.setAlpha(204);
                this.backgroundDrawable.draw(canvas);
            }
            if (this.progressDrawable != null) {
                if (this.backgroundDrawable != null) {
                    // With a background, the bar is centered vertically at its intrinsic height.
                    // Example: width 300, height 20, drawableHeight 6, progress 40 gives the rect
                    // (0, 7, 120, 13). Integer division rounds the top edge down when the leftover
                    // height is odd.
                    this.drawRect.set(0, (this.getHeight() - this.drawableHeight) / 2, (int) (this.getWidth() * this.progress / 100.0f), (this.getHeight() - this.drawableHeight) / 2 + this.drawableHeight);
                } else {
                    // Without a background, the bar takes the full view height; progress 0 gives a
                    // zero-width rect.
                    this.drawRect.set(0, 0, (int) (this.getWidth() * this.progress / 100.0f), this.getHeight());
                }
                this.progressDrawable.setBounds(this.drawRect);
                this.progressDrawable.draw(canvas);
            }
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Example: 150 becomes 100 and -5 becomes 0.
     */
    private void clampProgress() {
        if (this.progress > 100) {
            this.progress = 100;
        }
        if (this.progress < 0) {
            this.progress = 0;
        }
    }

    @Override
    public void setTintEnabled(final boolean enabled) {
        this.tintEnabled = enabled;
        this.updateTint();
    }

    /**
     * Does nothing while tinting is disabled, so any filters applied earlier stay in place.
     */
    private void updateTint() {
        if (this.tintEnabled) {
            if (!QBUIAppEngine.sIsDayMode) {
                // The value passed is the same as Integer.MIN_VALUE; it is used as the night tint
                // color.
                this.applyTint(-2147483648);
            } else {
                this.clearTint();
            }
        }
    }

    private void applyTint(final int iTintColor) {
        this.applyColorFilter(iTintColor);
    }

    private void clearTint() {
        this.applyColorFilter(Integer.MAX_VALUE);
    }

    /**
     * Integer.MAX_VALUE serves as the signal to clear both filters, so that exact value can never
     * be applied as a tint color.
     */
    public void applyColorFilter(final int color) {
        if (this.progressDrawable != null) {
            if (color == Integer.MAX_VALUE) {
                this.progressDrawable.clearColorFilter();
            } else {
                this.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        if (this.backgroundDrawable != null) {
            if (color == Integer.MAX_VALUE) {
                this.backgroundDrawable.clearColorFilter();
            } else {
                this.backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * After a day/night switch, the filters are recomputed from QBUIAppEngine.sIsDayMode.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        this.updateTint();
    }

    /**
     * Handler's no-argument constructor binds it to the looper of the thread that builds the view.
     */
    private class HideHandler extends Handler
    {
        @Override
        public void handleMessage(final Message msg) {
            // Every message other than 100 is ignored.
            switch (msg.what) {
                // Message 100 resets progress to 0 and hides the view.
                case 100: {
                    if (DrawableOverlayLayout.this != null) {
                        DrawableOverlayLayout.this.setProgress(0);
                    }
                    DrawableOverlayLayout.this.setVisibility(View.GONE);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
