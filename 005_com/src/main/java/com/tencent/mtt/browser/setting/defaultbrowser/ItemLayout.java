/*
 * Computes two mask rectangles for one item of a grid: a box around the item and a rectangle for
 * the "hand" image. Both are placed from the LayoutSpec margins and the current display size.
 * Items are laid out in groups of three. The position inside a group picks the horizontal slot,
 * and the group number picks how far above the hand the box sits. The side setting decides which
 * rectangle gets the destination-background flag, and the other gets the opposite.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

import android.content.Context;
import android.view.WindowManager;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class ItemLayout extends MaskLayout {
	@Override
	public MaskRect[] computeRects(LayoutSpec ls, int index, int gridSize) {
		MaskRect rects[] = new MaskRect[2];
		// index is made 1-based so the modulo maths below yields slots 1..3 rather than 0..2.
		index++;
		WindowManager wm = (WindowManager) (BrowserEngineManager.getInstance()
				.getContext().getSystemService(Context.WINDOW_SERVICE));
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		int t1 = -1;
		int l1 = -1;
		int r1 = -1;
		int b1 = -1;
		boolean dstBackground = true;

		int boxWidth = ls.box.width;
		int boxHeight = ls.box.height;
		int marginLeft = ls.box.marginLeft;
		int marginRight = ls.box.marginRight;
		int marginTop = ls.box.marginTop;
		int marginBottom = ls.box.marginBottom;

		int m_lt = screenHeight / 16;
		int boxSpec_w = screenWidth / 9;

		// Default box size comes from the screen: on a 1080x1920 display boxSpec_w is 120, so the
		// width becomes 360, and m_lt is 120, so the height becomes 288.
		if (boxWidth == 0)
			boxWidth = boxSpec_w * 3;
		if (boxHeight == 0)
			boxHeight = (int) (m_lt * 2.4);

		int hand_t = ls.hand.height;
		int hand_l = ls.hand.width;
		int hand_w = ls.hand.marginLeft;
		int hand_r = ls.hand.marginRight;
		int hand_b = ls.hand.marginTop;
		int hand_bottom = ls.hand.marginBottom;

		// handColumn is gridSize divided by three, rounded up (5 items give 2, 7 give 3); row is
		// the 1..3 slot inside a group and column is the group number, e.g. index 3 becomes 4,
		// giving row 1 and column 2.
		int handColumn = gridSize / 3 + (gridSize % 3 == 0 ? 0 : 1);
		int row = index % 3 == 0 ? 3 : index % 3;
		int column = index / 3 + (index % 3 == 0 ? 0 : 1);

		// The hand rectangle starts 15 px right of hand.marginLeft; its bottom is measured up from
		// the screen bottom by hand.marginBottom, and its top sits hand.height above that, lowered
		// by hand.marginTop.
		hand_w += 15;
		int hand_right = hand_l + hand_w - hand_r;
		int hand_bottom_crop = screenHeight - hand_bottom;
		int hand_top_crop = hand_bottom_crop - hand_t + hand_b;

		switch (row) {
		case 1:
			// With two items or fewer, slots 1 and 2 split the screen into left and right halves
			// instead of using the box width.
			if (gridSize > 2) {
				l1 = marginLeft + 15;
				r1 = l1 + boxWidth - marginRight;
			} else {
				l1 = marginLeft + 15;
				r1 = l1 + screenWidth / 2 - marginRight;
			}
			break;
		case 2:
			if (gridSize > 2) {
				l1 = marginLeft + (screenWidth - boxWidth) / 2;
				r1 = l1 + boxWidth - marginRight;
			} else {
				l1 = marginLeft + screenWidth / 2;
				r1 = screenWidth - marginRight - marginLeft;
			}
			break;
		case 3:
			l1 = screenWidth - boxWidth - 15 - marginLeft;
			r1 = l1 + boxWidth - marginRight;
			break;
		}

		// Boxes stack upward from the hand's top edge, one boxHeight per group, so the last group
		// sits just above the hand; if handColumn is not 1 to 3 (gridSize over nine, or zero), t1
		// and b1 stay -1.
		if (handColumn == 1) {
			b1 = hand_top_crop - marginBottom;
			t1 = b1 - boxHeight + marginTop;
		} else if (handColumn == 2) {
			switch (column) {
			case 1:
				b1 = hand_top_crop - marginBottom - boxHeight;
				t1 = b1 - boxHeight + marginTop;
				break;
			case 2:
				b1 = hand_top_crop - marginBottom;
				t1 = b1 - boxHeight + marginTop;
				break;
			}
		} else if (handColumn == 3) {
			switch (column) {
			case 1:
				b1 = hand_top_crop - marginBottom - boxHeight * 2;
				t1 = b1 - boxHeight + marginTop;
				break;
			case 2:
				b1 = hand_top_crop - marginBottom - boxHeight;
				t1 = b1 - boxHeight + marginTop;
				break;
			case 3:
				b1 = hand_top_crop - marginBottom;
				t1 = b1 - boxHeight + marginTop;
				break;
			}
		}

		// side 2 flips which of the two rectangles receives the background flag.
		if (ls.side == 2)
			dstBackground = false;
		else
			dstBackground = true;

		rects[0] = new MaskRect(l1, t1, r1, b1, dstBackground, ls.maskStyle);
		rects[1] = new MaskRect(hand_w, hand_top_crop, hand_right,
				hand_bottom_crop, !dstBackground, ls.maskStyle);
		return rects;
	}
}
