/*
 * Builds the viewer's bottom bar as a horizontal row of equal-weight cells, one per ToolbarItem,
 * in list order. A cell's layout depends on item.type. A "checkbox" item puts its own view at the
 * left with a filler after it and makes the whole cell clickable. An "upload" item puts a filler
 * first and its view at the right. Any other type, or either of those without a view, gets an icon
 * button centered between two fillers.
 */
package com.tencent.mtt.external.imageviewer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;

public class ImageViewerToolbar extends ImageViewerOverlay {

	private Context context = null;
	
	public ImageViewerToolbar(Context context, ArrayList<ToolbarItem> itemList)
	{
		super(context);
		this.context = context;
		setBackgroundColor(SkinUtils.getColor(R.color.imageviewer_toolbar_bkg));
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		for (int i = 0; i < itemList.size(); i++) {
			// Every item gets a cell; the item's visible flag is not checked here.
			ThemeLinearLayout itemView = createItemView(itemList.get(i));
			addView(itemView);
		}
	}
	
	public ThemeLinearLayout createItemView(ToolbarItem item){
		ThemeLinearLayout itemView = new ThemeLinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 on every cell splits the bar width evenly among the items.
		params.weight = 1;
		itemView.setLayoutParams(params);
		
		// A "checkbox" item needs a non-null view; with a null view it falls through to the icon
		// layout.
		if (item.type.equals("checkbox") && item.view != null) {
			LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			checkParams.leftMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.dp_20);
			checkParams.gravity = Gravity.CENTER;
			itemView.addView(item.view, checkParams);
			// The weighted filler takes up the remaining width, which keeps the checkbox view
			// against the left margin.
			itemView.addView(new ThemeView(context), params);
			itemView.setOnClickListener(item.clickListener);
			itemView.setClickable(true);
		}
		else {
			// This branch sets no click listener on the cell.
			if (item.type.equals("upload") && item.view != null) {
				LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				checkParams.rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.dp_20);
				checkParams.gravity = Gravity.CENTER;
				// The filler comes first here, pushing the item's view toward the right edge.
				itemView.addView(new ThemeView(context), params);
				itemView.addView(item.view, checkParams);
			}
			else {
				DrawableHost icon = new DrawableHost(context);
				// The listener goes on the icon, not the cell, so only the icon area responds to
				// clicks.
				icon.setOnClickListener(item.clickListener);
				icon.setImageIds(item.iconResId, R.color.imageviewer_toolbar_btn_normal,
						0, R.color.theme_toolbar_item_pressed, 0, 127);
				// The icon is a square whose side is the function-window title bar height.
				int iconSize = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.common_function_window_titlebar_height);
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
				
				// Equal fillers on both sides center the icon in its cell.
				itemView.addView(new ThemeView(context), params);
				itemView.addView(icon, iconParams);
				itemView.addView(new ThemeView(context), params);			
			}
		}
		
		return itemView;
	}
	
	/**
	 * Plain data for one toolbar cell; the default empty type selects the icon layout.
	 */
	public static class ToolbarItem{
		public int iconResId = 0;
		public String type = "";
		public boolean visible = true;
		public View view = null;
		public View.OnClickListener clickListener = null;
	}

}
