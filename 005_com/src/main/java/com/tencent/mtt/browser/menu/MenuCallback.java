/*
 * Callback interface with one notification for a menu being shown and one for it being hidden.
 */
package com.tencent.mtt.browser.menu;

public interface MenuCallback {
	public void onMenuShown();
	
	public void onMenuHidden();

}
