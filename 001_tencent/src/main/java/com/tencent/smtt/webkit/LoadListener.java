/*
 * Each instance is made through getLoadListener for one renderer loader and is counted in a shared
 * static counter until finish runs for it. Setters called before and during the load record the
 * request data, security level, proxy decision, redirect URL, block state and statistics. The
 * EventHandler callbacks then store the status, certificate and headers, and status and headers
 * are ignored once cancelled. endData, error and cancel all end in finish. For a prefetched
 * anchor, recordPageUsingQProxyOrNot keeps the proxy choice until setPageUsingQProxyOrNot applies
 * it to the frame, playRecordedPrefetchedMessage rebinds the loader, and cancelPrefetch discards
 * the collected statistics.
 */
package com.tencent.smtt.webkit;

import android.content.Context;
import android.net.http.SslCertificate;

import com.tencent.smtt.export.internal.QProxyPolicies;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.smtt.net.http.EventHandler;
import com.tencent.smtt.net.http.Headers;
import com.tencent.smtt.net.http.PostInfo;
import com.tencent.smtt.net.http.Request;
import com.tencent.smtt.net.http.RequestQueue;
import com.tencent.smtt.net.http.X5SslError;
import com.tencent.smtt.net.statdata.MetricsReportData;
import com.tencent.smtt.net.statdata.PerformanceReportData;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The EventHandler of one resource a frame loads: knows what kind of resource it is (main page,
 * frame, script, style, image, prefetch), its priority and its request data, and collects what
 * the network reports (status, headers, body size, statistics). Handing the response to the
 * renderer is native work that can't run here, so the response stays in this object.
 */
public class LoadListener implements EventHandler {
    /**
     * Resource kinds passed in as resourceType; the is...Resource checks group them, for example
     * JSMAIN and SCRIPT both count as script.
     */
    private static final int RESOURCE_MAIN = 1;
    private static final int RESOURCE_SUBMAIN = 2;
    private static final int RESOURCE_JSMAIN = 3;
    private static final int RESOURCE_IMAGE = 4;
    private static final int RESOURCE_CSS = 5;
    private static final int RESOURCE_SCRIPT = 6;

    /** Listeners whose load has not finished. */
    private static int sNativeLoaderCount = 0;

    /** Set on the listener of an anchor the frame fetches ahead of the click. */
    public boolean isPrefetchingAnchorResource = false;
    /** The source line of the element that asked for the resource (first-screen ordering). */
    public int mResourceLine = 0;

    private final Context mContext;
    private final BrowserFrame mBrowserFrame;
    private String mUrl;
    private int mNativeLoader;
    private final boolean mSynchronous;
    private final boolean mIsMainPageLoader;
    private final int mResourceType;
    private final boolean mUserGesture;
    private final boolean mIsPrefetchPage;
    /**
     * Stays unresolved until setRequestPriority gives a value.
     */
    private int mRequestPriority = Request.ResourceLoadPriorityUnresolved;

    private SecurityLevelBase mSecurityLevel;
    private String mMethod;
    private HashMap mRequestHeaders;
    private PostInfo mPostInfo;
    private boolean mPrefetchUrl;

    private boolean mFinished = false;
    private boolean mCancelled = false;
    private boolean mBlockedByBackend = false;
    private String mQRedirectUrl;
    private String mSafeAppUrl;
    private long mReceivedContentLength;
    private int mStatusCode;
    private Headers mHeaders;
    private SslCertificate mCertificate;
    /**
     * Stays OK until error stores the network's error id.
     */
    private int mErrorId = OK;

    private boolean mPageUsingQProxy;
    private byte mQProxyUsingFlag;

    private final ArrayList<MetricsReportData> mMetricsReportData = new ArrayList<MetricsReportData>();
    private final ArrayList<PerformanceReportData> mPerformanceReportData = new ArrayList<PerformanceReportData>();

    /**
     * Private, so every listener goes through getLoadListener. The counter is raised under the
     * class lock, the same lock finish and the static synchronized getNativeLoaderCount use, so
     * the count stays consistent across threads.
     */
    private LoadListener(Context context, BrowserFrame frame, String url, int nativeLoader,
            boolean synchronous, boolean isMainPageLoader, int resourceType, boolean userGesture,
            boolean isPrefetchPage) {
        mContext = context;
        mBrowserFrame = frame;
        mUrl = url;
        mNativeLoader = nativeLoader;
        mSynchronous = synchronous;
        mIsMainPageLoader = isMainPageLoader;
        mResourceType = resourceType;
        mUserGesture = userGesture;
        mIsPrefetchPage = isPrefetchPage;
        synchronized (LoadListener.class) {
            sNativeLoaderCount++;
        }
    }

