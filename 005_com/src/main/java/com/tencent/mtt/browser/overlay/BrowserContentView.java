package com.tencent.mtt.browser.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

/**
 * The view that holds the browser windows above the bottom toolbar. The window switcher takes
 * its pictures from here.
 */
public class BrowserContentView extends FrameLayout
{
    public BrowserContentView(Context context)
    {
        super(context);
    }

    private int toolbarHeight()
    {
        return Math.min(getHeight(), SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_height));
    }

    /** Sets rect to the window area and, with a bitmap, draws that area into it. */
    public void captureWindow(Bitmap bitmap, Rect rect)
    {
        rect.set(0, 0, getWidth(), getHeight() - toolbarHeight());
        drawArea(bitmap, rect);
    }

    /** Sets rect to the toolbar strip at the bottom and, with a bitmap, draws it into it. */
    public void captureToolbar(Bitmap bitmap, Rect rect)
    {
        rect.set(0, getHeight() - toolbarHeight(), getWidth(), getHeight());
        drawArea(bitmap, rect);
    }

    private void drawArea(Bitmap bitmap, Rect rect)
    {
        if (bitmap == null || rect.isEmpty()) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) bitmap.getWidth() / rect.width(), (float) bitmap.getHeight() / rect.height());
        canvas.translate(-rect.left, -rect.top);
        draw(canvas);
    }

    /** Redraws every window. */
    public void notifyAllWindows()
    {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    /** Lays the windows out again with the resources of the new skin. */
    public void onSkinChanged()
    {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.requestLayout();
            child.invalidate();
        }
    }
}
