/*
 * Builds the keep-reading settings page: a schematic icon with a caption, a main on/off switch,
 * and an advanced section holding a preload switch. Initial switch states come from the app
 * config, and each switch's checked-change listener writes its flag back to that config. The main
 * switch also broadcasts an ON or OFF action within this app's package and re-runs
 * refreshVisibility. Both switch rows use an item subclass that intercepts touches, so taps reach
 * the row's click handler, which dispatches on view id 0 or 1 to toggle the matching switch.
 * Building the page also clears the keep-reading new flag.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * Acts as the click listener shared by both switch rows.
 */
public class KeepReadingSetting extends SettingPage implements View.OnClickListener {
	// 配置参数
	boolean keepReadingEnabled = false;
	/**
	 * Local copies of the two config flags, loaded in the constructor and updated by the switch
	 * listeners; refreshVisibility reads keepReadingEnabled.
	 */
	boolean preloadEnabled = false;

	SettingItemView keepReadingSwitch = null;
	SettingItemView preloadSwitch = null;

	DrawableHost keepReadingIcon = null;
	ThemeLinearLayout preloadContainer = null;
	StateTextView advancedText = null;

	StateTextView schematicDesc;
	/**
	 * Kept apart from getContext() and used by sendAction to send the broadcast.
	 */
	Context context;
	/**
	 * Row type for both switches. Intercepting every touch event keeps the row's children,
	 * including the switch accessory, from handling touches directly, so the row's own click
	 * listener handles the tap.
	 */
	class KeepReadingSwitch extends SettingItemView {

		public KeepReadingSwitch(Context context, int height) {
			super(context, height, new SettingItemStyle());
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return true;
		}

	}

	/**
	 * Views are added in order: icon container, main switch row, advanced header, preload
	 * container. refreshVisibility runs only after all of them exist, since it dereferences the
	 * icon, the header and the preload container.
	 */
	public KeepReadingSetting(Context context, Bundle params) {
		super(context);
		this.context = context;
		// 拿到默认的配置项
		keepReadingEnabled = BrowserEngineManager.getInstance().getAppConfig().isKeepReadingEnable();
		preloadEnabled = BrowserEngineManager.getInstance().getAppConfig().isKeepReadingPreload();
		// 开启保持阅读
		ThemeLinearLayout container = createItemContainer(0);
		container.setTint(0, R.color.theme_color_setting_item_bg);
		container.setVisibility(View.VISIBLE);
		addView(container);
		if (keepReadingIcon == null) {
			keepReadingIcon = new DrawableHost(this.getContext());
			// The icon gets a color tint unless icon tinting is turned off in the settings store.
			if(!BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled()) {
				keepReadingIcon.setImageIds(R.drawable.setting_icon_keep_reading_schematic, R.color.theme_bookmark_item_unchecked_image_color);
			} else {
				keepReadingIcon.setImageIds(R.drawable.setting_icon_keep_reading_schematic);
			}
			LinearLayout.LayoutParams keepReadingIconLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			keepReadingIconLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			keepReadingIconLp.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_item_x_offset_26db);
			keepReadingIconLp.bottomMargin = 0;
			keepReadingIcon.setLayoutParams(keepReadingIconLp);
			container.addView(keepReadingIcon);
			keepReadingIcon.setVisibility(View.VISIBLE);
		}

