/*
 * Connects a native page-loading engine to the Java-side client callbacks for one browser view.
 * Public methods such as loadUrl, postUrl, loadData and goBackOrForward wrap native entry points
 * and set mLoadInitFromJava around each call, so handleUrl does not offer those loads to the
 * client for override. Private callbacks (several marked as called by JNI) such as loadStarted,
 * loadFinished, setProgress and startLoadingResource reset per-page state and forward events to
 * CallbackProxy. Resource requests get a LoadListener and a FrameLoader, a q-proxy-type header bit
 * mask, and an ad check, and they may reuse a pending anchor prefetch. A queue of
 * LoadListenerMessage, guarded by the lock from getAsyncMessageQueueLock, is reordered so that
 * first-screen resources are handled first. Static state shared by every frame includes the Java
 * bridge, the window manager, the live frame count, geolocation decisions per origin and the
 * cached error page.
 */
package com.tencent.smtt.webkit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.internal.MimeTypeMap;
import com.tencent.smtt.export.internal.QProxyPolicies;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.smtt.export.internal.utils.ChromiumUtil;
import com.tencent.smtt.export.internal.utils.JniUtil;
import com.tencent.smtt.net.WebAddress;
import com.tencent.smtt.net.http.Connection;
import com.tencent.smtt.net.http.ConnectionManager;
import com.tencent.smtt.net.http.DnsManager;
import com.tencent.smtt.net.http.DomainTreeManager;
import com.tencent.smtt.net.http.PostInfo;
import com.tencent.smtt.net.http.Request;
import com.tencent.smtt.net.http.RequestQueue;
import com.tencent.smtt.net.statdata.MetricsReportData;
import com.tencent.smtt.net.statdata.PageTotalTimeReportData;
import com.tencent.smtt.net.statdata.PerformanceReportData;
import com.tencent.common.http.Apn;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.util.MttTimingLog;
import com.tencent.smtt.util.MttTraceEvent;
import com.tencent.smtt.util.PostEncryption;
import com.tencent.smtt.util.StringUtil;
import com.tencent.smtt.util.Utilities;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.http.HttpHost;

public class BrowserFrame extends Handler {

    private static final String LOGTAG = "webkit";

    /**
     * Message codes for handleMessage. FRAME_COMPLETED is posted 100 ms after progress reaches
     * 100, ORIENTATION_CHANGED passes arg1 to native code, and POLICY_FUNCTION carries a native
     * policy function id in arg1 and a POLICY_* decision in arg2.
     */
    static final int FRAME_COMPLETED = 1001;
    static final int ORIENTATION_CHANGED = 1002;
    static final int POLICY_FUNCTION = 1003;

    /**
     * Ids accepted by the static getRawResFilename(int, Context). Each maps to a string resource,
     * except DRAWABLEDIR, which yields a drawable directory path. The values are not contiguous:
     * FILE_UPLOAD_NOFILES_CHOSEN_LABEL is 23 and comes after the validation messages.
     */
    static final int DRAWABLEDIR = 3;
    private static final int FILE_UPLOAD_LABEL = 4;
    private static final int RESET_LABEL = 5;
    private static final int SUBMIT_LABEL = 6;
    private static final int FILE_UPLOAD_NOFILE_CHOSEN_LABEL = 7;
    private static final int FILE_UPLOAD_NOFILES_CHOSEN_LABEL = 23;
    private static final int validationMessageValueMissingForCheckboxText = 8;
    private static final int validationMessageValueMissingForFileText = 9;
    private static final int validationMessageValueMissingForMultipleFileText = 10;
    private static final int validationMessageValueMissingForRadioText = 11;
    private static final int validationMessageValueMissingForSelectText = 12;
    private static final int validationMessageTypeMismatchForEmailText = 13;
    private static final int validationMessageTypeMismatchForMultipleEmailText = 14;
    private static final int validationMessageTypeMismatchForURLText = 15;
    private static final int validationMessageTooLongText = 16;
    private static final int validationMessageRangeUnderflowText = 17;
    private static final int validationMessageRangeOverflowText = 18;
    private static final int validationMessageStepMismatchText = 19;
    private static final int validationMessageTypeMismatchText = 20;
    private static final int validationMessageValueMissingText = 21;
    private static final int validationMessageUploadFilesText = 22;

    /**
     * Pseudo-header that carries a resource line number. startLoadingResource parses it into the
     * listener's mResourceLine and removes it before the headers are handed to FrameLoader.
     */
    static final String resourceLineKey = "Resource-Line";
    
    /**
     * Load types that native code reports to loadStarted and loadFinished. BACK, FORWARD and
     * INDEXEDBACKFORWARD keep the back/forward type. PREFETCH makes the prefetched page's direct
     * strategy the active one.
     */
    static final int FRAME_LOADTYPE_STANDARD = 0;
    static final int FRAME_LOADTYPE_BACK = 1;
    static final int FRAME_LOADTYPE_FORWARD = 2;
    static final int FRAME_LOADTYPE_INDEXEDBACKFORWARD = 3;
    static final int FRAME_LOADTYPE_RELOAD = 4;
    static final int FRAME_LOADTYPE_RELOADALLOWINGSTALEDATA = 5;
    static final int FRAME_LOADTYPE_SAME = 6;
    static final int FRAME_LOADTYPE_REDIRECT = 7;
    static final int FRAME_LOADTYPE_REPLACE = 8;
    static final int FRAME_LOADTYPE_PREFETCH = 11;
    // error kinds: 1 no domain, 2 load error
    private static final int LOADERROR = 2;
    private static final int NODOMAIN = 1;

    // form resubmission policy decisions
    static final int POLICY_IGNORE = 2;
    static final int POLICY_USE = 0;

    // Attributes
    private final CallbackProxy mCallbackProxy;
    private final WebSettings mSettings;
    private final Context mContext;
    private final WebViewCore mWebViewCore;
    /**
     * Taken from the isMainFrame argument of each loadStarted. It later decides whether
     * certificates reach the client, whether stopLoading resets the load flags, and which
     * main-frame flag new LoadListeners get.
     */
    private boolean mIsMainFrame;
    private int mLoadType; // check if includes LOADTYPE_BACK LOADTYPE_FORWARD LOADTYPE_INDEXEDBACKFORWARD,decision by native
    /**
     * Cleared by goBackOrForward and by any loadStarted that is not a history load;
     * setBackForwardLoadType is the only setter of other values. It is passed along with
     * onPageStarted and onPageFinished.
     */
    private int mBackForwardLoadType = 0;
    /**
     * Native frame handle. getFrame returns it, and IsAdvertisingResource asks native code about
     * ads only while it is non-zero.
     */
    int mNativeFrame;
    int mNativePrefetchFrame;

    /**
     * This flag and mCommitted start true and are set false only when a main-frame load starts.
     * didFirstLayout and transitionToCommitted set them back to true one at a time, and
     * resetLoadingStates sets both after errors, stops and finished loads.
     */
    private boolean mFirstLayoutDone = true;

    private boolean mCommitted = true;

    /**
     * Set by destroy, so messages already queued on this Handler are dropped instead of reaching
     * native methods of destroyed frames.
     */
    private boolean mBlockMessages = false;

    private final WebViewDatabase mDatabase;
    /**
     * Whether saved credentials were filled into the current page. FRAME_COMPLETED clears it
     * before a new attempt, and loadFinished checks it so that filling happens once.
     */
    private boolean mSavedPasswd = false;
    /**
     * Whether ad filter rules were pushed to native code for the normal page or the prefetch page.
     * IsAdvertisingResource consults native code only when the matching flag is true, and a
     * main-frame loadStarted clears both flags.
     */
    public boolean mSetFilterRule = false;
    public boolean mSetFilterRuleForPrefetchPage = false;
    private String mCurLoadUrl;
    /**
     * Set when the main frame finishes. After that, blockAPopupWindow reports block counts at once
     * instead of leaving them for loadFinished.
     */
    private boolean isLoadfinished = false;
    private boolean isAlreadyNotifyHasAudioElement = false;
    /**
     * Per-page counts of blocked ads and blocked popups. Both are zeroed at a main-frame
     * loadStarted and again after each report in sendBlockInfoToUI.
     */
    private int mAdBlockNum = 0;
    private int mPopupBlockNum = 0;

    private static final int TRANSITION_SWITCH_THRESHOLD = 75;
    /**
     * Process-wide bridge created by the first BrowserFrame. Its null check in the constructor
     * also guards the one-time setup of the cache, cookie, ad and plugin managers.
     */
    static JWebCoreJavaBridge sJavaBridge;

    /**
     * Listener of the single pending anchor prefetch. A new prefetch or
     * cancelPrefetchAnchorResource cancels it, and startLoadingResource hands it over when a
     * matching main or sub-main GET arrives.
     */
    private LoadListener mPrefetchLoadListener = null;
    /**
     * URL of the last anchor prefetch. It is static, so all frames share it, and it is emptied
     * when the prefetch is used or cancelled.
     */
    private static String prefetchedAnchorResourceUrl = "";
    private static Hashtable<String, Long> executeUrlTable = new Hashtable<String, Long>();
    // Is the main resource load in direct mode?
    public boolean mMainResourceLoadInDirectMode = false;
    // which sub resources are taken directly without compression.
    // bit flags: 1 all resource types, 2 image, 4 css, 8 script; -1 none
    private int mSubResourceDirectStragety = -1;
    /**
     * Strategy recorded for a page being prefetched. A FRAME_LOADTYPE_PREFETCH main-frame
     * loadStarted moves it into mSubResourceDirectStragety and resets this slot to NONE.
     */
    private int mSubResourceDirectStragetyForPrefetchPage = -1;
    /**
     * Cleared each time startLoadingResource begins a main resource request.
     */
    private boolean mIsPackSubResource; // is sub resources are packing
    /**
     * Distinct proxy addresses recorded through setMainResourceHasMd5Value. Lookups scan the list,
     * and entries are only ever added.
     */
    private ArrayList<String> mSampleProxyList = new ArrayList<String>();
    /**
     * Set in startLoadingResource when the main frame requests its own main resource. It is sent
     * with ad block reports.
     */
    private String mMainResourceUrl;
    /**
     * Value stored by setMainResourceProof. It is reset to null at every main-frame loadStarted.
     */
    private String mMainResourceProof = null;
    
    /**
     * Request kinds passed in by native loads. getResourceType, getProxyType,
     * IsAdvertisingResource and shouldGoDirectlyBySubResourceDirectStragety branch on these
     * values.
     */
    public static final int ResourceRequestType_UNKNOWN = 0;
    public static final int ResourceRequestType_MAIN = 1;
    public static final int ResourceRequestType_SUBMAIN = 2;
    public static final int ResourceRequestType_JSMAIN = 3;
    public static final int ResourceRequestType_IMAGE = 4;
    public static final int ResourceRequestType_CSS = 5;
    public static final int ResourceRequestType_SCRIPT = 6;
    public static final int ResourceRequestType_FROMJS = 7;
    public static final int ResourceRequestType_XHR = 8;
    public static final int ResourceRequestType_PAR = 9;
    public static final int ResourceRequestType_XHR_USERGESTURE = 10;

    /**
     * Bit values for the direct strategy. NONE is -1, which as a mask would match every bit, so
     * shouldGoDirectlyBySubResourceDirectStragety tests NONE and ALL by equality before it does
     * any masking.
     */
    static final int SubResourceDirectStragety_NONE = -1;
    static final int SubResourceDirectStragety_ALL = 0x1;
    static final int SubResourceDirectStragety_IMAGE = 0x2;
    static final int SubResourceDirectStragety_CSS = 0x4;
    static final int SubResourceDirectStragety_JS = 0x8;

    // Resource loading optimize related items.
    private Object lock = new Object();
    private boolean mKeyResourceFinish = false; // whether first screen resources are done?
    private boolean processFirstScreenResource = false;
    /**
     * First-screen resource line from the render layer. A value of 0 means not yet known, and
     * addListenerMessage then relies on its priority flag.
     */
    private int mFirstScreenResourceLine = 0;
    /**
     * Number of entries at the head of mAsyncMessageQueue that count as key resources. New key
     * messages are inserted at this index, so they stay in arrival order ahead of the rest.
     */
    private int mKeyResourceCount = 0;
    private LinkedList<LoadListenerMessage> mAsyncMessageQueue = new LinkedList<BrowserFrame.LoadListenerMessage>();
    private ArrayList<MetricsReportData> MetricsReportDataList = new ArrayList<MetricsReportData>();
    private ArrayList<PerformanceReportData> PerformanceReportDataList = new ArrayList<PerformanceReportData>();

