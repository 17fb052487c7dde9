/*
 * Builds a fixed-height, non-interactive header row for the history list: a horizontal, tinted
 * container with side padding holds one single-line title view that is cut off with an ellipsis at
 * the end. The constructor sets up the container and then calls initViews to add the title, after
 * which setTitle fills in its text.
 */
package com.tencent.mtt.browser.history.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class HistoryHeaderView extends ThemeLinearLayout {
	StateTextView titleView;
	Context context;

	public HistoryHeaderView(Context context) {
		super(context);
		this.context = context;
		// Full width, with the height taken from the subheader dimension; click and long-click are
		// turned off so the row does not react to touch.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				SkinUtils.getDimensionPixelSize2(R.dimen.his_subheader_item_view_height)));
		setOrientation(LinearLayout.HORIZONTAL);
		int padding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		setTint(BackgroundBase.COLOR, com.tencent.mtt.R.color.bm_his_gap_item_view_bg);
		setClickable(false);
		setLongClickable(false);
		initViews();
	}

	private void initViews() {
		// The title fills the whole row and is not clickable either, yet its pressed colour is
		// still set from the theme.
		this.titleView = new StateTextView(this.context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.titleView.setLayoutParams(lp);
		this.titleView.setClickable(false);
		this.titleView.setLongClickable(false);
		this.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.titleView.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_14));

		this.titleView.setPressedColorRes(com.tencent.mtt.R.color.theme_common_color_a2);

		this.titleView.setLines(1);
		this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		addView(this.titleView);
	}

	/**
	 * Null or empty titles are ignored, so the previous text stays shown.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title))
			this.titleView.setText(title);
	}
}
