/*
 * Two no-argument callbacks: onLayoutChanged and onMenuStateChanged.
 */
package com.tencent.mtt.browser.menu;

public interface MenuChangeListener {
   void onLayoutChanged();

   void onMenuStateChanged();
}
