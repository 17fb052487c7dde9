/*
 * Editable recycler view that only subclasses can create. It defines layout params carrying a span
 * size.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

public class QBWaterFallView extends EditableRecyclerView {

	public static class LayoutParams extends
			RecyclerView.LayoutParams {
		/**
		 * -1 is the value left in place when no span size is assigned.
		 */
		public int spanSize = -1;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
	}
	
	protected QBWaterFallView() {
		// Passes a null context and leaves editing and multi-select off.
		super(null, false, false);
	}
}
