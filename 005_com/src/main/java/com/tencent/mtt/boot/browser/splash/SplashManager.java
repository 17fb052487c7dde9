package com.tencent.mtt.boot.browser.splash;

import MTT.SplashRsp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import com.qq.taf.jce.JceInputStream;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.R;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.StatusBarController;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.task.UrlTask;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.manager.DialogManagerHelper;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.CryptoUtils;
import com.tencent.mtt.base.utils.ZipUtils;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Responsible for management of splash info.
 */
public class SplashManager implements FunctionWindowManager.AppStateListener, BroadcastListener {
    private static volatile SplashManager instance = null;
    final String tag = "SplashManager";

    SplashManager2 controller = null;

    SplashData splashInfo = null;
    boolean closed = false;
    SplashRsp splashRsp = null;
    Object lock = new Object();

    /**
     * Local splash loaded flag
     */
    boolean rspLoaded = false;

    /**
     * Dont do any heavy work or network operation in constructor
     */
    private SplashManager() {
    }

    /**
     * Get singleton instance inside lock
     */
    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }

        return instance;
    }

    /**
     * Try to show splash screen.
     */
    public boolean tryShow() {
        // stop if running inside unsupported platform
        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
            return hideStaleSplash();

        // don't show splash unless the browser is running
        if (!BootController.getInstance().isRunning())
            return hideStaleSplash();

        // don't show splash screen repeatedly
        if (controller != null && controller.getSplashView() != null)
            return hideStaleSplash();

        // splash screen will not show without a main fragment
        if (FunctionWindowHost.getInstance().getMainFragment() == null)
            return hideStaleSplash();

        // splash screen will not show under non-main fragment
        if (FunctionWindowManager.getInstance().getMainActivity().getCurFragment() != FunctionWindowHost.getInstance()
                .getMainFragment())
            return hideStaleSplash();

        // don't show splash screen while dialog displaying
        if (DialogManagerHelper.getInstance().hasVisibleDialog(true))
            return hideStaleSplash();

        // dont show splash screen while software keyboard displaying
        if (BrowserEngineManager.getInstance().getInputHandler().isToolbarShown())
            return hideStaleSplash();

        // simple check
        SplashData data = createSplashInfo();
        if (data == null)
            return false;
        if (data.displayMode == 1)
            return false;
        if (data.type != 2 && data.type != 8)
            return false;

        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();

        if (FunctionWindowManager.getInstance().isMainActivityForeground()
                || FunctionWindowManager.getInstance().isMainActivityForeground()) {

            // don't show splash while video player is shown.
            if (VideoPlayerManager.isCreated() && VideoPlayerManager.getInstance().getPlayerCount() > 0) {
                return false;
            }

            // don't show splash in given period if last visit to splash screen is too close
            long cur = System.currentTimeMillis();
            long last = getController().getShowStartTime();
            if (data.extra > 0) {
                if (Math.abs(cur - last) < data.extra) {
                    return false;
                }
            } else {
                Time curTime = new Time();
                Time lastTime = new Time();
                curTime.set(cur);
                lastTime.set(last);
                if (curTime.year == lastTime.year && curTime.yearDay == lastTime.yearDay) {
                    return false;
                }
            }

            // perform real show
            if (prepareSplashResources(data)) {
                boolean success = false;

                // complete data submission
                recordShowCount();
                setSplashInfo(data);

                // show splash screen
                final SplashManager2 manager = getController();
                manager.setSplashConfig(data);
                success = manager.show(activity, new SplashListener() {
                    @Override
                    public void onShown(int mode) {
                        manager.onSplashEvent();
                    }

                    @Override
                    public void onDismissed(int type) {
                    }
                });

                return success;
            }
        }
        return false;
    }

    /**
     * Hide the displayed splash screen when there is no splash info available any more.
     */
    private boolean hideStaleSplash() {
        if (controller != null && controller.getSplashView() != null && createSplashInfo() == null) {
            controller.forceHide();
        }
        return false;
    }

    /*=======================================================================================*/
    /*=> Here is code for handling local splash backup images                               */
    /*=======================================================================================*/
    /**
     * Load local splash image
     * 
     * @return the local splash image
     */
    private SplashData loadLocalSplash(Context context) {
        if (context == null)
            return null;

        SplashData data = null;
        Bitmap bitmap = null;
        boolean wide = BootController.getInstance().launchState.isWide;
        try {
            if (!wide) {
                bitmap = loadSplashBitmap();
            }

            if (bitmap == null) {
                InputStream input = context.getResources().openRawResource(R.drawable.splash_bkg_lite);
                try {
                    bitmap = BitmapFactory.decodeStream(input);
                } finally {
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
            }

            if (bitmap == null) {
                return null;
            }

            int width = DeviceUtils.getScreenWidth();
            int height = DeviceUtils.getScreenHeight();
            data = scaleBitmap(Math.min(width, height), Math.max(width, height), bitmap, (byte) 1);
            if (data == null || data.image == null)
                return null;

            // release loaded bitmap
            if (data.image != bitmap && !bitmap.isRecycled())
                bitmap.recycle();
            bitmap = null;
        } catch (OutOfMemoryError error) {
            return null;
        }

        data.imageUrl = "splash_0025";
        if (!wide && !getSplashFile().exists()) {
            saveSplashBitmap(data.image);
        }

        return data;
    }

    /**
     * Get local splash image file
     * 
     * @return the local splash image file
     */
    File getSplashFile() {
        return new File(AppFileHelper.getSplashDir(), "splash.png");
    }

    /**
     * Read local splash image from file system
     * 
     * @return the image file
     */
    Bitmap loadSplashBitmap() {
        Bitmap bitmap = null;
        File file = getSplashFile();

        try {
            bitmap = FileUtils.getImage(file);
        } catch (OutOfMemoryError error) {
        }
        return bitmap;
    }

    /**
     * Save local splash image to file system
     */
    boolean saveSplashBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return false;
        return FileUtils.saveImage(getSplashFile(), bitmap) == FileUtils.SUCCESS;
    }

    /*=======================================================================================*/
    /*=> Here is code for creating different types of splash                                 */
    /*=======================================================================================*/
    /**
     * Create splash info from splash rsp
     * 
     * @return the splash info
     */
    private SplashData createSplashInfo() {
        // cannot show splash if splash disabled during last splash visit
        if (!BrowserFlags.isSplashEnabled())
            return null;

        SplashData data = null;

        SplashRsp rsp = getSplashRsp();
        if (rsp == null)
            return null;

        // splash time out, should disable splash for next time
        if (!isInTimeRange(rsp.startTime, rsp.endTime)) {
            if (System.currentTimeMillis() / 1000 > rsp.endTime) {
                setSplashDisabled(false);
            }
            return null;
        }

        // times out, should disable splash for next time
        if (rsp.maxShowTimes > 0 && BrowserSettings.getInstance().getSplashTimes() >= rsp.maxShowTimes) {
            setSplashDisabled(false);
            return null;
        }

        // got basic splash info
        {
            data = new SplashData();
            data.type = getSplashType(rsp);
            if (data.type == 3) {
                if (!BrowserEngineManager.getInstance().getAppConfig().isSplashHtmlEnabled()
                        || BrowserSettings.getInstance().getRotate() == 3) {
                    return null;
                }
            }

            data.timestamp = rsp.timestamp * 1000;
            data.extra = rsp.interval * 1000;
            data.skipButtonCtl = rsp.skipButtonCtl;
            data.shareButtonCtl = rsp.shareButtonCtl;
            data.downloadButtonCtl = rsp.downloadButtonCtl;
            data.shareTitle = rsp.shareTitle;
            data.shareText = rsp.shareText;
            data.displayMode = rsp.displayMode;
        }

        return data;
    }

    /**
     * Load splash resources from splash rsp
     * 
     * @return true if resource is ready to show, false otherwise.
     */
    boolean prepareSplashResources(SplashData inputData) {
        SplashData data = null;

        SplashRsp rsp = getSplashRsp();
        if (rsp == null)
            return false;

        if (inputData.type != 8) {
            Bitmap bitmap = loadCachedBitmap(rsp.resourceUrl);

            // loading splash background failed
            if (bitmap == null)
                return false;

            // scale bitmap
            int width = DeviceUtils.getScreenWidth();
            int height = DeviceUtils.getScreenHeight();
            data = SplashManager.scaleBitmap(Math.min(width, height), Math.max(width, height), bitmap,
                    (byte) 2);

            // scaling splash background failed
            if (data == null) {
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
                bitmap = null;
                return false;
            }

            // release original bitmap
            if (data.image != bitmap && !bitmap.isRecycled())
                bitmap.recycle();
            bitmap = null;
        } else {
            if (!AppFileHelper.getWebZipFile().exists()) {
                return false;
            }

            data = loadLocalSplash(MttApplication.sContext);
            if (data == null) {
                return false;
            }

            File fileIndx = new File(AppFileHelper.getSplashWebDir(), "index.html");
            data.link = "file://" + fileIndx.getAbsolutePath();
            data.backgroundImage = data.image;
            data.image = null;
        }

        // load splash buttons
        if (rsp.buttons != null && rsp.buttons.size() > 0) {
            // convert buttons
            data.items = SplashManager.convertButtons(rsp.buttons);
            if (data.items == null || data.items.size() < 1) {
                if (data.image != null && !data.image.isRecycled())
                    data.image.recycle();
                data.image = null;
                return false;
            }
        }

        // update inputData
        inputData.imageUrl = rsp.resourceUrl;
        inputData.image = data.image;
        inputData.backgroundImage = data.backgroundImage;
        inputData.items = data.items;
        inputData.paddingX = data.paddingX;
        inputData.paddingY = data.paddingY;
        inputData.imageScale = data.imageScale;
        inputData.link = data.link;

        // clear reference in data
        data.image = null;
        data.items = null;

        return true;
    }

    /**
     * Unzip web resource if it is available
     */
    public void unzipWebResource(final SplashCallback callback) {
        final File zipFile = AppFileHelper.getWebZipFile();
        if (!zipFile.exists()) {
            if (callback != null) {
                callback.onDataFailed();
            }
            return;
        }

        new Thread("unzipWebResource") {
            @Override
            public void run() {
                FileInputStream input = null;
                try {
                    input = new FileInputStream(zipFile);
                    byte[] data = FileUtils.toByteArray(input);

                    if (!isWebResourceValid(data)) {
                        if (callback != null) {
                            callback.onDataFailed();
                        }
                        return;
                    }

                    File webDir = AppFileHelper.getSplashWebDir();
                    // clean previous results
                    FileUtils.cleanDirectory(webDir);

                    // unzip data
                    ZipUtils.unzipStream(new ByteArrayInputStream(data), webDir);

                    if (callback != null) {
                        callback.onDataReady();
                    }
                } catch (Throwable e) {
                    if (callback != null) {
                        callback.onDataFailed();
                    }
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Check if web resource is valid
     * 
     * @param data
     *            the zip data
     * @return true if data is valid
     */
    boolean isWebResourceValid(byte[] data) {
        String md5 = computeSignature(data);
        if (TextUtils.isEmpty(md5)) {
            return false;
        }

        return md5.equals(BrowserEngineManager.getInstance().getAppConfig().getSplashMd5());
    }

    /**
     * Calculate signature of given data
     * 
     * @param data
     *            the data
     * @return calculated signature
     */
    String computeSignature(byte[] data) {
        byte[] md5 = Md5Utils.getMD5(data);
        return StringUtils.byteToHexString(CryptoUtils.encrypt(CryptoUtils.KEY, md5, 1));
    }

    /*=======================================================================================*/
    /*=> Here is code for handling different kind of splash type                             */
    /*=======================================================================================*/
    /**
     * Get splash type from splash data
     * 
     * @return the splash type
     */
    static final byte getSplashType(SplashRsp rsp) {
        byte type = 2;
        if (rsp == null) {
            type = 0;
        } else {
            if (rsp.webMode == 1) {
                type = 8;
            } else {
                if (rsp.showType == 2) {
                    type = 3;
                }
            }
        }

        return type;
    }

    /**
     * Count the splash shows and report them
     */
    private void recordShowCount() {
        int count = BrowserSettings.getInstance().getSplashTimes() + 1;
        BrowserSettings.getInstance().setSplashTimes(count);

        // splash screen times out, disable it in further
        SplashRsp rsp = getSplashRsp();
        if (rsp != null && rsp.maxShowTimes > 0 && count >= rsp.maxShowTimes) {
            setSplashDisabled(false);
        }

        StatManager2.getInstance().reportUserBehavior("BAHS2");
    }

    /**
     * Set splash enabled flag
     * 
     * @param enabled
     *            false to disable the splash screen
     */
    void setSplashDisabled(boolean enabled) {
        BrowserFlags.setSplashEnabled(enabled);
    }

    /** Set when this boot must not show the cold-start splash (the intent asks for content). */
    boolean splashSkipped = false;

    public void skipSplash() {
        splashSkipped = true;
    }

    /**
     * The splash data for this boot, read once from the saved splash response; null when there is
     * none.
     */
    public SplashData getSplashInfo() {
        if (splashInfo == null) {
            splashInfo = createSplashInfo();
        }
        return splashInfo;
    }

    /** Type of this boot's splash, 0 when there is none. */
    public int getSplashType() {
        SplashData data = getSplashInfo();
        return data != null ? data.type : 0;
    }

    /** A splash waits to be shown at this boot: not skipped, and splash data exists. */
    public boolean isSplashPending() {
        return !splashSkipped && getSplashInfo() != null;
    }

    /**
     * True when the cold-start splash is to be shown now: it is pending and its resources are
     * ready. The controller then holds the splash data.
     */
    public boolean shouldShowSplash() {
        if (!isSplashPending() || !prepareSplashResources(splashInfo)) {
            return false;
        }
        getController().setSplashConfig(splashInfo);
        return true;
    }

    /** After boot the splash listens for screen-on and foreground events. */
    public void onBootFinished() {
        registerListeners();
    }

    /** A splash of a destroyed activity is taken down at once. */
    public void setActivityDestroyed(boolean destroyed) {
        if (destroyed && controller != null && controller.isShowing()) {
            controller.forceHide();
        }
    }

    /** A splash laid out for the old configuration is taken down when the configuration changes. */
    public void onConfigChanged(boolean changed) {
        if (changed && controller != null && controller.isShowing()) {
            controller.forceHide();
        }
    }

    /**
     * Register all related listeners.
     */
    public void registerListeners() {
        BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);
        FunctionWindowManager.getInstance().addAppStateListener(this);

        // perform other misc operations
        RoutineDaemon.getInstance().post(new Runnable() {
            public void run() {
                // try to clean invalid snapshot files
                {
                    File file = new File(AppFileHelper.getDataDir(), "snapshot");
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                    }
                }

                // try to delete web resource files
                {
                    File webDir = AppFileHelper.getSplashWebDir();
                    if (webDir.exists()) {
                        try {
                            FileUtils.cleanDirectory(webDir);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Set splash info
     * 
     * @param data
     *            the splash data
     */
    public void setSplashInfo(SplashData data) {
        this.splashInfo = data;
    }

    /**
     * Get splash screen controller.
     */
    public SplashManager2 getController() {
        if (controller == null) {
            controller = new SplashManager2();
            controller.setSplashConfig(this.splashInfo);
        }

        return controller;
    }

    public boolean isBlocking() {
        return false;
    }

    public boolean canStartTask(SplashListener listener) {
        return false;
    }

    /**
     * Get current splash state
     * 
     * @return the splash state
     */
    public int getSplashState() {
        return splashInfo != null ? splashInfo.type : 0;
    }

    /**
     * Splash screen is invisible if it is closed explicitly or splash screen is disabled
     */
    public boolean isSplashVisible() {
        return (closed == false && getSplashState() != 0);
    }

    /**
     * Get current state
     */
    public boolean isStateAvailable() {
        int state = getSplashState();
        if (state == 0 || state == 1 || state == 7) {
            return true;
        }
        return false;
    }

    /**
     * Close splash
     */
    public void dismissSplash() {
        this.closed = true;
    }

    /**
     * Transform splash click spots to splash items.
     * 
     * @param array
     *            the array list of splash buttons
     * @return the array of splash item
     */
    public static final ArrayList<SplashItem> convertButtons(ArrayList<MTT.SplashButton> array) {
        if (array == null || array.size() < 1)
            return null;

        ArrayList<SplashItem> items = new ArrayList<SplashItem>();
        int count = array.size();

        for (int i = 0; i < count; ++i) {
            MTT.SplashButton button = array.get(i);
            Bitmap bitmap = SplashManager.loadCachedBitmap(button.imageUrl);
            if (bitmap == null)
                return null;

            final SplashItem item = new SplashItem();
            item.type = 1;
            item.text = button.url;
            item.positionX = button.x;
            item.positionY = button.y;
            item.imageUrl = button.imageUrl;
            item.bitmap = bitmap;
            if (!(TextUtils.isEmpty(item.text))) {
                final int index = i;
                item.listener = new View.OnClickListener() {
                    public void onClick(View v) {
                        BrowserEngineManager.getInstance().postMessageWithArg(item.text, (byte) 0, 1);

                        if (index == 0) {
                            StatManager2.getInstance().reportUserBehavior("BAHS3");
                        } else if (index == 1) {
                            StatManager2.getInstance().reportUserBehavior("BAHS4");
                        }
                    }
                };
            }

            items.add(item);
        }

        return items;
    }

    /*=======================================================================================*/
    /*=> Here is code for handling splash rsp and splash resources                           */
    /*=======================================================================================*/
    SplashRsp getSplashRsp() {
        synchronized (lock) {
            if (!rspLoaded) {
                rspLoaded = true;
                splashRsp = loadSplashRsp();
            }

            return splashRsp;
        }
    }

    /**
     * Tell if given time stamp is in range
     * 
     * @param start
     *            the start time
     * @param end
     *            the end time
     * @return true if now is between start and end time
     */
    static final boolean isInTimeRange(long start, long end) {
        long now = System.currentTimeMillis() / 1000;
        return (now >= start && now <= end);
    }

    /**
     * Load splash rsp from file system.
     * 
     * @return the splash rsp
     */
    private SplashRsp loadSplashRsp() {
        SplashRsp rsp = readSplashRspFromFile();
        if (rsp == null)
            return null;

        // prefetch splash resources to optimize later display
        prefetchResources(rsp);

        return rsp;
    }

    /**
     * Read SplashRsp from file system
     * 
     * @return the splash rsp, or null if none could be read
     */
    SplashRsp readSplashRspFromFile() {
        SplashRsp result = null;
        SplashRsp data = new SplashRsp();
        File splashFile = AppFileHelper.getSplashInfFile();
        if (splashFile.exists()) {
            byte[] buffer = FileUtils.read(splashFile);
            if (buffer != null && buffer.length > 0) {
                try {
                    JceInputStream jis = new JceInputStream(buffer);
                    jis.setServerEncoding("UTF-8");
                    data.readFrom(jis);
                    result = data;
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Prefetch all resources with which a new splash should be displayed.
     * 
     * @return true if all resource are ready.
     */
    boolean prefetchResources(SplashRsp rsp) {
        boolean ready = true;

        if (rsp == null)
            return false;

        if (rsp.webMode == 1) {
            File file = AppFileHelper.getWebZipFile();
            if (!file.exists()) {
                ResourceTaskListener listener = new ResourceTaskListener(1);
                UrlTask task = new UrlTask(rsp.resourceUrl, listener);
                TaskManager.getInstance().schedule(task);

                ready = false;
            }
        } else {
            if ((rsp.imageData == null || rsp.imageData.length <= 1) && !TextUtils.isEmpty(rsp.resourceUrl)) {
                String bgName = Md5Utils.getMD5(rsp.resourceUrl);
                File bgImage = new File(AppFileHelper.getSplashDir(), bgName);
                if (!bgImage.exists()) {
                    ResourceTaskListener listener = new ResourceTaskListener(0);
                    UrlTask task = new UrlTask(rsp.resourceUrl, listener);
                    TaskManager.getInstance().schedule(task);

                    ready = false;
                }
            }
        }

        // try to download splash buttons if necessary
        if (rsp.buttons != null) {
            for (MTT.SplashButton button : rsp.buttons) {
                if (button != null) {
                    String iconName = Md5Utils.getMD5(button.imageUrl);
                    File iconImage = new File(AppFileHelper.getSplashDir(), iconName);
                    if (!iconImage.exists()) {
                        ResourceTaskListener listener = new ResourceTaskListener(0);
                        UrlTask task = new UrlTask(button.imageUrl, listener);
                        TaskManager.getInstance().schedule(task);

                        ready = false;
                    }
                }
            }
        }

        return ready;
    }

    /**
     * Schedule to clean caches after elapse of give period
     */
    void scheduleCleanup() {
        // splash screen will not appear in further, which means html caches
        // shouldn't appear too
        if (!BrowserFlags.isSplashEnabled()) {
            RoutineDaemon.getInstance().postDelayed(new Runnable() {
                public void run() {
                    cleanupCache();
                }
            }, 5000L);
        }
    }

    /**
     * Cleanup cache resources
     */
    void cleanupCache() {
        try {
            File webDir = AppFileHelper.getSplashWebDir();
            if (webDir.exists()) {
                FileUtils.cleanDirectory(webDir);
                webDir.delete();
            }

            File splashDir = new File(AppFileHelper.getDataDir(), "splash");
            if (splashDir.exists()) {
                FileUtils.cleanDirectory(splashDir);
                splashDir.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Load bitmap from file cache
     * 
     * @param name
     *            the file name
     * @return bitmap loaded from file
     */
    private static Bitmap loadCachedBitmap(String name) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(name)) {
            String id = Md5Utils.getMD5(name);
            File file = new File(AppFileHelper.getSplashDir(), id);
            byte[] buffer = FileUtils.read(file);
            if (buffer == null || buffer.length < 1)
                return null;

            if (BitmapUtils.isWebP(buffer)) {
                bitmap = BitmapDecoder.decode(buffer, buffer.length, Bitmap.Config.ARGB_8888, 1.0f);
            } else {
                try {
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                } catch (OutOfMemoryError error) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Scale bitmap to give size
     * 
     * @param width
     *            the width
     * @param height
     *            the height
     * @param bitmap
     *            the bitmap
     * @param type
     *            the scaling type
     * @return scaled bitmap
     */
    public static SplashData scaleBitmap(int width, int height, Bitmap bitmap, byte type) {
        if (bitmap == null || width <= 0 || height <= 0)
            return null;
        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();
        if (iw <= 0 || ih <= 0)
            return null;

        SplashData data = new SplashData();

        // minus height of bottom bar
        if (!DeviceUtils.hasNavBar()) {
            if (type == 1) {
                height -= getBottomBarHeight();
            } else {
                height -= 0;
            }
        }

        // size already matches
        if (width == iw && height == ih) {
            data.image = bitmap;
            data.paddingX = 0;
            data.paddingY = 0;
            data.imageScale = 1.0f;
            return data;
        }

        Bitmap result = bitmap;
        float dst = (float) width / height;
        float src = (float) bitmap.getWidth() / bitmap.getHeight();
        int dw = 0, dh = 0;
        if (type == 1) {
            if ((dst < src)) {
                data.imageScale = (float) width / bitmap.getWidth();
                dh = (bitmap.getHeight() * width / bitmap.getWidth());
                dw = width;
            } else {
                data.imageScale = (float) height / bitmap.getHeight();
                dw = (int) ((float) bitmap.getWidth() * height / bitmap.getHeight());
                dh = height;
            }
        } else {
            if (dst > src) {
                data.imageScale = (float) width / bitmap.getWidth();
                dh = (bitmap.getHeight() * width / bitmap.getWidth());
                dw = width;
            } else {
                data.imageScale = (float) height / bitmap.getHeight();
                dw = (int) ((float) bitmap.getWidth() * height / bitmap.getHeight());
                dh = height;
            }
        }

        // adjust content rect
        int left = (width - dw) / 2;
        int top = (height - dh) / 2;

        // create new image
        try {
            result = Bitmap.createBitmap(width, height, bitmap.getConfig());
        } catch (Error error) {
            result = bitmap;
        }

        // draw image, only when a new image could be created
        if (result != bitmap) {
            try {
                Canvas canvas = new Canvas(result);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

                Rect srcRect = new Rect();
                Rect dstRect = new Rect();
                Paint paint = new Paint();
                srcRect.set(0, 0, iw, ih);
                dstRect.set(left, top, left + dw, top + dh);

                // original image
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                // fill the margins by stretching the edge pixels
                if (type == 1 && (left != 0 || top != 0)) {

                    srcRect.set(0, 0, 1, ih);
                    dstRect.set(0, top, left, top + dh);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                    srcRect.set(iw - 1, 0, iw, ih);
                    dstRect.set(left + dw, top, width, top + dh);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                    srcRect.set(0, 0, iw, 1);
                    dstRect.set(left, 0, left + dw, top);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                    srcRect.set(0, ih - 1, iw, ih);
                    dstRect.set(left, top + dh, left + dw, height);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                    // augment other four corners
                    srcRect.set(0, 0, 1, 1);
                    dstRect.set(0, 0, left, top);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                    srcRect.set(iw - 1, 0, iw, 1);
                    dstRect.set(left + dw, 0, width, top);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                    srcRect.set(0, ih - 1, 1, ih);
                    dstRect.set(0, top + dh, left, height);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                    srcRect.set(iw - 1, ih - 1, iw, ih);
                    dstRect.set(dw + left, dh + top, width, height);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                    // insurance for bottom gap.
                    if (top < 0) {
                        int gap = (int) (ih * 0.15);
                        int scaledGap = (int) (gap * data.imageScale);

                        srcRect.set(0, ih - gap, iw, ih);
                        dstRect.set(0, height - scaledGap, width, height);
                        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                        srcRect.set(0, ih - gap, 1, ih);
                        dstRect = new Rect(0, height - scaledGap, left, height);
                        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

                        srcRect.set(iw - 1, ih - gap, iw, ih);
                        dstRect.set(width - left, height - scaledGap, width, height);
                        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                    }
                }
            } catch (Error error) {
            }
        }

        // finishing
        data.image = result;
        data.paddingX = left;
        data.paddingY = top;

        return data;
    }

    /**
     * Return height of bottom bar
     * 
     * @return the height
     */
    public static int getBottomBarHeight() {
        return StatusBarController.canUseTint() ? 0 : DeviceUtils.getNavBarHeight();
    }

    /**
     * Return height of title bar
     * 
     * @return the height
     */
    public static int getTopBarHeight() {
        return StatusBarController.canUseTint() ? DeviceUtils.getNavBarHeight() : 0;
    }

    /**
     * Save data into cache file specified by url
     * 
     * @param data
     *            the data
     * @param type
     *            0 for an image, 1 for the web resource zip
     * @param url
     *            the url
     */
    void saveSplashData(byte[] data, int type, String url) {
        if (data == null || data.length < 1)
            return;

        if (type == 0) {
            String name = Md5Utils.getMD5(url);
            if (!(TextUtils.isEmpty(name))) {
                File imageFile = new File(AppFileHelper.getSplashDir(), name);
                FileUtils.save(imageFile, data);
            }
        } else if (type == 1) {
            try {
                File zipFile = AppFileHelper.getWebZipFile();
                FileUtils.save(zipFile, data);

                String md5 = computeSignature(data);
                if (!TextUtils.isEmpty(md5)) {
                    BrowserEngineManager.getInstance().getAppConfig().setSplashMd5(md5);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Listener of splash download task
     */
    private class ResourceTaskListener extends TaskListenerAdapter {
        int mode = 0;

        /**
         * Construct this listener with given mode
         */
        ResourceTaskListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onTaskCompleted(BaseTask task) {
            if (task != null && task instanceof UrlTask) {
                final UrlTask urlTask = (UrlTask) task;
                RoutineDaemon.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        saveSplashData(urlTask.getResponseBody(), mode, urlTask.getUrl());
                    }
                });

            }
            TaskManager.getInstance().unregister(task);
        }

        @Override
        public void onTaskFailed(BaseTask task) {
            TaskManager.getInstance().unregister(task);
        }
    }

    /*=======================================================================================*/
    /*=> Here is code for handling broadcast and ui event                                    */
    /*=======================================================================================*/
    /**
     * Handle some broadcast in this function
     */
    @Override
    public void onBroadcastReceiver(Intent intent) {
        // special case, try to show delayed splash when screen turn on
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            tryShow();
        }
    }

    /**
     * Handle window state change
     */
    @Override
    public void onApplicationState(FunctionWindowManager.AppState state) {
        if (state == FunctionWindowManager.AppState.foreground) {
            tryShow();
        }
    }

    /**
     * Handle page focus state change
     */
    public void onPageFocusChanged(boolean focus) {
        if (controller == null || controller.isSplashReady() == false || controller.isSplashPlaying())
            return;

        if (!focus) {
            if (DialogManagerHelper.getInstance().hasVisibleDialog(false)) {
                controller.pauseHideTimer();
            }
        } else {
            controller.startHideTimer();
        }
    }

    /**
     * Handle window resume
     */
    public void onWindowResumed(boolean checkDialog) {
        // no splash ui available
        if (controller == null || controller.isSplashReady() == false)
            return;

        // dialogs exist
        if (checkDialog && DialogManagerHelper.getInstance().hasVisibleDialog(false))
            return;

        // make special handler for web_view mode
        if (controller.getSplashType() == 4) {
            // hide after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.forceHide();
                }
            }, 300);
        } else {
            controller.startHideTimer();
        }
    }
}
