/*
 * A ViewPagerContainer that adds nothing; the adapters use it as their pager.
 */
package com.tencent.mtt.external.imageviewer;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.viewpager.ViewPagerContainer;

public class ImageViewerPager extends ViewPagerContainer {
	
	public ImageViewerPager(Context context) {
		super(context);
	}
}
