/*
 * Schedules the startup WUP requests. start records the mode and launch type, sets phase 2 and
 * sends a base-info request; when there is none, onPhaseChanged sends a combined base-info and
 * phone-info request instead. Business requests go through requestAllBusiness: while the splash is
 * active they are held under pendingLock and later sent by flushPendingRequests, and modes 1 and 4
 * send none. sendBackgroundTasks bundles stat, user-behaviour and expired-config requests into one
 * background request.
 */
package com.tencent.mtt.boot.request;

import android.os.RemoteException;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.base.wup.MultiWUPRequest;
import com.tencent.mtt.base.wup.UserBehaviorRequestFactory;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.base.wup.WupNetworking;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

import java.util.ArrayList;

public class RequestScheduler implements QBPluginFactory.IBindPluginCallback, WupNetworking.Listener {
    private static RequestScheduler instance = null;
    /**
     * getInstance synchronizes on this lock. The first call creates the instance, whose
     * constructor registers it as a WupNetworking listener.
     */
    private static Object lock = new Object();

    /**
     * Mode 1 or 4 makes requestAllBusiness return at once. Mode 3 adds the stored stat requests to
     * the business list.
     */
    private byte mode = 0;     // mode 由start设定

    private WupManager requestBuilder = null;
    private Object pendingLock = new Object();
    /**
     * These two fields are read and written under pendingLock. pendingFlag keeps the needUb value
     * of the most recent held call.
     */
    private boolean hasPendingRequests = false;
    private boolean pendingFlag = false;

    /**
     * True when the combined base-info request included the networking base request. onSwitchMode
     * requests business only while this is false.
     */
    private boolean baseInfoReady = false;

    private byte phase = 1; // 1 初始，2 start后，3/4 由onPhaseChanged设定
    // 启动类型，由start设定
    private byte launchType = -1;

    private RequestScheduler() {
        requestBuilder = WupManager.getInstance();
        WupNetworking.getInstance().addListener(this);
    }

