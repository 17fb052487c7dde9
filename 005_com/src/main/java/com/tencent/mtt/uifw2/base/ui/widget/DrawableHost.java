package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;

/**
 * Image view whose image, tints and background come from skin resource ids or names and are
 * reloaded on theme changes. The image has a normal and an active look (active while pressed,
 * selected or checked), each an image id with an optional tint color id, and a dimmed look while
 * disabled. It can also show a red badge with an optional short text ({@link #setNotifyIcon}).
 */
public class DrawableHost extends ImageView implements ThemeChangeable {
    private static final int[] ACTIVE_STATES = { android.R.attr.state_pressed };
    private static final int[] SELECTED_STATES = { android.R.attr.state_selected };
    private static final int[] CHECKED_STATES = { android.R.attr.state_checked };
    private static final int[] DISABLED_STATES = { -android.R.attr.state_enabled };

    protected BackgroundBase skin;

    private int normalId, normalTintId, activeId, activeTintId, disabledTintId;
    private int disabledAlpha = 255;
    private String normalName = BackgroundBase.NO_NAME;
    private String activeName = BackgroundBase.NO_NAME;

    private int imageWidth = -1, imageHeight = -1;
    private boolean useImageSize = false;

    private int backgroundId, backgroundColorId, pressedBackgroundId, pressedBackgroundColorId;
    private int rippleColorId;
    private boolean clickEffectEnabled = false;

    private boolean useMaskForNightMode = false;
    private boolean themeEnabled = true;
    private boolean checkable = false;
    private boolean checked = false;

    private String leftText, rightText;
    private int leftTextColor, rightTextColor;
    private android.view.View leftItemView, rightItemView;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean badgeVisible = false;
    private String badgeText;
    private int badgeTop, badgeRight;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawableHost(Context context) {
        super(context);
        skin = new BackgroundBase(this);
        setScaleType(ScaleType.CENTER);
    }

    /** Image by id, no tint. */
    public void setImageIds(int normalId) {
        setImageIds(normalId, 0, 0, 0, 0, 255);
    }

    /** Image by id, tinted with the color of tintId (0: no tint). */
    public void setImageIds(int normalId, int tintId) {
        setImageIds(normalId, tintId, 0, 0, 0, 255);
    }

    /** Normal image, the image shown while pressed, selected or checked, and a tint for both. */
    public void setImageIds(int normalId, int activeId, int tintId) {
        setImageIds(normalId, tintId, activeId, tintId, 0, 255);
    }

    public void setImageIds(int normalId, int normalTintId, int activeId, int activeTintId) {
        setImageIds(normalId, normalTintId, activeId, activeTintId, 0, 255);
    }

    /**
     * Full form: the normal image and tint, the active image and tint (an active image of 0 reuses
     * the normal image), the tint and the alpha (0..255) while disabled.
     */
    public void setImageIds(int normalId, int normalTintId, int activeId, int activeTintId, int disabledTintId, int disabledAlpha) {
        this.normalId = normalId;
        this.normalTintId = normalTintId;
        this.activeId = activeId;
        this.activeTintId = activeTintId;
        this.disabledTintId = disabledTintId;
        this.disabledAlpha = disabledAlpha;
        this.normalName = BackgroundBase.NO_NAME;
        this.activeName = BackgroundBase.NO_NAME;
        reloadImage();
    }

    /** Changes only the tints of the normal and the active image (0: no tint). */
    public void setColorIds(int normalTintId, int activeTintId) {
        this.normalTintId = normalTintId;
        this.activeTintId = activeTintId;
        reloadImage();
    }

    /** Images by skin resource name; BackgroundBase.NO_NAME leaves the active image unset. */
    public void setImageNames(String normalName, String activeName) {
        this.normalName = normalName == null ? BackgroundBase.NO_NAME : normalName;
        this.activeName = activeName == null ? BackgroundBase.NO_NAME : activeName;
        this.normalId = 0;
        this.activeId = 0;
        reloadImage();
    }

    public void setImageNames(String normalName) {
        setImageNames(normalName, BackgroundBase.NO_NAME);
    }

    /** Shows a ready-made state drawable (null clears the image). */
    public void setStateDrawable(StateListDrawable drawable) {
        super.setImageDrawable(drawable);
    }

