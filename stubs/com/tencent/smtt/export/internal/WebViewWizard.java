// Stands in for the web engine core's entry point (the renderer is native and can't be rebuilt):
// web views come from the platform (SystemX5WebView); cookies, passwords, form data, permissions
// and cache are the platform's stores.
package com.tencent.smtt.export.internal;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.service.SmttService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Loads the core and makes its web views; also the core's cookie, cache and log functions. */
public class WebViewWizard {
    /** Lines of live log kept for a crash report. */
    private static final int LIVE_LOG_LINES = 100;

    private Context context;
    private boolean wizardMode;
    private SmttService localSmttService;
    private final Map<String, String> qCookies = new HashMap<String, String>();
    private final LinkedList<String> liveLog = new LinkedList<String>();
    private boolean writeLogToFile;

    /** Turns the core's loading on (true, true) or off again after a failed load. */
    public void setWizardMode(boolean on, boolean useDexLoader) {
        wizardMode = on;
    }

    /** The core's classes come with the platform here, so there is no dex to load. */
    public void setDexLoader(Context context, String dexPath, String libPath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Returns true when the core can run: here, when loading is on. */
    public boolean setContextHolderParams(Context context, String libsPath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        com.tencent.smtt.webkit.ContextHolder.getInstance().setContext(this.context);
        return wizardMode;
    }

    /** The browser's service that the core asks for QUA, GUID, proxy rules and stats. */
    public void setLocalSmttService(SmttService service) {
        localSmttService = service;
        com.tencent.smtt.webkit.service.SmttServiceProxy.getInstance().setLocalSmttService(service);
    }

    public void initCookieModule(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    public IX5WebView createWebview(Context context) {
        return new SystemX5WebView(context);
    }

    /** The platform finds its own plug-ins. */
    public void refreshPlugins(Context context, boolean reload) {
    }

    // ---- Cookies

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** The platform's cookie string already holds the HttpOnly cookies. */
    public String getCookie(String url, boolean includeHttpOnly) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** Stores the Set-Cookie lines of a response's headers. */
    public void setCookie(URL url, Map<String, List<String>> headers) {
        setCookie(url, headers, true);
    }

    /**
     * With includeSetCookie the Set-Cookie and Set-Cookie2 lines are stored; without it the
     * name=value pairs of the Cookie lines are.
     */
    public void setCookie(URL url, Map<String, List<String>> headers, boolean includeSetCookie) {
        if (url == null || headers == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        String target = url.toString();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String name = entry.getKey();
            if (name == null || entry.getValue() == null) {
                continue;
            }
            boolean setCookie = name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2");
            if (includeSetCookie && setCookie) {
                for (String value : entry.getValue()) {
                    manager.setCookie(target, value);
                }
            } else if (!includeSetCookie && name.equalsIgnoreCase("Cookie")) {
                for (String value : entry.getValue()) {
                    for (String pair : value.split(";")) {
                        if (pair.trim().length() > 0) {
                            manager.setCookie(target, pair.trim());
                        }
                    }
                }
            }
        }
    }

    /** The browser's own cookies, by key, for this run. */
    public synchronized void setQCookie(String key, String value) {
        if (value == null) {
            qCookies.remove(key);
        } else {
            qCookies.put(key, value);
        }
    }

    public synchronized String getQCookie(String key) {
        return qCookies.get(key);
    }

    public void clearCookie(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        synchronized (this) {
            qCookies.clear();
        }
    }

    /** Writes the cookies out now. */
    public void syncImmediately() {
        CookieManager.getInstance().flush();
    }

    // ---- Stores

    /** The platform resolver keeps no cache the app can clear. */
    public void clearDns() {
    }

    public void SmttPermanentPermissions_clearAllPermanentPermission() {
        GeolocationPermissions.getInstance().clearAll();
    }

    @SuppressWarnings("deprecation")
    public void clearPasswords(Context context) {
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearUsernamePassword();
        database.clearHttpAuthUsernamePassword();
    }

    @SuppressWarnings("deprecation")
    public void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    /** Clears the pages' storage and the web view cache directories. */
    public void clearCache() {
        WebStorage.getInstance().deleteAllData();
        if (context != null) {
            deleteTree(new File(context.getCacheDir(), "WebView"));
            deleteTree(new File(context.getCacheDir(), "org.chromium.android_webview"));
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** A file the core ships: here, an asset of the app; null when there is none. */
    public Object getInputStream(String filename) {
        if (context == null) {
            return null;
        }
        try {
            return context.getAssets().open(filename);
        } catch (IOException e) {
            return null;
        }
    }

    // ---- Network

    /**
     * Warms a connection of the core's network (NetworkInterfaces.preConnect): to the QProxy when
     * useProxy, else to url's host; the next request to that host reuses it.
     */
    public void preConnect(boolean useProxy, String url) {
        com.tencent.smtt.net.http.NetworkInterfaces.preConnect(useProxy, url);
    }

    /** The platform follows connectivity changes itself. */
    public void connectivityChangedSoRefreshJavaCoreApnState() {
    }

    // ---- Renderer clean-up: the platform renderer cleans up after itself.

    public void ScaleManager_destroy() {
    }

    public void HTML5NotificationPresenter_exitCleanUp() {
    }

    // ---- Logs

    /** Keeps the last lines for a crash report. */
    public synchronized void liveLog(String line) {
        liveLog.add(line);
        while (liveLog.size() > LIVE_LOG_LINES) {
            liveLog.removeFirst();
        }
    }

    /** The kept live log lines, one a line. */
    public synchronized Object getCrashExtraMessage() {
        StringBuilder sb = new StringBuilder();
        for (String line : liveLog) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    public synchronized void setWebCoreLogWrite2FileFlag(boolean write) {
        writeLogToFile = write;
    }

    public synchronized boolean isWritingWebCoreLogToFile() {
        return writeLogToFile;
    }

    /** There is no log server to upload to: nothing is ever uploading. */
    public boolean isUploadingWebCoreLog2Server() {
        return false;
    }

    public void uploadWebCoreLog2Server() {
    }

    public void uploadFile2Server(String path) {
    }
}
