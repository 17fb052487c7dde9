package com.tencent.mtt.browser.input;

import android.app.Dialog;
import android.view.View;

import com.tencent.mtt.base.ui.dialog.LongTextEditDialog;

/**
 * Listener of the keyboard's extra bar, usually the edit box it serves: a bar button was clicked
 * (true when handled), or a dialog the bar opened (clipboard list, long-text editor) was closed.
 * It takes the picked clipboard text and feeds and receives the long-text editor's text.
 */
public interface ToolbarListener extends ClipboardWindow.OnItemSelectListener, LongTextEditDialog.LongTextEditCallback {
    boolean onButtonClicked(View v);

    void onDialogDismissed(Dialog dialog);
}
