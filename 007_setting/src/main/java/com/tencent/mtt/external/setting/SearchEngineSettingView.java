/*
 * Lets the user pick the search engine from a radio list of two or three options and stores the
 * choice through BrowserSettings. The constructor lays out a fixed first item, an optional item
 * built from the TmsConfig title when that config has a home URL, and a fixed last item. It
 * records their positions in defaultIndex, currentIndex and lastIndex. onSelect compares the
 * tapped position against those same indexes, so the constructor must set them before any
 * selection arrives.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.tms.config.TmsConfig;
import com.tencent.mtt.base.functionwindow.WindowController;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.external.setting.base.SettingBaseView;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;

public class SearchEngineSettingView extends SettingBaseView implements OptionGroupLayout.OnSelectListener
{

    /**
     * True only when the config home URL equals one fixed address; it stays false when the config
     * has no home URL.
     */
    private boolean isGoogleEngine;
    private int lastIndex;
    private int currentIndex;
    private int defaultIndex;
    private int engineMode;
    BrowserSettings settingManager;
    WindowController windowCallback;
    OptionGroupLayout engineList;

    public SearchEngineSettingView(Context context, Bundle data, WindowController callback)
    {
        super(context);
        windowCallback = callback;
        settingManager = BrowserSettings.getInstance();
        engineMode = settingManager.getEngineMode();
        
        engineList = new OptionGroupLayout(context, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = contentTopMargin;
        engineList.setBackgroundIds(0, R.color.radio_group_bg, 0, 0);
        engineList.setLayoutParams(lp);
        addView(engineList);

        defaultIndex = 0;
        engineList.addItem(ResourceUtils.getString(2131429222));

        // -1 marks that no config item exists, so onSelect can never match this index.
        currentIndex = -1;
        TmsConfig config = BrowserEngineManager.getInstance().getTmsConfig();
        if (!TextUtils.isEmpty(config.getHomeUrl()))
        {
            isGoogleEngine = config.getHomeUrl().equals("http://www.google.com");
            engineList.addItem(config.getTitle());
            currentIndex = 1;
        }

        // lastIndex is the position the next addItem takes. With a config item the list is 0, 1, 2
        // and lastIndex is 2; without it the list is 0, 1 and lastIndex is 1.
        lastIndex = currentIndex == -1 ? defaultIndex + 1 : currentIndex + 1;
        engineList.addItem(ResourceUtils.getString(2131429221));

        for (int index = 0; index <= lastIndex; ++index)
        {
            OptionGroupLayout.OptionItem item = engineList.getItem(index);
            item.checkView.setColorIds(2131362334, 2131362334);

            item.setBackgroundIds(0, 0, 0, R.color.radio_item_divider, 0, 255);
            // Every item except the last one is passed to styleItem.
            if (index != lastIndex)
                styleItem(item);
        }
        int lastMode = defaultIndex;
        // Modes 2 and 4 check the config item when it exists, mode 3 the last item, and otherwise the first.
        if ((engineMode == 2 || engineMode == 4) && currentIndex != -1)
            lastMode = currentIndex;
        else if (engineMode == 3)
            lastMode = lastIndex;
        
        engineList.setSelectedIndex(lastMode);
    }

    @Override
    public void onSelect(int position)
    {
        // Any position that matches none of the three indexes stores nothing.
        if (position == defaultIndex)
            settingManager.setEngineMode(1);
        else if (position == currentIndex)
            settingManager.setEngineMode(isGoogleEngine ? 4 : 2);
        else if (position == lastIndex)
        {
            windowCallback.back(false, 0);
            sendCommand(56,null);
        }
    }
}
