package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.engine.picker.FilePickCallback;
import com.tencent.mtt.browser.push.tips.PushTipsHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web engine in use and its data: readiness, cookies, caches, web storage, saved form data
 * and permissions. This base class is the system WebView engine (android.webkit); engine kinds
 * with their own core subclass it. BrowserEngineManager.setConfig installs the instance.
 */
public class EngineConfig implements Loadable {

    /** Told once the engine is ready to load pages. */
    public interface EngineListener {
        void onEngineReady();
    }

    static EngineConfig sInstance;
    private static LogController sLogController;

    protected volatile boolean ready = false;
    /** The context the engine was made with (the application's). */
    protected Context context;
    /** Main-thread handler; message 1 tells the listeners that the engine is ready. */
    protected Handler handler;
    /** An engine core of its own is initialised (subclasses with a core set it). */
    protected boolean webCoreReady = false;
    /** Message 1 waits for startDeferredInit (first launch). */
    protected boolean deferredLoad = false;
    private final ArrayList<EngineListener> listeners = new ArrayList<EngineListener>();
    private final Map<String, String> qCookies = new HashMap<String, String>();
    private boolean supportDirectory = false;
    private String validWindowUrl;
    private String pendingUrl;
    private PushTipsHandler pushTipsHandler;

    public static synchronized EngineConfig getInstance() {
        if (sInstance == null) {
            sInstance = new EngineConfig();
        }
        return sInstance;
    }

    /** The engine's log switch and upload. */
    public static synchronized LogController getLogController() {
        if (sLogController == null) {
            sLogController = new LogController();
        }
        return sLogController;
    }

    /** Video finding inside pages needs an engine core of its own; the system engine has none. */
    public static boolean isVideoFindEnabled(Context context) {
        return false;
    }

    /** True when the activity's window is not hardware accelerated. */
    public static boolean isAccelerationDisabled(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0
                && !activity.getWindow().getDecorView().isHardwareAccelerated();
    }

    protected Context getContext() {
        return MttApplication.sContext;
    }

    /* ---------------- readiness ---------------- */

    public EngineConfig() {
        this(MttApplication.sContext);
    }