    private Map<String, JSObject> mJavaScriptObjects;
    /**
     * Interfaces injected into each new window object by windowObjectCleared. The constructor
     * keeps the caller's map itself, so changes made through this class also change that map; if
     * none is given, a map is created on first add.
     */
    private Map<String, Object> mJSInterfaceMap;

    /**
     * Objects dropped through removeJavascriptInterface. They are kept here until the next
     * windowObjectCleared empties the set.
     */
    private Set<Object> mRemovedJavaScriptObjects;

    /**
     * Cap on native loaders. Above it, startLoadingResource fails the new request with an error
     * and prefetchAnchorResource sends no request.
     */
    private static final int MAX_OUTSTANDING_REQUESTS = 300;
    /**
     * True only while a Java-initiated load is inside its native call. handleUrl and
     * handleUrlByUserGesture return false in that window, so such loads are never offered to the
     * client for override.
     */
    boolean mLoadInitFromJava;
    static WindowManager sWindowManager;

    /**
     * Count of live frames in the process. When destroy brings it to 0 in SDK develop mode, the
     * native enhanced cache clear runs.
     */
    static int sFrameCount = 0;

    // geolocation permission per origin: 1 allowed, -1 denied
    private static Map<String, Integer> m_geolocation_Host = new HashMap<String, Integer>();

    public Object getAsyncMessageQueueLock() {
        return lock;
    }

    public void addListenerMessage(LoadListenerMessage lm, boolean prioity) {
        // && binds tighter than ||, so this reads as (priority and no line yet) or (line known and
        // listener line below it).
        if (prioity && mFirstScreenResourceLine < 1 || mFirstScreenResourceLine > 0 && lm.listener.mResourceLine < mFirstScreenResourceLine) {
            mAsyncMessageQueue.add(mKeyResourceCount, lm);
            mKeyResourceCount++;
        } else {
            mAsyncMessageQueue.add(lm);
        }
    }

    /**
     * Pops the head and lowers the key count while it is positive, treating the head as a key
     * message. An empty queue returns null. Taking a message whose line lies between 0 and the
     * threshold (both exclusive) arms processFirstScreenResource for needInterrupt.
     */
    public LoadListenerMessage removeFirstListenerMessage() {
        LoadListenerMessage lm = null;
        if (!mAsyncMessageQueue.isEmpty()) {
            if (mKeyResourceCount > 0) {
                mKeyResourceCount--;
            }
            lm = mAsyncMessageQueue.removeFirst();
            if (lm.listener.mResourceLine > 0 && lm.listener.mResourceLine < mFirstScreenResourceLine) {
                processFirstScreenResource = true;
            }
        }
        return lm;
    }

    public boolean isEmptyListenerMessage() {
        return mAsyncMessageQueue.isEmpty();
    }

    /**
     * Ignored once a first-screen line is known, because setFirstScreenResourceLine has then
     * cleared mKeyResourceFinish and owns it.
     */
    public void setKeyResourceFinish(boolean finish) {
        if (mFirstScreenResourceLine < 1) {
            mKeyResourceFinish = finish;
        }
    }

    public boolean isKeyResourceFinish() {
        return mKeyResourceFinish;
    }

    /**
     * Returns true once, after the last key message has been taken and some first-screen message
     * was taken. Clearing the flag makes later calls return false until another first-screen
     * message is removed.
     */
    public boolean needInterrupt() {
        boolean interrupt = false;
        if (mKeyResourceCount < 1 && processFirstScreenResource) {
            interrupt = true;
            processFirstScreenResource = false;
        }

        return interrupt;
    }

    /**
     * Rebuilds the queue in one pass. Messages at or below the new line join the key section in
     * their original order, and later ones follow in their order. Example: lines [50, 10, 30, 60]
     * with threshold 30 become [10, 30, 50, 60] with a key count of 2. Here a line equal to the
     * threshold, or a line of 0, counts as key.
     */
    public void setFirstScreenResourceLine(int resourceLine) {
        mFirstScreenResourceLine = resourceLine;

        // The key count is rebuilt from zero by the loop below. mKeyResourceFinish is reset here
        // because setKeyResourceFinish no longer changes it once a line is set.
        mKeyResourceCount = 0;
        mKeyResourceFinish = false;

        LinkedList<LoadListenerMessage> reorderedQueue = new LinkedList<BrowserFrame.LoadListenerMessage>();

        while (!mAsyncMessageQueue.isEmpty()) {
            LoadListenerMessage lm = mAsyncMessageQueue.removeFirst();
            if (lm.listener.mResourceLine > mFirstScreenResourceLine) {
                reorderedQueue.add(lm);
            } else {
                reorderedQueue.add(mKeyResourceCount, lm);
                mKeyResourceCount++;
            }
        }

        mAsyncMessageQueue = reorderedQueue;
    }

    private void increaseFrameCount() {
        Log.d("count", "increase sFrameCount = " + (sFrameCount + 1));
        ++sFrameCount;
    }

    /**
     * Runs from destroy. The native enhanced cache clear happens only when the last live frame
     * goes away and SDK develop mode is on.
     */
    private void decreaseFrameCount() {
        Log.d("count", "decrease sFrameCount = " + (sFrameCount - 1));
        --sFrameCount;
        if (sFrameCount == 0 && ContextHolder.getInstance().isSdkDevelopMode()) {
            nativeClearCacheEnhanced();
        }
    }

    /**
     * Pairs a JavaScript-exposed object with its requireAnnotation flag for mJavaScriptObjects.
     */
    private class JSObject {
        Object object;
        boolean requireAnnotation;

        public JSObject(Object object, boolean requireAnnotation) {
            this.object = object;
            this.requireAnnotation = requireAnnotation;
        }
    }

    /**
     * Queue entry that pairs a message with the listener it came from. The listener's
     * mResourceLine decides where the entry sits in mAsyncMessageQueue.
     */
    public class LoadListenerMessage {
        LoadListenerMessage(LoadListener l, Message m) {
            listener = l;
            msg = m;
        }

        public LoadListener listener;
        public Message msg;
    }

    /**
     * The first frame in the process sets up the shared bridge and the global managers. Every
     * frame then creates its normal and prefetch native frames from the same back/forward list and
     * private-browsing flag, and raises the frame count that destroy lowers.
     */
    public BrowserFrame(Context context, WebViewCore w, CallbackProxy proxy,
            WebSettings settings, Map<String, Object> javascriptInterfaces) {
        // Create a global JWebCoreJavaBridge to handle timers and
        // cookies in the WebCore thread.
        // Note: because WebCore reuses a single process, we only initialize the
        // private
        // and public android utils one time as well.
        final Context appContext = context.getApplicationContext();
        if (sJavaBridge == null) {
            sJavaBridge = new JWebCoreJavaBridge();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is in megabytes. Above 16, the bridge cache gets 8 MB (8,388,608
            // bytes); otherwise it gets 4 MB.
            if (am.getMemoryClass() > 16) {
                sJavaBridge.setCacheSize(8 * 1024 * 1024);
            } else {
                sJavaBridge.setCacheSize(4 * 1024 * 1024);
            }
            // initialize CacheManager
            CacheManager.init(appContext);
            // create CookieSyncManager with current Context
            CookieSyncManager.createInstance(appContext);
            //chromium 已经实现了cookie同步，所以unicore Cookie同步代码被屏蔽
            if (!ChromiumUtil.getIsUseChromium()) {
            CookieManager.init(appContext);
            }
            AdInfoManager.getInstance().init(appContext);
            PluginManager.getInstance(appContext);

            PostEncryption.getInstance();
        }
        // Taken once from the application context and kept in a static field for all frames.
        if (sWindowManager == null) {
            sWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        }
        mJavaScriptObjects = new HashMap<String, JSObject>();
        mJSInterfaceMap = javascriptInterfaces;
        mRemovedJavaScriptObjects = new HashSet<Object>();
        mSettings = settings;
        mContext = context;
        mCallbackProxy = proxy;
        mDatabase = WebViewDatabase.getInstance(appContext);
        mWebViewCore = w;
        AssetManager am = context.getAssets();
        // Each BrowserFrame owns two native frames, the normal one and a prefetch one. destroy
        // tears down both, the prefetch frame first.
        nativeCreateFrame(w, am, proxy.getBackForwardList(),
                w.getWebViewClassic().isPrivateBrowsingEnabled());
        nativeCreatePrefetchFrame(w, am, proxy.getBackForwardList(),
                w.getWebViewClassic().isPrivateBrowsingEnabled());
        if (ChromiumUtil.getIsUseChromium()) {
            JniUtil.setSPDYPreConnect();
        }

        increaseFrameCount();
    }  

    /**
     * Load a url from the network or a file.
     *
     * @param url
     *            The url to load.
     */
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        // javascript: URLs are not loaded as pages. The text after the scheme is evaluated in the
        // current page and the returned string is discarded. The trace event records a fixed label
        // instead of the script text.
        boolean isJsUrl = URLUtil.isJavaScriptUrl(url);

        if (isJsUrl) {
            MttTraceEvent.begin(16, "BrowserFrame.loadUrl", "javascript:url");
        } else {
            MttTraceEvent.begin(16, "BrowserFrame.loadUrl", url);
        }

        // Start time for the page timing that setProgress and loadFinished subtract from.
        // loadFinished zeroes it after use.
        if (mWebViewCore.getWebViewClassic() != null)
            mWebViewCore.getWebViewClassic().startTime = Utilities.getMilliTimeTicks();

        mCurLoadUrl = url;
        // The flag covers only the native call, so any handleUrl call made while that call runs
        // lets this load through without asking shouldOverrideUrlLoading.
        mLoadInitFromJava = true;
        if (isJsUrl) {
            stringByEvaluatingJavaScriptFromString(url.substring("javascript:".length()));
        } else {
            nativeLoadUrl(url, extraHeaders);
        }
        mLoadInitFromJava = false;
        MttTraceEvent.end(16, "BrowserFrame.loadUrl");
    }

    public void preLoad(String url) {
        nativePreLoad(url);
    }

    /**
     * Uses the same flag bracketing as loadUrl, without the JavaScript check or the timing start.
     */
    public void postUrl(String url, byte[] postData) {
        mCurLoadUrl = url;
        mLoadInitFromJava = true;
        nativePostUrl(url, postData);
        mLoadInitFromJava = false;
    }

    public String getMainResourceUrl() {
        return mMainResourceUrl;
    }

    public void setMainResourceUrl(String mainResourceUrl) {
        mMainResourceUrl = mainResourceUrl;
    }

    /**
     * Load data from the give base URL.
     *
     * @param baseUrl
     *            The url to be used as the base url. within WebCore. Things like
     *            about:blank and about:debug::dump*() do not go through this
     *            method.
     * @param data
     *            The data to load.
     * @param mimeType
     *            The mimeType of the data.
     * @param encoding
     *            The encoding of the data. Is null when the encoding is not
     *            known or unspecified.
     */
    public void loadData(String baseUrl, String data, String mimeType,
            String encoding, String historyUrl) {
        mLoadInitFromJava = true;
        // Empty or null arguments are normalized before native code sees them. The history and
        // base URLs become about:blank, data becomes an empty string and the mime type becomes
        // text/html. A null encoding is passed through unchanged.
        if (historyUrl == null || historyUrl.length() == 0) {
            historyUrl = "about:blank";
        }
        if (data == null) {
            data = "";
        }
        if (baseUrl == null || baseUrl.length() == 0) {
            baseUrl = "about:blank";
            if (mimeType == null || mimeType.length() == 0) {
                mimeType = "text/html";
            }
        } else {
            if (mimeType == null || mimeType.length() == 0) {
                mimeType = "text/html";
            }
        }

        nativeLoadData(baseUrl, data, mimeType, encoding, historyUrl);
        mLoadInitFromJava = false;
    }

    /**
     * Go back or forward the number of steps given.
     *
     * @param steps
     *            A negative or positive number indicating the direction and
     *            number of steps to move.
     */
    public void goBackOrForward(int steps) {
        // Clears mBackForwardLoadType before navigating. The history load type that loadStarted
        // later receives leaves it in place instead of resetting it to standard.
        mLoadInitFromJava = true;
        mBackForwardLoadType = 0;
        nativeGoBackOrForward(steps);
        mLoadInitFromJava = false;
    }

    private void setBackForwardLoadType(int type) {
        mBackForwardLoadType = type;
    }

    public int getBackForwardLoadType() {
        return mBackForwardLoadType;
    }
    
