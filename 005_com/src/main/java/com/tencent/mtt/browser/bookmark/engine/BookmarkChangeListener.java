package com.tencent.mtt.browser.bookmark.engine;

/**
 * Told when the bookmark data changed outside the list (import, sync).
 */
public interface BookmarkChangeListener {
    void onDataChanged();
}
