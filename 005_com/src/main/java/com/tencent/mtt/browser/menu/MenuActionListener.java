/*
 * Single no-argument callback; implementers decide what a menu action does.
 */
package com.tencent.mtt.browser.menu;

public interface MenuActionListener {
   void onMenuAction();
}