    //is sub resources packing here!
    public void setPackSubResource(boolean isPack){
        mIsPackSubResource = isPack;
    }
    
    /**
     * Resets the committed and first-layout flags before telling the client, so a failed load does
     * not leave the frame marked as mid-load.
     */
    private void reportError(int errorCode,String description,String failingUrl)
    {
        resetLoadingStates();
        mCallbackProxy.onReceivedError(errorCode, description, failingUrl);
    }

    /**
     * The idle state is both flags true. loadStarted sets them false for a main-frame load.
     */
    private void resetLoadingStates() {
        mCommitted = true;
        mFirstLayoutDone = true;
    }

    boolean committed() {
        return mCommitted;
    }

    boolean firstLayoutDone() {
        return mFirstLayoutDone;
    }

    int loadType() {
        return mLoadType;
    }

    /**
     * Also called by handleUrl and handleUrlByUserGesture when the client takes over a URL.
     */
    void didFirstLayout() {
        if (!mFirstLayoutDone) {
            mFirstLayoutDone = true;
        }
    }

    public int getFrame() {
        return mNativeFrame;
    }

    /**
     * Punch-through for WebCore to set the document title
     *
     * @param title
     *            The new title
     */
    private void setTitle(String title) {
        mCallbackProxy.onReceivedTitle(title);
    }

    /**
     * Retrieves the render tree of this frame and puts it as the object for the
     * message and sends the message.
     *
     * @param callback
     *            The message to send
     */
    public void externalRepresentation(Message callback) {
        // The native call runs on the caller's thread, and the result reaches the message's target
        // handler as msg.obj.
        callback.obj = externalRepresentation();
        callback.sendToTarget();
    }

    /**
     * Retrieves the visual text representation of this frame and puts it as the
     * object for the message and sends the message.
     *
     * @param callback
     *            The message to send
     * @hide pending API council
     */
    public void documentAsText(Message callback) {
        callback.obj = documentAsText();
        callback.sendToTarget();
    }

    /**
     * Stop loading the current page.
     */
    public void stopLoading() {
        // Only a main frame resets the committed and first-layout flags; native loading is stopped
        // for any frame.
        if (mIsMainFrame) {
            resetLoadingStates();
        }
        nativeStopLoading();

    }

    /**
     * Native callback at the start of every frame load. For a main frame it first decides on proxy
     * pre-connection or per-page proxy use, then marks the view busy, then resets all per-page
     * state around the onPageStarted call. Redirects may call it again for the same page, which is
     * why the resets below include the direct mode and first-screen fields.
     */
    private void loadStarted(String url, Bitmap favicon, int loadType, boolean isMainFrame) {
        MttTraceEvent.begin(32, "BrowserFrame.loadStarted", url);

        if (isMainFrame) {
            // Pre-connects only for standard loads when the service enables it. http(s) URLs use
            // preConnectQProxy when no system proxy is set and the URL's flag allows it; otherwise
            // a connection through the system proxy is made when one is set.
            if (loadType == FRAME_LOADTYPE_STANDARD && SmttServiceProxy.getInstance().isEnablePreConn()) {
                boolean hasProxyHost = false;
                if (Network.getInstance() != null && Network.getInstance().getRequestQueue() != null) {
                    if (Network.getInstance().getRequestQueue().getProxyHost() != null) {
                        hasProxyHost = true;
                    }
                }
                
                if (!hasProxyHost && QProxyPolicies.shouldUseQProxyAccordingToFlag(
                        SmttServiceProxy.getInstance().getQProxyUsingFlag(url, true)) && url.startsWith("http")) {
                    ConnectionManager.getInstance().preConnectQProxy(1);
                } else if(hasProxyHost) {
                    ConnectionManager.getInstance().preConnectSystemProxy(1);
                }
            } else if (loadType == FRAME_LOADTYPE_BACK || loadType == FRAME_LOADTYPE_FORWARD
                    || loadType == FRAME_LOADTYPE_INDEXEDBACKFORWARD) {
                decideQProxyUsingAccordingToUrl(url);
            }
            // Network state is refreshed at every main-frame start, so the wifi-login flag given
            // to the Chromium stack is current.
            Apn.refreshNetworkState();
            if (ChromiumUtil.getIsUseChromium()) { 
            JniUtil.setUseWifiLogin(Apn.isNeedWIFILogin());
            }
        }

        if (isMainFrame) {
            WebViewClassic webViewClassic = mWebViewCore.getWebViewClassic();
            // Back and forward loads and non-http URLs do not mark the view busy. loadFinished
            // applies the same test before marking it idle, which keeps the two calls paired.
            if (webViewClassic != null && loadType != FRAME_LOADTYPE_BACK
                    && loadType != FRAME_LOADTYPE_FORWARD && url.startsWith("http")) {
                SmttServiceProxy.getInstance().x5CoreLooksLikeBusy((IX5WebView) webViewClassic.getWebView());
            }
        }
        mIsMainFrame = isMainFrame;
        // Any non-history load resets the back/forward type, so a later standard load is not
        // reported as a history step.
        if (loadType != FRAME_LOADTYPE_FORWARD && loadType != FRAME_LOADTYPE_BACK
                && loadType != FRAME_LOADTYPE_INDEXEDBACKFORWARD) {
            mBackForwardLoadType = FRAME_LOADTYPE_STANDARD;
        }
        // Subframes record the load type only for standard loads, and only main frames reset the
        // page state below.
        if (isMainFrame || loadType == FRAME_LOADTYPE_STANDARD) {
            mLoadType = loadType;
            if (isMainFrame) {
                WebViewClassic webViewClassic = mWebViewCore.getWebViewClassic();
                if (webViewClassic != null) {
                    webViewClassic.resetHadAnchorIsValid();
                    webViewClassic.isPauseTimers = false;
                    webViewClassic.isStopLoader = false; // 重新开始了一轮页面加载，则认为可以load html页面了（可能需改善）。
                }
                mSetFilterRule = false; // 把标志改一下，因为有不同的native
                                            // frame嘛，所以得这样，不然每次去判断都有点低效
                mSetFilterRuleForPrefetchPage = false;

                // The client gets onPageStarted before the layout and commit flags drop and the
                // old content is cleared.
                mCallbackProxy.onPageStarted(url, favicon, loadType, mBackForwardLoadType);

                mFirstLayoutDone = false;
                mCommitted = false;
                mWebViewCore.clearContent();
                mWebViewCore.removeMessages(130);
                mWebViewCore.mHasDoneFirstLayout = false;
                mWebViewCore.mContentDrawCount = 0;
                mWebViewCore.mWebkitDrawCount = 0;
                mWebViewCore.firstWordFinish = false;
                mWebViewCore.firstScreenFinish = false;
                mWebViewCore.firstScreenFinishedInRenderLayer = false;
                mWebViewCore.setShouldFitScreenLayout(false);
                mAdBlockNum = 0;
                mPopupBlockNum = 0;
                isLoadfinished = false;
                isAlreadyNotifyHasAudioElement = false;
                // for loadstarted maybe be called more than one time.
                // e.g:redirect
                mMainResourceLoadInDirectMode = false;
                mFirstScreenResourceLine = 0;
                processFirstScreenResource = false;
                mMainResourceProof = null;
                // A prefetch load makes the strategy recorded for the prefetched page the active
                // one and clears the prefetch slot. Other loads clear both slots, so a strategy is
                // not carried over from one page to the next.
                if (loadType == FRAME_LOADTYPE_PREFETCH) {
                    if (MttLog.isEnableLog())
                        MttLog.d("hurley", "loadstarted FRAME_LOADTYPE_PREFETCH mSubResourceDirectStragety="+
                            mSubResourceDirectStragety +" mSubResourceDirectStragetyForPrefetchPage="+
                            mSubResourceDirectStragetyForPrefetchPage);    
                    mSubResourceDirectStragety = mSubResourceDirectStragetyForPrefetchPage;
                    mSubResourceDirectStragetyForPrefetchPage = SubResourceDirectStragety_NONE;
                }
                else{
                    mSubResourceDirectStragety = SubResourceDirectStragety_NONE;
                    mSubResourceDirectStragetyForPrefetchPage = SubResourceDirectStragety_NONE;
                }
            }
        }
        MttTraceEvent.end(32, "BrowserFrame.loadStarted");
    }

    /**
     * Does nothing for https URLs, or when the network, its request queue or the queue's proxy
     * permission is missing. Otherwise the page, keyed by this frame's hashCode, is marked as
     * using the service proxy only if no system proxy is set and the URL's flag allows it. The
     * flag is stored along with either decision.
     */
    private void decideQProxyUsingAccordingToUrl(String url){
        if(!url.startsWith("https") && Network.getInstance(mContext) != null && Network.getInstance(mContext).getRequestQueue() != null 
                && Network.getInstance(mContext).getRequestQueue().isQProxyAllowed()){
            byte bQProxyUsingFlag = SmttServiceProxy.getInstance().getQProxyUsingFlag(url, true);
            boolean bShouldUseQProxy = QProxyPolicies.shouldUseQProxyAccordingToFlag(bQProxyUsingFlag);
              
            if(Network.getInstance(mContext).getRequestQueue().getProxyHost() == null && bShouldUseQProxy){
                RequestQueue.setPageUsingQProxy(hashCode(), bQProxyUsingFlag); 
            }else{
                RequestQueue.setPageNotUsingQProxy(hashCode(), bQProxyUsingFlag);
            }
        }
    }

    /**
     * Main frames mark the load committed and have the view manager reset the state of all child
     * views. Every frame then notifies the client.
     */
    private void transitionToCommitted(int loadType, boolean isMainFrame) {
        if (isMainFrame) {
            mCommitted = true;
            WebViewClassic webViewClassic = mWebViewCore.getWebViewClassic();
            webViewClassic.mViewManager.postResetStateAll();
        }
        if (mCallbackProxy != null) {
            mCallbackProxy.onTransitionToCommitted();
        }
    }

    public WebViewCore getWebViewCore() {
        return mWebViewCore;
    }