    public EngineConfig(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    ready = true;
                    notifyReady();
                }
            }
        };
    }

    /** Prepares the engine (cookie store first) and tells the listeners, on the main thread. */
    @Override
    public void load() {
        loadFallback();
    }

    /** The system web view engine (also what an engine falls back to when its core fails). */
    protected void loadFallback() {
        if (ready) {
            return;
        }
        CookieManager.getInstance().setAcceptCookie(true);
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyReady();
            }
        });
    }

    private void notifyReady() {
        EngineListener[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new EngineListener[listeners.size()]);
        }
        for (EngineListener l : copy) {
            l.onEngineReady();
        }
    }

    /** Whether the engine core writes its live log (the log switch is on). */
    protected boolean isLiveLogEnabled() {
        return isWritingLog();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCoreReady() {
        return ready;
    }

    public boolean isCoreLoaded() {
        return ready;
    }

    public void addListener(EngineListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(EngineListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Replaces all listeners by the given one; null leaves none. */
    public void setListener(EngineListener listener) {
        synchronized (listeners) {
            listeners.clear();
        }
        addListener(listener);
    }

    /** Startup work after the first screen: the engine loads if it has not yet. */
    public void startDeferredInit() {
        if (deferredLoad) {
            deferredLoad = false;
            handler.sendEmptyMessage(1);
        } else {
            load();
        }
    }

    public void onBrowserStarted() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public void onHostResume() {
        refreshPlugins();
    }

    public void onPackagesChanged() {
        refreshPlugins();
    }

    /** Background warm-up: opening the cookie store is slow the first time. */
    public Loadable getPreloadTask() {
        return new Loadable() {
            @Override
            public void load() {
                CookieManager.getInstance();
            }
        };
    }

    /* ---------------- engine kind ---------------- */

    public boolean isX5Enabled() {
        return webCoreReady;
    }

    public boolean isX5CoreEnabled() {
        return webCoreReady;
    }

    public boolean isWebCoreEnabled() {
        return false;
    }

    /** Falls back to the system engine: pages made from now on are system pages. */
    public void disableX5() {
        webCoreReady = false;
    }

    /** Whether the engine is a full core with its own network stack and features. */
    public boolean isFullVersion() {
        return webCoreReady;
    }

    /** HTTP requests of the app share the engine's cookies. */
    public boolean isEnabled() {
        return true;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    public boolean isSuperFlowSupported() {
        return webCoreReady;
    }

    public boolean isGeolocationSupported() {
        return true;
    }

    public boolean isExternalOpenEnabled() {
        return true;
    }

    public boolean isVideoPlayerReady() {
        return webCoreReady;
    }

    public boolean isVideoActive() {
        return false;
    }

    public boolean isRecordingEnabled() {
        return false;
    }

    public boolean isPreloadSupported() {
        return false;
    }

    public boolean isDataSaverEnabled() {
        return false;
    }

    public boolean isNetworkCacheEnabled() {
        return true;
    }

    public boolean isLogSupported() {
        return false;
    }

    public boolean isWritingLog() {
        return false;
    }

    public boolean isUploadingLog() {
        return false;
    }

    public String getFeatureFlags() {
        return "";
    }

    /** Version name of the WebView package, "" when it is unknown. */
    public String getCoreVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        }
        return "";
    }

    /** The engine version reported with upgrade requests. */
    public String getVersionInfo() {
        return getCoreVersion();
    }

    public String getCrashExtraMessage() {
        return "";
    }

    /* ---------------- cookies ---------------- */

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public String getCookie(String url, boolean includeAll) {
        return getCookie(url);
    }

    public String getCachedCookie(String url) {
        return getCookie(url);
    }

    public void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    public void setCookie(String url, String cookie, boolean ignorePrivacy) {
        setCookie(url, cookie);
    }

    /** Stores the Set-Cookie headers of a response. */
    public void saveCookies(URL url, Map<String, List<String>> headers) {
        if (url == null || headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && "set-cookie".equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                for (String value : entry.getValue()) {
                    setCookie(url.toString(), value);
                }
            }
        }
    }

    public void saveCookies(URL url, Map<String, List<String>> headers, boolean supportB64) {
        saveCookies(url, headers);
    }

    public void setCookie(URL url, Map<String, List<String>> headers) {
        saveCookies(url, headers);
    }

    public void setCookie(URL url, Map<String, List<String>> headers, boolean includeSetCookie) {
        saveCookies(url, headers);
    }

    public boolean isCookiePersistent() {
        return true;
    }

    public void persistCookies() {
        CookieManager.getInstance().flush();
    }

    public void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void clearCookie() {
        clearCookies();
    }

    /** Engine-side values kept for the session (key to value). */
    public void setQCookie(String key, String value) {
        synchronized (qCookies) {
            qCookies.put(key, value);
        }
    }

    public String getQCookie(String key) {
        synchronized (qCookies) {
            return qCookies.get(key);
        }
    }

    /* ---------------- saved data ---------------- */

    public void clearPasswords() {
        WebViewDatabase.getInstance(getContext()).clearHttpAuthUsernamePassword();
    }

    public void clearFormData() {
        WebViewDatabase.getInstance(getContext()).clearFormData();
    }

    /** Deletes the engine's HTTP cache files. */
    public void clearCache() {
        File cacheDir = getContext().getCacheDir();
        deleteTree(new File(cacheDir, "WebView"));
        deleteTree(new File(cacheDir, "webviewCache"));
    }

    private static void deleteTree(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public void clearWebStorage() {
        WebStorage.getInstance().deleteAllData();
    }

    public void removeWebStorage(String url) {
        WebStorage.getInstance().deleteOrigin(url);
    }

    public void clearGeolocation() {
        GeolocationPermissions.getInstance().clearAll();
    }

    public void removeGeolocation(String url) {
        GeolocationPermissions.getInstance().clear(url);
    }

    public void clearPermanentPermissions() {
        clearGeolocation();
    }

    public void clearDns() {
    }

    public void resetSettings() {
    }

    /** Pushes changed browser settings into the engine; system web views read them per page. */
    public void syncSettings() {
    }

    /* ---------------- pages and files ---------------- */

    public void setValidWindowUrl(String url) {
        validWindowUrl = url;
    }

    public void setPendingUrl(String url) {
        pendingUrl = url;
    }

    /**
     * An address the user is about to open: a web address's host is connected ahead. Only a web
     * address: the core routes what it preconnects, which would open any other address twice.
     */
    public void recordUrl(String url) {
        if (com.tencent.mtt.base.utils.UrlUtils2.isHttpUrl(com.tencent.mtt.base.utils.UrlUtils2.fixUrl(url))) {
            preConnect(url);
        }
    }

    /** The search engine's address, which the search about to run goes to. */
    public void recordSearchPrefix(String prefix) {
        preConnect(prefix);
    }

    /** The platform web view makes its own connections; the core's engine overrides this. */
    public void preConnect(String url) {
    }

    public void setPreloadEnabled(boolean enabled) {
    }

    /** The push tips shown on the start page. */
    public synchronized PushTipsHandler getPushTipsHandler() {
        if (pushTipsHandler == null) {
            pushTipsHandler = new PushTipsHandler();
        }
        return pushTipsHandler;
    }

    /** An engine resource: the app's asset of that name, or null. */
    public InputStream getResourceStream(String file) {
        try {
            return getContext().getAssets().open(file);
        } catch (IOException e) {
            return null;
        }
    }

    public InputStream openStream(String filename) {
        return getResourceStream(filename);
    }

    public InputStream openUrlStream(String url) {
        return null;
    }

    /** Whether the next pickFiles may return a directory. */
    public void setSupportDirectory(boolean supportDirectory) {
        this.supportDirectory = supportDirectory;
    }

    /**
     * The files the user picks next go to callback: the page's chooser starts the picker, and its
     * result comes through the file manager.
     */
    public void pickFiles(FilePickCallback callback, boolean multiple, String filter) {
        BrowserEngineManager.getInstance().getFileManager().setCallback(callback);
    }

    /* ---------------- engine life ---------------- */

    public void refreshPlugins() {
    }

    public void onConnectivityChanged() {
    }

    public void onLowMemory() {
    }

    public void release() {
    }

    public void destroy() {
    }

    public void liveLog(String logLine) {
    }

    public void uploadLog() {
    }

    public void setLogWriteToFile(boolean enabled) {
    }

    public void uploadFile(String path) {
    }

    /** The engine log: on or off, lines reported to it, and the upload of what was written. */
    public static class LogController {
        private boolean logEnabled = false;

        public void setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            getInstance().setLogWriteToFile(enabled);
        }

        public boolean isLogEnabled() {
            return logEnabled;
        }

        public void reportLog(String line) {
            if (logEnabled) {
                getInstance().liveLog(line);
            }
        }

        public void uploadLogs() {
            getInstance().uploadLog();
        }

        public boolean isUploading() {
            return getInstance().isUploadingLog();
        }
    }
}
