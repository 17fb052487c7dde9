package com.tencent.mtt.base.ui.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A black layer over a dialog in night mode; its alpha sets how much it darkens.
 */
public class NightMaskView extends View {
    private int maskAlpha = 0;

    public NightMaskView(Context context) {
        super(context);
    }

    public NightMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskAlpha(int alpha) {
        maskAlpha = Math.max(0, Math.min(255, alpha));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.argb(maskAlpha, 0, 0, 0));
    }
}
