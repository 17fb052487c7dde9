package com.tencent.mtt.browser.bookmark.engine;

/**
 * One row of a bookmark table (mtt_bookmarks, pc_bookmark, pad_bookmark, app_bookmark).
 * uuid names the row for parent links; id is the row's _id.
 */
public class Bookmark {
    public static final int ROOT_UUID = 819087957;

    public int id;
    public int uuid = -1;
    public int parentUuid = ROOT_UUID;
    public String title;
    public String url;
    /** 1 for a folder, 0 for a bookmark. */
    public int folder;
    public long created;
    public int orderIndex;
    /** Display type: 4/5 pc item/folder, 6/7 pad, 11/12 app, 8/9/13 synced roots. */
    public int type;
    /** Also on the start page as a fast link. */
    public boolean isFastlink;
    /** Picked in the list's edit mode. */
    public boolean marked;

    public Bookmark() {
    }

    public Bookmark(String title, String url) {
        this.title = title;
        this.url = url;
        this.created = System.currentTimeMillis();
    }

    public Bookmark(String title, String url, int parentUuid) {
        this(title, url);
        this.parentUuid = parentUuid;
    }

    public String getTitle() {
        return title;
    }

    /** Folders are the special entries: they go to the top of a folder when moved. */
    public boolean isSpecial() {
        return folder != 0;
    }

    public boolean isRoot() {
        return uuid == ROOT_UUID;
    }

    public String getDisplayName() {
        return title;
    }

    public boolean hasUrl() {
        return url != null && url.length() > 0;
    }

    public boolean isPcFolder() {
        return type == 5 || type == 8;
    }

    public boolean isPadFolder() {
        return type == 7 || type == 9;
    }

    public boolean isAppFolder() {
        return type == 12 || type == 13;
    }

    public boolean isFolder() {
        return folder == 1;
    }

    public boolean isBookmark() {
        return folder == 0;
    }

    public boolean isMarked() {
        return marked;
    }
}
