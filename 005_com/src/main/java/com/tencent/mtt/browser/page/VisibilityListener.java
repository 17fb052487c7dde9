/*
 * Declares the no-argument callbacks onShow2 and onHide2, neither returning a value.
 */
package com.tencent.mtt.browser.page;

public interface VisibilityListener {

	void onShow2();
	
	void onHide2();
	
}
