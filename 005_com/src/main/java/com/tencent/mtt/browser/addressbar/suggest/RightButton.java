/*
 * A text button outlined in the same color as its text. The constructor sets only the text size
 * and padding. The outline appears once setTextWithColor builds a transparent, rounded background
 * with a stroke of that color.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class RightButton extends StateTextView {
    private int cornerRadius;
    private int strokeWidth;

    public RightButton(Context context) {
        super(context);
        cornerRadius = SkinUtils.getDimensionPixelOffset2(
                R.dimen.search_item_bg_radius);
        strokeWidth = SkinUtils.getDimensionPixelOffset2(
                R.dimen.search_item_bg_stroke_width);

        setTextSize(SkinUtils.getDimensionPixelOffset2(
                R.dimen.common_fontsize_t2));

        int padding = SkinUtils.getDimensionPixelOffset2(
                R.dimen.search_item_direct_right_bton_hor_padding);

        int ver_padding = SkinUtils.getDimensionPixelOffset2(
                R.dimen.search_item_direct_right_bton_ver_padding);
        setPadding(padding, ver_padding, padding, ver_padding);
    }

    /**
     * Each call builds a new drawable, so a later call fully replaces the earlier color. The fill
     * stays transparent, so the color shows only in the stroke and the text.
     */
    public void setTextWithColor(String text, int color) {
        setText(text);

        setTextColor(color);
        GradientDrawable bkg = new GradientDrawable();
        bkg.setColor(Color.TRANSPARENT);
        bkg.setCornerRadius(cornerRadius);
        bkg.setStroke(strokeWidth, color);
        setBackgroundDrawable(bkg);
    }
}
