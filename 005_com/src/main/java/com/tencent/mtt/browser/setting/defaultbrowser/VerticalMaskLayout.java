/*
 * Places the two highlight rectangles for a single-column list. The item at a zero-based index out
 * of gridSize rows becomes the first rectangle, and the second rectangle starts just below the
 * last row. Rows are coverLeftHeight tall and the list is centered vertically on the screen; zero
 * cover sizes fall back to width − 100 and 1.3 × height/16.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

import android.content.Context;
import android.view.WindowManager;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class VerticalMaskLayout extends MaskLayout
{
	@Override
	public MaskRect[] computeRects(LayoutSpec info, int index, int gridSize)
	{
		// 确定蒙层位置
		MaskRect[] rects = new MaskRect[2];
		// From here the index is one-based.
		index++;

		WindowManager windowManager = (WindowManager) BrowserEngineManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();// 屏幕宽度
		int height = windowManager.getDefaultDisplay().getHeight();// 屏幕高度

		int centerX = width / 2;
		int centerY = height / 2;
		int widthEighth = width / 8;
		int heightSixteenth = height / 16;

		int coverLeftWidth = info.leftCover.width;
		int coverLeftHeight = info.leftCover.height;
		int paddingLeftX = info.leftCover.paddingLeft;
		int paddingLeftWidth = info.leftCover.paddingRight;
		int paddingLeftY = info.leftCover.paddingTop;
		int paddingLeftHeight = info.leftCover.paddingBottom;

		int coverRightHeight = info.rightCover.height;
		int coverRightWidth = info.rightCover.width;
		int paddingRightX = info.rightCover.paddingLeft;
		int paddingRightWidth = info.rightCover.paddingRight;
		int paddingRightY = info.rightCover.paddingTop;
		int paddingRightHeight = info.rightCover.paddingBottom;
		
		if (coverLeftWidth == 0)
			coverLeftWidth = width - 100;
		if (coverLeftHeight == 0)
			coverLeftHeight = (int) (heightSixteenth * 1.3);

		// 计算x轴偏移
		int startX = (width - coverLeftWidth) / 2 + paddingLeftX;
		int endX = startX + coverLeftWidth - paddingLeftWidth;
		int secondStartX = (width - coverLeftWidth) / 2 + paddingRightX;
		int secondEndX = secondStartX + coverRightWidth - paddingRightWidth;

		// 计算y轴位置
		int startY;
		// Both branches center the gridSize rows on centerY. Example with centerY 1000 and row
		// height 100: 4 rows → index 1 starts at 800 and the list spans 800..1200; 3 rows → rows
		// start at 850, 950 and 1050.
		if ((gridSize % 2) == 0)
			startY = (index - gridSize / 2) * coverLeftHeight + centerY - coverLeftHeight
					+ paddingLeftY;
		else
		{
			int seg = (gridSize + 1) / 2;
			if (index < seg)
			{
				startY = (index - seg) * coverLeftHeight + centerY - coverLeftHeight / 2
						+ paddingLeftY;
			}
			else if (index == seg)
			{
				startY = centerY - coverLeftHeight / 2 + paddingLeftY;
			}
			else
			{
				startY = (index - seg) * coverLeftHeight + centerY - coverLeftHeight / 2
						+ paddingLeftY;
			}
		}

		int endY = startY + coverLeftHeight;
		// Skips the rows after this one: for index 1 of 4 with endY 900, the second rectangle
		// starts at 1199 plus the right cover's top padding.
		int secondStartY = coverLeftHeight * (gridSize - index) + endY - 1 + paddingRightY;
		int secondEndY = secondStartY + coverRightHeight;
		
		// Exactly one rectangle is primary: the first one, unless mode is 2.
		rects[0] = new MaskRect(startX, startY, endX, endY, info.mode != 2, info.layoutType);
		rects[1] = new MaskRect(secondStartX, secondStartY, secondEndX, secondEndY, info.mode == 2, info.layoutType);

		return rects;
	}
}
