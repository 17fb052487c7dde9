/*
 * Builds a settings screen that lists the search engines held by the browser settings manager, one
 * icon row per engine, with the current engine preselected. The constructor gets the manager and
 * builds the whole list straight away. The page registers itself as the OptionGroupLayout's
 * selection listener. When the user taps a row, onSelect uses the row index to look up the
 * manager's engine list and stores that engine's key as the user's choice.
 */
package com.tencent.mtt.browser.setting.search;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;

import java.util.ArrayList;

public class SearchEngineSettingPage extends SettingPage
    implements OptionGroupLayout.OnSelectListener
{

    /**
     * Obtained once in the constructor, then read both while the rows are built and on each later
     * selection.
     */
    SearchEngineManager engineManager;
    private OptionGroupLayout listView;

    public SearchEngineSettingPage(Context context, Bundle bundle)
    {
        super(context);
        engineManager = BrowserEngineManager.getInstance().getBrowserSettings();
        initView(context);
    }

    private void initView(Context context)
    {
        listView = new OptionGroupLayout(context, this);
        android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.topMargin = containerMarginTopBase;
        listView.setBackgroundIds(0, R.color.theme_color_setting_item_bg, 0, 0);
        listView.setLayoutParams(layoutparams);
        addView(listView);
        // Key of the active engine; it is compared case-insensitively with each entry's key below
        // to find the row to preselect.
        String s = engineManager.getCurrentEngineKey();
        ArrayList arraylist = engineManager.getEngines();
        if(arraylist != null && arraylist.size() > 0)
        {
            // Stays -1 when no engine key matches, and that -1 is still passed to setSelectedIndex
            // at the end.
            int i = -1;
            for(int j = 0; j < arraylist.size(); j++)
            {
                SearchEngineEntry searchengineentry = (SearchEngineEntry)arraylist.get(j);
                // Null entries are skipped and get no row.
                if(searchengineentry == null)
                {
                    continue;
                }
                // If several keys match, the last match wins because i is overwritten on each hit.
                if(searchengineentry.key.equalsIgnoreCase(s))
                {
                    i = j;
                }
                OptionGroupLayout optiongrouplayout = listView;
                BrowserEngineManager.getInstance().getBrowserSettings();
                optiongrouplayout.addIconItem(SearchEngineManager.loadEngineIcon(searchengineentry), searchengineentry.name);
            }

            // The second pass styles the rows added above; getItem can return null for an index
            // with no row, and such indexes are skipped.
            for(int k = 0; k < arraylist.size(); k++)
            {
                if(listView.getItem(k) == null)
                {
                    continue;
                }
                listView.getItem(k).setBackgroundIds(0, 0, 0, R.color.theme_color_setting_item_pressed_bg, 0, 255);
                listView.getItem(k).titleView.setStateColorRes(R.color.theme_color_setting_item_text, R.color.theme_color_setting_item_text);
                if(listView.getItem(k).icon != null)
                {
                    android.view.ViewGroup.LayoutParams iconParams = listView.getItem(k).icon.getLayoutParams();
                    // Icons are resized to the fixed setting-item dimensions and stretched with
                    // FIT_XY, so images of any aspect ratio fill the same box.
                    iconParams.height = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_icon_height);
                    iconParams.width = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_icon_width);
                    listView.getItem(k).icon.setLayoutParams(iconParams);
                    listView.getItem(k).icon.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Every row except the last gets a divider; the last row has its padding cleared
                // to 0 instead.
                if(k != arraylist.size() - 1)
                {
                    addDivider(listView.getItem(k));
                } else
                {
                    listView.getItem(k).setPadding(0, 0, 0, 0);
                }
                listView.getItem(k).setDayNightEnabled(true);
            }

            listView.setSelectedIndex(i);
        }
    }

    /**
     * Reads the engine list fresh on each selection and uses i directly as its index; it returns
     * without change when the manager is null or the list is null or empty.
     */
    @Override
    public void onSelect(int i)
    {
        if(engineManager == null)
        {
            return;
        }
        ArrayList arraylist = engineManager.getEngines();
        if(arraylist == null || arraylist.size() <= 0)
        {
            return;
        } else
        {
            SearchEngineEntry searchengineentry = (SearchEngineEntry)arraylist.get(i);
            engineManager.selectEngineByUser(searchengineentry.key);
            return;
        }
    }
}
