/*
 * Shows a text-only label row in the download window. The constructor styles a single
 * StateTextView and makes it the holder's content view, and setName replaces its text.
 */
package com.tencent.mtt.browser.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.ListItemLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class DownloadTextItem extends EditableViewHolder {
    private StateTextView titleView = null;
    ListItemLayout contentView = null;
    DownloadWindow item = null;

    private long clickTime = 0;

    public DownloadTextItem(Context ctx, DownloadWindow wnd) {
        item = wnd;

        titleView = new StateTextView(ctx);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Bottom gravity and the bottom padding of dl_item_left_gap place the label low in its
        // row, close to the row below.
        titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        titleView.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.dl_file_icon_left_margin),
                0, 0, SkinUtils.getDimensionPixelSize2(R.dimen.dl_item_left_gap));
        titleView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a2);
        titleView.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_T2));
        // Written through super because this class declares its own contentView field, which an
        // unqualified write would target instead.
        super.contentView = titleView;
    }

    /**
     * Unlike DownloadTaskItem.setName, there is no fallback for empty text.
     */
    public void setName(String text) {
        titleView.setText(text);
    }
}
