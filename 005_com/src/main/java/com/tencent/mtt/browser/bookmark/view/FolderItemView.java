/*
 * One-line list row for a bookmark folder: a folder icon, a title that takes the spare width, and
 * an arrow at the right. bindBookmark stores the bookmark and copies its title into the row.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class FolderItemView extends ThemeLinearLayout {
	
	StateTextView titleText;
	
	DrawableHost icon;
	
	DrawableHost arrow;
	
	Bookmark bookmark;
	
	Context context;

	/**
	 * The row is one list line high, with equal horizontal padding, its children centred
	 * vertically, and no click handling of its own.
	 */
	public FolderItemView(Context context) {
		super(context);		
		this.context = context;

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_one_line_height)));
		setOrientation(HORIZONTAL);
		// Baseline alignment is off, so the children are placed only by gravity.
		setBaselineAligned(false);
		int defaultPadding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);		
		setPadding(defaultPadding, 0, defaultPadding, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		
		setClickable(false);
		setLongClickable(false);
		
		buildViews();
	}
	
	private void buildViews()
	{
		icon = new DrawableHost(context);
		int iconLen = SkinUtils.getDimensionPixelSize2(
				R.dimen.bm_his_list_plat_folder_item_view_icon_length);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				iconLen, iconLen);
		params.rightMargin = SkinUtils.getDimensionPixelSize2(
				R.dimen.list_item_view_icon_right_margin);
		icon.setLayoutParams(params);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setImageIds(com.tencent.mtt.R.drawable.bookmark_folder_icon,com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
		addView(icon);
		
		titleText = new StateTextView(context);
		// Weight 1 makes the title fill the width between the icon and the arrow, which keeps the
		// arrow at the right edge.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT,1);
		titleText.setLayoutParams(params);
		titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleText.setTextSize(SkinUtils.getDimensionPixelSize2(
				R.dimen.textsize_T3));
		titleText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a1);
		// A long title stays on one line and ends with an ellipsis.
		titleText.setLines(1);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setHorizontallyScrolling(true);
		addView(titleText);	
			
		arrow = new DrawableHost(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		arrow.setLayoutParams(params);		
		arrow.setImageIds(com.tencent.mtt.R.drawable.theme_item_arrow_normal, com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
		arrow.setCheckable(true);
		addView(arrow);
	}
	
	/**
	 * The bookmark field is always replaced, but the text changes only for a non-null bookmark
	 * with a non-empty title; otherwise the earlier text stays.
	 */
	public void bindBookmark(Bookmark bookmark)
	{
		this.bookmark = bookmark;
		if(null != this.bookmark && !TextUtils.isEmpty(this.bookmark.title) )
		{
			titleText.setText(this.bookmark.title);
		}
		
	}
}
