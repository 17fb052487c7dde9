/*
 * Singleton that drives the browser's main activity from first start through boot to exit. It
 * holds a state value that goes from -1 to 0 when onActivityStart first runs, to 1 in
 * onLaunchComplete, and to 2 on requestExit. Boot is a chain of main-thread steps: attachActivity
 * records the activity and intent, and onActivityStart resolves a launch mode and builds the main
 * fragment. The engine and window are then created, either at once or when the splash reports it
 * is shown, and window-ready or splash-dismissed leads to completeLaunch and then
 * onLaunchComplete. Intents that arrive before state 1 are parked in LaunchState.pendingIntent;
 * later ones go through handleNewIntent and routeIntent into dispatchIntent, which acts on the
 * stored launch mode.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatCache;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.splash.SplashListener;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.page.BrowserFragment;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.setting.DefaultBrowserSettingView;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

/**
 * 应用启动总控中心
 *
 * 负责协调启动、退出、配置变更和新 Intent 等生命周期事件。
 * 采用单例模式，贯穿应用整个生命周期。
 */
public class BootController {

    /** 单例实例 */
    private static volatile BootController instance = null;

    /** 启动页管理器 */
    SplashManager splashManager = SplashManager.getInstance();

    /** 异常恢复管理器 */
    AbnormalRecoveryManager abnormalRecoveryManager =
            AbnormalRecoveryManager.getInstance();

    /** 当前启动状态快照 */
    public LaunchState launchState = new LaunchState();

    /** 主引擎运行状态：-1=未初始化, 0=初始化中, 1=运行中, 2=退出中 */
    int state = -1;

    /** 窗口是否已就绪 */
    boolean startRequested = false;

    /** 是否处于全屏模式 */
    boolean fullScreen = false;

    /** 状态变更监听 */
    BootListener mStateListener = new StartupHandler();

    /** 主线程 Handler */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Activity 是否已附加 */
    private boolean attached = false;

    /** Set by start(), before any activity of the main window exists. */
    private boolean started = false;

    private BootController() {
    }