		if(schematicDesc == null) {
			schematicDesc = new StateTextView(this.getContext());
			schematicDesc.setTextSize(SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_14));
			schematicDesc.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_keepreading_detail));
			LinearLayout.LayoutParams tipTxtLp = new LinearLayout.LayoutParams(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_keepreading_schematicdiagram_width), ViewGroup.LayoutParams.WRAP_CONTENT);
			schematicDesc.setLayoutParams(tipTxtLp);
			// setMargins edits the params object that is already attached, so setting the params
			// again afterwards makes the view pick up the new margins.
			tipTxtLp.setMargins(0, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_x_offset_14db), 0, SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_item_x_offset_26db));
			schematicDesc.setLayoutParams(tipTxtLp);
			schematicDesc.setTextColor(SkinUtils.getColor(R.color.theme_color_setting_tips_text));
			schematicDesc.setGravity(Gravity.LEFT);
			container.addView(schematicDesc);
		}

		ThemeLinearLayout switchitemcontainer = createItemContainer(0);
		switchitemcontainer.setVisibility(View.VISIBLE);
		addView(switchitemcontainer);

		keepReadingSwitch = new KeepReadingSwitch(getContext(), 100);
		// Toggling persists the new state, broadcasts ON or OFF, then refreshes the advanced
		// section's visibility.
		keepReadingSwitch.setAccessoryView(true, new SwitchButton.ClickListenerCompat() {

			@Override
			public void onCheckedChanged(View v, boolean isChecked) {
				keepReadingEnabled = isChecked;
				BrowserEngineManager.getInstance().getAppConfig().setKeepReadingEnabled(keepReadingEnabled);
				if (keepReadingEnabled) {
					sendAction("com.tencent.mtt.keepreading.ON");
				} else {
					sendAction("com.tencent.mtt.keepreading.OFF");
				}
				refreshVisibility();
			}
		});
		keepReadingSwitch.setTitle(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_keepreading_switch));
		// onClick uses id 0 to route taps on this row to its switch; it must stay distinct from
		// the preload row's id 1.
		keepReadingSwitch.setId(0);
		keepReadingSwitch.setOnClickListener(this);
		keepReadingSwitch.setAccessoryState(keepReadingEnabled);
		switchitemcontainer.addView(keepReadingSwitch);

        if (advancedText == null) {
            advancedText = new StateTextView(this.getContext());
            advancedText.setGravity(Gravity.LEFT);
            advancedText.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_keepreading_advanced));
            advancedText.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.common_fontsize_t2));
            LinearLayout.LayoutParams advancedLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            advancedLp.setMargins(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_plugin_item_title_margin_left),
                    SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_push_detail_title_margin_top), 0, 0);
            advancedText.setLayoutParams(advancedLp);
            advancedText.setTextColor(SkinUtils.getColor(R.color.theme_color_setting_tips_text));
            addView(advancedText);
        }

		if (preloadContainer == null) {
			// 高级选项
			preloadContainer = createItemContainer(LinearLayout.VERTICAL);
			((LinearLayout.LayoutParams) preloadContainer.getLayoutParams()).topMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_push_title_margin_top);
		}
		// 高级选项->预加载开关
		if (preloadSwitch == null) {
			preloadSwitch = new KeepReadingSwitch(getContext(), 100);
			// The preload switch only persists its flag; it sends no broadcast and does not
			// refresh visibility.
			preloadSwitch.setAccessoryView(true, new SwitchButton.ClickListenerCompat() {
				
				@Override
				public void onCheckedChanged(View v, boolean isChecked) {
					preloadEnabled = isChecked;
					BrowserEngineManager.getInstance().getAppConfig().setKeepReadingPreloadEnabled(preloadEnabled);
				}
			});
			preloadSwitch.setTitle(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_keepreading_preload));
			preloadSwitch.setId(1);
			preloadSwitch.setOnClickListener(this);
			preloadSwitch.setAccessoryState(preloadEnabled);
			preloadContainer.addView(preloadSwitch);
		}
		addView(preloadContainer);
		refreshVisibility();

		// Clears the app config's keep-reading new flag each time this page is built.
		BrowserEngineManager.getInstance().getAppConfig().setKeepReadingNewFlag(false);
	}

	/**
	 * After the normal layout pass, stretches the caption horizontally to span exactly the icon's
	 * width, keeping the vertical position that layout gave it. It must follow super.onLayout so
	 * both views already have their positions; nothing happens if either view is missing.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(schematicDesc != null && keepReadingIcon != null) {
			schematicDesc.layout(keepReadingIcon.getLeft(), schematicDesc.getTop(),
					keepReadingIcon.getLeft() + keepReadingIcon.getWidth(), schematicDesc.getBottom());
		}
	}

	/**
	 * In either state the icon is shown and the advanced header and preload container are hidden.
	 */
	void refreshVisibility() {
		if (keepReadingEnabled == true) {
			keepReadingIcon.setVisibility(View.VISIBLE);
			preloadContainer.setVisibility(View.GONE);
			advancedText.setVisibility(View.GONE);
		} else {
			keepReadingIcon.setVisibility(View.VISIBLE);
			preloadContainer.setVisibility(View.GONE);
			advancedText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Ids match those set in the constructor; any other id is ignored.
		switch (v.getId()) {
		case 0:
			keepReadingSwitch.toggleAccessory();
			break;
		case 1:
			preloadSwitch.toggleAccessory();
			break;
		}
	}
	/**
	 * Restricting the intent to this app's package limits delivery to receivers in this app; the
	 * package name comes from getContext(), while sending uses the stored context field.
	 */
	public void sendAction(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getContext().getPackageName());
		context.sendBroadcast(intent);
	}
}
