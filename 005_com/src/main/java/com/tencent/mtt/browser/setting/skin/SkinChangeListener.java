package com.tencent.mtt.browser.setting.skin;

/**
 * Told after the browser's skin (day, night or a theme) has changed.
 */
public interface SkinChangeListener
{
    void onSkinChange();
}
