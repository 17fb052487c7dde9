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
    }
}
