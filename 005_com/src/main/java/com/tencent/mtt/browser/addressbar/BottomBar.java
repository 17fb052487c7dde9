package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The thin line under the address bar that shows the bound page's load progress.
 */
public class BottomBar extends View {
    private final Paint paint = new Paint();
    private final int barHeight;
    private AddressBarState state;

    public BottomBar(Context context) {
        super(context);
        barHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 2));
        paint.setColor(0xff2b87ff);
    }

    public int getBarHeight() {
        return barHeight;
    }

    /** Shows the progress of this state from now on. */
    public void bind(AddressBarState state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != null && state.progress > 0 && state.progress < 100) {
            canvas.drawRect(0, 0, getWidth() * state.progress / 100f, getHeight(), paint);
        }
    }
}
