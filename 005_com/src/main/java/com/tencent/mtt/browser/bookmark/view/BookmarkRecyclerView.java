/*
 * A bookmark list view that fills its parent, with every row at the default item height and
 * editing turned on; it handles the back key itself.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.view.KeyEvent;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

public class BookmarkRecyclerView extends EditableRecyclerView {
    public static final String TAG = BookmarkRecyclerView.class.getSimpleName();
    boolean readOnly;

    public BookmarkRecyclerView(Context context, boolean readOnly) {
        super(context, !readOnly, false);
        this.readOnly = readOnly;
        setItemHeight(this.defaultItemHeight);
        setMinItemHeight(this.defaultItemHeight);
        setEditEnabled(true);
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are always consumed on the way down, so onKeyUp decides what back does.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (this.readOnly) {
            return super.onKeyUp(keyCode, event);
        }

        // In an editable list, back in edit mode (mode 1) only leaves edit mode; read-only lists
        // and all other cases go to the base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mode == 1)) {
            setEditMode(false);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
