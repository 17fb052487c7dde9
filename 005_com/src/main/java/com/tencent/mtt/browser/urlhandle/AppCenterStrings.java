/*
 * Holds the app center title string, looked up once when the class is first initialized.
 */
package com.tencent.mtt.browser.urlhandle;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

public class AppCenterStrings
{
	public static final String appCenterTitle = SkinUtils.getString2(R.string.app_center);

}
