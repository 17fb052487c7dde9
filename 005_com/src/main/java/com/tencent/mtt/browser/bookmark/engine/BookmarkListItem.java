package com.tencent.mtt.browser.bookmark.engine;

/**
 * One row of the bookmark list: a bookmark, or a divider (type 1) or spacer (type 2).
 */
public class BookmarkListItem {
    public Bookmark bookmark;
    /** 0 bookmark row, 1 divider, 2 spacer. */
    public int kind;
    public int height;
    /** The source of an entry row (0 pc, 1 pad, 2 local, 4 app), -1 for plain rows. */
    public int folderType = -1;
    public boolean editable;
    public boolean draggable;
    public boolean selectable;
}
