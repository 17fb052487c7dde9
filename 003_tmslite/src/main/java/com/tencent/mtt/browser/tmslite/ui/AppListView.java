/*
 * List view for the app list that turns swipe-delete and drag off and turns suspended header rows
 * and dividers on. While disabled, it blocks touches and dims itself to half opacity.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

public class AppListView extends EditableRecyclerView {

	public AppListView(Context context) {
		super(context, true, false);
		this.setSwipeDeleteEnabled(false);
		this.setDragEnabled(false);
		this.setHasSuspentedItem(true);
		this.setItemDividerEnabled(true);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		this.setLayoutParams(params);
	}

	/**
     * 不可用时拦截所有触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims every gesture before any row sees it.
        if (!isEnabled()) {
            return true;
        }
        
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        if (!isEnabled()) {
            // Reports the click as handled without running the click listener.
            return true;
        }
        
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Also passes the state to setRecyclerViewTouchEnabled, so touch handling in the recycler
        // follows the enabled flag.
        this.setRecyclerViewTouchEnabled(enabled);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Alpha is reapplied on each draw, so it follows the enabled state.
        if (!isEnabled()) {
        	ViewAnimUtils.setAlpha(this, 0.5f);
        } else {
        	ViewAnimUtils.setAlpha(this, 1.0f);
        }
    }
}
