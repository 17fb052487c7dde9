/*
 * Runs the browser engine on the X5 core. load() first runs the system engine's setup, then
 * initWebCore() updates and locates the core and builds a WebViewWizard. It points the wizard's
 * dex loader and native libraries at the core directory and marks webCoreReady only when the
 * context holder accepts them. Most other overrides forward to that wizard: cookies, cache,
 * password and form clearing, preconnect, log writing and upload, and connectivity changes. Most
 * forwards check webCoreReady as well as the wizard, but the cookie, stream, plugin, live-log and
 * connectivity forwards check only the wizard, so they still reach a wizard left in non-wizard
 * mode after a failed init.
 */
package com.tencent.mtt.browser.x5.engine;

import android.content.Context;
import android.os.Environment;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.ThumbnailStore;
import com.tencent.mtt.browser.urlhandle.UrlRouter;
import com.tencent.mtt.browser.webkit.WebDataManager;
import com.tencent.mtt.browser.x5.QProxyService;
import com.tencent.mtt.browser.x5.stats.listener.X5EngineListener;
import com.tencent.mtt.browser.x5.x5webview.X5UiClient;
import com.tencent.mtt.intl.R;
import com.tencent.smtt.export.external.libwebp;
import com.tencent.smtt.export.internal.QBClient;
import com.tencent.smtt.export.internal.WebViewWizard;
import com.tencent.smtt.export.internal.utils.ChromiumUtil;
import com.tencent.smtt.export.internal.utils.JniUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/*
 * X5 内核引擎实现
 */
public class X5CoreEngine extends WebDataManager {
    private static final String TAG = X5CoreEngine.class.getSimpleName();
    /**
     * Null until initWebCore builds it, and kept even when the core then fails to start, with
     * wizard mode switched off.
     */
    private WebViewWizard wizard;
    /**
     * Directory reported by X5CoreManager after updateCore(); the dex jar and, when present,
     * libmttwebcore.so are looked up in it.
     */
    private File coreDir;
    /**
     * Result of setContextHolderParams; webCoreReady is set only when this is true.
     */
    private boolean contextReady = false;
    /**
     * True when the core directory lacks libmttwebcore.so, which makes the library path fall back
     * to resolveCorePath().
     */
    private boolean coreMissing;
    /**
     * Read from the local config's browser_core_version property; stays null if that config is
     * null, the property is absent or initWebCore has not run.
     */
    private String coreVersion;

    /*
     * 是否已经load,防止多次load
     */
    private boolean loaded = false;

    public X5CoreEngine(Context context) {
        super(context);
    }

    /**
     * Returns null whenever the configured EngineConfig is some other engine, so callers must
     * check the result before use.
     */
    public static X5CoreEngine getInstance() {
        EngineConfig instance = EngineConfig.getInstance();
        if (instance instanceof X5CoreEngine) {
            return (X5CoreEngine) instance;
        }
        return null;
    }

    @Override
    public void load() {
        // The flag is set before initialisation runs, so a failed initWebCore is never retried by
        // a second load() call and the system engine's load runs at most once.
        if (!loaded) {
            loaded = true;
            // The system engine's stores (cookie sync, cookie cache) serve beside the core, and
            // are the whole engine when the core fails to load (pages are then system pages).
            super.load();
            if (initWebCore()) {
                wizard.setLocalSmttService(QProxyService.getInstance());

                BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(new X5EngineListener());
            }
            // On a first launch in the browser process while boot is not running, deferredLoad is
            // set instead of posting message 1 to the handler now.
            if (BootController.getInstance().isFirstLaunch() && !BootController.getInstance().isRunning() && ThreadUtils.isQQBrowserProcess(context))  {
                deferredLoad = true;
            } else {
                handler.sendEmptyMessage(1);
            }
            //X5引擎升级后，启动时弹出toast提示.
            if (BrowserEngineManager.getInstance().getAppConfig().isNotifyNewCore()) {
                ToastUtils.show(SkinUtils.getString2(R.string.browser_update_the_x5core_updated), 1000);
                BrowserEngineManager.getInstance().getAppConfig().setNotifyNewCore(false);
            }
        }
    }