    /**
     * For a main frame this ends the page: it marks the view idle, resets the load flags, notifies
     * the client, then reports timing, DNS and domain data, block counts and direct-mode use. For
     * any frame, it then tries once per page to fill saved credentials for the current history
     * item's scheme and host.
     */
    private void loadFinished(String url, int loadType, boolean isMainFrame) {
        if (isMainFrame) {
            WebViewClassic webViewClassic = mWebViewCore.getWebViewClassic();
            if (webViewClassic != null && loadType != FRAME_LOADTYPE_BACK
                    && loadType != FRAME_LOADTYPE_FORWARD && url.startsWith("http")) {
                SmttServiceProxy.getInstance().x5CoreLooksLikeIdle((IX5WebView) webViewClassic.getWebView());
            }

            mWebViewCore.getWebViewClassic().resetSniffVideoInfo(false);
            resetLoadingStates();
            MttLog.flushLogs();

            if (isMainFrame && MttLog.isEnableLog())
                MttLog.d("timing", MttTimingLog.getPerformanceSummery());
            MttTraceEvent.begin(16, "BrowserFrame.loadFinished", url);
            mCallbackProxy.switchOutDrawHistory();
            mCallbackProxy.onPageFinished(url, loadType, mBackForwardLoadType);
            // The classic stack reads the proxy type from the request queue's per-page table, and
            // the Chromium stack asks native code. Bit value 4 of it is later passed as a boolean
            // to the direct-info report.
            byte pType;
            //chromium TBS_SDK加载的时候，直接获取当前值
            if(!ChromiumUtil.getIsUseChromium()) {
            pType = RequestQueue.getPageQProxyType(hashCode());
            } else {
                pType = (byte)nativeGetCurrentQProxyType();
            }
            MttTraceEvent.begin(4, "BrowserFrame.ProxyType", Byte.toString(pType));
            MttTraceEvent.end(4, "BrowserFrame.ProxyType");
            MttTimingLog.endPerfLog();

            // costTime is the time since loadUrl stored startTime, and zeroing startTime makes the
            // report run once per load. Example: a startTime of 1000 and a current tick of 3500
            // give a costTime of 2500.
            if (webViewClassic != null && webViewClassic.startTime > 0) {
                long costTime = Utilities.getMilliTimeTicks() - webViewClassic.startTime;
                webViewClassic.startTime = 0;
                if (MttLog.isEnableLog()) {
                    MttLog.d("======X5 cost time. allTime=" + costTime + ", firstLayoutTime="
                            + webViewClassic.firstLayoutTime + ", url=" + webViewClassic.getUrl());
                }
                SmttServiceProxy.getInstance();
                // Page timing is not reported for back/forward navigations, or for loads during
                // which timers were paused or the loader was stopped.
                if (!webViewClassic.isStatBackOrForward && !webViewClassic.isPauseTimers && !webViewClassic.isStopLoader) {
                    String loadingUrl = webViewClassic.getUrl();
                    CacheManager.handleReportData();

                    if (SmttServiceProxy.getInstance().isStatReportPage(loadingUrl)) {
                     if(!ChromiumUtil.getIsUseChromium()) {
                            byte proxyType = RequestQueue.getPageQProxyType(hashCode());
                            HttpHost proxyHost = RequestQueue.getQProxy(hashCode());
                            String proxyIP = null;
                            if (proxyHost != null) {
                                proxyIP = proxyHost.getHostName();
                            }

                            // When the view recorded no first-screen time, the first-screen time
                            // falls back to the whole load time.
                            long firstScreenTime = costTime;
                            if (webViewClassic.firstScreenTime != 0)
                                firstScreenTime = webViewClassic.firstScreenTime;
                            // The report goes to the worker thread as message 117 and is not
                            // handled on this thread.
                            PageTotalTimeReportData data = new PageTotalTimeReportData(loadingUrl,
                                    costTime, Apn.getCurrentApnAndNetworkName(), proxyType, proxyIP,
                                    webViewClassic.firstWordTime, firstScreenTime,
                                    webViewClassic.progressFinishTime);
                            if (MttLog.isEnableLog()) {
                                MttLog.d(
                                        "performancestat",
                                        "WebViewCore.sendNotifyProgressFinished(): performance stat. url:"
                                                + loadingUrl + ", costTime: " + costTime);
                            }
                            // send page total time report
                            WebViewWorker.getHandler()
                                    .obtainMessage(117, data)
                                    .sendToTarget();
                        }
                      //chromium TBS_SDK加载的时候，直接获取当前代理类型

                        else {
                            byte proxyType = (byte)nativeGetCurrentQProxyType();
                            String proxyIP = JniUtil.getCurProxyIP();
                            long firstScreenTime = costTime;
                            if (webViewClassic.firstScreenTime != 0)
                                firstScreenTime = webViewClassic.firstScreenTime;
                            PageTotalTimeReportData data = new PageTotalTimeReportData(loadingUrl, costTime, Apn.getCurrentApnAndNetworkName(), proxyType, proxyIP, webViewClassic.firstWordTime, firstScreenTime, webViewClassic.progressFinishTime);
                            WebViewWorker.getHandler()
                            .obtainMessage(117, data)
                            .sendToTarget();
                        }                        
                    }

                    if (ContextHolder.getInstance().isSdkDevelopMode()
                            && SmttServiceProxy.getInstance().logFirstTextAndFirstScreenEnable()) {
                        Log.e("AutoMonitor", "WebView_FirstWord,cost=" + webViewClassic.firstWordTime
                                + " URL:" + loadingUrl);
                        Log.e("AutoMonitor", "WebView_FirstPage,cost=" + webViewClassic.firstScreenTime
                                + " URL:" + loadingUrl);
                        Log.e("AutoMonitor", "WebView_ProgressFinish,cost="
                                + webViewClassic.progressFinishTime + " URL:" + loadingUrl);
                    }
                }
            }
            // Cleared after every main-frame finish, so the next load is measured unless it is
            // marked as a history load again.
            if (webViewClassic != null)
                webViewClassic.isStatBackOrForward = false;

            // Pending DNS database work and the domain-tree work for this URL are applied once the
            // main frame has finished.
            DnsManager.getInstance().applyDBOperations();

            DomainTreeManager.getInstance().applayFinishedOperation(url);

            // merge ad block and pop up window block
            sendBlockInfoToUI();
            // From this point on, each popup block is reported as it happens.
            isLoadfinished = true;

            // The direct-info report is sent only for standard loads of http(s) URLs on the
            // classic stack.
            if (!ChromiumUtil.getIsUseChromium() && loadType == FRAME_LOADTYPE_STANDARD
                    && (url.startsWith("http") || url.startsWith("https"))) {
                SmttServiceProxy.getInstance().onReportTBSDirectInfo(url,
                        URLUtil.getHost(url), (pType & 4) == 4);
            }
            
            // Direct-mode main resources are reported through the worker thread. The flag is then
            // cleared whether or not a report was sent.
            if (mMainResourceLoadInDirectMode
                    && (url.startsWith("http") || url.startsWith("https"))) {
                        WebViewWorker
                                .getHandler()
                                .obtainMessage(WebViewWorker.MSG_REPORT_MAINRESOURCE_DIRECT, url)
                                .sendToTarget();
            }
            mMainResourceLoadInDirectMode = false;
            SmttServiceProxy.getInstance().onPageLoadFinished();

            // A Request.IsTheUserChosen value of 0 or 2 is passed on to the service; other values
            // leave the service's state unchanged.
            switch (Request.IsTheUserChosen) {
            case 0:
                SmttServiceProxy.getInstance().setTheUserHasBeenChosen(false);
                break;
            case 2:
                SmttServiceProxy.getInstance().setTheUserHasBeenChosen(true);
                break;
            default:
                break;
            }

            MttTraceEvent.end(16, "BrowserFrame.loadFinished");
        }
        // Also runs for subframes. mSavedPasswd limits filling to one time until FRAME_COMPLETED
        // clears it.
        if (mSettings.getSavePassword() && hasPasswordField() && !mSavedPasswd) {
            WebHistoryItem item = mCallbackProxy.getBackForwardList()
                    .getCurrentItem();
            if (item != null && item.getUrl() != null) {
                WebAddress uri = new WebAddress(item.getUrl());
                String schemePlusHost = uri.mScheme
                        + WebAddress.HostProcess(uri.mHost);
                String [] up = mDatabase.getUsernamePassword(schemePlusHost);
                if(up != null && up[0] != null){
                    setUsernamePassword(up[0], up[1]);
                    mSavedPasswd = true;
                }
            }
        }
    }

    // 页面frame加载结束回调
    private void loadFrameFinished() {
        mCallbackProxy.onPageFrameFinished();
    }

    // render layer处理首屏渲染完成后回调
    private void firstScreenFinished(int resourceLine) {
        MttTraceEvent.begin(16, "BrowserFrame.firstScreenFinishedInRenderLayer",
                "firstScreenResourceLine=" + resourceLine);
        
        // A positive line reorders the pending queue under its lock, so first-screen loads are
        // handled first. Values of 0 or less only mark the render layer as done.
        if (resourceLine > 0) {
            synchronized (getAsyncMessageQueueLock()) {
                setFirstScreenResourceLine(resourceLine);
            }
        }
        
        Log.v("webkit", "firstScreenFinished");
        mWebViewCore.firstScreenFinishedInRenderLayer = true;

        MttTraceEvent.end(16, "BrowserFrame.firstScreenFinishedInRenderLayer");
        
    }

    // 拦截弹窗广告数量+1
    private void blockAPopupWindow() {
        // Before the load finishes, the count waits for loadFinished to report it together with
        // the ad count.
        addPopupBlockNum(1);
        if (isLoadfinished)
            sendBlockInfoToUI();
    }

    private boolean isAdBlockOn() {
        return SmttServiceProxy.getInstance().isEnableAutoRemoveAds();
    }
    
    private boolean dynamicCanvasGpu() {
        return SmttServiceProxy.getInstance().canUseDynamicCanvasGpu();
    }

    // 每个页面只回调一次notifyHasAudioElement
    private void notifyHasAudioElement() {
        if (!isAlreadyNotifyHasAudioElement) {
            isAlreadyNotifyHasAudioElement = true;
            mCallbackProxy.notifyHasAudioElement();
        }
    }

    // 更新qproxy强制使用或者走系统代理的url
    private void setURLForcedProxy(String url) {
        SmttServiceProxy.getInstance().setQProxyWhiteUrl(url);
    }

  // 从AdInfoManager获取广告过滤信息
    private void setAdBlockInfoIfExist(String mainResourceUrl, boolean isPrefetchPage) {
        if (SmttServiceProxy.getInstance().isEnableAutoRemoveAds()) {
            boolean newAdblock = SmttServiceProxy.getInstance().useNewAdBlockOrOld();
            if(newAdblock){
                if(MttLog.isEnableLog()) MttLog.d("adblock", "setAdBlockInfoIfExist mainResourceUrl=" + mainResourceUrl);
                String host = URLUtil.getHost(mainResourceUrl);
                AdInfoManager.getInstance().preReadAdInfoFromDB(host);
                AdInfoManager.getInstance().getAdInfoFromMemoryAndSetToNative(this, host, isPrefetchPage);
            }else {
                WebViewWorker.CacheAdData data = CacheManager
                    .getAdRulesAndHiddenRulesCacheFile(mainResourceUrl);
            if(MttLog.isEnableLog()) {
                MttLog.d("adblock", "setAdBlockInfoIfExist old version mainResourceUrl" + mainResourceUrl);
                MttLog.d("adblock", "get the AdBlock Infos filter=" + (data==null?null:data.mAdRules) +
                    " hidden="+ (data==null?null:data.mHideRules));
            }
            if (data != null) {
                if (!TextUtils.isEmpty(data.mAdRules)) {
                    nativeAddAdvertisingRule(data.mAdRules, isPrefetchPage);
                    if (!isPrefetchPage) {
                        mSetFilterRule = true;
                    } else {
                        mSetFilterRuleForPrefetchPage = true;
                        }
                    }
                nativeAddHiddenElementsRule(data.mHideRules, isPrefetchPage);
                }
            }
        
            }
            
        }

    // 预读加载完成回调
    private void loadFinishedPreRead() {
        mCallbackProxy.onPreReadFinished();
    }

    // 是否预读最后一页
    private boolean loadPreReadReady() {
        // Ready only when no history clear is pending and the current entry is the last one. The
        // list's monitor keeps the index and the size consistent while both are read.
        WebBackForwardList l = mCallbackProxy
                .getBackForwardList();
        synchronized (l) {
            return !l.getClearPending() && ((l.getCurrentIndex() == (l.getSize() - 1)));
        }
    }
    
    //native获取mNextPageDes的外在接口
    private static String[] mNextPageDes = null;
    private String[] getPreReadNextPageList() {
        if (mNextPageDes == null) {
            mNextPageDes = SmttResource.getStringArray("x5_next_page_desc", "array");
        }
        return mNextPageDes;
    }

    void certificate(SslCertificate certificate) {
        // Certificates from subframes are not forwarded to the client.
        if (mIsMainFrame) {
            mCallbackProxy.onReceivedCertificate(certificate);
        }
    }

    /**
     * Destroy all native components of the BrowserFrame.
     */
    public void destroy() {
        // mBlockMessages is raised first, so queued messages are ignored. Both native frames are
        // destroyed before pending callbacks are removed and the frame count drops.
        mBlockMessages = true;
        CacheManager.handleReportData();
        nativeDestroyPrefetchFrame();
        nativeDestroyFrame();
        removeCallbacksAndMessages(null);
        decreaseFrameCount();
    }

    @Override
    public void handleMessage(Message msg) {
        if (mBlockMessages) {
            return;
        }

        switch (msg.what) {
        case FRAME_COMPLETED: {
            mSavedPasswd = false;
            if (mSettings.getSavePassword() && hasPasswordField()) {
                WebHistoryItem item = mCallbackProxy.getBackForwardList().getCurrentItem();
                if (null != item) {
                    try {
                        WebAddress uri = new WebAddress(item.getUrl());
                        String schemePlusHost = uri.mScheme + WebAddress.HostProcess(uri.mHost);
                        String [] up = mDatabase.getUsernamePassword(schemePlusHost);
                        if(up != null && up[0] != null){
                            setUsernamePassword(up[0], up[1]);
                            mSavedPasswd = true;
                        }
                    } catch (NullPointerException npe){
                        Log.e("crash", "item.getUrl() should not be null");
                    }
                }
            }
            WebViewWorker.getHandler().sendEmptyMessage(108);
            break;
        }
        case ORIENTATION_CHANGED: {
            nativeOrientationChanged(msg.arg1);
            break;
        }
        case POLICY_FUNCTION: {
            nativeCallPolicyFunction(msg.arg1, msg.arg2);
            break;
        }
        }
    }

