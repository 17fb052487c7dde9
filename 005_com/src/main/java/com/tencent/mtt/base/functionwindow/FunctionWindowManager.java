/*
 * Keeps one record per registered browser activity and turns their forwarded lifecycle callbacks
 * into a single app state (foreground, background or finish) that listeners are told about.
 * Activities must call addActivity before their later callbacks matter, because those callbacks
 * only act on activities found in the record list. A current record is kept as the launch point:
 * startWindow and the for-result methods build an intent for MttFunctionActivity or its pad
 * variant and start it from that activity, or add a fragment to the main activity instead.
 * Broadcasts are subscribed to only while the app is in the foreground, and skin changes repaint
 * the main content view.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.overlay.BrowserContentView;
import com.tencent.mtt.browser.plugin3.PluginEngine;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.video.VideoActivity;
import com.tencent.mtt.browser.video.launcher.VideoLauncher;
import com.tencent.mtt.debug.DebugActivity;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FunctionWindowManager implements BroadcastListener, SkinChangeListener {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile FunctionWindowManager instance;
    private final static Object instanceLock = new Object();
    /**
     * Records in registration order; when the current record is removed, the last remaining one
     * takes its place.
     */
    private Vector<ActivityRecord> activityRecords = new Vector<ActivityRecord>();
    /**
     * The activity last added, started, restarted or resumed; new windows are launched from it.
     */
    private ActivityRecord currentRecord;
    private int ownerTaskId;
    /**
     * Set when the current activity stops while still in the foreground, and cleared on the next
     * focus gain.
     */
    private boolean suppressResume = false;

    private ArrayList<ActivityStateListener> mActivityListeners = new ArrayList<ActivityStateListener>();
    private ArrayList<AppStateListener> appStateListeners = new ArrayList<AppStateListener>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public enum ActivityEvent {
        onCreate, onResume, onStart, onPause, onStop, onDestroy, onRestart, onHasFoucs, onLossFoucs
    }

    public enum AppState {
        background, foreground, finish
    }

    public interface AppStateListener {
        void onApplicationState(AppState state);
    }

    public interface ActivityStateListener {
        void onActivityEvent(Activity activity, ActivityEvent event);
    }

    /**
     * App-wide state, starting as background; only setAppState changes it.
     */
    private AppState appState = AppState.background;
    private MainActivity mainActivity;

    /**
     * A set, so adding the same listener twice registers it once.
     */
    private HashSet<ActivityResultListener> resultListeners = new HashSet<ActivityResultListener>();

    private FunctionWindowManager() {
        BrowserEngineManager.getInstance().getSettingsStore().addSkinChangeListener(this);
    }

    /**
     * Created lazily under instanceLock; the constructor subscribes to skin changes through
     * BrowserEngineManager.
     */
    public static FunctionWindowManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new FunctionWindowManager();
                }
            }
        }
        return instance;
    }

    public void addActivity(QbActivityBase activity) {
        addActivity(activity, -1, false);
    }

    /**
     * Re-adding a known activity reuses its record but still resets the dialog flag and window id,
     * marks it foreground and makes it current. The one-argument form stores window id -1.
     */
    public void addActivity(QbActivityBase activity, int windowID, boolean isDialog) {
        if (activity != null) {
            ActivityRecord rec = findRecord(activity);
            if (rec == null) {
                rec = new ActivityRecord(activity);
                activityRecords.add(rec);
            }
            rec.setPendingFlag(isDialog);
            rec.setAppState(AppState.foreground);
            rec.setWindowId(windowID);
            currentRecord = rec;
        }
    }

    /**
     * Unregistered activities are ignored. Dialogs are dismissed before the record leaves the
     * list.
     */
    public void removeActivity(Activity activity) {
        ActivityRecord activityRecord = findRecord(activity);
        if (activityRecord != null) {
            BrowserEngineManager.getInstance().getFeatureSettings().removeActivity(activity);

            DialogManager dm = getDialogManager(activity);
            if (dm != null) {
                dm.dismissAll();
            }
            activityRecords.remove(activityRecord);

            // Only when the removed record was current; with records [A, B, C] and B removed, C
            // becomes current.
            if (currentRecord == activityRecord) {
                if (activityRecords.size() > 0) {
                    currentRecord = activityRecords.get(activityRecords.size() - 1);
                } else {
                    currentRecord = null;
                }
            }

            // Runs after removal, so any runnable that tries to queue another one for this
            // activity finds no record and is dropped.
            activityRecord.runPendingRunnables();
        }
    }

    public synchronized void addActivityListener(ActivityStateListener listener) {
        mActivityListeners.add(listener);
    }

    public synchronized void removeActivityListener(ActivityStateListener listener) {
        mActivityListeners.remove(listener);
    }

    public synchronized void addAppStateListener(AppStateListener appListener) {
        appStateListeners.add(appListener);
    }

    public synchronized void removeAppStateListener(AppStateListener listener) {
        appStateListeners.remove(listener);
    }

    /**
     * Iterates over a copy, so a listener can add or remove listeners while being called without
     * breaking the loop.
     */
    private synchronized void notifyActivityListeners(Activity activity, ActivityEvent event) {
        ArrayList<ActivityStateListener> tmp = new ArrayList<ActivityStateListener>(mActivityListeners);
        for (ActivityStateListener listener : tmp) {
            listener.onActivityEvent(activity, event);
        }
    }

    /**
     * Does nothing when the state is unchanged, so listeners hear only real transitions.
     * Broadcasts are received only in the foreground; both background and finish unregister.
     */
    private synchronized void setAppState(AppState state) {
        if (appState == state)
            return;

        appState = state;
        if (appState == AppState.foreground) {
            BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);
        } else {
            BrowserEngineManager.getInstance().getEngineHelper().removeBroadcastListener(this);
        }
        ArrayList<AppStateListener> tmp = new ArrayList<AppStateListener>(appStateListeners);
        for (AppStateListener listener : tmp) {
            listener.onApplicationState(state);
        }
    }

    public AppState getAppState() {
        return appState;
    }

    /**
     * Any exception from findRecord or from a listener is swallowed.
     */
    public void onActivityPaused(Activity activity) {
        try {
            final ActivityRecord rec = findRecord(activity);
            if (rec != null) {
                notifyActivityListeners(activity, ActivityEvent.onPause);
            }
        } catch (Throwable t) {}
    }

    /**
     * The record becomes current and foreground at once. The app-wide foreground state follows
     * immediately for every activity except MainActivity, which waits unless BootController is
     * running.
     */
    public void onActivityResumed(Activity activity) {
        ActivityRecord rec = findRecord(activity);
        if (rec != null) {
            currentRecord = rec;
            currentRecord.setAppState(AppState.foreground);
            notifyActivityListeners(activity, ActivityEvent.onResume);
            if (!(activity instanceof MainActivity) || BootController.getInstance().isRunning()) // 如果是冷启动，等启动完成之后再回复
            {
                onActivityForeground(activity);
            }
        }
    }

    /**
     * Null is ignored. If the activity already has focus, the focus handling runs here, because no
     * later focus change will come to trigger it.
     */
    public void onActivityForeground(Activity activity) {
        if (activity == null)
            return;
        setAppState(AppState.foreground);
        if (activity.hasWindowFocus())
        {
            onFocusGained(activity);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Focus loss never reaches onFocusGained, but listeners hear both gain and loss, even for
        // activities with no record.
        if (hasFocus && (!(activity instanceof MainActivity) || BootController.getInstance().isRunning())) // 如果是冷启动，等启动完成之后再回复
        {
            onFocusGained(activity);
        }
        notifyActivityListeners(activity, hasFocus ? ActivityEvent.onHasFoucs : ActivityEvent.onLossFoucs);
    }

    /**
     * Window state 0 is set only when the focused activity is the main activity itself or runs in
     * the same task.
     */
    private void onFocusGained(Activity activity) {
        if (suppressResume) {
            suppressResume = false;
        }
        MainActivity ma = getMainActivity();
        if (ma == null)
            return;
        // A timed-out task-id lookup yields -1, which is compared like any other id.
        if (ma == activity || ma.getTaskId() == getTaskIdOf(activity)) {
            BrowserEngineManager.getInstance().setWindowState(0);
        }
    }

    /**
     * Blocks the caller for up to 200 ms; a timeout or any failure gives -1.
     */
    private int getTaskIdOf(final Activity activity) {
        Future<Integer> future = BrowserExecutorSupplier.getInstance().postForTimeoutTasks(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                return activity.getTaskId();
            }

        });

        try {
            return future.get(200, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Waits up to 1500 ms and returns null on timeout or failure, so callers must check for null.
     */
    List<RunningTaskInfo> getRunningTasks(final ActivityManager am, final int count) {
        Future<List<RunningTaskInfo>> future = BrowserExecutorSupplier.getInstance().postForTimeoutTasks(new Callable<List<RunningTaskInfo>>() {

            @Override
            public List<RunningTaskInfo> call() throws Exception {
                return am.getRunningTasks(count);
            }

        });

        try {
            return future.get(1500, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
        } catch (Exception e) {
        }

        return null;
    }

    public void onActivityStarted(Activity activity) {
        ActivityRecord rec = findRecord(activity);
        if (rec != null) {
            currentRecord = rec;
            notifyActivityListeners(activity, ActivityEvent.onStart);
        }
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityRestarted(Activity activity) {
        ActivityRecord rec = findRecord(activity);
        if (rec != null) {
            currentRecord = rec;
            notifyActivityListeners(activity, ActivityEvent.onRestart);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration config) {

        PluginEngine.getInstance().applyConfiguration(config);
    }

    void onHomeKey() {
        BrowserEngineManager.getInstance().getWindowManager().dismissMenus();
    }

    void onLockScreen() {
        BrowserEngineManager.getInstance().getWindowManager().dismissMenus();
    }

    /**
     * Listeners are told about the stop first. A foreground record turns background, and if it was
     * current, window state 1 is set. For example, if the main activity opens a function activity,
     * startIntent has already marked main as background, so when the function activity later stops
     * as current, the whole app goes to background.
     */
    public void onActivityStopped(Activity activity) {

        ActivityRecord rec = findRecord(activity);
        if (rec != null) {
            notifyActivityListeners(activity, ActivityEvent.onStop);

            if (rec.isForeground()) {
                rec.setAppState(AppState.background);
                // 如果最上层的Activity不是当前app的, 说明用户离开了app
                if (currentRecord == rec) {
                    suppressResume = true;
                    BrowserEngineManager.getInstance().setWindowState(1);
                }
            }

            // A finishing main or video activity also sets window state 1, even when the
            // foreground branch did not run.
            if ((activity instanceof MainActivity || activity instanceof VideoActivity) && (activity.isFinishing())) {
                BrowserEngineManager.getInstance().setWindowState(1);
            }

            // The app state follows the current record, which may differ from the activity that
            // stopped.
            if (!currentRecord.isForeground())
                setAppState(AppState.background);

        }
    }

    public void finishAll() {
        // Finish unregisters the broadcast listener, just as background does.
        setAppState(AppState.finish);
    }

    public void onActivityDestroyed(Activity activity) {
        // Only notifies listeners; removing the record is left to removeActivity.
        notifyActivityListeners(activity, ActivityEvent.onDestroy);

    }

    public void onActivityClosed(Activity activity) {
        BrowserEngineManager.getInstance().releaseMemory(0);

    }

    public void onActivitySaveState(Activity activity, Bundle outState) {
    }

    /**
     * Identity match; returns null for an unregistered activity.
     */
    public DialogManager getDialogManager(Activity activity) {
        for (ActivityRecord rec : activityRecords) {
            if (rec.getActivity() == activity) {
                return rec.getDialogManager();
            }
        }
        return null;
    }

    /**
     * Per-activity state: its dialog manager, its own foreground flag, its window id and the
     * runnables held until the activity is removed.
     */
    private static class ActivityRecord {

        public ActivityRecord(QbActivityBase activity) {
            this.activity = activity;
            dialogManager = new DialogManager();
        }

        public boolean isForeground() {
            return appState == AppState.foreground;
        }

        public QbActivityBase getActivity() {
            return activity;
        }

        public void setAppState(AppState appState) {
            this.appState = appState;
        }

        public int getWindowId() {
            return windowId;
        }

        public void setWindowId(int windowId) {
            this.windowId = windowId;
        }

        public DialogManager getDialogManager() {
            return dialogManager;
        }

        private QbActivityBase activity;
        private DialogManager dialogManager;
        /**
         * Read directly by isMainActivityForeground as well as through isForeground.
         */
        public AppState appState = AppState.background;
        private boolean pendingFlag = false;
        /**
         * Created on the first add; null means nothing is queued.
         */
        ArrayList<Runnable> pendingRunnables = null;
        int windowId;

        public void setPendingFlag(boolean isDialog) {
            this.pendingFlag = isDialog;
        }

        /**
         * Null is ignored, and a runnable equal to one already queued is not added again.
         */
        public void addPendingRunnable(Runnable r) {
            if (null == r) {
                return;
            }

            if (pendingRunnables == null) {
                pendingRunnables = new ArrayList<Runnable>();
            }
            // 检查队列里面是否有相同的Runnable
            if (!pendingRunnables.contains(r)) {
                pendingRunnables.add(r);
            }
        }

        public void runPendingRunnables() {
            // 如果要执行的话，直接释放掉指针，避免递归的时候跟新加入
            // 的Runnable信息丢失
            ArrayList<Runnable> tempRunnables = pendingRunnables;
            pendingRunnables = null;
            if (tempRunnables == null) {
                return;
            }
            // Runs in insertion order on the calling thread. Runnables queued during this loop go
            // into a new list that this call does not run.
            for (Runnable r : tempRunnables) {
                r.run();
            }
        }
    }

    /**
     * Runs on the timeout executor and waits up to 2000 ms; the task itself waits up to 1500 ms
     * for getRunningTasks. Returns false on timeout, on any error, on an empty task list or when
     * there is no current activity.
     */
    public boolean isTopTask() {
        Future<Boolean> future = BrowserExecutorSupplier.getInstance().postForTimeoutTasks(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                try {

                    List<RunningTaskInfo> tasks = getRunningTasks(am, 1);
                    if (tasks != null && tasks.size() > 0) {
                        RunningTaskInfo runningTask = tasks.get(0);
                        Activity topActivity = getCurrentActivity();
                        // True only when the top running task is the task of the current activity.
                        if (runningTask != null && topActivity != null && topActivity.getTaskId() == runningTask.id) {
                            return true;
                        }
                    }
                } catch (NoSuchFieldError e) {
                } catch (Exception e) {
                }
                return false;
            }
        });
        try {
            return future.get(2000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * The first MainActivity record decides; with none, the answer is false.
     */
    public boolean isMainActivityForeground() {
        for (ActivityRecord rec : activityRecords) {
            if (rec.getActivity() instanceof MainActivity) {
                return rec.appState == AppState.foreground;
            }
        }
        return false;
    }

    public void startWindow(int WindowID) {
        startWindow(WindowID, null, true);
    }

    public void startWindow(int WindowID, Bundle extras) {
        startWindow(WindowID, extras, true);
    }

    public void openVideoUri(Bundle args) {
        if (args != null) {
            // The URI is read from the "data" key; a missing bundle or URI does nothing.
            Uri uri = args.getParcelable("data");
            if (uri != null) {
                VideoLauncher.openUri(uri, BrowserEngineManager.getInstance().getContext());
            }
        }
    }

    /**
     * Window id 128 is written before the args, so a "WindowID" in args replaces it. Without a
     * current record nothing is started.
     */
    public void startFunctionActivity(Bundle args) {
        Intent intent = new Intent();
        intent.setClass(appContext, MttFunctionActivity.class);
        intent.putExtra("WindowID", 128);
        intent.putExtra("withanimation", true);
        if (args != null) {
            intent.putExtras(args);
        }

        if (currentRecord != null) {
            // Marked background before the launch, so when the current activity stops,
            // onActivityStopped leaves the app state unchanged.
            currentRecord.setAppState(AppState.background);
            Activity activity = currentRecord.getActivity();
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.function_dialog_enter, R.anim.function_no_anim);
        }
    }

    /**
     * Read once, when the singleton is created.
     */
    Context appContext = MttApplication.sContext;

    public static boolean isAlwaysFinishActivities() {
        // Reads the system "always finish activities" setting; any nonzero value counts as on, and
        // the default is 0.
        return Settings.System.getInt(BrowserEngineManager.getInstance().getContext().getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    public void startWindow(int WindowID, Bundle extras, boolean withAnimation) {
        startWindowInternal(WindowID, extras, withAnimation, false);
    }

    /**
     * Extras are added after "WindowID" and "withanimation", so matching keys in extras override
     * them.
     */
    public void startWindowInternal(int WindowID, Bundle extras, boolean withAnimation, boolean startAsActivity) {
        Intent intent = new Intent();

        boolean forceUsePadActivity = false;
        if (extras != null)
            forceUsePadActivity = extras.getBoolean("ActivityHandler.OPT_FORCE_ACTVITY_FOR_PAD", false);

          // The pad activity is used when the system setting is on, on tablets, or when the extras
          // ask for it; it is always started without animation.
          if (isAlwaysFinishActivities() || DeviceUtils.isPad() || forceUsePadActivity) {
              intent.setClass(appContext, MttFunctionActivityForPad.class);
              withAnimation = false;
        } else {
            intent.setClass(appContext, MttFunctionActivity.class);
        }
        intent.putExtra("WindowID", WindowID);
        intent.putExtra("withanimation", withAnimation);

        if (extras != null)
            intent.putExtras(extras);
        boolean reqNew = false;
        // For window ids 102, 104 and 112, any open fragment with that id is closed before the new
        // one opens.
        switch (WindowID) {
        case 102:
            reqNew = true;
            break;
        case 104:
            reqNew = true;
            break;
        case 112:
            reqNew = true;
            break;
        default:
            break;
        }

        if (reqNew) {
            FunctionWindowHost.getInstance().closeFragment(WindowID);
        }

        // Becomes a fragment only when an activity is not required, the fragment mode is on, and a
        // main activity exists and has focus; otherwise an activity is started.
        if (!startAsActivity && DebugActivity.isFragment && mainActivity != null && mainActivity.hasWindowFocus()) {
            // 有前台的主窗口，并且现在有焦点，则直接创建
            FunctionWindowHost.getInstance().addFunctionFragment(mainActivity, WindowID, intent);
        } else {
            for (int i = 0; i < activityRecords.size(); i++) {
                ActivityRecord rec = activityRecords.get(i);
                if (rec == null) {
                    continue;
                }
                QbActivityBase activity = rec.getActivity();
                if (activity == null)
                    continue;

                // For window id 105, an activity already showing that id is finished before the
                // new one starts.
                if (WindowID == rec.getWindowId()) {
                    switch (WindowID) {
                    case 105:
                        activity.finish();
                        break;
                    default:
                        break;
                    }
                }
            }
            startIntent(withAnimation, intent);
        }
    }

    /**
     * Launches from the current activity and marks it background only if the start does not throw.
     * With no current record, the application context starts the intent.
     */
    public void startIntent(boolean withAnimation, Intent intent) {
        if (currentRecord != null) {
            Activity activity = currentRecord.getActivity();
            try {
                // NEW_TASK is added when the launching activity is no longer in the foreground.
                if (!currentRecord.isForeground()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                Bundle args = intent.getExtras();
                // Window id 139 is started for a result with request code 100; all other ids use a
                // plain start.
                if (args != null && (args.getInt("WindowID") == 139)) {
                    activity.startActivityForResult(intent, 100);
                } else {
                    activity.startActivity(intent);
                }
                currentRecord.setAppState(AppState.background);
            } catch (Exception e) {
            }

            // Tablets always use the no-animation transition, whatever withAnimation says.
            if (DeviceUtils.isPad()) {
                // qb 平板上关闭页面无动画，保持和Activity里面finish方法一致
                activity.overridePendingTransition(R.anim.function_no_anim, R.anim.function_no_anim);
            } else {
                if (withAnimation) {
                    activity.overridePendingTransition(R.anim.function_dialog_enter, R.anim.function_no_anim);
                } else {
                    activity.overridePendingTransition(R.anim.function_no_anim, R.anim.function_no_anim);
                }
            }
        } else {
            // 第一次的时候
            try {
				BrowserEngineManager.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    public void startWindowForResult(int WindowID, Bundle extras, int reqCode) {
        // Always asks for animation; the pad or always-finish path in the internal method turns it
        // off.
        startWindowForResultInternal(WindowID, extras, reqCode, true);

    }

    /**
     * Returns false only when starting throws. With no current record, the intent is started
     * plainly from the application context, with no request code.
     */
    public boolean startActivityForResult(Intent intent, int reqCode) {
        try {
            if (currentRecord != null) {
                currentRecord.setAppState(AppState.background);
                Activity activity = currentRecord.getActivity();
                startActivityForResultInternal(activity, intent, reqCode, true);
            } else {
				BrowserEngineManager.getInstance().getContext().startActivity(intent);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The "RequestCode" extra is what MttFunctionActivity reads to flag its record as a dialog;
     * extras added after it can replace it.
     */
    public void startWindowForResultInternal(int WindowID, Bundle extras, int reqCode, boolean withAnimation) {
        Intent intent = new Intent();

        if (isAlwaysFinishActivities() || DeviceUtils.isPad()) {
    		intent.setClass(appContext, MttFunctionActivityForPad.class);
    	    withAnimation = false;
        } else {
        	intent.setClass(appContext, MttFunctionActivity.class);
        }
        intent.putExtra("WindowID", WindowID);
        intent.putExtra("RequestCode", reqCode);
        if (extras != null)
            intent.putExtras(extras);
        try {
            if (currentRecord != null) {
                currentRecord.setAppState(AppState.background);
                Activity activity = currentRecord.getActivity();
                startActivityForResultInternal(activity, intent, reqCode, withAnimation);
            } else {
                BrowserEngineManager.getInstance().getContext().startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the activity has a current fragment, the launch goes through it so the result reaches
     * that fragment. Exceptions are swallowed.
     */
    public void startActivityForResultInternal(Activity activity, Intent intent, int reqCode, boolean withAnimation) {
        try {
            if (activity instanceof QbActivityBase && ((QbActivityBase) activity).getCurFragment() != null) {
                ((QbActivityBase) activity).getCurFragment().startActivityForResult(intent, reqCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, reqCode);
            }

            if (withAnimation && activity != null) {
                activity.overridePendingTransition(R.anim.function_dialog_enter, R.anim.function_no_anim);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 通过一个Activity查找相应的Record
     */
    private ActivityRecord findRecord(Activity activity) {
        // Identity comparison; a null activity returns null.
        if (activity == null)
            return null;

        for (ActivityRecord rec : activityRecords) {
            if (rec.getActivity() == activity)
                return rec;
        }
        return null;
    }

    public int getWindowIdOf(Activity activity) {
        ActivityRecord rec = findRecord(activity);
        // -1 when the activity is unregistered.
        return rec == null ? -1 : rec.windowId;
    }

    public int getActivityCount() {
        return activityRecords.size();
    }

    public Activity getActivityAt(int index) {
        // Past the end, null is returned instead of throwing.
        if ((index < getActivityCount()) && (activityRecords.get(index) != null)) {
            return activityRecords.get(index).getActivity();
        }
        return null;
    }

    public void iterateActivities() {
        for (ActivityRecord rec : activityRecords) {
            rec.getActivity();
        }
    }

    @Deprecated
    private static long sLastRestart = 0;

    /**
     * The app is shutting down while an activity starts: the activity closes and its intent is
     * started again a moment later, once (at most every five seconds).
     */
    public static void restartWithIntent(final Activity activity, final Intent intent) {
        if (activity == null) {
            return;
        }
        final Context app = activity.getApplicationContext();
        activity.finish();
        long now = System.currentTimeMillis();
        if (intent == null || now - sLastRestart < 5000) {
            return;
        }
        sLastRestart = now;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent again = new Intent(intent);
                again.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    app.startActivity(again);
                } catch (RuntimeException e) {
                }
            }
        }, 1000);
    }

    /** Sends the main browser activity (and its task) to the background. */
    public static void moveMainToBack() {
        MainActivity main = getInstance().getMainActivity();
        if (main != null) {
            main.moveTaskToBack(true);
        }
    }

    /** A function window (not the main browser) is the current activity. */
    public static boolean isFunctionWindowActive() {
        FunctionWindowManager m = getInstance();
        // False when there is no current activity.
        QbActivityBase current = m.getCurrentActivity();
        return current != null && current != m.getMainActivity();
    }

    public QbActivityBase getCurrentActivity() {
        return currentRecord != null ? currentRecord.getActivity() : null;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setOwnerTaskId(int taskId) {
        ownerTaskId = taskId;
    }

    public boolean isCurrentWindow(int wndId) {
        // Matching the window id is not enough; the current record must also be in the foreground.
        return currentRecord != null && (currentRecord.getWindowId() == wndId) && currentRecord.isForeground();
    }

    public Activity getActivityByWindowId(int wndId) {
        // The first record with that window id wins; records added through the one-argument
        // addActivity hold -1.
        for (ActivityRecord rec : activityRecords) {
            if (rec.windowId == wndId) {
                return rec.getActivity();
            }
        }
        return null;
    }

    /**
     * Held until removeActivity runs for this activity; for an unregistered activity the runnable
     * is dropped.
     */
    public void addPendingRunnable(Activity activity, Runnable r) {
        ActivityRecord rec = findRecord(activity);
        if (rec != null) {
            rec.addPendingRunnable(r);
        }
    }

    public static interface ActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void addResultListener(ActivityResultListener lis) {
        resultListeners.add(lis);
    }

    public void removeResultListener(ActivityResultListener lis) {
        resultListeners.remove(lis);
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultListeners.isEmpty()) {
            // Takes a snapshot into an array, so listeners can remove themselves during dispatch.
            ActivityResultListener[] listeners = resultListeners.toArray(new ActivityResultListener[resultListeners.size()]);
            for (ActivityResultListener l : listeners) {
                l.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static void moveAppToBack() {
        FunctionWindowManager fwm = FunctionWindowManager.getInstance();
        MainActivity ma = fwm.getMainActivity();
        if (ma != null) {
            try {
                // Unlike moveMainToBack, exceptions from moving the task are swallowed.
                ma.moveTaskToBack(true);
            } catch (Exception e) {
            }
        }
    }

    public static void restartActivity(Activity ac, Intent intent) {
        if (null == ac)
            return;
        AlarmManager alarmmanager = (AlarmManager) ac.getSystemService(Context.ALARM_SERVICE);
        final int randomIntent = 0;
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent that
        // matches, so only the latest restart fires. The alarm fires 500 ms later, after this
        // activity has finished.
        PendingIntent pendingIntent = PendingIntent.getActivity(ac, randomIntent, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmmanager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        ac.finish();
        ac.overridePendingTransition(R.anim.fake_bg_dialog_exit, R.anim.function_dialog_exit);
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onSkinChange() {
        iterateActivities();

        // If the main activity shows the fragment with window id 100, the repaint happens now;
        // otherwise it is posted on the main looper 1000 ms later.
        if (getMainActivity() != null && getMainActivity().getCurFragment() != null
                && getMainActivity().getCurFragment().getWindowId() == 100) {
            refreshContentView();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshContentView();
                }

            }, 1000);
        }

        // Message 261 carries the current skin to the engine's handler.
        Message msg = BrowserEngineManager.getInstance().getHandler().obtainMessage(261);
        msg.obj = BrowserSettings.getInstance().getSkin();
        msg.sendToTarget();
    }

    void refreshContentView() {
        // Windows are notified, then the view applies the skin, then it is redrawn from any thread
        // via postInvalidate.
        BrowserContentView contentView = BrowserEngineManager.getInstance().getWindowManager().getContentView();
        if (contentView != null) {
            contentView.notifyAllWindows();
            contentView.onSkinChanged();
            contentView.postInvalidate();
        }
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                BrowserExecutorSupplier.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {

                    @Override
                    public void doRun() {
                        onHomeKey();
                    }
                });
            } else if ("recentapps".equals(reason)) {
                // nothing to do for the recent apps key
            } else if ("lock".equals(reason)) {
                BrowserExecutorSupplier.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {

                    @Override
                    public void doRun() {
                        onLockScreen();
                    }
                });
            } else if ("assist".equals(reason)) {
                // nothing to do for the assist key
            }
        }
    }

}
