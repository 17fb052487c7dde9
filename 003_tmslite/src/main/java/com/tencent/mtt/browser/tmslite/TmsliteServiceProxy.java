/*
 * Binds to a remote system-optimize service and forwards its lifecycle and config-update results
 * to an ITmsliteCallbackProxy. bind starts the connection, and the ServiceConnection sets mService
 * when it arrives and clears it when lost, reporting onBind or onUnbind. updateTmsConfig only
 * works between onServiceConnected and the next disconnect or unbind, and its completion arrives
 * later through mUpdateCallback. unbind tears the binding down once per successful bind.
 */
package com.tencent.mtt.browser.tmslite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.tmsecurelite.commom.DataEntity;
import com.tencent.tmsecurelite.commom.ITmsCallback;
import com.tencent.tmsecurelite.commom.ServiceManager;
import com.tencent.tmsecurelite.commom.TmsCallbackStub;
import com.tencent.tmsecurelite.optimize.ISystemOptimize;

import java.util.ArrayList;

public class TmsliteServiceProxy implements ITmsliteServiceProxy
{

    final String TAG = "TmsliteServiceProxy";
    ISystemOptimize mService;
    ServiceConnection mConnection;
    ITmsCallback    mUpdateCallback;
    ITmsliteCallbackProxy mCallbackProxy;
    /**
     * True after bindService succeeds and until unbind; keeps unbind from unbinding a connection
     * that was never bound.
     */
    boolean mBound;
    
    public TmsliteServiceProxy(ITmsliteCallbackProxy callbackProxy)
    {
        mConnection = new ServiceConnection()
        {
            
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                LogUtils.d("tms-" + TAG, "onServiceDisconnected() name = " + name);
                // With mService null, updateTmsConfig returns false until the service reconnects.
                // The binding stays until unbind is called.
                mService = null;
                if (null != mCallbackProxy) {
                    mCallbackProxy.onUnbind();
                }
            }
            
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                LogUtils.d("tms-" + TAG, "onServiceConnected() name = " + name);
                // Wraps the raw binder in the service interface before any call can use it.
                mService = (ISystemOptimize) ServiceManager.getInterface(0, binder);
                if (null != mCallbackProxy) {
                    mCallbackProxy.onBind();
                }
            }
        };
        
        mUpdateCallback = new TmsCallbackStub()
        {
            
            @Override
            public void onResultGot(int err, DataEntity result) throws RemoteException
            {
                // Fires for any result, without checking err or the returned data.
                if (null != mCallbackProxy) {
                    mCallbackProxy.onUpdateTmsConfig();
                }
            }

            @Override
            public void onArrayResultGot(int err, ArrayList<DataEntity> result) throws RemoteException
            {
                
            }
        };
        
        // Set after the anonymous objects are built; they read the field when called, so they
        // still see this value.
        mCallbackProxy = callbackProxy;
    }

    @Override
    public boolean bind()
    {
        LogUtils.d("tms-" + TAG, "bind()");
        Intent intent = ServiceManager.getIntent(0);
        boolean bound = MttApplication.sContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // A false return leaves mBound unchanged, so a later unbind does nothing.
        if (bound) {
            mBound = true;
        }
        return bound;
    }

    @Override
    public void unbind()
    {
        LogUtils.d("tms-" + TAG, "unbind()");
        // Does nothing unless bind() has succeeded since the last unbind.
        if (mBound) {
            mBound = false;
            // Captured before clearing mService so onUnbind is reported only if the service was
            // actually connected; if it had already disconnected, onServiceDisconnected has
            // reported it.
            boolean connected = null != mService;
            mService = null;
            try
            {
                MttApplication.sContext.unbindService(mConnection);
            }
            catch (Exception e)
            {
                LogUtils.d("tms-" + TAG, "unbind() e.msg = " + e.getMessage());
                e.printStackTrace();
                if (null != mCallbackProxy) {
                    mCallbackProxy.onExceptionCaught();
                }
                // On failure only onExceptionCaught is reported, not onUnbind.
                return;
            }
            if (connected && null != mCallbackProxy) {
                mCallbackProxy.onUnbind();
            }
        }
    }

    @Override
    public boolean updateTmsConfig()
    {
        LogUtils.d("tms-" + TAG, "updateTmsConfig()");
        if (null != mService) {
            try
            {
                mService.updateTmsConfigAsync(mUpdateCallback);
                // True means the request was sent, not that the update finished.
                return true;
            }
            catch (Exception e)
            {
                LogUtils.d("tms-" + TAG, "updateTmsConfig() e.msg = " + e.getMessage());
                e.printStackTrace();
                if (null != mCallbackProxy) {
                    mCallbackProxy.onExceptionCaught();
                }
            }
        }
        return false;
    }

}
