/*
 * Draws its own on/off switch: a pill-shaped track and a white thumb, with the state held in the
 * checked flag. The view registers itself as its own click listener, so a click while enabled
 * calls toggle, which flips the state and informs the ClickListenerCompat. setChecked changes the
 * state silently. The on color comes from the skin and the off color from the day-mode flag; both
 * are loaded at construction and again on each theme change.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;

/**
 * An on/off switch: a rounded track with a round thumb that sits right when on. A click flips it
 * and tells the listener.
 */
public class SwitchButton extends View implements ThemeChangeable, View.OnClickListener {
    /** Told when the user flips the switch. */
    public interface ClickListenerCompat {
        void onCheckedChanged(View view, boolean checked);
    }

    private boolean checked = false;
    private ClickListenerCompat listener;
    private final BackgroundBase skin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int onColor, offColor;

    public SwitchButton(Context context) {
        super(context);
        skin = new BackgroundBase(this);
        // Calling setOnClickListener from outside would replace this registration and stop clicks
        // from toggling.
        setOnClickListener(this);
        loadColors();
    }

    public void setListener(ClickListenerCompat listener) {
        this.listener = listener;
    }

    /**
     * Changes the state without telling the listener and redraws only on a real change.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /** Flips the switch as a click does, telling the listener. */
    public void toggle() {
        setChecked(!checked);
        if (listener != null) {
            // The listener receives the new state after the flip.
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void onClick(View v) {
        if (isEnabled()) {
            toggle();
        }
    }

    private void loadColors() {
        onColor = ResourceManager.getColor("theme_common_color_b1");
        if (onColor == 0) {
            // Fallback used when the skin returns 0 for the color.
            onColor = 0xff2a8bff;
        }
        offColor = QBUIAppEngine.sIsDayMode ? 0xffcccccc : 0xff555555;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The default is 44 by 26 dp; resolveSize respects exact and at-most limits from the
        // parent.
        setMeasuredDimension(resolveSize((int) (44 * d), widthMeasureSpec), resolveSize((int) (26 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track is at most 1.8 times its height wide and is centred horizontally. At density 1
        // with a 44 by 20 px content area: h = 20, w = min(44, 36) = 36, and left = (44 - 36) / 2
        // = 4.
        float w = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), h * 1.8f);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2;
        float top = getPaddingTop();
        rect.set(left, top, left + w, top + h);
        paint.setColor(checked ? onColor : offColor);
        paint.setAlpha(isEnabled() ? 255 : 100);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        // The thumb radius is 2 dp less than half the track height, and its centre sits half a
        // height in from the checked or unchecked end.
        float r = h / 2 - 2 * getResources().getDisplayMetrics().density;
        float cx = checked ? rect.right - h / 2 : rect.left + h / 2;
        paint.setColor(Color.WHITE);
        paint.setAlpha(isEnabled() ? 255 : 160);
        canvas.drawCircle(cx, rect.centerY(), r, paint);
        // The skin overlay is drawn last, on top of the track and thumb.
        skin.drawOverlay(canvas);
    }

    @Override
    public void onThemeChanged() {
        loadColors();
        invalidate();
    }

    @Override
    public BackgroundBase getSkin() {
        return skin;
    }
}
