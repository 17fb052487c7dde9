/*
 * Polls through a handler on the main looper. The first listener added schedules the poll
 * Runnable, which calls check and reposts itself every INTERVAL while any listener remains;
 * removing the last listener cancels it. check compares the top package with lastTop, so listeners
 * hear only changes. Each new package is classified by asking the package manager which activities
 * answer the home intent.
 */
package com.tencent.mtt.external.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches which app is in the foreground while listeners are registered: every second it reads
 * the top process and tells the listeners when the package changes, and whether it is the home
 * screen or another app.
 */
public class ForegroundAppMonitor {
    public interface ForegroundListener {
        void onHomeForeground();

        void onOtherForeground();

        void onTopPackageChanged(String topName);
    }

    /**
     * Milliseconds between polls.
     */
    static final long INTERVAL = 1000;
    private static ForegroundAppMonitor instance;

    private final ArrayList<ForegroundListener> listeners = new ArrayList<ForegroundListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last package reported. It is reset to null when polling starts, so the first read after
     * that is always reported.
     */
    private String lastTop;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            check();
            // The list is checked after check runs, so a listener removed during a callback ends
            // the loop without another post.
            if (!listeners.isEmpty()) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public static synchronized ForegroundAppMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundAppMonitor();
        }
        return instance;
    }

    public void addListener(ForegroundListener l) {
        // Null and duplicate listeners are ignored, so each listener is notified once per change.
        if (l == null || listeners.contains(l)) {
            return;
        }
        listeners.add(l);
        // Only the first listener starts the poll; later ones join the loop that is already
        // running.
        if (listeners.size() == 1) {
            lastTop = null;
            handler.postDelayed(poll, INTERVAL);
        }
    }

    public void removeListener(ForegroundListener l) {
        listeners.remove(l);
        // With no listeners left the pending poll is cancelled and the loop stops.
        if (listeners.isEmpty()) {
            handler.removeCallbacks(poll);
        }
    }

    /** Reads the top package now and notifies on a change. */
    void check() {
        String top = getTopPackage(MttApplication.sContext);
        // A null or empty top and an unchanged top are both skipped. For example, reads a, a,
        // launcher give two reports: a, then the launcher.
        if (TextUtils.isEmpty(top) || TextUtils.equals(top, lastTop)) {
            return;
        }
        lastTop = top;
        boolean home = isHomePackage(MttApplication.sContext, top);
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without breaking the loop. Each listener gets the package first, then exactly one of the
        // home or other calls.
        for (ForegroundListener l : new ArrayList<ForegroundListener>(listeners)) {
            l.onTopPackageChanged(top);
            if (home) {
                l.onHomeForeground();
            } else {
                l.onOtherForeground();
            }
        }
    }

    static String getTopPackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No activity service or no process list yields null, which check ignores.
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo p : procs) {
            // The first process at foreground importance that lists a package wins, and its first
            // package is taken.
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && p.pkgList != null && p.pkgList.length > 0) {
                return p.pkgList[0];
            }
        }
        return null;
    }

    static boolean isHomePackage(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every activity that answers the home intent counts, so the package of any installed
        // launcher matches, not only the default one.
        List<ResolveInfo> homes = context.getPackageManager().queryIntentActivities(intent, 0);
        if (homes != null) {
            for (ResolveInfo r : homes) {
                if (r.activityInfo != null && TextUtils.equals(pkg, r.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
