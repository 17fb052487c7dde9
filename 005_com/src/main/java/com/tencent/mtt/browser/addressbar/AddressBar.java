package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.WebPageView;

/**
 * The pad's address bar: it carries the tab strip, and urls opened from outside go into new tabs
 * through it (one strip item per window).
 */
public class AddressBar extends LinearLayout {
    private final TabBar tabBar;

    public AddressBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tabBar = new TabBar(context);
        addView(tabBar);
    }

    public TabBar getTabBar() {
        return tabBar;
    }

    /**
     * A url to open in a tab: a new window is made when none is given, the url loads there and
     * the strip gets an item for it; in the foreground the window is shown.
     */
    public void onOpenUrl(boolean foreground, String url, byte urlType, WebPageView page, String title) {
        BrowserTabManager windows = BrowserEngineManager.getInstance().getWindowManager();
        if (page == null) {
            page = windows.createDefaultWindow();
            windows.addWindowAt(page, true, true);
        }
        if (!TextUtils.isEmpty(url)) {
            page.loadUrl(url, urlType, null);
        }
        TabItem item = tabBar.addItem();
        item.bind(page);
        if (!TextUtils.isEmpty(title)) {
            item.setText(title);
        }
        if (foreground) {
            windows.showWindow(page, true);
        }
    }
}
