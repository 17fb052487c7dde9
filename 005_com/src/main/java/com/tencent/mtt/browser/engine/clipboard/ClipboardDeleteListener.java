package com.tencent.mtt.browser.engine.clipboard;

/**
 * Told when the user deletes one copied text from the list.
 */
public interface ClipboardDeleteListener {
    void onItemDeleted(ClipboardItem item);
}
