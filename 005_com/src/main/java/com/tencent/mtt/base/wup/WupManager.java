/*
 * Builds the browser's startup WUP requests and, as a startup task, loads the server's domain
 * lists. load() sends a domain list request through WUPTaskProxy, and a zero rspCode in the answer
 * hands its domainMap to WupListManager. Most create methods only build and return a request for
 * the caller to send; load and the two scheduleIpListRequest methods send their own. The launch
 * source and start type set earlier are copied into the base info request when it is built, so the
 * setters must run before createBaseInfoRequest.
 */
package com.tencent.mtt.base.wup;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import MTT.DomainWhiteListReq;
import MTT.DomainWhiteListRsp;
import MTT.PreferencesReqByCmdProxy;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.boot.request.RequestScheduler;
import com.tencent.mtt.browser.BrowserCallback;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.smtt.service.ISmttServiceCallBack;

import java.util.HashMap;

/**
 * Builds the browser's startup WUP requests (base info, phone info, preferences, associational
 * words, account binding, proxy IP list) and, as a startup task, fetches the server's domain lists
 * into WupListManager.
 */
public class WupManager implements Loadable, BrowserCallback {

    /**
     * Created lazily under the class lock by getInstance, so every caller shares the one
     * launchFrom and startType.
     */
    private static WupManager sInstance;

    /** Set once the browser has fully started. */
    public boolean mPending = false;

    /**
     * Both stay -1 until their setters run; createBaseInfoRequest copies the current values, so a
     * later change does not alter a request already built.
     */
    private byte launchFrom = -1;
    private byte startType = -1;

    public static synchronized WupManager getInstance() {
        if (sInstance == null) {
            sInstance = new WupManager();
        }
        return sInstance;
    }

    /** This build sends WUP packets unencrypted. */
    public static boolean isEncryptEnabled() {
        return false;
    }

    public void setLaunchFrom(byte launchFrom) {
        this.launchFrom = launchFrom;
    }

    public void setStartType(byte startType) {
        this.startType = startType;
    }

    /** Asks the server for its domain lists; the answer replaces the saved ones. */
    @Override
    public void load() {
        // WUPTaskProxy calls these methods directly on its single sender thread, so they run off
        // the caller's thread.
        WUPRequest request = new WUPRequest("domain", "getDomainWhiteList", new IWUPRequestCallBack() {
            public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
                Object data = rsp.get("rsp");
                // The instanceof test also rejects a missing "rsp" entry. A nonzero rspCode leaves
                // the saved lists as they are, and setLists merges with putAll, so ids missing
                // from domainMap keep their old lists.
                if (data instanceof DomainWhiteListRsp && ((DomainWhiteListRsp) data).rspCode == 0) {
                    WupListManager.getInstance().setLists(((DomainWhiteListRsp) data).domainMap);
                }
            }

            // On failure the lists read from wup_lists.dat stay in use.
            public void onWUPTaskFail(WUPRequestBase req) {
            }

            // WUPTaskProxy calls this callback in-process and never asks for its binder.
            public IBinder asBinder() {
                return null;
            }
        });
        DomainWhiteListReq req = new DomainWhiteListReq();
        request.put("req", req);
        // With no network the request waits in WUPTaskProxy's queue until resumeTasks.
        WUPTaskProxy.send(request);
    }

    /** The WUP setup needs nothing from the other startup tasks. */
    @Override
    public void onTaskLoaded(Loadable task) {
    }

    /** The server's answer starts the scheduler's next phase (login and phone info). */
    public WUPRequest createBaseInfoRequest() {
        WUPRequest request = new WUPRequest("baseinfo", "reportBaseInfo", new IWUPRequestCallBack() {
            public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) {
                // Only a success advances the scheduler; a failed report leaves the phase where it
                // is.
                RequestScheduler.getInstance().onPhaseChanged(false);
            }

            public void onWUPTaskFail(WUPRequestBase req) {
            }

            public IBinder asBinder() {
                return null;
            }
        });
        // The user base is read now, when the request is built, not when it is sent.
        request.put("userBase", BrowserEngineManager.getInstance().getUserBase());
        request.put("launchFrom", Byte.valueOf(launchFrom));
        request.put("startType", Byte.valueOf(startType));
        return request;
    }

    public WUPRequest createPhoneInfoRequest() {
        WUPRequest request = new WUPRequest("baseinfo", "reportPhoneInfo");
        HashMap<String, String> phone = new HashMap<>();
        // String.valueOf turns a null Build field into the text "null" instead of putting null
        // into the map.
        phone.put("model", String.valueOf(Build.MODEL));
        phone.put("manufacturer", String.valueOf(Build.MANUFACTURER));
        phone.put("release", String.valueOf(Build.VERSION.RELEASE));
        phone.put("sdk", Integer.toString(Build.VERSION.SDK_INT));
        request.put("phoneInfo", phone);
        return request;
    }

    /** full asks for all preferences, otherwise only those changed since the last sync. */
    public WUPRequest createPreferencesRequest(IWUPRequestCallBack callBack, boolean full) {
        WUPRequest request = new WUPRequest("preferences", "getPreferencesByCmd", callBack);
        PreferencesReqByCmdProxy req = new PreferencesReqByCmdProxy();
        // For example, full = true sends prefCmd 1 and full = false sends 0.
        req.prefCmd = full ? 1 : 0;
        request.put("req", req);
        return request;
    }

    public WUPRequest createAssociationalRequest() {
        WUPRequest request = new WUPRequest("hotword", "getAssociationalWords");
        request.put("userBase", BrowserEngineManager.getInstance().getUserBase());
        return request;
    }

    public WUPRequest createVerifyBindRequest() {
        WUPRequest request = new WUPRequest("account", "verifyBind");
        request.put("userBase", BrowserEngineManager.getInstance().getUserBase());
        return request;
    }

    private WUPRequest createIpListRequest(int apnType, boolean force, boolean background) {
        WUPRequest request = new WUPRequest("proxyip", "getIPList");
        request.put("apnType", Integer.valueOf(apnType));
        request.put("force", Boolean.valueOf(force));
        // Only background requests get a name; foreground ones keep whatever name WUPRequestBase
        // gives by default.
        if (background) {
            request.setRequestName("ip_list_background");
        }
        return request;
    }

    /** Sends the proxy IP list request for this network type now. */
    public void scheduleIpListRequest(int apnType, boolean force, boolean background) {
        // The request has no callback, so its outcome only sets the request's times and failed
        // flag in WUPTaskProxy.
        WUPTaskProxy.send(createIpListRequest(apnType, force, background));
    }

    /**
     * Like scheduleIpListRequest; the callback hears the outcome: geoLocationSucced(null) when
     * the server answered, geoLocationFailed() when it did not.
     */
    public void scheduleIpListRequestWithCallback(int apnType, boolean force, boolean background,
            final ISmttServiceCallBack callBack) {
        WUPRequest request = createIpListRequest(apnType, force, background);
        // The callback is installed after the shared builder, which makes none.
        request.setRequestCallBack(new IWUPRequestCallBack() {
            // Nothing from the answer is passed on; a RemoteException thrown here is caught and
            // dropped by WUPTaskProxy.
            public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) throws RemoteException {
                if (callBack != null) {
                    callBack.geoLocationSucced(null);
                }
            }

            public void onWUPTaskFail(WUPRequestBase req) throws RemoteException {
                if (callBack != null) {
                    callBack.geoLocationFailed();
                }
            }

            public IBinder asBinder() {
                return null;
            }
        });
        WUPTaskProxy.send(request);
    }
}
