/*
 * Fixed list row for history: a history icon, the history title from resources, and an arrow,
 * using the same height, padding and icon size as FolderItemView. Nothing is bound to it, since
 * its text is set once in the constructor.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class HistoryItemView extends ThemeLinearLayout {

	public HistoryItemView(Context context) 
	{
		super(context);
		// The height is the shared one-line list item height.
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_one_line_height)));
		setOrientation(HORIZONTAL);
		setBaselineAligned(false);
		int defaultPadding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
		setPadding(defaultPadding, 0, defaultPadding, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(false);
		setLongClickable(false);
		LinearLayout.LayoutParams params = null;
				
		//history icon
		DrawableHost icon = new DrawableHost(context);
		int iconLen = SkinUtils.getDimensionPixelSize2(R.dimen.bm_his_list_plat_folder_item_view_icon_length);
		params = new LinearLayout.LayoutParams(
				iconLen, iconLen);
		params.rightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_icon_right_margin);
		icon.setLayoutParams(params);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setImageIds(com.tencent.mtt.R.drawable.theme_menu_btn_history_fg_normal,com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
		addView(icon);
		
		//text
		StateTextView titleText = new StateTextView(context);
		// Weight 1 lets the title take the width left by the icon and the arrow, keeping the arrow
		// against the right padding.
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT,1);
		titleText.setLayoutParams(params);
		titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// The title stays on one line and is cut with an ellipsis at the end.
		titleText.setLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setHorizontallyScrolling(true);
		titleText.setTextSize(SkinUtils.getDimensionPixelSize2(
				R.dimen.textsize_T3));
		titleText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a1);	
		titleText.setText(SkinUtils.getString2(R.string.history_title));		
		addView(titleText);	
		
		//arrow
		DrawableHost arrow = new DrawableHost(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		arrow.setLayoutParams(params);
		arrow.setImageIds(com.tencent.mtt.R.drawable.theme_item_arrow_normal,com.tencent.mtt.R.color.bm_his_item_icon_mask_color);
		addView(arrow);	
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// When the tag is an EditableViewHolder, its selectable flag follows the enabled state. With any
		// other tag, only the view itself is enabled or disabled.
		if (getTag() instanceof EditableViewHolder) {
			((EditableViewHolder) getTag()).setSelectable(enabled);
		}
	}
	
}
