package com.tencent.mtt.browser.push.remote;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.push.service.PushRemoteService;

/**
 * The browser's handle on the push service.
 */
public class RemoteServiceManager {
    private static RemoteServiceManager sInstance;

    public static synchronized RemoteServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteServiceManager();
        }
        return sInstance;
    }

    /** Starts the push service, which then asks the push server for news. */
    public void loadPushNews() {
        Context context = MttApplication.sContext;
        context.startService(new Intent(context, PushRemoteService.class)
                .setAction(PushRemoteService.ACTION_NETWORKCHG));
    }
}
