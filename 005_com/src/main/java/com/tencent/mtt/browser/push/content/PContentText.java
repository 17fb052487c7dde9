/*
 * Text content type that adds only a text size in pixels, read from skin resources once when the
 * class loads.
 */
package com.tencent.mtt.browser.push.content;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

/**
 * Text type
 */
public class PContentText extends PContent {

	public static final int TEXT_SIZE = SkinUtils
			.getDimensionPixelSize2(R.dimen.textsize_14);

}
