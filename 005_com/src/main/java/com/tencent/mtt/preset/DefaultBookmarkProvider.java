/*
 * Holds one shared, lazily made list of the bookmarks added on first start, handed out by
 * getInstance and getBookmarks.
 */
package com.tencent.mtt.preset;

import java.util.LinkedList;

/**
 * The bookmarks added on first start. The build ships none.
 */
public class DefaultBookmarkProvider {
    private static DefaultBookmarkProvider instance;
    private final LinkedList<DefaultBookmark> bookmarks = new LinkedList<DefaultBookmark>();

    public static synchronized DefaultBookmarkProvider getInstance() {
        if (instance == null) {
            instance = new DefaultBookmarkProvider();
        }
        return instance;
    }

    /**
     * Returns the list itself, not a copy, so entries one caller adds are seen by every later
     * caller.
     */
    public LinkedList<DefaultBookmark> getBookmarks() {
        return bookmarks;
    }
}
