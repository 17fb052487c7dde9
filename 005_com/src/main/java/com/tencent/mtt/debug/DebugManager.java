package com.tencent.mtt.debug;

import android.app.Activity;
import android.content.Context;

/**
 * Runs the debug tools that are switched on (the memory watch) alongside the app's activities.
 */
public class DebugManager {
    private static DebugManager sInstance;
    private final Context appContext;

    private DebugManager(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DebugManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DebugManager(context);
        }
        return sInstance;
    }

    /** The memory watch starts with the first activity start once it is switched on. */
    public void onActivityStart(Activity activity) {
        if (DbgMemWatch.isEnabled() && !DbgMemWatch.isRunning()) {
            DbgMemWatch.startMemWatch(appContext);
        }
    }

    /** A watch switched off meanwhile stops when the user comes back. */
    public void onActivityResume(Activity activity) {
        if (!DbgMemWatch.isEnabled() && DbgMemWatch.isRunning()) {
            DbgMemWatch.stopMemWatch();
        }
    }

    /** The watch stops with the app's last activity. */
    public void onActivityDestroy(Activity activity) {
        if (activity.isTaskRoot() && activity.isFinishing() && DbgMemWatch.isRunning()) {
            DbgMemWatch.stopMemWatch();
        }
    }
}