    public static RequestScheduler getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new RequestScheduler();
            }
            return instance;
        }
    }

    /**
     *
     * @param mode       模式，给1则跳过业务请求<br/>
     *                   若给3，则上次的统计包也一并上报
     */
    public void startWithMode(byte mode) {
        // Passes a launch type of -1.
        start(mode, (byte) -1);
    }

    public void start(byte mode, byte launchType) {
        phase = 2;
        this.mode = mode;
        this.launchType = launchType;

        // 先请求基础信息
        requestBaseInfo();
    }

    private boolean isModeOne() {
        return this.mode == 1;
    }

    private boolean isModeThree() {
        return this.mode == 3;
    }

    private boolean isModeFour() {
        return this.mode == 4;
    }

    private void requestBaseInfo() {
        WUPRequest base = requestBuilder.createBaseInfoRequest();
        // If no base-info request is built, the code moves straight to onPhaseChanged(true), so
        // the phase becomes 4 instead of 3.
        if (base != null) {
            WUPTaskProxy.send(base);
        } else {
            onPhaseChanged(true);
        }

    }
    
    public void onPhaseChanged(boolean debug) {
        // Phase 3 or 4. retryOnNetwork acts only in phase 3.
        phase = debug ? (byte) 4 : 3;
        requestMultiBaseInfo();
    }

    private void requestMultiBaseInfo() {
        BrowserEngineManager mm = BrowserEngineManager.getInstance();
        WupNetworking netMgr = mm.getWupNetworking();
        PublicSettings settings = mm.getAppConfig();

        MultiWUPRequest request = new MultiWUPRequest();
        // The networking base request is included when encryption is enabled or when there is no
        // connection, and baseInfoReady is true only if that request was built.
        if (WupManager.isEncryptEnabled() || !netMgr.isConnected()) {
            WUPRequest base = netMgr.buildRequest(0, null);
            request.addRequest(base);
            baseInfoReady = base != null;
        } else {
            baseInfoReady = false;
        }

        WUPRequest wupPhone = requestBuilder.createPhoneInfoRequest();
        request.addRequest(wupPhone);
        request.setRequestName("BaseInfoMultiRequest");

        WUPTaskProxy.send(request);

        // Runs after the send, so the switches it sets do not affect the request just sent.
        applyTestSettings();
    }

    private void applyTestSettings() {
        // 应用开关设置
        if (WupManager.isEncryptEnabled()) {
            PublicSettings settings = BrowserEngineManager.getInstance().getAppConfig();
            // The four switch setters are bracketed by batch mode and finished with
            // commitAndExitBatch.
            settings.setBatchMode(true);
            settings.setNeedTokenFeature(true);
            settings.setNeedWeatherTokenFeature(true);
            settings.setNeedPointTokenFeature(true);
            settings.setBatchMode(false);
            settings.commitAndExitBatch();
        }
    }

    public void requestAllBusiness(boolean needUb) {
        // These modes neither send nor hold anything, so a later flush has nothing to send.
        if (isModeOne() || isModeFour()) {
            return;
        }

        synchronized (pendingLock) {
            // While the splash is active, the call records that requests are pending and remembers
            // needUb, then returns without building business requests. flushPendingRequests or a
            // later call sends them.
            if (BootController.getInstance().isSplashActive()) {
                // 启动界面没消失前，暂存请求，稍后flush
                hasPendingRequests = true;
                pendingFlag = needUb;

                requestSplashRequests();
                return;
            } else {
                // Cleared here so that a later flushPendingRequests does not resend what this call
                // is about to send.
                hasPendingRequests = false;
            }
        }

        MultiWUPRequest request = new MultiWUPRequest();
        ArrayList<WUPRequest> list = createEmptyRequestList();
        if (list != null && list.size() > 0) {
            for (WUPRequest req : list) {
                request.addRequest(req);
            }
        }

        ArrayList<WUPRequest> reqList = buildBusinessRequests(needUb);
        if (null != reqList && reqList.size() > 0) {
            for (WUPRequest req : reqList) {
                request.addRequest(req);
            }
        }
        request.setRequestName("AllBusinissMultiRequest");
        WUPTaskProxy.send(request);
    }

    private void requestSplashRequests() {
        ArrayList<WUPRequest> list = createEmptyRequestList();
        if (list != null && list.size() > 0) {
            MultiWUPRequest request = new MultiWUPRequest();
            for (WUPRequest req : list) {
                request.addRequest(req);
            }
            request.setRequestName("splashCanDoRequest");
            WUPTaskProxy.send(request);
        }
    }

    private ArrayList<WUPRequest> createEmptyRequestList() {
        return new ArrayList<>();
    }

    // 构建业务请求列表
    private ArrayList<WUPRequest> buildBusinessRequests(boolean needUb) {
        ArrayList<WUPRequest> list = new ArrayList<>();

        BrowserEngineManager mm = BrowserEngineManager.getInstance();
        WupNetworking netMgr = mm.getWupNetworking();
        PublicSettings settings = mm.getAppConfig();
        // Settings writes made while building the list are grouped by batch mode and committed
        // once at the end.
        settings.setBatchMode(true);

        // The preferences request is added only with a connection, and only when encryption is
        // enabled or the stored preferences have expired.
        if ((WupManager.isEncryptEnabled() || settings.isPreferenceExpired())
                && BrowserEngineManager.getInstance().getWupNetworking().isConnected()) {

            WUPRequest preferences = requestBuilder.createPreferencesRequest(null, true);
            list.add(preferences);
        }

        if (!isModeOne()) {
            WUPRequest assoc = requestBuilder.createAssociationalRequest();
            list.add(assoc);

            // ub
            if (needUb) {
                // The session id is copied into the user base before the three behaviour requests
                // are built.
                mm.getUserBase().sessionId = netMgr.getSessionId();
                list.add(UserBehaviorRequestFactory.getInstance().createBehaviorRequest(null));

                list.add(UserBehaviorRequestFactory.getInstance().createActionRequest(null));

                list.add(UserBehaviorRequestFactory.getInstance().createProfileRequest(null));

                // Records the user-behaviour report state as 3 once the requests are queued.
                // sendBackgroundTasks uses the same call after its own report.
                settings.setNeedReportUb(3, true);
            }

            if (isModeThree()) {
                ArrayList<WUPRequest> statList = StatManager2.getInstance()
                        .takeWupRequests(true);
                if (statList != null && statList.size() > 0) {
                    for (WUPRequest req : statList) {
                        list.add(req);
                    }
                }
            }

            WUPRequest bind = requestBuilder.createVerifyBindRequest();
            list.add(bind);

            DateUtils.getCurrentDate();
            settings.getLastReportLoginInfoDate();
        }

        settings.setBatchMode(false);
        settings.commitAndExitBatch();
        return list;
    }

    // 启动界面完成后，发送延迟的请求
    private void sendAfterSplashRequests(boolean needUb) {
        // Unlike requestAllBusiness, this checks neither the mode nor the splash. It is reached
        // only through a flush of a held request, and it runs while pendingLock is held.
        ArrayList<WUPRequest> list = buildBusinessRequests(needUb);
        if (list != null && list.size() > 0) {
            MultiWUPRequest request = new MultiWUPRequest();
            for (WUPRequest req : list) {
                request.addRequest(req);
            }
            request.setRequestName("AfterSplashRequest");
            WUPTaskProxy.send(request);
        }
    }

    /**
     * Sends only if a request was held during the splash. hasPendingRequests is cleared here.
     */
    public void flushPendingRequests() {
        // synchronize for hasPendingRequests
        synchronized (pendingLock) {
            // The check and the clear happen together under the lock, so each held request is sent
            // by at most one flush.
            if (hasPendingRequests) {
                hasPendingRequests = false;
                sendAfterSplashRequests(pendingFlag);
            }
        }
    }

    @Override
    public void onBusinessRequest(boolean needUb) {
        requestAllBusiness(needUb);
    }

    public void onSwitchMode(boolean debug) {
        // Sets the phase the same way as onPhaseChanged, but sends business requests only when
        // base info was not already included.
        phase = debug ? (byte) 4 : 3;
        if (!baseInfoReady) {
            requestAllBusiness(false);
        }
    }

    public void sendBackgroundTasks() {
        MultiWUPRequest request = new MultiWUPRequest();

        if (BrowserEngineManager.getInstance().getWupNetworking().isConnected()) {
            // Stat requests are taken only with a connection, and each non-null one also reports a
            // "stat_do_upload" page view. For example, three requests produce three reports.
            ArrayList<WUPRequest> list = StatManager2.getInstance().takeWupRequests(false);
            if (list != null) {
                for (WUPRequest req : list) {
                    if (req != null) {
                        request.addRequest(req);

                        StatManager2.getInstance().reportPageView("stat_do_upload");
                    }
                }
            }
        }

        // UserBase
        if (BrowserEngineManager.getInstance().getWupNetworking().isConnected()) {
            // A stored state of 2 triggers the three behaviour requests, after which the state is
            // set to 3 so they are not sent again.
            if (BrowserEngineManager.getInstance().getAppConfig().getNeedReportUb() == 2) {
                request.addRequest(UserBehaviorRequestFactory.getInstance().createBehaviorRequest(null));
                request.addRequest(UserBehaviorRequestFactory.getInstance().createActionRequest(null));
                request.addRequest(UserBehaviorRequestFactory.getInstance().createProfileRequest(null));
                BrowserEngineManager.getInstance().getAppConfig().setNeedReportUb(3, true);
            }
        }

        // IP地址过期，重新请求
        if (BrowserEngineManager.getInstance().getAppConfig().isUiIpListExpired()) {
            request.addRequest(AppInfoUtils.getInstance().createIpListRequest(false));
        }

        // download url 过期，重新请求
        if (BrowserEngineManager.getInstance().getAppConfig().isUiUrlExpired()) {
            request.addRequest(AppInfoUtils.getInstance().createDownloadUrlRequest());
        }

        // The request is sent even when no sub-request was added.
        request.setIsBackgroudTask(true);
        request.setRequestName("multi_task_backGroud");
        WUPTaskProxy.send(request);
    }

    /**
     *  有网以后自动重试
     */
    public void retryOnNetwork() {
        // Only in phase 3 and with a network does this restart in mode 2, which resets the phase
        // to 2 and resends base info.
        if (phase == 3 && Apn.isNetworkAvailable()) {
            startWithMode((byte) 2);
        }
    }

    @Override
    public void onBindPluginSuccess(QBPluginProxy plugin) {
        if (plugin != null) {
            // A RemoteException from the plugin refresh is swallowed.
            try {
                plugin.refreshPluignListIfNeeded();
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onBindPluignFailed() {
    }
}
