/*
 * Holds the localized app-center name, read from resources once when the class is initialized.
 */
package com.tencent.mtt.browser.url;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.intl.R;

public class AppCenterConfig {
	public final static String appCenterName = ResourceUtils
			.getString(R.string.app_center);

}
