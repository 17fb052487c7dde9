/*
 * Posts runnables to the main thread's queue through one shared Handler, optionally after a delay,
 * so they run later even when posted from the main thread.
 */
package com.tencent.smtt.gameplayer;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    static Handler mHandlerOnUi = new Handler(Looper.getMainLooper());

    /*
     * 包装ui线程操作
     */
    public static void runOnUiThread(Runnable r) {
        mHandlerOnUi.post(r);
    }

    public static void runOnUiThread(Runnable r, long delayMS) {
        mHandlerOnUi.postDelayed(r, delayMS);
    }
}
