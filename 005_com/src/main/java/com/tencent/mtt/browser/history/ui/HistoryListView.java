package com.tencent.mtt.browser.history.ui;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

/**
 * The list of the history window: day headers and visited pages. The popup variant has no
 * edit mode.
 */
public class HistoryListView extends EditableRecyclerView {

    public HistoryListView(Context context, boolean isPopup) {
        super(context, !isPopup, true);
    }

    public void exitEditMode() {
        setEditMode(false);
    }

    /** Lays the rows out again after the data changed. */
    public void refreshView() {
        requestLayout();
        invalidate();
    }
}
