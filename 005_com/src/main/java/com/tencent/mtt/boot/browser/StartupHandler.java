/*
 * Drives the browser's boot and exit stages from splash, boot and activity callbacks. A core
 * preload (wup config and EngineConfig posted to RoutineDaemon, plus the video dex on its own
 * thread) starts once, from the splash or from boot completion. After boot the first idle moment
 * posts a wider background preload. Exit runs once: it saves config and flags, runs the exit
 * callbacks, closes the databases and sets tasksFinished. statReady is set once stat config
 * settles or when there is no network, and the pending attach check runs once both flags are set.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.base.database.UserDbHelper;
import com.tencent.mtt.base.stat.StatBootstrap;
import com.tencent.mtt.base.stat.StatCache;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatScheduler.WupListener;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.boot.request.RequestScheduler;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.browser.push.tips.ForegroundServiceManager;
import com.tencent.mtt.browser.setting.defaultbrowser.DefaultBrowserGuideManager;
import com.tencent.mtt.browser.shortcut.ShortcutInstaller;
import com.tencent.mtt.browser.shortcut.ShortcutPolicy;
import com.tencent.mtt.browser.video.VideoDexLoader;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.mtt.browser.x5.flowstats.FlowStatistics;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.external.rqd.RqdManager;
import com.tencent.mtt.module.ModuleManager;

public class StartupHandler implements MessageQueue.IdleHandler, PreloadQueue.Listener, BootListener {

    boolean tasksFinished = false;
    boolean statReady = false;

    private boolean coreStarted = false;
    private boolean stageTwoStarted = false;
    private boolean uiStageStarted = false;

    @Override
    public void onSplashShown(final int from) {
        // Only these splash sources start the core preload early. For any other source it starts
        // in onBootCompleted.
        if (from == 6 || from == 4 || from == 2
                || from == 3)
            startCorePreload();
    }

    @Override
    public void onSplashDismissed(final int from) {

    }

    @Override
    public void onPreBoot() {

    }

    @Override
    public void onBootCompleted(final boolean isMain) {
        StatCache.getInstance().recordElapsed();

        // If the splash already started the preload, boot completion instead resumes WUP tasks and
        // flushes the business requests that were held while the splash showed.
        if (!coreStarted) {
            startCorePreload();
        } else {
            resumeRequests();
        }

        EngineConfig.getInstance().onBrowserStarted();

        // queueIdle returns false, so the handler runs once, at the first idle moment after boot.
        Looper.myQueue().addIdleHandler(this);

        BrowserEngineManager.getInstance().getHandler()
                .sendEmptyMessageDelayed(55, 5000);

    }

    private void startCorePreload() {
        // Both onSplashShown and onBootCompleted can call this method, and the flag lets only the
        // first call build and post a queue.
        if (!coreStarted) {
            coreStarted = true;

            PreloadQueue queue = new PreloadQueue();
            queue.setListener(this);

            // The queue loads in insertion order, so on a first launch the wup config loads before
            // EngineConfig; otherwise the order is reversed.
            if (BootController.getInstance().isFirstLaunch()) {
                queue.addTask((Loadable) BrowserEngineManager.getInstance().getWupConfig());
                queue.addTask(EngineConfig.getInstance());
            } else {
                queue.addTask(EngineConfig.getInstance());
                queue.addTask((Loadable) BrowserEngineManager.getInstance().getWupConfig());
            }

            queue.addBackgroundTask(VideoDexLoader.getInstance(BrowserEngineManager.getInstance().getContext()));

            RoutineDaemon.getInstance().post(queue);
            // The video dex loads on its own low-priority thread, in parallel with the posted
            // queue.
            queue.startBackground();
        }
    }

    /**
     * Called on the RoutineDaemon from the idle handler. The queue it builds is posted again as a
     * separate job, so its tasks run after this method returns.
     */
    void startBackgroundPreload() {
        PreloadQueue queue = new PreloadQueue();
        queue.setListener(this);

        queue.addTask((UserDbHelper) UserDbHelper.getInstance());
        queue.addTask((MainDbHelper) MainDbHelper.getInstance());
        queue.addTask(StatBootstrap.getInstance());
        queue.addTask(ForegroundServiceManager.getInstance());
        queue.addTask(EngineConfig.getInstance().getPreloadTask());
        queue.addTask(BeaconManager.getInstance());
        queue.addTask(RqdManager.getInstance());
        queue.addTask(ModuleManager.getInstance());
        queue.addTask(BrowserEngineManager.getInstance().getSecurityManager());
        queue.addTask(BrowserEngineManager.getInstance().getImageCache());
        queue.addTask(StatCache.getInstance());
        
        // The shortcut check is queued only on a non-custom ROM, when neither the app config nor
        // ShortcutPolicy disables shortcuts, and on a first launch. The empty branches just skip
        // it.
        if (!DeviceUtils.isCustomRom()) {

            if (BrowserEngineManager.getInstance().getAppConfig().isShortcutDisabled()) {
                ;
            } else if (ShortcutPolicy.isDisabled()) {
                ;
            } else if (BootController.getInstance().isFirstLaunch()) {
                queue.addTask(new Loadable() {
                    @Override
                    public void load() {
                        ShortcutInstaller.canInstall(null);
                    }
                });
            }
        }

        queue.addTask(DefaultBrowserGuideManager.getInstance());

        RoutineDaemon.getInstance().post(queue);

        // Runs directly and unconditionally, outside the queue and outside the shortcut checks
        // above.
        ShortcutInstaller.addStartupShortcuts();
    }

    private void resumeRequests() {
        WUPTaskProxy.resumeTasks();
        RequestScheduler.getInstance().flushPendingRequests();
    }

    @Override
    public void onTaskLoaded(final Loadable task) {
        // Runs on the loading thread. When the loaded task is an X5CoreEngine off the main thread,
        // it sleeps 3 s, which delays the queue's next task. Any throwable, including an
        // interruption, is ignored.
        if (task instanceof X5CoreEngine) {
            try {
                if (Thread.currentThread() != Looper.getMainLooper().getThread())
                    Thread.sleep(3000);
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Requires both that the exit work has finished and that stat configuration has settled or was
     * not needed.
     */
    public boolean isExitReady() { return statReady && tasksFinished; }

    @Override
    public void onBootReady() {
        startUiStage();
    }

    @Override
    public void onExitRequested() {
        // Makes the exit sequence run only once, however many exit requests arrive.
        if (!stageTwoStarted) {

            stageTwoStarted = true;

            if (AppShutManager.getDelayMs() == 1) {
                PageController page = BrowserEngineManager.getInstance().getActiveTab();
                if (page instanceof WebPageContainer) {
                    ((WebPageContainer) page).onAppExit();
                }
                FlowStatistics.getInstance().showSavedFlowToast();
            }

            // Starts the UI stage here too, so the stat wait begins even if onBootReady never
            // came. If the stage already ran, this call does nothing.
            startUiStage();

            // pick up the pending commits
            BrowserEngineManager.getInstance().getAppConfig().commitAndExitBatch();
            // Persists the cached boot flag bits through BrowserSettings. Nothing is written if
            // they were never loaded.
            BrowserFlags.saveFlags();

            if (VideoPlayerManager.isCreated()) {
                VideoPlayerManager.getInstance().destroyPlayers();
                VideoPlayerManager.getInstance().stopApplication();
                VideoPlayerManager.getInstance().notifyAppExit();
            }

            try {
                // Any exception or error is swallowed so that the remaining exit steps still run.
                BrowserEngineManager.getInstance().setWindowState(2);
            } catch (Exception | Error e) {
            }

            // Exit callbacks run synchronously, before the databases close.
            TaskBatch batch = createExitBatch();
            batch.run();

            // 关闭用户和主数据库
            if (UserDbHelper.isCreated()) {
                try {
                    UserDbHelper.getInstance().closeConnection();
                } catch (Throwable e) {
                }
            }

            if (MainDbHelper.isCreated()) {
                try {
                    MainDbHelper.getInstance().closeConnection();
                } catch (Throwable e) {
                }
            }

            // Set only after both databases are closed. If statReady is still false, the stat
            // listener calls notifyIfReady later.
            tasksFinished = true;

            notifyIfReady();
        }
    }

    public void startUiStage() {
        // Guarded so it runs once, whether reached through onBootReady or onExitRequested.
        if (!uiStageStarted) {
            uiStageStarted = true;
            HomePageView hp = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
            if (hp != null) {
                StartPage sp = hp.getHomeView();
                if (sp != null) {
                    sp.flushPushTasks();
                }
            }

            EngineConfig.getInstance().startDeferredInit();

            //检测是否有网络
            if (BrowserEngineManager.getInstance().getWupNetworking().isConnected()) {
                waitForStatConfig();
            } else {
                // 无网络的情况下，不用等到StatManager就绪
                statReady = true;
            }
        }
    }

    /**
     * statReady is set by any stat config result, as a failed one leaves nothing to wait for (as
     * without a network), and by dev mode.
     */
    private void waitForStatConfig() {
        // Any onResult, successful or not, sets statReady. A dev-mode result sets it only when
        // true.
        WupListener listener = new WupListener() {
            @Override
            public void onResult(final boolean success) {
                statReady = true;
                notifyIfReady();
            }

            @Override
            public void onDevModeResult(final boolean isDevMode) {
                if (isDevMode) {
                    statReady = true;
                    notifyIfReady();
                }
            }
        };
        StatManager2.getInstance().configureWup(true, listener);
    }

    /**
     * Exit callbacks run in this order. VideoPlayerManager is added only if it already exists, so
     * exit never creates it, and TaskBatch drops any null entries.
     */
    public TaskBatch createExitBatch() {
        TaskBatch batch = new TaskBatch();
        batch.addTask(StatManager.getInstance());
        batch.addTask(ForegroundServiceManager.getInstance());
        batch.addTask(BrowserEngineManager.getInstance().getDownloadManager());
        batch.addTask(BrowserEngineManager.getInstance().getMemoryCache());
        batch.addTask(BrowserEngineManager.getInstance().getLocationManager());
        batch.addTask(BrowserEngineManager.getInstance().getWindowManager());
        batch.addTask(FlowStatistics.getInstance());
        batch.addTask(BrowserEngineManager.getInstance().getDataCache());
        batch.addTask(BrowserEngineManager.getInstance().getInputHandler());
        batch.addTask(ModuleManager.getInstance());
        if (VideoPlayerManager.isCreated()) {
            batch.addTask(VideoPlayerManager.getInstance());
        }
        batch.addTask(PluginManager2.getInstance());
        return batch;
    }

    void notifyIfReady() {
        // Both the exit path and the stat callbacks call this method, so checkPendingAttach can
        // run more than once, for example when onResult and onDevModeResult(true) both arrive
        // after exit finished.
        if (isExitReady()) {
            BootController.getInstance().checkPendingAttach();
        }
    }

    @Override
    public void onActivityPause(Activity hostActivity) {
        // Marks the data cache inactive, pauses the home view if one exists, and hides the toolbar
        // while the browser menu is showing.
        BrowserEngineManager.getInstance().getDataCache().setActive(false);

        BrowserTabManager windowMgr = BrowserEngineManager.getInstance().getWindowManager();
        if (windowMgr != null && windowMgr.getTabContainer() != null) {
            StartPage home = windowMgr.getTabContainer().getHomeView();

            if (home != null) {
                home.onPause();
            }
        }

        if (BrowserMenu.isShowing()) {
            BrowserEngineManager.getInstance().setToolbarVisible(false);
        }
    }

    @Override
    public void onActivityStart(Activity hostActivity) {
        // Mirrors onActivityPause by resuming the home view, then resumes the engine config,
        // checks for abnormal-exit recovery and refreshes the settings state.
        BrowserTabManager windowMgr = BrowserEngineManager.getInstance().getWindowManager();
        if (windowMgr != null && windowMgr.getTabContainer() != null) {
            StartPage home = windowMgr.getTabContainer().getHomeView();

            if (home != null) {
                home.onResume();
            }
        }

        EngineConfig.getInstance().onHostResume();

        AbnormalRecoveryManager.getInstance().checkRecovery();

        BrowserEngineManager.getInstance().getSettingsStore().refreshState();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onShutdown() {

    }

    @Override
    public void onConfigChanged(boolean changed) {

    }

    @Override
    public boolean queueIdle() {
        // 空闲时在后台线程加载其余模块
        Runnable run = new Runnable() {
            @Override
            public void run() {
                startBackgroundPreload();
            }
        };
        RoutineDaemon.getInstance().post(run);
        // Returning false removes this idle handler after its first call.
        return false;
    }
}
