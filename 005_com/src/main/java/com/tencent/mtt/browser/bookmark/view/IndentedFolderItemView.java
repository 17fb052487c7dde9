/*
 * One-line folder row whose left padding grows with depth, so nested folders sit further right. It
 * shows a folder icon, a title with the indentation string in front, and a radio-button mark that
 * setCheckedVisible shows or hides. bindBookmark needs a non-null bookmark and sets the title from
 * it.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class IndentedFolderItemView extends ThemeLinearLayout {
	
	StateTextView titleText;
	
	DrawableHost icon;
	
	DrawableHost checkBox;
	
	Bookmark bookmark;
	
	Context context;
	
	Paint paint;
	
	int depth;

	/**
	 * depth is this row's level, and once maxArrowWidth reaches 6 the indent step is scaled by it.
	 */
	public IndentedFolderItemView(Context context, int maxArrowWidth, int depth) 
	{
		super(context);		
		this.context = context;
		paint = new Paint();
		this.depth = depth;
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_one_line_height)));
		
		// One indent step is the arrow drawable's intrinsic width, or a dimension when that
		// drawable is missing.
		Drawable bookmarkBackDr = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_item_arrow_normal);
		int oneIndentedLen = 0;
		if(bookmarkBackDr!=null)
			oneIndentedLen = bookmarkBackDr.getIntrinsicWidth();
		else
			oneIndentedLen = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_loc_choice_icon_len);
		int rightPadding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
		// beyond 6 levels the indentation step is scaled down so the total stays bounded
		int indentedPadding = 0;
		// With a 30 px step, depth 3 and maxArrowWidth 4 give 90. With maxArrowWidth 10 each level
		// is 30*6/10 = 18, so depth 10 gets 180, the same as depth 6 unscaled. Integer division
		// rounds down, e.g. 30*6/7 = 25.
		if(maxArrowWidth<6)
			indentedPadding = oneIndentedLen * depth;
		else
			indentedPadding = oneIndentedLen * 6 / maxArrowWidth * depth;
		// The right padding is also added on the left, on top of the indent.
		setPadding(indentedPadding +  rightPadding, 0, rightPadding, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		setTintColor(
				Color.TRANSPARENT, com.tencent.mtt.R.color.theme_list_item_bg_normal,
				Color.TRANSPARENT, com.tencent.mtt.R.color.theme_list_item_pressed_color);
		
		setClickable(false);
		setLongClickable(false);
		
		buildViews();
	}
	
	private void buildViews()
	{
		icon = new DrawableHost(context);
		int iconLen = SkinUtils.getDimensionPixelSize2(
				R.dimen.bm_his_list_item_view_icon_length);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				iconLen, iconLen);
		params.rightMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.bookmark_icon_margin_right);
		icon.setLayoutParams(params);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setImageIds(com.tencent.mtt.R.drawable.bookmark_folder_icon,com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
		addView(icon);
		
		titleText = new StateTextView(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		titleText.setLayoutParams(params);
		titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleText.setTextSize(SkinUtils.getDimensionPixelSize2(
				R.dimen.textsize_T3));
		titleText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a1);
		titleText.setLines(1);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		addView(titleText);	
			
		checkBox = new DrawableHost(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		checkBox.setLayoutParams(params);
		checkBox.setImageIds(com.tencent.mtt.R.drawable.uifw_theme_radiobutton_on_fg);
		checkBox.setCheckable(true);
		// INVISIBLE rather than GONE keeps the mark's space, so the title width stays the same
		// when the mark is toggled.
		checkBox.setVisibility(View.INVISIBLE);		
		addView(checkBox);
	}
	
	/**
	 * A null bookmark throws NullPointerException, because its title is read at once.
	 */
	public void bindBookmark(Bookmark bookmark)
	{
		this.bookmark = bookmark;
		setIndentedTitle(bookmark.title);		
	}
	
	public Bookmark getBookmark()
	{
		return bookmark;
	}
	
	/**
	 * The indentation string always comes first and the text is appended as given; a null text
	 * appends "null".
	 */
	public void setIndentedTitle(String text)
	{
		StringBuffer sb = new StringBuffer(SkinUtils.getText2(
				R.string.folder_chooser_indentation_string));
		sb.append(text);		
		titleText.setText(sb.toString());
	}
	
	public void setCheckedVisible(boolean visible)
	{
		checkBox.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}
}
