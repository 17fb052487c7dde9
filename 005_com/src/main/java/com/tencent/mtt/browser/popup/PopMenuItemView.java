/*
 * Builds one row of a popup menu: a horizontal layout holding a text label that takes all free
 * width and, at its right edge, a check icon that shows an image only when the row is checked. The
 * constructors store the checked and enabled flags and then call initViews, which reads them to
 * pick the text colour and the initial icon; setChecked later swaps only the icon image.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class PopMenuItemView extends ThemeLinearLayout {
    StateTextView textView;

    DrawableHost checkIcon;

    /**
     * Read only inside initViews, where it chooses between the normal and the disabled text
     * colour.
     */
    boolean enabled = true;

    boolean checked = false;

    public PopMenuItemView(Context pContext, boolean bChecked) {
        this(pContext, bChecked, true);
    }

    public PopMenuItemView(Context pContext, boolean bChecked, boolean bEnabled) {
        super(pContext);
        this.checked = bChecked;
        this.enabled = bEnabled;
        // Must run after both flags are assigned, because initViews reads them; the field
        // initializers have already run by this point and are overwritten by the arguments.
        initViews(pContext);
    }

    private void initViews(Context pContext) {
        this.setOrientation(HORIZONTAL);

        int cellHeight = SkinUtils.getDimensionPixelSize2(R.dimen.center_pop_menu_item_height);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                cellHeight));

        int iCheckIconMarginRight = SkinUtils.getDimensionPixelSize2(R.dimen.folder_chooser_item_padding_right);

        textView = new StateTextView(pContext);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        textView.setLayoutParams(tlp);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16));
        int color = 0;
        if (enabled)
            color = com.tencent.mtt.R.color.theme_popup_item_text_normal;
        else
            color = com.tencent.mtt.R.color.theme_popup_item_text_disable_normal;
        textView.setPressedColorRes(color);
        addView(textView);

        // A drawable resource id; 0 means no check image.
        int checkImageId = 0;
        if (checked)
            checkImageId = com.tencent.mtt.R.drawable.popup_item_selected_normal;

        // The icon slot is always added, even when unchecked, so the row layout stays the same and
        // setChecked only has to change its image.
        checkIcon = new DrawableHost(pContext);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        clp.rightMargin = iCheckIconMarginRight;
        checkIcon.setLayoutParams(clp);
        checkIcon.setImageSize(SkinUtils.getDimensionPixelSize2(R.dimen.pop_menu_item_check_icon_width),
                SkinUtils.getDimensionPixelSize2(R.dimen.pop_menu_item_check_icon_height));
        checkIcon.setUseImageSize(true);
        checkIcon.setImageIds(checkImageId);
        addView(checkIcon);
    }

    public void setChecked(boolean bChecked) {
        this.checked = bChecked;
        int checkImageId = 0;
        if (checked)
            checkImageId = com.tencent.mtt.R.drawable.popup_item_selected_normal;

        checkIcon.setImageIds(checkImageId);
    }
}
