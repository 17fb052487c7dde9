package com.tencent.mtt.browser.multiwindow.thumbnail;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.PageState;
import com.tencent.mtt.browser.page.WebPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the open windows for the switcher and keeps their pictures between shows.
 */
public class ThumbnailManager {
    private static ThumbnailManager instance;
    private final SparseArray<Bitmap> cache = new SparseArray<Bitmap>();
    private final ArrayList<Integer> queue = new ArrayList<Integer>();

    public static synchronized ThumbnailManager getInstance() {
        if (instance == null) {
            instance = new ThumbnailManager();
        }
        return instance;
    }

    /** The manager (made on first use). */
    public static ThumbnailManager peekInstance() {
        return getInstance();
    }

    /** One entry per open window, in tab order; pictures come from the cache. */
    public List<WindowThumbnail> collectWindows() {
        ArrayList<WindowThumbnail> list = new ArrayList<WindowThumbnail>();
        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();
        if (tabs == null || tabs.getWindowList() == null) {
            return list;
        }
        for (WebPageView page : tabs.getWindowList()) {
            PageState state = page.getPageState();
            String title = state == null ? null : (state.title != null && state.title.length() > 0 ? state.title : state.url);
            WindowThumbnail t = new WindowThumbnail(page.getTabId(), title);
            t.bitmap = cache.get(page.getTabId());
            list.add(t);
            queue.add(page.getTabId());
        }
        return list;
    }

    public void putBitmap(int windowId, Bitmap bitmap) {
        cache.put(windowId, bitmap);
        queue.remove(Integer.valueOf(windowId));
    }

    /** Forgets the windows still waiting for a picture. */
    public void clearQueue() {
        queue.clear();
    }

    /** Drops the pictures; with all, also recycles them (the skin changed). */
    public void clearCache(boolean all) {
        if (all) {
            for (int i = 0; i < cache.size(); i++) {
                Bitmap b = cache.valueAt(i);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        cache.clear();
        queue.clear();
    }
}