    /**
     * Returns at once when the core is already ready, so repeated calls do no work. Otherwise the
     * order matters: the core is updated before its directory is read, the dex loader must succeed
     * before native libraries are attached, and cookies, the UI client and the thumbnail database
     * are set up only after setContextHolderParams accepts the library path. On either failure
     * wizard mode is switched off and false is returned.
     */
    private boolean initWebCore() {
        if (webCoreReady) {
            return webCoreReady;
        }
        Context context = BrowserEngineManager.getInstance().getContext();
        X5CoreManager.getInstance(context).updateCore();
        coreDir = X5CoreManager.getInstance(context).getCoreDir();

        // Only the library's presence is checked here; a missing file changes where native code is
        // loaded from, not whether loading goes on.
        File file = new File(coreDir, "libmttwebcore.so");
        if (!file.exists()) {
            coreMissing = true;
        } else {
            coreMissing = false;
        }

        Properties props = X5CoreManager.getInstance(this.context).readLocalConfig();
        if (props != null) {
            coreVersion = props.getProperty("browser_core_version");
        }

        wizard = new WebViewWizard();
        wizard.setWizardMode(true, true);

        // If the dex loader throws, initialisation ends here with wizard mode off, while the
        // wizard object stays assigned for the wizard-only forwards.
        try {
            wizard.setDexLoader(context, new File(coreDir, "webview_dex.jar").getAbsolutePath(), coreDir.getAbsolutePath());
        } catch (Exception e) {
            wizard.setWizardMode(false, false);
            return webCoreReady;
        }
        libwebp.loadWepLibraryIfNeed(context);
        if (coreMissing) {
            // 核心目录中没有库文件，改从应用本地库目录或系统库目录加载
            String libsPath = this.resolveCorePath(context);
            contextReady = wizard.setContextHolderParams(context, libsPath);
        } else {
            contextReady = wizard.setContextHolderParams(context, coreDir.getAbsolutePath());
        }

        // 加载core出现了问题，
        if (!contextReady) {
            wizard.setWizardMode(false, false);
        } else {
            wizard.initCookieModule(context);
            QBClient.setInstance(new X5UiClient(wizard));
            webCoreReady = true;
            ThumbnailStore.getInstance().setDatabasePath(context.getDir("databases", Context.MODE_PRIVATE).getPath());
        }

        return webCoreReady;
    }

    /**
     * Returns the app's native library directory when it holds libmttwebcore.so, and the fixed
     * /system/lib path otherwise; the file's presence in /system/lib is not checked.
     */
    private String resolveCorePath(Context context) {
        String pathString = FileUtils.getNativeLibraryDir(context);

        File file = new File(pathString, "libmttwebcore.so");
        if (!file.exists()) {
            return "/system/lib";
        }

        return pathString;
    }

    /**
     * Always true, so the isWebCoreEnabled() tests in liveLog and getCrashExtraMessage never
     * block; only the live-log flag and the wizard decide.
     */
    @Override
    public boolean isWebCoreEnabled() {
        return true;
    }

    @Override
    public void refreshPlugins() {
        if (wizard != null) {
            wizard.refreshPlugins(context, true);
        }
    }

    /**
     * Returns null when no wizard exists; this and the other cookie forwards do not check
     * webCoreReady.
     */
    @Override
    public String getCookie(String url) {
        String ret = null;
        if (wizard != null) {
            ret = wizard.getCookie(url);
        }
        return ret;
    }

    @Override
    public String getCookie(String url, boolean includeHttpOnly) {
        String ret = null;
        if (wizard != null) {
            ret = wizard.getCookie(url, includeHttpOnly);
        }
        return ret;
    }

    @Override
    public void setCookie(URL url, Map<String, List<String>> headers) {
        if (wizard != null) {
            wizard.setCookie(url, headers);
        }
    }

    @Override
    public void setCookie(URL url, Map<String, List<String>> headers, boolean includeSetCookie) {
        if (wizard != null) {
            wizard.setCookie(url, headers, includeSetCookie);
        }
    }

    @Override
    public void setQCookie(String key, String value) {
        if (wizard != null) {
            wizard.setQCookie(key, value);
        }
    }

    /**
     * The clear methods act only after a successful core init; before that, or after a failed one,
     * they do nothing.
     */
    @Override
    public void clearCookie() {
        if (webCoreReady && wizard != null) {
            wizard.clearCookie(context);
        }
    }

    @Override
    public void clearDns() {
        if (webCoreReady && wizard != null) {
            wizard.clearDns();
        }
    }

    @Override
    public void clearPermanentPermissions() {
        if (webCoreReady && wizard != null) {
            wizard.SmttPermanentPermissions_clearAllPermanentPermission();
        }
    }

    @Override
    public String getQCookie(String key) {
        String ret = null;
        if (wizard != null) {
            ret = wizard.getQCookie(key);
        }
        return ret;
    }

    @Override
    public void clearPasswords() {
        if (webCoreReady && wizard != null) {
            wizard.clearPasswords(context);
        }
    }

    @Override
    public void clearFormData() {
        if (webCoreReady && wizard != null) {
            wizard.clearFormData(context);
        }
    }

    @Override
    public void clearCache() {
        if (webCoreReady && wizard != null) {
            wizard.clearCache();
        }
    }

    /**
     * Returns null when no wizard exists.
     */
    @Override
    public InputStream openStream(String filename) {
        InputStream in = null;
        if (wizard != null) {
            in = (InputStream) wizard.getInputStream(filename);
        }
        return in;
    }

