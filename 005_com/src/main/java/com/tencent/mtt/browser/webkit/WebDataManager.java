/*
 * Engine configuration backed by the platform WebView stack. load runs once: it starts cookie
 * syncing, puts a handler on the webkit worker threads that ignores SQLite errors, enables
 * platform notifications on the main thread and, on devices flagged for it, reapplies the proxy on
 * each connectivity change; destroy undoes these steps. Cookies read and written by URL go through
 * the platform CookieManager, while setCookie and getCachedCookie use a separate CookieCache;
 * passwords and form data are cleared through WebViewDatabase. Many other features report off or
 * do nothing.
 */
package com.tencent.mtt.browser.webkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.smtt.util.ReflectionUtils;
import com.tencent.mtt.base.utils.WebViewUtils;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.webkit.cookie.CookieCache;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class WebDataManager extends EngineConfig {
    private static final String TAG = WebDataManager.class.getSimpleName();
    private BroadcastReceiver networkReceiver;
    private CookieCache cookieCache = new CookieCache();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards load so the setup runs once per instance.
     */
    private boolean started = false;

    protected void initCookieSync() {
        // Swallows SQLiteExceptions thrown on the webkit background threads
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread th, Throwable tr) {
                if (!(tr instanceof SQLiteException)) {
                    // Any other throwable is rethrown, wrapped, on the thread that raised it.
                    throw new RuntimeException(tr);
                }
            }
        };
        try {
            CookieSyncManager csm = CookieSyncManager.createInstance(this.context);
            csm.startSync();
            // The sync thread is reached through a hidden platform field; when it is missing the
            // exception is swallowed and syncing runs without the handler.
            Field field = Class.forName("android.webkit.WebSyncManager").getDeclaredField("mSyncThread");
            field.setAccessible(true);
            ((Thread) field.get(csm)).setUncaughtExceptionHandler(handler);
        } catch (Exception e) {
        }
        try {
            // The worker's handler comes from a hidden static method, hence the null target;
            // failure is ignored as well.
            Method m = Class.forName("android.webkit.WebViewWorker").getDeclaredMethod("getHandler");
            m.setAccessible(true);
            ((Handler) m.invoke(null)).getLooper().getThread().setUncaughtExceptionHandler(handler);
        } catch (Exception e) {
        }
        // Posted to the main looper so these WebView calls run on the main thread whatever thread
        // calls load.
        this.mainHandler.post(new Runnable() {
            public void run() {
                WebViewUtils.init(WebDataManager.this.context);
                ReflectionUtils.invokeStatic(WebView.class.getName(), "enablePlatformNotifications");
            }
        });
        if (DeviceUtils.needRefreshProxy) {
            this.networkReceiver = new BroadcastReceiver() {
                public void onReceive(Context ctx, Intent intent) {
                    if (Apn.isNetworkAvailable()) {
                        WebDataManager.this.applyProxyConfig();
                    }
                }
            };
            // destroy unregisters this receiver; the field stays null when the device flag is off.
            this.context.registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    // Makes the hidden webkit request queue re-read the proxy settings
    void applyProxyConfig() {
        // Any missing class, field or method is ignored, and a network or queue not yet created
        // leaves nothing to refresh.
        try {
            Class networkClazz = Class.forName("android.webkit.Network");
            Field networkFild = networkClazz.getDeclaredField("sNetwork");
            networkFild.setAccessible(true);
            Object netObject = networkFild.get(null);
            if (netObject != null) {
                Field queueField = networkClazz.getDeclaredField("mRequestQueue");
                queueField.setAccessible(true);
                Object queueObject = queueField.get(netObject);
                if (queueObject != null) {
                    Method proxyConf = queueObject.getClass().getDeclaredMethod("setProxyConfig");
                    proxyConf.setAccessible(true);
                    proxyConf.invoke(queueObject);
                }
            }
        } catch (Exception e) {
        }
    }

    public WebDataManager(Context context) {
        super(context);
        // Sets the inherited ready flag at construction, before load has run.
        this.ready = true;
    }

    @Override
    public void load() {
        if (!this.started) {
            this.started = true;
            initCookieSync();
            this.cookieCache.load();
        }
    }

    @Override
    public boolean isCookiePersistent() {
        return false;
    }

    @Override
    public void persistCookies() {
    }

    @Override
    public String getCookie(String url) {
        // Each cookie access creates the sync manager first; createInstance hands back the
        // existing instance after the first call.
        CookieSyncManager.createInstance(this.context);
        return CookieManager.getInstance().getCookie(url);
    }

    @Override
    public String getCookie(String url, boolean supportB64) {
        return getCookie(url);
    }

    @Override
    public String getCachedCookie(String url) {
        return this.cookieCache.getCookie(url);
    }

    @Override
    public void saveCookies(URL url, Map<String, List<String>> respHeader) {
        // Each Set-Cookie value is stored on its own under the full URL; with no such entry
        // nothing is written.
        List<String> cookies = respHeader.get("set-cookie");
        if (cookies != null) {
            CookieSyncManager.createInstance(this.context);
            String urlStr = url.toString();
            for (String cookie : cookies) {
                CookieManager.getInstance().setCookie(urlStr, cookie);
            }
        }
    }

    @Override
    public void saveCookies(URL url, Map<String, List<String>> respHeader, boolean supportB64) {
        saveCookies(url, respHeader);
    }

    @Override
    public void setCookie(String url, String cookies) {
        // The cache is written out only when setCookie reports a change.
        if (this.cookieCache.setCookie(url, cookies)) {
            this.cookieCache.save();
        }
    }

    @Override
    public void clearCookies() {
        // Both stores are emptied, since cached and platform cookies are kept apart.
        this.cookieCache.clear();
        CookieSyncManager.createInstance(this.context);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void clearWebStorage() {
    }

    @Override
    public void clearGeolocation() {
    }

    @Override
    public void clearPasswords() {
        // Clears saved site logins as well as HTTP authentication credentials.
        WebViewDatabase wvdb = WebViewDatabase.getInstance(this.context);
        wvdb.clearUsernamePassword();
        wvdb.clearHttpAuthUsernamePassword();
    }

    @Override
    public void clearFormData() {
        WebViewDatabase.getInstance(this.context).clearFormData();
    }

    @Override
    public void removeWebStorage(String url) {
    }

    @Override
    public void removeGeolocation(String url) {
    }

    @Override
    public void clearCache() {
        this.mainHandler.post(new Runnable() {
            public void run() {
                // A throwaway WebView is built on the main thread; passing true also removes the
                // cache files on disk.
                new WebView(WebDataManager.this.context).clearCache(true);
            }
        });
    }

    @Override
    public InputStream openUrlStream(String url) {
        CookieSyncManager.createInstance(this.context);
        // The URL itself is decoded into the returned bytes; a null decode gives a null stream
        // rather than an empty one.
        byte[] data = UrlDataDecoder.decode(url);
        return data != null ? new java.io.ByteArrayInputStream(data) : null;
    }

    @Override
    public boolean isNetworkCacheEnabled() {
        return false;
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void destroy() {
        // Order: the cookie cache is released, notifications are switched off on the main thread,
        // the receiver is dropped if one was registered, then the base class cleans up.
        this.cookieCache.release();
        this.mainHandler.post(new Runnable() {
            public void run() {
                ReflectionUtils.invokeStatic(WebView.class.getName(), "disablePlatformNotifications");
            }
        });
        if (this.networkReceiver != null) {
            this.context.unregisterReceiver(this.networkReceiver);
        }
        super.destroy();
    }

    @Override
    public String getFeatureFlags() {
        return "011100";
    }

    @Override
    public boolean isPreloadSupported() {
        return false;
    }

    @Override
    public boolean isDataSaverEnabled() {
        return false;
    }

    @Override
    public void resetSettings() {
    }

    @Override
    public void setPreloadEnabled(boolean enabled) {
    }
}
