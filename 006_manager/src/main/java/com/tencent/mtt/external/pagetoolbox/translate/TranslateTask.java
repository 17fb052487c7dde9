package com.tencent.mtt.external.pagetoolbox.translate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.external.pagetoolbox.inhost.IPageToolBoxManager;

/**
 * Translating a text or page needs the translation server, which is not reachable from this build;
 * the task answers the listener on the main thread with ERROR_NO_SERVICE.
 */
public class TranslateTask implements Runnable {
    public static final int ERROR_NO_SERVICE = 1;

    private final Context context;
    private final String text;
    private final IPageToolBoxManager.TranslateTaskListener listener;

    public TranslateTask(Context context, String text, IPageToolBoxManager.TranslateTaskListener listener) {
        this.context = context;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTranslateResult(ERROR_NO_SERVICE);
            }
        });
    }
}
