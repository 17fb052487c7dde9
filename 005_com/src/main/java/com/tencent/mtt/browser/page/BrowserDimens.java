/*
 * Lazily computes the address bar and toolbar pixel heights and caches them in static fields, with
 * -1 meaning not yet read.
 */
package com.tencent.mtt.browser.page;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.intl.R;

public class BrowserDimens {

	static private int addressBarHeight = -1;
	static private int toolbarHeight = -1;
	
	public static int getAddressBarHeight () {
		if(-1 == addressBarHeight) {
			// On a pad, the address bar height also includes the tab strip height.
			if(!DeviceUtils.isPad()) {
				addressBarHeight = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_height);
			} else {
				addressBarHeight = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_height) + SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_tab_height);
			}
		}
		return addressBarHeight;
	}
	
	public static int getToolbarHeight () {
		if(-1 == toolbarHeight) {
			toolbarHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.toolbar_height);
		}
		return toolbarHeight;
	}
}