    /**
     * Each call makes a new listener; none is reused.
     */
    public static LoadListener getLoadListener(Context context, BrowserFrame frame, String url,
            int nativeLoader, boolean synchronous, boolean isMainPageLoader, int resourceType,
            boolean userGesture, long postIdentifier, String username, String password,
            boolean isPrefetchPage) {
        return new LoadListener(context, frame, url, nativeLoader, synchronous, isMainPageLoader,
                resourceType, userGesture, isPrefetchPage);
    }

    /**
     * Counts listeners made but not yet finished; one that never gets endData, error or cancel
     * keeps counting.
     */
    public static synchronized int getNativeLoaderCount() {
        return sNativeLoaderCount;
    }

    /**
     * Records for the frame whether its page goes through the QProxy, from the proxy rules of the
     * URL (used when the main resource came from the application cache, with no request).
     */
    public static void decideQProxyUsingAccordingToUrl(String url, Network network, BrowserFrame frame) {
        // With no frame there is no page key (the frame's hashCode) to record under, so nothing is
        // done.
        if (frame == null) {
            return;
        }
        // Direct mode, a missing network or queue, or a queue that forbids the proxy all mark the
        // page as not using it, with flag 0.
        if (SmttServiceProxy.getInstance().isEnableDirect() || network == null
                || network.getRequestQueue() == null || !network.getRequestQueue().isQProxyAllowed()) {
            RequestQueue.setPageNotUsingQProxy(frame.hashCode(), (byte) 0);
            return;
        }
        // The URL's flag decides. When the policy says no, or RequestQueue.setPageUsingQProxy
        // returns false, the page is recorded as not using the proxy but keeps that flag.
        byte flag = SmttServiceProxy.getInstance().getQProxyUsingFlag(url, false);
        if (!QProxyPolicies.shouldUseQProxyAccordingToFlag(flag)
                || !RequestQueue.setPageUsingQProxy(frame.hashCode(), flag)) {
            RequestQueue.setPageNotUsingQProxy(frame.hashCode(), flag);
        }
    }

    /**
     * mFinished makes only the first of cancel, endData and error lower the counter, so a
     * cancelled load that later gets endData is not counted twice.
     */
    private void finish() {
        synchronized (LoadListener.class) {
            if (!mFinished) {
                mFinished = true;
                sNativeLoaderCount--;
            }
        }
    }

    public BrowserFrame getFrame() {
        return mBrowserFrame;
    }

    /**
     * Once a QProxy redirect URL is set it replaces the original in every later use, including the
     * log lines of endData and error.
     */
    public String url() {
        return mQRedirectUrl != null ? mQRedirectUrl : mUrl;
    }

    public int getResourceType() {
        return mResourceType;
    }

    public boolean isMainResourceLoader() {
        return mResourceType == RESOURCE_MAIN;
    }

    /**
     * Subframe documents count with the main page here but not in isMainResourceLoader.
     */
    public boolean isMainResourceOrSubMain() {
        return mResourceType == RESOURCE_MAIN || mResourceType == RESOURCE_SUBMAIN;
    }

    public boolean isJSResource() {
        return mResourceType == RESOURCE_JSMAIN || mResourceType == RESOURCE_SCRIPT;
    }

    public boolean isCSSResource() {
        return mResourceType == RESOURCE_CSS;
    }

    public boolean isIMGResource() {
        return mResourceType == RESOURCE_IMAGE;
    }

    public boolean isPrefetchAnchorResource() {
        return isPrefetchingAnchorResource;
    }

    public boolean isPrefetchPageRequest() {
        return mIsPrefetchPage;
    }

    public void setRequestPriority(int priority) {
        mRequestPriority = priority;
    }

    public int getRequestPriority() {
        return mRequestPriority;
    }

    public void setSecurityLevel(SecurityLevelBase securityLevel) {
        mSecurityLevel = securityLevel;
    }

    /**
     * Keeps the references as given; the headers map is raw-typed.
     */
    public void setRequestData(String method, HashMap headers, PostInfo postInfo) {
        mMethod = method;
        mRequestHeaders = headers;
        mPostInfo = postInfo;
    }

    public PostInfo getPostInfo() {
        return mPostInfo;
    }

