/*
 * Builds one HTTP request, chooses whether it goes direct, through a system proxy or through the
 * QProxy, sends it on an AndroidHttpClientConnection and streams the parsed response to an
 * EventHandler. Construction runs setQProxy before fillHeader and the body setup, because header
 * contents and the qzv body encoding depend on that routing choice. sendRequest may rewrite the
 * request as a gzip-wrapped or encrypted POST for the QProxy, and readResponse then unwraps inner
 * status lines and headers from the body, picks a decoder, batches data to the handler and records
 * timing, anti-hijack MD5 evidence and metrics. Static tables shared by all instances hold the
 * QProxy header-omission cache and lazily loaded sampling settings. reset, removeProxy and
 * removeQProxy prepare the same object for a re-send.
 */
package com.tencent.smtt.net.http;

import android.text.TextUtils;

import com.tencent.smtt.export.internal.QProxyPolicies;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.net.statdata.MetricsReportData;
import com.tencent.smtt.net.statdata.PerformanceReportData;
import com.tencent.smtt.net.statdata.ResourceLoadErrorReportData;
import com.tencent.smtt.os.FileUtils;
import com.tencent.common.http.Apn;
import com.tencent.smtt.util.IPOperatorDictionary;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.util.MttTraceEvent;
import com.tencent.smtt.util.PostEncryption;
import com.tencent.smtt.util.StringUtil;
import com.tencent.smtt.util.TencentDecodeInputStream;
import com.tencent.smtt.util.TencentDecodedSessionInputBuffer;
import com.tencent.smtt.util.TencentEncodeOutputStream;
import com.tencent.smtt.util.Utilities;
import com.tencent.smtt.webkit.AdInfoManager;
import com.tencent.smtt.webkit.BrowserFrame;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.CookieManager;
import com.tencent.smtt.webkit.LoadListener;
import com.tencent.smtt.webkit.Network;
import com.tencent.smtt.webkit.SMTTCookieManager;
import com.tencent.smtt.webkit.SmttResource;
import com.tencent.smtt.webkit.URLUtil;
import com.tencent.smtt.webkit.WebSettings;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.WebViewWorker;
import com.tencent.smtt.webkit.deeplink.DeeplinkManager;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.io.ChunkedInputStream;
import org.apache.http.impl.io.IdentityInputStream;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.protocol.RequestContent;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.CharArrayBuffer;

/**
 * Represent an HTTP request. The HTTP headers sent and received must contain
 * only ASCII characters. An HTTP request passes through (from caller to
 * receiver):
 * 
 * <ul>
 * <li> Request(): request created (by WebCore)
 * <li> RequestQueue: request found in the request queue (if the network is slow)
 * <li> RequestHandle: request sent to http thread for processing
 * <li> HttpClientConnection: request actually sent to server (or proxy)
 * </ul>
 */
public class Request {
	
    /**
     * Header names used while building requests; Host is written through getHostPort so default
     * ports are left out of it.
     */
    private static final String User_Agent        = "User-Agent";
    private static final String Content_Type      = "Content-Type";
    private static final String CONNECTION_HEADER = "Connection";
    private static final String PROXY_CONNECTION_HEADER = "Proxy-Connection";
    private static final String HOST_HEADER       = "Host";
    private static final String Q_HOST_HEADER     = "Q-Host";
    private static final String Q_REDUCE_LENGTH   = "reduce-length";

    /**
     * Q-Reduce values from the response are stored in mMetricsSaved; readResponse prefers this
     * short form whenever it is non-empty.
     */
    private static final String Q_REDUCE_LENGTH_V2 = "rl"; // same meaning to Q-REDUCE_LENGTH, but as a more shortly form.    
    /**
     * Carries the comma-separated key=value settings built in fillHeader. addHeader drops a
     * standalone Q-SID header, so the session id travels only inside this value.
     */
    private static final String Q_PROXY_PARAM     = "Q-PROXY-PARAM";
    private static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
    private static final String CONTENT_LENGTH_HEADER  = "content-length";
    private static final String APP_X5DISABLE_FILE = "x5_disabled";
    
    /**
     * Shared HttpCore interceptor that adds Content-Length or Transfer-Encoding to entity requests
     * just before sending. It rejects a request that already carries Content-Length, which is why
     * reset removes that header before a re-send.
     */
    private static RequestContent requestContentProcessor = new RequestContent();
    
    // header compression
    private static final String Q_HEADER           = "Q-Header";
    private static final String Q_HEADER_FORBE     = "Q-Proxy-DB"; // 转码后台调试用的HTTP头
    /**
     * Array position is the bit number in the QProxy header-cache mask: Accept-Language is bit 0
     * (value 1), User-Agent bit 1 (2), Accept bit 2 (4), up to Q-Auth at bit 9 (512).
     * setOmitHeaderField, headerFieldToFlag and pruneQProxyHeaders all index it this way, so
     * reordering it changes the meaning of the Q-Header value.
     */
    private static final String[] HeaderCacheList  =
           {"Accept-Language", "User-Agent", "Accept", "Accept-Encoding", "Connection", "Q-UA", 
            "Q-Host", "Q-proxy-type", "Q-PROXY-PARAM", "Q-Auth" };
    
    /**
     * Mask last passed to setOmitHeaderField. A repeated identical mask is a no-op, and bits
     * dropped from it evict the matching values from cacheHeaderTable.
     */
    private static int oldHeaderFields = 0;
    private static boolean isOmitHeader = true;
    /**
     * Header names the QProxy currently caches, rebuilt from each new mask; pruneQProxyHeaders
     * looks only at these names.
     */
    private static ArrayList<String> omitHeaderField = new ArrayList<String>(10);

    /**
     * Static map of the last value sent to the QProxy for each cached header, shared by every
     * request. A header is omitted only when its current value equals the entry here.
     */
    private static Hashtable<String, String>  cacheHeaderTable = new Hashtable<String, String>();
    /**
     * Per-request record of headers removed by pruneQProxyHeaders, kept so recoverQProxyHeaders
     * can put them back when the request leaves the QProxy.
     */
    private Hashtable<String, String>         mOmitHeaderTable = new Hashtable<String, String>();
    
    /**
     * Number of characters of header and body text kept as anti-hijack evidence. While it is 0,
     * init asks the service again on every request; while it stays 0, readResponse does not
     * sample.
     */
    private static int TESTIMONY_DEFAULT_LENGTH = 0; // length of testimony

    // stat
    public static long gTotalRequestNum = 0;
    /**
     * Process-wide counters incremented in reportData for NORMAL requests; gTotalBytes adds
     * received bytes only, not sent bytes.
     */
    public static long gTotalBytes = 0;

    /**
     * Selects how the second constructor builds the request. reportData, WIFILoginVerify and the
     * fallback notice in readResponse run only for NORMAL.
     */
    enum RequestType {
        NORMAL,
        ADBlOCK,
        DEEPLINK
    }
    
    /**
     * Only the deep-link branch of the second constructor changes this; the ADBlOCK branch leaves
     * it NORMAL, so such requests still pass the NORMAL checks.
     */
    RequestType mRequestType = RequestType.NORMAL;

    /**
     * Target server, optional system proxy, and QProxy host chosen by setQProxy. removeQProxy does
     * not clear mQProxyHost, so later failure notices can still name the host that failed.
     */
    HttpHost     mHost;
    HttpHost     mProxyHost;
    HttpHost     mQProxyHost;

    /**
     * url is filled and cached by getUrl on first use; mPath is the path that goes into the
     * request line.
     */
    String       url;    
    String       method;
    String       mPath;
    /**
     * qzv is set in fillHeader for POSTs sent through the QProxy (for example "10057" for a
     * 57-byte body) and parsed back into a number by encodePostBody. sendRequest clears it when
     * the request ends up direct. yyb is "1" when the service asks for the first-start tip.
     */
    String qzv = null;
    String yyb = null;
    
    /**
     * APN type and name are captured once at construction, so reports and failure notices use the
     * network seen when the request was created.
     */
    int mApn = Apn.getCurApnType();
    String mApnNetworkName = Apn.getCurrentApnAndNetworkName();
    
    /**
     * Caller's body stream and its length. The stream must support mark, because setBodyProvider
     * marks it and reset rewinds it for each re-send.
     */
    private InputStream       mBodyProvider;
    private int               mBodyLength;

    /**
     * Encoded copy of the POST body, used instead of mBodyProvider while the QProxy and a qzv code
     * are in use.
     */
    private InputStream mBodyProviderForPostBodyMixed = null;
    private int         mBodyLengthForPostBodyMixed = 0;

    /**
     * Connection assigned by setConnection. Its shared buffer is borrowed to read response bodies,
     * and it decides whether the socket can persist.
     */
    public Connection mConnection;
    /**
     * The request as built in init. sendRequest may send a repacked wrapper instead, but header
     * pruning, Range and Content-Length edits are made on this object.
     */
    BasicHttpRequest mHttpRequest;

    /**
     * True if current request has been cancelled.
     */
    volatile boolean mCancelled = false;

    /**
     * Failure count
     */
    int mFailCount = 0;

    /**
     * counter for accept-range
     */
    private int mReceivedBytes = 0;

    /**
     * Receives status, headers, data chunks and endData from readResponse, in that order. When it
     * is a LoadListener it also supplies the frame, resource type and page routing details used
     * throughout this class.
     */
    EventHandler mEventHandler;

    // 用于等待请求完成的锁对象
    private final Object mClientResource = new Object();

    /**
     * Toggled by setLoadingPaused and cancel; resuming or cancelling also calls notify() on this
     * object's monitor.
     */
    private boolean mLoadingPaused = false;

    /**
     * mIsUsingQProxy is the current route. mHasFormerlyUsedQProxy keeps the first choice, so a
     * later fallback to direct can be detected. mFormerFailureFromServer records that the QProxy
     * answered with a code handled by handleQProxyBlackList.
     */
    private boolean mIsUsingQProxy = false;
    private boolean mHasFormerlyUsedQProxy = false;
    private boolean mFormerFailureFromServer = false;
    /**
     * Decoded body bytes read in readResponse. The count is compared against Content-Length for
     * non-gzip bodies and handed to the listener at the end.
     */
    long recvContentLen = 0;

    /**
     * Copied from the LoadListener by setRequestPriority; it stays ResourceLoadPriorityUnresolved
     * for other handlers. qProxyType comes from the caller's q-proxy-type header.
     */
    int mRequestPriority = ResourceLoadPriorityUnresolved;
    private int qProxyType = 0; 

    /**
     * Filled from the LoadListener inside setQProxy, after the early return for forced-direct
     * mode. When the service forces direct, both stay false for this request.
     */
    private boolean isMainResource = false;
    private boolean isPrefetchAnchorResource = false;
    
    /** 计时数据 */
    public long httpBeginTime = System.currentTimeMillis();
 
    /**
     * Phase in which a failure happened. failureReport reports status 900 plus this value, so a
     * failure while receiving is sent as 905.
     */
    public static final int EXCEPTION_WHEN_NONE = 0;
    public static final int EXCEPTION_WHEN_DNS = 1;
    public static final int EXCEPTION_WHEN_CONNECT = 2;
    public static final int EXCEPTION_WHEN_SEND = 3;
    public static final int EXCEPTION_WHEN_WAIT = 4;
    public static final int EXCEPTION_WHEN_RECV = 5;

    /**
     * Per-attempt timings in milliseconds and byte counts. readResponse fills waitRspTime and
     * recvTime, and reset zeroes all of these except waitConnectOverTime before a re-send.
     */
    public long dnsTime;
    public long connectTime;
    public long sendTime;
    public long waitRspTime;
    public long waitConnectOverTime;
    public long recvTime;
    public long receivedBytes;
    public long sentBytes;
    public int statusCode;
    public int exceptionPhase = EXCEPTION_WHEN_NONE;
    public Exception errorException = null;
    
    /**
     * Mime type is taken from the response entity. sWebSiteIP is filled only for direct requests
     * to tracked pages. sProxyData is the raw Q-Proxy-Data response value.
     */
    public String mMimeType = "";
    public String sWebSiteIP = "";
    public String sProxyData = "";

    /** 注意main_resource统计附加qProxyServerProcessingTimeCost字段
     * Q-Proxy-Data: 1586 # 表示qproxy服务器处理请求耗时1586毫秒.
     */
    private String q_proxy_data = "Q-Proxy-Data"; 
    
    /** 后台返回的节省流量值 */
    private String mMetricsSaved = "";
 
    /** 是否是加密请求 */
    private boolean isEncryptedRequest = false;
 
    /** 加密使用的 rsaDesKey*/
    private String rsaDesKey = null;
  
    /**
     * 防劫持检测相关数据
     */
    private String ResourceReceivedMD5 = null;
    /**
     * Hex MD5 of the decoded body, computed at the end of readResponse and compared with
     * ResourceReceivedMD5, which holds the value the QProxy sent as itg.
     */
    private String ResourceCaculateMD5 = null;
    /**
     * Created only when readResponse samples this response. While it is null, hashing and evidence
     * capture are off.
     */
    private MessageDigest mMd = null;
    /**
     * Result of the anti-hijack check for this response. It starts at HIJACK_NONE and reset does
     * not clear it.
     */
    private int mHiJackType = HIJACK_NONE;
    /**
     * reportData counts values above zero as hijack events. It attaches evidence only for
     * MD5_MISMATCH and NO_PROXY_FLAG (this response's text) and IFRAME_ONLY (the page's stored
     * main-resource text).
     */
    public final static int HIJACK_NONE = -1;
    public final static int HIJACK_SAMPLING = 0;
    public final static int HIJACK_MD5_MISMATCH = 1;
    public final static int HIJACK_IFRAME_ONLY = 2;
    public final static int HIJACK_NO_PROXY_FLAG = 3;
    /**
     * Referer from the caller's headers; it is reported with the metrics.
     */
    private String mRefererValue = null;
    /**
     * Evidence text: the response headers without cookies, then body text, capped at
     * TESTIMONY_DEFAULT_LENGTH characters in total; mTestimonyLength tracks how much is filled.
     */
    private StringBuilder mTestimony = null;
    private int mTestimonyLength = 0;
    /**
     * -1 means not loaded yet. The upload probability is valid from 1 to 10 and sets where
     * randomWithRange starts. The event cap limits sampling to 10 reported hijack events per
     * process.
     */
    private static int HIJACK_DATA_UPLOAD_PROBABILITY = -1;
    private static int HIJACK_DATA_UPLOAD_PROOF_MAXTIME = -1;
    private static int HIJACK_EVENT_REPORT_MAXCOUNT = 10;
    /**
     * Cached level from shouldEncryptedCurrentRequest; values below 0 make it query the service
     * again.
     */
    public static int CONVERT_GET_TO_POST_LEVEL = -1;
    /**
     * -1 means not loaded. readResponse samples when this is 1 or more. The smp response value
     * sets it to 2 or 0, and sendRequest sets it to SAMPLING_STATUS_CLOSE once a request is
     * encrypted.
     */
    public static int IsTheUserChosen = -1;
    /**
     * Process-wide counters checked against HIJACK_DATA_UPLOAD_PROOF_MAXTIME and
     * HIJACK_EVENT_REPORT_MAXCOUNT; both are incremented in reportData.
     */
    public static int proofUploadCount = 0;
    public static int HiJackEventReportCount = 0;
    
    /*
     * The priority of the resource being loaded
     * */
    public final static int ResourceLoadPriorityUnresolved = -1;
    public final static int ResourceLoadPriorityVeryLow = 0;
    public final static int ResourceLoadPriorityLow = 1;
    public final static int ResourceLoadPriorityMedium = 2;
    public final static int ResourceLoadPriorityHigh = 3;
    
    /*
     * 子资源直连类型的位码, 对应的位为1时该类型子资源直连
     * */
    public final static int IMG_DIRECT_CONNECTION = 1<<0;   // IMG是否直连(1直连，0代理)
    /**
     * Bits of getSubResDirect(). For example, a value of 5 sends images and scripts direct while
     * CSS still goes through the QProxy.
     */
    public final static int CSS_DIRECT_CONNECTION = 1<<1;   // CSS是否直连(1直连，0代理)
    public final static int JS_DIRECT_CONNECTION = 1<<2;    // JS是否直连(1直连，0代理)

