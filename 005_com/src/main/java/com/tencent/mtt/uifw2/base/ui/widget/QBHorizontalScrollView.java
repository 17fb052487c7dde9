package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.HorizontalScrollView;

import com.tencent.mtt.uifw2.base.resource.ThemeChangeable;

/** Horizontal scroll view that passes theme changes to its content. */
public class QBHorizontalScrollView extends HorizontalScrollView implements ThemeChangeable {
    private final BackgroundBase skin;

    public QBHorizontalScrollView(Context context) {
        super(context);
        skin = new BackgroundBase(this);
    }

    /** Position of the content's left edge relative to the view: minus the scroll offset. */
    public int getContentOffset() {
        return -getScrollX();
    }

    /** Width of the scrolled content, 0 when there is none. */
    public int getContentWidth() {
        return getChildCount() == 0 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    public void onThemeChanged() {
        if (getChildCount() > 0 && getChildAt(0) instanceof ThemeChangeable) {
            ((ThemeChangeable) getChildAt(0)).onThemeChanged();
        }
        skin.updateLayers();
        invalidate();
    }

    @Override
    public BackgroundBase getSkin() {
        return skin;
    }
}
