/*
 * Answers the web engine's service calls for the browser: device and app identity, proxy routing
 * decisions, statistics reports, video and plugin policy, and requests from the game player such
 * as sign-in, share and pay. The main path is routing. getQProxyUsingFlag combines settings,
 * lowercase black and white URL tables and five DomainRuleSet instances, which refreshDomainLists
 * rebuilds from the server lists whenever the configured domain time changes. Rule sets are
 * rebuilt and read under the instance lock, and black domains join the direct set both when added
 * and on every rebuild. Game-player answers go back through the game proxies' own callbacks, not
 * the callback object passed in.
 */
package com.tencent.mtt.browser.x5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountInfo2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.network.WupAddressManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatQueue;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.base.utils.CryptoUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentSwitcher;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.base.wup.WupRequester;
import com.tencent.mtt.boot.browser.StartupFlags;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.push.notification.ProxyChecker;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.share.ShareStateListener;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.shortcut.ShortcutInstaller;
import com.tencent.mtt.browser.video.host2.VideoUrlUtils;
import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.mtt.browser.x5.flowstats.FlowStatistics;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.export.internal.QProxyPolicies;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.smtt.export.internal.utils.ChromiumUtil;
import com.tencent.smtt.gameplayer.GameTopicCircle;
import com.tencent.smtt.gameplayer.gamepay.GamePayProxy;
import com.tencent.smtt.gameplayer.login.GameLoginProxy;
import com.tencent.smtt.gameplayer.menu.GameMenuDynamicOperate;
import com.tencent.smtt.service.ISmttServiceCallBack;
import com.tencent.smtt.service.SmttService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class QProxyService implements SmttService {
    /**
     * Shared by every caller and created lazily by getDomainList; addDomainToList keeps its
     * entries unique.
     */
    private static List<String> domainList;
    /**
     * Static switch read by getQProxyUsingFlag: while true, the server and domain rules decide the
     * flag; otherwise only the X5 proxy default setting does.
     */
    private static boolean useQProxyRules = true;
    /**
     * The single instance handed out by getInstance.
     */
    private static QProxyService instance;
    /**
     * Built on first use by getVideoSiteList and kept for the life of the process.
     */
    private static List<String> videoSiteList = null;
    WupManager wupManager = null;
    StatManager2 statManager = null;
    BrowserPrefs browserPrefs = null;
    PublicSettings publicSettings = null;
    String apnName = "";
    /**
     * Domain time of the configuration the rule sets were last built from, in seconds; -1 means
     * they have not been built yet, so the first refreshDomainLists call rebuilds them unless the
     * configured time is also -1.
     */
    public int domainUpdateTime = -1;
    static boolean debugMode = false;
    static boolean reportEnabled = true;
    /**
     * Lowercased full URLs mapped to empty values, created on the first setQProxyBlackUrl call;
     * null until then, which the lookups treat as an empty table.
     */
    Hashtable<String, String> blackUrls = null;
    /**
     * Same shape as blackUrls, filled by setQProxyWhiteUrl and read only when deciding whether a
     * URL still gets the proxy.
     */
    Hashtable<String, String> whiteUrls = null;
    /**
     * Lowercase black domains; kept apart from directDomains so they can be added back each time
     * refreshDomainLists clears and rebuilds that set.
     */
    Hashtable<String, String> blackDomains = null;
    /**
     * These rule sets are filled by refreshDomainLists and read only through the synchronized
     * is*Domain helpers, so readers never see a set halfway through a rebuild.
     */
    DomainRuleSet directDomains = new DomainRuleSet();
    DomainRuleSet proxyDomains = new DomainRuleSet();
    DomainRuleSet videoSameLayerDomains = new DomainRuleSet();
    DomainRuleSet localAddrDomains = new DomainRuleSet();
    DomainRuleSet hijackDomains = new DomainRuleSet();
    /**
     * When true, any flag that would use the proxy is replaced by 24 in getQProxyUsingFlag.
     */
    boolean needWifiLogin = false;
    /**
     * When true and needWifiLogin is false, any flag that would use the proxy is replaced by 40;
     * subscribePush resets it when no proxy URL is available.
     */
    boolean pushSubscribed = false;

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static QProxyService getInstance() {
        if (instance == null) {
            instance = new QProxyService();
        }
        return instance;
    }

    private QProxyService() {
        // The network name is captured once at construction, with the BSSID included for the
        // current APN type.
        this.apnName = Apn.getApnNameWithBSSID(Apn.getApnTypeS(true));
        // Only APN type 4 marks Wi-Fi login as needed and starts the reachability check. Both
        // calls touch only needWifiLogin, so they can safely run before the settings fields below
        // are filled.
        if (Apn.getApnTypeS(false) == 4) {
            setNeedWIFILogin(true);
            detectQProxyReachable();
        } else {
            setNeedWIFILogin(false);
        }
        this.browserPrefs = BrowserEngineManager.getInstance().getPrefsStore();
        this.publicSettings = BrowserEngineManager.getInstance().getAppConfig();
        this.statManager = StatManager2.getInstance();
        this.wupManager = BrowserEngineManager.getInstance().getWupConfig();
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getGUID() {
        return BrowserEngineManager.getInstance().getWupRequester().getGuid();
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getLC() throws RemoteException {
        return AppInfoUtils.getLC();
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getMd5GUID() {
        try {
            // Returns null when there is no wup configuration or the GUID is empty, and also when
            // any step below throws.
            if (this.wupManager == null || TextUtils.isEmpty(BrowserEngineManager.getInstance().getWupRequester().getGuid())) {
                return null;
            }
            // The GUID's MD5 hex string is turned back into bytes, 16 for an MD5 digest, so the
            // folded result has 8 bytes and 16 hex characters.
            byte[] md5Bytes = ByteUtils.hexStringToByte(Md5Utils.getMD5(BrowserEngineManager.getInstance().getWupRequester().getGuid()));
            // Fold the digest in half by adding the second half onto the first.
            byte[] folded = new byte[md5Bytes.length / 2];
            for (int i = 0; i < folded.length; i++) {
                // The byte addition wraps: for example 0x90 + 0x80 = 0x110, which is stored as
                // 0x10.
                folded[i] = (byte) (md5Bytes[i] + md5Bytes[folded.length + i]);
            }
            return ByteUtils.byteToHexString(folded);
        } catch (Exception e) {
            return null;
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getQAuth() {
        return BrowserEngineManager.getInstance().getAppConfig().getQAuth();
    }

    public URL getProxyUrl(int apnType) {
        return null;
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getIPListForWupAndQProxy() {
        // Sections are separated by CRLF. When getQProxyIpList returns null, as it does here, only
        // the QProxy heading follows the wup addresses.
        StringBuilder sb = new StringBuilder();
        sb.append("\r\nWup IP list INFO:\r\n");
        Iterator<String> it = WupAddressManager.getWupIpList().iterator();
        while (it.hasNext()) {
            sb.append(it.next() + "\r\n");
        }
        sb.append("\r\nQProxy IP list INFO:\r\n");
        ArrayList<String> qProxyIpList = getQProxyIpList();
        if (qProxyIpList != null) {
            Iterator<String> it2 = qProxyIpList.iterator();
            while (it2.hasNext()) {
                sb.append(it2.next() + "\r\n");
            }
        }
        return sb.toString();
    }

    @Override // com.tencent.smtt.service.SmttService
    public synchronized String getWhiteListInfo() {
        // domainUpdateTime is in seconds, so it is multiplied by 1000 for Date; before the first
        // rebuild the -1 sentinel prints as one second before the epoch.
        String header = "DomainUpdateTime : " + new Date(this.domainUpdateTime * 1000L).toString() + "(" + this.domainUpdateTime + ")\r\n";
        String directInfo = this.directDomains.toString() + "\r\n";
        String proxyInfo = this.proxyDomains.toString() + "\r\n";
        return header + "\r\n<<<<<<<<<<<DirectDomain WhiteList:>>>>>>>>>>" + directInfo
                + "\r\n<<<<<<<<<<<ProxyDomain WhiteList:>>>>>>>>>>" + proxyInfo;
    }

    @Override // com.tencent.smtt.service.SmttService
    public void setWupAddressByForce(String address) throws RemoteException {
        WupAddressManager.setWupAddressByForce(address);
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getQUA(boolean full, String channel, String extra) {
        return getQua(full, channel, extra);
    }

    public String getQua(boolean full, String channel, String extra) {
        return AppInfoUtils.getQUA(full, channel, extra);
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getDeviceName() {
        return DeviceUtils.getDeviceName();
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getDevicePlatform() {
        return "Android";
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getBrowserVersion() {
        return "1.1 " + AppInfoUtils.getVersionName();
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getBrowserBuildId() {
        return "110025";
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean getOpenWifiProxyEnable() {
        BrowserEngineManager.getInstance().getSessionManager().isOpenWifiAllowed();
        this.publicSettings.isOpenWifiProxyWup();
        return BrowserEngineManager.getInstance().getSessionManager().isOpenWifiAllowed() && this.publicSettings.isOpenWifiProxyWup();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean getFirstStartDownloadYYBTips() {
        // True only when the startup flag is set and the named package is not installed, meaning
        // getPackageInfo found no package info.
        PackageInfo packageInfo = IntentUtils2.getPackageInfo("com.tencent.android.qqdownloader", BrowserEngineManager.getInstance().getContext());
        return StartupFlags.hasFlag(67108864) && packageInfo == null;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isNeedQHead(String url) {
        return UrlUtils2.needQHead(url);
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isAllowQHead() {
        // The proxy head goes with requests while the X5 proxy is on.
        return this.browserPrefs.isX5ProxyDefault();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean getQProxyForLocalhostDNS() {
        return this.publicSettings.isEnableDnsLocalhostQproxy();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isEnablePreConn() {
        return this.browserPrefs.isX5PreConnSupporting();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean notifyQProxyFailHandler(int code, String message) {
        // The failure is passed on to the proxy configuration, and the return value is always
        // false, whatever the handler did.
        AppInfoUtils.getQProxyConfig().onQProxyFail(code, message);
        return false;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isStatReportPage(String url) {
        // An empty URL, disabled statistics, or a missing wup or proxy configuration means the
        // page is never treated as a report page.
        if (url == null || url.equals("") || this.wupManager == null || !StatManager2.getInstance().isStatEnabled() || AppInfoUtils.getQProxyConfig() == null) {
            return false;
        }
        if (AppInfoUtils.getQProxyConfig().statReportUrls == null && AppInfoUtils.getQProxyConfig().statReportPatterns == null) {
            return false;
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        ArrayList<String> reportUrls = AppInfoUtils.getQProxyConfig().statReportUrls;
        for (int i = 0; reportUrls != null && i < reportUrls.size(); i++) {
            // Listed URLs are compared whole and without regard to case.
            if (url.equalsIgnoreCase(reportUrls.get(i))) {
                return true;
            }
        }
        ArrayList<String> reportPatterns = AppInfoUtils.getQProxyConfig().statReportPatterns;
        for (int i = 0; reportPatterns != null && i < reportPatterns.size(); i++) {
            String pattern = reportPatterns.get(i);
            try {
                // String.matches needs the pattern to cover the whole URL; a malformed server
                // pattern is skipped rather than failing the check.
                if (url.matches(pattern)) {
                    return true;
                }
            } catch (PatternSyntaxException e) {
            }
        }
        return false;
    }

    @Override // com.tencent.smtt.service.SmttService
    public Map<String, byte[]> getLbsHeaders(String url) {
        return null;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean onReceivedHeaders(String url, String headerName, String headerValue, ISmttServiceCallBack iSmttServiceCallBack) {
        return handleReceivedHeaders(url, headerName, headerValue, false, iSmttServiceCallBack);
    }

    public boolean handleReceivedHeaders(String url, String headerName, String headerValue, boolean fromProxy, ISmttServiceCallBack iSmttServiceCallBack) {
        return false;
    }

    public synchronized void refreshDomainLists() {
        // The lists are rebuilt only when the configured domain time differs from the cached one,
        // so most calls return at once. With no wup configuration they are never built.
        if (this.wupManager != null && this.domainUpdateTime != BrowserEngineManager.getInstance().getAppConfig().getDomainTime()) {
            this.domainUpdateTime = BrowserEngineManager.getInstance().getAppConfig().getDomainTime();
            this.directDomains.clearRules();
            this.directDomains.addDomains(WupRequester.getInstance().getDirectDomainList());
            // Black domains are added again after the clear so that ones set through
            // setQProxyBlackDomain survive every rebuild.
            if (this.blackDomains != null) {
                Enumeration<String> keys = this.blackDomains.keys();
                while (keys.hasMoreElements()) {
                    this.directDomains.addRule(keys.nextElement());
                }
            }
            this.proxyDomains.clearRules();
            this.proxyDomains.addDomains(WupRequester.getInstance().getProxyDomainList());
            this.videoSameLayerDomains.clearRules();
            ArrayList<String> sameLayerList = WupRequester.getInstance().getVideoSameLayerDomainList();
            // When the server sends no same-layer list, a single built-in wildcard rule is used so
            // the set is never left empty.
            if (sameLayerList == null || sameLayerList.isEmpty()) {
                this.videoSameLayerDomains.addRule("*.qq.com");
            } else {
                this.videoSameLayerDomains.addDomains(WupRequester.getInstance().getVideoSameLayerDomainList());
            }
            this.localAddrDomains.clearRules();
            this.localAddrDomains.addDomains(WupRequester.getInstance().getLocalAddrAccessDomainList());
            this.hijackDomains.clearRules();
            this.hijackDomains.addDomains(WupRequester.getInstance().getHijackDomainList());
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public byte checkUrlInDirectList(String url) {
        // Only the black URL table decides the answer: 32 for an exact lowercase match, otherwise
        // 4. The refresh keeps the domain sets current for later lookups.
        refreshDomainLists();
        return isInBlackUrlList(url) ? (byte) 32 : (byte) 4;
    }

    /**
     * Starts from 4 and narrows it down. With server proxy on: a black URL gives 32, otherwise
     * with X5 proxy default on a direct domain gives 32, and with it off a host that is neither a
     * proxy domain nor a white URL gives 0. With server proxy off and the default disabled the
     * flag is 48; otherwise the same proxy-domain test applies. For example, server on, default on
     * and a host in the direct set gives 32.
     */
    @Override // com.tencent.smtt.service.SmttService
    public byte getQProxyUsingFlag(String url, boolean isMainResource) {
        boolean inProxyList = true;
        byte flag = 4;
        if (useQProxyRules) {
            try {
                // Forced proxy returns 4 at once, which also skips the Wi-Fi login and push
                // replacements at the end.
                if (this.browserPrefs.isForceQProxy()) {
                    return flag;
                }
                refreshDomainLists();
                boolean serverEnabled = false;
                if (this.wupManager != null && AppInfoUtils.getQProxyConfig() != null) {
                    serverEnabled = AppInfoUtils.getQProxyConfig().isServerProxyEnabled();
                }
                String domain = UrlUtils2.getHost(url);
                if (serverEnabled) {
                    if (isInBlackUrlList(url)) {
                        flag = 32;
                    } else if (this.browserPrefs.isX5ProxyDefault()) {
                        if (isDirectDomain(domain)) {
                            flag = 32;
                        }
                    } else {
                        if (!isProxyDomain(domain) && !isInWhiteUrlList(url)) {
                            inProxyList = false;
                        }
                        if (!inProxyList) {
                            flag = 0;
                        }
                    }
                } else if (!BrowserEngineManager.getInstance().getAppConfig().isQProxyDefaultEnabled()) {
                    flag = 48;
                } else {
                    if (!isProxyDomain(domain) && !isInWhiteUrlList(url)) {
                        inProxyList = false;
                    }
                    if (!inProxyList) {
                        flag = 0;
                    }
                }
            } catch (Throwable th) {
                // Any failure while reading settings or rules falls back to 0.
                flag = 0;
            }
        } else if (!this.browserPrefs.isX5ProxyDefault()) {
            flag = 0;
        }
        // The replacements apply only to flags the policy treats as using the proxy, and Wi-Fi
        // login takes priority over push: with both set the result is 24.
        if (QProxyPolicies.shouldUseQProxyAccordingToFlag(flag)) {
            if (this.needWifiLogin) {
                flag = 24;
            } else if (this.pushSubscribed) {
                flag = 40;
            }
        }
        return flag;
    }

    public boolean shouldUseQProxy(String url, boolean isMainResource) {
        return QProxyPolicies.shouldUseQProxyAccordingToFlag(getQProxyUsingFlag(url, isMainResource));
    }

    private synchronized boolean isProxyDomain(String domain) {
        return this.proxyDomains.matchesDomain(domain);
    }

    private synchronized boolean isDirectDomain(String domain) {
        return this.directDomains.matchesDomain(domain);
    }

    private synchronized boolean isHijackDomain(String domain) {
        return this.hijackDomains.matchesDomain(domain);
    }

    private synchronized boolean isVideoSameLayerDomain(String domain) {
        return this.videoSameLayerDomains.matchesDomain(domain);
    }

    private synchronized boolean isLocalAddrDomain(String domain) {
        return this.localAddrDomains.matchesDomain(domain);
    }

    private boolean isInBlackUrlList(String url) {
        // Matches only the exact full URL after lowercasing, with no normalising of slashes or
        // query strings.
        return this.blackUrls != null && url != null && url.length() != 0 && this.blackUrls.containsKey(url.toLowerCase());
    }

    private boolean isInWhiteUrlList(String url) {
        return this.whiteUrls != null && url != null && url.length() != 0 && this.whiteUrls.containsKey(url.toLowerCase());
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean setQProxyBlackUrl(String url) {
        // Null or empty URLs are refused with false. Adding a URL that is already there just
        // overwrites its empty value and still returns true.
        if (url == null || url.length() == 0) {
            return false;
        }
        if (this.blackUrls == null) {
            this.blackUrls = new Hashtable<>();
        }
        this.blackUrls.put(url.toLowerCase(), "");
        return true;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean setQProxyWhiteUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        if (this.whiteUrls == null) {
            this.whiteUrls = new Hashtable<>();
        }
        this.whiteUrls.put(url.toLowerCase(), "");
        return true;
    }

    @Override // com.tencent.smtt.service.SmttService
    public void resetIPList() {
        if (this.wupManager != null) {
            this.wupManager.scheduleIpListRequest(Apn.getApnTypeS(), true, false);
        }
    }

    public void requestIpList(ISmttServiceCallBack iSmttServiceCallBack) {
        if (this.wupManager != null) {
            this.wupManager.scheduleIpListRequestWithCallback(Apn.getApnTypeS(), true, false, iSmttServiceCallBack);
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public synchronized boolean setQProxyBlackDomain(String domain) {
        boolean added = true;
        if (domain == null || domain.length() == 0) {
            added = false;
        } else {
            if (this.blackDomains == null) {
                this.blackDomains = new Hashtable<>();
            }
            String lowerCase = domain.toLowerCase();
            // A domain already present is not added again, but the call still reports true. A new
            // one goes into directDomains right away, so it counts before the next rebuild.
            if (!this.blackDomains.containsKey(lowerCase)) {
                this.blackDomains.put(lowerCase, "");
                this.directDomains.addRule(lowerCase);
            }
        }
        return added;
    }

    @Override // com.tencent.smtt.service.SmttService
    public String[] getLoginUserInfo() {
        return new String[10];
    }

    @Override // com.tencent.smtt.service.SmttService
    public void setNeedWIFILogin(boolean needWifiLogin) {
        this.needWifiLogin = needWifiLogin;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean getNeedWIFILogin() {
        return this.needWifiLogin;
    }

    @Override // com.tencent.smtt.service.SmttService
    public void detectQProxyReachable() {
    }

    public void setPushSubscribed(boolean pushSubscribed) {
        this.pushSubscribed = pushSubscribed;
        if (this.pushSubscribed) {
            subscribePush();
        }
    }

    private void subscribePush() {
        // getProxyUrl returns null here for every APN type, so the subscription flag is reset to
        // false and no proxy request is made.
        URL proxyUrl = getProxyUrl(Apn.getApnTypeS(false));
        if (proxyUrl == null) {
            this.pushSubscribed = false;
        } else {
            ProxyChecker.getInstance().requestProxy(proxyUrl);
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onReportResouceLoadError(String url, boolean isMainResource, boolean viaProxy, boolean timedOut, long elapsed) {
        if (this.statManager != null) {
            this.statManager.reportResourceLoadError(url, isMainResource, viaProxy, timedOut, elapsed);
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onReportPerformanceV2(String url, String originalUrl, String title, boolean isMainFrame, long startTime, long dnsTime, long connectTime, long responseTime, int statusCode, long firstByteTime, long firstTextTime, long firstScreenTime, long finishTime, int errorCode, int proxyFlag, String apn, String extra, String reserved) {
        if (this.statManager != null) {
            String reportUrl = "";
            // A main frame reports its own URL only when no original URL was given; a subframe
            // reports its original URL; every other case reports an empty string.
            if (isMainFrame && (originalUrl == null || originalUrl.length() == 0)) {
                reportUrl = url;
            } else if (!isMainFrame && originalUrl != null) {
                reportUrl = originalUrl;
            }
            // The caller's proxy flag is given the server-enabled bit, then the user X5 proxy bit,
            // then the Chromium network bit before it is reported.
            this.statManager.reportFullEvent(reportUrl, originalUrl, title, QProxyPolicies.setUseChromeNet(QProxyPolicies.setUserSetBit(QProxyPolicies.setServerSetBit((byte) proxyFlag, AppInfoUtils.getQProxyConfig().isServerProxyEnabled()), this.browserPrefs.isX5ProxyDefault()), ChromiumUtil.getIsUseChromium()), isMainFrame, startTime, dnsTime, connectTime, responseTime, statusCode, firstByteTime, firstTextTime, firstScreenTime, finishTime, errorCode, apn, extra, reserved);
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onReportPageTotalTimeV2(String url, long startTime, long firstTextTime, long firstScreenTime, long totalTime, String apn, byte proxyFlag, String extra) {
        // The proxy flag is built the same way as in onReportPerformanceV2, and a null extra is
        // sent as an empty string.
        byte useChromeNet = QProxyPolicies.setUseChromeNet(QProxyPolicies.setUserSetBit(QProxyPolicies.setServerSetBit(proxyFlag, AppInfoUtils.getQProxyConfig().isServerProxyEnabled()), this.browserPrefs.isX5ProxyDefault()), ChromiumUtil.getIsUseChromium());
        if (extra == null) {
            extra = "";
        }
        this.statManager.reportShortEvent(url, extra, useChromeNet, startTime, firstTextTime, firstScreenTime, totalTime, apn);
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isX5ProxySupportWebP() {
        return this.browserPrefs.isX5ProxyWebpSupported();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isX5ProxySupportReadMode() {
        return false;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isX5ProxyRequestEncrypted() {
        return this.browserPrefs.isX5ProxyEncryptRequestSupported();
    }

    @Override // com.tencent.smtt.service.SmttService
    public int getCustomImageQuality() {
        return this.browserPrefs.resolveImageQuality();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isEnableAutoRemoveAds() {
        if (this.browserPrefs != null) {
            return this.browserPrefs.isAdBlockEnabled();
        }
        return false;
    }

    @Override // com.tencent.smtt.service.SmttService
    public void showToast(String text, int duration) {
        ToastUtils.show(text, duration);
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isCallMode() {
        return false;
    }

    public int getProxyPort() {
        return AppInfoUtils.getQProxyConfig().proxyPort;
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onReportMetrics(String url, long sentBytes, long receivedBytes, int statusCode, String method, boolean countFlow, int netType, String host, String referer, boolean viaProxy, int proxyType, int errorCode, String errorMessage, byte[] extraData, String apn, String extra, String reserved) {
        // Both branches send the same metrics. Only traffic marked to be counted is also added to
        // flow statistics, as sent plus received bytes under the current APN name, for example
        // 1200 + 34800 = 36000 bytes.
        if (!countFlow) {
            if (this.statManager != null) {
                this.statManager.reportMetrics(url, sentBytes, receivedBytes, statusCode, method, countFlow, netType, host, viaProxy, proxyType, 255, errorCode, errorMessage, extraData, apn, extra, reserved);
                return;
            }
            return;
        }
        if (this.statManager != null) {
            this.statManager.reportMetrics(url, sentBytes, receivedBytes, statusCode, method, countFlow, netType, host, viaProxy, proxyType, 255, errorCode, errorMessage, extraData, apn, extra, reserved);
        }
        FlowStatistics.getInstance().recordFlowUsage(Apn.getApnName(Apn.getApnType(false)), sentBytes + receivedBytes, host, 0);
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean canUseQProxyWhenHasSystemProxy() {
        return BrowserEngineManager.getInstance().getAppConfig().canUseQproxyUnderProxy();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean canUseAdBlockWhenNotUsingQProxy() throws RemoteException {
        return BrowserEngineManager.getInstance().getAppConfig().canUseAdblockUnderDirect();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean canUseDynamicCanvasGpu() throws RemoteException {
        return BrowserEngineManager.getInstance().getAppConfig().canUseDynamicCanvasGpu();
    }

    @Override // com.tencent.smtt.service.SmttService
    public int convertGetToPostLevel() throws RemoteException {
        return BrowserEngineManager.getInstance().getAppConfig().getConvertGetToPost();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isEnableX5Proxy() throws RemoteException {
        return isX5ProxyEnabled();
    }

    public Vector<String> getSdcardPaths() {
        return AppFileHelper.getExternalSdcardPaths();
    }

    @Override // com.tencent.smtt.service.SmttService
    public Bundle getSecurityLevel(String url) {
        SecurityLevelBase securityLevel = BrowserEngineManager.getInstance().getSecurityManager().getSecurityLevel(url);
        // A result with level 1 is treated the same as no result, so the caller gets null. Other
        // levels come back as a Bundle with url, level and type.
        if (securityLevel != null && securityLevel.level == 1) {
            securityLevel = null;
        }
        if (securityLevel == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", securityLevel.url);
        bundle.putInt("level", securityLevel.level);
        bundle.putString("type", securityLevel.type);
        return bundle;
    }

    public boolean isX5ProxyEnabled() {
        // True when the proxy is forced. Otherwise it is true when X5 proxy default is on and the
        // server has not turned proxying off. With no wup manager or no proxy configuration, the
        // server test is skipped and only the default setting counts.
        return this.browserPrefs.isForceQProxy()
                || (!(this.wupManager != null && AppInfoUtils.getQProxyConfig() != null && !AppInfoUtils.getQProxyConfig().isServerProxyEnabled())
                && this.browserPrefs.isX5ProxyDefault());
    }

    @Override // com.tencent.smtt.service.SmttService
    public IBinder asBinder() {
        return null;
    }

    @Override // com.tencent.smtt.service.SmttService
    public String[] getExternalSDcardPathArray() throws RemoteException {
        Vector<String> sdcardPaths = getSdcardPaths();
        // Copies the paths into an array sized to the vector.
        return sdcardPaths.toArray(new String[sdcardPaths.size()]);
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getQProxyAddressInStringFormat(int apnType) throws RemoteException {
        URL proxyUrl = getProxyUrl(apnType);
        if (proxyUrl != null) {
            return proxyUrl.toString();
        }
        return null;
    }

    public ArrayList<String> getQProxyIpList() {
        return null;
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onGeolocationStopUpdating() {
        GeoLocationBridge.getInstance().cancelLocation();
    }

    @Override // com.tencent.smtt.service.SmttService
    @TargetApi(7)
    public void onGeolocationStartUpdating(ISmttServiceCallBack iSmttServiceCallBack) throws RemoteException {
        GeoLocationBridge.getInstance().requestLocation(iSmttServiceCallBack);
    }

    @Override // com.tencent.smtt.service.SmttService
    public void setCallback(ISmttServiceCallBack iSmttServiceCallBack) throws RemoteException {
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onTryGettingIpList(ISmttServiceCallBack iSmttServiceCallBack) throws RemoteException {
        requestIpList(iSmttServiceCallBack);
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isPluginSupported(String pageUrl, String sourceUrl, String mimeType) throws RemoteException {
        // A source URL without a scheme separator is replaced by the page URL before any checks.
        if (sourceUrl == null || !sourceUrl.contains("://")) {
            sourceUrl = pageUrl;
        }
        if (sourceUrl != null) {
            String lowerCase = sourceUrl.toLowerCase();
            // Flash content is allowed only when its host contains one of the site entries as a
            // substring, so an entry "example.com" matches "v.example.com" and also
            // "myexample.com". The built-in list is used when the server list is null or empty.
            if ("application/x-shockwave-flash".equalsIgnoreCase(mimeType) || lowerCase.contains(".swf")) {
                List<String> siteList = WupRequester.getInstance().getFlashSiteList();
                String host = UrlUtils.getHost(lowerCase);
                if (host != null) {
                    if (siteList == null || siteList.size() <= 0) {
                        siteList = getVideoSiteList();
                    }
                    Iterator<String> it = siteList.iterator();
                    while (it.hasNext()) {
                        if (host.contains(it.next())) {
                            return true;
                        }
                    }
                    // A Flash source with no readable host falls through to the final false.
                    return false;
                }
            } else if ("application/player-activex".equalsIgnoreCase(mimeType) || "application/qvod-plugin".equalsIgnoreCase(mimeType) || lowerCase.startsWith("qvod://") || lowerCase.startsWith("bdhd://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static and synchronized so the list is built only once, even when several threads ask for it
     * at the same time.
     */
    private static synchronized List<String> getVideoSiteList() {
        if (videoSiteList == null) {
            videoSiteList = new ArrayList<>();
            for (String site : new String[]{"youku.com", "letv.com", "tudou.com", "sohu.com", "ku6.com", "funshion.com", "91.bestchic.com", "sexdou.com", "gantube.com", "gan91.com", "gan55.com"}) {
                videoSiteList.add(site);
            }
        }
        return videoSiteList;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean shouldOverrideStandardPlay(String url) {
        return false;
    }

    public void addDomainToList(String domain) {
        // Makes sure the shared list exists before locking on it; adding a domain that is already
        // there does nothing.
        getDomainList();
        synchronized (domainList) {
            if (!domainList.contains(domain)) {
                domainList.add(domain);
            }
        }
    }

    private List<String> getDomainList() {
        if (domainList == null) {
            domainList = new ArrayList<>();
        }
        return domainList;
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onProxyDetectFinish(int result, int detail) throws RemoteException {
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getSwitchUA(String url, int[] result) throws RemoteException {
        ArrayList<String> uaList;
        // No alternate user agent is given for null or file URLs, for CPUs the utility does not
        // support, or when the server has sent no switch list.
        if (url == null || url.startsWith("file://") || !CpuInfoUtils.isSupportedCPU() || (uaList = WupRequester.getInstance().getSwitchUaList()) == null) {
            return null;
        }
        // The shared server list is locked while the switcher reads it, and the result array is
        // passed through unchanged.
        synchronized (uaList) {
            return UserAgentSwitcher.getSwitchUA(url, result, uaList);
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public void playVideo(H5VideoInfo h5VideoInfo) {
        BrowserEngineManager.getInstance().openVideoInfo(h5VideoInfo);
    }

    @Override // com.tencent.smtt.service.SmttService
    public List<String> getVideoSniffList() {
        return null;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean logFirstTextAndFirstScreenEnable() throws RemoteException {
        return this.browserPrefs.isLogFirstTextFirstScreen();
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getExtendJsRule(String url) throws RemoteException {
        return "";
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isEnableVideoSameLayer(String url, boolean flagged) throws RemoteException {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The flagged argument picks which setting gates the call: the SDK same-layer setting when
        // true, the general one when false. Either being off gives false before any host lookup.
        if (flagged && !this.publicSettings.isSdkVideoSameLayer()) {
            return false;
        }
        if (!flagged && !this.publicSettings.isVideoSameLayer()) {
            return false;
        }
        String domain = UrlUtils2.getHost(url);
        try {
            refreshDomainLists();
            // Any failure while rebuilding or matching the rules is reported as not enabled.
            return isVideoSameLayerDomain(domain);
        } catch (Throwable th) {
            return false;
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onReportMainresourceInDirectMode(String url) throws RemoteException {
    }

    @Override // com.tencent.smtt.service.SmttService
    public String getBrowserSignature(String url, String content) throws RemoteException {
        String signature = null;
        // A signature is built only when the URL carries flag 1 for the "x5mtt" key or counts as
        // trusted; otherwise the method returns null.
        int urlFlag = UrlUtils2.getUrlFlag(url, "x5mtt");
        if (urlFlag == 1 || UrlUtils2.isTrustedUrl(url, false)) {
            String mac = DeviceUtils.getMacAddress();
            if (mac != null) {
                // Colons are removed from the MAC, so a 17-character address becomes a 12-digit
                // field of 17 characters including "mac:" and ";".
                mac = "mac:" + mac.replace(":", "") + ";";
            }
            String imsi = "imsi:" + BrowserEngineManager.getInstance().getDeviceIdentity().imsi + ";";
            String guid = "guid:" + BrowserEngineManager.getInstance().getWupRequester().getGuid();
            String bver = "bver:1.1;";
            String payload = content + ";";
            // Each field is appended only while the whole payload stays within 117 characters.
            if (payload != null && payload.length() <= 117) {
                // Fields are added in the order mac, imsi, bver, guid, and a field that does not
                // fit is skipped without stopping later ones. For example, with 100 characters of
                // content the payload is 101, the 17-character mac would reach 118 and is skipped,
                // but the 9-character bver fits and brings it to 110. Content longer than 116
                // characters gives null.
                if (mac != null && payload.length() + mac.length() <= 117) {
                    payload = payload + mac;
                }
                if (imsi != null && payload.length() + imsi.length() <= 117) {
                    payload = payload + imsi;
                }
                if (bver != null && payload.length() + bver.length() <= 117) {
                    payload = payload + bver;
                }
                if (guid != null && payload.length() + guid.length() <= 117) {
                    payload = payload + guid;
                }
                signature = CryptoUtils.encrypt(payload);
            }
        }
        return signature;
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isAllowLocalAddrAccess(String url, String referer) {
        // The referer is not consulted; only the URL's host is checked against the local-address
        // rule set, and any failure gives false.
        String domain = UrlUtils2.getHost(url);
        try {
            refreshDomainLists();
            return isLocalAddrDomain(domain);
        } catch (Throwable th) {
            return false;
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public int getHiJackProofLength() throws RemoteException {
        return BrowserEngineManager.getInstance().getAppConfig().getHijackProofLength();
    }

    @Override // com.tencent.smtt.service.SmttService
    public int getHiJackUploadProbabilityForNoneWIFI() throws RemoteException {
        return BrowserEngineManager.getInstance().getAppConfig().getHijackDataUploadProbability();
    }

    @Override // com.tencent.smtt.service.SmttService
    public int getHiJackUploadProofMaxTime() throws RemoteException {
        return BrowserEngineManager.getInstance().getAppConfig().getHijackDataUploadProofMaxTime();
    }

    @Override // com.tencent.smtt.service.SmttService
    public void setConvertGetToPostLevel(int level) throws RemoteException {
        // The level is stored as its decimal string.
        BrowserEngineManager.getInstance().getAppConfig().setConvertGetToPost(String.valueOf(level));
    }

    @Override // com.tencent.smtt.service.SmttService
    public int convertGetToPostLevelHttpHeaderControlled() throws RemoteException {
        return BrowserEngineManager.getInstance().getAppConfig().getConvertGetToPostHttpHeader();
    }

    @Override // com.tencent.smtt.service.SmttService
    public int getAndroidEnableFreakfixer() {
        return BrowserEngineManager.getInstance().getAppConfig().getAndroidEnableFreakfixer();
    }

    /** The game player's sign-in: answered with the browser's account (res 0) or not signed in. */
    @Override // com.tencent.smtt.service.SmttService
    public void login(String params, ISmttServiceCallBack iSmttServiceCallBack) {
        try {
            // A JSON error is swallowed, so in that case the game gets no answer; the passed
            // callback is not used.
            GameLoginProxy.getInstance().loginBrowerCallback(gameAccount("res").toString());
        } catch (JSONException e) {
        }
    }

    /** The signed-in account as the game player reads it, or resultKey -2 when none is signed in. */
    private static JSONObject gameAccount(String resultKey) throws JSONException {
        AccountInfo account = AccountInfo2.getInstance().getCurrentAccount();
        JSONObject json = new JSONObject();
        // An absent or signed-out account gives only the result key, set to -2.
        if (account == null || !account.isLogined()) {
            return json.put(resultKey, -2);
        }
        // openid carries the sid only when isWXAccount is true. Token, skey and icon fields are
        // always empty strings, and uin repeats the qq value.
        return json.put(resultKey, 0).put("type", account.type).put("qq", account.qq).put("sid", account.sid)
                .put("openid", account.isWXAccount() ? account.sid : "").put("access_token", "").put("refresh_token", "")
                .put("qbid", account.qbId).put("nickName", account.nickName).put("iconUrl", "")
                .put("uin", account.qq).put("skey", "");
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isLoginedBrowser() {
        return false;
    }

    @Override // com.tencent.smtt.service.SmttService
    public void logout() {
    }

    /**
     * The game player's share ("title", "url", "description", "to_app"): the browser's share menu
     * opens, and its result (0 done, -1 cancelled, -2 failed) goes back to the game once.
     */
    @Override // com.tencent.smtt.service.SmttService
    public void share(String params, ISmttServiceCallBack iSmttServiceCallBack) throws RemoteException {
        final JSONObject json;
        try {
            // Parameters that are not valid JSON end the call silently, without opening the share
            // menu and without any answer to the game.
            json = new JSONObject(params);
        } catch (JSONException e) {
            return;
        }
        // A missing "to_app" becomes -1 for the share target, while the answer sent back uses
        // optInt's default of 0.
        ShareInfo2 info = new ShareInfo2(json.optInt("to_app", -1)).setTitle(json.optString("title"))
                .setUrl(json.optString("url")).setSummary(json.optString("description"));
        info.setFromWhere(json.optInt("from_where"));
        // The listener is registered before the share is posted so that an immediate result is not
        // missed.
        ShareImpl.getInstance().addShareStateListener(new ShareStateListener() {
            @Override
            public void onShareStateChanged(int result, int type) {
                // The listener removes itself on the first state change it sees, whichever share
                // it came from.
                ShareImpl.getInstance().removeShareStateListener(this);
                try {
                    com.tencent.smtt.gameplayer.sharemanager.ShareManager.getInstance().shareCallBack(
                            new JSONObject().put("result", result).put("app", json.optInt("to_app")).toString());
                } catch (JSONException e) {
                }
            }
        });
        BrowserEngineManager.getInstance().postShareInfo(info);
    }

    /** Renews the game's copy of the browser's sign-in; "ext" goes back as it came. */
    @Override // com.tencent.smtt.service.SmttService
    public void refreshBrowserToken(String params, ISmttServiceCallBack iSmttServiceCallBack) {
        try {
            // A missing "ext" object is put as null, which org.json treats as removing the key, so
            // the answer then has no "ext". Malformed params throw JSONException here and no
            // answer is sent.
            JSONObject answer = gameAccount("result").put("ext", new JSONObject(params).optJSONObject("ext"));
            GameLoginProxy.getInstance().refreshBrowserTokenCallback(answer.toString());
        } catch (JSONException e) {
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public void userBehaviorStatistics(String data) throws RemoteException {
        // Text starting with "ASCD" is forwarded raw. A null argument throws NullPointerException
        // here.
        if (data.startsWith("ASCD")) {
            StatManager2.getInstance().reportUserBehavior(data);
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // Stat types 1, 2 and 3 map to three different beacon events; any other type, or data
            // that does not parse, is dropped. Missing fields are sent as empty strings because
            // optString defaults to "".
            int statType = json.optInt("stattype");
            if (statType == 1) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("IP", json.optString("IP"));
                hashMap.put("login_time", json.optString("login_time"));
                hashMap.put("guid", json.optString("guid"));
                hashMap.put("imei", json.optString("imei"));
                hashMap.put("imsi", json.optString("imsi"));
                hashMap.put("mac", json.optString("mac"));
                hashMap.put("qua", json.optString("qua"));
                hashMap.put("qq", json.optString("qq"));
                hashMap.put("report_type", json.optString("report_type"));
                hashMap.put("channel", json.optString("channel"));
                hashMap.put("page_url", json.optString("page_url"));
                hashMap.put("last_page_url", json.optString("last_page_url"));
                hashMap.put("last_action", json.optString("last_action"));
                hashMap.put("action_type", json.optString("action_type"));
                hashMap.put("content_id", json.optString("content_id"));
                hashMap.put("start_result", json.optString("start_result"));
                hashMap.put("error_code", json.optString("error_code"));
                StatManager2.getInstance().queueBeaconEvent("MTT_STAT_H5_START", hashMap, true);
            } else if (statType == 2) {
                HashMap<String, String> loginMap = new HashMap<>();
                loginMap.put("guid", json.optString("guid"));
                loginMap.put("imei", json.optString("imei"));
                loginMap.put("qua", json.optString("qua"));
                loginMap.put("lc", json.optString("lc"));
                loginMap.put("qbid", json.optString("qbid"));
                loginMap.put("appid", json.optString("appid"));
                loginMap.put("platform", json.optString("platform"));
                loginMap.put("openid", json.optString("openid"));
                loginMap.put("channel", json.optString("channel"));
                loginMap.put("logintime", json.optString("logintime"));
                StatManager2.getInstance().queueBeaconEvent("MTT_STAT_H5_LOGIN_TIME", loginMap, true);
            } else if (statType == 3) {
                HashMap<String, String> gameMap = new HashMap<>();
                gameMap.put("game_id", json.optString("game_id"));
                gameMap.put("login_type", json.optString("login_type"));
                gameMap.put("share_item", json.optString("share_item"));
                gameMap.put("event_type", json.optString("event_type"));
                gameMap.put("event_result", json.optString("event_result"));
                gameMap.put("error_code", json.optString("error_code"));
                gameMap.put("expand", json.optString("expand"));
                StatManager2.getInstance().queueBeaconEvent("mtt_h5game_event", gameMap, true);
            }
        } catch (JSONException e) {
        }
    }

    /** The game player's payment, made by the pay SDK over the current window; its result goes back to the game. */
    @Override // com.tencent.smtt.service.SmttService
    public void pay(String params, ISmttServiceCallBack iSmttServiceCallBack) throws RemoteException {
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        try {
            JSONObject json = new JSONObject(params);
            // The pay environment is set from the parameters before the request fields are read;
            // if parsing fails, the method returns before the pay SDK is initialised or launched.
            APMidasPayAPI.setEnv(json.optString("env"));
            request.offerId = json.optString("offerId");
            request.openId = json.optString("openId");
            request.openKey = json.optString("openKey");
            request.sessionId = json.optString("sessionId");
            request.sessionType = json.optString("sessionType");
            request.zoneId = json.optString("zoneId");
            request.pf = json.optString("pf");
            request.pfKey = json.optString("pfKey");
            request.goodsTokenUrl = json.optString("goodsTokenUrl");
        } catch (JSONException e) {
            return;
        }
        // The pay SDK is initialised with the current window's activity and then launched on that
        // same activity.
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        APMidasPayAPI.init(activity);
        APMidasPayAPI.launchPay(activity, request, new IAPMidasPayCallBack() {
            @Override
            public void MidasPayCallBack(APMidasResponse response) {
                answer(response.resultCode, response.realSaveNum);
            }

            @Override
            public void MidasPayNeedLogin() {
                // A login request from the pay SDK is reported to the game as result -3 with no
                // amount.
                answer(-3, 0);
            }

            private void answer(int result, int realSaveNum) {
                try {
                    GamePayProxy.getInstance().payCallBack(new JSONObject().put("result", result)
                            .put("realSaveNum", realSaveNum).toString());
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isDefaultVideoFullScreenPlay() throws RemoteException {
        return BrowserEngineManager.getInstance().getAppConfig().isVideoDefaultFullscreen();
    }

    @Override // com.tencent.smtt.service.SmttService
    public boolean isForceVideoPagePlay(String url) throws RemoteException {
        // Hosts in the cloud list always force page play. An empty URL skips that lookup, and in
        // every other case page play is forced only when default full-screen play is off.
        if (TextUtils.isEmpty(url)) {
            if (isDefaultVideoFullScreenPlay()) {
                return false;
            }
            return true;
        } else if (VideoUrlUtils.isHostInCloudList(url)) {
            return true;
        } else {
            if (isDefaultVideoFullScreenPlay()) {
                return false;
            }
            return true;
        }
    }

    /** A game's forum address: the browser has none configured, so the answer is empty. */
    @Override // com.tencent.smtt.service.SmttService
    public void getCircleConfig(String params, ISmttServiceCallBack iSmttServiceCallBack) throws RemoteException {
        GameTopicCircle.getInstance().getCircleConfigCallback("{\"result\":-1,\"url\":\"\"}");
    }

    // Matches host names against exact domains, "*suffix" rules and regular expression rules.
    public class DomainRuleSet {
        /**
         * Exact lowercase domains; the values are unused empty strings.
         */
        private Hashtable<String, String> domainTable = new Hashtable<>();
        /**
         * Compiled patterns for rules that contain characters outside the plain domain set.
         */
        private ArrayList<Pattern> patternList = new ArrayList<>();
        /**
         * Suffixes taken from "*suffix" rules with the leading star removed.
         */
        private ArrayList<String> suffixList = new ArrayList<>();

        /**
         * Entries are lowercased before being added; a null or empty list adds nothing.
         */
        public void addDomains(ArrayList<String> arrayList) {
            if (arrayList != null && arrayList.size() != 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    addRule(arrayList.get(i).toLowerCase());
                }
            }
        }

        // True when the rule holds characters other than letters, digits, '.', '-' or CJK ideographs.
        private boolean hasSpecialChars(String rule) {
            boolean special = false;
            for (int i = 0; i < rule.length(); i++) {
                char charAt = rule.charAt(i);
                // A '*' or any punctuation apart from '.' and '-' makes a rule count as special,
                // so it is compiled as a pattern.
                if ((charAt < 'a' || charAt > 'z') && charAt != '.' && charAt != '-' && ((charAt < '0' || charAt > '9') && ((charAt < 'A' || charAt > 'Z') && (charAt < 19968 || charAt > 40959)))) {
                    special = true;
                    break;
                }
            }
            return special;
        }

        @Override // java.lang.Object
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\r\n1> DomainTable:\r\n");
            for (String domain : this.domainTable.keySet()) {
                sb.append("<" + domain + "," + this.domainTable.get(domain) + ">\t");
            }
            sb.append("\r\n2> PatternList:\r\n");
            Iterator<Pattern> it = this.patternList.iterator();
            while (it.hasNext()) {
                sb.append(it.next().toString() + "\t");
            }
            // This section lists the suffix rules.
            sb.append("\r\n3> RegressionList:\r\n");
            Iterator<String> it2 = this.suffixList.iterator();
            while (it2.hasNext()) {
                sb.append(it2.next() + "\t");
            }
            return sb.toString();
        }

        private boolean isSuffixRule(String rule) {
            // Needs more than three characters, a leading star and no other star. For example
            // "*.cn" gives the suffix ".cn", while "*.a" is too short and becomes the pattern
            // ".*.a" instead.
            return rule.length() > 3 && rule.startsWith("*") && !rule.substring(1).contains("*");
        }

        // Turns each bare '*' into ".*" while copying any "(.*)" group unchanged.
        private String toRegex(String rule) {
            StringBuffer stringBuffer = new StringBuffer();
            int length = rule.length();
            for (int i = 0; i < length; i++) {
                char charAt = rule.charAt(i);
                // The check that i + 3 is below the length keeps the four-character look-ahead
                // inside the string. For example "a*(.*)b" becomes "a.*(.*)b".
                if (i + 3 < length && charAt == '(' && rule.charAt(i + 1) == '.' && rule.charAt(i + 2) == '*' && rule.charAt(i + 3) == ')') {
                    stringBuffer.append(charAt).append(rule.charAt(i + 1));
                    stringBuffer.append(rule.charAt(i + 2)).append(rule.charAt(i + 3));
                    i += 3;
                } else if (charAt == '*') {
                    stringBuffer.append('.').append(charAt);
                } else {
                    stringBuffer.append(charAt);
                }
            }
            return stringBuffer.toString();
        }

        /**
         * The rule is used as given, with no lowercasing, and matchesDomain lowercases hosts, so
         * exact entries with capital letters never match. Pattern.compile throws
         * PatternSyntaxException for a malformed pattern, and that exception leaves this method.
         */
        public void addRule(String rule) {
            if (isSuffixRule(rule)) {
                this.suffixList.add(rule.substring(1));
            } else if (hasSpecialChars(rule)) {
                this.patternList.add(Pattern.compile(toRegex(rule)));
            } else {
                this.domainTable.put(rule, "");
            }
        }

        /**
         * Checks exact entries first, then suffixes, then patterns, and null never matches. A
         * suffix such as ".example.com" matches "a.example.com" but not "example.com". Patterns
         * use find, so an unanchored pattern can match anywhere inside the host.
         */
        public boolean matchesDomain(String domain) {
            if (domain == null) {
                return false;
            }
            String lowerCase = domain.toLowerCase();
            if (this.domainTable.containsKey(lowerCase)) {
                return true;
            }
            if (!this.suffixList.isEmpty()) {
                for (int i = 0; i < this.suffixList.size(); i++) {
                    if (lowerCase.endsWith(this.suffixList.get(i))) {
                        return true;
                    }
                }
            }
            for (int i = 0; i < this.patternList.size(); i++) {
                if (this.patternList.get(i).matcher(lowerCase).find()) {
                    return true;
                }
            }
            return false;
        }

        public void clearRules() {
            this.domainTable.clear();
            this.patternList.clear();
            this.suffixList.clear();
        }
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onReportTBSDirectInfo(String url, String host, boolean viaProxy) {
        // The rule sets are refreshed first so the hijack check uses the current server list.
        refreshDomainLists();
        PublicSettings settings = PublicSettings.getInstance(BrowserEngineManager.getInstance().getContext());
        // A record is queued only when direct reporting is enabled and switched on, and the load
        // either went direct or proxied loads may be reported, and the host is in the hijack rule
        // set.
        if (settings.isDirectReportEnabled() && settings.isDirectReportSwitchOn() && (settings.isDirectReportProxyAllowed() || !viaProxy)) {
            if (isHijackDomain(host)) {
                StatQueue.getInstance(BrowserEngineManager.getInstance().getContext()).addRecord(url, host, viaProxy);
            }
        }
    }

    /** Extra items for the game's menu: the browser has none to offer. */
    @Override // com.tencent.smtt.service.SmttService
    public void getH5OperateInfo(String params, ISmttServiceCallBack iSmttServiceCallBack) throws RemoteException {
        GameMenuDynamicOperate.getInstance().getH5OperateInfoCallback("{\"result\":-1}");
    }

    @Override // com.tencent.smtt.service.SmttService
    public void createShortcut(String url, String title, Bitmap bitmap, Intent intent) {
        // The title comes before the URL in the installer's argument order.
        ShortcutInstaller.installShortcut(title, url, bitmap, 0, intent, true);
    }

    @Override // com.tencent.smtt.service.SmttService
    public void onPageLoadFinished() throws RemoteException {
        PublicSettings settings = PublicSettings.getInstance(BrowserEngineManager.getInstance().getContext());
        // The APN mask is a bit set: for example mask 6 with current APN type 2 gives 6 & 2 = 2,
        // which is not zero, so the queued records are scheduled for upload.
        if (settings.isDirectReportEnabled() && settings.isDirectReportSwitchOn() && (settings.getDirectReportApnMask() & Apn.getApnType(false)) != 0) {
            StatQueue.getInstance(BrowserEngineManager.getInstance().getContext()).scheduleUpload();
        }
    }
}
