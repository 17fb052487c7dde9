/*
 * Builds the bar of the multi-window screen: a create button on the left that adds a new page, and
 * a count button on the right that shows how many windows exist. MultiWindowViewContainer sizes
 * and places this bar, then drives it through onLayoutModeChanged for the initial count,
 * setWindowCountAnimated for later changes and updateLayoutForOrientation on rotation. The cached
 * windowCount is the shared state: at 12 the create button is drawn disabled and a tap on it shows
 * a toast instead of adding a page.
 */
package com.tencent.mtt.browser.multiwindow.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.page.BrowserDimens;
import com.tencent.mtt.browser.toolbar.MultiWindowButton;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class MultiWindowToolBar extends QBRelativeLayout {

	/**
	 * Computed once when the class loads and shared by every instance; MultiWindowViewContainer
	 * uses it as the height it gives this bar.
	 */
	public final static int toolbarHeight = BrowserDimens.getToolbarHeight();

	/**
	 * Used in the portrait right-margin formula for the count button, and as that button's fixed
	 * width after a rotation.
	 */
	final int iconWidth = SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_icon_width);
	final int iconClickExtra = SkinUtils.getDimensionPixelSize2(R.dimen.multiwindow_toolbar_icon_click_extra);
	QBRelativeLayout createContainer;
	MultiWindowButton windowCountButton;
	DrawableHost createButton;

	StateTextView createLabel;
	/**
	 * Last count pushed in by the container; both the create click and the disabled look compare
	 * it against 12, so it is only as current as the latest onLayoutModeChanged or
	 * setWindowCountAnimated call.
	 */
	int windowCount = 0;
	/**
	 * Fixed ids so the label's RIGHT_OF rule can point at the create button inside
	 * createContainer.
	 */
	final int createButtonId = 10010;
	final int createLabelId = 10011;
	
	Context context;

	public MultiWindowToolBar(Context context) {
		super(context);
		this.context = context;
		onCompleted();
	}

	/**
	 * Builds the whole view tree once from the constructor; the landscape checks here fix only the
	 * initial layout, and later rotations go through updateLayoutForOrientation.
	 */
	void onCompleted() {
		setGravity(Gravity.CENTER_VERTICAL);
		if (MultiWindowManager.useNewWindow)
			setBackgroundColor(Color.BLACK);
		else
			setBackgroundTint(0, com.tencent.mtt.R.color.theme_multi_window_simple_toolbar_bak_color);
		
		createContainer = new QBRelativeLayout(context);
		createContainer.setFocusable(true);

		// In landscape the create area wraps its content and is inset by half the left-margin
		// dimension; in portrait it spans the bar, so the centered button sits in the middle of
		// the bar.
		RelativeLayout.LayoutParams cp = null;
		if (DeviceUtils.isLandscape()) {
			cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			cp.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_toolbar_left_margin) / 2;
		} else {
			cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			cp.leftMargin = 0;
		}
		createButton = new DrawableHost(context);
		createButton.setId(createButtonId);
		createButton.setScaleType(ImageView.ScaleType.CENTER);
		RelativeLayout.LayoutParams cbp = new RelativeLayout.LayoutParams(SkinUtils.getDimensionPixelSize2(R.dimen.toolbar_mult_btn_width),
				ViewGroup.LayoutParams.MATCH_PARENT);

		cbp.addRule(RelativeLayout.CENTER_IN_PARENT);
		createContainer.addView(createButton, cbp);
		
		// The limit check uses the cached windowCount rather than asking the manager, so at
		// exactly 12 a tap shows a short toast and adds nothing; any other value adds a page and
		// reports the behavior event.
		createButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 12 is the maximum number of windows
				if (windowCount == 12) {
					Toast.makeText(context, SkinUtils.getText2(R.string.reach_max_window_size), Toast.LENGTH_SHORT).show();
				} else {
					MultiWindowManager.getInstance().addNewPage();
					StatManager2.getInstance().reportUserBehavior("N210");
				}
			}
			
		});

		createLabel = new StateTextView(context);
		createLabel.setText(SkinUtils.getText2(R.string.multi_window_new));
		createLabel.setTextSize(0, SkinUtils.getDimensionPixelSize2(R.dimen.multi_new_toolbar_font_size));
		createLabel.setSingleLine(true);
		createLabel.setId(createLabelId);
		// 隐藏掉这几个小字
		createLabel.setVisibility(View.GONE);
		
		// The two styles differ only in the normal-state drawable; the pressed drawable is the
		// same in both.
		if (MultiWindowManager.useNewWindow)
			createButton.setImageIds(com.tencent.mtt.R.drawable.multiwindow_create_btn_normal, 0,
					com.tencent.mtt.R.drawable.multiwindow_create_btn_press, 0, 0, 0XFF);
		else
			createButton.setImageIds(com.tencent.mtt.R.drawable.multiwindow_simple_create_btn_normal, 0,
					com.tencent.mtt.R.drawable.multiwindow_create_btn_press, 0, 0, 0XFF);
			
		RelativeLayout.LayoutParams lp = null;
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(RelativeLayout.RIGHT_OF, createButtonId);
		lp.leftMargin = 10;
		createContainer.addView(createLabel, lp);

		addView(createContainer, cp);

		windowCountButton = new MultiWindowButton(context);
		windowCountButton.setFocusable(true);
		// In the simple style the normal icon also gets a color, and the number is drawn in that
		// same color; both styles share the pressed number color set below.
		if (MultiWindowManager.useNewWindow) {
			windowCountButton.setImageIds(com.tencent.mtt.R.drawable.theme_multiwindow_multi_icon_normal, 0,
					com.tencent.mtt.R.drawable.theme_multiwindow_multi_icon_press, 0, 0, 0XFF);
			windowCountButton.setNormalColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_toolbar_newmulti_windows_number_text_normal));
		} else {
			windowCountButton.setImageIds(com.tencent.mtt.R.drawable.theme_multiwindow_multi_icon_normal, com.tencent.mtt.R.color.qqmarket_common_color_a1,
					com.tencent.mtt.R.drawable.theme_multiwindow_multi_icon_press, 0, 0, 0XFF);
			windowCountButton.setNormalColor(SkinUtils.getColor(com.tencent.mtt.R.color.qqmarket_common_color_a1));
		}
		windowCountButton.setPressedColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_toolbar_newmulti_windows_number_text_pressed));
		windowCountButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A refresh is requested only when the manager reports no window content;
				// otherwise the tap does nothing.
				boolean isWindowAnimation = MultiWindowManager.getInstance().hasWindowContent();
				if (!isWindowAnimation)
					MultiWindowManager.getInstance().refresh();
			}

		});

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		
		if (DeviceUtils.isLandscape()) {
			layoutParams.rightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.multiwindow_toolbar_icon_margin_right);
			cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			// The portrait margin is a tenth of the width left after five icon widths: with a 1080
			// px screen and 96 px icons, (1080 - 480) / 10 = 60 px from the right edge.
			layoutParams.rightMargin = (DeviceUtils.getScreenWidth() - iconWidth * 5) / 10;
			cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}    	
		addView(windowCountButton, layoutParams);
	}

	/**
	 * Switches the create button between its enabled and disabled looks: the new-window style
	 * changes only alpha (0.4 or 1.0), while the simple style swaps to or from the disabled
	 * drawable and color.
	 */
	void updateCreateButtonState(boolean maximum) {
		if (maximum) {
			if (MultiWindowManager.useNewWindow) {
				ViewAnimUtils.setAlpha(createLabel, 0.4f);
				ViewAnimUtils.setAlpha(createButton, 0.4f);
			} else
				createButton.setImageIds(com.tencent.mtt.R.drawable.multiwindow_simple_create_btn_disable, com.tencent.mtt.R.color.theme_multi_window_simple_toolbar_add_color_disable, com.tencent.mtt.R.drawable.multiwindow_create_btn_press, 0, 0, 0XFF);
		} else {
			if (MultiWindowManager.useNewWindow) {
				ViewAnimUtils.setAlpha(createLabel, 1.0f);
				ViewAnimUtils.setAlpha(createButton, 1.0f);
			} else {
				// Only the enable path of the simple style sets the label color; the disable path
				// leaves it as it was.
				createLabel.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_multi_window_simple_toolbar_add_color_normal));
				createButton.setImageIds(com.tencent.mtt.R.drawable.multiwindow_simple_create_btn_normal, 0, com.tencent.mtt.R.drawable.multiwindow_create_btn_press, 0, 0, 0XFF);
			}
		}
	}

	/**
	 * Sets the count without animation and reapplies the create button look on every call, so the
	 * look always matches the new count; a count of 0 leaves the count button's visibility
	 * unchanged, since it is never hidden here.
	 */
	public void onLayoutModeChanged(int windowCount) {
		this.windowCount = windowCount;
		updateCreateButtonState(windowCount == 12);

		if (windowCount != 0)
			windowCountButton.setVisibility(View.VISIBLE);

		windowCountButton.setCount(windowCount, false);
		windowCountButton.invalidate();
	}

	public void setWindowCountAnimated(int windowCount, boolean animated) {
		// The check reads both the previous and the new count. A toolbar that reaches the limit
		// gets the disabled look, and one that leaves it is switched back to the enabled look.
		if (this.windowCount == 12 || windowCount == 12) {
			updateCreateButtonState(windowCount == 12);
		}

		// Stored only after the check because the check needs the old value: going from 12 to 11
		// calls updateCreateButtonState(false), 11 to 12 calls it with true, and 5 to 6 skips it.
		this.windowCount = windowCount;
		windowCountButton.setVisibility(View.VISIBLE);
		windowCountButton.animateCount(windowCount, animated);
	}

	/**
	 * Called by the container when the orientation flips; it builds new layout params instead of
	 * editing the existing ones. Unlike the initial layout, the count button here gets a fixed
	 * iconWidth width and is also centered vertically.
	 */
	public void updateLayoutForOrientation(boolean isLandscape) {
		LayoutParams layoutParams = new LayoutParams(iconWidth,
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(CENTER_VERTICAL);
		
		LayoutParams cp = null;
		if (isLandscape) {
			layoutParams.rightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.multiwindow_toolbar_icon_margin_right);
			cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			cp.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_toolbar_left_margin) / 2;
		} else {
			layoutParams.rightMargin = (DeviceUtils.getScreenWidth() - iconWidth * 5) / 10;
			cp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			cp.leftMargin = 0;
		}    	
		
		updateViewLayout(windowCountButton, layoutParams);
		updateViewLayout(createContainer, cp);
	}

}
