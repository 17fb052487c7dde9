/*
 * Places the two highlight rectangles for a two-column grid of items. computeRects turns the
 * item's zero-based position and the item count into a column and a row. It centers a grid of
 * coverLeftWidth-by-coverLeftHeight cells on the screen and returns that cell, inset by the left
 * cover's padding, as the first rectangle. The second rectangle sits directly under the grid,
 * aligned with its left edge and sized by the right cover. Grids of up to four rows are placed;
 * larger counts give -1 coordinates.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

import android.content.Context;
import android.view.WindowManager;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GridMaskLayout extends MaskLayout
{
	@Override
	public MaskRect[] computeRects(LayoutSpec info, int y, int z)
	{
		//确定蒙层位置
		MaskRect[] rects = new MaskRect[2];
		// From here the position is one-based: odd positions are the left column, even positions
		// the right.
		y++;
		//计算x轴偏移
		int startX = -1;
		int endX = -1;
		int startY = -1;
		int endY = -1;
		int coverBottom = -1;
		int secondBottom = -1;

		WindowManager windowManager = (WindowManager)BrowserEngineManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();// 屏幕宽度
		int height = windowManager.getDefaultDisplay().getHeight();// 屏幕高度
		
		BigDecimal mWidth = new BigDecimal(width);
		BigDecimal mHeight = new BigDecimal(height);
		
		double scaleX = mHeight.divide(mWidth, 2, RoundingMode.HALF_EVEN).doubleValue();//缩放因子

		int centerX = width / 2;
		int centerY = height / 2;
		int widthEighth = width / 8;
		int heightEigth = height / 8;
		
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
		// The count becomes the row count, rounded up: 5 items → 3 rows, 4 items → 2 rows.
		if (z % 2 == 0) {// 偶数，最后一行两个
			z /= 2;
		} else {// 奇数，最后一行只有1个
			z = (z / 2) + 1;
		}
		// odd positions are in the left column
		boolean leftColumn = y % 2 != 0;
		// The position becomes its row: position 4 → row 2, position 5 → row 3.
		if (y % 2 == 0) {
			y /= 2;
		} else {
			y = (y / 2) + 1;
		}
		
		if (leftColumn)
		{// 左列
			// The two columns are centered as a block. Example: width 1080, cell width 500,
			// padding 10 on each side → left cell x 50..530, right cell x 550..1030.
			startX = (width - coverLeftWidth * 2) / 2 + paddingLeftX;
			endX = startX + coverLeftWidth - paddingLeftWidth - paddingLeftX;
		} else {
			startX = centerX + paddingLeftX;
			endX = startX + coverLeftWidth - paddingLeftWidth - paddingLeftX;
		}

		// The second rectangle starts at the grid's left edge plus the right cover's padding; a
		// negative start is replaced by 20.
		int secondStartX = (width - coverLeftWidth * 2) / 2 + paddingRightX;
		if(secondStartX < 0)
			secondStartX = 20;
		int secondEndX = secondStartX + coverRightWidth - paddingRightWidth - paddingRightX;
		
		// Each row count centers rows × cellHeight on centerY. Example: 3 rows, height 200,
		// centerY 1000 → rows start at 700, 900 and 1100, and coverBottom is 1300. A row outside
		// the count keeps -1.
		switch (z)
		{
		case 1 :
			startY = centerY - coverLeftHeight / 2 + paddingLeftY;
			coverBottom = centerY + coverLeftHeight / 2;
			secondBottom = coverBottom + coverRightHeight;
			endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
			break;
		case 2 :
			switch (y)
			{
			case 1 :// 第一行
				startY = centerY - coverLeftHeight + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			case 2 :// 第二行
				startY = centerY + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			default :
				endY = -1;
				startY = -1;
				break;
			}
			coverBottom = centerY + coverLeftHeight;
			secondBottom = coverBottom + coverRightHeight;
			break;
		case 3 :
			switch (y)
			{
			case 1 :// 第一行
				startY = centerY - coverLeftHeight - coverLeftHeight / 2 + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			case 2 :// 第二行
				startY = centerY - coverLeftHeight / 2 + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			case 3 :
				startY = coverLeftHeight / 2 + centerY + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			default :
				break;
			}
			coverBottom = coverLeftHeight / 2 + (centerY + coverLeftHeight);
			secondBottom = coverBottom + coverRightHeight;
			break;
		case 4 :
			switch (y)
			{
			case 1 :// 第一行
				startY = centerY - coverLeftHeight * 2 + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			case 2 :// 第二行
				startY = centerY - coverLeftHeight + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			case 3 :
				startY = centerY + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			case 4 :
				startY = centerY + coverLeftHeight + paddingLeftY;
				endY = startY + coverLeftHeight - paddingLeftHeight - paddingLeftY;
				break;
			default :
				break;
			}
			coverBottom = centerY + coverLeftHeight * 2;
			secondBottom = coverBottom + coverRightHeight;
			break;
		default :
			secondBottom = -1;
			endY = -1;
			startY = -1;
			coverBottom = -1;
			break;
		}
		
		// The second rectangle spans coverBottom to coverBottom + rightHeight, inset by the right
		// cover's top and bottom padding.
		int secondTop = coverBottom + paddingRightY;
		int secondEnd = secondBottom - paddingRightHeight - paddingRightY;

		// If the first rectangle reaches the second, its bottom is raised by 20 px to keep a gap.
		if(endY >= secondTop)
			endY -= 20;
		
		// Exactly one rectangle is primary: the first one, unless mode is 2.
		rects[0] = new MaskRect(startX, startY, endX, endY, info.mode != 2, info.layoutType );
		rects[1] = new MaskRect(secondStartX, secondTop, secondEndX, secondEnd,
				info.mode == 2, info.layoutType);

		return rects;
	}
}
