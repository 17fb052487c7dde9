/*
 * Runs rubbish scanning and cleaning on the remote security service without blocking the caller.
 * startScan, cancelScan and clean only post messages to a Handler bound to a long-running looper;
 * handleMessage then makes the service calls on that looper's thread. Scan events and clean
 * completion come back through two stubs. These turn the service data into Bundles and forward
 * them to the inherited callback proxy when it implements IRubbishCleanCallbackProxy. A service
 * call that throws is printed and reported through onExceptionCaught.
 */
package com.tencent.mtt.browser.tmslite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.tmsecurelite.commom.DataEntity;
import com.tencent.tmsecurelite.commom.ITmsCallback;
import com.tencent.tmsecurelite.commom.TmsCallbackStub;
import com.tencent.tmsecurelite.optimize.IRubbishScanListener;
import com.tencent.tmsecurelite.optimize.RubbishScanListenerStub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RubbishCleanServiceProxy extends TmsliteServiceProxy implements IRubbishCleanServiceProxy, Handler.Callback {

    public RubbishCleanServiceProxy(IRubbishCleanCallbackProxy callbackProxy) {
        super(callbackProxy);
        // Binding to the shared long-running looper moves every service call off the calling
        // thread; this class handles the messages itself as the Handler's callback.
        mHandler = new Handler(BrowserExecutorSupplier.getLooperForRunLongTime(), this);
    }

    /**
     * 开始扫描
     */
    public boolean startScan() {
        // Only queues the request; the scan reports its progress through mRubbishScanListener, not
        // through the return value.
        mHandler.sendEmptyMessage(MSG_START_SCAN);
        return false;
    }

    /**
     * 取消扫描
     */
    public void cancelScan() {
        mHandler.sendEmptyMessage(MSG_START_CANCEL_SCAN);
    }

    /**
     * 开始清理
     * @param path 要清理的项目
     */
    public boolean clean(ArrayList<String> path) {
        // obtainMessage takes a Message already targeted at mHandler, so sendToTarget queues it
        // there.
        Message msg = mHandler.obtainMessage(MSG_START_CLEAN);
        // The list travels in msg.obj; handleMessage drops a null list without calling the
        // service.
        msg.obj = path;
        msg.sendToTarget();
        return false;
    }

    /**
     * Relays scan lifecycle events and found items; progress updates are ignored.
     */
    IRubbishScanListener mRubbishScanListener = new RubbishScanListenerStub() {

        @Override
        public void onScanStarted() throws RemoteException {
            if (mCallbackProxy instanceof IRubbishCleanCallbackProxy) {
                ((IRubbishCleanCallbackProxy)mCallbackProxy).onScanStarted();
            }
        }

        @Override
        public void onScanProgressChanged(int percent) throws RemoteException {
        }

        @Override
        public void onScanFinished() {
            if (mCallbackProxy instanceof IRubbishCleanCallbackProxy) {
                ((IRubbishCleanCallbackProxy)mCallbackProxy).onScanFinished();
            }
        }

        @Override
        public void onScanCanceled() {
            if (mCallbackProxy instanceof IRubbishCleanCallbackProxy) {
                ((IRubbishCleanCallbackProxy)mCallbackProxy).onScanCanceled();
            }
        }

        @Override
        public void onRubbishFound(int type, DataEntity result) throws RemoteException {

            Bundle result_bundle = new Bundle();
            // map the service's rubbish type (1..4) to the local type (0..3)
            switch (type) {
                case 1:
                    result_bundle.putInt("type", 0);
                    break;
                case 2:
                    result_bundle.putInt("type", 1);
                    break;
                case 3:
                    result_bundle.putInt("type", 2);
                    break;
                case 4:
                    result_bundle.putInt("type", 3);
                    break;
            }

            // If any field is missing, the JSONException is printed and nothing is forwarded for
            // this item.
            try {
                boolean isSuggest = result.getBoolean("rubbish.suggest");
                result_bundle.putBoolean("suggest", isSuggest);

                long size = result.getLong("rubbish.size");
                result_bundle.putLong("size", size);

                String pkg_name = result.getString("app.pkg");
                result_bundle.putString("pkgName", pkg_name);

                String app_name = result.getString("app.name");
                result_bundle.putString("appName", app_name);

                String desc = result.getString("rubbish.desc");
                result_bundle.putString("desc", desc);

                JSONArray pathArray = result.getJSONArray("rubbish.path.array");
                int   count_path = pathArray.length();
                // Only the first path is forwarded; an empty array gives an empty string.
                String path = (count_path > 0 ? pathArray.getString(0) : "");
                result_bundle.putString("path", path);

                if (mCallbackProxy instanceof IRubbishCleanCallbackProxy) {
                    ((IRubbishCleanCallbackProxy)mCallbackProxy).onRubbishFound(result_bundle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } //end: onRubbishFound
    };  //end: mRubbishScanListener


    /**
     * Reports onCleanFinished for every result, whatever the error code.
     */
    ITmsCallback mCleanRubbishCallback = new TmsCallbackStub() {

        @Override
        public void onResultGot(int errorCode, DataEntity resultData)
                throws RemoteException {

            if (mCallbackProxy instanceof IRubbishCleanCallbackProxy) {
                ((IRubbishCleanCallbackProxy)mCallbackProxy).onCleanFinished();
            }
        }

        @Override
        public void onArrayResultGot(int errorCode,
                ArrayList<DataEntity> resultArray) throws RemoteException {
            // should not go to here
        }
    };  //end: mCleanRubbishCallback



    /**
     * Message codes that handleMessage understands. Any other code returns false, so the Handler
     * falls back to its own handling.
     */
    final int MSG_START_SCAN        = 1;
    final int MSG_START_CANCEL_SCAN = 2;
    final int MSG_START_CLEAN       = 3;

    private Handler mHandler;

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch( msg.what )
          {

            case MSG_START_SCAN:
                {
                    // A null service handle skips the call silently, without onExceptionCaught.
                    if (mService != null) {
                        try {
                            // Only RemoteException is caught here, while the cancel and clean
                            // branches catch any exception.
                            mService.startScanRubbish(mRubbishScanListener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            if (mCallbackProxy != null) {
                                mCallbackProxy.onExceptionCaught();
                            }
                        }
                    }
                }

                break;
            case MSG_START_CANCEL_SCAN:
                {
                    if (mService != null) {
                        try {
                            mService.cancelScanRubbish();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            if (mCallbackProxy != null) {
                                mCallbackProxy.onExceptionCaught();
                            }
                        }
                    }
                }

                break;

            case MSG_START_CLEAN:
                {
                    if (msg.obj != null) {
                        if (mService != null) {
                            try {
                                // The cast relies on clean() putting an ArrayList<String> in obj.
                                mService.cleanRubbishAsync(mCleanRubbishCallback, (ArrayList<String>)msg.obj);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                if (mCallbackProxy != null) {
                                    mCallbackProxy.onExceptionCaught();
                                }
                            }
                        }
                    }
                }

                break;

            default:
                result = false;
          }

        return result;
    }

}