    @Override
    public void liveLog(String logLine) {
        if (this.isWebCoreEnabled() && isLiveLogEnabled() && getWizard() != null) {
            getWizard().liveLog(logLine);
        }

    }

    /**
     * Returns an empty string, not null, when live logging is off or no wizard exists.
     */
    @Override
    public String getCrashExtraMessage() {
        String result = "";

        if (this.isWebCoreEnabled()) {
            if (isLiveLogEnabled() && getWizard() != null) {
                result = (String) getWizard().getCrashExtraMessage();
            }
        }

        return result;
    }

    @Override
    public boolean isLogSupported() {
        return true;
    }

    /**
     * The superclass releases its stores first; the core calls syncImmediately and then tears down
     * scaling and HTML5 notification state, but only when the core came up.
     */
    @Override
    public void release() {
        super.release();

        if (wizard != null && webCoreReady) {
            wizard.syncImmediately();
            wizard.ScaleManager_destroy();
            wizard.HTML5NotificationPresenter_exitCleanUp();
        }
    }

    @Override
    public String getCoreVersion() {
        return coreVersion;
    }

    /**
     * @return the wizard
     */
    public WebViewWizard getWizard() {
        return wizard;
    }

    /*
     *  preconnect
     *  @see com.tencent.mtt.browser.engine.EngineConfig#preConnect(java.lang.String)
     */

    @Override
    public void preConnect(String url) {
        if (webCoreReady && wizard != null) {
            if (BrowserEngineManager.getInstance().getAppConfig().isResetDbTablePlugin53()) {
                if (BrowserEngineManager.getInstance().getAppConfig().canUseQproxyUnderProxy()) {
                    if (ChromiumUtil.isChromiumBuiltIn() && JniUtil.useChromiumHttpStack()) {
                        wizard.preConnect(true, url);
                        return;
                    }

                    if (url == null) {
                        wizard.preConnect(true, null);
                        return;
                    }

                } else {
                    url = UrlRouter.normalizeUrl(url);
                    if (!StringUtils.isEmpty(url)) {
                        url = UrlRouter.handleUrl(url);

                        if (UrlUtils.isHttpUrl(url)) {
                            wizard.preConnect(false, url);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isWritingLog() {
        // Both log status checks report false until the core is ready.
        return (wizard != null && webCoreReady) ? wizard.isWritingWebCoreLogToFile() : false;
    }

    @Override
    public boolean isUploadingLog() {
        return (wizard != null && webCoreReady) ? wizard.isUploadingWebCoreLog2Server() : false;
    }

    @Override
    public void uploadLog() {
        if (wizard != null && webCoreReady) {
            writeUserActionLog();
            wizard.uploadWebCoreLog2Server();
        }
    }

    /**
     * Appends a timestamp line and the StatReport text to user-actions.txt under QQBrowser/.logTmp
     * on external storage. The file is deleted first when the path is not a regular file or
     * exceeds 100 * 1024 = 102400 bytes, so a 102401-byte log starts over while one of exactly
     * 102400 bytes keeps growing. Write errors are swallowed and may leave the file partly
     * written; the writer is closed before the underlying stream.
     */
    private void writeUserActionLog() {

        //user-actions.txt
        File logDir = new File(Environment.getExternalStorageDirectory() + "/QQBrowser/.logTmp");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File logFile = new File(logDir.getAbsolutePath() + "/" + "user-actions.txt");

        if (logFile.exists() && (!logFile.isFile() || logFile.length() > 100 * 1024)) {
            logFile.delete();
        }

        FileOutputStream fileOut = null;
        OutputStreamWriter write = null;
        try {
            fileOut = new FileOutputStream(logFile, true);
            write = new OutputStreamWriter(fileOut, "UTF-8");

            write.write("The following User Actions were recored at: " + (new Date()).toString() + "\n");
            write.write(StatReport.getInstance().buildReport(true, true, true) + "\n");

            write.flush();

        } catch (Exception e) {
            /*Do nothing*/
        } finally {
            try {
                if (null != write) {
                    write.close();
                }
                if (null != fileOut) {
                    fileOut.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void setLogWriteToFile(boolean enabled) {
        if (wizard != null && webCoreReady) {
            wizard.setWebCoreLogWrite2FileFlag(enabled);
        }
    }

    /**
     * A null path, a missing wizard or a core that is not ready each make this a no-op.
     */
    @Override
    public void uploadFile(String path) {
        if (path != null) {
            if (wizard != null && webCoreReady) {
                wizard.uploadFile2Server(path);
            }
        }
    }

    /**
     * Checks only for a wizard, so it runs even when the core failed to start.
     */
    @Override
    public void onConnectivityChanged() {
        if (wizard != null) {
            wizard.connectivityChangedSoRefreshJavaCoreApnState();
        }
    }

}
