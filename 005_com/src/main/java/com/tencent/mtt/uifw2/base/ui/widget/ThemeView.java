package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;

/**
 * A plain view whose background comes from skin ids (through its BackgroundBase) and that can
 * draw a one-pixel border on one side, e.g. a divider at its bottom.
 */
public class ThemeView extends View implements ThemeChangeable {
    protected final BackgroundBase skin;
    private int borderSide = BackgroundBase.NONE;
    private int borderColorId = BackgroundBase.NONE;
    private final Paint borderPaint = new Paint();
    private boolean bubbleShown;
    private String bubbleText;
    private int bubbleTop;
    private int bubbleRight;
    private int bubbleRadius;

    public ThemeView(Context context) {
        super(context);
        skin = new BackgroundBase(this);
    }

    /** Background: a drawable id, else the color of colorId. */
    public void setBackgroundIds(int backgroundId, int colorId) {
        skin.setBackgroundIds(backgroundId, colorId, BackgroundBase.NONE, BackgroundBase.NONE);
    }

    /** Background for the normal and the pressed look, each a drawable id or else a color id. */
    public void setBackgroundIds(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId) {
        skin.setBackgroundIds(backgroundId, colorId, pressedBackgroundId, pressedColorId);
    }

    /** Draws a one-pixel line with the color of colorId on the given side (BackgroundBase.SIDE_BOTTOM). */
    public void setBorder(int side, int colorId) {
        borderSide = side;
        borderColorId = colorId;
        borderPaint.setColor(ResourceManager.getColor(colorId));
        invalidate();
    }

    /** Told before and after the view draws (for example to clip it). */
    public void setDrawListener(CanvasDrawListener listener) {
        skin.drawListener = listener;
        invalidate();
    }

    /** Whether the view dims itself in night mode. */
    public void setTintEnabled(boolean enabled) {
        skin.dayNightEnabled = enabled;
        skin.updateLayers();
    }

    /**
     * Shows or hides a red dot (with optional text) whose right edge is {@code right} px from the
     * view's right edge; {@code top} 0 centres it vertically; {@code radius} is in dp.
     */
    public void showBubble(boolean show, String text, int top, int right, int radius) {
        bubbleShown = show;
        bubbleText = text;
        bubbleTop = top;
        bubbleRight = right;
        bubbleRadius = (int) (radius * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    public void onThemeChanged() {
        skin.refreshLayers();
        if (borderColorId != BackgroundBase.NONE) {
            borderPaint.setColor(ResourceManager.getColor(borderColorId));
        }
        if (skin.dayNightEnabled) {
            skin.updateLayers();
        }
        invalidate();
    }

    @Override
    public BackgroundBase getSkin() {
        return skin;
    }

    @Override
    public void draw(Canvas canvas) {
        skin.drawBackground(canvas);
        super.draw(canvas);
        skin.drawForeground(canvas);
        if (borderSide == BackgroundBase.SIDE_BOTTOM) {
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), borderPaint);
        }
        skin.drawOverlay(canvas);
        if (bubbleShown) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(0xFFFF3B30);
            float cx = getWidth() - bubbleRight - bubbleRadius;
            float cy = bubbleTop > 0 ? bubbleTop + bubbleRadius : getHeight() / 2f;
            canvas.drawCircle(cx, cy, bubbleRadius, p);
            if (bubbleText != null) {
                p.setColor(0xFFFFFFFF);
                p.setTextAlign(Paint.Align.CENTER);
                p.setTextSize(bubbleRadius * 1.5f);
                canvas.drawText(bubbleText, cx, cy + bubbleRadius / 2f, p);
            }
        }
    }
}
