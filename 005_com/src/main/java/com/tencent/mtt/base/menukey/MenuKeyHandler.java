package com.tencent.mtt.base.menukey;

/**
 * Handles the menu key for a page that has its own menu.
 */
public interface MenuKeyHandler {
    boolean isActive();

    void handleMenuKey();
}
