/*
 * Keeps the browser service running in step with the app's lifecycle. load marks the manager
 * started and, when the network is up, adds one to both the pending push and plugin start request
 * counts. It then starts BrowserService with the foreground action. onAppExit clears the mark and
 * stops the service. reportAction forwards a tip's user action to the four-int onPushEvent.
 */
package com.tencent.mtt.browser.push.tips;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.http.Apn;
import com.tencent.mtt.BrowserService;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

public class ForegroundServiceManager implements Loadable, StartupCallback
{
    private static ForegroundServiceManager instance = null;
    private Context context = null;
    private boolean started  = false;
    
    public ForegroundServiceManager()
    {
        context = BrowserEngineManager.getInstance().getContext();
    }
    
    public static ForegroundServiceManager getInstance()
    {
        // The constructor is public as well, so this only shares the instance made on the first
        // call here.
        if (instance == null) instance = new ForegroundServiceManager();
        return instance;
    }
    
    private void startForegroundService()
    {
        final Intent service = new Intent(context, BrowserService.class);
        service.setAction("com.tencent.mtt.ACTION_FOREGROUND");
        context.startService(service);
    }

    @Override
    public void load()
    {
        started = true;
        // Both counters grow only while a network is available; e.g. a count of 2 becomes 3 at
        // such a load, and offline loads leave it at 2.
        if(Apn.isNetworkAvailable())
        {
            final PublicSettings config = BrowserEngineManager.getInstance().getAppConfig();
            int times = config.getUnsuccessStartPushRequestCount();
            config.setUnsuccessStartPushRequestCount(times + 1);
            times = config.getUnsuccessStartPluginRequestCount();
            config.setUnsuccessStartPluginRequestCount(times + 1);
        }
        startForegroundService();
    }

    @Override
    public void onAppExit()
    {
        started = false;
        if(context != null)
        {
            // A failing stopService is ignored, so exit always ends with started false.
            try
            {
                final Intent service = new Intent(context, BrowserService.class);
                context.stopService(service);
            }
            catch (Exception e)
            {}
        }
    }
    
    /** A tip's user action (2 closed, 4 clicked...) with its result, reported as a push event. */
    public void reportAction(final int msgId, final int msgType, final int action, final int result)
    {
        onPushEvent(msgId, msgType, action, result);
    }

    public void onPushEvent(final int posi, final int dispType, final byte cmd)
    {
    }
    
    public void onPushEvent(final int posi, final int dispType, final int cmd, final int state)
    {
    }

    public void onPushEvent(final int posi, final int dispType, final int cmd)
    {
    }
}
