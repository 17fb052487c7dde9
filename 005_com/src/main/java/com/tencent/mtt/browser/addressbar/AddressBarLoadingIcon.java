/*
 * Draws a 270-degree blue arc over what DrawableHost draws while isLoading is set; each draw
 * advances the arc and asks for the next draw 30 ms later, so it keeps turning until isLoading is
 * cleared.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;

/**
 * The address bar's left icon while a page loads: a turning arc while isLoading is set.
 */
public class AddressBarLoadingIcon extends DrawableHost {
    public boolean isLoading = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int angle = 0;

    public AddressBarLoadingIcon(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        paint.setColor(0xff2b87ff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isLoading) {
            // Inset by the stroke width so the whole stroke stays inside the padding.
            float inset = paint.getStrokeWidth();
            arc.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                    getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
            canvas.drawArc(arc, angle, 270, false, paint);
            // Steps of 12 degrees wrap at 360, so 30 frames, about 0.9 s, make one turn.
            angle = (angle + 12) % 360;
            postInvalidateDelayed(30);
        }
    }
}
