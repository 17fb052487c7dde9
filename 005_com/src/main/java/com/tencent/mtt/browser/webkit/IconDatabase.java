/*
 * Singleton thumbnail store that forwards open and close to the platform WebIconDatabase, while
 * icon lookup returns null for every URL.
 */
package com.tencent.mtt.browser.webkit;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

import com.tencent.mtt.browser.engine.ThumbnailStore;

public class IconDatabase extends ThumbnailStore {
    private static IconDatabase instance;
    private WebIconDatabase database;

    /**
     * Built on the first call; every later call returns that same instance and its
     * WebIconDatabase.
     */
    public static IconDatabase getInstance() {
        if (instance == null) {
            instance = new IconDatabase();
        }
        return instance;
    }

    private IconDatabase() {
        this.database = WebIconDatabase.getInstance();
    }

    @Override
    public Bitmap getIcon(String url) {
        return null;
    }

    @Override
    public void open(String filePath) {
        this.database.open(filePath);
    }

    @Override
    public void close() {
        this.database.close();
    }
}
