/*
 * Builds the viewer's top bar as a horizontal row of three weighted slots: a left slot holding the
 * back button, a centered title and an empty right slot. The right slot is as wide as the back
 * button and carries the same 20dp margin on the outer side, so the two side slots balance around
 * the title. Spare width is shared 1:4:1. Clicking back calls the OnBackListener given to the
 * constructor, if there is one. The title shows either free text or a "current/total" page label,
 * and theme changes reapply the white text and skin background.
 */
package com.tencent.mtt.external.imageviewer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class ImageViewerTitleBar extends ImageViewerOverlay {
	private StateTextView titleView;
	private DrawableHost backButton;
	OnBackListener backListener;
	
	public ImageViewerTitleBar(Context context, OnBackListener listener) {
		super(context);
		backListener = listener;
		
		setOrientation(HORIZONTAL);
		setBackgroundColor(SkinUtils.getColor(R.color.imageviewer_toolbar_bkg));
		
		ThemeLinearLayout leftContainer = new ThemeLinearLayout(context);
		// The left slot has weight 1, so it takes a share of the spare width and the back button
		// sits inside it.
		LayoutParams empty = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		empty.weight = 1;
		leftContainer.setLayoutParams(empty);
		leftContainer.setOrientation(HORIZONTAL);
		
		int backSize = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.dr_top_bar_back_wh);
		
		backButton = new DrawableHost(context);
		backButton.setClickable(true);
		backButton.setFocusable(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, clicking back does nothing.
				if(backListener != null)
					backListener.onBack();
			}
		});
		
		LayoutParams backParams = new LayoutParams(backSize, backSize);
		// This 20dp left margin is mirrored by the right slot's 20dp right margin.
		backParams.setMargins(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.dp_20), 0, 0, 0);
		backParams.gravity = Gravity.CENTER;
		backButton.setLayoutParams(backParams);
		
		backButton.setImageIds(R.drawable.titlebar_back_light, R.color.imageviewer_toolbar_btn_normal, R.drawable.titlebar_back_light_pressed, 0);
		leftContainer.addView(backButton);		
		addView(leftContainer);
		
		titleView = new StateTextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_20));
		titleView.setClickable(false);
		titleView.setGravity(Gravity.CENTER);		
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		textParams.weight = 4;
		addView(titleView, textParams);
		
		ThemeLinearLayout rightContainer = new ThemeLinearLayout(context);
		// The right slot starts at the back button's width so the two side slots begin the same
		// size.
		LayoutParams rightParams = new LayoutParams(backSize, LayoutParams.MATCH_PARENT);
		rightParams.weight = 1;
		rightParams.setMargins(0, 0, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.dp_20), 0);
		rightContainer.setLayoutParams(rightParams);
		addView(rightContainer);
	}
	
	
	public void setPageIndicator(int current, int pagerSize) {
		// The page number is 1-based; a zero or negative value for either argument leaves the
		// previous text unchanged, and (3, 10) shows "3/10".
		if(current > 0 && pagerSize > 0)
			titleView.setText(current + "/" + pagerSize);
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	@Override
	public void onThemeChanged() {
		// The fixed white text and skin toolbar color are set again after the base theme handling.
		super.onThemeChanged();
		titleView.setTextColor(Color.WHITE);
		setBackgroundColor(SkinUtils.getColor(R.color.imageviewer_toolbar_bkg));
	}

	/**
	 * Callback run when the back button is clicked.
	 */
	public interface OnBackListener {
		public void onBack();
	}

}
