package com.tencent.mtt.uifw2.base.resource;

import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;

/**
 * A view that reloads its skin when the day/night theme or the skin changes; containers pass the
 * call on to their children.
 */
public interface ThemeChangeable {
    void onThemeChanged();

    BackgroundBase getSkin();
}
