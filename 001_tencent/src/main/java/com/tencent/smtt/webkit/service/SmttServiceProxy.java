/*
 * Forwards each of the core's questions and reports to the browser's service through whichever
 * invoker was last set, from one lazily made instance for the process. Nothing reaches the service
 * until setLocalSmttService or setRemoteSmttService has accepted a non-null service. Before that,
 * and whenever a call throws, each forwarding method catches the exception and returns a fixed
 * fallback: null, false or 0, and true for isEnableDirect. A few answers never ask the service:
 * the forced-proxy flag, the sub-resource mask, the ad-block choice and the user-chosen flag are
 * fixed or kept in this object.
 */
package com.tencent.smtt.webkit.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.service.ISmttServiceCallBack;
import com.tencent.smtt.service.SmttService;

import java.net.URL;

/**
 * The core's one door to the browser's service (QUA, GUID, QProxy rules, stats, login, pay,
 * share, video). Calls go through an ISmttServiceInvoker: a LocalSmttServiceInvoker when the
 * service lives in this process (WebViewWizard.setLocalSmttService), a RemoteSmttServiceInvoker
 * for a bound one. A failed or unset service gives each call its empty answer.
 */
public class SmttServiceProxy {
    /** Thrown when a null service is handed to an invoker. */
    public static class SmttServiceIsNullException extends Exception {
        public SmttServiceIsNullException() {
            super("SmttService is null");
        }
    }

    /**
     * Made by getInstance on first call and kept for the life of the process; no code here resets
     * it.
     */
    private static SmttServiceProxy sInstance;
    /**
     * Null means no service; getInvoker turns that into an exception that each caller's catch maps
     * to its fallback.
     */
    private ISmttServiceInvoker mInvoker;
    /**
     * Kept only in this object and never sent to the service; it starts false, so
     * isTheUserHasBeenChosen gives 0 until setTheUserHasBeenChosen(true).
     */
    private boolean mTheUserHasBeenChosen;

    /**
     * The class lock keeps two threads from each making an instance on the first call.
     */
    public static synchronized SmttServiceProxy getInstance() {
        if (sInstance == null) sInstance = new SmttServiceProxy();
        return sInstance;
    }

    /** Uses the service that runs in this process. */
    public void setLocalSmttService(SmttService service) {
        // A new invoker is made on each call, so a second call replaces the first invoker rather
        // than reusing it.
        setInvoker(new LocalSmttServiceInvoker(), service);
    }

    /** Uses a service bound from another process. */
    public void setRemoteSmttService(SmttService service) {
        setInvoker(new RemoteSmttServiceInvoker(), service);
    }

    /**
     * The invoker becomes current only when its setSmttService returns and the service is
     * non-null; a null service always leaves the proxy unready, whether or not the invoker throws.
     */
    private void setInvoker(ISmttServiceInvoker invoker, SmttService service) {
        try {
            invoker.setSmttService(service);
            mInvoker = service != null ? invoker : null;
        } catch (SmttServiceIsNullException e) {
            // A refused service also drops any invoker set before, so the proxy falls back to its
            // empty answers instead of keeping the old service.
            mInvoker = null;
        }
    }

    /**
     * Becomes true only after an invoker has accepted a non-null service; callers can test this
     * before relying on a real answer, since the forwarding methods never report the difference.
     */
    public boolean isSmttServiceReady() {
        return mInvoker != null;
    }

    private ISmttServiceInvoker getInvoker() {
        // Every caller in this class catches Exception, so this never leaves the proxy; it only
        // routes an unset service into the same fallback as a failed call.
        if (mInvoker == null) throw new IllegalStateException("no SmttService");
        return mInvoker;
    }

