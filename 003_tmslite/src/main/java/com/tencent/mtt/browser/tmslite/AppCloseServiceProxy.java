/*
 * Connects the browser to the remote security service for app management. Each request method
 * forwards a call through the inherited service handle, passing one of three long-lived callback
 * stubs, and returns whether the call was handed off. The stubs turn the service's DataEntity
 * results into Bundles or plain values. They pass these to the inherited callback proxy only when
 * that proxy implements IAppCloseCallbackProxy. A request made while the service handle is null is
 * not sent and returns false.
 */
package com.tencent.mtt.browser.tmslite;

import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.DataEntity;
import com.tencent.tmsecurelite.commom.ITmsCallback;
import com.tencent.tmsecurelite.commom.TmsCallbackStub;

import java.util.ArrayList;

import org.json.JSONException;

public class AppCloseServiceProxy extends TmsliteServiceProxy implements IAppCloseServiceProxy {

    /**
     * 回调代理
     */
    public AppCloseServiceProxy(ITmsliteCallbackProxy callbackProxy) {
        super(callbackProxy);
    }


    /**
     * Receives the running-app list. On errorCode 0 it builds one Bundle per entry with the keys
     * appName, pkgName and size; any other code reports failure with a null array.
     */
    ITmsCallback mGetRunningAppCallback = new TmsCallbackStub() {

        @Override
        public void onResultGot(int errorCode, DataEntity resultData) throws RemoteException {
            // should not go to here
        }

        @Override
        public void onArrayResultGot(int errorCode, ArrayList<DataEntity> resultArray)
                throws RemoteException {
            if (errorCode == 0) {
                // Stays null when the service returns a null or empty list, so the listener gets
                // success with a null array. For a list of 3 where entry 1 is null or lacks a
                // field, the array has length 3 and slot 1 stays null.
                Bundle[] bundles = null;
                if (null != resultArray) {
                    int count = resultArray.size();
                    if (count > 0) {
                        bundles = new Bundle[count];
                    }
                    for (int i = 0; i < count; i++) {
                        DataEntity resultData = resultArray.get(i);
                        if (null != resultData) {
                            Bundle bundle = new Bundle();
                            try {
                                String appName = resultData.getString("AppName");
                                bundle.putString("appName", appName);

                                String pkgName = resultData.getString("PackageName");
                                bundle.putString("pkgName", pkgName);

                                long size = resultData.getLong("RamSize");
                                bundle.putLong("size", size);
                            } catch (JSONException e) {
                                // Skipping the assignment keeps a partly filled Bundle out of the
                                // result and leaves the slot null.
                                continue;
                            }
                            bundles[i] = bundle;
                        }
                    }
                }
                if (mCallbackProxy instanceof IAppCloseCallbackProxy) {
                    ((IAppCloseCallbackProxy) mCallbackProxy).onGetRunningAppFinished(true, bundles);
                }
            } else {
                if (mCallbackProxy instanceof IAppCloseCallbackProxy) {
                    ((IAppCloseCallbackProxy) mCallbackProxy).onGetRunningAppFinished(false, null);
                }
            }
        }
    };

    /**
     * 开始获取系统运行中的app信息
     */
    public boolean startGetRunningApp() {
        // The app list arrives later through mGetRunningAppCallback. A RemoteException is only
        // printed here, with no call to onExceptionCaught.
        if (mService != null) {
            try {
                mService.getAllRuningTaskAsync(true, mGetRunningAppCallback);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Ignores both the error code and the result, so the listener hears onAppClosed on success and
     * on failure alike.
     */
    ITmsCallback mCloseCallback = new TmsCallbackStub() {
        @Override
        public void onResultGot(int errorCode, DataEntity resultData) throws RemoteException {

            if (mCallbackProxy instanceof IAppCloseCallbackProxy) {
                ((IAppCloseCallbackProxy) mCallbackProxy).onAppClosed();
            }
        }

        @Override
        public void onArrayResultGot(int errorCode, ArrayList<DataEntity> resultArray)
                throws RemoteException {
            // should not go to here
        }
    };

    /**
     * 关闭指定的app
     */
    @Override
    public boolean closeApp(ArrayList<String> pkgList) {

        // Any exception is caught and also reported through onExceptionCaught, and the method then
        // returns false.
        boolean res = false;
        if (mService != null) {
            try {
                mService.killTasksAsync(pkgList, mCloseCallback);
                res = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (mCallbackProxy != null) {
                    mCallbackProxy.onExceptionCaught();
                }
            }
        }
        return res;
    }

    /**
     * Reads the usage from the IntValue field. If that field cannot be read, the usage stays 0 but
     * is still reported as success. A non-zero error code reports failure with -1.
     */
    private ITmsCallback mMemUsageCallback = new TmsCallbackStub() {
        @Override
        public void onResultGot(int errorCode, DataEntity resultData)
                throws RemoteException {
            if (errorCode == 0) {
                int usage = 0;
                try {
                    usage = resultData.getInt("IntValue");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mCallbackProxy instanceof IAppCloseCallbackProxy) {
                    ((IAppCloseCallbackProxy) mCallbackProxy).onMemUsageGot(true, usage);
                }
            } else {
                if (mCallbackProxy instanceof IAppCloseCallbackProxy) {
                    ((IAppCloseCallbackProxy) mCallbackProxy).onMemUsageGot(false, -1);
                }
            }
        }

        @Override
        public void onArrayResultGot(int errorCode,
                ArrayList<DataEntity> resultArray) throws RemoteException {
            // should not go to here
        }
    };

    /**
     * 开始获取内存使用信息
     */
    @Override
    public boolean startGetMemUsage() {
        // True only means the request reached the service; the value itself arrives through
        // mMemUsageCallback.
        boolean res = false;
        if (mService != null) {
            try {
                mService.getMemoryUsageAsync(mMemUsageCallback);
                res = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (mCallbackProxy != null) {
                    mCallbackProxy.onExceptionCaught();
                }
            }
        }
        return res;
    }
}
