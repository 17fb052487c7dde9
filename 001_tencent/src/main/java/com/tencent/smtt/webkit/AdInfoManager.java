package com.tencent.smtt.webkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.smtt.net.http.Headers;
import com.tencent.smtt.util.MTTDBHelper;
import com.tencent.smtt.util.MttLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad-block rules of pages loaded without the proxy, per host: the element-hiding rules and the
 * filter rules the ad-info server sent (AdblockRequestListener). They are kept in memory and in
 * the core's database (table adInfoTable), and a host is asked for again once its rules are a day
 * old.
 */
public class AdInfoManager {
    private static final String TAG = "adblock";
    private static final String TABLE_AD_INFO = "adInfoTable";
    private static final String SQL_CREATE_AD_INFO_TABLE = "CREATE TABLE " + TABLE_AD_INFO
            + " (host TEXT PRIMARY KEY, hidden TEXT, filter TEXT, time INTEGER);";
    /** How long the rules of a host are used before they are asked for again. */
    private static final long AD_INFO_EXPIRE = 24L * 60 * 60 * 1000;
    /** How long a request for a host's rules is waited for before another may go out. */
    private static final long REQUEST_PENDING_TIME = 60 * 1000;
    /** Answer header of the ad-info server: "0" when the host has no rules. */
    private static final String HEADER_ADBLOCK = "q-adblock";

    private static AdInfoManager sInstance;

    private static class AdInfo {
        String hidden;
        String filter;
        long time;
    }

    private final Map<String, AdInfo> mAdInfos = new HashMap<String, AdInfo>();
    private final Map<String, Long> mRequested = new HashMap<String, Long>();
    private boolean mDBReady = false;

    public static synchronized AdInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdInfoManager();
        }
        return sInstance;
    }

    /** Makes the table on first start. */
    public synchronized void init(Context context) {
        try {
            if (!MTTDBHelper.getInstance().exist(TABLE_AD_INFO)) {
                MTTDBHelper.getInstance().execSQL(SQL_CREATE_AD_INFO_TABLE);
            }
            mDBReady = true;
        } catch (Exception e) {
            mDBReady = false;
            if (MttLog.isEnableLog()) MttLog.d(TAG, "AdInfoManager.init: no database, " + e);
        }
    }

    /** Loads the host's rules from the database into memory when memory has none. */
    public synchronized void preReadAdInfoFromDB(String host) {
        if (host == null || mAdInfos.containsKey(host) || !mDBReady) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = MTTDBHelper.getInstance().rawQuery("SELECT hidden, filter, time FROM "
                    + TABLE_AD_INFO + " WHERE host = ?", new String[] { host });
            if (cursor != null && cursor.moveToFirst()) {
                AdInfo info = new AdInfo();
                info.hidden = cursor.getString(0);
                info.filter = cursor.getString(1);
                info.time = cursor.getLong(2);
                mAdInfos.put(host, info);
            }
        } catch (Exception e) {
            if (MttLog.isEnableLog()) MttLog.d(TAG, "preReadAdInfoFromDB: " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * True when the host's rules should be asked for: none known or a day old, and no request for
     * them is under way. A true answer counts as a request under way.
     */
    public synchronized boolean shallRequestAdblockInfo(String host) {
        if (host == null || host.length() == 0) {
            return false;
        }
        preReadAdInfoFromDB(host);
        long now = System.currentTimeMillis();
        AdInfo info = mAdInfos.get(host);
        if (info != null && now - info.time < AD_INFO_EXPIRE) {
            return false;
        }
        Long asked = mRequested.get(host);
        if (asked != null && now - asked < REQUEST_PENDING_TIME) {
            return false;
        }
        mRequested.put(host, now);
        return true;
    }

    /** The server's answer headers for the host: "q-adblock: 0" means it has no rules. */
    public synchronized void handleAdBlockBackendCmd(String host, Headers headers) {
        mRequested.remove(host);
        if (headers != null && "0".equals(headers.getHeaderByName(HEADER_ADBLOCK))) {
            setAdInfo(host, null, null);
        }
    }

    /** Keeps the host's rules (either may be null) in memory and in the database. */
    public synchronized void setAdInfo(String host, String hidden, String filter) {
        if (host == null) {
            return;
        }
        AdInfo info = new AdInfo();
        info.hidden = hidden;
        info.filter = filter;
        info.time = System.currentTimeMillis();
        mAdInfos.put(host, info);
        mRequested.remove(host);
        if (!mDBReady) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("host", host);
            values.put("hidden", hidden);
            values.put("filter", filter);
            values.put("time", info.time);
            MTTDBHelper.getInstance().replace(TABLE_AD_INFO, values);
        } catch (Exception e) {
            if (MttLog.isEnableLog()) MttLog.d(TAG, "setAdInfo: " + e);
        }
    }

    /** Hands the host's rules, if known, to the page's renderer. */
    public void getAdInfoFromMemoryAndSetToNative(BrowserFrame frame, String host, boolean isPrefetchPage) {
        AdInfo info;
        synchronized (this) {
            info = mAdInfos.get(host);
        }
        if (info == null || frame == null) {
            return;
        }
        if (info.filter != null && info.filter.length() > 0) {
            frame.nativeAddAdvertisingRule(info.filter, isPrefetchPage);
        }
        if (info.hidden != null && info.hidden.length() > 0) {
            frame.nativeAddHiddenElementsRule(info.hidden, isPrefetchPage);
        }
    }
}
