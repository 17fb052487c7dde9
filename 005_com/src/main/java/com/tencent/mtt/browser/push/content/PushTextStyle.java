package com.tencent.mtt.browser.push.content;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.intl.R;

/**
 * Text style information.
 */
public class PushTextStyle extends PushContent {
	/**
	 * Text size
	 */
	public static final int TEXT_SIZE = ResourceUtils
			.getDimensionPixelSize(R.dimen.textsize_14);

}
