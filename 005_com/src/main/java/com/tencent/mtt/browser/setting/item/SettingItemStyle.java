/*
 * Collects the pixel sizes, colours and arrow bitmap that setting rows use to lay out and draw
 * themselves, all read through SkinUtils. The constructor reads every field once. refreshTheme
 * re-reads only the colour fields and the arrow bitmap, so the six size fields keep their
 * constructor values for the object's whole life. Rows call refreshTheme on a theme change and
 * then copy the colours into their content view.
 */
package com.tencent.mtt.browser.setting.item;

import android.graphics.Bitmap;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

public class SettingItemStyle {
    public int bubbleMargin;
    public int textSize;
    public int itemHeight;
    public int textMarginLeft;
    public int rightMargin;
    public int leftMargin;

    public int lineColor;
    public Bitmap arrowIcon;
    public int subtitleColor;
    public int titleColor;
    public int disabledTitleColor;
    public int subtitleTextSize;

    public SettingItemStyle() {
        bubbleMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.setting_item_margin_right);
        textSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16);

        itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_height);
        textMarginLeft = SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_text_margin_left);
        rightMargin = SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_margin_right);
        leftMargin = SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_margin_left);
        lineColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line);
        arrowIcon = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_item_arrow_normal);
        subtitleColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_explain_text);
        titleColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_text);
        disabledTitleColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_text);
        subtitleTextSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_14);
    }

    /**
     * Mutates this object in place, so every row holding a reference to it sees the new colours
     * after any one of them calls this.
     */
    public void refreshTheme() {
        lineColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line);
        arrowIcon = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_item_arrow_normal);
        subtitleColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_explain_text);
        titleColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_text);
        disabledTitleColor = SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_text);
    }
}
