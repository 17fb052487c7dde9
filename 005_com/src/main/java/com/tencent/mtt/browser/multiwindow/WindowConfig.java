package com.tencent.mtt.browser.multiwindow;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;

/**
 * Sizes and colours of the window switcher for the current screen, and the item views it made.
 */
public class WindowConfig {
    private static WindowConfig instance;

    public String noTitleText;
    public int itemWidth;
    public int itemHeight;
    public int backgroundColor;
    public int titleColor;
    public final ArrayList<View> itemViews = new ArrayList<View>();

    public static void initForContext(Context context, WindowHost host) {
        if (instance == null) {
            instance = new WindowConfig();
        }
        instance.noTitleText = SkinUtils.getString2(R.string.no_title);
        instance.refreshColors();
    }

    public static WindowConfig getInstance() {
        if (instance == null) {
            initForContext(null, null);
        }
        return instance;
    }

    /** Card size: the full width less margins, and a quarter of the height. */
    public void updateLayout(Context context, WindowHost host) {
        int w = com.tencent.mtt.base.utils.DeviceUtils.getScreenWidth();
        int h = com.tencent.mtt.base.utils.DeviceUtils.getScreenHeight();
        itemWidth = w * 9 / 10;
        itemHeight = h / 4;
    }

    public void refreshColors() {
        backgroundColor = 0xe0000000;
        titleColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c4);
    }

    public void clearItemViews() {
        itemViews.clear();
    }
}