    // post encryption levels
    public final static int ENCRYPTED__NONE = 0;    // 无加密
    public final static int ENCRYPTED__MAINRESOURCE = 1; //  主资源加密
    public final static int ENCRYPTED__MAINRESOURCE_AND_JS = 2; // 主资源&&js加密
    public final static int ENCRYPTED__ALL = 3;  // js,css,img,主资源均加密
 
    /**
     * Values that IsTheUserChosen can hold; readResponse compares it with at least 1, so BINGO and
     * UPDATE both enable sampling.
     */
    public final static int SAMPLING_STATUS_NOT_INIT = -1;
    public final static int SAMPLING_STATUS_CLOSE = 0;
    public final static int SAMPLING_STATUS_BINGO = 1;
    public final static int SAMPLING_STATUS_UPDATE = 2;


    /**
     * Normal entry point; all setup, including routing and headers, is done in init.
     */
    Request(String method, HttpHost host, HttpHost proxyHost, String path,
            InputStream bodyProvider, int bodyLength, EventHandler eventHandler,
            Map<String, String> headers, boolean isAllowProxy) {

    	
        init(method, host, proxyHost, path, bodyProvider, bodyLength,
                eventHandler, headers, isAllowProxy);
    }

    /**
     * Builds a fixed-form POST for ad-block or deep-link queries. It skips setQProxy and
     * fillHeader, so no routing decision, cookies or QProxy parameters are applied. A type of
     * NORMAL builds no request object here.
     */
    Request(HttpHost host, HttpHost proxyHost, String path,
            InputStream bodyProvider, int bodyLength,
            RequestType type,
            EventHandler eventHandler
            ) {
        mEventHandler = eventHandler;

        mHost = host;
        mProxyHost = proxyHost;
        mPath = path;
        mBodyProvider = bodyProvider;
        mBodyLength = bodyLength;
        if( type == RequestType.ADBlOCK )
        {

            method = "POST";
            mHttpRequest = new BasicHttpEntityEnclosingRequest(method, path);

            // The empty User-Agent value set in fillAdBlockRequestHeader is dropped by addHeader,
            // so no User-Agent header is sent.
            fillAdBlockRequestHeader(host.getHostName());      
     
            fillPostBody( bodyProvider, bodyLength);
        }else if( type == RequestType.DEEPLINK){
        	mRequestType = RequestType.DEEPLINK;
        	method = "POST";
        	// The deep-link query string is placed before the path to form the request-line URI.
        	String uri = DeeplinkManager.getInstance().getQueryStr() + path;
        	mHttpRequest = new BasicHttpEntityEnclosingRequest(method, uri);
        	
        	addHeader(HOST_HEADER, getHostPort());
            addHeader(Content_Type, "application/octet-stream");
            addHeader(CONNECTION_HEADER, "keep-alive");
            // As with ad-block requests, this empty value is dropped by addHeader.
            addHeader("User-Agent", "");
            addHeader("Q-UA", SmttServiceProxy.getInstance().getQUA());
            addHeader("Q-GUID", SmttServiceProxy.getInstance().getGUID());
            addHeader("Q-Auth", SmttServiceProxy.getInstance().getQAuth());
            
        	// The body stream must support mark, or setBodyProvider throws
        	// IllegalArgumentException.
        	fillPostBody(bodyProvider, bodyLength);
        }
    }

