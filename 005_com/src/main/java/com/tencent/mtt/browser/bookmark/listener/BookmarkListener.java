package com.tencent.mtt.browser.bookmark.listener;

import android.view.View;

/**
 * Told which row of a list was picked (bookmark-style lists such as the clipboard list).
 */
public interface BookmarkListener {
    void onClick(View v);
}
