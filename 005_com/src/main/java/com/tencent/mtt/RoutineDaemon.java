/*
 * Runs background work on one lazily created handler thread at background priority, shared through
 * a singleton. Callers post, delay or cancel Runnables on its Handler. On app exit it queues the
 * shutdown call and then quits the looper, so that call runs after Runnables already due ahead of
 * it.
 */
package com.tencent.mtt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.tencent.mtt.boot.browser.StartupCallback;

public class RoutineDaemon implements StartupCallback {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile RoutineDaemon instance = null;
    private static Object lock = new Object();
    private Handler handler = null;
    public Looper looper = null;

    private RoutineDaemon() {
        HandlerThread t = new HandlerThread("RoutineDaemon", Process.THREAD_PRIORITY_BACKGROUND);
        t.start();
        // getLooper waits until the started thread has prepared its looper, so the Handler is
        // bound to that thread.
        looper = t.getLooper();
        handler = new Handler(looper);
    }

    public static RoutineDaemon getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RoutineDaemon();
                }
            }
        }
        return instance;
    }

    public final boolean post(Runnable r) {
        return handler.post(r);
    }
    
    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }
    
    public final void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    /**
     * On app exit, the shutdown hook runs on this thread and then the looper quits.
     * Posts made after that return false.
     */
    @Override
    public void onAppExit() {
        post(new Runnable() {
            @Override
            public void run() {
                AppShutManager.onMainDestroyed();
                if (looper != null) {
                    looper.quit();
                }
            }
        });
    }
}