    /** Marks a frame's document, which is checked like a page of its own. */
    public void setPrefetchUrl(boolean prefetchUrl) {
        mPrefetchUrl = prefetchUrl;
    }

    /** Kept while an anchor is prefetched, and applied when the page really loads it. */
    public void recordPageUsingQProxyOrNot(boolean usingQProxy, byte qProxyUsingFlag) {
        // Only stored; nothing reaches RequestQueue until setPageUsingQProxyOrNot runs.
        mPageUsingQProxy = usingQProxy;
        mQProxyUsingFlag = qProxyUsingFlag;
    }

    /** The prefetched anchor became the page: its proxy decision becomes the frame's. */
    public void setPageUsingQProxyOrNot() {
        if (mBrowserFrame == null) {
            return;
        }
        // Same rule as decideQProxyUsingAccordingToUrl: if the recorded choice is no proxy, or the
        // queue refuses it, the frame is marked as not using it with the recorded flag.
        if (!mPageUsingQProxy
                || !RequestQueue.setPageUsingQProxy(mBrowserFrame.hashCode(), mQProxyUsingFlag)) {
            RequestQueue.setPageNotUsingQProxy(mBrowserFrame.hashCode(), mQProxyUsingFlag);
        }
    }

    /** The prefetched anchor is handed to the renderer's loader that asked for the page. */
    public void playRecordedPrefetchedMessage(int nativeLoader) {
        // From here on the listener reports to the new loader, and isPrefetchAnchorResource
        // answers false.
        mNativeLoader = nativeLoader;
        isPrefetchingAnchorResource = false;
    }

    /**
     * The flag is set first so status and headers arriving later are dropped, then the count is
     * ended.
     */
    public void cancel() {
        mCancelled = true;
        finish();
    }

    /** The prefetch is dropped: nothing of it is kept for the page. */
    public void cancelPrefetch() {
        // Does not call finish, so the listener still counts as unfinished until endData, error or
        // cancel.
        isPrefetchingAnchorResource = false;
        mMetricsReportData.clear();
        mPerformanceReportData.clear();
    }

    public void setUrlMayChangedbyQRedirect(String url) {
        mQRedirectUrl = url;
    }

    public void setBlockedByBackend(boolean blocked) {
        mBlockedByBackend = blocked;
    }

    public void setReceivedContentLength(long length) {
        mReceivedContentLength = length;
    }

    public void setSafeAppUrl(String safeAppUrl, int safeAppCode, String downloadPkgName,
            String orgVersion, String newVersion, int apkType, int apkSwitch,
            int downloadSecurityLevel, String marketPkgName, String backupApkUrl, long fileSize) {
        mSafeAppUrl = safeAppUrl;
    }

    public void addMetricsReportData(MetricsReportData data) {
        mMetricsReportData.add(data);
    }

    public void addPerformanceReportData(PerformanceReportData data) {
        mPerformanceReportData.add(data);
    }

    // EventHandler

    public boolean handleSslErrorRequest(X5SslError sslError) {
        // Answers false for every SSL error.
        return false;
    }

    public void status(int majorVersion, int minorVersion, int code, String reasonPhrase) {
        // After cancel the status is dropped, so mStatusCode keeps what it had.
        if (mCancelled) return;
        mStatusCode = code;
    }

    /**
     * Stored even after cancel, unlike status and headers.
     */
    public void certificate(SslCertificate certificate) {
        mCertificate = certificate;
    }

    public void headers(Headers headers) {
        if (mCancelled) return;
        mHeaders = headers;
    }

    /**
     * The bytes are not kept; mReceivedContentLength is set only through setReceivedContentLength.
     */
    public void data(byte[] data, int len) {
    }

    /**
     * Logs before finish, so the line is written for every end, even after cancel.
     */
    public void endData() {
        if (MttLog.isEnableLog()) {
            MttLog.d("LoadListener.endData status=" + mStatusCode + ", bytes=" + mReceivedContentLength
                    + ", url=" + url());
        }
        finish();
    }

    /**
     * The id is kept even after cancel; finish lowers the count only once, so an error after
     * cancel leaves it unchanged.
     */
    public void error(int id, String description) {
        mErrorId = id;
        if (MttLog.isEnableLog()) {
            MttLog.d("LoadListener.error " + id + " " + description + ", url=" + url());
        }
        finish();
    }

    /**
     * Always answers false.
     */
    public boolean privateBrowsingEnabled() {
        return false;
    }

    public void updateUploadProgress(int loaded, int total, String url) {
    }

    public void checkSecurityLevel(int securityLevel) {
    }
}
