package com.tencent.mtt.browser.engine.clipboard;

import java.util.ArrayList;

/**
 * The texts the user copied in the browser, newest first.
 */
public interface ClipboardStore {
    ArrayList<ClipboardItem> getItems();

    void delete(ClipboardItem item);

    /** Removes every entry with this text. */
    void deleteText(String text);

    void clear();
}
