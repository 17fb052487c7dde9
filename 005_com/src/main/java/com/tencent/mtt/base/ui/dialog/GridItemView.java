/*
 * Grid cell pairing a text label with a bitmap icon; each theme change redraws the icon with a day
 * or night fade.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class GridItemView extends QBTextView {
    public int itemId;
    public int style = 0;
    private Bitmap icon;
    private int alpha = 255;

    public GridItemView(Context c, int id, String text, Bitmap icon) {
        super(c, 3);

        itemId = id;
        this.setFocusable(true);
        // An id of -1 builds an empty cell with neither text nor icon. Empty text leaves the label
        // unset, and a recycled bitmap is not kept.
        if (id != -1) {
            if (!StringUtils.isEmpty(text)) {
                setText(text);
                setTextColors(R.color.theme_common_color_a4, R.color.theme_common_color_b1, BackgroundBase.NONE, 127);
                setTextSize(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.common_fontsize_t3));
            }
            if (icon != null && !icon.isRecycled()) {
                this.icon = icon;
            }
        }

    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        updateBackground();
    }

    /**
     * Wraps the stored bitmap in a new drawable on each call. Alpha is 102 of 255 (40%) by day and
     * 32 (about 12.5%) by night. super.icon is the parent's image view, not this class's bitmap
     * field.
     */
    public void updateBackground() {
        if (!BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
            alpha = 102;
        } else {
            alpha = 32;
        }
        BitmapDrawable drawable = new BitmapDrawable(this.getContext().getResources(), icon);
        super.icon.setImageDrawable(drawable); super.icon.setImageAlpha(this.alpha);
        super.icon.setUseMaskForNightMode(true);
    }
}
