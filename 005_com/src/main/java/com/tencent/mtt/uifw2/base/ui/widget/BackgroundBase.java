package com.tencent.mtt.uifw2.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ResourceManager;

/**
 * Skin of a host view: a layered background (shadow, fill color, image), a foreground (image and
 * top/bottom strokes) and a night-mode overlay, all drawn by the host from its dispatchDraw. Layers
 * come from skin resource names or color ids and are reloaded on theme changes.
 */
public class BackgroundBase {
    /** "No resource": an id, color or mode argument that is not set. */
    public static final int NONE = 0;
    /** Mode argument: the next argument is a color id that fills the whole background. */
    public static final int COLOR = -1;
    /** Side argument: the bottom edge of the host. */
    public static final int SIDE_BOTTOM = 8;
    /** "No name": a resource name argument that is not set. */
    public static final String NO_NAME = "";

    public static final int[] DEFAULT_STATE_SET = new int[0];
    public static final int[] PRESSED_STATE_SET = { android.R.attr.state_pressed };
    public static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };
    public static final int[] DISABLED_STATE_SET = { -android.R.attr.state_enabled };

    /** Alpha of the dark overlay drawn in night mode. */
    private static final int NIGHT_OVERLAY_ALPHA = 0x66;

    protected View hostView;

    public CanvasDrawListener drawListener;
    /** When set, the host re-sends its pressed state on old systems that don't refresh it. */
    public boolean pressTracking = true;
    /** When set, the host drops its next requestLayout call. */
    public boolean skipLayout = false;
    /** When set, the host dims itself in night mode. */
    public boolean dayNightEnabled = false;

    private String topName = NO_NAME;
    private String midName = NO_NAME;
    private String shadowName = NO_NAME;
    private String strokeTopName = NO_NAME;
    private String strokeBotName = NO_NAME;
    private int fillAlpha = 255;

    private int fillColorId = NONE;
    private int pressedColorId = NONE;
    private int strokeColorId = NONE;
    private int fillColorAlpha = 255;
    private int pressedColorAlpha = 255;
    private int strokeColorAlpha = 255;

    private int backgroundId = NONE;
    private int pressedBackgroundId = NONE;
    private Drawable backgroundDrawable;
    private Drawable pressedBackgroundDrawable;

    private int topOffset = 0;
    private int bottomOffset = 0;

    private Drawable topDrawable;
    private Drawable midDrawable;
    private Drawable shadowDrawable;
    private Drawable strokeTopDrawable;
    private Drawable strokeBotDrawable;
    private int fillColor;
    private int pressedColor;
    private int strokeColor;

    private int overlayAlpha = 0;
    protected int tintColor = Integer.MAX_VALUE;
    private int filterColor = 0;
    private PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_ATOP;

    private boolean pressed = false;
    private boolean enabled = true;

    private final Paint paint = new Paint();

    public BackgroundBase(View host) {
        this.hostView = host;
    }

    /** Sets the layer images by skin resource name and reloads them. */
    public void setThemeNames(String topName, String midName, String shadowName, String strokeTopName, String strokeBotName, int fillAlpha) {
        this.topName = topName == null ? NO_NAME : topName;
        this.midName = midName == null ? NO_NAME : midName;
        this.shadowName = shadowName == null ? NO_NAME : shadowName;
        this.strokeTopName = strokeTopName == null ? NO_NAME : strokeTopName;
        this.strokeBotName = strokeBotName == null ? NO_NAME : strokeBotName;
        this.fillAlpha = fillAlpha;
        refreshLayers();
    }

    /** Background ids as setBackgroundIds takes them, with no pressed color. */
    public void setTintValues(int backgroundId, int colorId, int pressedBackgroundId) {
        setBackgroundIds(backgroundId, colorId, pressedBackgroundId, NONE);
    }

    /** Background ids as setBackgroundIds takes them; the last two arguments are not used (opaque). */
    public void setTintValuesWithAlpha(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId, int mode, int alpha) {
        setBackgroundIds(backgroundId, colorId, pressedBackgroundId, pressedColorId);
    }

    /**
     * Background for the normal and the pressed look: each a drawable id, else (NONE) a fill with
     * the color of the color id.
     */
    public void setBackgroundIds(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId) {
        this.backgroundId = backgroundId;
        this.pressedBackgroundId = pressedBackgroundId;
        this.fillColorId = colorId;
        this.pressedColorId = pressedColorId;
        this.fillColorAlpha = 255;
        this.pressedColorAlpha = 255;
        refreshLayers();
    }

    /** Color id of the one-pixel line drawn at the bottom (NONE: no line). */
    public void setLineColor(int colorId) {
        this.strokeColorId = colorId;
        this.strokeColorAlpha = 255;
        refreshLayers();
    }

    /** Insets the fill from the top and bottom edges and sets its alpha. */
    public void setOffsetValues(int top, int bottom, int fillAlpha) {
        this.topOffset = top;
        this.bottomOffset = bottom;
        this.fillAlpha = fillAlpha;
        invalidate();
    }

    public void setSkinAlpha(int alpha) {
        this.fillAlpha = alpha;
        invalidate();
    }

    /** True when any layer name or color id is set. */
    public boolean isConfigured() {
        return !NO_NAME.equals(topName) || !NO_NAME.equals(midName) || !NO_NAME.equals(shadowName)
                || !NO_NAME.equals(strokeTopName) || !NO_NAME.equals(strokeBotName)
                || fillColorId != NONE || pressedColorId != NONE || strokeColorId != NONE
                || backgroundId != NONE || pressedBackgroundId != NONE;
    }

    /** Reloads every layer from the current skin. */
    public void refreshLayers() {
        topDrawable = load(topName);
        midDrawable = load(midName);
        shadowDrawable = load(shadowName);
        strokeTopDrawable = load(strokeTopName);
        strokeBotDrawable = load(strokeBotName);
        backgroundDrawable = backgroundId > 0 ? ResourceManager.getDrawable(backgroundId) : null;
        pressedBackgroundDrawable = pressedBackgroundId > 0 ? ResourceManager.getDrawable(pressedBackgroundId) : null;
        fillColor = fillColorId == NONE ? 0 : withAlpha(ResourceManager.getColor(fillColorId), fillColorAlpha);
        pressedColor = pressedColorId == NONE ? 0 : withAlpha(ResourceManager.getColor(pressedColorId), pressedColorAlpha);
        strokeColor = strokeColorId == NONE ? 0 : withAlpha(ResourceManager.getColor(strokeColorId), strokeColorAlpha);
        applyFilter();
        invalidate();
    }

    /** Applies the day or night look of the current theme. */
    public void updateLayers() {
        applyMode(QBUIAppEngine.sIsDayMode ? Integer.MAX_VALUE : Integer.MIN_VALUE);
    }

    /**
     * Integer.MAX_VALUE clears the night overlay, Integer.MIN_VALUE sets it; any other value is
     * taken as the overlay alpha (0..255).
     */
    public void applyMode(int mode) {
        if (mode == Integer.MAX_VALUE) {
            overlayAlpha = 0;
        } else if (mode == Integer.MIN_VALUE) {
            overlayAlpha = NIGHT_OVERLAY_ALPHA;
        } else {
            overlayAlpha = Math.max(0, Math.min(255, mode));
        }
        invalidate();
    }

    /** Tints every layer image with the given color (0 removes the tint). */
    public void applyColorMode(int color) {
        setColorFilter(color, 0, 0);
    }

    /**
     * Sets a color filter on the layer images. mode is the PorterDuff.Mode ordinal (0 means
     * SRC_ATOP); flag is not used. Color 0 removes the filter.
     */
    public void setColorFilter(int color, int mode, int flag) {
        filterColor = color;
        PorterDuff.Mode[] modes = PorterDuff.Mode.values();
        filterMode = mode > 0 && mode < modes.length ? modes[mode] : PorterDuff.Mode.SRC_ATOP;
        applyFilter();
        invalidate();
    }

    /** Integer.MAX_VALUE means no tint. */
    public void setTintColor(int color) {
        tintColor = color;
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    public void setPressedOrSelected(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            invalidate();
        }
    }

    /** A hidden host drops its pressed look. */
    public void setVisibilityState(int visibility) {
        if (visibility != View.VISIBLE) {
            pressed = false;
        }
    }

    /**
     * Returns true when the animation is swallowed: a host that is not shown does not run it.
     */
    public boolean handleAnimation(Animation animation) {
        return animation != null && hostView.getVisibility() != View.VISIBLE;
    }

    public void drawBackground(Canvas canvas) {
        if (drawListener != null) {
            drawListener.beforeDraw(canvas);
        }
        int w = hostView.getWidth();
        int h = hostView.getHeight();
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, w, h);
            shadowDrawable.draw(canvas);
        }
        int color = pressed && pressedColor != 0 ? pressedColor : fillColor;
        if (color != 0) {
            paint.setColor(color);
            paint.setAlpha(Color.alpha(color) * fillAlpha / 255 * (enabled ? 255 : 128) / 255);
            canvas.drawRect(0, topOffset, w, h - bottomOffset, paint);
        }
        Drawable bg = pressed && pressedBackgroundDrawable != null ? pressedBackgroundDrawable : backgroundDrawable;
        if (bg != null) {
            bg.setBounds(0, topOffset, w, h - bottomOffset);
            bg.draw(canvas);
        }
        if (topDrawable != null) {
            topDrawable.setBounds(0, topOffset, w, h - bottomOffset);
            topDrawable.setAlpha(fillAlpha);
            topDrawable.setState(hostView.getDrawableState());
            topDrawable.draw(canvas);
        }
    }

    public void drawForeground(Canvas canvas) {
        int w = hostView.getWidth();
        int h = hostView.getHeight();
        if (midDrawable != null) {
            midDrawable.setBounds(0, 0, w, h);
            midDrawable.draw(canvas);
        }
        if (strokeTopDrawable != null) {
            strokeTopDrawable.setBounds(0, 0, w, Math.max(1, strokeTopDrawable.getIntrinsicHeight()));
            strokeTopDrawable.draw(canvas);
        }
        if (strokeBotDrawable != null) {
            strokeBotDrawable.setBounds(0, h - Math.max(1, strokeBotDrawable.getIntrinsicHeight()), w, h);
            strokeBotDrawable.draw(canvas);
        }
        if (strokeColor != 0) {
            paint.setColor(strokeColor);
            canvas.drawRect(0, h - 1, w, h, paint);
        }
        if (drawListener != null) {
            drawListener.afterDraw(canvas);
        }
    }

    public void drawOverlay(Canvas canvas) {
        if (overlayAlpha > 0) {
            paint.setColor(Color.argb(overlayAlpha, 0, 0, 0));
            canvas.drawRect(0, 0, hostView.getWidth(), hostView.getHeight(), paint);
        }
    }

    private void applyFilter() {
        PorterDuffColorFilter f = filterColor == 0 ? null : new PorterDuffColorFilter(filterColor, filterMode);
        for (Drawable d : new Drawable[] { topDrawable, midDrawable, shadowDrawable, strokeTopDrawable, strokeBotDrawable }) {
            if (d != null) {
                d.setColorFilter(f);
            }
        }
    }

    private void invalidate() {
        if (hostView != null) {
            hostView.invalidate();
        }
    }

    private static Drawable load(String name) {
        if (name == null || NO_NAME.equals(name)) {
            return null;
        }
        Drawable d = ResourceManager.getDrawable(name);
        return d == null ? null : d.mutate();
    }

    private static int withAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | ((Color.alpha(color) * alpha / 255) << 24);
    }
}
