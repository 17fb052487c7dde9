package com.tencent.mtt.browser.bookmark.engine;

import java.util.ArrayList;

/**
 * Told which folder the folder chooser picked for the given bookmarks.
 */
public interface BookmarkTree {
    void onFolderSelected(Bookmark folder, ArrayList<Bookmark> bookmarks);
}
