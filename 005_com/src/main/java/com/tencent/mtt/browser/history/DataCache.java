package com.tencent.mtt.browser.history;

import com.tencent.mtt.boot.browser.StartupCallback;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.UrlUtils2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The browser's front to the history data: records visits, input words and searches through
 * HistoryManager on one background thread, and answers the history window, the frequent-visit
 * view and the clear-data settings.
 */
public class DataCache implements StartupCallback
{
    private static final int MAX_CACHED_URLS = 100;
    /** Addresses recorded in this run, newest last. */
    private static final LinkedHashSet<String> sRecordedUrls = new LinkedHashSet<String>();

    private final HistoryManager history = new HistoryManager();
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public static HistoryEntry copyEntry(HistoryEntry e)
    {
        if (e == null) {
            return null;
        }
        HistoryEntry c = new HistoryEntry();
        c.id = e.id;
        c.name = e.name;
        c.title = e.title;
        c.url = e.url;
        c.dstUrl = e.dstUrl;
        c.pageUrl = e.pageUrl;
        c.dateTime = e.dateTime;
        c.visitCount = e.visitCount;
        c.urlMd5 = e.urlMd5;
        c.fromWhere = e.fromWhere;
        c.appId = e.appId;
        c.flagged = e.flagged;
        c.deleted = e.deleted;
        c.dirty = e.dirty;
        c.historyEnabled = e.historyEnabled;
        return c;
    }

    /** True when the address was recorded in this run, so its title can be matched when it loads. */
    public static boolean isCacheHit(String url, byte type)
    {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        synchronized (sRecordedUrls) {
            return sRecordedUrls.contains(url);
        }
    }

    private static void remember(String url)
    {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (sRecordedUrls) {
            sRecordedUrls.remove(url);
            sRecordedUrls.add(url);
            if (sRecordedUrls.size() > MAX_CACHED_URLS) {
                sRecordedUrls.remove(sRecordedUrls.iterator().next());
            }
        }
    }

    /** The tables come with the startup's background preload (loadFromDb), which may not have run yet. */
    private void post(final Runnable r)
    {
        writer.execute(new Runnable() {
            public void run() {
                history.init();
                r.run();
            }
        });
    }

    public void loadFromDb()
    {
        history.init();
    }

    /** Called with false when the browser goes to the background: old rows are trimmed then. */
    public void setActive(boolean active)
    {
        if (!active) {
            post(new Runnable() {
                public void run() {
                    // trimHistory drops the oldest row: only over the 1000-row cap, as addHistory does
                    if (history.getHistoryCount() >= 1000) {
                        history.trimHistory();
                    }
                    history.pruneRecent();
                }
            });
        }
    }

    // ---- visits

    /** A page visit with its title: the history row and the recent-visit row. */
    public void addEntry(final HistoryEntry entry, final boolean isNewVisit)
    {
        if (entry == null || !entry.historyEnabled || TextUtils.isEmpty(entry.url)) {
            return;
        }
        if (TextUtils.isEmpty(entry.name)) {
            entry.name = entry.title;
        }
        if (entry.dateTime == 0) {
            entry.dateTime = System.currentTimeMillis();
        }
        remember(entry.url);
        post(new Runnable() {
            public void run() {
                history.addHistory(entry);
                history.addRecent(copyEntry(entry), isNewVisit);
            }
        });
    }

    /** A visit known by title, address and the address it ended on. */
    public void addEntry(String title, String url, String dstUrl, boolean isNewVisit)
    {
        HistoryEntry e = new HistoryEntry();
        e.name = title;
        e.url = url;
        e.dstUrl = dstUrl;
        addEntry(e, isNewVisit);
    }

    /** A visit known only by its address: the host names it. */
    public void addEntry(String url)
    {
        addEntry(UrlUtils2.extractHostTitle(url), url, null, true);
    }

    /** An address typed or opened from the address bar, kept for its suggestions. */
    public void addEntry(String title, String url)
    {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final AssociativeWordEntry e = new AssociativeWordEntry();
        e.name = title;
        e.url = url;
        e.dateTime = System.currentTimeMillis();
        post(new Runnable() {
            public void run() {
                history.addInputHistory(e);
            }
        });
    }

