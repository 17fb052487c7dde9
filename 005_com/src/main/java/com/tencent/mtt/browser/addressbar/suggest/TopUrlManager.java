package com.tencent.mtt.browser.addressbar.suggest;

import android.text.TextUtils;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.history.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Addresses from the browsing history for the address input: the most visited ones that match
 * the typed words, or whose address starts with the typed text.
 */
public class TopUrlManager {
    static final int MAX_ROWS = 200;
    private static TopUrlManager instance;

    public static synchronized TopUrlManager getInstance() {
        if (instance == null) {
            instance = new TopUrlManager();
        }
        return instance;
    }

    private List<HistoryEntry> mostVisited() {
        return BrowserEngineManager.getInstance().getDataCache().queryEntries(MAX_ROWS, 1);
    }

    /** History addresses (without "http://") that start with prefix; a null prefix takes any. */
    public List<SearchItem> queryUrlsByPrefix(String prefix, int limit) {
        ArrayList<SearchItem> out = new ArrayList<SearchItem>();
        for (HistoryEntry e : mostVisited()) {
            if (out.size() >= limit) {
                break;
            }
            String u = e.url == null ? "" : e.url.startsWith("http://") ? e.url.substring(7) : e.url;
            if (TextUtils.isEmpty(u) || (prefix != null && !u.startsWith(prefix))) {
                continue;
            }
            out.add(new SearchItem(e.getTitle(), e.url, 8));
        }
        return out;
    }

    /** The most visited history pages whose title or address holds the keyword. */
    public List<SearchItem> queryTopUrls(String keyword, int limit) {
        ArrayList<SearchItem> out = new ArrayList<SearchItem>();
        for (HistoryEntry e : mostVisited()) {
            if (out.size() >= limit) {
                break;
            }
            SearchItem item = new SearchItem(e.getTitle(), e.url, 8);
            if (!TextUtils.isEmpty(e.url) && item.matches(keyword)) {
                out.add(item);
            }
        }
        return out;
    }
}
