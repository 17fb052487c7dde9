/*
 * Base mask layout; computeRects returns null unless a subclass overrides it.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

public class MaskLayout
{
	public MaskRect[] computeRects(LayoutSpec specf, int specIndex, int specSize)
	{
		return null;
	}
}