    // Called by native when the window object is cleared: re-register the JS interfaces.
    private void windowObjectCleared(int nativeFramePointer) {
        // Each registered interface is attached to the given native frame. The removed-object set
        // is emptied afterwards.
        if (mJSInterfaceMap != null) {
            for (Iterator<String> iter = mJSInterfaceMap.keySet().iterator(); iter.hasNext();) {
                String interfaceName = iter.next();
                nativeAddJavascriptInterface(nativeFramePointer, mJSInterfaceMap.get(interfaceName), interfaceName);
            }
        }
        mRemovedJavaScriptObjects.clear();
    }

    /**
     * Returns false without asking the client while a Java-initiated load is running. When the
     * client takes the URL, the frame is marked as having finished its first layout.
     */
    public boolean handleUrl(String url) {
        if (mLoadInitFromJava) {
            return false;
        }
        if (mCallbackProxy.shouldOverrideUrlLoading(url)) {
            didFirstLayout();
            return true;
        }
        return false;
    }

    /**
     * Same rules as handleUrl, but uses the client's user-gesture override check.
     */
    public boolean handleUrlByUserGesture(String url) {
        if (mLoadInitFromJava) {
            return false;
        }
        if (mCallbackProxy.shouldOverrideUrlLoadingByUserGesture(url)) {
            didFirstLayout();
            return true;
        }
        return false;
    }

    /**
     * Replaces any object under the same name without adding it to the removed set; the
     * three-argument overload below does add it. windowObjectCleared reads this map.
     */
    public void addJavascriptInterface(Object obj, String interfaceName) {
        if (mJSInterfaceMap == null) {
            mJSInterfaceMap = new HashMap<String, Object>();
        }
        if (mJSInterfaceMap.containsKey(interfaceName)) {
            mJSInterfaceMap.remove(interfaceName);
        }
        mJSInterfaceMap.put(interfaceName, obj);
    }

    /**
     * First tries the URI path as a local file. If that gives 0 bytes and the scheme is content,
     * it asks the content resolver for an asset descriptor and keeps 0 when the length is unknown.
     * The long size is cast to int, so values above Integer.MAX_VALUE do not fit.
     */
    private int getFileSize(String uri) {
        long size = 0;
        Uri u = Uri.parse(uri);
        String src = u.getPath();
        if (src != null) {
            File f = new File(src);
            if (f.exists()) {
                size = f.length();
            }
        }
        if (size == 0 && "content".equals(u.getScheme())) {
            try {
                AssetFileDescriptor afd = mContext.getContentResolver().openAssetFileDescriptor(u, "r");
                if (afd != null) {
                    if (afd.getLength() > 0) {
                        size = afd.getLength();
                    }
                    afd.close();
                }
            } catch (Exception e) {
                Log.e(LOGTAG, "Exception: " + e);
            }
        }
        return (int) size;
    }

