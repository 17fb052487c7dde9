/*
 * A settings page holding one switch row that turns page preloading on or off, followed by a
 * sample image and a description text. Flipping the switch records a stat code for on or off,
 * saves the choice through settingManager, and asks the engine to refresh its settings. A tap
 * anywhere on the row goes to onClick, which toggles the switch.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * 浏览器设置－预加载
 * 
 */
public class PreloadSettingItem extends SettingPage implements View.OnClickListener {

	/**
	 * Its id is 0, and onClick matches that id.
	 */
	private SettingItemView preloadSwitch;
	
	private DrawableHost preloadImage;

	public PreloadSettingItem(Context context){
		super(context);
		
        // The container gets the settings-row background tint, while the image and text below sit
        // directly on the page.
        ThemeLinearLayout itemContainer = createItemContainer(0);
        itemContainer.setTintColor(0, com.tencent.mtt.R.color.theme_color_setting_item_bg,0,0);
        
        preloadSwitch = new SettingItemView( context,
				100,
				100,
				new SettingItemStyle());
        
        preloadSwitch.setId( 0 );
        preloadSwitch.setAccessoryView(true, new SwitchButton.ClickListenerCompat() {

            @Override
            public void onCheckedChanged(View view, boolean _bIsChecked) {
            	
            	// Code 353 is recorded when the switch turns on and 354 when it turns off, before
            	// the setting is saved.
            	if(_bIsChecked){
					StatReport.getInstance().recordCode(353);
            	}else{
					StatReport.getInstance().recordCode(354);
            	}
            	
                settingManager.setPreLoad(_bIsChecked);
                // The setting is saved before the engine is asked to refresh, so the refresh sees
                // the new value.
                BrowserEngineManager.getInstance().postRefreshSettings();
            }
            
        });
        
        // The initial switch state comes from the stored setting, not from a default.
        preloadSwitch.setAccessoryState( settingManager.isPreLoad() );
        preloadSwitch.setTitle(SkinUtils.getString2(R.string.setting_pre_load));
        preloadSwitch.setOnClickListener( this );
        itemContainer.addView(preloadSwitch);
        
        preloadImage = new DrawableHost(context);
        preloadImage.setScaleType(ImageView.ScaleType.CENTER);
        // Unless icon tinting is disabled, the image bitmap is recolored with the unchecked-image
        // color. Otherwise the drawable is used as it is.
        if(!BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled()){
			BitmapDrawable preloadImageDrawable = new BitmapDrawable(
					BitmapUtils2.tintBitmap(SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_preload_image_normal),
						SkinUtils.getColor(com.tencent.mtt.R.color.theme_bookmark_item_unchecked_image_color)));
			// Sets the target density so the new BitmapDrawable scales for the current display.
			preloadImageDrawable.setTargetDensity(SkinUtils.getDisplayMetrics2());
			preloadImage.setImageDrawable(preloadImageDrawable);
		}else{
			preloadImage.setImageDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_preload_image_normal));
		}
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
        		SkinUtils.getDimensionPixelOffset2(R.dimen.setting_item_preload_image_hight));
        layoutParams.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.setting_text_margin_top);
        preloadImage.setLayoutParams(layoutParams);
		// The image is drawn partly transparent in night mode and fully opaque otherwise.
		ViewAnimUtils.setAlpha(preloadImage,
				BrowserEngineManager.getInstance().getSettingsStore().isNightMode() ? 0.5019608f : 1f);
        
        StateTextView descriptionText = new StateTextView(context);
        descriptionText.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_tips_text));
        descriptionText.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_14));
        descriptionText.setText(SkinUtils.getString2(R.string.preload_description));
        descriptionText.setGravity(Gravity.LEFT);
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
        parentParams.leftMargin = SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_margin_left);
        parentParams.bottomMargin = containerMarginTopBase;
        parentParams.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.setting_text_margin_top);
        descriptionText.setLayoutParams(parentParams);
        
        // The children are added in display order: switch row, image, then description.
        this.addView(itemContainer);
        this.addView(preloadImage);
        this.addView(descriptionText);
	}

	@Override
	public void onClick(View v) {
        switch ( v.getId() )
        {
            case 0:
                // Lets a tap on the row's body toggle the switch as well as a tap on the switch
                // itself.
                preloadSwitch.toggleAccessory();
                break;
            default:
                break;
        }
	}
}
