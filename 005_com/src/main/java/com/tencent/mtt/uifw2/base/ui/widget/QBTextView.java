/*
 * Shows an icon (a DrawableHost) followed by a TextView inside a LinearLayout, which is vertical
 * for ICON_TOP and horizontal otherwise. Most text setters simply forward to the TextView. Text
 * colors and backgrounds are kept as resource ids and turned into a ColorStateList and a
 * StateListDrawable by applyTextColors and applyBackground. onThemeChanged reruns both, so new
 * skin colors take effect without callers setting them again. dispatchDraw paints an optional red
 * dot or text badge over the children after they have drawn.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;

/**
 * A text label with an optional icon. The style chosen at construction places the icon: TEXT_ONLY
 * (no icon), ICON_LEFT (icon left of the text) or ICON_TOP (icon above the text). Text and
 * background colors are skin color ids, reloaded on theme changes.
 */
public class QBTextView extends LinearLayout implements ThemeChangeable {
    public static final int TEXT_ONLY = 0;
    public static final int ICON_LEFT = 1;
    /**
     * Any style other than ICON_TOP lays out horizontally, and only TEXT_ONLY starts with the icon
     * hidden, so a style of 2 gives a horizontal row with a visible icon.
     */
    public static final int ICON_TOP = 3;

    public final TextView label;
    public final DrawableHost icon;

    private final BackgroundBase skin;
    /**
     * A normalColorId of 0 means the text color is not managed by ids, and applyTextColors then
     * does nothing.
     */
    private int normalColorId, pressedColorId, disabledColorId;
    /**
     * Scale from 0 to 255 applied to the alpha of the disabled color.
     */
    private int disabledAlpha = 255;
    private int backgroundId, backgroundColorId, pressedBackgroundId, pressedBackgroundColorId;
    /**
     * Read by dispatchDraw; text null or empty gives a plain dot.
     */
    private boolean redDot = false;
    private String redDotText;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBTextView(Context context) {
        this(context, TEXT_ONLY);
    }

