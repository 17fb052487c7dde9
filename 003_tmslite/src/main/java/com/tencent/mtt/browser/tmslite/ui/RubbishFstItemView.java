/*
 * Header row for the rubbish-clean list, with the same height, padding and colours as the app-list
 * header. Its caption names one of four rubbish categories.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.tmslite.RubbishItem;
import com.tencent.mtt.external.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;

public class RubbishFstItemView extends QBTextView {

	/**
	 * Uses the same dimension resource as AppFstItemView.ITEM_HEIGHT, so both kinds of header are
	 * the same height.
	 */
	static final public int ITEM_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_fst_item_height);
	
	public RubbishFstItemView(Context context) {
		super(context);
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
		this.setLayoutParams(lp);
		int horPadding = ResourceUtils
				.getDimensionPixelSize(R.dimen.tmslite_list_fst_snd_item_hor_padding);
		this.setPadding(horPadding, 0, horPadding, 0);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// Background and text colour are given as resource ids through the theme-aware setters,
		// not as fixed colour values.
		this.setBackgroundIds(BackgroundBase.NONE,
				R.color.theme_history_title_item_bkg_color_normal);
		this.setTextColorId(R.color.theme_history_title_item_text_color_normal);
		this.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
	}
	
	public void setTextType(int type) {
		// Maps a RubbishItem first-level category to its caption string; any other value leaves
		// the current text as it is, so a recycled row can keep an older caption.
		switch (type) {
			case RubbishItem.CATEGORY_FST_APP_CACHE : {
				this.setText(ResourceUtils.getString(R.string.tmslite_clean_scan_item_app_cache));
				break;
			}
			case RubbishItem.CATEGORY_FST_APK : {
				this.setText(ResourceUtils.getString(R.string.tmslite_clean_scan_item_apk));
				break;
			}
			case RubbishItem.CATEGORY_FST_UNIN_REMAIN : {
				this.setText(ResourceUtils.getString(R.string.tmslite_clean_scan_item_unin_remain));
				break;
			}
			case RubbishItem.CATEGORY_FST_TRASH : {
				this.setText(ResourceUtils.getString(R.string.tmslite_clean_scan_item_trash));
				break;
			}
		}
	}
}
