/*
 * A settings page that offers three screen-orientation options in one option group: auto, portrait
 * and landscape. Option index i maps to stored rotate value i + 1 in both directions. The
 * constructor preselects the current value, and onSelect writes the new value and asks the engine
 * to refresh orientations.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;

public class ScreenRotateSettingItem extends SettingPage implements OptionGroupLayout.OnSelectListener{
	
	public ScreenRotateSettingItem(Context context, Bundle data){
		super(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
        OptionGroupLayout optionGroup = new OptionGroupLayout(context, this);
        
        params.topMargin = containerMarginTopBase;
        optionGroup.setTintColor(0, com.tencent.mtt.R.color.theme_color_setting_item_bg, 0,0);
        optionGroup.setLayoutParams(params);
		this.addView(optionGroup);

        optionGroup.addItem(SkinUtils.getString2(R.string.setting_item_rotate_auto));
        optionGroup.addItem(SkinUtils.getString2(R.string.setting_item_rotate_portrait));
        optionGroup.addItem(SkinUtils.getString2(R.string.setting_item_rotate_landscape));
      
        
        optionGroup.getItem( 0 ).titleView.setStateColorRes(com.tencent.mtt.R.color.theme_color_setting_item_text, com.tencent.mtt.R.color.theme_color_setting_item_text);
        optionGroup.getItem( 1 ).titleView.setStateColorRes(com.tencent.mtt.R.color.theme_color_setting_item_text, com.tencent.mtt.R.color.theme_color_setting_item_text);
        optionGroup.getItem( 2 ).titleView.setStateColorRes(com.tencent.mtt.R.color.theme_color_setting_item_text, com.tencent.mtt.R.color.theme_color_setting_item_text);
        
        // The pressed background is set on each option the same way. Only the first two options
        // get dividers, and the last has its padding cleared.
        optionGroup.getItem( 0 ).setBackgroundIds(0, 0, 0, com.tencent.mtt.R.color.theme_color_setting_item_pressed_bg,0, 255);
        optionGroup.getItem( 1 ).setBackgroundIds(0, 0, 0, com.tencent.mtt.R.color.theme_color_setting_item_pressed_bg,0, 255);
        optionGroup.getItem( 2 ).setBackgroundIds(0, 0, 0, com.tencent.mtt.R.color.theme_color_setting_item_pressed_bg,0, 255);
        
        this.addDivider( optionGroup.getItem( 0 ) );
        this.addDivider( optionGroup.getItem( 1 ) );
        optionGroup.getItem( 2 ).setPadding( 0, 0, 0, 0 );
        
        // 读取自动旋转的状态，摇到对应的位置
        if ( (BrowserSettings.getInstance().getRotate() == 1 ) )
        {
            // A stored value outside 1–3 matches none of these branches, so no option starts
            // selected.
            optionGroup.setSelectedIndex( 0 );
        }
        else if ( BrowserSettings.getInstance().getRotate()  == 2 )
        {
            optionGroup.setSelectedIndex( 1 );
        }
        else if ( BrowserSettings.getInstance().getRotate() == 3 )
        {
            optionGroup.setSelectedIndex( 2 );
        }
		
	}
	
	@Override
	public void onSelect( int index )
	{
		// For example, index 1 (portrait) is saved as 2.
		if ( index == 0 )
		{
		    BrowserSettings.getInstance().setRotate(1);
		}
		else if ( index == 1 )
		{
		    BrowserSettings.getInstance().setRotate(2);
		}
		else if ( index == 2 )
		{
		    BrowserSettings.getInstance().setRotate(3);
		}
        // This runs for every index, including one outside 0–2 that changes no setting.
        BrowserEngineManager.getInstance().getFeatureSettings().refreshAllOrientations();
	}

}
