package com.tencent.mtt.browser.overlay;

import com.tencent.mtt.browser.menu.NightModeMenu;
import com.tencent.mtt.browser.page.PageController;

/**
 * The page a browser window shows, as the menus and the window switcher see it.
 */
public interface WebPage extends PageController
{
    /** Whether the page can play the day/night switch animation now. */
    boolean canAnimate();

    /** Lays the menu's cover over the page while the skin changes. */
    void showCover(NightModeMenu menu);
}
