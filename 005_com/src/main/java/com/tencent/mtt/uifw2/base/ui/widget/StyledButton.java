package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;

/**
 * A text button in one of a few looks (setStyle): STYLE_PLAIN text only, STYLE_FILLED a filled
 * rounded accent background with white text, STYLE_OUTLINED an accent outline with accent text;
 * the callers' action styles 7 and 10 look filled, 8 and 11 outlined; other style numbers use
 * STYLE_PLAIN. It can show a progress fill behind its text.
 */
public class StyledButton extends StateTextView {
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_FILLED = 1;
    public static final int STYLE_OUTLINED = 3;

    /** Skin color name of the accent color. */
    private static final String ACCENT = "theme_common_color_b1";

    private int style = STYLE_PLAIN;
    private int progress = -1;
    private final Paint progressPaint = new Paint();

    public StyledButton(Context context) {
        this(context, STYLE_PLAIN);
    }

    public StyledButton(Context context, int style) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setStyle(style);
    }

    public void setStyle(int style) {
        this.style = style;
        applyStyle();
    }

    public int getStyle() {
        return style;
    }

    /** Fills this percentage (0..100) of the width behind the text; a negative value hides it. */
    public void setProgress(int percent) {
        progress = percent;
        invalidate();
    }

    private void applyStyle() {
        float density = getResources().getDisplayMetrics().density;
        int accent = ResourceManager.getColor(ACCENT);
        if (accent == 0) {
            accent = 0xff2a8bff;
        }
        boolean filled = style == STYLE_FILLED || style == 7 || style == 10;
        if (filled || style == STYLE_OUTLINED || style == 8 || style == 11) {
            GradientDrawable normal = new GradientDrawable();
            normal.setCornerRadius(3 * density);
            GradientDrawable pressed = new GradientDrawable();
            pressed.setCornerRadius(3 * density);
            if (filled) {
                normal.setColor(accent);
                pressed.setColor((accent & 0x00ffffff) | 0xb0000000);
                setTextColor(Color.WHITE);
            } else {
                normal.setStroke(Math.max(1, (int) density), accent);
                pressed.setStroke(Math.max(1, (int) density), accent);
                pressed.setColor((accent & 0x00ffffff) | 0x20000000);
                setTextColor(accent);
            }
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
            bg.addState(new int[0], normal);
            setBackground(bg);
            int pad = (int) (8 * density);
            setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
        } else {
            setBackground(null);
        }
        progressPaint.setColor((accent & 0x00ffffff) | 0x40000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 0) {
            canvas.drawRect(0, 0, getWidth() * Math.min(100, progress) / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onThemeChanged() {
        applyStyle();
        super.onThemeChanged();
    }
}
