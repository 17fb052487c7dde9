package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;

/**
 * The new-folder page: the edit page in add mode for a folder, saved into targetFolder.
 */
public class FolderEditPage extends BookmarkEditPage {
    public FolderEditPage(Context context, BookmarkController controller, FunctionWindow2 window, Bookmark folder, Bookmark targetFolder) {
        super(context, controller, window, folder, targetFolder, true, false);
    }
}
