package com.tencent.mtt.base.menukey;

/**
 * A page with its own menu key handler.
 */
public interface MenuKeyHandlerOwner {
    MenuKeyHandler getMenuKeyHandler();
}
