package com.tencent.mtt.browser.multiwindow.thumbnail;

import android.graphics.Bitmap;

/**
 * One window as the switcher lists it: its id, title and picture (null until drawn).
 */
public class WindowThumbnail {
    public int windowId;
    public String title;
    public Bitmap bitmap;

    public WindowThumbnail(int windowId, String title) {
        this.windowId = windowId;
        this.title = title;
    }
}