    private void init(String method, HttpHost host, HttpHost proxyHost, 
    		String path, InputStream bodyProvider, int bodyLength, EventHandler eventHandler, 
    		Map<String, String> headers, boolean isAllowProxy) {
    	
        this.method = method;

        mEventHandler = eventHandler;
        mHost = host;
        mProxyHost = proxyHost;
        mPath = path;
        mBodyProvider = bodyProvider;
        mBodyLength = bodyLength;
        qzv = null;

        // Priority and routing are settled first, because fillHeader, getUri and the body encoding
        // below all read mIsUsingQProxy and mProxyHost.
        setRequestPriority();
    	
        setQProxy(isAllowProxy, headers);
        
        // A plain-HTTP sub-resource going direct without a system proxy is registered under its
        // page (taken from Referer) in the domain tree.
        if (!isMainResource && !mIsUsingQProxy && mProxyHost == null && 
        	DomainTreeManager.enable() && !mHost.getSchemeName().equalsIgnoreCase("https")) {
        	if (headers != null) {
	        	String mainUrl = headers.get("Referer");
	        	String subHost = mHost.getHostName();
        		DomainTreeManager.getInstance().addSubHostIfNeed(mainUrl, subHost);
        	}
        }
        
        if (MttLog.isEnableLog()) {
            MttLog.d("======Request: init."
                    + " isUsedQProxy=" + mIsUsingQProxy
                    + ", mProxyHost=" + (mProxyHost == null ? "" : mProxyHost.getHostName())
                    + ", QProxyType=" + qProxyType
                    + ", QQProxy=" + getQProxyHostPort()
                    + ", APN=" + Apn.getCurApnName()
                    + ", url=" + getUrl());
        }
        
        // getUri gives an absolute URL only when plain HTTP goes through a system proxy; otherwise
        // the request line carries just the path.
        String uri = getUri();
        
        // A body or a POST method makes the request entity-enclosing; sendRequest uses that type
        // to choose the encrypted-GET path.
        if (bodyProvider != null || "POST".equalsIgnoreCase(method)) {
            mHttpRequest = new BasicHttpEntityEnclosingRequest(method, uri);
        } else {
            mHttpRequest = new BasicHttpRequest(method, uri);
        }

        // fillHeader needs mHttpRequest to exist, since addHeader writes into it; it also sets
        // qzv, which the body step below reads.
        fillHeader(host.getHostName(), headers);
        
        if( headers != null )
        {
        	mRefererValue = headers.get("Referer");
        }        
        
        // 防劫持的默认初始化
        if( TESTIMONY_DEFAULT_LENGTH == 0 )
        {
        	// Each static setting is fetched from the service while it still holds its not-loaded
        	// value, so an answer equal to that value causes a fetch on every new request.
        	TESTIMONY_DEFAULT_LENGTH = SmttServiceProxy.getInstance().getHiJackProofLength();
        }
        if( HIJACK_DATA_UPLOAD_PROBABILITY == -1 )
        {
            HIJACK_DATA_UPLOAD_PROBABILITY = SmttServiceProxy.getInstance().getHiJackUploadProbabilityForNoneWIFI();
        }
        if( HIJACK_DATA_UPLOAD_PROOF_MAXTIME == -1 )
        {
            HIJACK_DATA_UPLOAD_PROOF_MAXTIME = SmttServiceProxy.getInstance().getHiJackUploadProofMaxTime();
        }        
        if( IsTheUserChosen == -1 )
        {
        	IsTheUserChosen = SmttServiceProxy.getInstance().isTheUserHasBeenChosen();
        }
        
        // For POSTs through the QProxy that got a qzv code in fillHeader, the body is encoded
        // once, up front. A null result or an IOException keeps the original body.
        if (mIsUsingQProxy && qzv != null && bodyProvider != null && "POST".equalsIgnoreCase(method)) {
        	try {
        		byte[] body = encodePostBody(bodyProvider, qzv);
        		if (body != null) {
        			mBodyProviderForPostBodyMixed = new ByteArrayInputStream(body);
        			mBodyLengthForPostBodyMixed = body.length;
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        
        // Either body is attached through fillPostBody, which ignores a null stream, so a bodiless
        // POST keeps an empty entity.
        if (mHttpRequest instanceof BasicHttpEntityEnclosingRequest) {
            if (mBodyProviderForPostBodyMixed != null) {
                fillPostBody(mBodyProviderForPostBodyMixed, mBodyLengthForPostBodyMixed);            	
            }
            else {
                fillPostBody(mBodyProvider, mBodyLength);            	
            }
        }        
    }
    
    private byte[] encodePostBody(InputStream srcStream, String type) throws IOException {
    	// Reads available() bytes in a single read and encodes them using the qzv code as a
    	// number, so "10057" becomes 10057. It returns null when the code is 0 or less or nothing
    	// is available, so the caller keeps the raw body. A non-numeric code throws
    	// NumberFormatException.
    	byte[] postBytes = null;
    	
    	int gzip = 0;
    	if (type != null) {
    		gzip = Integer.parseInt(type);
    	}
    	int len = srcStream.available();
    	
    	if (gzip > 0) {
    		TencentEncodeOutputStream encodeBodyOutStream = new TencentEncodeOutputStream(gzip);
    		
    		if (len > 0) {
    			byte[] data = new byte[len];
    			srcStream.read(data);
    			encodeBodyOutStream.write(data);
    			
    			postBytes = encodeBodyOutStream.toByteArray();
    			encodeBodyOutStream.close();
    		}
    		else {
    			encodeBodyOutStream.close();
    		}
    	}
    	
    	return postBytes;
    }

    /**
     * Decide whether this request goes through the QProxy.
     */
    private void setQProxy(boolean allowProxy, Map<String, String> headers) {
        // Forced direct mode returns before the listener is consulted, so the request is treated
        // as a non-main resource and mHasFormerlyUsedQProxy stays false.
        if (SmttServiceProxy.getInstance().isEnableDirect()) {
            mIsUsingQProxy = false;
            return;
        }

        boolean isHttps = mHost.getSchemeName().equals("https");
        boolean isBigFilePost = false;
        isMainResource = false;
        isPrefetchAnchorResource = false;

        if (mEventHandler instanceof LoadListener) {
            LoadListener listener = (LoadListener) mEventHandler;
            isMainResource = listener.isMainResourceLoader();
            isPrefetchAnchorResource = listener.isPrefetchAnchorResource();
            // A POST whose post info reports a file over 4096 bytes is kept off the QProxy.
            if (method.equals("POST") && listener.getPostInfo() != null
                    && listener.getPostInfo().getFileLength() > 4096) {
                isBigFilePost = true;
            } else {
                isBigFilePost = false;
            }
        }

        // Rules are tried in order: HTTPS, methods other than GET or POST, a system proxy unless
        // Apn.getApnTypeS(false) returns 2, and literal IP hosts all go direct. Only after these
        // does allowProxy enable the policy lookup; without it the route stays direct.
        if (isHttps) {
            mIsUsingQProxy = false;
        } else if (!method.equalsIgnoreCase("get") && !method.equalsIgnoreCase("post")) {
            mIsUsingQProxy = false;
        } else if (mProxyHost != null && Apn.getApnTypeS(false) != 2) {
            mIsUsingQProxy = false;
        } else if (StringUtil.isIPAddress(mHost.getHostName())) {
            mIsUsingQProxy = false;
        } else if (allowProxy) {
            byte bQProxyUsingFlag;
            boolean bShouldUseQProxy;
            // Forced QProxy mode skips the per-URL lookup and uses flag 4. Otherwise the flag
            // comes from the direct list (local DNS mode) or the service's URL policy, and
            // QProxyPolicies turns it into a yes or no.
            if (SmttServiceProxy.getInstance().isEnableX5ProxyByForce()) {
                bQProxyUsingFlag = 4;
                bShouldUseQProxy = true;
                mIsUsingQProxy = true;
            } else {
                if (SmttServiceProxy.getInstance().getQProxyEnableDueToLocalhostDNS()) {
                    bQProxyUsingFlag = SmttServiceProxy.getInstance().checkUrlInDirectList(getUrl());
                } else {
                    bQProxyUsingFlag = SmttServiceProxy.getInstance().getQProxyUsingFlag(getUrl(), true);
                }
                bShouldUseQProxy = QProxyPolicies.shouldUseQProxyAccordingToFlag(bQProxyUsingFlag);
            }

            if (MttLog.isEnableLog()) {
                MttLog.d("Request setQProxy url=" + url + " bQProxyUsingFlag=" + (int) bQProxyUsingFlag
                        + " bShouldUseQProxy=" + bShouldUseQProxy);
            }

            // The main resource decides for the whole page. It either records the page as direct
            // or asks RequestQueue to register the QProxy for the window, then takes the page's
            // QProxy host or the service's; with neither it falls back to direct. A system proxy
            // blocks the QProxy unless the request is to be encrypted or the service allows it.
            if (isMainResource() && !isPrefetchAnchorResource) {
                if ((mProxyHost != null && !shouldEncryptedCurrentRequest()
                        && !SmttServiceProxy.getInstance().canUseQProxyWhenHasSystemProxy())
                        || !bShouldUseQProxy || isBigFilePost) {
                    RequestQueue.setPageNotUsingQProxy(getBelongingWindowID(), bQProxyUsingFlag);
                } else {
                    boolean bQProxySettingSuccess = RequestQueue.setPageUsingQProxy(getBelongingWindowID(),
                            bQProxyUsingFlag);
                    if (!bQProxySettingSuccess) {
                        mIsUsingQProxy = false;
                    } else {
                        mIsUsingQProxy = true;
                        mQProxyHost = RequestQueue.getQProxy(getBelongingWindowID());
                        if (mQProxyHost == null) {
                            mQProxyHost = RequestQueue.getQProxyFromSmttService();
                            if (mQProxyHost == null) {
                                mIsUsingQProxy = false;
                            }
                        }
                    }
                }
            } else if (isPrefetchAnchorResource) {
                // Prefetched anchors use the same test but do not register the page; the outcome
                // is only recorded on the listener.
                if ((mProxyHost != null && !shouldEncryptedCurrentRequest()
                        && !SmttServiceProxy.getInstance().canUseQProxyWhenHasSystemProxy())
                        || !bShouldUseQProxy || isBigFilePost) {
                    mIsUsingQProxy = false;
                    mQProxyHost = null;
                } else {
                    mIsUsingQProxy = true;
                    mQProxyHost = RequestQueue.getQProxy(getBelongingWindowID());
                    if (mQProxyHost == null) {
                        mQProxyHost = RequestQueue.getQProxyFromSmttService();
                        if (mQProxyHost == null) {
                            mIsUsingQProxy = false;
                        }
                    }
                }
                if (mEventHandler instanceof LoadListener) {
                    LoadListener listener = (LoadListener) mEventHandler;
                    listener.recordPageUsingQProxyOrNot(mIsUsingQProxy, bQProxyUsingFlag);
                }
            } else {
                // 子资源可按类型强制直连
                boolean bSetByForce = false;
                // Sub-resources first honour the per-type direct mask, then follow the page: no
                // QProxy registered for the window means direct. The system-proxy test here has no
                // encryption exception, unlike the main-resource branch. Local DNS mode forces the
                // QProxy; otherwise the frame's sub-resource strategy decides.
                int resDirectID = SmttServiceProxy.getInstance().getSubResDirect();
                if (resDirectID != 0 && mEventHandler instanceof LoadListener) {
                    LoadListener listener = (LoadListener) mEventHandler;
                    if ((listener.isJSResource() && (resDirectID & JS_DIRECT_CONNECTION) == JS_DIRECT_CONNECTION)
                            || (listener.isCSSResource() && (resDirectID & CSS_DIRECT_CONNECTION) == CSS_DIRECT_CONNECTION)
                            || (listener.isIMGResource() && (resDirectID & IMG_DIRECT_CONNECTION) == IMG_DIRECT_CONNECTION)) {
                        mIsUsingQProxy = false;
                        bSetByForce = true;
                    }
                }
                if (!bSetByForce) {
                    mQProxyHost = RequestQueue.getQProxy(getBelongingWindowID());
                    if (mQProxyHost == null) {
                        mIsUsingQProxy = false;
                    } else if ((mProxyHost != null
                            && !SmttServiceProxy.getInstance().canUseQProxyWhenHasSystemProxy())
                            || !bShouldUseQProxy || isBigFilePost) {
                        mIsUsingQProxy = false;
                        mQProxyHost = null;
                    } else if (SmttServiceProxy.getInstance().getQProxyEnableDueToLocalhostDNS()) {
                        mIsUsingQProxy = true;
                    } else if (!shouldGoDirectlyBySubResourceDirectStragety()) {
                        mIsUsingQProxy = true;
                    } else {
                        mIsUsingQProxy = false;
                    }
                }
            }

            if (isMainResource && !mIsUsingQProxy) {
                // A main resource that ended up direct posts message 124 with its URL to the
                // WebViewWorker handler.
                WebViewWorker.getHandler().obtainMessage(124, url).sendToTarget();
            }
        }

        // Snapshot of the initial route. removeQProxy clears mIsUsingQProxy but not this field,
        // which is how readResponse, reportData and WIFILoginVerify detect a fallback.
        mHasFormerlyUsedQProxy = mIsUsingQProxy;

        if (headers != null) {
            String proxyType = headers.get("q-proxy-type");
            if (proxyType != null && proxyType.length() > 0) {
                // A non-numeric q-proxy-type value throws NumberFormatException out of the
                // constructor.
                qProxyType = Integer.parseInt(proxyType);
            }
        }
    }

    private boolean shouldGoDirectlyBySubResourceDirectStragety() {
        // Non-LoadListener handlers return false here, so they are not sent direct by this
        // strategy.
        if (mEventHandler instanceof LoadListener) {
            LoadListener listener = (LoadListener) mEventHandler;
            return listener.getFrame().shouldGoDirectlyBySubResourceDirectStragety(listener.getResourceType(),
                    listener.isPrefetchPageRequest());
        }
        return false;
    }

    private int getBelongingWindowID() {
        // The frame's hashCode is the window key for RequestQueue's per-page QProxy state; every
        // non-LoadListener request shares key 0.
        if (mEventHandler instanceof LoadListener) {
            LoadListener listener = (LoadListener) mEventHandler;
            return listener.getFrame().hashCode();
        }
        return 0;
    }

    void setRequestPriority() {
        // Called from init before setQProxy; only a LoadListener supplies a priority.
        if (mEventHandler instanceof LoadListener) {
            LoadListener listener = (LoadListener) mEventHandler;
            mRequestPriority = listener.getRequestPriority();
        }
    }

    EventHandler getEventHandler() {
        return mEventHandler;
    }

    public static void setOmitHeaderField(int headerFields){
    	
    	// Applies a new cache mask from the QProxy. Example: old mask 3 (bits 0, 1), new mask 5
    	// (bits 0, 2) gives omitHeaderField [Accept-Language, Accept]; the leftover old bit 1
    	// evicts User-Agent from cacheHeaderTable, so it is sent in full again.
    	if(headerFields != oldHeaderFields){
    		
    		int removeHeaderFields = oldHeaderFields;
    		oldHeaderFields = headerFields;
    		omitHeaderField.clear();
    		
    		// First pass: collect names for set bits and clear those bits from the copy of the old
    		// mask. Bits at or beyond the list length are ignored.
    		int i = 0;
    		while(headerFields != 0 && i<HeaderCacheList.length){
    			
    			if( (headerFields & (1<<i))  != 0 ){
    				headerFields ^= 1<<i;
    				removeHeaderFields &= ~(1<<i);
    				omitHeaderField.add(HeaderCacheList[i]);
    			}
    			i++;
    		}
    		// Second pass: bits set only in the old mask evict cached values, because the QProxy
    		// no longer remembers those headers.
    		i = 0;
    		while(removeHeaderFields != 0 && i<HeaderCacheList.length){
    			if( (removeHeaderFields & (1<<i)) != 0 ){
    				removeHeaderFields ^= 1<<i;
    				cacheHeaderTable.remove(HeaderCacheList[i]);
    			}
    			i++;
    		}
    	}
    }
    
    public static int headerFieldToFlag(String field){
    	
    	// Maps a header name to its mask bit by exact, case-sensitive match, for example "Accept"
    	// gives 4. Unknown names give 0, which adds nothing to a mask.
    	for(int i=0;i<HeaderCacheList.length; i++){
    		if(field.equals(HeaderCacheList[i])){
    			return 1<<i;
    		}
    	}
    	return 0;
    }
    
    /**
     * Add a header. Null names and null or empty values are ignored.
     * 
     * @param name name of the header
     * @param value value of the header
     */
    void addHeader(String name, String value) {
        if (name == null) {
            return;
        }
        if (value == null || value.length() == 0) {
            return;
        }
        // Q-SID is only passed inside Q-PROXY-PARAM
        if (name.equals("Q-SID")) {
        	return;
        }
        
        // HttpCore addHeader appends rather than replaces, so a name added twice is sent twice.
        mHttpRequest.addHeader(name, value);
    }
    
    /**
     * Add headers.
     * 
     * @param headers the headers to add
     */
    void addHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        // Each entry goes through addHeader, so the same filters apply; the map's iteration order
        // sets the header order.
        Map.Entry<String, String> entry;
        Iterator<Map.Entry<String, String>> i = headers.entrySet().iterator();
        while (i.hasNext()) {
            entry = i.next();
            addHeader(entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * Send the request line to server.
     * 
     * @param httpClientConnection http client connection
     */
    void sendRequest(AndroidHttpClientConnection httpClientConnection) throws HttpException, IOException {
        // A cancelled request sends nothing and returns normally; readResponse then returns -1 for
        // it.
        if (mCancelled) {
            return;
        }
        
        MttTraceEvent.begin(4, "Request.sendRequest", getUrl());
        
        // Pruning runs right before sending, so it uses the latest cache mask from the QProxy and
        // the values this request actually carries.
        if (isOmitHeader && isUsingQProxy()) {
        	pruneQProxyHeaders(); // 若使用代理则需进行头部优化
        }
        
        if (qzv != null && !mIsUsingQProxy) {
        	fillPostBody(mBodyProvider, mBodyLength); // 如果使用了qzv但这次却没有使用代理，那么重新填充post的body部分
        	qzv = null;
        }
        
        BasicHttpRequest sendingReq;
        // There are three send forms. A non-entity request that must be encrypted is wrapped as an
        // encrypted POST. Any other QProxy request behind a system proxy is wrapped as a gzip POST
        // to the QProxy's /http path. Everything else is sent as built.
        if( isUsingQProxy() && shouldEncryptedCurrentRequest() && !(mHttpRequest instanceof BasicHttpEntityEnclosingRequest) )
        {
        	if (MttLog.isEnableLog()) {
                MttLog.d("POST Encription", getUrl() + " enabled post encription.");
            }
        	// Choosing encryption turns anti-hijack sampling off for the whole process through the
        	// static flag.
        	IsTheUserChosen = SAMPLING_STATUS_CLOSE;
        	
        	sendingReq = repackGetRequestAsPost(mHttpRequest);
        }
        else if( isUsingQProxy() && mProxyHost != null )
        {
            sendingReq = repackRequestAsPost(mHttpRequest);
        }else
        {
            sendingReq = mHttpRequest;        	        	
        }

        // The interceptor runs on the form actually sent, so a wrapper gets the Content-Length of
        // its compressed body.
        requestContentProcessor.process(sendingReq, mConnection.getHttpContext());
        
        httpClientConnection.sendRequestHeader(sendingReq);
        
        if (sendingReq instanceof HttpEntityEnclosingRequest) {
            // Only entity-enclosing requests stream a body; the handler and url are passed along
            // with it.
            httpClientConnection.sendRequestEntity((HttpEntityEnclosingRequest) sendingReq, mEventHandler, url);        	
        }

        httpClientConnection.flush();
        
        MttTraceEvent.end(4, "Request.sendRequest");
    }
    
    private BasicHttpRequest repackRequestAsPost(BasicHttpRequest request) {
        // Wraps the whole request: the body becomes gzip of the request line with the full url,
        // each header line, a blank line and the original body. It is posted to the QProxy's
        // absolute /http URI because it goes through the system proxy. Host names the QProxy, and
        // the Connection header moves from the inner request to the outer one. Any read or
        // compression failure returns the original request.
        BasicHttpRequest ret = new BasicHttpEntityEnclosingRequest(
                "POST", mQProxyHost + "/http");
            
        ret.setHeader("Host", mQProxyHost.getHostName());
        ret.setHeader("Content-Type", "application/octet-stream");
        ret.setHeader(request.getFirstHeader("Connection"));
        request.removeHeaders("Connection");
        
        ByteArrayBuffer bodyBuf = new ByteArrayBuffer(0);
        
        String line = method + " "
            + url + " "
            + request.getProtocolVersion() + "\r\n";
        
        // The byte count uses line.length(), which matches the encoded size because request
        // headers are ASCII only, as the class contract requires.
        bodyBuf.append(line.getBytes(), 0, line.length());
        
        Header header;
        Iterator i = request.headerIterator();
        while (i.hasNext()) {
            header = (Header)i.next(); 
            line = header.toString() + "\r\n";
            bodyBuf.append(line.getBytes(), 0, line.length());
        }
        line = "\r\n";
        bodyBuf.append(line.getBytes(), 0, line.length());
        
        if (request instanceof BasicHttpEntityEnclosingRequest) {
            HttpEntity originalBodyEntity = ((BasicHttpEntityEnclosingRequest)request).getEntity();
            int readLastTime, readLen = 0;
            try {
                // The original body is read fully by its declared length, and an early end of
                // stream returns the original request. With length 100 and reads of 60 then 40,
                // the loop stops at readLen 100.
                int originalBodyLen = (int)originalBodyEntity.getContentLength(); 
                byte[] originalBody = new byte[originalBodyLen];
                
                do {
                    readLastTime = originalBodyEntity.getContent().read(originalBody, readLen, 
                        originalBodyLen - readLen);
                    readLen += readLastTime;
                } while (readLastTime != -1 && readLen < originalBodyLen);
                
                if (readLastTime == -1)
                    return request;
                
                bodyBuf.append(originalBody, 0, originalBodyLen);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return request;
            } catch (IOException e) {
                e.printStackTrace();
                return request;
            } catch (Exception e) {
                e.printStackTrace();
                return request;
            }
        }
        
        byte[] gzipedBody;
        try {
            gzipedBody = compress(bodyBuf.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return request;
        } catch (Exception e) {
            e.printStackTrace();
            return request;
        }
        
        ByteArrayInputStream bodyProvider = new ByteArrayInputStream(gzipedBody);
        
        // ByteArrayInputStream supports mark, so this branch is taken; marking at the start lets
        // reset replay the wrapped body.
        if (bodyProvider.markSupported()) {
            bodyProvider.mark(Integer.MAX_VALUE);
            ((BasicHttpEntityEnclosingRequest)ret).setEntity(new InputStreamEntity(bodyProvider, gzipedBody.length));
        } else {
            return request;
        }
        
        return ret;
    }
    
    private static byte[] compress(byte[] data) throws IOException {
        byte[] output;

        // Null or empty input comes back unchanged, not gzip-framed, so callers get an empty array
        // rather than a gzip header.
        if ((data == null) || (data.length == 0)) {
            output = data;
        }
        else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.close();
            output = bos.toByteArray();
        }

        return output;
    }

    private BasicHttpRequest repackGetRequestAsPost(BasicHttpRequest request) {
        // Builds the encrypted form of a GET: the serialized request (line, headers, blank line,
        // no body) is gzipped, DES-encrypted by PostEncryption and posted to /encrypt2 with the
        // RSA key value as qbkey. The QProxy host is prefixed only with a system proxy, where the
        // URI must be absolute. isEncryptedRequest is set only when the wrapper is returned.
        if( PostEncryption.getInstance() == null ){
            // encription init failed, do nothing here.
            return request;
        }

        try {
            String uri = ( mProxyHost != null ? mQProxyHost : "" ) + "/encrypt2?qbkey="
                    + PostEncryption.getInstance().getRSAKeyValue();
            BasicHttpRequest ret = new BasicHttpEntityEnclosingRequest("POST", uri);

            if (MttLog.isEnableLog()) {
                MttLog.d("PostEncrypt", "repackGetRequestAsPost " + url + " to " + uri);
            }

            // mQProxyHost must be non-null here; a null host throws, and the outer catch returns
            // the plain request.
            ret.setHeader("Host", mQProxyHost.getHostName());
            ret.setHeader("Content-Type", "application/octet-stream");
            ret.setHeader(request.getFirstHeader("Connection"));

            request.removeHeaders("Connection");

            ByteArrayBuffer bodyBuf = new ByteArrayBuffer(0);

            String line = method + " " + url + " " + request.getProtocolVersion() + "\r\n";

            bodyBuf.append(line.getBytes(), 0, line.length());

            Header header;
            Iterator i = request.headerIterator();
            while (i.hasNext()) {
                header = (Header) i.next();
                line = header.toString() + "\r\n";
                bodyBuf.append(line.getBytes(), 0, line.length());
            }
            line = "\r\n";
            bodyBuf.append(line.getBytes(), 0, line.length());

            byte[] gzipedBody;
            try {
                gzipedBody = compress(bodyBuf.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
                return request;
            } catch (Exception e) {
                e.printStackTrace();
                return request;
            }

            gzipedBody = PostEncryption.getInstance().DESEncrypt(gzipedBody);

            ByteArrayInputStream bodyProvider = new ByteArrayInputStream(gzipedBody);

            if (bodyProvider.markSupported()) {
                bodyProvider.mark(Integer.MAX_VALUE);
                ((BasicHttpEntityEnclosingRequest) ret).setEntity(new InputStreamEntity(
                        bodyProvider, gzipedBody.length));
                isEncryptedRequest = true;
            } else {
                return request;
            }

            return ret;
        } catch (Exception e) {
            if (MttLog.isEnableLog()) {
                MttLog.d("QQBrowser", "repackGetRequestAsPost Exception=" + e.toString());
            }
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Read the response from the server.
     * 
     * @param httpClientConnection input stream
     * @return the status code, or -1 if the response was not handled here
     */
    int readResponse(AndroidHttpClientConnection httpClientConnection) throws IOException,
            ParseException {
    	// Returns -1 right away when cancelled. Otherwise -1 also means the response was finished
    	// here (an ad blocked by the backend, or headers taken over by the service); any other
    	// value is the final status code.
    	if (mCancelled) {
            return -1;
        }
    	
    	MttTraceEvent.begin(4, "Request.readResponse", getUrl());
    	
        LoadListener loadlistener = null;
        if (mEventHandler instanceof LoadListener) {
            loadlistener = (LoadListener) mEventHandler;
        }
        
        String qProxyServerProcessingTimeCost = null;
        long beginWaintingTime = Utilities.getMilliTimeTicks();
        Headers header = new Headers();
        int statusCode = -1;
        StatusLine statusLine = null;
        InnerHeaderParsingInputStream innerHeadersParseResult = null;
         
        boolean isflow = false;
        // Parse the protocol version and status code.
        try {
            // Loops past 1xx interim responses. Each pass may replace the outer status and headers
            // with inner ones carried in the body. Encrypted replies go to
            // tryParsePostResponseHeaders unless they are in flow mode (not octet-stream, or
            // mif=1); other replies go to tryParseInnerHeaders.
            do {
                statusLine = httpClientConnection.parseResponseHeader(header);
                Headers innerHeaders = new Headers();
                if (this.isEncryptedRequest) {
                    if ((header.getContentType() == null)
                            || !header.getContentType().equalsIgnoreCase(
                                    "application/octet-stream") || makeSureIsFlow(header)) {
                        isflow = true;
                        if (MttLog.isEnableLog()) {
                            MttLog.d("PostEncrypt", "the current request is in flow type url=" + url);
                        }
                    } else {
                        innerHeadersParseResult = this.tryParsePostResponseHeaders(
                                httpClientConnection, innerHeaders, statusLine, header);
                    }
                } else {
                    innerHeadersParseResult = this.tryParseInnerHeaders(httpClientConnection,
                            innerHeaders, statusLine, header);
                }

                if (innerHeadersParseResult != null && innerHeadersParseResult.getStatusLine() != null) {
                    statusLine = innerHeadersParseResult.getStatusLine();
                    header = innerHeaders;
                    receivedBytes = 0;
                }
                statusCode = statusLine.getStatusCode();
            } while (statusCode < 200);
        } catch (IOException e) {
            // On failure before a final status line, the wait time runs to when the connection
            // began reading, or to now if it never began. The phase becomes WAIT and the exception
            // is rethrown.
            if (httpClientConnection.beginReadTime != 0)
                waitRspTime = httpClientConnection.beginReadTime - beginWaintingTime;
            else
                waitRspTime = Utilities.getMilliTimeTicks() - beginWaintingTime;
            
            exceptionPhase = EXCEPTION_WHEN_WAIT;
            throw e;
        } catch (ParseException e) {
            if (httpClientConnection.beginReadTime != 0)
                waitRspTime = httpClientConnection.beginReadTime - beginWaintingTime;
            else
                waitRspTime = Utilities.getMilliTimeTicks() - beginWaintingTime;
            
            exceptionPhase = EXCEPTION_WHEN_WAIT;
            throw e;
        }

        waitRspTime = httpClientConnection.beginReadTime - beginWaintingTime;

        // 防劫持 loop begin        
        int proof_thread_hold = isTheUserHasBeenChosen(header);
        // Sampling starts when the user is chosen (value 1 or more), an evidence length is
        // configured and fewer than 10 hijack events were reported. A missing MD5 algorithm leaves
        // mMd null, which disables hashing.
        if( proof_thread_hold >= ( 1 ) && TESTIMONY_DEFAULT_LENGTH != 0 && HiJackEventReportCount < HIJACK_EVENT_REPORT_MAXCOUNT )
        {
        	mHiJackType = HIJACK_SAMPLING;
            try {
                mMd = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
            }
            
            
            // An itg value from the QProxy is the expected MD5. The main page records that its
            // QProxy host supplied one. A SUBMAIN resource whose page got none from that host is
            // classed HIJACK_IFRAME_ONLY and later reports the page's evidence.
            boolean digest = hasITGvalue(header);
            
            if( digest == true )
            {
                if( loadlistener != null && isMainResource() && !isPrefetchAnchorResource && mQProxyHost != null )
                {
    		    	loadlistener.getFrame().setMainResourceHasMd5Value( mQProxyHost.getHostName() );
                }else if(  loadlistener != null && loadlistener.getResourceType() == BrowserFrame.ResourceRequestType_SUBMAIN && mQProxyHost != null && 
                           !loadlistener.getFrame().getMainResourceHasMd5Value(mQProxyHost.getHostName()) )
                {
        			if (MttLog.isEnableLog()) {
        				MttLog.d("anti-hijack", "mHiJackType = HIJACK_IFRAME_ONLY url=" + url);
        			}  
    		    	mHiJackType = HIJACK_IFRAME_ONLY;
                }
            }
        }
        
        // mHiJackType = HIJACK_NO_PROXY_FLAG
        if( isMainResource() && mIsUsingQProxy && header.getHeaderByName("Q-Proxy-Flag") == null && loadlistener != null && mHiJackType == HIJACK_SAMPLING )
        {
            // A sampled main page loaded through the QProxy without a Q-Proxy-Flag response header
            // is classed as HIJACK_NO_PROXY_FLAG.
            mHiJackType = HIJACK_NO_PROXY_FLAG;
			if (MttLog.isEnableLog()) {
				MttLog.d("anti-hijack", "mHiJackType == HIJACK_NO_PROXY_FLAG ? " + (mHiJackType == HIJACK_NO_PROXY_FLAG) + " url=" + url);
			}
        }
            
        /* PerformanceStatistics */
        String proxyData = header.getHeaderByName(q_proxy_data);
        if (proxyData == null) {
        	proxyData = "";
        }
        
        sProxyData = proxyData;
        if (sProxyData.length() != 0) {
            String[] parts = sProxyData.split(";");
            if (parts.length >= 1) {
            	qProxyServerProcessingTimeCost = parts[0]; // Q-Proxy-Data取第一个字段，代表qproxy服务器耗时的毫秒数
            }
        }
        
        if (MttLog.isEnableLog()) {
        	if (MttLog.isEnableLog()) {
	            Header headerRef = mHttpRequest.getFirstHeader("Referer");
	            String refererUrl = "";
	            if (headerRef != null) {
	                refererUrl = headerRef.getValue();
	            }
	            String s = (mIsUsingQProxy ? getQProxyHost() : "");
	            MttLog.d("===>>>performance stat. url: " + getUrl()
	                + ", dnsTime:" + dnsTime + ", connectTime:" + connectTime + ",sendTime:" + sendTime
	                + ", waitRspTime:" + waitRspTime + ", iRecvRspTime:" + recvTime
	                + ", receivedBytes:" + receivedBytes + ", statusCode:" + statusCode
	                + ", mimeType:" + mMimeType
	                + ", proxyIP: " + s
	                + ", isMainResource: " + isMainResource
	                + ", refererUrl: " + refererUrl);
        	}
        	else {
        		MttLog.d("======readResponse Status,"
    	            + " costTime=" + waitRspTime
    	            + ", statusCode=" + statusCode 
    	            + ", url=" + getUrl());
        	}
        }
        
        // QProxy errors of 500 and above end here; the custom codes 802, 803 and 805 fall in this
        // range. Blacklist and safe-app handling run and metrics are reported. The status is
        // returned without calling the handler, reading the body, or calling reset and complete.
        if (statusCode >= 500 && mIsUsingQProxy) {
            handleQProxyBlackList(statusCode, header);
            handleSafeAppUrl(statusCode, header);
            
            sentBytes = httpClientConnection.getMetrics().getSentBytesCount(); 
            receivedBytes = httpClientConnection.getMetrics().getReceivedBytesCount();
            this.statusCode = statusCode;            
            
            reportData();
            
            if (WebSettings.isAllowTraceForBE) {
                String tmpStr = header.getHeaderByName(Q_HEADER_FORBE);
                if (qProxyServerProcessingTimeCost != null) {
                	tmpStr += ";server-cost=" + qProxyServerProcessingTimeCost;
                }
                if (tmpStr == null) {
                	tmpStr = "";
                }
                MttTraceEvent.begin(4, "Request.readResponseBE", tmpStr);
                MttTraceEvent.end(4, "Request.readResponseBE");
            }
                
            MttTraceEvent.end(4, "Request.readResponse");            
            return statusCode;
        }
        
        // A NORMAL main resource that started on the QProxy but is now direct tells the service
        // which host and port failed, using the APN captured at construction.
        if (isMainResource() && !isUsingQProxy() && hasFormerlyUsedQProxy() && mRequestType == RequestType.NORMAL) {
	        SmttServiceProxy.getInstance().notifyQProxyFailHandler(mApn, getQProxyHostPort());
        }
        
        // Parse the headers.
        boolean isAdResource = false;
        if (isUsingQProxy()) {
            // Q-Header in a QProxy response is the mask of headers the QProxy now caches. A
            // non-numeric value propagates as NumberFormatException.
            String cacheField = header.getQHeader();
            if (cacheField != null && cacheField.length() > 0) {
                try {
                    setOmitHeaderField(Integer.parseInt(cacheField));
                } catch (NumberFormatException ec) {
                	throw ec;
                }
            }
            // A q-redirect value from the QProxy may change the URL the listener records.
            if (header.getQRedirect() != null && loadlistener != null) {
                loadlistener.setUrlMayChangedbyQRedirect(header.getQRedirect());
            }
           
            if (WebSettings.isAllowTraceForBE) {
                String tmpStr = header.getHeaderByName(Q_HEADER_FORBE);
                if (qProxyServerProcessingTimeCost != null) {
                	tmpStr += ";server-cost=" + qProxyServerProcessingTimeCost;
                }
                if (tmpStr == null) {
                	tmpStr = "";
                }
                MttTraceEvent.begin(4, "Request.readResponseBE", tmpStr);
                MttTraceEvent.end(4, "Request.readResponseBE");
            }

            // A backend block marks the listener and turns this response into an ad failure below.
            if (header.getIsBlockByBackend() && loadlistener != null) {
                if (MttLog.isEnableLog()) {
                    MttLog.d("adblock", "at readResponse block by back end url=" + url);
                }
                loadlistener.setBlockedByBackend(true);
                isAdResource = true;
            }
        }
        else {
            if (isMainResource() && header.getQRedirect() != null) {
                // Direct main-resource responses have q-redirect cleared, so it is not acted on
                // when the QProxy is not involved.
                header.setHeader("q-redirect", null);
            }
        }
            
        ProtocolVersion v = statusLine.getProtocolVersion();
        
        MttTraceEvent.begin(4, "Request.mEventHandler.status", getUrl());        
        mEventHandler.status(v.getMajor(), v.getMinor(), statusCode, statusLine.getReasonPhrase());
        MttTraceEvent.end(4, "Request.mEventHandler.status");
                
        MttTraceEvent.begin(4, "Request.mEventHandler.headers", getUrl());     
        mEventHandler.headers(header);
        MttTraceEvent.end(4, "Request.mEventHandler.headers");        
        
        // A blocked resource is failed with error -18 after status and headers were delivered. The
        // connection may persist only when the body length is zero, since the body is left unread.
        if (isAdResource) {
            mEventHandler.error(-18, null);
            reset();
            httpClientConnection.reset();
            complete();
            if (header.getContentLength() == 0) {
                mConnection.setCanPersist(null, statusLine.getProtocolVersion(),
                        header.getConnectionType());
            }    
            
            MttTraceEvent.end(4, "Request.readResponse");
            
            return -1;
        
        }       
        
        WebView view = null;
        if (loadlistener != null) {
            BrowserFrame frame = loadlistener.getFrame();
            if (frame != null && frame.getWebViewCore() != null) {
                view = frame.getWebViewCore().getWebView();
            }
        }
        
        // The service may take over the response based on its q-need and q-tip headers; then -1 is
        // returned with the body unread.
        boolean handlerd = SmttServiceProxy.getInstance().onReceivedHeaders(getUrl(), 
        		header.getHeaderByName("q-need"), header.getHeaderByName("q-tip"), (IX5WebView) view);
        
        if (handlerd) {
			MttTraceEvent.end(4, "Request.readResponse");
			return -1;
        }
        
        HttpEntity entity = null;
        // HEAD requests and 1xx, 204 and 304 replies have no body; entity stays null and only the
        // bookkeeping below runs.
        if (canResponseHaveBody(mHttpRequest, statusCode)) {
        	entity = httpClientConnection.receiveResponseEntity(
                    header, false, isflow, rsaDesKey);
        }
        
        // Byte counting for Range resume is kept only when the server advertises Accept-Ranges:
        // bytes.
        boolean supportPartialContent = "bytes".equalsIgnoreCase(header.getAcceptRanges());
        if (entity != null) {
        	ByteArrayBuffer dataBuf = null;
        	mTestimony = null;
        	
            InputStream is = entity.getContent();
            Header contentEncoding = entity.getContentEncoding();
            InputStream nis = null;
            byte[] buf = null;
            
			// In flow mode with an identity stream, up to N bytes are read, N being the length of
			// getRSABytes(), and each is XORed with the byte at the same index. Example with N=16:
			// reads of 10 then 6 bytes restore indexes 0-9, then 10-15. The restored bytes are
			// replayed ahead of the rest of the input, which is then parsed as chunked.
			if (isflow && is instanceof IdentityInputStream) {
				if (MttLog.isEnableLog()) {
					MttLog.d("PostEncrypt",
							"Chunked in flow way need to decoded the first 16 bytes");
				}
				byte[] mBufBackup = new byte[PostEncryption.getInstance().getRSABytes().length];

				int decryptLen = 0;
				int decryptCount = 0;
				byte[] mDecryptBytes = PostEncryption.getInstance().getRSABytes();
				int restorationNumberBackup = mDecryptBytes.length;
				int restorationNumber = restorationNumberBackup;
				ByteArrayInputStream bais = null;
				while (restorationNumber > 0 && decryptLen != -1) {

					if (MttLog.isEnableLog()) {
						MttLog.d("PostEncrypt",
								"Decoded the first 16bytes restorationNumber=" + restorationNumber
										+ " decryptLen=" + decryptLen);
					}
					decryptLen = is.read(mBufBackup, decryptCount, mBufBackup.length - decryptCount);
					if (decryptLen != -1) {
						decryptCount += decryptLen;
					}
					if (restorationNumber > 0) {
						int needToBeHandled = 0;
						if (restorationNumber > decryptLen) {
							needToBeHandled = decryptLen;
						} else {
							needToBeHandled = restorationNumber;
						}
						int jump = restorationNumberBackup - restorationNumber;
						for (int i = 0; i < needToBeHandled; i++) {
							mBufBackup[jump + i] ^= mDecryptBytes[jump + i];
						}
						restorationNumber = (restorationNumber - needToBeHandled);
					}

					if (MttLog.isEnableLog()) {
						MttLog.d("PostEncrypt",
								"Decoded the first 16bytes restorationNumber=" + restorationNumber
										+ " decryptLen=" + decryptLen);
					}
				}
				bais = new ByteArrayInputStream(mBufBackup, 0, decryptCount);
				BasicHttpEntity basicEntity = (BasicHttpEntity) entity;
				basicEntity.setContent(new ChunkedInputStream(new TencentDecodedSessionInputBuffer(
						httpClientConnection.getInbuffer(), bais)));
				is = basicEntity.getContent();
			}
            
            int len = 0, count = 0;
            boolean isGzipResponse = false;
            long contentLen = entity.getContentLength();
            
            try {
                // Check if it is a compressed stream.
                if (innerHeadersParseResult != null) {
                	// The inner stream replays body bytes already read during header parsing.
                	// isGip reports gzip only when its source is a GZIPInputStream.
                	nis = innerHeadersParseResult; // for inner header.
                	if (innerHeadersParseResult.isGip()) {
                 		isGzipResponse = true;
                	}
                }
                else {
                    // Decoder choice: gzip or deflate Content-Encoding, a TencentDecodeInputStream
                    // (gunzipped), or flow mode with ce=gzip; anything else is read raw. Any gzip
                    // choice disables the length-based end check below.
                    if (contentEncoding != null
                            && contentEncoding.getValue().equals("gzip")) {
                        nis = new GZIPInputStream(is);
                        isGzipResponse = true;
                    } else if (contentEncoding != null
                            && contentEncoding.getValue().equals("deflate")) {
                        // deflate is read as raw deflate (nowrap), without a zlib header.
                        nis = new InflaterInputStream(is, new Inflater(true));
                        isGzipResponse = true;
                    } else if (is instanceof TencentDecodeInputStream) {
                        nis = new GZIPInputStream(is);
                        isGzipResponse = true;
                    } else if ((isflow && makeSureIsGzip(header))) {
                        nis = new GZIPInputStream(is);
                        isGzipResponse = true;
                   } else {
                        nis = is;
                    }            	
                }
                
                int lowWater;
                buf = mConnection.getBuf();
                // Chunks are collected in the connection's buffer up to lowWater before they go to
                // the handler. For example, an 8192-byte buffer starts at 2048 on mobile networks
                // and at 4096 on Wi-Fi.
                lowWater = buf.length / 4; // 一般水平是所有可用buf数的25%
                
                if (Apn.isNetworkWifi()) {            	
                    lowWater = buf.length / 2;
                }
                
                int uiTimes = 0;
                
                while (len != -1) {
                	
                    // Reads fill the buffer after any held-back bytes. A flush happens before
                    // count can exceed lowWater, and lowWater never exceeds the buffer size, so
                    // count stays within the buffer.
                    len = nis.read(buf, count, buf.length - count);
                    
                    if (len != -1) {
                        count += len;
                        
                        this.recvContentLen += len;
                        if (supportPartialContent) {
                			mReceivedBytes += len; // update received bytes
                		}
                    }
                    
                    // 数据量太少时先不发给native.
                    boolean holdBack = len != -1 &&
                    	count < lowWater &&
                    	(isGzipResponse || count <= 0 || contentLen <= 0 || recvContentLen < contentLen) &&
                    	recvContentLen >= 1;
                    
                    // Data is held back while the stream is open, fewer than lowWater bytes are
                    // pending and the body is not known to be complete. A plain body with a known
                    // length therefore flushes its last bytes as soon as recvContentLen reaches
                    // Content-Length.
                    if (!holdBack) {
                        if (MttLog.isEnableSaveHttpToFile()) {
                        	if (dataBuf == null) {
                        		dataBuf = new ByteArrayBuffer((int)contentLen + 1);                    		
                        	}
                        	dataBuf.append(buf, 0, count);
                        }
                        
                        if (mMd != null) {
                        	if (mTestimony == null) {
                        		// Evidence starts with all headers except cookies, cut to
                        		// TESTIMONY_DEFAULT_LENGTH. Body text then fills the gap: with
                        		// length 1024 and 300 header characters, the first flush adds 724
                        		// body bytes.
                        		mTestimony = new StringBuilder();
                           		mTestimonyLength = 0;
                           		String headerString = header.getAllHeadersExceptCookie();
                           		if (headerString.length() > TESTIMONY_DEFAULT_LENGTH) {
                           			mTestimony.append(headerString.substring(0, TESTIMONY_DEFAULT_LENGTH));
                           			mTestimonyLength = TESTIMONY_DEFAULT_LENGTH;
                           		} else {
                           			mTestimony.append(headerString);
                           			mTestimonyLength += headerString.length();
                           		}                    		
                        	}
                        	mMd.update(buf, 0, count);
                        	int gap = TESTIMONY_DEFAULT_LENGTH - mTestimonyLength;
                        	if (gap > 0) {
                        		int i = count >= gap ? gap : count;
                        		mTestimonyLength += i;
                        		mTestimony.append(new String(buf, 0, i));
                        	}
                        }
                        
                        // The buffer is refilled from offset 0 after each data() call.
                        mEventHandler.data(buf, count);
                        count = 0;

                        // Flush thresholds step up after 4 and 8 flushes off Wi-Fi (1/4, then 1/2,
                        // then the full buffer), and after 4 flushes on Wi-Fi (1/2, then the full
                        // buffer). Later chunks are therefore larger and fewer.
                        ++uiTimes;
                        if (!Apn.isNetworkWifi()) {
                            // 非wifi环境下, 采用从 1/4 --> 1/2 --> max 的阶梯调用UI线程.
                            if (uiTimes == 4) {
                                lowWater = buf.length / 2;
                            } else if (uiTimes == 8) {
                                lowWater = buf.length;
                            }
                        } else {
                            // wifi的网络状况下, 采用从 1/2 --> max 两级阶梯调用UI线程.
                            if (uiTimes == 4) {
                                lowWater = buf.length;
                            }
                        }
                    }

                    // The loop ends at end of stream, or for non-gzip bodies once Content-Length
                    // decoded bytes were read. Gzip bodies cannot use the length check, because
                    // recvContentLen counts decompressed bytes.
                    if (len == -1 || (!isGzipResponse && contentLen > 0 && recvContentLen >= contentLen)) {
                    	recvTime = Utilities.getMilliTimeTicks() - httpClientConnection.beginReadTime;
                    	
                    	if (MttLog.isEnableLog()) { 
                    		long finishReadTime = Utilities.getMilliTimeTicks() - httpClientConnection.beginReadTime;
                    		long totalBytes = httpClientConnection.getMetrics().getSentBytesCount()
                    		    + httpClientConnection.getMetrics().getReceivedBytesCount();
                    		String strSpeed = String.valueOf((float) (totalBytes / ((float) finishReadTime * 1.024)));
	                    	int i = (strSpeed.indexOf('.') + 3 < strSpeed.length()) ? strSpeed.indexOf('.') + 3 : strSpeed.length();
	                        MttLog.d("======readResponse finished,"
	                            + " totalLen=" + totalBytes
	                            + ", costTime=" + finishReadTime
	                            + ", speed=" + strSpeed.substring(0, i) + "K/S"
	                            + ", isGzip=" + isGzipResponse
	                            + ", url=" + getUrl());
                    	}
                    	
                    	break;
                    }
                }
            } catch (EOFException e) { // en case of not received Content-Length for Gzip data.
            	if (httpClientConnection.beginReadTime != 0)
            		recvTime = Utilities.getMilliTimeTicks() - httpClientConnection.beginReadTime;
            	
                exceptionPhase = EXCEPTION_WHEN_RECV;
                
                if (MttLog.isEnableLog()) { 
                	MttLog.d("======readResponse fail,"
        	            + " totalLen=" + (httpClientConnection.getMetrics().getSentBytesCount()
        	                + httpClientConnection.getMetrics().getReceivedBytesCount())
        	            + ", isGzip=" + isGzipResponse
        	       	    + ", url=" + getUrl()
        	       	    + ", EOFException: " + e.toString());
                }
                
                if (MttLog.isEnableSaveHttpToFile()) { 
	            	if (dataBuf == null) {
	            		dataBuf = new ByteArrayBuffer((int)contentLen + 1);                    		
	            	}
	            	dataBuf.append(buf, 0, count);
                }
                
                // Bytes still held back are flushed before the response is finished normally.
                if (count > 0) {
                    mEventHandler.data(buf, count);
                }
            } catch (IOException e) {
            	if (httpClientConnection.beginReadTime != 0)
            		recvTime = Utilities.getMilliTimeTicks() - httpClientConnection.beginReadTime;
            	
            	exceptionPhase = EXCEPTION_WHEN_RECV;
            	
                if (MttLog.isEnableLog()) { 
                	MttLog.d("======readResponse fail,IOException:"
        	            + " totalLen=" + (httpClientConnection.getMetrics().getSentBytesCount()
        	                + httpClientConnection.getMetrics().getReceivedBytesCount())
        	            + ", isGzip=" + isGzipResponse
        	       	    + ", url=" + getUrl()
        	       	    + ", IOException: " + e.toString());                	
                }
                
                if (MttLog.isEnableSaveHttpToFile() && dataBuf != null) { 
                	dataBuf.append(buf, 0, count);
                }
                
                // For 200 and 206: with Range support, pending bytes are flushed and the error
                // rethrown so a resume starts after them. A CRC mismatch flushes pending bytes and
                // finishes normally. Other errors are rethrown. For other status codes the error
                // is swallowed and the response finishes with what was delivered.
                if(statusCode == 200 || statusCode == 206){
            		if(supportPartialContent && count > 0){
                        mEventHandler.data(buf, count); // 再发给UI线程，避免可以断开不可重连情况下该段数据丢失掉
            			throw e;
            		}
            		if(e.toString().contains("CRC mismatch")) { // 服务器有可能在GZIP压缩的流中间就断开 出现CRC mismatch错误
            		    // 此时仍然有完好的数据需要发给native
            		    MttLog.d("======readResponse fail IOException: has CRC mismatch error still send data to native layer count="+count);
	                    if (count > 0) {              
	                        mEventHandler.data(buf, count);
	                    }            		    
            		} else {
            		    throw e;
            		}
                }
            } finally {
                // The decoder, and through it the entity stream, is closed on every path out of
                // the loop.
                if (nis != null) {
                    nis.close();
                }
            }
            
            // The MD5 is finalized only for a fully received body. A sampled main page with no
            // expected MD5 stores its evidence on the frame for HIJACK_IFRAME_ONLY sub-frames, and
            // a differing MD5 is classed HIJACK_MD5_MISMATCH.
            if (mMd != null && exceptionPhase == EXCEPTION_WHEN_NONE ) {
            	ResourceCaculateMD5 = PostEncryption.bytesToHex(mMd.digest());
            	
            	if(IsTheUserChosen >= ( 1 ) && mTestimony != null && ResourceReceivedMD5 == null && isMainResource && !isPrefetchAnchorResource )
            	{
            		loadlistener.getFrame().setMainResourceProof(mTestimony.toString());
            	}
            	
                if( ResourceReceivedMD5 != null && !ResourceCaculateMD5.equals(ResourceReceivedMD5) )
                {
                	if (MttLog.isEnableLog()) {
                		MttLog.d("anti-hijack", "mHiJackType = HIJACK_MD5_MISMATCH url=" + url);
                	}    
                	
                	mHiJackType = HIJACK_MD5_MISMATCH;
                }
            }
            
            // Debug capture of the whole body to a file, done only when saving HTTP data is
            // enabled.
            if (MttLog.isEnableSaveHttpToFile() && dataBuf != null && dataBuf.length() > 0) {
            	byte[] data = dataBuf.toByteArray();
            	FileUtils.saveUrlData(getUrl(), data, 0, data.length);
			}
        }
        
        if( mRequestType == RequestType.NORMAL )
        	WIFILoginVerify(statusCode, header);
        
        // response consumed, do some bookkeeping. 
        mConnection.setCanPersist(entity, statusLine.getProtocolVersion(),
                header.getConnectionType());
        // Persistence is decided after the body is consumed. The listener then gets the decoded
        // length, and endData closes its data stream.
        if (loadlistener != null) {
            loadlistener.setReceivedContentLength(recvContentLen);
        }
        mEventHandler.endData();
       
        if (entity != null && entity.getContentType() != null) {
            setMimeType(entity.getContentType().getValue());
        }
        
        {
        	sentBytes = httpClientConnection.getMetrics().getSentBytesCount(); 
        	receivedBytes = httpClientConnection.getMetrics().getReceivedBytesCount();
        	this.statusCode = statusCode;
        	
        	// A reduce-length value from the response is stored for metrics; the short rl form
        	// wins when present.
        	String reduceFlow = header.getHeaderByName(Q_REDUCE_LENGTH);
        	
        	String reduceFlowV2 = header.getHeaderByName(Q_REDUCE_LENGTH_V2);
        	if (!StringUtil.isEmpty(reduceFlowV2)) {
        	    // 优先使用v2
        	    reduceFlow = reduceFlowV2;
        	}
        	
        	mMetricsSaved = reduceFlow;

        	if( mRequestType == RequestType.NORMAL )
        		reportData();
            
        	// reset clears per-attempt state for a possible re-send, and complete wakes any thread
        	// blocked in waitUntilComplete.
        	reset();
            httpClientConnection.reset();
            complete();
        }
        
        MttTraceEvent.end(4, "Request.readResponse");
        
        return statusCode;
    }

    private InnerHeaderParsingInputStream tryParseInnerHeaders(AndroidHttpClientConnection conn,
            Headers headers, StatusLine statusLine, Headers originHeader) throws IOException {
        // Applies only to a 200 octet-stream reply to a request sent through the QProxy with a
        // system proxy, which is the case repackRequestAsPost wraps. The body is read through a
        // decoder, and an inner status line and header block are parsed from its start. The result
        // replays any unread body bytes.
        if (statusLine.getStatusCode() == 200
                && originHeader.getContentType() != null
                && originHeader.getContentType().equalsIgnoreCase("application/octet-stream")
                && this.isUsingQProxy() == true
                && mProxyHost != null) {
            boolean hasBody = canResponseHaveBody(mHttpRequest, statusLine.getStatusCode());
            if (hasBody) {
                HttpEntity entity = conn.receiveResponseEntity(originHeader, false, false,
                        this.rsaDesKey);

                if (entity != null) {
                    InputStream nis = null;
                    InputStream is = entity.getContent();

                    Header contentEncoding = entity.getContentEncoding();

                    try {
                        if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
                            nis = new GZIPInputStream(is);
                        } else if (contentEncoding != null
                                && contentEncoding.getValue().equals("deflate")) {
                            nis = new InflaterInputStream(is, new Inflater(true));
                        } else if (is instanceof TencentDecodeInputStream) {
                            nis = new GZIPInputStream(is);
                        } else {
                            nis = is;
                        }

                        int len = 0, count = 0;
                        int consumedBytesWhenTrying = 0;

                        byte[] buf = mConnection.getBuf();
                        boolean bRecognized = false;
                        StatusLine sl = null;

                        while (len != -1) {
                            len = nis.read(buf, count, buf.length - count);

                            if (len <= 0) {
                                break;
                            }
                            count += len;

                            if (!bRecognized) {
                                // The first up-to-128 bytes must start with "HTTP/1." to count as
                                // an inner response. Once more than 128 bytes lack it, the body is
                                // returned for replay with no status line, and the outer status
                                // stays in force.
                                String s = new String(buf, 0, (count < 128) ? count : 128, "UTF-8");
                                if (s.startsWith("HTTP/1.")) {
                                    bRecognized = true;
                                } else if (count > 128) {
                                    byte[] leftData = new byte[count];
                                    System.arraycopy(buf, 0, leftData, 0, count);

                                    return new InnerHeaderParsingInputStream(nis, leftData, null);
                                }
                            }

                            // Waits until a full first line is buffered; that line is parsed as
                            // the inner status line.
                            PickupLineResult newLine = getLineFromBytes(buf, consumedBytesWhenTrying, count - consumedBytesWhenTrying);
                            if (newLine == null) {
                                continue;
                            }
                            consumedBytesWhenTrying += newLine.mConsumedBytes;

                            // the first line is the status line
                            CharArrayBuffer current = new CharArrayBuffer(64);
                            current.append(newLine.mLineData, 0, newLine.mLineData.length);
                            sl = BasicLineParser.DEFAULT.parseStatusLine(current, 
                                    new ParserCursor(0, current.length()));
                            CharArrayBuffer previous = null;
                            
                            // Reads header lines until a blank line or end of input, reading more
                            // into the buffer whenever no complete line is buffered yet.
                            while (true) {
                                if (current == null) {
                                    current = new CharArrayBuffer(64);
                                } else {
                                    current.clear();
                                }

                            	newLine = getLineFromBytes(buf, consumedBytesWhenTrying, count - consumedBytesWhenTrying);
                            	                            	
                                if (newLine == null) {
                                    int l = nis.read(buf, count, buf.length - count);

                                    if (l > 0) {
                                        count += l;
                                        continue;
                                    } else {
                                        break;
                                    }
                                } else if (newLine.mLineData == null || newLine.mLineData.length == 0) {
                                    consumedBytesWhenTrying += newLine.mConsumedBytes;
                                    break;
                                } else {
                                	consumedBytesWhenTrying += newLine.mConsumedBytes;
                                }
                                
                                current.append(newLine.mLineData, 0, newLine.mLineData.length);

                                // A line starting with a space or tab continues the previous
                                // header and is joined with one space after its leading whitespace
                                // is stripped. Any other line completes the previous header and
                                // starts a new one.
                                if (previous == null
                                        || (current.charAt(0) != ' ' && current.charAt(0) != '\t')) {
                                    if (previous != null) {
                                        headers.parseHeader(previous);
                                    }
                                    previous = current;
                                    current = null;
                                } else {
                                    int start;
                                    final int length = current.length();
                                    // we have continuation folded header
                                    // so append value, skipping the LWS
                                    for (start = 0; start < length; start++) {
                                        final char ch = current.charAt(start);
                                        if (ch != ' ' && ch != '\t') {
                                            break;
                                        }
                                    }
                                    // A folded header longer than 1024 characters aborts parsing
                                    // with an IOException.
                                    if (previous.length() + 1 + current.length() - start > 1024) {
                                        throw new IOException("Maximum line length limit exceeded");
                                    }
                                    previous.append(' ');
                                    previous.append(current, start, current.length() - start);
                                }
                            }

                            if (previous != null) {
                                headers.parseHeader(previous);
                            }
                            break;
                        }

                        // Bytes read past the blank line belong to the body and are handed to the
                        // replay stream, so no body data is lost.
                        byte[] leftData = new byte[count - consumedBytesWhenTrying];

                        System.arraycopy(buf, consumedBytesWhenTrying, leftData, 0, count - consumedBytesWhenTrying);

                        return new InnerHeaderParsingInputStream(nis, leftData, sl);

                    } catch (Exception e) {
                        // Any failure closes the decoder and surfaces as IOException, which
                        // readResponse records as a WAIT-phase failure.
                        e.printStackTrace();

                        if (nis != null) {
                            nis.close();
                        }

                        throw new IOException(
                                "exception when trying to parse inner headers from body.");
                    }
                }
            }
        }

        return null;
    }

    private InnerHeaderParsingInputStream tryParsePostResponseHeaders(AndroidHttpClientConnection conn, Headers headers, StatusLine statusLine, Headers originHeader) throws IOException {
    	
    	
        // Same parsing as tryParseInnerHeaders for replies to an encrypted request. Here the
        // entity is received with decryption turned on, any content type qualifies, and no system
        // proxy is required.
        if (this.isEncryptedRequest && this.isUsingQProxy() && 
        		statusLine.getStatusCode() == 200 && originHeader.getContentType() != null) {
        	
            boolean shouldDecryptResponse = true;
            boolean hasBody = canResponseHaveBody(mHttpRequest, statusLine.getStatusCode());
            
            if (hasBody) {
                HttpEntity entity = conn.receiveResponseEntity(originHeader, shouldDecryptResponse, false, this.rsaDesKey);
            
                if (entity != null) {
                	
                    InputStream nis = null;
                    InputStream is = entity.getContent();
                    
                    Header contentEncoding = entity.getContentEncoding();
                    
                    try {
                        if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
                            nis = new GZIPInputStream(is);
                        } else if (contentEncoding != null && contentEncoding.getValue().equals("deflate")) {
                            nis = new InflaterInputStream(is, new Inflater(true));
                        } else if (is instanceof TencentDecodeInputStream) {
                            nis = new GZIPInputStream(is);
                        } else {
                            nis = is;
                        }
                        
                        int len = 0, count = 0;
                        int consumedBytesWhenTrying = 0;
                        
                        byte[] buf = mConnection.getBuf();
                        boolean bRecognized = false;
                        StatusLine sl = null;
                        
                        while (len != -1) {
                        	
                            len = nis.read(buf, count, buf.length - count);
                            
                            if (len <= 0) {
                                break;
                            }
                            count += len;
                            
                            if (!bRecognized) {
                                String s = new String(buf, 0, (count < 128) ? count : 128 , "UTF-8");
                            	
                                if (s.startsWith("HTTP/1.")) {
                                    bRecognized = true;
                                } else if (count > 128) {
                                    byte[] leftData = new byte[count];
                                    
                                    System.arraycopy(buf, 0, leftData, 0, count);
                                    
                                    return new InnerHeaderParsingInputStream(nis, leftData, null);
                                }
                            }
                            
                            PickupLineResult newLine = getLineFromBytes(buf, consumedBytesWhenTrying , count - consumedBytesWhenTrying);
                            if (newLine == null) {
                                continue;
                            }
                            consumedBytesWhenTrying += newLine.mConsumedBytes;
                            
                            // the first line is the status line
                            CharArrayBuffer current = new CharArrayBuffer(64);
                            current.append(newLine.mLineData, 0, newLine.mLineData.length);
                            sl = BasicLineParser.DEFAULT.parseStatusLine(current, 
                                    new ParserCursor(0, current.length()));
                            CharArrayBuffer previous = null;
                            
                            while (true) {
                                if (current == null) {
                                    current = new CharArrayBuffer(64);
                                } else {
                                    current.clear();
                                }
                                
                                newLine = getLineFromBytes(buf, consumedBytesWhenTrying , count - consumedBytesWhenTrying);
                                
                                if (newLine == null) {
                                    int l = nis.read(buf, count, buf.length - count);
                                    
                                    if (l > 0) {
                                        count += l;
                                        continue;
                                    } else {
                                        break;
                                    }
                                } else if (newLine.mLineData == null || newLine.mLineData.length == 0) {
                                    consumedBytesWhenTrying += newLine.mConsumedBytes;
                                    break;
                                } else {
                                    consumedBytesWhenTrying += newLine.mConsumedBytes;                                	
                                }
                                
                               	current.append(newLine.mLineData, 0, newLine.mLineData.length);
                               	
                                if (previous == null
                                        || (current.charAt(0) != ' ' && current.charAt(0) != '\t')) {
                                    if (previous != null) {
                                        headers.parseHeader(previous);
                                    }
                                    previous = current;
                                    current = null;
                                } else {
                                    int start;
                                    final int length = current.length();
                                    // we have continuation folded header
                                    // so append value, skipping the LWS
                                    for (start = 0; start < length; start++) {
                                        final char ch = current.charAt(start);
                                        if (ch != ' ' && ch != '\t') {
                                            break;
                                        }
                                    }
                                    if (previous.length() + 1 + current.length() - start > 1024) {
                                        throw new IOException("Maximum line length limit exceeded");
                                    }
                                    previous.append(' ');
                                    previous.append(current, start, current.length() - start);
                                }
                            }
                            
                            if (previous != null) {
                                headers.parseHeader(previous);
                            }
                            break;
                        }
                        
                        byte[] leftData = new byte[count - consumedBytesWhenTrying];
                        
                        System.arraycopy(buf, consumedBytesWhenTrying , leftData, 0, count - consumedBytesWhenTrying);
                        
                        return new InnerHeaderParsingInputStream(nis, leftData, sl);
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (nis != null) {
                            nis.close();
                        }
                        
                        throw new IOException("exception when trying to parse inner headers from body.");
                    }
                }
            }
        }
        
        return null;
    }
    
    private static PickupLineResult getLineFromBytes(byte[] array, int offset, int len) throws UnsupportedEncodingException {
        // Scans len bytes from offset up to the first '\n', skipping '\r'. It returns null when no
        // '\n' is found. Example: "Ab\r\nC" gives line "Ab" with 4 bytes consumed, and "\r\n"
        // gives an empty line with 2 consumed, which marks the end of headers. Bytes are widened
        // to chars one to one.
        ByteArrayBuffer cb = new ByteArrayBuffer(64);
        int i = 0;
        boolean foundLine = false;
        
        while (i < len) {
            if (array[i + offset] == '\r') {
                ++i;
            } else if (array[i + offset] == '\n') {
            	++i;
                foundLine = true;
                break;
            } else {
                cb.append(array[i + offset]);
                ++i;
            }
        }
        
        PickupLineResult result = null;
        
        if (foundLine) {
           CharArrayBuffer previous = new CharArrayBuffer(64);
            
            previous.append(cb.toByteArray(), 0, cb.length());
            
            result = new PickupLineResult();
            result.mLineData = previous.toCharArray();
            result.mConsumedBytes = i;
        }
        
        return result;
    }
    
    /**
     * Holds one line's characters (without CR or LF) and the bytes it used, including the line
     * ending.
     */
    private static class PickupLineResult {
    	public char[] mLineData = null;
    	public int mConsumedBytes = 0;
    }
    
    /**
     * Stream that first serves bytes already read during header parsing and then continues with
     * the source stream; mark and reset are not supported.
     */
    private static class InnerHeaderParsingInputStream extends InputStream {
    	private InputStream mSourceDataInputStream = null;
    	private byte[] mDataReadOutButNotUsed = null;
    	private int mLeftDataUseCursor = 0;
    	private StatusLine mStatusLine = null;
    	
    	private InnerHeaderParsingInputStream() {
    	}
    	
    	public InnerHeaderParsingInputStream(InputStream is, byte[] unhandledData, StatusLine sl) throws IOException {
    		this.mSourceDataInputStream = is;
    		this.mDataReadOutButNotUsed = unhandledData;
    		this.mStatusLine = sl;
    	}
    	
    	public StatusLine getStatusLine() {
    		return mStatusLine;
    	}

    	/**
    	 * Lets readResponse know that the source was gunzipped, so the length-based end check must
    	 * be skipped.
    	 */
    	public boolean isGip() {
    		return mSourceDataInputStream != null && mSourceDataInputStream instanceof GZIPInputStream;
    	}
    	
		@Override
		public void close() throws IOException {
			if (mSourceDataInputStream != null) {
				mSourceDataInputStream.close();
				mSourceDataInputStream = null;
			}
		}

		@Override
		public int available() throws IOException {
			// Leftover bytes plus the source's estimate; 0 from the source once it is closed.
			return (mDataReadOutButNotUsed.length - mLeftDataUseCursor) +
				   (mSourceDataInputStream != null ? mSourceDataInputStream.available() : 0);
		}

		@Override
		public void mark(int readlimit) {
			
		}

		@Override
		public boolean markSupported() {
			return false;
		}

		@Override
		public void reset() {
		}

		@Override
		public long skip(long n) throws IOException {
			// Within the leftover bytes only the cursor moves. Otherwise the rest of the leftover
			// is skipped along with n minus that from the source. Example: 3 left, skip 10, source
			// skips 7, returns 10; if the source skips 0, returns 3.
			if (n < (mDataReadOutButNotUsed.length - mLeftDataUseCursor)) {
				mLeftDataUseCursor += n;
			}
			else {
				int bufSkiped = mDataReadOutButNotUsed.length - mLeftDataUseCursor;
				long streamSkiped = mSourceDataInputStream.skip(n - bufSkiped);
				
				mLeftDataUseCursor = mDataReadOutButNotUsed.length;
				
				if (streamSkiped <= 0) {
					n = bufSkiped > 0 ? bufSkiped : streamSkiped;
				}
				else {
					n = bufSkiped + streamSkiped;
				}
			}
			
			return n;
		}
    	
		@Override
		public int read() throws IOException {
			// Returns leftover bytes as 0-255 values, then the source's result, including its -1
			// at end of stream.
			int readCh = 0;
			
			if (mLeftDataUseCursor < mDataReadOutButNotUsed.length) {
				readCh = mDataReadOutButNotUsed[mLeftDataUseCursor++] & 0xFF;
			}
			else {
				readCh = mSourceDataInputStream.read();
			}
			
			return readCh;
		}
		
		@Override
		public int read(byte[] buf) throws IOException {
			return read(buf, 0, buf.length);
		}

		@Override
		public int read(byte[] buf, int offset, int len) throws IOException {
			// Copies as much leftover as fits, then asks the source for the rest. Example: 5
			// leftover bytes and len 8 copy 5, then read up to 3. If the source is at its end, 5
			// is returned; -1 is returned only when neither gave any byte.
			int dataLenFromBuf = 0;
			
			if (mLeftDataUseCursor < mDataReadOutButNotUsed.length) {
				if ((mDataReadOutButNotUsed.length - mLeftDataUseCursor) < len) {
					 System.arraycopy(mDataReadOutButNotUsed, mLeftDataUseCursor, buf, offset, mDataReadOutButNotUsed.length - mLeftDataUseCursor);
					 dataLenFromBuf = (mDataReadOutButNotUsed.length - mLeftDataUseCursor);
					mLeftDataUseCursor = mDataReadOutButNotUsed.length;
				}
				else {
					 System.arraycopy(mDataReadOutButNotUsed, mLeftDataUseCursor, buf, offset, len);
					 dataLenFromBuf = len;
					mLeftDataUseCursor += len;
				}
			}

			if (dataLenFromBuf < len) {
				 int dataLenFromFile = mSourceDataInputStream.read(buf, offset + dataLenFromBuf, len - dataLenFromBuf);
				 
				 if (dataLenFromFile >= 0 || dataLenFromBuf <= 0) {
					 if (dataLenFromFile < 0 && dataLenFromBuf == 0) {
						 dataLenFromBuf = -1; // if buffer has no data and file has got no data, return -1 to indicate the stream is ended.
					 }
					 else {
						 dataLenFromBuf += dataLenFromFile; 
					 }
				 }
			}
			
			return dataLenFromBuf;
		}
    }

    /**
     * @param statusCode
     * @param header
     */
    public void handleQProxyBlackList(int statusCode, Headers header) {
        // Marks that the QProxy reported a failure, so reportData gives direct reason 56 instead
        // of 8. A main resource also asks ConnectionManager to pre-connect to its url.
        mFormerFailureFromServer = true;
        if (this.isMainResource())
            ConnectionManager.getInstance().preConnect(url, 1);

        // 803 blacklists this URL for the QProxy.
        if (statusCode == 803 /* NS_HttpCode_Require_Scheme_Fallback */) {
            SmttServiceProxy.getInstance().setQProxyBlackUrl(getUrl());
        } else if (statusCode == 805  /* NS_HttpCode_DomainDirect */) {
            // 805 blacklists a domain, taken from Q-Direct-Domain or else the URL's full host.
            String blackDomain = header.getHeaderByName("Q-Direct-Domain");
            
            if (blackDomain == null || blackDomain.length() == 0) {               
                blackDomain = StringUtil.findFullHost(getUrl());
            }
            
            SmttServiceProxy.getInstance().setQProxyBlackDomain(blackDomain);
            
            // 直连的主资源,需要向广告黑名单请求数据
            if (Network.getInstance() != null && isMainResource
                    && !mHost.getSchemeName().equals("https")
                    && !ContextHolder.getInstance().isSdkDevelopMode()
                    && SmttServiceProxy.getInstance().useNewAdBlockOrOld()
                    && SmttServiceProxy.getInstance().isEnableAutoRemoveAds()
                    && AdInfoManager.getInstance().shallRequestAdblockInfo(
                            URLUtil.getHost(getUrl()))) {
                // A direct main page over plain HTTP requests ad-block data in direct mode when
                // the service settings and AdInfoManager allow it for the host.
                Network.getInstance().requestAdInfoInDirectMode(getUrl());
            }
        }
    }

	public void handleSafeAppUrl(int statusCode, Headers header) {
		// Only 802 is handled, and nothing is blacklisted. Fields come from the Q-Proxy response
		// value through findQProxyRespValue, and numbers that fail to parse stay 0.
		if (statusCode == 802/* NS_HttpCode_SafeDownloadedApp */)
		{
			// 此返回码不做Blacklist处理，只做安全App确认
			String resp = header.getQProxyResp();
			if (resp != null) {

				String safeAppUrl = header.findQProxyRespValue("app");
				
				String code = header.findQProxyRespValue("vn");
				int safeAppCode = 0;
				if (code != null && code.length() > 0) {
					try {
						safeAppCode = Integer.parseInt(code);
					} catch (Exception ec) {
					}
				}
				
				
				String downloadPkgName=header.findQProxyRespValue("pkgName");
				String orgVersion=header.findQProxyRespValue("orgVersion");
				String newVersion=header.findQProxyRespValue("newVersion");
				//需要安装的apk类型
				String type = header.findQProxyRespValue("apkType");
				int apkType=0;
				if(!TextUtils.isEmpty(type)){
					try{
						apkType = Integer.parseInt(type);
					}catch(Exception ecp){
						
					}
				}
				String apkswitch = header.findQProxyRespValue("apkSwitch");
				int apkSwitch=0;
				if(!TextUtils.isEmpty(apkswitch))
				{
					try{
						apkSwitch = Integer.parseInt(apkswitch);
					}catch(Exception ecp){
						
					}
				}
				String marketPkgName=header.findQProxyRespValue("marketPkgName");
				String backupApkUrl=header.findQProxyRespValue("backupApkUrl");
				String level = header.findQProxyRespValue("STLevel");
				int downloadSecurityLevle=0;
				if(!TextUtils.isEmpty(level))
				{
					try{
						downloadSecurityLevle = Integer.parseInt(level);
					}catch(Exception ecp){
						
					}
				}
				String apksize=header.findQProxyRespValue("apkSize");
				long safeUrlFileSize=0;
				if(!TextUtils.isEmpty(apksize))
				{
					try{
						safeUrlFileSize = Long.parseLong(apksize);
					}catch(Exception ecp){
						
					}
				}
				
				// The listener is told only when an app url was present and the handler is a
				// LoadListener.
				if (safeAppUrl != null && mEventHandler instanceof LoadListener) {
					LoadListener listener = (LoadListener) mEventHandler;
					listener.setSafeAppUrl(safeAppUrl, safeAppCode,downloadPkgName,orgVersion,newVersion,apkType,apkSwitch,downloadSecurityLevle,marketPkgName,backupApkUrl,safeUrlFileSize);
				}
			}
		}
	}

    public void WIFILoginVerify(int statusCode, Headers header) {
        // On Wi-Fi, a main resource suggests a captive login page in two cases: it fell back from
        // the QProxy and got 302, or it went through the QProxy but the reply lacks Q-Proxy-Flag.
        // The service is then told to expect a login and to check whether the QProxy is reachable.
        if( Apn.isNetworkWifi() && isMainResource && ((mHasFormerlyUsedQProxy && !mIsUsingQProxy && statusCode == 302) || ( mIsUsingQProxy && header.getHeaderByName("Q-Proxy-Flag") == null ) ))
        {
            SmttServiceProxy.getInstance().setNeedWIFILogin(true);
            SmttServiceProxy.getInstance().detectQProxyReachable();
        }
    }
    
    public void failureReport(){
		// Reports the failure as status 900 plus the phase, for example 902 for a connect failure,
		// then restores the real status. Such values always reach reportData's 400-and-above live
		// log, and a main resource also logs its exception once.
		int STATUS_WHEN_CONFRONT_ERROR = 900;
		int statusCodeBackup = statusCode;
		statusCode = STATUS_WHEN_CONFRONT_ERROR + exceptionPhase;
				
		reportData();
		
		// 主资源异常在liveLog输出
		if (errorException != null && isMainResource) {
			
            String log = "[main-err]";
			log += "[apn=" + Apn.getCurrentApnAndNetworkName() + "]";
			log += "[url=" + url + "]";
			log += "[status-code=" + statusCode + "]";
			log += "[proxy-host=" + getQProxyHost() + "]";
			log += "[exception=" + errorException.toString() + "]";
            MttLog.liveLog(log);
            
            errorException = null;
		}
		
		statusCode = statusCodeBackup;
    }
    
    public void reportData() {
        // Builds reports only for NORMAL requests: metrics with the hijack result and optional
        // gzipped evidence, process totals, performance data for tracked pages, and a live log for
        // status 400 and above.
        if( mRequestType == RequestType.NORMAL )
        {
	    	if ( mEventHandler instanceof LoadListener ) {
	            LoadListener listener = (LoadListener) mEventHandler;
	            
	            Header header = mHttpRequest.getFirstHeader("Q-refer");
	            String fromWhere = (header == null ? null : header.getValue());
	            
		        String StringProof = null;
		        
		        // Evidence is this response's text for MD5_MISMATCH and NO_PROXY_FLAG, and the
		        // page's stored text for IFRAME_ONLY.
		        if( mHiJackType != HIJACK_NONE  
		            && mHiJackType != HIJACK_SAMPLING 
		            && mHiJackType != HIJACK_IFRAME_ONLY
		            && mTestimony != null 
		            )
		        {
		        	StringProof = mTestimony.toString();
	
		        }
		        
		        if( mHiJackType == HIJACK_IFRAME_ONLY ){
		        	StringProof = listener.getFrame().getMainResourceProof();
		        	if( MttLog.isEnableLog() ){
		        		MttLog.d("anti-hijack", "mHiJackType == HIJACK_IFRAME_ONLY send the main resource proof. length=" + ((StringProof != null) ? StringProof.length() : 0) );
		        	}
		        }
		        if( StringProof != null )
		        {
		             // Evidence is dropped once the upload cap is reached, or when the probability
		             // is outside 1..10.
		             if( proofUploadCount >= HIJACK_DATA_UPLOAD_PROOF_MAXTIME )
		             {
		            	 StringProof = null;
		             }
		             else
		             {
		                 if( HIJACK_DATA_UPLOAD_PROBABILITY < 1 || HIJACK_DATA_UPLOAD_PROBABILITY > 10 )
		                 {
		            	     StringProof = null;
		                 }
		                 else
		                 {
			        		 // only upload the proof when the random index hits 10
			        		 int index = randomWithRange( HIJACK_DATA_UPLOAD_PROBABILITY , 10 );
			        		 if( MttLog.isEnableLog()  )
			        		 {
			        			 MttLog.d("anti-hijack", "randomWithRange if bingo will send proof index=" + index );
			        		 }
			        		 if( index != 10 )
			        		 {
			        			 StringProof = null;
	                         }
		                 }
		             }
		        }
	        	
		        byte [] ZipProof = null;
				if( StringProof != null && StringProof.length() > 0)
				{
	        		try {
						ZipProof = compress(StringProof.getBytes());
					} catch (IOException e) {
						e.printStackTrace();
						ZipProof = null;
					}
				}
		        
	            MetricsReportData data = new MetricsReportData(getUrl(),
	                       sentBytes, receivedBytes, statusCode,
	                       mMimeType, mIsUsingQProxy, mApn,
	                       mMetricsSaved, fromWhere, isMainResource,
	                       0,
	                       mHiJackType,
	                       mRefererValue,
	                       ZipProof,
	                       ( mQProxyHost != null ? mQProxyHost.getHostName() : null ),
	                       ResourceReceivedMD5,
	                       ResourceCaculateMD5
	                );
	            // Only real hijack results (values above zero) count toward the event cap, and
	            // only those with evidence count toward the upload cap.
	            if( mHiJackType > 0)
	            {
	            	HiJackEventReportCount++;
	            	if( ZipProof != null )
	            	{
	            	    proofUploadCount++;
	            	}
	            }
	            
	            if( MttLog.isEnableLog() )
	            {
	            	MttLog.d("anti-hijack", "url=" + getUrl() + " mHiJackType=" + mHiJackType + " mRefererValue=" + mRefererValue + " ZipProof.size=" + ((ZipProof != null) ? ZipProof.length : 0 ) );
	            }
	            
	            listener.addMetricsReportData(data);
	        }        
	
	        Header header = mHttpRequest.getFirstHeader("Referer");
	        String refererUrl = null;
	        if (header != null) {
	            refererUrl = header.getValue();
	        }
	        
	        long l = sentBytes + receivedBytes;
	        gTotalRequestNum++;
	        gTotalBytes += receivedBytes;
	        String statUrl = "";
	        // A main page without a Referer is tracked by its own url; a sub-resource is tracked
	        // by its Referer; anything else gets an empty tracking URL.
	        if (isMainResource && (refererUrl == null || refererUrl.length() == 0)) {
	            statUrl = url;
	            String baidu = "m.baidu.com";
	            // For the hard-coded search host, the guid parameter is cut off together with the
	            // one separator before it. The search starts at the index equal to that host
	            // string's length.
	            if (statUrl.indexOf(baidu) >= 0) {
	                int index = statUrl.indexOf("guid=", baidu.length());
	                if (index > baidu.length()) { // 去掉 guid 参数及其前面的分隔符
	                    statUrl = url.substring(0, index - 1);
	                }
	            }
	        } else if (!isMainResource && refererUrl != null) {
	            statUrl = refererUrl;
	        }
	       
	        byte proxyTypeFlag = 0;
	        
	        if (SmttServiceProxy.getInstance().isStatReportPage(statUrl)) {
		        
	        	// Only direct requests record the site's IP from the DNS cache; requests through
	        	// any proxy report an empty IP.
	        	if (!mIsUsingQProxy && mProxyHost == null) { // 直连时记录网站IP
		        	sWebSiteIP = DnsManager.getInstance().findIp(mHost.getHostName(), mApn);
		        	if(sWebSiteIP == null)
                        sWebSiteIP = "";
		        }
		        else {
		        	sWebSiteIP = ""; // 代理的情况不统计IP
		        }
	            
	            proxyTypeFlag = RequestQueue.getPageQProxyType(getBelongingWindowID());
	            
	            // A fallback from the QProxy is recorded in the page flag as not finally used,
	            // with reason 56 after a reported QProxy failure and 8 otherwise. A main resource
	            // also stores the flag for its window.
	            if (!mIsUsingQProxy && mHasFormerlyUsedQProxy) {
	                if (mFormerFailureFromServer){
	                    proxyTypeFlag = QProxyPolicies.setFinallyUsedQProxy(proxyTypeFlag, false);
	                    proxyTypeFlag = QProxyPolicies.setDirectReason(proxyTypeFlag, (byte) 56);
	                } else {
	                    proxyTypeFlag = QProxyPolicies.setFinallyUsedQProxy(proxyTypeFlag, false);
	                    proxyTypeFlag = QProxyPolicies.setDirectReason(proxyTypeFlag, (byte) 8);
	                }
	                
	                if (isMainResource()) {
	                    RequestQueue.setPageNotUsingQProxy(getBelongingWindowID(), proxyTypeFlag);
	                }
	            }
	                
	            String dnsProxyIP = "";
	            if (mIsUsingQProxy) {
	            	dnsProxyIP = getQProxyHost();
	            }
	            
	            // Main pages are reported under their tracking URL, and the last value is the
	            // socket's reuse count, or 0 without a recyclable socket.
	            PerformanceReportData performanceReportData =
	                    new PerformanceReportData(isMainResource ? statUrl : getUrl(), refererUrl,
	                            dnsProxyIP,isMainResource,
	                            httpBeginTime, dnsTime, connectTime, waitConnectOverTime, sendTime,
	                            waitRspTime, recvTime, receivedBytes,
	                            statusCode, proxyTypeFlag, sWebSiteIP, sProxyData, mApnNetworkName,
	                            (mConnection == null || mConnection.getSocketBundleForRecycle() == null) ? 0 : mConnection.getSocketBundleForRecycle().getUseCount()
	                     );
	            if( mEventHandler instanceof LoadListener ){
	            	LoadListener listener = (LoadListener) mEventHandler;
	                listener.addPerformanceReportData(performanceReportData);
	            }
	
	            if (MttLog.isEnableLog()) {
	                MttLog.d("===>>>performance stat. url: " + getUrl()
	                        + ", dnsTime:" + dnsTime + ", connectTime:" + connectTime + ",sendTime:" + sendTime
	                        + ", waitRspTime:" + waitRspTime + ", iRecvRspTime:" + recvTime
	                        + ", receivedBytes:" + receivedBytes + ", statusCode:" + statusCode
	                        + ", mimeType:" + mMimeType
	                        + ", proxyIP: " + dnsProxyIP
	                        + ", isMainResource: " + isMainResource
	                        + ", refererUrl: " + refererUrl);
	            }
	        }
	        
	        if (statusCode >= 400) {

	            String log = "[request-abnormal]";
	            log += "[apn=" + Apn.getCurrentApnAndNetworkName() + "]";
	            log += "[url=" + url + "]";
	            log += "[local-proxy-flag=" + proxyTypeFlag + "]";
	            log += "[status-code=" + statusCode + "]";
	            log += "[proxy-host=" + getQProxyHost() + "]";
	            log += (exceptionPhase == EXCEPTION_WHEN_CONNECT) ? ("[connect-time=" + connectTime + "]") : "";
	            
	            MttLog.liveLog(log);
	        }
        }
    }
    
    public static int randomWithRange(int min, int max)
    {
    	// Uniform integer in [min, max], inclusive at both ends; for example, (3, 10) has range 8.
    	int range = (max - min) + 1; 
    	return (int) (Math.random() * range) + min;
    }  
    
    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /**
     * Set loading state.
     * 
     * @param pause True if we want to stop net loading.
     */
    synchronized void setLoadingPaused(boolean pause) {
        // Pausing only sets the flag; resuming also wakes one thread waiting on this object's
        // monitor.
        mLoadingPaused = pause;
        if (!mLoadingPaused) {
            notify();
        }
    }
    
    /**
     * Notify the loader that the request has been cancelled.
     */
    synchronized void cancel() {
        // Unpauses and notifies first, then marks the request cancelled and cancels the
        // connection, ignoring its errors. The method holds the monitor, so the woken thread
        // resumes only after mCancelled is set.
        mLoadingPaused = false;
        notify();
        mCancelled = true;
        try {
            if (mConnection != null) {
                mConnection.cancel();
            }
        } catch (Exception ex) {
            // nope
        }
    }

    void setConnection(Connection connection) {
        mConnection = connection;
    	// A NORMAL direct main resource asks the handler for a security-level check when its
    	// connection is assigned.
    	if (isMainResource && !isUsingQProxy() && mRequestType == RequestType.NORMAL ) {
    		mEventHandler.checkSecurityLevel(1);
    	}
    }

    String getHostPort() {
        // The port is written only when it differs from the scheme default: http on 8080 gives
        // "host:8080", while http on 80 or https on 443 gives just the host.
        String myScheme = mHost.getSchemeName();

        // Some servers do not recognize the host header with a default port
        // (i.e. port 80 for http and port 443 for https).
        int myPort = mHost.getPort();
        if ((myPort != 80 && myScheme.equals("http"))
                || (myPort != 443 && myScheme.equals("https"))) {
            return mHost.toHostString();
        } else {
            return mHost.getHostName();
        }
    }

    String getQProxyHost() {
        return mQProxyHost != null ? mQProxyHost.getHostName() : null;
    }
    
    int getQProxyPort() {
        // Port of the QProxy, or 80 when no QProxy host is set; getQProxyHostPort joins the host
        // and port with ':'.
        return mQProxyHost != null ? mQProxyHost.getPort() : 80;
    }

    String getQProxyHostPort() {
        return getQProxyHost() + ":" + getQProxyPort();
    }
    
    public String getUrl() {
        // Built once and cached, so later changes to mHost or mPath do not change it.
        if (url == null) {
        	url = mHost.getSchemeName() + "://" + getHostPort() + mPath;
        }
        return url;
    }

    String getUri() {
        // Plain HTTP through a system proxy needs an absolute URI in the request line; HTTPS and
        // direct requests use the path alone.
        if (mProxyHost != null && !mHost.getSchemeName().equals("https")) {
            return mHost.getSchemeName() + "://" + getHostPort() + mPath;
        } else {
            return mPath;
        }
    }

    public int getQProxyType() {
        return qProxyType; 
    }

    public int getResourceType() {
    	// 0 for handlers that are not LoadListeners.
    	return mEventHandler instanceof LoadListener ? ((LoadListener)mEventHandler).getResourceType() : 0;
    }

    @Override
    public String toString() {
        return mPath;
    }

    /**
     * Reset the Request. This needs to be called if we need to re-send the
     * Request.
     */
    void reset() {
    	{
    		// Clears per-attempt timings, metrics, encryption state and MD5 state, but keeps the
    		// hijack type and evidence.
    		exceptionPhase = EXCEPTION_WHEN_NONE;
			recvTime = 0;
			waitRspTime = 0;
			sendTime = 0;
			connectTime = 0;
			dnsTime = 0;
			recvContentLen = 0;
			receivedBytes = 0;
			sentBytes = 0;
			statusCode = 0;
			this.mMimeType = "";
			this.isEncryptedRequest = false;
			mMd = null;
			ResourceReceivedMD5 = null;
			
			// Content-Length must go before a re-send, or the HttpCore RequestContent interceptor
			// rejects the request.
			mHttpRequest.removeHeaders("content-length");
			// The body stream is rewound to its mark and attached again as a fresh entity.
			if (mBodyProvider != null) {
				try {
					mBodyProvider.reset();
				} catch (IOException ex) {
					
				}
				setBodyProvider(mBodyProvider, mBodyLength);
			}
			
			// After a partial body, the next attempt asks for the rest. For example, 5000 bytes
			// received gives "Range: bytes=5000-", and the failure count restarts because progress
			// was made.
			if (mReceivedBytes > 0) {
				mFailCount = 0; // reset
				mHttpRequest.setHeader("Range", "bytes=" + mReceivedBytes + "-");
			}
		}
    }
    
    void waitUntilComplete() {
        // Blocks on mClientResource until complete() notifies it; an interrupt ends the wait early
        // and is ignored.
        synchronized (mClientResource) {
            try {
                mClientResource.wait();
            } catch (InterruptedException e) {
                // ignore.
            }
        }
    }

    void complete() {
        // Wakes every thread in waitUntilComplete; it is called when a response was fully handled
        // here.
        synchronized (mClientResource) {
            mClientResource.notifyAll();
        }
    }
    
    /**
     * If the response can have a body, get it from the connection.
     * 
     * @param request the request just sent. Must not be null.
     * @param statusCode the status code of the response.
     */
    private static boolean canResponseHaveBody(HttpRequest request, int statusCode) {
        // 1xx, 304, 204 cannot have a body.
        return !"HEAD".equalsIgnoreCase(request.getRequestLine().getMethod())
                && statusCode >= 200
                && statusCode != 204
                && statusCode != 304;
    }

    /**
     * The InputStream instance can only have a request assigned if it supports
     * mark and reset.
     * 
     * @param bodyProvider InputStream providing HTTP body, null if none
     * @param bodyLength length of HTTP body, must be 0 if bodyProvider is null
     */
    private void setBodyProvider(InputStream bodyProvider, int bodyLength) {
        // Marking with Integer.MAX_VALUE lets reset rewind the whole body for any re-send.
        if (!bodyProvider.markSupported()) {
            throw new IllegalArgumentException("bodyProvider must support mark()");
        }
        
        bodyProvider.mark(Integer.MAX_VALUE);
        ((BasicHttpEntityEnclosingRequest) mHttpRequest).setEntity(new InputStreamEntity(
                bodyProvider, bodyLength));
    }

    /*
     * 处理SSL错误后决定是否继续连接
     */
    public void handleSslErrorResponse(boolean proceed) {
        HttpsConnection connection;
        
        // Precondition: mConnection must be an HttpsConnection or null, as the cast requires.
        connection = (HttpsConnection)mConnection;
        if (connection != null)
            connection.restartConnection(proceed);
    }

    void error(int errorId, int resourceId) {
        // The message text comes from the resource id through SmttResource.
        mEventHandler.error(errorId, 
                SmttResource.getText(resourceId).toString());
    }
    
    private void fillHeader(String host, Map<String, String> headerMap) {
    	// On a direct route the caller's q-proxy-type entry is removed from the caller's own map
    	// before copying.
    	if (!mIsUsingQProxy && headerMap != null && headerMap.containsKey("q-proxy-type")) {
    		headerMap.remove("q-proxy-type");
    	}
    	
    	addHeaders(headerMap);
        // Connection is used when talking to the server directly, Proxy-Connection when a system
        // proxy is in between.
        addHeader(ACCEPT_ENCODING_HEADER, "gzip");
        if (mProxyHost == null) {
            addHeader(CONNECTION_HEADER, "keep-alive");
        } else {
            addHeader(PROXY_CONNECTION_HEADER, "keep-alive");
        }
        
        // 如果当前域名需要auth_login认证,则使用该认证信息
        String authString = RequestHandle.getHostAuthInfo(host);
        // Stored auth info has the form "name|value"; for example "Authorization|Basic x" adds
        // that header.
        if (!StringUtil.isEmpty(authString)) {
            String[] header = authString.split("\\|");
            addHeader(header[0], header[1]);
        }

        // Host comes after the caller's headers, so a caller-supplied Host is sent as well.
        addHeader(HOST_HEADER, getHostPort());

        // Get the cookie if we are not local
        String cookie = CookieManager.getInstance(
                mEventHandler.privateBrowsingEnabled()).getCookie(getUrl());
        
        // Cookies come from the store matching the handler's private-browsing mode.
        if (cookie != null && cookie.length() > 0) {
            addHeader("Cookie", cookie);
        }

        /*
         * 自己定制的头部, 用于传递用户参数给转码服务器
         */
        if (mIsUsingQProxy) {
            StringBuffer strBuf;
            String s;
            
            // Q-PROXY-PARAM is assembled as PROTOCOL=0,QUALITY,APN, then optional Q-SID,
            // SupportedImage, qzv, yyb, FLAGS and XHOST entries, in that order.
            strBuf = new StringBuffer();
            s = "PROTOCOL=" + 0;
            strBuf.append(s);
        
            int imageQuality = WebSettings.getImageQuality();
            strBuf.append(",QUALITY=").append(imageQuality);
            strBuf.append(",APN=").append(Apn.getCurApnName());
           
            if (headerMap != null) {
            	String sid = headerMap.get("Q-SID");
            	strBuf.append(",Q-SID=").append(sid);
            }
            
            // 告知转码服务器支持的图片格式
            if(SmttServiceProxy.getInstance().isX5ProxySupportWebP()) {
                // webp
                strBuf.append(",SupportedImage=").append("63");
            } else {
                // no webp.just gif,png & jpg
                strBuf.append(",SupportedImage=").append("31");
            }

            // qzv is "1" plus the body length zero-padded to four digits for bodies under 1024
            // bytes, else "11024". Examples: 5 gives "10005", 57 gives "10057", 1000 gives
            // "11000", 5000 gives "11024".
            if ("POST".equalsIgnoreCase(method) && 
            	SmttServiceProxy.getInstance().getOpenWifiProxyEnable() && 
            	mBodyLength > 0) {
            	
            	if (mBodyLength < 1024) {
            		if (mBodyLength >= 1000) {
            			qzv = "1" + mBodyLength;
            		}
            		else if (mBodyLength >= 100) {
            			qzv = "10" + mBodyLength;
            		}
            		else if (mBodyLength >= 10) {
            			qzv = "100" + mBodyLength;
            		}
            		else {
            			qzv = "1000" + mBodyLength;
            		}
            	}
            	else {
            		qzv = "11024";
            	}
            	
            	strBuf.append(",qzv=").append(qzv);
            }
            
            if (SmttServiceProxy.getInstance().getFirstStartDownloadYYBTips()) {
            	yyb = "1";
            	strBuf.append(",yyb=").append(yyb);
            }
            
            {
                // Bit 0 is set when automatic ad removal is off. Otherwise sub-resources set bit 1
                // on non-mobile pages and put their resource type from bit 2 up; for example, type
                // 3 on such a page gives 2 | 12 = 14.
                int flags = 0;
                
                if (!SmttServiceProxy.getInstance().isEnableAutoRemoveAds()) { // 网页有模式开关
    				flags |= 0x00000001;
                }
                else {
                	if (mEventHandler instanceof LoadListener) {
                		LoadListener listener = (LoadListener) mEventHandler;
                		
                		if (!listener.isMainResourceLoader()) {
                    		if (!listener.getFrame().getWebViewCore().isMobileSite()) { // PC
                    			flags |= 0x00000002;
                    		}
                        	flags |= (listener.getResourceType() << 2); // resource type
                		}
                	}
                }
                
                if (flags != 0) {
                    strBuf.append(",FLAGS=").append(flags);
                }
            }
            
            // XHOST=1 is sent while local DNS mode keeps the QProxy enabled.
            if( SmttServiceProxy.getInstance().getQProxyEnableDueToLocalhostDNS() )
            {
            	strBuf.append(",XHOST=1");
            }
            
            s = strBuf.toString();
            addHeader(Q_PROXY_PARAM, s);
            
            if (WebSettings.isAllowTraceForBE) {
            	addHeader(Q_HEADER_FORBE, "1");
                MttTraceEvent.begin(4, "Request.readResponseBE", "begin");
                MttTraceEvent.end(4, "Request.readResponseBE");
            }
        }
            
        // For URLs matched by URLUtil.isAlipaySite, the frame's user agent is added with a suffix
        // chosen by FileUtils.isAlipayServiceExist(). addHeader appends it, so any earlier
        // User-Agent stays.
        if (URLUtil.isAlipaySite(url) && mEventHandler instanceof LoadListener ) {
            LoadListener listener = (LoadListener) mEventHandler;
            BrowserFrame frame = listener.getFrame();
            
            if(frame != null){
                String ua = frame.getUserAgentString();
                
                if(ua != null) {
                    if (FileUtils.isAlipayServiceExist()) {
                        addHeader("User-Agent", ua + "/(alipay/en)");
                    } else {
                        addHeader("User-Agent", ua + "/(alipay/un)");
                    }
                }
            }
        }
        
        // Q-UA, QCookie, Q-GUID and Q-Auth are added for hosts that need them or for any QProxy
        // request; empty values are skipped by addHeader.
        if (WebSettings.isAllowQHead) {
        	boolean isNeedQHead = SmttServiceProxy.getInstance().isNeedQHead(host);
        	if (isNeedQHead || mIsUsingQProxy) {
        	    String s = SmttServiceProxy.getInstance().getQUA();
	            addHeader("Q-UA", s);
	            s = SMTTCookieManager.getInstance(mEventHandler.privateBrowsingEnabled()).getQCookie(getUrl());
	            addHeader("QCookie", s);
	
	            addHeader("Q-GUID", SmttServiceProxy.getInstance().getGUID());
	            addHeader("Q-Auth", SmttServiceProxy.getInstance().getQAuth());
        	}
        }
        
    }
    
    private void fillAdBlockRequestHeader(String host)
    {
        // Fixed header set for ad-block requests: no cookies, routing or QProxy parameters.
        addHeader(HOST_HEADER, getHostPort());
        addHeader(Content_Type, "application/octet-stream");
        addHeader(CONNECTION_HEADER, "keep-alive");
        addHeader("User-Agent", "");
        addHeader("Q-UA", SmttServiceProxy.getInstance().getQUA());
        addHeader("Q-GUID", SmttServiceProxy.getInstance().getGUID());
        addHeader("Q-Auth", SmttServiceProxy.getInstance().getQAuth());      
     
    }
    
    /**
     * Discard the system proxy and reset the request.
     */
    void removeProxy() {
    	// Drops the system proxy and prepares a re-send; the request line built in init is kept as
    	// it is.
    	mProxyHost = null;
        reset();
    }
    
    /**
     * Discard the QProxy and turn to using normal DIRECT mode.
     */
    void removeQProxy() {
    	// Restores pruned headers first, so the direct request carries full values. The route is
    	// then cleared, but mHasFormerlyUsedQProxy and mQProxyHost are kept for reporting.
    	if (isOmitHeader) {
    		recoverQProxyHeaders(); // 取消使用代理的情况下需恢复被优化的头部
    	}
    	
    	qProxyType = 0;
        mIsUsingQProxy = false;

    	// A main resource switches the whole page to direct in RequestQueue and marks its frame as
    	// loading in direct mode.
    	if (isMainResource()) {
            RequestQueue.removeQProxyAfterFailure(getBelongingWindowID());
            
           	if (mEventHandler instanceof LoadListener) {
                LoadListener listener = (LoadListener) mEventHandler;
           		listener.getFrame().mMainResourceLoadInDirectMode = true;
           	}
           	
            if (MttLog.isEnableLog()) {
                MttLog.d("ip-list", "main-resource encountered error during loading through proxy("
                        + mQProxyHost.getHostName()
                        + "), the whole page will be using DIRECT mode, pageUrl=" + url);
            }
        } else {
            if (MttLog.isEnableLog()) {
                MttLog.d("ip-list", "sub-resource encountered error during loading through proxy("
                        + mQProxyHost.getHostName()
                        + "), turn to using DIRECT mode, url=" + url);
            }
        }

        // QProxy-only headers are removed. Host is removed and added back, so exactly one Host
        // header remains.
        mHttpRequest.removeHeaders(HOST_HEADER);
        mHttpRequest.removeHeaders(Q_HOST_HEADER);
        mHttpRequest.removeHeaders(Q_PROXY_PARAM);
        mHttpRequest.removeHeaders("q-proxy-type");
        
        if (WebSettings.isAllowTraceForBE) {
            mHttpRequest.removeHeaders(Q_HEADER_FORBE);
            MttTraceEvent.begin(4, "Request.readResponseBE", "removeHeaders");
            MttTraceEvent.end(4, "Request.readResponseBE");
        }
        
        // Q-UA, Q-GUID and Q-Auth stay only when the host still needs them.
        boolean isNeedQHead = SmttServiceProxy.getInstance().isNeedQHead(this.getHostPort());
        if (!isNeedQHead) {
            mHttpRequest.removeHeaders("q-ua");
            mHttpRequest.removeHeaders("q-guid");
            mHttpRequest.removeHeaders("q-auth");
        }
        
        addHeader(HOST_HEADER, getHostPort());

        reset();
    }
    
    public void clearQProxyCacheHeaders() {
    	// Clears the shared cache under its lock, so the next pruned request sends full values,
    	// then restores this request's omitted headers.
    	synchronized (Request.cacheHeaderTable) {
    		cacheHeaderTable.clear();
    		omitHeaderField.clear();
    		oldHeaderFields = 0;
    	}

    	recoverQProxyHeaders();
    }
     
    public void pruneQProxyHeaders() {
    	// For each cached field: a value equal to the cached one is removed and remembered, and
    	// its bit goes into Q-Header. A different value updates the cache and is sent in full.
    	// Example: Accept-Language and Accept both matching give "Q-Header: 5".
    	int pruneFlag = 0;

    	for (int i=0; i<omitHeaderField.size(); i++) {
    		String field = omitHeaderField.get(i);
    		if (mHttpRequest.containsHeader(field)) {
    			Header header = mHttpRequest.getFirstHeader(field);
    			if (header != null) {
    				String value = header.getValue();
    				if (cacheHeaderTable.containsKey(field) && value.equals(cacheHeaderTable.get(field))) {
    					mHttpRequest.removeHeader(header);
    					mOmitHeaderTable.put(field, value);
    					pruneFlag |= Request.headerFieldToFlag(field);
    				}
    				else {
    					synchronized (cacheHeaderTable) {
        				    cacheHeaderTable.put(field, value);
    					}
    				}
    			}
    		}
    	}
    	
    	if(pruneFlag != 0){
    		mHttpRequest.addHeader(Q_HEADER, Integer.toString(pruneFlag));    		
    	}
    }
    
    
    public void recoverQProxyHeaders() {
    	// Put-back headers are appended at the end, so header order may differ from the original;
    	// Q-Header is removed because nothing is omitted any more.
    	Set<Map.Entry<String, String>> fields = mOmitHeaderTable.entrySet();
    	for (Map.Entry<String, String> field : fields) {
    		mHttpRequest.addHeader(field.getKey(), field.getValue());
    	}
    	
    	mHttpRequest.removeHeaders(Q_HEADER);
    	mOmitHeaderTable.clear();
    }
    
    public boolean isUsingQProxy() {
    	return mIsUsingQProxy;
    }

    public boolean hasFormerlyUsedQProxy() {
    	return mHasFormerlyUsedQProxy;
    }
    
    public boolean isMainResource() {
    	return isMainResource;
    }
    
    private void fillPostBody(InputStream bodyProvider, int bodyLength) {
        // A null stream leaves the request without an entity body.
        if (bodyProvider != null) {
           setBodyProvider(bodyProvider, bodyLength);
        }
    }
    
    
    public void reportResourceLoadError( AndroidHttpClientConnection mHttpClientConnection )
    {
    	// Only main resources report; the flow is the connection's sent plus received bytes, or 0
    	// without a connection, and goes out as message 119.
    	if( isMainResource )
    	{
    		long flow = 0;
    		if( mHttpClientConnection != null )
    		{
    		    flow = mHttpClientConnection.getMetrics().getSentBytesCount() + mHttpClientConnection.getMetrics().getReceivedBytesCount();
    		}
    		
            ResourceLoadErrorReportData reportData = new ResourceLoadErrorReportData(
            		getUrl(), false, false, true,
            		flow);
            WebViewWorker.getHandler().obtainMessage(
            		119, reportData)
                    .sendToTarget();
            
    	}
    }
    
    /*
     * IP Operator Tag;
     */
    String getQProxyOperator( String ip )
    {
    	// Looks up the operator tag for a QProxy IP in IPOperatorDictionary.
    	return IPOperatorDictionary.getInstance().getQProxyOperator(ip);
    }

    public boolean shouldEncryptedCurrentRequest() {
        // The level is cached statically: the header-controlled value first, then the plain
        // setting. A level of 0 or below means no encryption. Level 3 covers every LoadListener
        // request, level 2 main or submain resources and scripts, and level 1 main or submain
        // only.
        boolean ret = false;
        if (SmttServiceProxy.getInstance().isX5ProxyRequestEncrypted()) {
            if (CONVERT_GET_TO_POST_LEVEL < 0) {
                CONVERT_GET_TO_POST_LEVEL = SmttServiceProxy.getInstance()
                        .convertGetToPostLevelHttpHeaderControlled();
                if (CONVERT_GET_TO_POST_LEVEL <= 0) {
                    CONVERT_GET_TO_POST_LEVEL = SmttServiceProxy.getInstance()
                            .convertGetToPostLevel();
                }
                if( CONVERT_GET_TO_POST_LEVEL <= 0 )
                    return ret;
            }
            if (mEventHandler instanceof LoadListener) {
                LoadListener listener = (LoadListener) mEventHandler;
                if (CONVERT_GET_TO_POST_LEVEL == ENCRYPTED__ALL) // js,css,img,主资源均加密
                    ret = true;
                else if (CONVERT_GET_TO_POST_LEVEL == ENCRYPTED__MAINRESOURCE_AND_JS) // 主资源&&js加密
                    ret = listener.isMainResourceOrSubMain() || listener.isJSResource();
                else if (CONVERT_GET_TO_POST_LEVEL == ENCRYPTED__MAINRESOURCE) // 主资源加密
                    ret = listener.isMainResourceOrSubMain();
            }
        }
        return ret;
    }
    
    private boolean makeSureIsFlow( Headers headers )
    {
    	// True only when mif parses as the integer 1; a missing value or one that fails to parse
    	// means false.
    	boolean ret = false;
    	String value = headers.findQProxyRespValue( "mif" );
    	if( value != null && value.length() > 0 )
    	{
    		try{
    			int mpif = Integer.parseInt(value);
    			
    			ret = mpif == 1;
    		}catch( Exception ec ){
    			
    		}
    	}
    	return ret;
    }
    
    private boolean makeSureIsGzip( Headers headers )
    {
    	// True when ce equals "gzip", ignoring case.
    	boolean ret = false;
    	String value = headers.findQProxyRespValue( "ce");
    	if( value != null && value.length() > 0 )
    	{
	        ret = value.equalsIgnoreCase("gzip");
    	}
    	return ret;
    }
    
    private int isTheUserHasBeenChosen( Headers headers )
    {
    	// An smp value of "1" sets the static flag to 2 and any other non-empty value sets it to
    	// 0; without smp the stored value is returned unchanged.
    	String value = headers.findQProxyRespValue( "smp" );
    	if( value != null && value.length() > 0 )
    	{
    		if( value.equalsIgnoreCase("1") ){
    			IsTheUserChosen = 2;
    		}
    		else
    		    IsTheUserChosen = 0;
    	}
    	return IsTheUserChosen;
    }
    
    private boolean hasITGvalue( Headers headers )
    {
    	// A non-empty itg value is kept as the expected MD5 for the comparison at the end of
    	// readResponse.
    	boolean ret = false;
    	String value = headers.findQProxyRespValue( "itg" );
    	if( value != null && value.length() > 0 )
    	{
    		ResourceReceivedMD5 = value;
	        ret = true;
    	}
    	return ret;
    }


}
