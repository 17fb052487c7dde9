/*
 * Notified each time the switcher's bar state is applied or restored.
 */
package com.tencent.mtt.browser.multiwindow;

public interface ShowHideListener  {
	void onShow();
	void onHide();
}