    public static BootController getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance, and the second check inside the lock stops two threads that both saw
        // null from making two controllers.
        if (instance == null) {
            synchronized (BootController.class) {
                if (instance == null) {
                    instance = new BootController();
                }
            }
        }
        return instance;
    }

    /**
     * 解析启动 Intent，确定启动模式和参数
     *
     * 根据 Intent 类型和恢复标志，确定最终的启动模式。
     */
    private void resolveLaunchIntent() {
        Intent intent = this.launchState.intent;
        // Settings commits stay suppressed for the whole boot; onLaunchComplete turns suppression
        // off again and commits the editor.
        BrowserSettings.getInstance().setSuppressCommit(true);
        // StartupFlags.hasFlag returns true while bit 4 is still clear in the stored value, so
        // this stays true until onLaunchComplete sets that bit on a first launch.
        this.launchState.firstLaunch = StartupFlags.hasFlag(4);
        // Only a width above 460 counts as wide, so 480 is wide and 360 is not; onLaunchComplete
        // uses this to pick the first-launch splash setting.
        this.launchState.isWide = DeviceUtils.getScreenWidth() > 460;
        // This call may also turn on hardware acceleration for the activity's window.
        this.launchState.applyFullScreen = BootIntentUtils.applyFullScreenFlag(this.launchState.activity);
        int launchMode = BootIntentUtils.getIntentType(intent);
        boolean relaunch = BootIntentUtils.isRelaunchFlags(intent);
        // An intent with a non-MAIN action that is not a relaunch from history, such as
        // ACTION_VIEW with a URL, opens its content at once with no crash recovery and no splash.
        // Plain launches and relaunches take the else branch.
        if (!BootIntentUtils.isPlainLaunch(intent) && !relaunch) {
            this.abnormalRecoveryManager.skipRecovery();
            this.splashManager.skipSplash();
        } else {
            this.abnormalRecoveryManager.checkRecovery(intent);
            // A pending recovery overrides the intent's own mode with 19 and keeps the recovery
            // URL for later.
            if (this.abnormalRecoveryManager.isRecovering()) {
                this.launchState.pendingUrl = this.abnormalRecoveryManager.getRecoveryUrl();
                launchMode = 19;
            } else {
                // A plain launch (mode 0) with a configured home page, while isHomePage() is
                // false, queues that URL and switches to mode 20; dispatchIntent later posts it.
                if (launchMode == 0) {
                    String homePage = BrowserSettings.getInstance().getHomePage();
                    if (!TextUtils.isEmpty(homePage) && !BrowserSettings.getInstance().isHomePage()) {
                        this.launchState.pendingUrl = homePage;
                        launchMode = 20;
                    }
                }
                // setAction returns the same Intent, so launchState.intent still holds the
                // caller's object, now with a MAIN action.
                if (intent != null && !relaunch && this.splashManager.isSplashPending()) {
                    this.launchState.intent = intent.setAction("android.intent.action.MAIN");
                }
            }
        }
        // initEngineAndWindow and dispatchIntent both read the mode chosen here.
        setLaunchMode(launchMode);
    }

    /**
     * Called by the launcher activity before the main activity starts. Boot counts as started
     * from here on. MainActivity runs boot whether or not this ran (a notification tap starts it
     * directly); only while exiting does it restart the process instead.
     */
    public void start() {
        if (!this.started) {
            this.started = true;
            this.mStateListener.onPreBoot();
        }
    }

    public boolean isStarted() {
        return this.started;
    }

    /** Keys go to the page only while running; during boot and exit they are dropped. */
    public boolean isKeyEventEnabled() {
        return isRunning();
    }

    /** The user started something (a URL, a menu action) while the splash may still be up: it goes. */
    public void notifyUserAction() {
        if (isSplashActive()) {
            this.splashManager.getController().forceHide();
        }
    }

    /** 是否已完成初始化 */
    public boolean isInitialized() {
        // True in states 0, 1 and 2, that is, any time after startIfIdle has run.
        return this.state > -1;
    }

    /** The boot state: -1 not started, 0 booting, 1 running, 2 exiting. */
    public int getStartState() {
        return this.state;
    }

    /** 是否正在运行中 */
    public boolean isRunning() {
        return this.state == 1;
    }

    /** 是否处于空闲状态 */
    public boolean isIdle() {
        return this.state == -1;
    }

    /** 是否为首次启动 */
    public boolean isFirstLaunch() {
        return this.launchState.firstLaunch;
    }

    /** 启动页是否正在展示 */
    public boolean isSplashActive() {
        return this.splashManager.getController().isShowing();
    }

    /** 窗口是否已就绪 */
    public boolean isStartRequested() {
        return this.startRequested;
    }

    /**
     * 设置全屏模式
     * @param fullScreen 是否全屏
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * 若尚未初始化，则启动引擎
     */
    private void startIfIdle() {
        // Only the first call moves state from -1 to 0 and builds the main fragment.
        if (this.state <= -1) {
            this.state = 0;
            showMainFragment();
        }
    }

    /**
     * 创建并展示主页 Fragment
     */
    public void showMainFragment() {
        // Needs attachActivity to have set launchState.activity and the main fragment first. The
        // view is built before the fragment is added, so the fragment gets the container that
        // createMainView returns.
        QbActivityBase activity = this.launchState.activity;
        View mainView = createMainView(activity);
        FunctionWindowHost functionWindowHost = FunctionWindowHost.getInstance();
        BrowserFragment mainFragment = functionWindowHost.getMainFragment();
        mainFragment.setContentView(mainView);
        mainFragment.setWindowId(100);
        activity.addFragment(mainFragment, false);
    }

    /**
     * 根据启动页配置创建主视图
     *
     * @param context 上下文
     * @return 主内容容器
     */
    private View createMainView(Context context) {
        BrowserTabManager windowManager = BrowserEngineManager.getInstance().getWindowManager();
        // The container is ensured first and returned at the end, whether or not a splash was
        // shown.
        windowManager.ensureContentContainer(context);
        boolean okToStart = true;
        // If the splash is wanted and shows, engine setup waits for SplashCallback.onShown. If it
        // is not wanted, or show() returns false, setup runs here.
        if (this.splashManager.shouldShowSplash()) {
            okToStart = !tryShowSplash(context);
        }
        if (okToStart) {
            initEngineAndWindow();
        }
        return windowManager.getContentContainer();
    }

    /**
     * 尝试显示启动页
     *
     * @param context 上下文
     * @return true 表示启动页已显示
     */
    private boolean tryShowSplash(Context context) {
        // The callback posts the splash's shown and dismissed events back to the main handler.
        SplashCallback splashListener = new SplashCallback();
        return this.splashManager.getController().show(context, splashListener);
    }

    /**
     * 初始化引擎和窗口实例
     */
    private void initEngineAndWindow() {
        // Batched config and deferred prefs commits last for the whole boot; onLaunchComplete ends
        // them with commitAndExitBatch and flushEditor.
        BrowserEngineManager.getInstance().getAppConfig().setBatchMode(true);
        BrowserEngineManager.getInstance().getPrefsStore().setDeferCommit(true);
        BrowserEngineManager.getInstance().initSettings();
        BrowserEngineManager.getInstance().getFeatureSettings().refreshAllOrientations();
        BrowserTabManager windowManager = BrowserEngineManager.getInstance().getWindowManager();
        WindowReadyListener readyListener = new WindowReadyListener();
        // Modes 0, 1 and 2 give true. In that case the tab container is not handed the launch
        // intent, and the intent is opened by dispatchIntent from completeLaunch instead.
        boolean splashHandled = BootIntentUtils.isSplashExempt(this.launchState.launchMode, this.launchState.intent);
        // The source code is 3 only for mode 3 with a fromWhere extra of 124, else 1.
        // readyListener later leads to onWindowReady.
        windowManager.createWindowWithListener(splashHandled,
                BootIntentUtils.getSourceCode(this.launchState.launchMode, this.launchState.intent),
                readyListener);
        if (!splashHandled) {
            // For other modes the tab container opens the intent itself and is told whether a
            // crash recovery is in progress.
            windowManager.getTabContainer().handleIntent(this.launchState.intent, this.abnormalRecoveryManager.isRecovering());
        }
        BrowserEngineManager.getInstance().initHandler();
    }

    /**
     * 处理启动页事件
     *
     * @param stage 事件阶段
     */
    void handleSplashEvent(int stage) {
        // The listener hears every stage but 7; the engine and window are created for every stage.
        if (stage != 7) {
            this.mStateListener.onSplashShown(stage);
        }
        initEngineAndWindow();
    }

    /**
     * 处理启动页关闭事件
     *
     * @param stage 关闭阶段
     */
    void handleSplashDismiss(int stage) {
        // Same rule on dismissal: stage 7 skips the listener, and completeLaunch runs for every
        // stage but returns at once if state is already 1.
        if (stage != 7) {
            this.mStateListener.onSplashDismissed(stage);
        }
        completeLaunch();
    }

    /**
     * 窗口就绪回调处理
     *
     * 启动页仍在展示时通知启动页，否则直接完成启动。
     */
    void onWindowReady() {
        // While booting with the splash up, the splash controller is told, and boot then completes
        // on its dismiss callback. With no splash, boot completes here. Once running, only the
        // flag is set.
        this.startRequested = true;
        if (!isRunning()) {
            if (isSplashActive()) {
                this.splashManager.getController().onSplashEvent();
            } else {
                completeLaunch();
            }
        }
    }

    /**
     * 完成启动流程
     */
    void completeLaunch() {
        // Returns at once when state is already 1. State becomes 1 only inside the posted
        // onLaunchComplete, whose own check keeps its work to a single run.
        if (!isRunning()) {
            applyWindowFlags();
            boolean abnormalFlag = handleAbnormalRecovery();
            if (this.launchState.launchMode == 0) {
                // For mode 0 the stat type is 4 when a recovery was carried out, else 1.
                StatCache.getInstance().setType(abnormalFlag ? 4 : 1);
            }
            // The launch intent is opened according to launchState.launchMode as resolved in
            // resolveLaunchIntent.
            dispatchIntent(this.launchState.intent);
            if (this.launchState.firstLaunch) {
                BrowserEngineManager.getInstance().getAppConfig().clearUpdateFlags();
            }
            this.mStateListener.onBootReady();
            // The final step is posted, so it runs after the messages already queued on the main
            // looper.
            this.mainHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    onLaunchComplete();
                }
            });
        }
    }

    /**
     * 启动完成后的处理
     */
    void onLaunchComplete() {
        // This is the splash setting stored on a first launch: 1 by default, 0 on a wide screen,
        // so a width of 480 gives 0 and 360 gives 1.
        int launchFlag = 1;
        // The body runs once; later calls see state 1 and return.
        if (this.state != 1) {
            this.state = 1;
            BrowserEngineManager engineInstance = BrowserEngineManager.getInstance();
            PublicSettings publicSettings = engineInstance.getAppConfig();
            engineInstance.getEngineHelper().attach(FunctionWindowManager.getInstance().getMainActivity());
            if (this.launchState.firstLaunch) {
                // Setting bit 4 makes StartupFlags.hasFlag(4) false from now on, so the next boot
                // is not a first launch.
                StartupFlags.addFlag(4);
                publicSettings.setFirstBootTime(System.currentTimeMillis());
                publicSettings.setHasReportLauncherPkgName(false);
                publicSettings.setLauncherPkgName("");
                if (getInstance().launchState.isWide) {
                    launchFlag = 0;
                }
                if (launchFlag != BrowserSettings.getInstance().getSplash()) {
                    BrowserSettings.getInstance().setSplash(launchFlag);
                }
            }
            // StartupFlags is unlocked and written back. Then the batched config, deferred prefs,
            // flags and suppressed settings started during boot are written out, in that order.
            StartupFlags.resetFlags();
            publicSettings.commitAndExitBatch();
            engineInstance.getPrefsStore().flushEditor();
            BrowserFlags.saveFlags();
            BrowserSettings.getInstance().setSuppressCommit(false);
            BrowserSettings.getInstance().commitEditor();
            this.splashManager.onBootFinished();
            // An intent parked by handleNewIntent during boot is cleared before dispatch. It then
            // runs under its own launch mode, which replaces the boot's mode.
            Intent pending = this.launchState.pendingIntent;
            if (pending != null) {
                this.launchState.pendingIntent = null;
                setLaunchMode(BootIntentUtils.getIntentType(pending));
                dispatchIntent(pending);
            }
            this.mStateListener.onBootCompleted(this.launchState.firstLaunch);
        }
    }

    /**
     * 异常恢复处理
     *
     * @return 是否执行了异常恢复
     */
    private boolean handleAbnormalRecovery() {
        // Returns true only when a recovery was in progress and was carried out; otherwise any
        // leftover recovery data is dropped. The memory cache is cleared when there is neither an
        // abnormal record nor a pending one.
        boolean abnormalFlag = false;
        if (this.abnormalRecoveryManager.isRecovering()) {
            this.abnormalRecoveryManager.doRecovery();
            StatManager2.getInstance().reportUserBehavior("H128");
            abnormalFlag = true;
        } else if (this.abnormalRecoveryManager.hasRecoveryData()) {
            this.abnormalRecoveryManager.clearRecoveryData();
        }
        if (!this.abnormalRecoveryManager.hasAbnormalRecord() && !this.abnormalRecoveryManager.hasPendingRecord()) {
            BrowserEngineManager.getInstance().getMemoryCache().clear();
        }
        return abnormalFlag;
    }

    /**
     * 应用窗口标志
     */
    private void applyWindowFlags() {
        // Flag 16 is added to or removed from the main window, following the hide-bottom setting.
        // Without a main activity, only the orientation refresh runs.
        Activity activity = FunctionWindowManager.getInstance().getMainActivity();
        if (activity != null) {
            FullscreenManager layoutHelper = BrowserEngineManager.getInstance().getWidgetManager();
            Window window = activity.getWindow();
            if (BrowserSettings.getInstance().isHideBottom()) {
                layoutHelper.addFlag(window, 16);
            } else {
                layoutHelper.removeFlag(window, 16);
            }
        }
        BrowserEngineManager.getInstance().getFeatureSettings().refreshAllOrientations();
    }

    /**
     * 根据启动模式分发 Intent
     *
     * @param intent 要分发的 Intent
     */
    void dispatchIntent(Intent intent) {
        BrowserEngineManager browserEngineManager = BrowserEngineManager.getInstance();
        // The switch acts on the stored launch mode, not on the intent's action, so callers set
        // the mode first. Modes other than 0 to 4 and 20 do nothing.
        switch (this.launchState.launchMode) {
            case 0:
                if (intent != null && "android.intent.action.SEND".equalsIgnoreCase(intent.getAction())) {
                }
                // Mode 0 only records start type 0.
                browserEngineManager.getWupConfig().setStartType((byte) 0);
                return;
            case 1:
                DownloadManager2 downloadManager = BrowserEngineManager.getInstance().getDownloadManager();
                // With download tasks already loaded, an intent with a "method" extra goes to the
                // download handler, and any other intent opens function window 102. When tasks are
                // not loaded, they are loaded first and the intent goes to the handler.
                if (downloadManager.isLoaded()) {
                    if (!TextUtils.isEmpty(intent.getStringExtra("method"))) {
                        DownloadManager2.handleDownloadIntent(intent);
                        return;
                    } else {
                        FunctionWindowHost.getInstance().restoreMainFragments();
                        FunctionWindowManager.getInstance().startWindow(102);
                        return;
                    }
                }
                downloadManager.loadTasks();
                DownloadManager2.handleDownloadIntent(intent);
                return;
            case 2:
                // Mode 2 only calls onIdle, and only once downloads are loaded.
                if (BrowserEngineManager.getInstance().getDownloadManager().isLoaded()) {
                    browserEngineManager.onIdle();
                    return;
                }
                return;
            case 3: {
                // Window flag is 6 when a full-screen request is set, else 1. The request is
                // cleared after this dispatch, so it applies to one intent only.
                int windowFlag = !this.fullScreen ? 1 : 6;
                FunctionWindowManager windowManager = FunctionWindowManager.getInstance();
                IntentRouter intentRouterEx = IntentRouter.getInstance();
                intentRouterEx.handleIntent(windowManager.getMainActivity(), intent, windowFlag, true);
                StatCache.getInstance().setType(3);
                setFullScreen(false);
                return;
            }
            case 4:
                if (intent != null) {
                    // Rewriting the data and the mode changes launchState for later callers; this
                    // call still finishes along the mode 4 path.
                    if (BootIntentUtils.isLauncherHome(intent.getDataString())) {
                        intent.setData(Uri.parse("qb://home"));
                        setLaunchMode(0);
                    }
                    if (intent.getBooleanExtra("self_request", false)) {
                        setLaunchMode(0);
                    }
                    // Same full-screen rule as mode 3, but with 0 instead of 1 when not full
                    // screen.
                    int windowFlag = !this.fullScreen ? 0 : 6;
                    FunctionWindowManager windowManager = FunctionWindowManager.getInstance();
                    IntentRouter intentRouterEx = IntentRouter.getInstance();
                    intentRouterEx.handleIntent(windowManager.getMainActivity(), intent, windowFlag, true);
                    BrowserWindowManager.getInstance().onOpenFromExternal();
                    BrowserEngineManager.getInstance().getInputHandler().hideOverlay();
                    StatCache.getInstance().setType(2);
                    setFullScreen(false);
                    return;
                }
                return;
            case 20:
                // Mode 20 posts the home page URL queued in resolveLaunchIntent; an empty URL
                // posts nothing.
                String url = this.launchState.pendingUrl;
                if (!TextUtils.isEmpty(url)) {
                    BrowserEngineManager.getInstance().postMessageWithArg(url, (byte) 125, 1);
                }
                setFullScreen(false);
                return;
            default:
                return;
        }
    }

    /**
     * 设置启动模式
     *
     * @param mode 启动模式值
     */
    private void setLaunchMode(int mode) {
        this.launchState.launchMode = mode;
    }

    /** 获取当前启动模式 */
    public int getLaunchMode() {
        return this.launchState.launchMode;
    }

    /** 重置启动模式 */
    public void resetLaunchMode() {
        setLaunchMode(0);
    }

    /** 是否正在退出 */
    public boolean isExiting() {
        return this.state == 2;
    }

    /**
     * 请求退出应用
     *
     * 将状态置为退出中，并在主线程执行退出操作。
     */
    public void requestExit() {
        // Only the first request moves state to 2. The exit is posted, so even with a 0 ms delay
        // it runs after the current main-thread work.
        if (!isExiting()) {
            this.state = 2;
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performExit();
                }
            }, 0L);
        }
    }

    /**
     * 执行退出操作
     */
    void performExit() {
        // A delay value of 1 resets the shut state to 0 before exit begins.
        if (AppShutManager.getDelayMs() == 1) {
            AppShutManager.setShutState(0);
        }
        // The 2-second callback is set up before the activity is finished. onActivityAttached runs
        // its body only once, so the later of the two calls returns at once.
        scheduleAttachCallback();
        this.abnormalRecoveryManager.onExit();
        this.mStateListener.onExitRequested();
        MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
        if (mainActivity != null) {
            mainActivity.finish();
        }
        // The shutdown steps run right after finish(), without waiting for the delayed callback.
        onActivityAttached(null);
    }

    /**
     * 退出时的收尾处理，只执行一次
     *
     * @param activity 当前 Activity
     */
    public void onActivityAttached(Activity activity) {
        // The attached flag makes this a one-time shutdown: shut state 1, recovery shutdown, delay
        // set to 2 unless it is 1, listener notice, engine detach, then the exit check.
        if (!this.attached) {
            this.attached = true;
            AppShutManager.setShutState(1);
            this.abnormalRecoveryManager.onShutdown();
            if (AppShutManager.getDelayMs() != 1) {
                AppShutManager.setDelayMs(2);
            }
            this.mStateListener.onShutdown();
            // A failing detach is swallowed, so checkPendingAttach still runs.
            try {
                FunctionWindowManager functionWindowManager = FunctionWindowManager.getInstance();
                BrowserEngineManager.getInstance().getEngineHelper().detach(functionWindowManager.getMainActivity());
            } catch (Exception e) {
            }
            checkPendingAttach();
        }
    }

    /**
     * 检查是否需要执行延迟的退出处理
     */
    public void checkPendingAttach() {
        // The cast requires mStateListener to be a StartupHandler. App exit is posted only when
        // the listener reports ready and shutdown has run; otherwise nothing is posted, and
        // another call is needed once both hold.
        if (((StartupHandler) this.mStateListener).isExitReady() && this.attached) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppShutManager.onAppExit();
                }
            });
        }
    }

    /**
     * 安排延迟的退出收尾回调
     */
    void scheduleAttachCallback() {
        // After 2000 ms, onActivityAttached is called with the main activity if one still exists.
        AppShutManager.delayedExit();
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
                if (mainActivity != null) {
                    onActivityAttached(mainActivity);
                }
            }
        }, 2000L);
    }

    /**
     * 将 Activity 附加到引擎管理器
     *
     * @param activity 应用 Activity
     */
    public void attachActivity(QbActivityBase activity) {
        // Each attach replaces the main fragment with a new one that carries the activity's
        // intent; showMainFragment adds it later.
        this.launchState.activity = activity;
        this.launchState.intent = activity.getIntent();
        BrowserFragment browserFragment = new BrowserFragment();
        browserFragment.setIntent(activity.getIntent());
        FunctionWindowHost.getInstance().setMainFragment(browserFragment);
        // A main activity made anew while the browser runs brings its intent, as onNewIntent does.
        if (isRunning()) {
            // newTask is true when the intent carries FLAG_ACTIVITY_NEW_TASK.
            handleNewIntent(activity.getIntent(), (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    /**
     * Activity 启动时的处理
     *
     * @param activity 启动的 Activity
     */
    public void onActivityStart(Activity activity) {
        // On the first start, the launch mode is resolved before the fragment is built. While
        // running, only the listener hears of the start; starts during boot or exit are ignored.
        if (!isInitialized()) {
            resolveLaunchIntent();
            startIfIdle();
        } else if (isRunning()) {
            this.mStateListener.onActivityStart(activity);
        }
    }

    /**
     * Activity 暂停时的处理
     *
     * @param activity 暂停的 Activity
     */
    public void onActivityPause(Activity activity) {
        // Pauses are passed on only while running.
        if (isRunning()) {
            this.abnormalRecoveryManager.onActivityPause();
            this.mStateListener.onActivityPause(activity);
        }
    }

    /** A splash still up when the main activity stops is taken down. */
    public void onActivityStop(Activity activity) {
        if (isSplashActive()) {
            this.splashManager.getController().forceHide();
        }
    }

    /** The splash's hide timer follows the window focus once boot has finished. */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (isRunning()) {
            this.splashManager.onPageFocusChanged(hasFocus);
        }
    }

    /**
     * Activity 销毁时的处理
     *
     * @param activity 销毁的 Activity
     */
    public void onActivityDestroy(Activity activity) {
        this.splashManager.setActivityDestroyed(true);
    }

    /**
     * 配置变更时的处理
     *
     * @param changed 是否有配置变更
     */
    public void onConfigChanged(boolean changed) {
        // While running, a real change with a main activity present redraws the tab container. The
        // splash manager is told in every state.
        if (isRunning()) {
            if (changed && FunctionWindowManager.getInstance().getMainActivity() != null) {
                BrowserTabManager windowManager = BrowserEngineManager.getInstance().getWindowManager();
                if (windowManager.getTabContainer() != null) {
                    windowManager.getTabContainer().invalidate();
                }
            }
            this.mStateListener.onConfigChanged(changed);
        }
        this.splashManager.onConfigChanged(changed);
    }

    /**
     * 处理新传入的 Intent
     *
     * @param intent 新的 Intent
     * @param newTask 是否为新任务
     */
    public void handleNewIntent(Intent intent, boolean newTask) {
        // Null intents are ignored. The rest split by state: not yet initialized, initialized but
        // not running, running with an internal URL, and running with anything else.
        if (intent != null) {
            boolean relaunch = BootIntentUtils.isRelaunchFlags(intent);
            // Before boot begins, the splash is skipped. A non-plain, non-relaunch intent also
            // skips recovery and replaces the launch intent, so resolveLaunchIntent sees it. Other
            // intents are dropped here.
            if (!isInitialized()) {
                this.splashManager.skipSplash();
                if (!relaunch && !BootIntentUtils.isPlainLaunch(intent)) {
                    this.abnormalRecoveryManager.skipRecovery();
                    this.launchState.intent = intent;
                    return;
                }
                return;
            }
            // During boot or exit the splash is taken down and the intent is parked. A newer
            // intent overwrites an older one, and onLaunchComplete dispatches whatever is parked.
            if (!isRunning()) {
                if (isSplashActive()) {
                    this.splashManager.getController().forceHide();
                }
                this.launchState.pendingIntent = intent;
                return;
            }
            String url = intent.getDataString();
            // Internal URLs go straight to the router with window flag 2, skipping routeIntent and
            // the listener.
            if (IntentRouter.isInternalUrl(url)) {
                IntentRouter intentRouterEx = IntentRouter.getInstance();
                FunctionWindowManager windowManager = FunctionWindowManager.getInstance();
                intentRouterEx.handleIntent(windowManager.getMainActivity(), intent, 2, newTask);
                return;
            }
            routeIntent(intent);
            this.mStateListener.onNewIntent(intent);
        }
    }

    /**
     * 路由传入的 Intent 到对应处理器
     *
     * @param intent 要路由的 Intent
     */
    private void routeIntent(Intent intent) {
        // A non-plain intent sets the launch mode from getIntentType, unless it is a
        // default-browser result (mode 14) or the refresh action; both of those end here without a
        // dispatch.
        if (!BootIntentUtils.isPlainLaunch(intent)) {
            if (DefaultBrowserSettingView.handleDefaultBrowserResult(intent)) {
                setLaunchMode(14);
                return;
            }
            BrowserEngineManager browserEngineManager = BrowserEngineManager.getInstance();
            String action = intent.getAction();
            if ("com.tencent.mtt.intl.action.REFRESH".equalsIgnoreCase(action)) {
                browserEngineManager.getHandler().sendEmptyMessage(55);
                browserEngineManager.postWindowStateChange();
                return;
            }
            setLaunchMode(BootIntentUtils.getIntentType(intent));
        }
        String action = intent.getAction();
        // A MAIN intent with an extractable URL resets the mode from getIntentType, which gives 0
        // for the MAIN action. A plain intent that meets neither case is dispatched under the
        // previous mode.
        if ("android.intent.action.MAIN".equalsIgnoreCase(action)
                && IntentRouter.extractUrl(intent) != null) {
            setLaunchMode(BootIntentUtils.getIntentType(intent));
        }
        dispatchIntent(intent);
    }

    /** 窗口就绪回调 */
    class WindowReadyListener implements HomePageView.OnReadyCallback {
        WindowReadyListener() {
        }

        @Override // com.tencent.mtt.browser.page.HomePageView.OnReadyCallback
        public void onReady() {
            // Posting moves onWindowReady onto the main thread, whatever thread reports readiness.
            BootController.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onWindowReady();
                }
            });
        }
    }

    /** 启动页事件回调 */
    class SplashCallback implements SplashListener {
        SplashCallback() {
        }

        @Override // com.tencent.mtt.boot.browser.splash.SplashListener
        public void onShown(final int stage) {
            // Both splash events are posted to the main thread, so engine setup and completeLaunch
            // run there.
            BootController.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSplashEvent(stage);
                }
            });
        }

        @Override // com.tencent.mtt.boot.browser.splash.SplashListener
        public void onDismissed(final int stage) {
            BootController.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSplashDismiss(stage);
                }
            });
        }
    }

    /**
     * Mutable boot data shared by BootController and BootIntentUtils.getOpenType; launchMode stays
     * 9 until resolveLaunchIntent sets it.
     */
    public static class LaunchState {
        /** 载体 Activity */
        public QbActivityBase activity = null;

        /** 当前启动 Intent */
        public Intent intent = null;

        /** 因启动未完成而推迟的 Intent */
        public Intent pendingIntent = null;

        /** 启动模式 */
        int launchMode = 9;

        /** 是否为首次启动 */
        boolean firstLaunch = false;

        /** 是否为宽屏设备 */
        public boolean isWide = false;

        /** 是否开启了硬件加速 */
        public boolean applyFullScreen = true;

        /** 待打开的 URL */
        public String pendingUrl = null;
    }
}
