/*
 * Page-area contract the switcher drives: its layout params and views, drawing its content to a
 * canvas, layout and content rects, and active and animated state.
 */
package com.tencent.mtt.browser.multiwindow;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public interface WindowHost {
    public FrameLayout.LayoutParams getLayoutParams2();
    public View getContentView();
    public FrameLayout getContainer();
    public void drawContent(Canvas canvas);
    public void setStateAnimated(boolean bRestore, boolean bAnimation);
    public void setLayoutRect(Rect rect);
    public void setContentRect(Rect rect);
    public void setActive(boolean bActive);
}
