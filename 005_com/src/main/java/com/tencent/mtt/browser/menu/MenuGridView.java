/*
 * Grid view for menu items. The constructor sizes the grid from the menu's per-line count and a
 * device-dependent item limit. addItem queues items, and rebuildViews replaces all child views
 * with the queued items in insertion order.
 */
package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.GridItemView;
import com.tencent.mtt.uifw2.base.ui.widget.GridLayoutView;

import java.util.ArrayList;

public class MenuGridView extends GridLayoutView {
	
	private ArrayList<GridItemView> mItems = new ArrayList<GridItemView>();
	
	public MenuGridView(Context context, int topMargin, int bottomMargin, int padding) {
		super(context);
		this.setAutoLayout(true);
		
		int iColoumnCount = BrowserMenu.getInstance().getNumPerLine();
		this.setColumnCount(iColoumnCount);
		// Integer division drops any remainder: for example, a limit of 10 over 4 columns gives 2
		// rows.
		int iRowCount = MenuGridView.getMaxItemCount() / iColoumnCount;
		this.setRowCount(iRowCount);
		
		this.setTopMargin(topMargin);		
		this.setBottomMargin(bottomMargin);
		
		this.setSidePadding(padding);

		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
	}

	/**
	 * Only queues the item; it is not displayed until rebuildViews runs.
	 */
	public void addItem(GridItemView item){
		mItems.add(item);
	}

	public static int getMaxItemCount(){
		
		return DeviceUtils.isPad() ? BrowserMenu.SHORTCUT_COUNT : BrowserMenu.ITEM_MAX_SIZE;
	}
	
	public void rebuildViews(){
		// Clearing first means each rebuild re-adds the queued items instead of stacking them onto
		// earlier ones.
		removeAllViews();
		if(mItems == null || mItems.size() <= 0)
			return;
		
		int iCount = mItems.size();
		for(int i=0; i<iCount; i++){
			addView(mItems.get(i));
		}
	}
	
}
