/*
 * Looks up a stored app link by id among FastLinkManager's current fast links. It builds a fresh
 * AppInfo from the first matching non-folder item, or returns null.
 */
package com.tencent.mtt.browser.fastlink.icon;

import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.browser.fastlink.FastLinkManager;

import java.util.List;

/**
 * The app links stored with the home page's fast links.
 */
public class BookmarkDatabase {
    private static BookmarkDatabase sInstance;

    public static synchronized BookmarkDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new BookmarkDatabase();
        }
        return sInstance;
    }

    /** The stored link with id {@code appid}, or null. */
    public AppInfo getAppById(int appid) {
        List<FastLinkItem> links = FastLinkManager.getInstance().getFastLinks();
        if (links != null) {
            for (FastLinkItem item : links) {
                // Folder items never match, even with an equal id; a null link list also gives
                // null.
                if (item.id == appid && !item.folder) {
                    AppInfo info = new AppInfo();
                    info.appid = appid;
                    info.url = item.url;
                    info.title = item.title;
                    return info;
                }
            }
        }
        return null;
    }
}
