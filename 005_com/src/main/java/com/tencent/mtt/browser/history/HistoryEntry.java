package com.tencent.mtt.browser.history;

import android.text.TextUtils;

import com.tencent.common.utils.Md5Utils;

/**
 * One row of the history, recent-visit, input-history or search-history tables (the last two
 * through AssociativeWordEntry).
 */
public class HistoryEntry
{
    public int id;
    /** The NAME column; see getName(). */
    public String name;
    /** A page title handed in before it is stored as name. */
    public String title;
    public String url;
    /** The address the page ended on, when it differs from url. */
    public String dstUrl;
    /** The page the entry was recorded from. */
    public String pageUrl;
    public long dateTime;
    public int visitCount = 1;
    public String urlMd5;
    public int fromWhere;
    public int appId = -1;
    public boolean flagged;
    public boolean deleted;
    /** Changed since it was read, so it should be written back. */
    public boolean dirty;
    /** False for pages of a private window: they are not recorded. */
    public boolean historyEnabled = true;

    // input and search history
    public String word;
    public String source;
    public String searchKey;
    public String text;
    public String label;
    public String detail;
    public String buttonText;
    public String serverId;
    public long version;
    public long lastOpTime;

    public HistoryEntry()
    {
    }

    /** An input-history word and the address or query it came from. */
    public HistoryEntry(String word, String source)
    {
        this.word = word;
        this.name = word;
        this.source = source;
        this.searchKey = source;
        this.dateTime = System.currentTimeMillis();
    }

    /** The stored name, else the title, else the word. */
    public String getName()
    {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return !TextUtils.isEmpty(title) ? title : word;
    }

    public String getTitle()
    {
        return getName();
    }

    /** Takes the stored values of a merged row for this entry. */
    public void mergeFrom(HistoryEntry other)
    {
        if (other == null) {
            return;
        }
        id = other.id;
        name = other.name;
        url = other.url;
        dstUrl = other.dstUrl;
        dateTime = other.dateTime;
        visitCount = other.visitCount;
        fromWhere = other.fromWhere;
        appId = other.appId;
        flagged = other.flagged;
        deleted = other.deleted;
        urlMd5 = other.urlMd5;
    }

    /** MD5 of the destination address, or of the address when there is none. */
    public static String md5Of(HistoryEntry entry)
    {
        if (entry == null) {
            return null;
        }
        String key = !TextUtils.isEmpty(entry.dstUrl) ? entry.dstUrl : entry.url;
        return TextUtils.isEmpty(key) ? null : Md5Utils.getMD5(key);
    }
}
