/*
 * Header row for the app-close list: a full-width text row of fixed height whose caption states
 * how many apps are in its group, using the keep-list wording or the close-list wording depending
 * on the item's flag.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.tmslite.AppItem;
import com.tencent.mtt.external.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;

public class AppFstItemView extends QBTextView {

	/**
	 * AppListAdapter reports this as the row height for header rows when measuring the list.
	 */
	static final public int ITEM_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_fst_item_height);
	
	public AppFstItemView(Context context) {
		super(context);
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
		this.setLayoutParams(lp);
		int horPadding = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_fst_snd_item_hor_padding);
		this.setPadding(horPadding, 0, horPadding, 0);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setBackgroundIds(BackgroundBase.NONE, R.color.theme_history_title_item_bkg_color_normal);
		this.setTextColorId(R.color.theme_history_title_item_text_color_normal);
		this.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
	}
	
	public void setAppItem(AppItem appItem) {
		if (appItem != null) {
			// A null item is skipped, so the row keeps whatever caption it showed before.
			setDescCount(appItem.getFstItem4WhiteList(), appItem.getCount());
		}
	}
	
	public void setDescCount(boolean isWhiteList, int count) {
		// Negative counts are clamped, so -3 is shown as 0 in the formatted caption.
		if (count < 0) {
			count = 0;
		}
		String desc = isWhiteList ? String.format(ResourceUtils.getString(R.string.tmslite_close_list_fst_item_keep_txt), String.valueOf(count))
				                  : String.format(ResourceUtils.getString(R.string.tmslite_close_list_fst_item_close_txt), String.valueOf(count));
		this.setText(desc);
	}
}