    /** Loads images at this size; also the measured size when setUseImageSize(true). */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        reloadImage();
    }

    public void setUseImageSize(boolean use) {
        useImageSize = use;
        requestLayout();
    }

    /** Background: a drawable id, else (NONE) the color of colorId. */
    public void setBackgroundIds(int backgroundId, int colorId) {
        setBackgroundIds(backgroundId, colorId, 0, 0);
    }

    /** Background for the normal and the pressed state, each a drawable id or else a color id. */
    public void setBackgroundIds(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId) {
        this.backgroundId = backgroundId;
        this.backgroundColorId = colorId;
        this.pressedBackgroundId = pressedBackgroundId;
        this.pressedBackgroundColorId = pressedColorId;
        refreshBackground();
    }

    /** Color id of the pressed highlight drawn when the click effect is enabled. */
    public void setRippleColor(int colorId) {
        rippleColorId = colorId;
    }

    public void setClickEffectEnabled(boolean enabled) {
        clickEffectEnabled = enabled;
    }

    /** Rebuilds the background from its ids and the pressed highlight. */
    public void refreshBackground() {
        Drawable normal = backgroundDrawable(backgroundId, backgroundColorId);
        int pressedColor = pressedBackgroundColorId != 0 ? pressedBackgroundColorId : rippleColorId;
        Drawable pressed = clickEffectEnabled || pressedBackgroundId != 0 ? backgroundDrawable(pressedBackgroundId, pressedColor) : null;
        if (pressed == null) {
            setBackground(normal);
            return;
        }
        StateListDrawable d = new StateListDrawable();
        d.addState(ACTIVE_STATES, pressed);
        d.addState(new int[0], normal == null ? new ColorDrawable(Color.TRANSPARENT) : normal);
        setBackground(d);
    }

    /** Dims the image by half in night mode. */
    public void setUseMaskForNightMode(boolean use) {
        useMaskForNightMode = use;
        applyNightMask();
    }

    /** When disabled, theme changes leave the image as it is. */
    public void setThemeEnabled(boolean enabled) {
        themeEnabled = enabled;
    }

    /** A checkable host toggles its checked state on each click and shows the active image while checked. */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        if (checkable) {
            setChecked(!checked);
        }
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATES);
        }
        return state;
    }

    /**
     * Shows or hides the badge. top and right place it from the top and right edges; bottom is
     * not used. A title is drawn inside the badge.
     */
    public void setNotifyIcon(boolean visible, String title, int top, int right, int bottom) {
        badgeVisible = visible;
        badgeText = title;
        badgeTop = top;
        badgeRight = right;
        invalidate();
    }

    /**
     * Texts drawn at the left and right ends, vertically centred, in the given colors (0: grey).
     * Clears the end views.
     */
    public void setItemTexts(String left, String right, int leftColor, int rightColor) {
        leftText = left;
        rightText = right;
        leftTextColor = leftColor;
        rightTextColor = rightColor;
        leftItemView = null;
        rightItemView = null;
        invalidate();
    }

    /** Views drawn at their own size at the left and right ends. Clears the end texts. */
    public void setItemViews(android.view.View left, android.view.View right) {
        leftItemView = left;
        rightItemView = right;
        leftText = null;
        rightText = null;
        requestLayout();
        invalidate();
    }

    protected void setPressedState(boolean pressed) {
        skin.setPressedOrSelected(pressed);
        super.setPressed(pressed);
    }

    protected void setEnabledState(boolean enabled) {
        skin.setEnabledState(enabled);
        super.setEnabled(enabled);
    }

    protected void setSelectedState(boolean selected) {
        skin.setPressedOrSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public void setPressed(boolean pressed) {
        setPressedState(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setEnabledState(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        setSelectedState(selected);
    }

    /** Called on a theme change before the images are reloaded. */
    protected void onReset() {
    }

    @Override
    public void onThemeChanged() {
        if (!themeEnabled) {
            return;
        }
        onReset();
        reloadImage();
        refreshBackground();
        skin.refreshLayers();
        skin.updateLayers();
    }

    @Override
    public BackgroundBase getSkin() {
        return skin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (useImageSize && imageWidth > 0 && imageHeight > 0) {
            setMeasuredDimension(resolveSize(imageWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(imageHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        skin.drawBackground(canvas);
        super.onDraw(canvas);
        skin.drawForeground(canvas);
        drawEnds(canvas);
        skin.drawOverlay(canvas);
        if (badgeVisible) {
            drawBadge(canvas);
        }
    }

    private void drawEnds(Canvas canvas) {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        if (leftText != null || rightText != null) {
            textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            float y = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
            if (leftText != null) {
                textPaint.setColor(leftTextColor == 0 ? Color.GRAY : leftTextColor);
                canvas.drawText(leftText, pad, y, textPaint);
            }
            if (rightText != null) {
                textPaint.setColor(rightTextColor == 0 ? Color.GRAY : rightTextColor);
                canvas.drawText(rightText, getWidth() - pad - textPaint.measureText(rightText), y, textPaint);
            }
        }
        drawEndView(canvas, leftItemView, true, pad);
        drawEndView(canvas, rightItemView, false, pad);
    }

    private void drawEndView(Canvas canvas, android.view.View v, boolean left, int pad) {
        if (v == null) {
            return;
        }
        if (v.getMeasuredWidth() == 0 || v.isLayoutRequested()) {
            v.measure(MeasureSpec.makeMeasureSpec(getWidth() / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        int save = canvas.save();
        canvas.translate(left ? pad : getWidth() - pad - v.getMeasuredWidth(), (getHeight() - v.getMeasuredHeight()) / 2f);
        v.draw(canvas);
        canvas.restoreToCount(save);
    }

    private void drawBadge(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        badgePaint.setColor(Color.RED);
        if (TextUtils.isEmpty(badgeText)) {
            float r = 4 * density;
            canvas.drawCircle(getWidth() - badgeRight - r, badgeTop + r, r, badgePaint);
            return;
        }
        badgePaint.setTextSize(9 * density);
        float textWidth = badgePaint.measureText(badgeText);
        float h = 14 * density;
        float w = Math.max(h, textWidth + 8 * density);
        RectF r = new RectF(getWidth() - badgeRight - w, badgeTop, getWidth() - badgeRight, badgeTop + h);
        canvas.drawRoundRect(r, h / 2, h / 2, badgePaint);
        badgePaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = badgePaint.getFontMetrics();
        canvas.drawText(badgeText, r.centerX() - textWidth / 2, r.centerY() - (fm.ascent + fm.descent) / 2, badgePaint);
    }

    private void reloadImage() {
        Drawable normal = load(normalId, normalName);
        if (normal == null) {
            if (normalId != 0 || !BackgroundBase.NO_NAME.equals(normalName)) {
                super.setImageDrawable(null);
            }
            return;
        }
        Drawable active = activeId != 0 || !BackgroundBase.NO_NAME.equals(activeName) ? load(activeId, activeName) : null;
        if (active == null && activeTintId != 0 && activeTintId != normalTintId) {
            active = load(normalId, normalName);
        }
        tint(normal, normalTintId);
        if (active == null && disabledTintId == 0 && disabledAlpha == 255) {
            super.setImageDrawable(normal);
            applyNightMask();
            return;
        }
        StateListDrawable d = new StateListDrawable();
        if (disabledTintId != 0 || disabledAlpha != 255) {
            Drawable disabled = load(normalId, normalName);
            if (disabled != null) {
                tint(disabled, disabledTintId != 0 ? disabledTintId : normalTintId);
                disabled.setAlpha(disabledAlpha);
                d.addState(DISABLED_STATES, disabled);
            }
        }
        if (active != null) {
            tint(active, activeTintId);
            d.addState(ACTIVE_STATES, active);
            d.addState(SELECTED_STATES, active);
            d.addState(CHECKED_STATES, active);
        }
        d.addState(new int[0], normal);
        super.setImageDrawable(d);
        applyNightMask();
    }

    private Drawable load(int id, String name) {
        Drawable d;
        if (id != 0) {
            d = imageWidth > 0 && imageHeight > 0 ? ResourceManager.getDrawable(id, imageWidth, imageHeight) : ResourceManager.getDrawable(id);
        } else if (!BackgroundBase.NO_NAME.equals(name)) {
            d = imageWidth > 0 && imageHeight > 0 ? ResourceManager.getDrawable(name, imageWidth, imageHeight) : ResourceManager.getDrawable(name);
        } else {
            d = null;
        }
        return d == null ? null : d.mutate();
    }

    private static void tint(Drawable d, int colorId) {
        if (d != null && colorId != 0) {
            d.setColorFilter(new PorterDuffColorFilter(ResourceManager.getColor(colorId), PorterDuff.Mode.SRC_ATOP));
        }
    }

    private static Drawable backgroundDrawable(int drawableId, int colorId) {
        if (drawableId > 0) {
            return ResourceManager.getDrawable(drawableId);
        }
        if (colorId != 0) {
            return new ColorDrawable(ResourceManager.getColor(colorId));
        }
        return null;
    }

    private void applyNightMask() {
        setImageAlpha(useMaskForNightMode && !QBUIAppEngine.sIsDayMode ? 128 : 255);
    }
}