    /** The address of the QProxy for the given APN type, or null when it has none. */
    public URL getQProxyAddress(int apnType) {
        try {
            // An empty or null answer means the APN type has no proxy.
            String address = getInvoker().getQProxyAddressInStringFormat(apnType);
            if (address == null || address.length() == 0) return null;
            return new URL(address.contains("://") ? address : "http://" + address);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getQProxyEnableDueToLocalhostDNS() {
        try {
            return getInvoker().getQProxyForLocalhostDNS();
        } catch (Exception e) {
            return false;
        }
    }

    /** Direct mode: the proxy is off (or no service tells otherwise). */
    public boolean isEnableDirect() {
        try {
            // Inverts the service's proxy switch, so proxy on means not direct.
            return !getInvoker().isEnableX5Proxy();
        } catch (Exception e) {
            // With no service the answer is true, so loading goes direct when the proxy state
            // can't be learned.
            return true;
        }
    }

    /** The service forces no request through the proxy. */
    public boolean isEnableX5ProxyByForce() {
        return false;
    }

    /** Bit mask of sub-resource kinds (js, css, img) sent direct; none by default. */
    public int getSubResDirect() {
        return 0;
    }

    /** The page-side ad block (AdblockRequestListener) is used rather than the proxy's. */
    public boolean useNewAdBlockOrOld() {
        return true;
    }

    /** The anti-hijack sampling state as Request keeps it: 1 chosen, 0 not. */
    public int isTheUserHasBeenChosen() {
        return mTheUserHasBeenChosen ? 1 : 0;
    }

    public void setTheUserHasBeenChosen(boolean chosen) {
        mTheUserHasBeenChosen = chosen;
    }

    /** The browser's QUA string in its short form. */
    public String getQUA() {
        // Asks for the non-debug form with no platform id and no browser part; it gives null when
        // there is no service.
        return getQUA(false, null, null);
    }

    /** Game login, pay, share and menu calls give no callback: their answers come back to the game page. */
    public void login(String args) {
        login(args, null);
    }

    public void pay(String args) {
        pay(args, null);
    }

    public void share(String args) {
        share(args, null);
    }

    public void getCircleConfig(String args) {
        getCircleConfig(args, null);
    }

    public void refreshBrowserToken(String args) {
        // Passes no callback, like the other one-argument game calls; a failure is dropped
        // silently and not retried.
        try {
            getInvoker().refreshBrowserToken(args, null);
        } catch (Exception e) {
        }
    }

    public void getH5OperateInfo(String args) {
        try {
            getInvoker().getH5OperateInfo(args, null);
        } catch (Exception e) {
        }
    }

    /** The shell isn't told about the core's busy/idle state. */
    public void x5CoreLooksLikeBusy(IX5WebView webView) {
    }

    public void x5CoreLooksLikeIdle(IX5WebView webView) {
    }

    public boolean canUseDynamicCanvasGpu() {
        try {
            return getInvoker().canUseDynamicCanvasGpu();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean canUseQProxyWhenHasSystemProxy() {
        try {
            return getInvoker().canUseQProxyWhenHasSystemProxy();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The service's byte flag is returned as is; 0 is the fallback when there is no service.
     */
    public byte checkUrlInDirectList(String url) {
        try {
            return getInvoker().checkUrlInDirectList(url);
        } catch (Exception e) {
            return 0;
        }
    }

    public void createShortcut(String title, String url, Bitmap btn, Intent data) {
        try {
            getInvoker().createShortcut(title, url, btn, data);
        } catch (Exception e) {
        }
    }

    public void detectQProxyReachable() {
        try {
            getInvoker().detectQProxyReachable();
        } catch (Exception e) {
        }
    }

    public String getBrowserSignature(String packageName, String apkPath) {
        try {
            return getInvoker().getBrowserSignature(packageName, apkPath);
        } catch (Exception e) {
            return null;
        }
    }

    public void getCircleConfig(String args, ISmttServiceCallBack client) {
        try {
            getInvoker().getCircleConfig(args, client);
        } catch (Exception e) {
        }
    }

    public String getExtendJsRule(String url) {
        try {
            return getInvoker().getExtendJsRule(url);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getFirstStartDownloadYYBTips() {
        try {
            return getInvoker().getFirstStartDownloadYYBTips();
        } catch (Exception e) {
            return false;
        }
    }

    public String getGUID() {
        try {
            return getInvoker().getGUID();
        } catch (Exception e) {
            return null;
        }
    }

    public void getH5OperateInfo(String openid, ISmttServiceCallBack client) {
        try {
            getInvoker().getH5OperateInfo(openid, client);
        } catch (Exception e) {
        }
    }

    /**
     * The level comes from the service unchanged; 0 is returned when there is no service or the
     * call fails.
     */
    public int convertGetToPostLevel() {
        try {
            return getInvoker().convertGetToPostLevel();
        } catch (Exception e) {
            return 0;
        }
    }

    public int convertGetToPostLevelHttpHeaderControlled() {
        try {
            return getInvoker().convertGetToPostLevelHttpHeaderControlled();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * WebViewWorker calls this on its own thread for message 119; with no service the report is
     * dropped without notice.
     */
    public void onReportResouceLoadError(String url, boolean checkUrl, boolean checkUrlSecurity,
            boolean checkConvertSecurity, long flow) {
        try {
            getInvoker().onReportResouceLoadError(url, checkUrl, checkUrlSecurity, checkConvertSecurity, flow);
        } catch (Exception e) {
        }
    }

    /**
     * Called from WebViewWorker for message 124 with the page URL; a failed call drops the report.
     */
    public void onReportMainresourceInDirectMode(String url) {
        try {
            getInvoker().onReportMainresourceInDirectMode(url);
        } catch (Exception e) {
        }
    }

    public int getHiJackProofLength() {
        try {
            // The three anti-hijack settings below all fall back to 0 when the service can't
            // answer.
            return getInvoker().getHiJackProofLength();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getHiJackUploadProbabilityForNoneWIFI() {
        try {
            return getInvoker().getHiJackUploadProbabilityForNoneWIFI();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getHiJackUploadProofMaxTime() {
        try {
            return getInvoker().getHiJackUploadProofMaxTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean getOpenWifiProxyEnable() {
        try {
            return getInvoker().getOpenWifiProxyEnable();
        } catch (Exception e) {
            return false;
        }
    }

    public String getQAuth() {
        try {
            return getInvoker().getQAuth();
        } catch (Exception e) {
            return null;
        }
    }

    public byte getQProxyUsingFlag(String url, boolean isPost) {
        try {
            // Like checkUrlInDirectList, the byte comes from the service unchanged, with 0 as the
            // fallback.
            return getInvoker().getQProxyUsingFlag(url, isPost);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getQUA(boolean isDebugVersion, String platformID, String includeBrowser) {
        try {
            // Hands the three arguments to the service unchanged; getQUA() above uses false, null,
            // null.
            return getInvoker().getQUA(isDebugVersion, platformID, includeBrowser);
        } catch (Exception e) {
            return null;
        }
    }

    /** The page's security check result, or null when none (or nothing found). */
    public com.tencent.smtt.export.internal.interfaces.SecurityLevelBase getSecurityLevel(String url) {
        try {
            // The service answers with a Bundle; a null Bundle gives null here, not an empty
            // level.
            Bundle bundle = getInvoker().getSecurityLevel(url);
            if (bundle == null) return null;
            com.tencent.smtt.export.internal.interfaces.SecurityLevelBase level =
                    new com.tencent.smtt.export.internal.interfaces.SecurityLevelBase();
            level.url = bundle.getString("url");
            // An absent "level" key gives -1, so a Bundle holding only "url" yields that url,
            // level -1 and a null type; absent string keys give null.
            level.level = bundle.getInt("level", -1);
            level.type = bundle.getString("type");
            return level;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isCallMode() {
        try {
            return getInvoker().isCallMode();
        } catch (Exception e) {
            return false;
        }
    }

    /** Domains whose pages are sniffed for videos; null when the service can't answer. */
    public java.util.List<String> getVideoSniffList() {
        try {
            // The list is returned as the service gave it; null here can mean either no service or
            // a failed call.
            return getInvoker().getVideoSniffList();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isDefaultVideoFullScreenPlay() {
        try {
            return getInvoker().isDefaultVideoFullScreenPlay();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEnableAutoRemoveAds() {
        try {
            return getInvoker().isEnableAutoRemoveAds();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEnablePreConn() {
        try {
            return getInvoker().isEnablePreConn();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEnableVideoSameLayer(String refer,boolean isOddScrollBar) {
        try {
            return getInvoker().isEnableVideoSameLayer(refer, isOddScrollBar);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isForceVideoPagePlay(String orientation) {
        try {
            return getInvoker().isForceVideoPagePlay(orientation);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isLoginedBrowser() {
        try {
            return getInvoker().isLoginedBrowser();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isNeedQHead(String url) {
        try {
            return getInvoker().isNeedQHead(url);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isStatReportPage(String url) {
        try {
            return getInvoker().isStatReportPage(url);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isX5ProxyRequestEncrypted() {
        try {
            return getInvoker().isX5ProxyRequestEncrypted();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isX5ProxySupportWebP() {
        try {
            return getInvoker().isX5ProxySupportWebP();
        } catch (Exception e) {
            return false;
        }
    }

    public int getCustomImageQuality() {
        try {
            return getInvoker().getCustomImageQuality();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean logFirstTextAndFirstScreenEnable() {
        try {
            return getInvoker().logFirstTextAndFirstScreenEnable();
        } catch (Exception e) {
            return false;
        }
    }

    public void login(String args, ISmttServiceCallBack client) {
        try {
            getInvoker().login(args, client);
        } catch (Exception e) {
        }
    }

    public void needRelogin(String args) {
        try {
            getInvoker().needRelogin(args);
        } catch (Exception e) {
        }
    }

    public boolean notifyQProxyFailHandler(int code, String url) {
        try {
            // The service's answer is passed back; false is also what a missing service gives.
            return getInvoker().notifyQProxyFailHandler(code, url);
        } catch (Exception e) {
            return false;
        }
    }

    public void onPageLoadFinished() {
        try {
            getInvoker().onPageLoadFinished();
        } catch (Exception e) {
        }
    }

    /** Lets the service act on a response's q-need / q-tip headers; true when it took the page over. */
    public boolean onReceivedHeaders(String url, String response, final String headers, IX5WebView webView) {
        try {
            // The view is passed to the service as the callback only when it implements
            // ISmttServiceCallBack; any other view, or null, sends a null client.
            ISmttServiceCallBack client = webView instanceof ISmttServiceCallBack ? (ISmttServiceCallBack) webView : null;
            // False from here means either that the service left the page alone or that there was
            // no service to ask.
            return getInvoker().onReceivedHeaders(url, response, headers, client);
        } catch (Exception e) {
            return false;
        }
    }

    public void onReportTBSDirectInfo(String url, String totalLength, boolean isDirect) {
        try {
            getInvoker().onReportTBSDirectInfo(url, totalLength, isDirect);
        } catch (Exception e) {
        }
    }

    public void pay(String args, ISmttServiceCallBack client) {
        try {
            getInvoker().pay(args, client);
        } catch (Exception e) {
        }
    }

    public void playVideo(H5VideoInfo h5VideoInfo) {
        try {
            getInvoker().playVideo(h5VideoInfo);
        } catch (Exception e) {
        }
    }

    public void setNeedWIFILogin(boolean needLogin) {
        try {
            getInvoker().setNeedWIFILogin(needLogin);
        } catch (Exception e) {
        }
    }

    /**
     * The three list setters below return the service's boolean, and false when no service is set
     * or the call throws.
     */
    public boolean setQProxyBlackDomain(String url) {
        try {
            return getInvoker().setQProxyBlackDomain(url);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setQProxyBlackUrl(String url) {
        try {
            return getInvoker().setQProxyBlackUrl(url);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setQProxyWhiteUrl(String url) {
        try {
            return getInvoker().setQProxyWhiteUrl(url);
        } catch (Exception e) {
            return false;
        }
    }

    public void share(String args, ISmttServiceCallBack client) {
        try {
            getInvoker().share(args, client);
        } catch (Exception e) {
        }
    }

    /**
     * False is both the service's "no" and the fallback for a missing service.
     */
    public boolean shouldOverrideStandardPlay(String url) {
        try {
            return getInvoker().shouldOverrideStandardPlay(url);
        } catch (Exception e) {
            return false;
        }
    }

    public void userBehaviorStatistics(String args) {
        // The statistics string is passed as given; a failed call drops it without notice.
        try {
            getInvoker().userBehaviorStatistics(args);
        } catch (Exception e) {
        }
    }
}