    public QBTextView(Context context, int style) {
        super(context);
        skin = new BackgroundBase(this);
        setGravity(Gravity.CENTER);
        setOrientation(style == ICON_TOP ? VERTICAL : HORIZONTAL);
        icon = new DrawableHost(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // The icon is added first, so it sits left of the label when horizontal and above it when
        // vertical.
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        icon.setVisibility(style == TEXT_ONLY ? GONE : VISIBLE);
        setWillNotDraw(false);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    /** Text size in pixels. */
    public void setTextSize(float px) {
        // COMPLEX_UNIT_PX keeps the value from being scaled as sp, which
        // TextView.setTextSize(float) would do.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setLines(int lines) {
        label.setLines(lines);
    }

    public void setMaxLines(int lines) {
        label.setMaxLines(lines);
    }

    public void setSingleLine(boolean single) {
        label.setSingleLine(single);
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        label.setEllipsize(where);
    }

    public void setHorizontallyScrolling(boolean scrolling) {
        label.setHorizontallyScrolling(scrolling);
    }

    public void setIncludeFontPadding(boolean include) {
        label.setIncludeFontPadding(include);
    }

    /** Text color by color id. */
    public void setTextColorId(int colorId) {
        // Pressed and disabled ids of 0 fall back to the normal color, and alpha 255 leaves the
        // disabled color unchanged.
        setTextColors(colorId, 0, 0, 255);
    }

    public void setTextColors(int normalId, int pressedId) {
        setTextColors(normalId, pressedId, 0, 255);
    }

    /**
     * Text colors by color id for the normal, pressed and disabled state (0: same as normal), and
     * the alpha applied to the normal color while disabled.
     */
    public void setTextColors(int normalId, int pressedId, int disabledId, int disabledAlpha) {
        this.normalColorId = normalId;
        this.pressedColorId = pressedId;
        this.disabledColorId = disabledId;
        this.disabledAlpha = disabledAlpha;
        applyTextColors();
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        // GONE on null removes the icon from the layout, so the label takes no gap for it.
        icon.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /** Icon images as DrawableHost.setImageIds takes them. */
    public void setImageIds(int normalId, int normalTintId, int activeId, int activeTintId, int disabledTintId, int disabledAlpha) {
        icon.setImageIds(normalId, normalTintId, activeId, activeTintId, disabledTintId, disabledAlpha);
        // The icon is shown whatever the style, even TEXT_ONLY.
        icon.setVisibility(VISIBLE);
    }

    public void setIconSize(int width, int height) {
        // The cast relies on the LinearLayout params set in the constructor; reapplying them
        // requests a new layout.
        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
        lp.width = width;
        lp.height = height;
        icon.setLayoutParams(lp);
    }

    /** Gap between icon and text in pixels. */
    public void setImageTextSpacing(int px) {
        LayoutParams lp = (LayoutParams) label.getLayoutParams();
        // The gap goes on the side of the label that faces the icon. The other margin is zeroed so
        // a gap set under the other orientation does not linger.
        if (getOrientation() == VERTICAL) {
            lp.topMargin = px;
            lp.leftMargin = 0;
        } else {
            lp.leftMargin = px;
            lp.topMargin = 0;
        }
        label.setLayoutParams(lp);
    }

    public void setBackgroundIds(int backgroundId, int colorId) {
        setBackgroundIds(backgroundId, colorId, 0, 0);
    }

    /** Background for the normal and pressed state: a drawable id, else a color id (0: none). */
    public void setBackgroundIds(int backgroundId, int colorId, int pressedBackgroundId, int pressedColorId) {
        this.backgroundId = backgroundId;
        this.backgroundColorId = colorId;
        this.pressedBackgroundId = pressedBackgroundId;
        this.pressedBackgroundColorId = pressedColorId;
        applyBackground();
    }

    /** Shows or hides the badge of the icon (see DrawableHost.setNotifyIcon). */
    public void setNotifyIcon(boolean visible, String title, int top, int right, int bottom) {
        icon.setNotifyIcon(visible, title, top, right, bottom);
    }

    /** Text color as a color value. */
    public void setTextColor(int color) {
        // Clearing the id makes later theme changes skip applyTextColors, so this fixed color is
        // not overwritten.
        normalColorId = 0;
        label.setTextColor(color);
    }

    /** Extra line spacing in pixels and the line height multiplier. */
    public void setLineSpacing(float add, float mult) {
        label.setLineSpacing(add, mult);
    }

    /** Shows a red dot, or a red badge with the text, at the top right corner. */
    public void setRedDot(boolean show, String text) {
        redDot = show;
        redDotText = text;
        invalidate();
    }

    @Override
    public void onThemeChanged() {
        applyTextColors();
        applyBackground();
        icon.onThemeChanged();
        skin.updateLayers();
    }

    @Override
    public BackgroundBase getSkin() {
        return skin;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (redDot) {
            // Badge sizes are in dp scaled by density; at density 2 the plain dot has an 8 px
            // radius and is centred 10 px from the top and right edges.
            float d = getResources().getDisplayMetrics().density;
            dotPaint.setColor(Color.RED);
            if (TextUtils.isEmpty(redDotText)) {
                canvas.drawCircle(getWidth() - 5 * d, 5 * d, 4 * d, dotPaint);
            } else {
                dotPaint.setTextSize(9 * d);
                // The pill is the text width plus 4 dp padding on each side and 14 dp tall, with
                // corners of half the height. At density 2, text measuring 12 px gives w = 28 and
                // h = 28.
                float w = dotPaint.measureText(redDotText) + 8 * d;
                float h = 14 * d;
                canvas.drawRoundRect(getWidth() - w, 0, getWidth(), h, h / 2, h / 2, dotPaint);
                dotPaint.setColor(Color.WHITE);
                Paint.FontMetrics fm = dotPaint.getFontMetrics();
                // ascent is negative, so subtracting half of ascent plus descent from the middle
                // puts the text's visual centre on the pill's centre line.
                canvas.drawText(redDotText, getWidth() - w + 4 * d, h / 2 - (fm.ascent + fm.descent) / 2, dotPaint);
            }
        }
    }

    private void applyTextColors() {
        // Returning early leaves the label's current color, such as one set by setTextColor, in
        // place.
        if (normalColorId == 0) {
            return;
        }
        int normal = ResourceManager.getColor(normalColorId);
        int pressed = pressedColorId == 0 ? normal : ResourceManager.getColor(pressedColorId);
        int disabled = disabledColorId == 0 ? normal : ResourceManager.getColor(disabledColorId);
        // Only the alpha channel is scaled. An opaque color with disabledAlpha 128 gets alpha 255
        // * 128 / 255 = 128, that is 0x80.
        disabled = (disabled & 0x00ffffff) | ((Color.alpha(disabled) * disabledAlpha / 255) << 24);
        // ColorStateList takes the first matching entry, so not-enabled wins over pressed,
        // selected reuses the pressed color, and the empty set is the default.
        label.setTextColor(new ColorStateList(new int[][] {
                { -android.R.attr.state_enabled }, { android.R.attr.state_pressed }, { android.R.attr.state_selected }, {} },
                new int[] { disabled, pressed, pressed, normal }));
    }

    private void applyBackground() {
        Drawable normal = background(backgroundId, backgroundColorId);
        Drawable pressed = background(pressedBackgroundId, pressedBackgroundColorId);
        // Without a pressed look the normal drawable is used alone; if it is null too, the
        // background is cleared.
        if (pressed == null) {
            setBackground(normal);
            return;
        }
        android.graphics.drawable.StateListDrawable d = new android.graphics.drawable.StateListDrawable();
        d.addState(new int[] { android.R.attr.state_pressed }, pressed);
        if (normal != null) {
            // The empty state set must come last because StateListDrawable uses the first match;
            // with no normal drawable, the unpressed look is empty.
            d.addState(new int[0], normal);
        }
        setBackground(d);
    }

    private static Drawable background(int drawableId, int colorId) {
        // A positive drawable id takes priority over the color id; any non-zero color id is used.
        if (drawableId > 0) {
            return ResourceManager.getDrawable(drawableId);
        }
        if (colorId != 0) {
            return new android.graphics.drawable.ColorDrawable(ResourceManager.getColor(colorId));
        }
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The children are enabled along with the row, so the label's disabled color and the
        // icon's state follow it.
        label.setEnabled(enabled);
        icon.setEnabled(enabled);
    }
}
