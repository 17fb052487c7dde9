package com.tencent.common.wup;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.mtt.ICommonService;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.boot.request.RequestScheduler;

/**
 * What activities outside the main browser screen use to reach the browser's services: starting
 * the WUP login and counting user actions. An activity that runs its own service binder hands it
 * over with setLoacalService; calls then go through that binder.
 */
public class QBServiceProxy {

    private static QBServiceProxy sInstance;

    private IBinder localService;

    public static synchronized QBServiceProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QBServiceProxy();
        }
        return sInstance;
    }

    public void setLoacalService(IBinder service) {
        localService = service;
    }

    /**
     * Starts the WUP login for a launch of this type, through the local service when there is
     * one.
     */
    public void doLogin(byte launchType) {
        ICommonService service = localService == null ? null : ICommonService.Stub.asInterface(localService);
        if (service != null) {
            try {
                service.notifyState(launchType);
                return;
            } catch (RemoteException e) {
            }
        }
        RequestScheduler.getInstance().start((byte) 4, launchType);
    }

    /** Counts one use of the feature with this key. */
    public void userBehaviorStatistics(String key) {
        StatManager2.getInstance().reportUserBehavior(key);
    }
}