    /**
     * Reads into buffer at offset, up to the smaller of expectedSize and the room left in the
     * buffer. It returns 0 when the stream cannot be opened, read or closed, and also when data
     * remains past the limit. Example: expectedSize 100 with an 80-byte buffer gives a limit of
     * 80, and a 100-byte file then returns 0. A null buffer gives a limit of 0.
     */
    private int getFile(String uri, byte[] buffer, int offset, int expectedSize) {
        InputStream stream = null;
        int size = 0;
        try {
            stream = mContext.getContentResolver().openInputStream(Uri.parse(uri));
            int limit = buffer != null ? Math.min(expectedSize, buffer.length - offset) : 0;
            int n;
            while (size < limit && (n = stream.read(buffer, offset + size, limit - size)) > 0) {
                size += n;
            }
            if (size >= limit && stream.read() != -1) {
                size = 0;
            }
        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, "FileNotFoundException:" + e);
            size = 0;
        } catch (IOException e) {
            Log.e(LOGTAG, "IOException: " + e);
            size = 0;
        } catch (SecurityException e) {
            Log.d(LOGTAG, "SecurityException: " + e);
            size = 0;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    size = 0;
                }
            }
        }
        // The client is told the upload size even when a failure made it 0.
        mCallbackProxy.onUploadProgressStart(size);
        return size;
    }

    // guesses the resource kind from the file extension: 4 image, 2 css, 1 page, 3 other
    private static int getJsResourceType(String url) {
        String fileName = StringUtil.getFileNameFromUrl(url).toLowerCase();
        if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".gif")
                || fileName.endsWith(".bmp")) {
            return 4;
        }
        if (fileName.endsWith(".css")) {
            return 2;
        }
        if (fileName.endsWith(".html") || fileName.endsWith(".htm") || fileName.endsWith(".xhtml")
                || fileName.endsWith(".shtm") || fileName.endsWith(".asp") || fileName.endsWith(".aspx")
                || fileName.endsWith(".php") || fileName.endsWith(".jsp")) {
            return 1;
        }
        return 3;
    }

    /**
     * Maps request kinds to the codes that getJsResourceType uses. Main, sub-main and XHR give 1,
     * image gives 4, CSS gives 2 and script gives 3. Other kinds, such as FROMJS, guess from the
     * file extension; for example, a FROMJS request for a .png file gives 4.
     */
    public static int getResourceType(int resourceType, String url) {
        int type = 1;
        switch (resourceType) {
        case ResourceRequestType_MAIN:
        case ResourceRequestType_SUBMAIN:
        case ResourceRequestType_XHR:
            break;
        case ResourceRequestType_IMAGE:
            type = 4;
            break;
        case ResourceRequestType_CSS:
            type = 2;
            break;
        case ResourceRequestType_SCRIPT:
            type = 3;
            break;
        default:
            type = getJsResourceType(url);
            break;
        }
        return type;
    }

    /**
     * Punch-through for WebCore to add Javascript interfaces handlers.
     *
     * @param objects
     *            interface name to object map
     */
    private void addJavaScriptObjects(Map<String, Object> objects) {
        // A null map and null values are skipped. Each entry replaces any earlier object of the
        // same name.
        if (objects != null) {
            for (Iterator<String> iter = objects.keySet().iterator(); iter.hasNext();) {
                String interfaceName = iter.next();
                Object object = objects.get(interfaceName);
                if (object != null) {
                    mJavaScriptObjects.put(interfaceName, new JSObject(object, false));
                }
            }
        }
    }

    /**
     * Unlike the two-argument form, any existing object under this name goes to the removed set
     * before the new one is stored. The assert is checked only when assertions are enabled.
     */
    public void addJavascriptInterface(Object obj, String interfaceName, boolean requireAnnotation) {
        assert obj != null;
        if (mJSInterfaceMap == null) {
            mJSInterfaceMap = new HashMap<String, Object>();
        }

        removeJavascriptInterface(interfaceName);

        mJSInterfaceMap.put(interfaceName, obj);
    }

    public void removeJavascriptInterface(String interfaceName) {
        // Unknown names and a missing map are ignored. The removed object stays in
        // mRemovedJavaScriptObjects until the next window clear.
        if (mJSInterfaceMap != null && mJSInterfaceMap.containsKey(interfaceName)) {
            mRemovedJavaScriptObjects.add(mJSInterfaceMap.remove(interfaceName));
        }
    }

    private BrowserFrame createWindow(boolean dialog, boolean userGesture) {
        return mCallbackProxy.createWindow(dialog, userGesture);
    }

    private void requestFocus() {
        mCallbackProxy.onRequestFocus();
    }

    /**
     * Notify the CallbackProxy that we need to close the window.
     */
    private void closeWindow(WebViewCore w) {
        mCallbackProxy.onCloseWindow(w.getWebViewClassic());
    }

    /**
     * Get the CallbackProxy object.
     */
    CallbackProxy getCallbackProxy() {
        return mCallbackProxy;
    }

    /**
     * Get the user agent string of this BrowserFrame's settings.
     */
    public String getUserAgentString() {
        return mSettings.getUserAgent();
    }

    native public String stringByEvaluatingJavaScriptFromString(String script);

    public native String evaluateJavascript(String script, boolean isolate);

    public native void clearCache();

    public native void nativeDestroyFrame();
    
    public native void nativeDestroyPrefetchFrame();

    // 添加过滤规则
    public native void nativeAddAdvertisingRule(String rules,
            boolean isPrefetchPage);
    
    // 添加隐藏元素CSS规则
    public native void nativeAddHiddenElementsRule(String rules, boolean isPrefetchPage);

    public native void nativeAddHiddenRules(String rules, boolean isPrefetchPage);

    public native void nativeAddFilterRules(String[] rules,
            boolean isPrefetchPage);

    /**
     * Asks native code only when rules are loaded for the matching page kind and the frame handle
     * is non-zero, and only for URLs that are not data: URLs, do not end in .swf or .flv, and are
     * not CSS requests. Every other request counts as not an ad.
     */
    private boolean IsAdvertisingResource(String url, int resourceType, boolean isPrefetchPage) {
        if (((!isPrefetchPage && mSetFilterRule) || (isPrefetchPage && mSetFilterRuleForPrefetchPage))
                && !url.startsWith("data:") && !url.endsWith(".swf") && !url.endsWith(".flv")
                && (resourceType != ResourceRequestType_CSS) && (mNativeFrame != 0))
            return nativeURLIsAD(url, resourceType, isPrefetchPage);
        else
            return false;
    }

    public native boolean nativeURLIsAD(String url, int resourceType, boolean isPrefetchPage);

    private float density() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    // upload progress callbacks
    private void UploadStart(int totalLength) {
        mCallbackProxy.onUploadProgressStart(totalLength);
    }

    private void UploadProgress(int progress, int totalLength) {
        mCallbackProxy.onUploadProgressChange(progress, totalLength, "");
    }

    public void setSecurityLevel(SecurityLevelBase securityLevel) {
        mCallbackProxy.setSecurityLevel(securityLevel);
    }

    /**
     * @return where sub resources are take directly!
     */
    public int getSubResourceDirectStragety(boolean prefetchPageRequest) {
        if (prefetchPageRequest) {
            return mSubResourceDirectStragetyForPrefetchPage;
        } else {
            return mSubResourceDirectStragety;
        }
    }
    
    /**
     * Writes either the prefetch slot or the active slot. For a prefetch load, loadStarted later
     * moves the prefetch value across.
     */
    public void setSubResourceDirectStragety(int directStrageties, boolean prefetchPageRequest){
        if (prefetchPageRequest) {
            mSubResourceDirectStragetyForPrefetchPage = directStrageties;
        }else{
            mSubResourceDirectStragety = directStrageties;
        }
    }
    
    public void checkSecurityLevel(String url, String refer, int resourceType) {
        mCallbackProxy.checkSecurityLevel(url, refer, resourceType);
    }

    /**
     * Builds the error page once and caches it in the static mErrorPageContent for all frames;
     * later calls return the cache whatever the id. Each placeholder token in the asset HTML is
     * replaced with the localized text of the string resource of the same name. A read failure
     * returns an empty string and caches nothing.
     */
    private String getRawResFilename(int id) {
        String s = "";
        if (mErrorPageContent == null) {
            InputStreamReader isr = null;
            String result;
            try {
                if(id == 1 || id == 2) {
                    isr = new InputStreamReader(SmttResource.getResources().getAssets().openNonAsset("assets/errorpage/x5_error.html", AssetManager.ACCESS_BUFFER));
                }
                Scanner scan = new Scanner(isr);
                scan.useDelimiter("\\A"); // read the whole stream as one token
                result = scan.next();
            } catch (Exception e) {
                e.printStackTrace();
                return s;
            } finally {
                try {
                    if(isr != null) {
                        isr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            result = result.replaceAll("x5_error_url_cannot_open", SmttResource.getText("x5_error_url_cannot_open", "string").toString());
            result = result.replaceAll("x5_error_weak_network", SmttResource.getText("x5_error_weak_network", "string").toString());
            String ccc = SmttResource.getText("x5_error_reload_after_network", "string").toString();
            result = result.replaceAll("x5_error_reload_after_network", ccc);
            result = result.replaceAll("x5_error_site_unable", SmttResource.getText("x5_error_site_unable", "string").toString());
            result = result.replaceAll("x5_error_dns", SmttResource.getText("x5_error_dns", "string").toString());
            result = result.replaceAll("x5_error_check_url", SmttResource.getText("x5_error_check_url", "string").toString());
            result = result.replaceAll("x5_error_timeout", SmttResource.getText("x5_error_timeout", "string").toString());
            result = result.replaceAll("x5_error_reload_later", SmttResource.getText("x5_error_reload_later", "string").toString());
            result = result.replaceAll("x5_error_network_closed", SmttResource.getText("x5_error_network_closed", "string").toString());
            mErrorPageContent = result.replaceAll("x5_error_details", SmttResource.getText("x5_error_details", "string").toString());
            s = mErrorPageContent;
        } else {
            s = mErrorPageContent;
        }
        return s;
    }

    /**
     * return file path Use the ID of the resource to call the corresponding
     * resources
     *
     * @param id
     *            ID of the resource needed
     * @return String
     */

    static String getRawResFilename(int id, Context context) {
        String s;
        // DRAWABLEDIR resolves a fixed drawable and returns its path up to and including the last
        // slash, or an empty string when there is no slash. For example, res/drawable/a.png gives
        // res/drawable/. Label and validation ids return localized strings, and unknown ids are
        // logged and return an empty string.
        switch (id) {
        case DRAWABLEDIR: {
            int resid = SmttResource.loadIdentifierResource("x5_ic_media_play", "drawable");
            TypedValue value = new TypedValue();
            SmttResource.getValue(resid, value, true);
            if (id == DRAWABLEDIR) {
                int index;
                String path = value.string.toString();
                index = path.lastIndexOf('/');
                if (index < 0) {
                    Log.e("webkit", "Can't find drawable directory.");
                    s = "";
                } else {
                    s = path.substring(0, index + 1);
                }
            }
            else {
                s = value.string.toString();
            }
            break;
        }
        case FILE_UPLOAD_LABEL:
            s = SmttResource.getString("x5_upload_file", "string");
            break;
        case RESET_LABEL: 
            s = SmttResource.getString("x5_reset", "string");
            break;
        case SUBMIT_LABEL: 
            s = SmttResource.getString("x5_submit", "string");
            break;
        case FILE_UPLOAD_NOFILE_CHOSEN_LABEL:
            s = SmttResource.getString("x5_upload_nofile", "string");
            break;
        case validationMessageValueMissingForCheckboxText:
            s = SmttResource.getString("x5_validationMessageValueMissingForCheckboxText", "string");
            break;
        case validationMessageValueMissingForFileText:
            s = SmttResource.getString("x5_validationMessageValueMissingForFileText", "string");
            break;
        case validationMessageValueMissingForMultipleFileText:
            s = SmttResource
                    .getString("x5_validationMessageValueMissingForMultipleFileText", "string");
            break;
        case validationMessageValueMissingForRadioText:
            s = SmttResource.getString("x5_validationMessageValueMissingForRadioText", "string");
            break;
        case validationMessageValueMissingForSelectText:
            s = SmttResource.getString("x5_validationMessageValueMissingForSelectText", "string");
            break;
        case validationMessageTypeMismatchForEmailText:
            s = SmttResource.getString("x5_validationMessageTypeMismatchForEmailText", "string");
            break;
        case validationMessageTypeMismatchForMultipleEmailText:
            s = SmttResource.getString("x5_validationMessageTypeMismatchForMultipleEmailText",
                    "string");
            break;
        case validationMessageTypeMismatchForURLText:
            s = SmttResource.getString("x5_validationMessageTypeMismatchForURLText", "string");
            break;
        case validationMessageTooLongText:
            s = SmttResource.getString("x5_validationMessageTooLongText", "string");
            break;
        case validationMessageRangeUnderflowText:
            s = SmttResource.getString("x5_validationMessageRangeUnderflowText", "string");
            break;
        case validationMessageRangeOverflowText:
            s = SmttResource.getString("x5_validationMessageRangeOverflowText", "string");
            break;
        case validationMessageStepMismatchText:
            s = SmttResource.getString("x5_validationMessageStepMismatchText", "string");
            break;
        case validationMessageTypeMismatchText:
            s = SmttResource.getString("x5_validationMessageTypeMismatchText", "string");
            break;
        case validationMessageValueMissingText:
            s = SmttResource.getString("x5_validationMessageValueMissingText", "string");
            break;
        case validationMessageUploadFilesText:
            s = SmttResource.getString("x5_validationMessageUploadFilesText", "string");
            break;
        case FILE_UPLOAD_NOFILES_CHOSEN_LABEL: 
            s = SmttResource.getString("x5_upload_nofiles", "string");
            break;
        default:
            Log.e("webkit", "getRawResFilename got incompatible resource ID");
            s = "";
        }
        return s;
    }
    
    /**
     * Static cache of the localized error page, filled on first use by the instance
     * getRawResFilename.
     */
    private static String mErrorPageContent;

    native void nativeSslClientCert(int handle, int keyTypeCount,byte[][] asn1DerEncodedPrincipals);

    native void nativeSslClientCert(int handle, byte[] pkey, byte[][] chain);

    boolean getShouldStartScrolledRight() {
        return false;
    }

    private native boolean nativeGetShouldStartScrolledRight(int nativeFramePointer);

    String saveWebArchive(String basename, boolean autoname) {
        return nativeSaveWebArchive(basename, autoname);
    }

    private native String nativeSaveWebArchive(String basename, boolean autoname);

    private void onLoadResourceFromCache(String url) {
        mCallbackProxy.onLoadResource(url);
    }

    private void onLoadResource(String url) {
        mCallbackProxy.onLoadResource(url);
    }

    private native String[] getUsernamePassword();

    private native void setUsernamePassword(String username, String password);

    private native boolean hasPasswordField();

    private native HashMap getFormTextData();
    
    public native void reload(boolean allowStale);

    public native void pruneMemoryCache();

    public native boolean cacheDisabled();

    private native void setCacheDisabled(boolean disabled);

    private native String externalRepresentation();

    private native String documentAsText();

    private native void nativeCreateFrame(WebViewCore w, AssetManager am,
                                          WebBackForwardList list,
                                          boolean isPrivateBrowsingEnabled);
    
    private native void nativeCreatePrefetchFrame(WebViewCore w, AssetManager am,
            WebBackForwardList list,
            boolean isPrivateBrowsingEnabled);

    public native void nativeOrientationChanged(int orientation);

    private native void nativeSetAPN(boolean isNetworkWifi);

    private native void nativeCallPolicyFunction(int func, int Decision);

    public native boolean documentHasImages();

    private native void nativeLoadData(String baseUrl, String data,
                               String mimeType, String encoding, String historyUrl);

    private native void nativeLoadUrl(String url, Map<String, String> extraHeaders);

    private native void nativePostUrl(String url, byte[] postData);

    private native void nativePreLoad(String url);

    private native void nativeGoBackOrForward(int steps);

    private native void nativeStopLoading();

    private native void nativeAddJavascriptInterface(int nativeFramePointer, Object obj, String interfaceName);

    /**
     * Wraps the native handle in an auth handler whose proceed and cancel call native code with
     * that same handle, so the client's answer reaches the waiting request.
     */
    private void didReceiveAuthenticationChallenge(final int handle, String host,
            String realm, boolean useCachedCredentials, boolean suppressDialog) {
    X5HttpAuthHandler handler = new X5HttpAuthHandler(null) {
            @Override
            public void proceed(String username, String password) {
                nativeAuthenticationProceed(handle, username, password);
            }

            @Override
            public void cancel() {
                nativeAuthenticationCancel(handle);
            }
        };
        mCallbackProxy.onReceivedHttpAuthRequest(handler, host, realm);
    }

    private native void nativeAuthenticationProceed(int handle, String username,
            String password);

    private native void nativeAuthenticationCancel(int handle);

    private void downloadStart(String url, String userAgent,
            String contentDisposition, String mimeType, String referer,
            long contentLength) {
        // Without a mime type, one is guessed from the text after the last dot of the URL, and an
        // empty string is used when the map has no match. A URL with no dot uses the whole URL as
        // the extension, because lastIndexOf gives -1 and substring(0) returns everything.
        if (mimeType == null || mimeType.length() == 0) {
            try {
                String extension = url.substring(url.lastIndexOf('.') + 1);
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
                if (mimeType == null) {
                    // We must have a mimetype, make one up.
                    mimeType = "";
                }
            } catch (IndexOutOfBoundsException ex) {
            }
        }

        // The client gets nulls, empty strings and zeros for the download fields this path does
        // not have.
        mCallbackProxy.onDownloadStart(url, null, null, userAgent,
                contentDisposition, mimeType, contentLength, referer, null, "", 0, null,
                null, null, 0, 0, 0, null, null, 0);
    }

    // Called by JNI
    private void setProgress(int newProgress) {
        mCallbackProxy.onProgressChanged(newProgress);
        // At 100, the time from load start to full progress is recorded, and FRAME_COMPLETED is
        // posted 100 ms later, so the password fill in handleMessage runs after that delay.
        if (newProgress == 100) {
            WebViewClassic webViewClassic = mWebViewCore.getWebViewClassic();
            if (webViewClassic != null && webViewClassic.startTime > 0) {
                webViewClassic.progressFinishTime = Utilities.getMilliTimeTicks() - webViewClassic.startTime;
            }
            // send an empty message, so that when it processed, full frame loaded, do real notify.
            sendMessageDelayed(obtainMessage(FRAME_COMPLETED), 100);
        }
    }

    // Called by jni
    private void didReceiveIcon(Bitmap icon) {
        mCallbackProxy.onReceivedIcon(icon);
    }

    // Called by jni
    private void didReceiveTouchIconUrl(String url, boolean precomposed) {
        mCallbackProxy.onReceivedTouchIconUrl(url, precomposed);
    }

    /**
     * Gives the client two prepared messages. Whichever one it sends comes back as POLICY_FUNCTION
     * and calls native code with the function id and either POLICY_IGNORE (2) or POLICY_USE (0).
     */
    private void decidePolicyForFormResubmission(int policyFunction) {
        Message dontResend = obtainMessage(POLICY_FUNCTION, policyFunction, POLICY_IGNORE);
        Message resend = obtainMessage(POLICY_FUNCTION, policyFunction, POLICY_USE);
        mCallbackProxy.onFormResubmission(dontResend, resend);
    }

    private void updateVisitedHistory(String url, boolean isReload) {
        mCallbackProxy.doUpdateVisitedHistory(url, isReload);
    }

    public boolean isPrivateBrowsingEnabled() {
        return mWebViewCore.getSettings().isPrivateBrowsingEnabled();
    }

    public HashMap<String, String> getAllMetaData() {
        return nativeGetAllMetaData();
    }

    public HashMap<String, String> isX5ReadModeAvailable() {
        return nativeIsX5ReadModeAvailable();
    }

    public HashMap<String, String> prepareX5ReadPageData() {
        return nativeGetX5ReadPageData();
    }

    // all meta data of the page
    private native HashMap<String, String> nativeGetAllMetaData();
    
    //HashMap<String, String> search for if the mainframe can have X5ReadPage.
    //hasReadMode:true,hasMagazineMode:true,hasProgressMode :true
    private native HashMap<String, String> nativeIsX5ReadModeAvailable();
    
    //HashMap<String, String> prepare for the data of X5ReadPage
    private native HashMap<String, String> nativeGetX5ReadPageData();

    private void reportNativeCrash(int type, String msg) {
        Log.e("beacon", "BrowserFrame.reportNativeCrash(), msg " + msg);
        mCallbackProxy.onNativeCrashReport(type, msg);
    }

    public int getAdBlockNum() {
        return mAdBlockNum;
    }

    /**
     * Adds to the running count. The parameter has the same name as the field, hence the this
     * prefix.
     */
    public void addAdBlockNum(int mAdBlockNum) {
        this.mAdBlockNum += mAdBlockNum;
    }

    public int getPopupBlockNum() {
        return mPopupBlockNum;
    }

    public void addPopupBlockNum(int mPopupBlockNum) {
        this.mPopupBlockNum += mPopupBlockNum;
    }

    /**
     * Reports only when something was blocked, then zeroes both counts so each block is reported
     * once. It is called at main-frame finish and, after that, on each popup block.
     */
    private void sendBlockInfoToUI() {
        if (MttLog.isEnableLog()) MttLog.d("adblock", "sendBlockInfoToUI mAdBlockNum=" + mAdBlockNum + " mPopupBlockNum=" + mPopupBlockNum);
        if (mAdBlockNum != 0 || mPopupBlockNum != 0) {
            mCallbackProxy.reportAdFilterInfo(mAdBlockNum, mPopupBlockNum, mMainResourceUrl,
                    mWebViewCore.isMobileSite());
            mAdBlockNum = 0;
            mPopupBlockNum = 0;
        }
    }

    /**
     * @return Native connection count.
     */
    private int getNativeConnectionCount() {
        return Connection.sNativeConnectionCount;
    }

    public native void nativeUpdateDisplayMetrics(int displayWidth, int displayHeight);
    
    public native boolean nativeisPreReadCompleted();

    /**
     * Starts one background GET for a link target, which a later page load may reuse. Any earlier
     * prefetch is cancelled first. On the classic stack an intercept response is looked up, but
     * only its stream is closed, and the frame loader gets no intercept response.
     */
    private void prefetchAnchorResource(String url, HashMap headers, int resourceType) {
        if (MttLog.isEnableLog())
            MttLog.d("BrowserFrame.prefetchAnchorResource url=" + url + " resourceType="
                    + resourceType);

        if (mPrefetchLoadListener != null) {
            if (MttLog.isEnableLog())
                MttLog.d("BrowserFrame.prefetchAnchorResource  mPrefetchLoadListener is not null clear it");
            mPrefetchLoadListener.cancel();
            mPrefetchLoadListener.cancelPrefetch();
            mPrefetchLoadListener = null;
        }

        if (!ChromiumUtil.getIsUseChromium()) {
            WebResourceResponse intercepted = shouldInterceptRequest(url);
            if (intercepted != null && intercepted.getData() != null) {
                try {
                    intercepted.getData().close();
                } catch (IOException e) {
                }
            }
        }

        prefetchedAnchorResourceUrl = url;
        LoadListener metricsLoadListener = LoadListener.getLoadListener(mContext, this, url, 0,
                false, true, resourceType, false, 0, null, null, false);
        metricsLoadListener.setRequestPriority(3);
        mPrefetchLoadListener = metricsLoadListener;
        mPrefetchLoadListener.isPrefetchingAnchorResource = true;

        // The request is sent only while the native loader count is at or below the cap.
        if (LoadListener.getNativeLoaderCount() <= MAX_OUTSTANDING_REQUESTS) {
            // Builds the same bit mask as getProxyType does for a main resource, except the 0x2000
            // bit. The header is written into the caller's map.
            int qProxyType = 0;
            qProxyType |= 0x1;
            // adblock
            if (SmttServiceProxy.getInstance().isEnableAutoRemoveAds()) {
                if (AdInfoManager.getInstance().shallRequestAdblockInfo(URLUtil.getHost(url))) {
                    qProxyType |= 0x80;
                    qProxyType |= 0x100;
                }
            }
            // pics
            if (!mSettings.getLoadsImagesAutomatically()) {
                qProxyType |= 0x400;
            }
            final SecurityLevelBase securityLevel = SmttServiceProxy.getInstance().getSecurityLevel(url);
            if(securityLevel != null && securityLevel.level != -1){
                metricsLoadListener.setSecurityLevel(securityLevel);
            }else{
                 qProxyType |= 0x800;
            }
            
            if (mWebViewCore.getSettingsExtension().isWapSitePreferred()) {
                qProxyType |= 0x1000;
            }
            headers.put("q-proxy-type", String.valueOf(qProxyType));

            FrameLoader frameloader = new FrameLoader(metricsLoadListener, mSettings, "GET");
            frameloader.setInterceptResponse(null);
            frameloader.setHeaders(headers);
            frameloader.setPostInfo(null);
            frameloader.setResourceType(resourceType);
            metricsLoadListener.setRequestData("GET", headers, null);
            frameloader.executeLoad();
        }
    }

    /**
     * Native entry point for every resource request. An asynchronous main or sub-main GET whose
     * URL equals the prefetched anchor URL, ignoring case, takes over the prefetch listener and
     * returns it at once. Any other request gets an interception check, a cache mode, a possible
     * password-save prompt for POSTs, a new listener, the q-proxy-type header and an ad check, and
     * then runs through a FrameLoader.
     */
    private LoadListener startLoadingResource(int loaderHandle, String url, String method,
            HashMap headers, PostInfo postInfos, long postIdentifier, int cacheMode,
            int resourceType, boolean isUserGesture, boolean synchronous, String username,
            String password, int nRequestPriority, boolean isPrefetchPage) {

        if ((resourceType == ResourceRequestType_MAIN || resourceType == ResourceRequestType_SUBMAIN)
                && mPrefetchLoadListener != null && !synchronous && method.equals("GET")
                && prefetchedAnchorResourceUrl.equalsIgnoreCase(url)) {
            if (MttLog.isEnableLog())
                MttLog.d("startLoadingResource prefetchedAnchorResource Matched! url=" + url);
            // The reused listener first settles the page's proxy use, then replays what it
            // recorded under the loader handle native code has just assigned.
            mPrefetchLoadListener.setPageUsingQProxyOrNot();
            mPrefetchLoadListener.playRecordedPrefetchedMessage(loaderHandle);
            // Emptying the URL means a second identical request starts a fresh load.
            prefetchedAnchorResourceUrl = "";
            LoadListener listener = mPrefetchLoadListener;
            mPrefetchLoadListener = null;
            return listener;
        }

        MttTraceEvent.begin(16, "BrowserFrame.startLoadingResource", url);
        PerfChecker checker = new PerfChecker();
        WebResourceResponse response = null;

        // Interception is checked only on the classic stack. Any response found is handed to the
        // loader.
        if (!ChromiumUtil.getIsUseChromium()) {
        response = shouldInterceptRequest(url);
        }

        // -1: use the cache mode given by the caller
        if (mSettings.getCacheMode() != -1) {
            cacheMode = mSettings.getCacheMode();
        }

        boolean isPost = method.equals("POST");
        if (isPost) {

            if (postInfos != null && postInfos.getHasEncodedFile()) {
                mCallbackProxy.onUploadProgressStart(postInfos.getFileLength());
            }
            // A POST with cache mode 0 is sent with mode 2 instead.
            if (cacheMode == 0) {
                cacheMode = 2;
            }
            // The save-password prompt needs saving to be on and a password field in the page.
            // When the view has the user's original typed password, it replaces the one read from
            // the form. Any exception while reading history or form data silently skips the
            // prompt.
            if (mSettings.getSavePassword() && hasPasswordField()) {
                try {
                    WebAddress uri = new WebAddress(mCallbackProxy.getBackForwardList().getCurrentItem().getUrl());
                    String schemePlusHost = uri.mScheme + WebAddress.HostProcess(uri.mHost);
                    String[] ret = getUsernamePassword();
                    String pw = null;
                    if (mWebViewCore.getWebViewClassic() != null)
                        pw = mWebViewCore.getWebViewClassic().getORIPassword();
                    if (ret != null && pw != null) {
                        ret[1] = pw; // 使用用户键入的原始密码
                    }

            // Only for non-https pages with a non-empty username and password. The URL-encoded
            // username must appear in the text fields (mType 0) of the post body, joined together.
            if (!uri.mScheme.equalsIgnoreCase("https") && ret != null && ret.length >= 2 && ret[0] != null && ret[1] != null
                    && postInfos != null && ret[0].length() > 0 && ret[1].length() > 0) {
                
                StringBuilder postStringBuilder = new StringBuilder();
                
                for (int i = 0; i < postInfos.getFieldDataList().size(); i++) {
                    if (postInfos.getFieldDataList().get(i).mType == 0) {
                        String dataStr = new String(postInfos.getFieldDataList().get(i).mDataBuf);
                        postStringBuilder.append(dataStr);
                    }
                }
                
                String postString = postStringBuilder.toString();
                        
                // When credentials are stored, the client is asked only if the new ones differ,
                // and the last flag is true when a password is already stored. When nothing is
                // stored, the client is asked with false.
                if (postString.contains(URLEncoder.encode(ret[0]))) {
                                 String saved[] = mDatabase.getUsernamePassword(schemePlusHost);
                    if (saved != null && ret != null) {
                        boolean hasSaved = !TextUtils.isEmpty(saved[0]) || !TextUtils.isEmpty(saved[1]);
                        boolean changed = (!TextUtils.isEmpty(saved[0]) && !saved[0].equals(ret[0]))
                                || (TextUtils.isEmpty(saved[0]) && !TextUtils.isEmpty(ret[0]))
                                || (!TextUtils.isEmpty(saved[1]) && !saved[1].equals(ret[1]))
                                || (TextUtils.isEmpty(saved[1]) && !TextUtils.isEmpty(ret[1]));
                        if (hasSaved && changed) {
                            if (TextUtils.isEmpty(saved[1])) {
                                mCallbackProxy.onSavePassword(schemePlusHost, ret[0], ret[1],
                                        null, false);
                            } else {
                                mCallbackProxy.onSavePassword(schemePlusHost, ret[0], ret[1],
                                        null, true);
                            }
                        }
                    } else {
                        mCallbackProxy.onSavePassword(schemePlusHost, ret[0], ret[1], null,
                                       false);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        boolean isMainFramePage = mIsMainFrame;
        
        final LoadListener loadListener = LoadListener.getLoadListener(mContext, this, url,
                loaderHandle, synchronous, isMainFramePage, resourceType, isUserGesture,
                postIdentifier, username, password, isPrefetchPage);
        loadListener.setRequestPriority(nRequestPriority);
        // The line number travels in a pseudo-header and is moved onto the listener before the
        // headers are used.
        if(headers.containsKey(resourceLineKey)) {
            loadListener.mResourceLine = Integer.parseInt((String)headers.get(resourceLineKey));
            headers.remove(resourceLineKey);
        }
        
        // The client is told about the load before the cap check, so a rejected load is reported
        // as well.
        mCallbackProxy.onLoadResource(url);

        // Over the cap, the listener gets error -1 with a localized message and is returned
        // without any request being made.
        if (LoadListener.getNativeLoaderCount() > MAX_OUTSTANDING_REQUESTS) {

            // too many outstanding requests: report the error through the listener
            loadListener.error(-1, SmttResource.getString(SmttResource.loadIdentifierResource("x5_httpErrorTooManyRequests", "string")));

            MttTraceEvent.end(16, "BrowserFrame.startLoadingResource");
            return loadListener;
        }

        // Sub-resources other than user-gesture XHR get 0, and then no header is added.
        int qProxyType = getProxyType(url, resourceType, loadListener);

        if (qProxyType != 0)
            headers.put("q-proxy-type", String.valueOf(qProxyType));

        if (MttLog.isEnableLog()) {                
            MttLog.v("webkit", "===startLoadingResource: method="+method+", isMainFramePage="+isMainFramePage+", resourceType="+resourceType
                    +", qProxyType="+qProxyType+", userGesture="+isUserGesture+", synchronous="+synchronous+", url="+url
                    +",hashcode="+Math.abs(url.hashCode())+",cachemode="+ cacheMode);
        }
        FrameLoader loader = new FrameLoader(loadListener, mSettings, method);
        loader.setInterceptResponse(response);
        loader.setHeaders(headers);
        loader.setPostInfo(postInfos);
        loader.setResourceType(resourceType);
        loader.setRequestPriority(nRequestPriority);
        // Conditional requests that carry If-Modified-Since or If-None-Match use cache mode 2,
        // whatever mode was computed.
        loader.setCacheMode(headers.containsKey("If-Modified-Since") || headers.containsKey("If-None-Match") ? 2 : cacheMode);
        loadListener.setRequestData(method, headers, postInfos);
        
        // Only the main frame's own main resource updates mMainResourceUrl, which
        // sendBlockInfoToUI reports.
        if (isMainFramePage && resourceType == ResourceRequestType_MAIN) {
            mMainResourceUrl = url;
            if (MttLog.isEnableLog()) {
                MttLog.v("adblock", "CacheMode=" + loader.getCacheMode() + " mMainResourceUrl=" + url);
            }
        }
        //检查Iframe的安全级别
        if(resourceType == ResourceRequestType_SUBMAIN) {
            MttLog.v("iframe","LoadListener::startLoadingResource(): resourceType="+resourceType+", url="+url+", refer="+headers.get("Referer"));
            checkSecurityLevel(url, (String)headers.get("Referer"), resourceType);
        }
        if (resourceType == ResourceRequestType_SUBMAIN) {
            loadListener.setPrefetchUrl(true);
        }

        boolean isMainResource = resourceType == ResourceRequestType_MAIN ? true : false;
        
        // A new main resource clears the packing flag and updates the wifi flag in native code.
        // Because of the else-if, main resources are never checked for ads.
        if(isMainResource){
            mIsPackSubResource = false;
        }
        if (isMainResource) {
            nativeSetAPN(Apn.isNetworkWifi());
        } else if (IsAdvertisingResource(url, resourceType, isPrefetchPage)) {
            if (MttLog.isEnableLog()) MttLog.d("adblock", "Url :" + url + " is advertising resource " + isPrefetchPage);
            mAdBlockNum++;
            // Ad requests still go to the loader, but with cache mode 100, and the page's ad count
            // rises.
            loader.setCacheMode(100);
        }

        if (!loader.executeLoad()) {
            checker.responseAlert("startLoadingResource fail");
        }
        checker.responseAlert("startLoadingResource succeed");
        MttTraceEvent.end(16, "BrowserFrame.startLoadingResource");
        // Synchronous loads return null; asynchronous ones return the listener for native code to
        // keep.
        return synchronous ? null : loadListener;
    }

    // 获取不同type需要的qproxy类型,策略不一样时需要修改此处代码
    public int getProxyType(String url, int resourceType, LoadListener loadListener) {
        // 0x1 and 0x2000 are set for main resources only. 0x80 and 0x100 are set for main
        // resources on hosts that need adblock info. 0x400 is set when images are not loaded
        // automatically, 0x800 when no usable security level exists (otherwise the level goes onto
        // the listener), and 0x1000 when WAP sites are preferred. A user-gesture XHR gets only
        // 0x8000. Example: a main resource with none of the optional conditions gives 0x2001,
        // while the same sub-main request gives 0.
        int qProxyType = 0;
        if (resourceType == ResourceRequestType_MAIN || resourceType == ResourceRequestType_SUBMAIN) {
            if (resourceType == ResourceRequestType_MAIN) {
                qProxyType |= 0x1;
            }
            // adblock
            if (SmttServiceProxy.getInstance().isEnableAutoRemoveAds() && resourceType == ResourceRequestType_MAIN) {
                if (AdInfoManager.getInstance().shallRequestAdblockInfo(URLUtil.getHost(url))
                ) {
                    qProxyType |= 0x80
                            | 0x100;
                }
            }
            // pics
            if (!mSettings.getLoadsImagesAutomatically()) {
                qProxyType |= 0x400;
            }
            final SecurityLevelBase securityLevel = SmttServiceProxy.getInstance().getSecurityLevel(url);
            if(securityLevel != null && securityLevel.level != -1){
                loadListener.setSecurityLevel(securityLevel);
            }else{
                 qProxyType |= 0x800;
            }
            
            if (mWebViewCore.getSettingsExtension().isWapSitePreferred()) {
                qProxyType |= 0x1000;
            }
            // main frame
            if (resourceType == ResourceRequestType_MAIN) {
                qProxyType |= 0x2000;
            }

        } else if (resourceType == ResourceRequestType_XHR_USERGESTURE) {
            qProxyType |= 0x8000;
        }
        return qProxyType;
    }

    /**
     * Does nothing when no prefetch is pending. Otherwise it cancels the load and its recorded
     * prefetch, and forgets the URL so no later request matches it.
     */
    public void cancelPrefetchAnchorResource() {
        if (MttLog.isEnableLog())
            MttLog.d("Browserframe.cancelPrefetchAnchorResource");
        if (mPrefetchLoadListener != null) {
            mPrefetchLoadListener.cancel();
            mPrefetchLoadListener.cancelPrefetch();
            mPrefetchLoadListener = null;
            prefetchedAnchorResourceUrl = "";
            if (MttLog.isEnableLog())
                MttLog.d("Browserframe.cancelPrefetchAnchorResource did");
        }
    }

    /**
     * Queues a metrics record with status 200 and a duration of 0. A main resource with cache type
     * 3 and an http URL also re-decides the page's proxy use.
     */
    private void reportMetricsData(String url, int contentLength, String mineType, String fromWhere,
            boolean isMainResource, int resourceLoadCacheType) {
        MetricsReportData data = new MetricsReportData(url, 0L, contentLength, 200, mineType, false,
                Apn.getCurApnType(), "", fromWhere, isMainResource, resourceLoadCacheType, -1, null, null, null, null,
                null);
        CacheManager.addMetricsReportData(data);
        if (isMainResource && resourceLoadCacheType == 3 && url.startsWith("http")) {
            LoadListener.decideQProxyUsingAccordingToUrl(url, Network.getInstance(mContext), this);
        }
    }

    /**
     * Parses the strategy text as an integer. Null, empty or unparsable text yields NONE (-1).
     * Example: "6" selects images (2) and CSS (4).
     */
    private void setDirectResourceStragetyFromApplicationCache(final String ds ,boolean prefetchPageRequest){
        int directStrageties = SubResourceDirectStragety_NONE;
        if(ds != null && ds.length() > 0){
             try {
                 directStrageties = Integer.parseInt(ds);
            } catch(Exception ex) { }
        }
        if(MttLog.isEnableLog()){
            MttLog.d("setDirectResourceStragetyFromApplicationCache ds=" + directStrageties + " prefetchPageRequest="+prefetchPageRequest);
        }
        setSubResourceDirectStragety(directStrageties, prefetchPageRequest);
    }

    public static int getLbsOriginValue(String origin) {
        return m_geolocation_Host.containsKey(origin) ? m_geolocation_Host.get(origin).intValue() : 0;
    }

    public static void addLbsOrigin(String origin, boolean allow) {
        m_geolocation_Host.put(origin, allow ? 1 : -1);
    }

    public static void clearLbsOrigin() {
        if (!m_geolocation_Host.isEmpty()) {
            m_geolocation_Host.clear();
        }
    }

    public static void startTracing() {
        nativeBeginTracing();
    }

    public static void stopTracing(String filename) {
        // An empty file name falls back to a fixed default path, and any existing file at the path
        // is deleted before native code writes the trace.
        if (TextUtils.isEmpty(filename)) {
            filename = "/sdcard/tracing.data";
        }
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }
        nativeEndTracing(filename);
    }

    /**
     * NONE and ALL are matched exactly first; any other value is a bit mask tested against the bit
     * for the request's kind. Example: strategy 6 sends images (6 & 2) and CSS directly but not
     * scripts (6 & 8 = 0). Main and XHR kinds map to 0, so they go directly only under ALL.
     */
    public boolean shouldGoDirectlyBySubResourceDirectStragety(int resourceType, boolean isPrefetchPageRequest) {
        int directStragety = isPrefetchPageRequest ? mSubResourceDirectStragetyForPrefetchPage
                : mSubResourceDirectStragety;
        if (directStragety == SubResourceDirectStragety_NONE) {
            return false;
        }
        if (directStragety == SubResourceDirectStragety_ALL) {
            return true;
        }
        int stragetyType = 0;
        switch (resourceType) {
        case ResourceRequestType_JSMAIN:
        case ResourceRequestType_SCRIPT:
        case ResourceRequestType_FROMJS:
            stragetyType = SubResourceDirectStragety_JS;
            break;
        case ResourceRequestType_IMAGE:
            stragetyType = SubResourceDirectStragety_IMAGE;
            break;
        case ResourceRequestType_CSS:
            stragetyType = SubResourceDirectStragety_CSS;
            break;
        default:
            break;
        }
        return (directStragety & stragetyType) != 0;
    }

    private native void nativeClearCacheEnhanced();
    
    private native int nativeGetCurrentQProxyType();

    /**
     * Opens three kinds of local URL and returns null on any failure or unmatched scheme.
     * android_res URLs name a resource as type/name.ext, for example drawable/icon.png: the type
     * selects the app's R inner class, the name selects its field, and the resource value must be
     * a path string. android_asset URLs open from assets, and content URLs, when content access is
     * allowed, lose any query and go through the content resolver.
     */
    private InputStream inputStreamForAndroidResource(String url) {
        InputStream stream = null;

        if (url.startsWith("file:///android_res/")) {
            url = url.replaceFirst("file:///android_res/", "");

            if (url == null || url.length() == 0) {
                Log.e("webkit", "url has length 0 " + url);
                return stream;
            }

            int slash = url.indexOf('/');
            // The dot is searched for from the slash onward, so a dot in the type part is ignored.
            int dot = url.indexOf('.', slash);

            if (slash == -1 || dot == -1) {
                Log.e("webkit", "Incorrect res path: " + url);
                return stream;
            }

            String subClassName = url.substring(0, slash);
            String fieldName = url.substring(slash + 1, dot);

            try {
                Class d = mContext.getApplicationContext().getClassLoader()
                        .loadClass(mContext.getPackageName() + ".R$" + subClassName);
                Field field = d.getField(fieldName);
                int id = field.getInt(null);
                TypedValue value = new TypedValue();
                mContext.getResources().getValue(id, value, true);

                if (value.type == TypedValue.TYPE_STRING) {
                    stream = mContext.getAssets().openNonAsset(value.assetCookie,
                            value.string.toString(), AssetManager.ACCESS_STREAMING);
                } else {
                    Log.e("webkit", "not of type string: " + url);
                }
            } catch (Exception e) {
                Log.e("webkit", "Exception: " + url);
            }

        } else if (url.startsWith("file:///android_asset/")) {
            url = url.replaceFirst("file:///android_asset/", "");
            try {
                AssetManager assets = mContext.getAssets();
                Uri uri = Uri.parse(url);
                stream = assets.open(uri.getPath(), AssetManager.ACCESS_STREAMING);
            } catch (IOException e) {
            }

        } else if (mSettings.getAllowContentAccess() && url.startsWith("content:")) {
            try {
                // Strip away any parameters
                int mimeIndex = url.lastIndexOf('?');
                if (mimeIndex != -1) {
                    url = url.substring(0, mimeIndex);
                }
                Uri uri = Uri.parse(url);
                stream = mContext.getContentResolver().openInputStream(uri);
            } catch (Exception e) {
                Log.e("webkit", "Exception: " + url);
            }
        }

        return stream;
    }

    /**
     * Returns early unless the post data, a non-empty username and password, and password saving
     * are all present. Only when both URL-encoded values appear in the post body does it continue:
     * an entry with a stored username is overwritten in the database, an entry without one is left
     * alone, and a missing entry prompts the client. A URL parse error skips saving.
     */
    private void maybeSavePassword(byte[] postData, String username, String password) {
        if (postData == null || username == null || username.length() == 0
                || password == null || password.length() == 0
                || !mSettings.getSavePassword()) return;

        try {
            WebAddress uri = new WebAddress(mCallbackProxy.getBackForwardList()
                    .getCurrentItem().getUrl());
            String schemePlusHost = uri.mScheme
                    + WebAddress.HostProcess(uri.mHost);

            String postString = new String(postData);
            if (postString.contains(URLEncoder.encode(username))
                    && postString.contains(URLEncoder.encode(password))) {

                String saved[] = mDatabase.getUsernamePassword(schemePlusHost);
                if (saved != null) {
                    if(saved[0] != null){
                        mDatabase.setUsernamePassword(schemePlusHost, username, password);
                    }
                } else {
                mCallbackProxy.onSavePassword(schemePlusHost, username,
                        password, null, false);
                }
            }
        } catch (ParseException ex) {
            // if it is bad uri, don't save its password
        }
    }
  
  
    /**
     * Checks in this order. Empty URLs give null. android_res, android_asset and allowed content
     * URLs become a response wrapping their stream. file URLs get an empty response while file
     * access is off. Otherwise the client decides, and the browser:incognito URL falls back to a
     * raw resource page when the client returns nothing.
     */
    private WebResourceResponse shouldInterceptRequest(String url) {
        WebResourceResponse response = null;

        if(TextUtils.isEmpty(url)) return null;

        final InputStream android_res_stream = inputStreamForAndroidResource(url);
        if (android_res_stream != null) {
            response = new WebResourceResponse(null, null, android_res_stream);
        } else if (!mSettings.getAllowFileAccess() && url.startsWith("file://")) {
            // MTT special case : Disable file access
            response = new WebResourceResponse(null, null, null);
        } else {
            response = mCallbackProxy.shouldInterceptRequest(url);

            if (response == null
                    && "browser:incognito".equals(url)) {
                try {
                    // raw.incognito_mode_start_page
                    InputStream ins = mContext.getResources()
                        .openRawResource(17825794);
                    response = new WebResourceResponse("text/html", "utf8", ins);
                } catch (Resources.NotFoundException ex) {
                    Log.w(LOGTAG, "Failed opening raw.incognito_mode_start_page", ex);
                }
            }
        }
        return response;
    }
    public boolean getMainResourceHasMd5Value(String qproxyip) {
        return this.mSampleProxyList.contains(qproxyip);
    }

    /**
     * Keeps each address once; getMainResourceHasMd5Value checks membership in the same list.
     */
    public void setMainResourceHasMd5Value(String qproxyip) {
        if(!this.mSampleProxyList.contains(qproxyip)){
            this.mSampleProxyList.add(qproxyip);
        }
    }

    public String getMainResourceProof() {
        return mMainResourceProof;
    }
    public void setMainResourceProof(String md5_128) {
        this.mMainResourceProof = md5_128;
    }

    private static native void nativeBeginTracing();
    private static native void nativeEndTracing(String filename);
}
