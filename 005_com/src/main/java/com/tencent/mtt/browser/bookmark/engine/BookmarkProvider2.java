package com.tencent.mtt.browser.bookmark.engine;

import android.net.Uri;

/**
 * The URIs of BookmarkProvider.
 */
public class BookmarkProvider2 {
    public static final String AUTHORITY = "com.tencent.mtt.intl.mtt_bookmarks";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmark");
    public static final Uri ITEMS_URI = Uri.parse("content://" + AUTHORITY + "/get_all_items");
    public static final Uri ROOT_FOLDER_CHANGED_URI = Uri.parse("content://" + AUTHORITY + "/root_folder_changed");
    public static final Uri BATCH_URI = Uri.parse("content://" + AUTHORITY + "/update_items_by_batch");
}
