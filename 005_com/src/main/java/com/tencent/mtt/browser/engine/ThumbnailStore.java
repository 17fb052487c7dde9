package com.tencent.mtt.browser.engine;

import android.graphics.Bitmap;

/**
 * Site icons and page thumbnails by URL, as the web engine's icon database holds them. This base
 * has no database and finds nothing; an engine with one subclasses it (IconDatabase).
 */
public class ThumbnailStore {
    private static ThumbnailStore sInstance;

    public static synchronized ThumbnailStore getInstance() {
        if (sInstance == null) {
            sInstance = new ThumbnailStore();
        }
        return sInstance;
    }

    /** Where the engine keeps its icon database; it is opened there. */
    public void setDatabasePath(String path) {
        open(path);
    }

    public void open(String filePath) {
    }

    public void close() {
    }

    /** The site icon of the url, or null. */
    public Bitmap getIcon(String url) {
        return null;
    }

    public Bitmap getFavicon(String url) {
        return getIcon(url);
    }

    /** The saved thumbnail of the page at url, or null. */
    public Bitmap getThumbnail(String url) {
        return null;
    }
}
