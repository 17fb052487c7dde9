package com.tencent.mtt.browser.multiwindow.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.multiwindow.WindowHost;
import com.tencent.mtt.browser.page.WebPageView;

/**
 * A browser window as the switcher's host: the page view inside its tab container.
 */
public class PageWindowHost implements WindowHost {
    private final WebPageView page;

    public PageWindowHost(WebPageView page) {
        this.page = page;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams2() {
        return page.getLayoutParams() instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) page.getLayoutParams() : null;
    }

    @Override
    public View getContentView() {
        return page;
    }

    @Override
    public FrameLayout getContainer() {
        return page.getParent() instanceof FrameLayout ? (FrameLayout) page.getParent() : null;
    }

    @Override
    public void drawContent(Canvas canvas) {
        page.draw(canvas);
    }

    /** Back from the switcher: the page is laid out and drawn again. */
    @Override
    public void setStateAnimated(boolean bRestore, boolean bAnimation) {
        if (bRestore) {
            page.requestLayout();
        }
        page.invalidate();
    }

    @Override
    public void setLayoutRect(Rect rect) {
        page.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void setContentRect(Rect rect) {
        page.setClipBounds(rect);
    }

    /** The page shows again (true) or stays hidden under the switcher. */
    @Override
    public void setActive(boolean bActive) {
        page.setVisibility(bActive ? View.VISIBLE : View.INVISIBLE);
    }
}
