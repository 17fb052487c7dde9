package com.tencent.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Binds clients to the plugin service. The service lives in this process and is set with
 * setLocalPluginServiceImpl; a bind answers on the main thread, with failure while no service is set.
 */
public class QBPluginFactory {
    /** Result of bindPluginService. */
    public interface IBindPluginCallback {
        void onBindPluginSuccess(QBPluginProxy plugin);

        void onBindPluignFailed();
    }

    private static QBPluginFactory sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IQBPluginService mService;
    private QBPluginProxy mProxy;

    private QBPluginFactory() {
    }

    public static synchronized QBPluginFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QBPluginFactory();
        }
        return sInstance;
    }

    public synchronized void setLocalPluginServiceImpl(IQBPluginService service) {
        if (mService != service) {
            mService = service;
            mProxy = null;
        }
    }

    private synchronized QBPluginProxy getProxy() {
        if (mProxy == null && mService != null) {
            mProxy = new QBPluginProxy(mService);
        }
        return mProxy;
    }

    public void bindPluginService(final IBindPluginCallback callback) {
        if (callback == null) {
            return;
        }
        Runnable answer = new Runnable() {
            public void run() {
                QBPluginProxy proxy = getProxy();
                if (proxy != null) {
                    callback.onBindPluginSuccess(proxy);
                } else {
                    callback.onBindPluignFailed();
                }
            }
        };
        // Answered at once on the main thread, so a page built there reads the list right after binding.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            answer.run();
        } else {
            mHandler.post(answer);
        }
    }
}
