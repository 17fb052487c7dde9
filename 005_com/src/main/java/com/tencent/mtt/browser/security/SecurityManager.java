package com.tencent.mtt.browser.security;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import MTT.SoftAnalyseInfo;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.push.JceStructCodec;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Security levels of pages and downloads. Results are kept in SecurityCacheDao: pages (ctype 0)
 * in memory, files (ctype 1, 2) in the security_cache table. No check server is reachable, so a
 * check answers with the cached result, or records the url at the unknown level.
 */
public class SecurityManager implements Loadable {
    /** Nothing known about the url yet (the table's default). */
    public static final int LEVEL_UNKNOWN = -1;

    /** A page's or a file's check result, as stored in security_cache. */
    public static class SecurityCheckInfo {
        public String url;
        public int ctype;
        public int level = LEVEL_UNKNOWN;
        public String type;
        public byte[] detailDesc;
        public boolean showWarning;
        public int securitySubLevel;
        public String siteTitleDesc;
        public String sfaeDownloadUrl;
        public int updateDownloadAppcode;
        public String downloadYybUrl;
        public long downloadYybSize;
        public String downloadYybName;
        public String downloadPkgName;
        public String downloadNewVersion;
        public String downloadOrgVersion;
        public int apkType;
        public int apkSwitch;
        public String fileName;
        public long checkTime;
        public int accessCount;
        /** JCE bytes of the file's SoftAnalyseInfo. */
        public byte[] analyseKey;
        /** The warning page shown for a cached page result. */
        public byte[] pageData;
        public String saveName;
        public int progress;
        /** What the check knows of a download, copied onto the request by the download chooser. */
        public String filePath;
        public String mimeType;
        public String cookie;
        public String referer;
        public long startTime;
        public int state;

        public SecurityCheckInfo() {
        }

        /** A page result reported by the web engine. */
        public SecurityCheckInfo(SecurityLevelBase level) {
            url = level.url;
            update(level);
        }

        public void update(SecurityLevelBase level) {
            this.level = level.level;
            this.type = level.type;
            this.checkTime = System.currentTimeMillis();
        }
    }

    /** A file scan: the JCE bytes of its SoftAnalyseInfo. */
    public static class ScanResult {
        public byte[] analyseData;
    }

    /** Told of every finished check. */
    public interface SecurityListener {
        default void onCheckResult(SecurityCheckInfo info) {
        }
    }

    /** The caller of one check. */
    public interface CheckCallback {
        void onCheckResult(SecurityCheckInfo info, boolean success);

        void onCheckEnd();
    }

    /** Forgets the file results of removed downloads. */
    public class UrlRecorder {
        public void removeUrls(ArrayList<String> urls) {
            if (urls != null && !urls.isEmpty()) {
                cache.removeEntries(urls);
            }
        }
    }

    private final SecurityCacheDao cache = new SecurityCacheDao();
    private final UrlRecorder urlRecorder = new UrlRecorder();
    private final List<SecurityListener> listeners = new ArrayList<SecurityListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void load() {
        loadFromDb();
    }

    /** Creates or upgrades the security_cache table. */
    public void loadFromDb() {
        cache.migrateSchema();
    }

    /** Lower-case, without spaces around and without a trailing slash. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim().toLowerCase();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /** True when the result is for the site of url. */
    public static boolean matches(String url, SecurityCheckInfo info) {
        if (url == null || info == null || info.url == null) {
            return false;
        }
        return url.equals(info.url)
                || normalizeUrl(UrlUtils.stripPath(url)).equals(normalizeUrl(UrlUtils.stripPath(info.url)));
    }

    /** A link that needs a check: checked, then loaded. */
    public static void checkUrl(IX5WebViewBase view, String url) {
        BrowserEngineManager.getInstance().getSecurityManager().check(url, null, 0, null, false);
        view.loadUrl(url);
    }

    /** A page was visited (without the web engine's own check): its site is checked. */
    public void onUrlVisited(String url) {
        if (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url)) {
            check(url, null, 0, null, false);
        }
    }

    /**
     * Checks a page (ctype 0) or a download (1 file, 2 apk). The result goes to the callback and the
     * listeners on the main thread.
     */
    public void check(String url, String fileName, int ctype, final CheckCallback callback, boolean checkedOnce) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SecurityCheckInfo found = cache.queryEntry(url, ctype);
        if (found == null) {
            found = new SecurityCheckInfo();
            found.url = ctype == 0 ? url : normalizeUrl(UrlUtils.stripPath(url));
            found.ctype = ctype;
            found.fileName = fileName;
            found.checkTime = System.currentTimeMillis();
            cache.addEntry(found);
        }
        final SecurityCheckInfo info = found;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SecurityListener listener : new ArrayList<SecurityListener>(listeners)) {
                    listener.onCheckResult(info);
                }
                if (callback != null) {
                    callback.onCheckResult(info, info.level != LEVEL_UNKNOWN);
                    callback.onCheckEnd();
                }
            }
        });
    }

    public void addListener(SecurityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SecurityListener listener) {
        listeners.remove(listener);
    }

    /** The page result of url (memory), or null. */
    public SecurityCheckInfo getCheckInfo(String url) {
        return cache.getEntry(url);
    }

    public void putCheckInfo(SecurityCheckInfo info) {
        if (cache.isCached(info)) {
            cache.updateEntry(info);
        } else {
            cache.addEntry(info);
        }
    }

    /** The cached page result whose warning page is shown for a security cache url. */
    public SecurityCheckInfo getCachedInfo(String url) {
        return cache.getEntry(url);
    }

    /** The file result of a download url, or null. */
    public SecurityCheckInfo getFileInfo(String url) {
        return cache.queryEntry(url, 1);
    }

    public ScanResult getScanResult(String url) {
        SecurityCheckInfo info = getFileInfo(url);
        if (info == null) {
            return null;
        }
        ScanResult result = new ScanResult();
        result.analyseData = info.analyseKey;
        return result;
    }

    /** The engine's view of a page result; null when the page was not checked. */
    public SecurityLevelBase getSecurityLevel(String url) {
        SecurityCheckInfo info = getCheckInfo(url);
        if (info == null) {
            return null;
        }
        SecurityLevelBase level = new SecurityLevelBase();
        level.url = info.url;
        level.level = info.level;
        level.type = info.type;
        return level;
    }

    /** Decodes a file's analysis (JCE bytes); null when there is none. */
    public SoftAnalyseInfo getAnalyseInfo(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return JceStructCodec.decodeStruct(SoftAnalyseInfo.class, data);
    }

    /** The colour of a level on the warning page: 1 safe, 2 careful, 3 dangerous, else unknown. */
    public String getLevelColor(int level, boolean forPage) {
        switch (level) {
            case 1:
                return "#3aa93a";
            case 2:
                return "#f09a1a";
            case 3:
                return "#e03a3a";
            default:
                return forPage ? "#888888" : "#999999";
        }
    }

    public UrlRecorder getUrlRecorder() {
        return urlRecorder;
    }
}
