/*
 * Keeps the browser's single active skin and switches it. init stores the context, starts a worker
 * thread and a main-thread handler, and rebuilds the saved skin. It falls back to the
 * resource-backed default when the name is the default, skinning is disabled, or the skin files
 * cannot be prepared or read. Every change goes through refreshState, which copies the current
 * skin's name, wallpaper flag and mode into public fields and into the engine's day-mode flag that
 * other code reads. switchSkin saves the choice and posts the listener and window notices to the
 * main thread, and downloadSkin queues file copies for the worker, so init must run before either
 * of them.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.drawable.ApkResourceLoader;
import com.tencent.mtt.base.drawable.ResourceBitmapProvider;
import com.tencent.mtt.base.drawable.SkinBase;
import com.tencent.mtt.base.drawable.SkinInfoLoader;
import com.tencent.mtt.base.drawable.SkinResourceAdapter;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.drawable.WallpaperSkin;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.ResourceManager;

import java.io.File;
import java.io.IOException;

public class SkinManager {
    Context context;
    Handler mainHandler;
    private boolean skinDisabled;

    /**
     * Runs once, when the holder class first builds the instance, so the skin resource adapter is
     * installed in ResourceManager before any caller can use the manager.
     */
    private SkinManager() {
        ResourceManager.adapter = new SkinResourceAdapter();
    }

    //换肤文件安装任务
    private static class SkinDownloadTask {
        /**
         * qbsPath is the source file and apkPath is the cache file that createSkin and
         * loadSavedSkin later open; forceReload comes from downloadSkin's fromNetwork flag.
         */
        public String qbsPath;
        public String apkPath;
        public String skinId;
        public boolean forceReload;

        public SkinDownloadTask(String qbsPath, String apkPath, String skinId, boolean reload) {
            this.qbsPath = qbsPath;
            this.apkPath = apkPath;
            this.skinId = skinId;
            this.forceReload = reload;
        }
    }

    Handler workHandler;
    HandlerThread workThread;

    private void initWorker() {
        workThread = new HandlerThread("NewSkinManager", 10);
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not alive and the handler could not be built.
        workThread.start();
        mainHandler = new Handler(Looper.getMainLooper());
        // Message 0 installs a skin: its .qbs file is copied to the .apk cache path that
        // createSkin and loadSavedSkin read; an installed skin is copied again only on forceReload.
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                SkinDownloadTask task = (SkinDownloadTask) msg.obj;
                if (msg.what == 0 && (task.forceReload || !new File(task.apkPath).exists())) {
                    FileUtils.copyFile(task.qbsPath, task.apkPath);
                }
            }
        };
    }

    boolean initialized = false;
    SkinBase currentSkin = null;

    public void loadSavedSkin() {
        initWorker();

        // Failures are joined with |= so that an earlier failure survives the later steps. For
        // example, if night_mode's asset copy fails, the skin is not built and the default
        // provider is used.
        boolean isFailed = false;
        String skinName = BrowserSettings.getInstance().getSkin();

        //默认皮肤或禁用换肤时降级
        isFailed |= (isDefaultSkin(skinName) || skinDisabled);
        //内置皮肤没有则拷贝
        if (isBuiltinSkin(skinName)) {
            isFailed |= !extractSkinFromAssets(skinName);
        }
        if (!isFailed) {
            // A custom wallpaper has no skin package, so no info is loaded and this branch cannot
            // fail; its light or dark mode comes from the saved background type.
            if (TextUtils.equals("wallpaper_custom", skinName)) {
                currentSkin = new WallpaperSkin(context, null);
                currentSkin.setName("wallpaper_custom");
                currentSkin.setMode(BrowserEngineManager.getInstance().getAppConfig().getSkinBgType());
            } else {
                currentSkin = new WallpaperSkin(context,
                        ApkResourceLoader.buildCachePath(null, skinName, ".apk"));
                isFailed |= !SkinInfoLoader.loadSkinInfo(context, currentSkin);
            }
        }
        if (isFailed)
            currentSkin = new ResourceBitmapProvider(context, null);
        // Runs on every path, including the fallback, so the public state fields always match
        // currentSkin after loading.
        refreshState();
    }


    // default skin: lsjd
    boolean isDefaultSkin(String name) {
        return TextUtils.equals(name, "lsjd");
    }

    public boolean isUsingDefaultSkin() {
        return currentSkin instanceof ResourceBitmapProvider;
    }


    //内置皮肤列表
    public String[] builtinSkins = {"night_mode"};

    public boolean isBuiltinSkin(String name) {
        boolean ret = false;
        for (String s : builtinSkins) {
            // This is a null-aware comparison: a null name matches only a null entry, so with the
            // current list isBuiltinSkin(null) is false.
            ret = (s == null) ? (name == null) : (name != null && s.equals(name));
            if (ret) break;
        }
        return ret;
    }

    public boolean isCurrentSkinValid() {
        return getCurrentSkin().isWallpaper();
    }

    public static SkinManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, and the JVM's class initialisation keeps it to a
         * single instance across threads.
         */
        static final SkinManager instance = new SkinManager();
    }

    public void onSkinUpdated() {

    }

    public void onSkinLoaded(String skin, String deskin) {
    }

    public void init(Context context) {
        // Later calls are ignored, even with another context, so the worker thread and handlers
        // are created only once.
        if (!initialized) {
            this.context = context;
            loadSavedSkin();
            initialized = true;
        }
    }

    public SkinBase getCurrentSkin() {
        return currentSkin;
    }

    //把皮肤文件写入任务发送给工作Handler
    public boolean downloadSkin(final String urlQbs, String skinId, String iconUrl, final boolean fromNetwork) {
        // skinFile holds the last skin id that was queued. Queuing "ocean.qbs" twice in a row
        // returns false the second time, and an empty id is refused.
        if (TextUtils.isEmpty(skinId) || skinId.equals(skinFile)) {
            //防重入
            return false;
        }
        String skinName;
        // Strips the four-character suffix, for example "ocean.qbs" becomes "ocean", so both cache
        // paths share one base name.
        if (skinId.endsWith(".qbs")) {
            skinName = skinId.substring(0, skinId.length() - 4);
        } else
            skinName = skinId;
        skinFile = skinId;
        if (!AppFileHelper.hasEnoughFreeSpace())
        {
            ToastUtils.show(SkinUtils.getString2(R.string.dl_qbs_data_dir_no_space), Toast.LENGTH_SHORT);
            // skinFile is cleared here so that the same id can be retried once space is freed.
            skinFile = null;
            return false;
        }
        String cachePath = ApkResourceLoader.buildCachePath(urlQbs, skinName, ".qbs");
        String dstPath = ApkResourceLoader.buildCachePath(null, skinName, ".apk");

        // The worker acts only on what 0. The copy runs off the calling thread, so true means the
        // task was queued, not that the file exists yet.
        Message message = Message.obtain(workHandler, 0);
        message.obj = new SkinDownloadTask(cachePath, dstPath, skinName, fromNetwork);
        message.sendToTarget();
        return true;
    }

    /** Installs a downloaded .qbs skin file dir/fileName; name is the skin's display name. */
    public boolean installSkin(String dir, String fileName, String name, boolean reload) {
        // dir becomes the urlQbs argument that downloadSkin passes to buildCachePath for the .qbs
        // source, and fileName becomes the skin id.
        return downloadSkin(dir, fileName, null, reload);
    }

    public String skinName;
    public boolean imageBackground;
    public boolean lightTheme;

    /** A wallpaper skin that is not marked light (mode 1): bars draw on a dark picture. */
    public boolean isDarkSkin() {
        return imageBackground && !lightTheme;
    }

    /** On a wallpaper skin, suggestion labels take one shared colour instead of their own. */
    public boolean isLabelColorUnified() {
        return imageBackground;
    }

    /** On a wallpaper skin, menu icons keep their own colours (no theme tint). */
    public boolean isIconTintDisabled() {
        return imageBackground;
    }

    public boolean isNightMode() {
        boolean nightMode = false;
        try {
            nightMode = TextUtils.equals(currentSkin.getName(), "night_mode");
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return  nightMode;
    }
    //保存用户切换的皮肤
    void saveSkinConfig(String skinName, int bgType) {
        BrowserEngineManager.getInstance().getAppConfig().setLastSkinName(skinName);
        BrowserEngineManager.getInstance().getAppConfig().setLastSkinBgType(bgType);
    }

    /**
     * Kept in registration order, and addSkinChangeListener refuses nulls and duplicates.
     */
    private final java.util.ArrayList<com.tencent.mtt.browser.setting.skin.SkinChangeListener> skinListeners =
            new java.util.ArrayList<com.tencent.mtt.browser.setting.skin.SkinChangeListener>();

    /** Told after every skin switch (see notifySkinChanged). */
    public void addSkinChangeListener(com.tencent.mtt.browser.setting.skin.SkinChangeListener l) {
        if (l != null && !skinListeners.contains(l)) {
            skinListeners.add(l);
        }
    }

    public void removeSkinChangeListener(com.tencent.mtt.browser.setting.skin.SkinChangeListener l) {
        skinListeners.remove(l);
    }

    public void notifySkinChanged(String skinName) {
        for (com.tencent.mtt.browser.setting.skin.SkinChangeListener l
                : new java.util.ArrayList<com.tencent.mtt.browser.setting.skin.SkinChangeListener>(skinListeners)) {
            l.onSkinChange();
        }
        boolean nightMode = isNightMode();
        // The night skin is never stored as the last skin, so restoreEngineSkin always returns to
        // the last day skin and its background type.
        if (!nightMode) {
            saveSkinConfig(skinName, currentSkin.getMode());
        }
        if (BrowserEngineManager.getInstance().getWindowManager() != null) {
            BrowserEngineManager.getInstance().getWindowManager().onNightModeChanged(nightMode);
        }
    }

    public String skinFile;

    //创建皮肤
    SkinBase createSkin(final String skinName, Bitmap newWallpaper) {
        SkinBase newSkin = null;
        // An empty or null name yields null, which makes switchSkin return false and leave the
        // current skin unchanged.
        if (!TextUtils.isEmpty(skinName)) {
            if (TextUtils.equals("lsjd", skinName) || skinDisabled) {
                newSkin = new ResourceBitmapProvider(context, null);
            } else if (TextUtils.equals("wallpaper_custom", skinName)) {
                newSkin = new WallpaperSkin(context, null);
                newSkin.setName("wallpaper_custom");
                if (newWallpaper != null) {
                    // A bright wallpaper gets mode 1, which refreshState turns into lightTheme
                    // true, so isDarkSkin is false; any other wallpaper gets mode 2.
                    newSkin.setMode(
                			BitmapUtils.isHighlightWallPaper(newWallpaper) ? 1 : 2);
                } else {
                	newSkin.setMode(BrowserEngineManager.getInstance().getAppConfig().getLastSkinBgType());
                }
                newSkin.setBackground(newWallpaper);
            } else {
                // The extraction result is not checked here; if the file is still missing,
                // loadSkinInfo fails and the method returns null.
                if (isBuiltinSkin(skinName))
                    extractSkinFromAssets(skinName);
                newSkin = new WallpaperSkin(context,
                        ApkResourceLoader.buildCachePath(null, skinName, ".apk"));
                if (!SkinInfoLoader.loadSkinInfo(context, newSkin)) {
                    newSkin = null;
                }
            }
        }
        return newSkin;
    }

    public String getSkinName() {
        return currentSkin.getName();
    }

    public boolean switchSkinByIndex(String skinName, int type) {
        return applySkin(skinName);
    }

    public boolean switchSkin(final String skinName, Bitmap newWallpaper) {
        SkinBase newSkin = createSkin(skinName, newWallpaper);
        if (newSkin == null) {
            return false;
        }
        // The state fields are refreshed before the name and mode are saved and before the notice
        // is posted, so listeners that run later on the main thread read the new values.
        currentSkin = newSkin;
        refreshState();
        BrowserSettings.getInstance().setSkin(skinName);
        BrowserEngineManager.getInstance().getAppConfig().setSkinBgType(currentSkin.getMode());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifySkinChanged(skinName);
            }
        });
        if (!skinName.equals("night_mode")) {
            StatManager2.getInstance().reportUserBehavior("N52");
        }

        // The marker file is written on a separate thread so that file I/O does not hold up the
        // caller, which may be the UI thread.
        new Thread() {
            @Override
            public void run() {
                AppFileHelper.saveTextInBrowserDir(skinName, ".switchskin");
            }
        }.start();
        return true;
    }

    public boolean applySkin(final String skinName) {
    	return switchSkin(skinName, null);
    }

    public int getPageBackgroundColor() {
        return SkinUtils.getColor(com.tencent.mtt.R.color.theme_page_bkg_normal);
    }

    //内置皮肤初始化到本地cache中
    public boolean extractSkinFromAssets(String skinName) {
        // An already extracted file is kept and reported as success without reading it; only a
        // missing file is copied from the bundled .qbs asset.
        File file = new File(ApkResourceLoader.buildCachePath(null, skinName, ".apk"));
        if (!file.exists()) {
            String backup = ApkResourceLoader.buildCachePath("skin", skinName, ".qbs");
            try {
                FileUtils.copyAssetsFileTo(context, backup, file);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    //根据当前皮肤刷新状态
    public void refreshState() {
        skinName = getSkinName();
        imageBackground = isCurrentSkinValid();
        // Mode 1 marks a light skin; any other mode counts as dark for isDarkSkin.
        lightTheme = currentSkin.getMode() == 1;

        // This is a global flag in the UI engine, so every refresh also switches the day or night
        // rendering for the whole UI.
        QBUIAppEngine.sIsDayMode = !isNightMode();
    }

	public void restoreEngineSkin() {
		PublicSettings settings = BrowserEngineManager.getInstance().getAppConfig();
        // If no day skin was ever saved and the name is empty, the switch returns false and the
        // current skin stays in place.
        String skinName = settings.getLastSkinName();
        int skinBgType = settings.getLastSkinBgType();
        switchSkinByIndex(skinName, skinBgType);
	}

    private int themeId;
    private boolean barColorEnabled = true;

    /** Switches to the night skin, or back to the last day skin; nothing when already there. */
    public void setNightModeEnabled(boolean night) {
        // Compares against the live skin name, so asking for the current state changes nothing and
        // sends no listener notices.
        if (night != isNightMode()) {
            if (night) {
                applySkin("night_mode");
            } else {
                restoreEngineSkin();
            }
        }
    }

    /** The night skin can be used (it is built in). */
    public boolean isNightPluginAvailable() {
        return isBuiltinSkin("night_mode");
    }

    /** The theme (style resource) the windows use now. */
    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /** Whether the system bars take the skin's colour. */
    public void setBarColorEnabled(boolean enabled) {
        this.barColorEnabled = enabled;
    }
}
