package com.tencent.mtt.browser.engine;

import android.content.Context;

import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.page.WebPageView;

import java.util.ArrayList;

/**
 * The browser's open windows, so a theme change reaches every one of them.
 */
public class PageRegistry {
    private static PageRegistry sInstance;
    private final ArrayList<WebPageView> pages = new ArrayList<WebPageView>();

    public static synchronized PageRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new PageRegistry();
        }
        return sInstance;
    }

    /** Whether the browser runs full screen (the "hide bottom" setting). */
    public static boolean isFullScreen(Context context) {
        return BrowserSettings.getInstance().isHideBottom();
    }

    public synchronized void register(WebPageView page) {
        if (page != null && !pages.contains(page)) {
            pages.add(page);
        }
    }

    public synchronized void unregister(WebPageView page) {
        pages.remove(page);
    }

    /** Every open window takes the theme and redraws. */
    public synchronized void applyTheme(int theme) {
        for (WebPageView page : pages) {
            page.getContext().setTheme(theme);
            page.invalidate();
        }
    }
}
