// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal;

import android.os.Handler;
import android.os.Looper;

/** The browser side that the core calls back into; one instance, set when the core loads. */
public abstract class QBClient {
    private static QBClient instance;

    protected final WebViewWizard wizard;

    public QBClient(WebViewWizard wizard) {
        this.wizard = wizard;
    }

    public static synchronized void setInstance(QBClient client) {
        instance = client;
    }

    /** Runs r on the main thread. */
    public void runOnUiThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
