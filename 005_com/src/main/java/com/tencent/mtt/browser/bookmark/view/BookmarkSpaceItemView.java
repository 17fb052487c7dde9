/*
 * Draws a full-width, fixed-height, non-clickable gap row between bookmark list sections, filled
 * with a themed background colour.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

public class BookmarkSpaceItemView extends ThemeView
{
    public BookmarkSpaceItemView(Context context)
    {
        super(context);

        // Width matches the parent, and the height comes through SkinUtils from a dimension
        // resource.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(R.dimen.bm_space_item_view_height)));
        setBackgroundIds(0, com.tencent.mtt.R.color.bm_his_gap_item_view_bg);
        setClickable(false);
        setLongClickable(false);
    }
}
