/*
 * Drives a deep-link helper flow for a web view. On request it either downloads and opens an APK,
 * or waits for a named app. It then watches which app is in front and overlays a status-bar-sized
 * strip on that app, offering a way back to the browser. Calls from the web view (startDownload,
 * startThirdPartyApp) and broadcasts are turned into Handler messages on the main looper, and
 * handleMessage dispatches them by code. When the awaited package is installed it opens
 * JumpActivity, whose ok or cancel broadcast comes back here. removeBar() unregisters the
 * listeners and resets the cached state, so a later request starts fresh.
 */
package com.tencent.mtt.browser.qbbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.boot.function.IntentDispatcherActivity;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.external.monitor.ForegroundAppMonitor;
import com.tencent.mtt.intl.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkUIClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QbBarController implements Handler.Callback, BroadcastListener, ForegroundAppMonitor.ForegroundListener, IX5DeeplinkUIClient {
    /**
     * Tip text from the last startDownload call. It is copied into the install message so the jump
     * dialog can name the link.
     */
    String linkTips;
    /**
     * Package the flow is waiting for: its install opens the jump dialog, and its coming to the
     * front shows the bar. removeBar clears it.
     */
    String pendingPackage;

    /**
     * Tag from startDownload, handed back to the web view when the user confirms the jump (message
     * 4).
     */
    Object callbackTag;

    // 0: no swipe yet, 2: swiped up, 3: swiped down
    int swipeState = 0;
    /**
     * Vertical distance the bar slides during the show and hide animations.
     */
    private final int slideOffset = ResourceUtils.getDimensionPixelSize(R.dimen.dp_22);
    LinearLayout container;
    StatusBarView barView;

    IX5WebView webView;
    /**
     * Last shown network type, battery status and level, so updates repaint only on a change.
     * removeBar resets them to these starting values.
     */
    private int lastNetworkType = -1;
    private int batteryStatus = 3;
    private int batteryLevel = 100;

    /**
     * Bound to the main looper with this as callback, so every message code below runs in
     * handleMessage on the main thread.
     */
    Handler handler;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * True while the bar is up for pendingPackage. onTopPackageChanged uses it to choose between
     * show and hide.
     */
    boolean shown = false;

    public QbBarController(IX5WebView webView) {
        this.webView = webView;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * With force set or no bar view, the window is removed at once. Otherwise the bar fades to
     * half alpha while sliding up by slideOffset over 400 ms, then is removed when the animation
     * ends. If a view Animation is already running, the bar is removed immediately instead.
     */
    public void hide(boolean force) {
        if (barView == null || force) {
            removeBar();
            return;
        }

        Animation lastAnimation = barView.getAnimation();
        if (lastAnimation == null || !lastAnimation.hasStarted() || lastAnimation.hasEnded()) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(barView, "alpha", new float[]{1f, 0.5f});
            ObjectAnimator transAnimator = ObjectAnimator.ofFloat(barView, "translationY", new float[]{0f, -slideOffset});
            AnimatorSet set = new AnimatorSet();
            set.playTogether(alphaAnimator, transAnimator);
            set.setDuration(400);
            set.start();
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    removeBar();
                }
            });

        } else {
            removeBar();
        }
    }

    /**
     * Undoes what show and the registration steps set up: both listeners, the overlay view, the
     * target package and the cached status values. removeView throws for a view that is not
     * attached, and that is swallowed here.
     */
    void removeBar() {
        BrowserEngineManager.getInstance().getEngineHelper().removeBroadcastListener(this);
        ForegroundAppMonitor.getInstance().removeListener(this);

        WindowManager windowManager = (WindowManager) MttApplication.sContext.getSystemService(Context.WINDOW_SERVICE);
        if (container != null && windowManager != null) {
            try {
                windowManager.removeView(container);
            } catch (Throwable ignore) {
            }
        }
        pendingPackage = null;
        shown = false;
        lastNetworkType = -1;
        batteryStatus = 3;
        batteryLevel = 100;
    }

    @SuppressWarnings("ResourceType")
    public void show() {
        // Any earlier overlay is removed first, so calling show again replaces the window instead
        // of stacking a second one.
        WindowManager windowManager = (WindowManager) MttApplication.sContext.getSystemService(Context.WINDOW_SERVICE);
        if (container != null && windowManager != null) {
            try {
                windowManager.removeView(container);
            } catch (Throwable ignore) {
            }
        }
        // The strip is exactly as tall as the system status bar.
        int height = DeviceUtils.getStatusBarHeight();
        container = new LinearLayout(MttApplication.sContext);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundColor(0);
        barView = new StatusBarView(MttApplication.sContext);

        // Battery starts at a placeholder 50 percent, and the cache is set to match. With status
        // unchanged, a first broadcast of 52 differs by only 2 and does not repaint; 55 would.
        barView.setBatteryLevel(50, false);
        batteryLevel = 50;

        String time = timeFormat.format(new Date(System.currentTimeMillis()));
        barView.setTimeText(time);
        container.addView(barView);
        // Message 6 sets the network icon after the view exists. Because lastNetworkType is -1
        // here, that first refresh always sets an icon.
        handler.sendEmptyMessage(6);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                height,
                2010,
                262440,
                1);

        // A vertical drag longer than half the bar height counts as a swipe. For example, a 72 px
        // bar gives a 36 px threshold.
        final int threshold = height / 2;
        container.setOnTouchListener(new View.OnTouchListener() {
            float downY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each touch sequence starts unclassified.
                        swipeState = 0;
                        downY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = motionEvent.getY() - downY;

                        // Once a move passes the threshold, the direction is recorded. Moving back
                        // inside the threshold does not clear it; only a new ACTION_DOWN does.
                        if (Math.abs(y) > threshold) {
                            if (y > 0) {
                                swipeState = 3;
                            } else {
                                swipeState = 2;
                            }
                        }

                        // While the gesture counts as a downward swipe, every move event asks the
                        // system to expand the notification panel.
                        if (swipeState == 3) {
                            expandStatusBar();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, a downward swipe just leaves the panel open and an upward
                        // swipe dismisses the bar. A tap without a swipe also dismisses it, then
                        // starts the browser's dispatcher activity in a new task.
                        if (swipeState == 3) {
                            break;
                        } else if (swipeState == 2) {
                            hide(false);
                            StatManager2.getInstance().reportUserBehavior("AWND208");
                            break;
                        }

                        hide(false);
                        Intent intent = new Intent(MttApplication.sContext, IntentDispatcherActivity.class);
                        intent.setPackage("com.tencent.mtt.intl");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MttApplication.sContext.startActivity(intent);
                        StatManager2.getInstance().reportUserBehavior("AWND204");
                        break;
                }

                return true;
            }
        });
        windowManager.addView(container, params);
        params.y = -99999;
        windowManager.updateViewLayout(container, params);

        // Entry animation mirrors hide: from half alpha, slideOffset above its place, down to full
        // opacity in 400 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(barView, "alpha", new float[]{0.5f, 1f});
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(barView, "translationY", new float[]{-slideOffset, 0});
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnimator, transAnimator);
        set.setDuration(400);
        set.start();
        StatManager2.getInstance().reportUserBehavior("AWND203");
    }

    /**
     * Opens the notification panel by reflection on the hidden StatusBarManager. It calls expand()
     * up to Jelly Bean (API 16) and expandNotificationsPanel() after that. Any failure, such as a
     * missing method or permission, is swallowed so touch handling continues.
     */
    public void expandStatusBar() {
        int ver = Build.VERSION.SDK_INT;
        try {
            Object statusBarObj = MttApplication.sContext.getSystemService("statusbar");
            Class statusbarManager = Class.forName("android.app.StatusBarManager");
            if (statusBarObj != null) {
                Method expandMethod = ver <= Build.VERSION_CODES.JELLY_BEAN ? statusbarManager.getMethod("expand") : statusbarManager.getMethod("expandNotificationsPanel");
                expandMethod.setAccessible(true);
                expandMethod.invoke(statusBarObj);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        if (intent != null) {
            // Battery and connectivity broadcasts refresh the strip, and screen-off removes it
            // with no animation. An install matching pendingPackage schedules the jump dialog.
            // JumpActivity's results become messages 4 and 5.
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                onBatteryChanged(intent.getExtras());
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                updateNetworkType();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                hide(true);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                try {
                    String pkg = intent.getDataString();
                    if (!TextUtils.isEmpty(pkg)) {
                        // Package broadcasts carry "package:<name>", so the scheme prefix is cut
                        // off. For example, "package:com.example.app" becomes "com.example.app".
                        pkg = pkg.substring("package:".length());

                        // Installs of any other package are ignored, as are all installs when no
                        // package is pending.
                        if (!TextUtils.isEmpty(pendingPackage) && StringUtils.isStringEqual(pendingPackage, pkg)) {
                            Bundle data = new Bundle();
                            data.putString("strPkgName", pkg);
                            data.putString("strLinkTips", linkTips);

                            // Message 3 fires one second later, carrying the package and the
                            // current linkTips.
                            Message message = handler.obtainMessage(3);
                            message.setData(data);
                            handler.sendMessageDelayed(message, 1000);
                        }
                    }
                } catch (Exception ignore) {
                }
            } else if (StringUtils.isStringEqual(action, "com.tencent.mtt.intl.action.jump_result_ok")) {
                // Results go through the handler so the web view call and the bar removal run on
                // the main looper.
                handler.sendEmptyMessage(4);
            } else if (StringUtils.isStringEqual(action, "com.tencent.mtt.intl.action.jump_result_cancel")) {
                handler.sendEmptyMessage(5);
            }
        }
    }


    /**
     * Reads level, scale and status from a battery-changed broadcast.
     */
    private void onBatteryChanged(Bundle batteryInfo) {
        if (batteryInfo != null) {

            int rawBatteryLevel = batteryInfo.getInt("level", -1);
            int maxBatteryLevel = batteryInfo.getInt("scale", -1);
            int nowBatteryLevel = -1;
            // Level is scaled to a percentage with integer division; for example, level 45 of
            // scale 50 gives 90. A missing level or scale leaves -1, which setBatteryLevel clamps
            // to 0.
            if (rawBatteryLevel >= 0 && maxBatteryLevel > 0) {
                nowBatteryLevel = (rawBatteryLevel * 100) / maxBatteryLevel;
            }

            // A missing status is read as 0.
            int nowBatteryStatus = batteryInfo.getInt("status", 0);
            updateBattery(nowBatteryStatus, nowBatteryLevel);

        }
    }

    /**
     * Repaints only on a status change, or when the level moves more than 3 points from the cached
     * value. For example, with 50 cached, 53 is skipped while 54 repaints and becomes the new
     * cache. The cache moves only past that margin, so small steps add up until they cross it.
     * Only BATTERY_STATUS_CHARGING counts as charging.
     */
    private void updateBattery(int status, int level) {
        boolean needRefresh = false;
        boolean charge = status == BatteryManager.BATTERY_STATUS_CHARGING;
        if (batteryStatus != status) {
            batteryStatus = status;
            needRefresh = true;
        }

        if (Math.abs(level - batteryLevel) > 3) {
            batteryLevel = level;
            needRefresh = true;
        }

        if (needRefresh && barView != null) {
            barView.setBatteryLevel(level, charge);
        }
    }

    private void updateNetworkIcon(int netType) {
        Drawable networkIcon = null;

        // Codes 0 and 5 share one drawable. A code outside 0 to 5 sets a null icon, which
        // StatusBarView skips when drawing.
        switch (netType) {
            case 0:
            case 5:
                networkIcon = ResourceUtils.getDrawable(com.tencent.mtt.R.drawable.video_transparent);
                break;
            case 1:
                networkIcon = ResourceUtils.getDrawable(com.tencent.mtt.R.drawable.common_network_2g);
                break;
            case 2:
                networkIcon = ResourceUtils.getDrawable(com.tencent.mtt.R.drawable.common_network_3g);
                break;
            case 3:
                networkIcon = ResourceUtils.getDrawable(com.tencent.mtt.R.drawable.common_network_4g);
                break;
            case 4:
                networkIcon = ResourceUtils.getDrawable(com.tencent.mtt.R.drawable.common_network_wifi);
                break;
        }

        if (barView != null) {
            barView.setNetworkIcon(networkIcon);
        }
    }

    // 0: none, 1: 2G, 2: 3G, 3: 4G, 4: Wi-Fi, 5: other connection
    private void updateNetworkType() {
        int type;

        // Checks run in this order, so Wi-Fi wins over any mobile mode, and 3G is tested before 2G
        // and 4G. A connection matching none of them is code 5.
        if (Apn.isWifiMode()) {
            type = 4;
        } else if (Apn.is3GMode()) {
            type = 2;
        } else if (Apn.is2GMode()) {
            type = 1;
        } else if (Apn.is4GMode()) {
            type = 3;
        } else if (!Apn.isNetworkConnected()) {
            type = 0;
        } else {
            type = 5;
        }

        // The icon changes only when the type differs from the last one applied.
        if (lastNetworkType != type) {
            updateNetworkIcon(type);
            lastNetworkType = type;
        }
    }

    /**
     * Message codes: 1 waits for a third-party app, 2 downloads or opens an APK, 3 shows the jump
     * dialog, 4 reports the confirmed jump to the web view, 5 hides the bar, and 6 refreshes the
     * network icon. Returning false lets the Handler also run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                String pkgName = (String) msg.obj;
                if (!TextUtils.isEmpty(pkgName)) {
                    // Broadcasts (install, screen-off, status) and foreground changes are both
                    // needed, so the bar can appear when pkgName comes to the front.
                    BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);
                    ForegroundAppMonitor.getInstance().addListener(this);
                    pendingPackage = pkgName;
                }
                break;
            }
            case 2: {
                Bundle taskData = msg.getData();
                if (taskData != null) {
                    String apkUrl = taskData.getString("strApkUrl");
                    String pkgName = taskData.getString("strPkgName");
                    // Without an APK URL the message does nothing.
                    if (!TextUtils.isEmpty(apkUrl)) {
                        if (!TextUtils.isEmpty(pkgName)) {
                            // Unlike message 1, only the broadcast listener is registered here, so
                            // the install broadcast drives this path.
                            BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);
                            pendingPackage = pkgName;
                        }
                        // An existing task for the same URL is reused when it is at status 3 and
                        // its file exists: the file is opened directly. Otherwise a new task is
                        // created.
                        DownloadTask existingTask = BrowserEngineManager.getInstance().getDownloadManager().getTaskByUrl(apkUrl);
                        if (existingTask == null) {
                            // The new download is hidden, shows no notification or toast, and is
                            // marked for automatic install.
                            DownloadTaskInfo2 info = new DownloadTaskInfo2();
                            info.url = apkUrl;
                            info.fileName = pendingPackage + ".apk";
                            info.showNotification = false;
                            info.hidden = true;
                            info.showToast = false;
                            info.autoInstall = true;
                            info.source = 4;
                            final DownloadTask newTask = BrowserEngineManager.getInstance().getDownloadManager().createTask(info);
                            if (newTask != null) {
                                // A freshly created task already at status 3 is opened at once if
                                // its file exists, and no completion listener is added.
                                if (newTask.getStatus() == 3) {
                                    if (newTask.fileExists()) {
                                        FileUtils2.openFile(newTask.getFileFolderPath(), newTask.getFileName(), 4);
                                        StatManager2.getInstance().reportUserBehavior("AWND205");
                                    }
                                    break;
                                }
                                // Otherwise a listener reports a statistic when the task with this
                                // id completes.
                                BrowserEngineManager.getInstance().getDownloadManager().addListener(new TaskListenerAdapter() {
                                    @Override
                                    public void onTaskCompleted(BaseTask task) {
                                        if (task instanceof DownloadTask && ((DownloadTask) task).getTaskId() == newTask.getTaskId()) {
                                            StatManager2.getInstance().reportUserBehavior("AWND205");
                                        }
                                    }
                                });
                            }
                            break;
                        }
                        if (existingTask.getStatus() == 3) {
                            if (existingTask.fileExists()) {
                                FileUtils2.openFile(existingTask.getFileFolderPath(), existingTask.getFileName(), 4);
                                StatManager2.getInstance().reportUserBehavior("AWND205");
                            }
                            break;
                        }
                        // An existing task that is not at status 3 gets a new task with the same
                        // settings. Its completion listener checks for a null task before
                        // comparing ids.
                        DownloadTaskInfo2 info = new DownloadTaskInfo2();
                        info.url = apkUrl;
                        info.fileName = pendingPackage + ".apk";
                        info.showNotification = false;
                        info.hidden = true;
                        info.showToast = false;
                        info.autoInstall = true;
                        info.source = 4;
                        final DownloadTask restartedTask = BrowserEngineManager.getInstance().getDownloadManager().createTask(info);
                        BrowserEngineManager.getInstance().getDownloadManager().addListener(new TaskListenerAdapter() {
                            @Override
                            public void onTaskCompleted(BaseTask task) {
                                if (restartedTask != null && task instanceof DownloadTask && ((DownloadTask) task).getTaskId() == restartedTask.getTaskId()) {
                                    StatManager2.getInstance().reportUserBehavior("AWND205");
                                }
                            }
                        });
                    }
                }
                break;
            }
            case 6:
                updateNetworkType();
                break;
            case 5:
                hide(false);
                break;
            case 3:
                // Builds the dialog text from the app label, or the package name when no label is
                // found, plus the link tips. It then starts JumpActivity in a new task through the
                // application context.
                Bundle data = msg.getData();
                if (data != null) {
                    String pkg = data.getString("strPkgName");
                    String name = PackageUtils.getAppLabel(MttApplication.sContext, pkg);
                    String appName = TextUtils.isEmpty(name) ? pkg : name;
                    String linkTips = data.getString("strLinkTips");

                    // Non-empty tips are wrapped in curly quotes, for example "Video" becomes
                    // “Video”. Empty tips use the default string. Either result is formatted into
                    // the deep_link_jump text.
                    String linkName = TextUtils.isEmpty(linkTips) ? ResourceUtils.getString(R.string.deep_link_default) : "“" + linkTips + "”";
                    String deepLinkJump = String.format(ResourceUtils.getString(R.string.deep_link_jump), linkName);

                    StringBuilder builder = new StringBuilder();
                    builder.append(ResourceUtils.getString(R.string.deep_link_open)).append(appName).append(deepLinkJump);

                    Intent intent = new Intent(MttApplication.sContext, JumpActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("strJumpTips", builder.toString());

                    MttApplication.sContext.startActivity(intent);
                }
                StatManager2.getInstance().reportUserBehavior("AWND209");
                break;
            case 4:
                // Hands the tag saved by startDownload back to the web view.
                if (webView != null) {
                    webView.deeplinkDownloadFinished(callbackTag);
                }
                break;
        }

        return false;
    }

    @Override
    public void onHomeForeground() {
    }

    @Override
    public void onOtherForeground() {
    }

    @Override
    public void onTopPackageChanged(String topName) {
        //第一次检测到打开那个app
        if (!shown) {
            // The first time pendingPackage is seen in front, the bar is shown. Once it is shown,
            // any other package coming to the front hides it. The removeBar that follows clears
            // pendingPackage and the foreground listener, so it will not show again until a new
            // request.
            if (StringUtils.isStringEqual(topName, pendingPackage)) {
                shown = true;
                show();
            }
        } else {
            if (!StringUtils.isStringEqual(topName, pendingPackage)) {
                hide(false);
            }
        }
    }

    @Override
    public void startDownload(final String downUrl, String pkgName, String tips, Object url) {
        // The tag and tips are stored before the message is posted. The URL and package travel in
        // the message bundle for the handler to process.
        callbackTag = url;
        Bundle data = new Bundle();
        data.putString("strApkUrl", downUrl);
        data.putString("strPkgName", pkgName);
        linkTips = tips;

        Message msg = handler.obtainMessage(2);
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void startThirdPartyApp(String pkgName) {
        // Posts message 1 with the package name as the message object.
        handler.obtainMessage(1, pkgName).sendToTarget();
    }
}