    public void addHistory(String title, String url)
    {
        addEntry(title, url, null, true);
    }

    /** Looks the address up in the stored history so its next load counts as a cache hit. */
    public void requestUrlInfo(final String url)
    {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        post(new Runnable() {
            public void run() {
                if (history.findHistory(url, 0L) != null) {
                    remember(url);
                }
            }
        });
    }

    // ---- input words and searches

    /** A search word picked from the suggestions. */
    public void handleSearchWord(final AssociativeWordEntry e)
    {
        if (e == null || TextUtils.isEmpty(e.word)) {
            return;
        }
        e.name = e.label;
        e.url = e.word;
        e.subtitle = e.detail;
        e.dateTime = System.currentTimeMillis();
        post(new Runnable() {
            public void run() {
                history.addInputHistory(e);
            }
        });
    }

    /** An address picked from the suggestions: label is its title, detail its address. */
    public void handleUrlWord(final AssociativeWordEntry e)
    {
        if (e == null || TextUtils.isEmpty(e.detail)) {
            return;
        }
        e.name = e.label;
        e.url = e.detail;
        e.dateTime = System.currentTimeMillis();
        post(new Runnable() {
            public void run() {
                history.addInputHistory(e);
            }
        });
    }

    /**
     * The typed words and addresses, newest first; fromHome: the home page's search words. The
     * searched words (saved by addSearchHistory) follow as words without an address.
     */
    public List<AssociativeWordEntry> getHistory(boolean fromHome)
    {
        history.init();
        List<AssociativeWordEntry> list = history.getInputHistory(fromHome);
        List<AssociativeWordEntry> searches = history.getSearchHistory();
        if (list != null && searches != null) {
            for (AssociativeWordEntry e : searches) {
                e.word = e.url;
                e.text = e.url;
                e.url = "";
                list.add(e);
            }
        }
        return list;
    }

    public void addSearchHistory(String query)
    {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        final AssociativeWordEntry e = new AssociativeWordEntry();
        e.word = query;
        e.url = query;
        e.dateTime = System.currentTimeMillis();
        post(new Runnable() {
            public void run() {
                history.saveSearchHistory(e);
            }
        });
    }

    // ---- reading and deleting

    /** type 1: the most visited pages; otherwise the newest history rows. */
    public List<HistoryEntry> queryEntries(int max, int type)
    {
        List<HistoryEntry> list = type == 1 ? history.getRecentVisible(max) : history.getHistoryList(max);
        return list != null ? list : new ArrayList<HistoryEntry>();
    }

    public ArrayList<HistoryDataStore> getHistoryList(int max, boolean isInitialData)
    {
        return history.buildHistoryRows(max, isInitialData);
    }

    public int getHistoryCount()
    {
        return history.getHistoryCount();
    }

    public boolean deleteHistory(List<HistoryEntry> entries, String table)
    {
        return history.deleteByIds(entries, table);
    }

    /** Removes a page from the frequent visits. */
    public boolean removeHistory(HistoryEntry entry)
    {
        return history.deleteRecent(entry);
    }

    /** False when the table could not be cleared. */
    public boolean clearHistory()
    {
        boolean cleared = history.clearTable("history");
        synchronized (sRecordedUrls) {
            sRecordedUrls.clear();
        }
        return cleared;
    }

    /** The history and the plain recent visits. */
    public void clearBrowsingHistory()
    {
        clearHistory();
        history.clearPlainRecent();
    }

    public void clearInputHistory()
    {
        history.clearTable("inputhistory");
    }

    public void clearSearchHistory()
    {
        history.clearSearchHistory();
    }

    public void clearOftenVisited(boolean unGuestOnly)
    {
        history.clearRecent(unGuestOnly);
    }

    public void clearOffenVisited(boolean unGuestOnly)
    {
        clearOftenVisited(unGuestOnly);
    }

    /** At exit: old rows are trimmed, as when the browser goes to the background. */
    @Override
    public void onAppExit()
    {
        setActive(false);
    }
}
