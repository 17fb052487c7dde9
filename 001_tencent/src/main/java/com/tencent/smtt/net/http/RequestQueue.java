/*
 * Queues HTTP requests and hands them to a pool of connection threads, which are given this queue
 * as their request source and take work through getRequest. Every public queueing path except the
 * ad-info and deeplink ones first calls networkPreHandle, which reloads the system proxy when the
 * APN type changes and may resize the pool. Each path then adds to mPending and wakes a thread by
 * notifying on this queue's monitor. The system proxy and its exclusion list are static, so all
 * instances share them, as do the per-frame qproxy maps guarded by the lock on mQProxyHosts. A
 * failed request can come back at once or after a delay through a Handler message.
 */
package com.tencent.smtt.net.http;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.smtt.export.internal.QProxyPolicies;
import com.tencent.smtt.net.WebAddress;
import com.tencent.common.http.Apn;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.util.StringUtil;
import com.tencent.smtt.webkit.AdInfoManager;
import com.tencent.smtt.webkit.BrowserFrame;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.LoadListener;
import com.tencent.smtt.webkit.Network;
import com.tencent.smtt.webkit.deeplink.DeeplinkRequest;
import com.tencent.smtt.webkit.deeplink.DeeplinkRequestListener;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpHost;

/**
 * RequestQueue manages HTTP requests.
 *
 * During the initialization, RequestQueue reads the proxy settings
 * from the system properties (or from android.net.Proxy on older systems).
 *
 */
public class RequestQueue implements RequestFeeder {

    /**
     * Static, so every RequestQueue sees the proxy found by the latest setProxyConfig call; null
     * means requests connect directly.
     */
    private static HttpHost mProxyHost = null;

    /**
     * Lowercased patterns from http.nonProxyHosts, split on '|'; consulted only while
     * exclusionHostsNull is false.
     */
    private static String[] exclusionHosts = null;
    /**
     * Stays true when the property is empty, so the queueing paths skip the exclusion lookup.
     */
    private boolean exclusionHostsNull = true;

    /**
     * APN type seen at the last network check; networkPreHandle compares it with the current type
     * to detect a switch.
     */
    private int currApnType = Apn.getFreshApnType();

    /**
     * Passed into every Request built by queueRequest and queueSynchronousRequest, and reported by
     * isQProxyAllowed.
     */
    private boolean isAllowProxy = true;
    
    /**
     * Defaults to false, so a network switch reloads the proxy but keeps the thread count and
     * cache settings.
     */
    private boolean isAllowChangeConnection = false;//网络切换时是否允许调整连接数

    /**
     * Per-frame qproxy host keyed by frame hash code; this map and mPageProxyType are both read
     * and written only under the lock on this map.
     */
    private static Map<Integer,HttpHost> mQProxyHosts = new HashMap<Integer,HttpHost>();

    /**
     * Per-frame byte of QProxyPolicies flags describing whether the page ended up on qproxy and,
     * if not, why.
     */
    private static  Map<Integer,Byte> mPageProxyType = new HashMap<Integer,Byte>();

    /**
     * Created in the constructor with no explicit Looper, so the constructing thread must have
     * one; delayed requeues are delivered on it.
     */
    private Handler mHandler = null;

    /**
     * Handles only MSG_REQUEUE and puts the request back at the head of the pending list, so a
     * retried request runs before newer ones of equal priority.
     */
    public class MessageHandler extends Handler
    {
        static final int MSG_REQUEUE   = 100;
        public void handleMessage(Message msg)
        {
            if(msg.what == MSG_REQUEUE)
            {
                Request request = (Request)msg.obj;
                if (MttLog.isEnableLog()) {
                    MttLog.d("=======MSG_REQUEUE ReSend the request url=" + request.getUrl());
                }

                // Runs before requeueing so that a network switch during the delay refreshes the
                // proxy before the retry.
                networkPreHandle();
                queueRequest(request,true);

            }


        }
    }

    /**
     *  Requests waiting for a connection thread *
     */
    private final LinkedList<Request> mPending;

    private final Context mContext;
    /**
     * Owns the connection threads; each thread receives its index and this queue when created.
     */
    private final HttpThreadsManager mActivePool;

    /**
     * Chosen by socketCacheTimeout for every non-wifi network.
     */
    private static final int GPRS_WAP_SOCKETBUF_TIMEOUT = 25000;
    private static final int GPRS_NET_SOCKETBUF_TIMEOUT = 50000;
    /**
     * Keep the classes that needs to get connections in one group.
     *
     */
    interface IHttpThreadsManager {
        HttpHost getProxyHost();
    }

    /**
     * Holds the connection threads; every read or change of mThreads happens under the list's own
     * monitor.
     */
    class HttpThreadsManager implements IHttpThreadsManager {

        private int mTotalConnection;
        private int mTotalRequest;
        ArrayList<ConnectionThread> mThreads;

        /**
         * Only creates the threads; startup must be called afterwards to run them.
         */
        HttpThreadsManager(int connectionCount)
        {
            mThreads = new ArrayList<ConnectionThread>(connectionCount);
            for (int i = 0; i < connectionCount; i++)
            {
                ConnectionThread mThread = new ConnectionThread(mContext, i, RequestQueue.this);
                synchronized (mThreads) {
                    mThreads.add(mThread);
                }
            }
        }
        /**
         * True as soon as any one thread reports work; an empty pool gives false.
         */
        private boolean isOnWork()
        {
            synchronized (mThreads)
            {
                for (int i =0; i< mThreads.size(); i++){
                    if(mThreads.get(i).isOnWork())
                    {
                        return true;
                    }
                }
            }

            return false;

        }
        void startup() {
            synchronized (mThreads) {
                for (int i = 0; i < mThreads.size(); i++)
                {
                    ConnectionThread mThread = mThreads.get(i);
                    mThread.start();
                }
            }
        }


        /**
         * Asks each thread to stop without waiting for it, and leaves the list unchanged.
         */
        void shutdown() {
            synchronized (mThreads) {
                for (int i = 0; i < mThreads.size(); i++)
                {
                    ConnectionThread mThread = mThreads.get(i);
                    mThread.requestStop();
                }
            }
        }
        /**
         * Shrinking stops and removes threads from the tail so indices stay 0 to count-1; for
         * example 7 to 5 removes index 6 and then 5. Growing creates threads with the next indices
         * and starts each at once, unlike the constructor.
         */
        synchronized void reConnectionSize(int connectionCount) {
            synchronized (mThreads){
                if (mThreads.size() == connectionCount)
                {
                    return;
                }
                else if (mThreads.size() > connectionCount)//缩小
                {
                    for (int i = mThreads.size()-1 ;i>= connectionCount; i--){
                        ConnectionThread mThread = mThreads.remove(i);
                        mThread.requestStop();
                    }
                }
                else//扩大范围
                {
                    for (int i = mThreads.size() ;i<connectionCount; i++ ){
                        ConnectionThread mThread = new ConnectionThread(mContext, i, RequestQueue.this);
                        mThreads.add(mThread);
                        mThread.start();
                    }

                }


            }

        }
        /**
         * Wakes one thread waiting on this queue's monitor; notify may only be called while
         * holding that monitor, hence the synchronized block.
         */
        void startConnectionThread() {
            synchronized (RequestQueue.this) {
                RequestQueue.this.notify();
            }
        }

        public HttpHost getProxyHost() {
            return mProxyHost;
        }

        /**
         * Returns the thread whose current connection targets the given host, or null if none
         * does; locks the queue first and then the thread list.
         */
        ConnectionThread getThread(HttpHost host) {
            synchronized (RequestQueue.this) {
                synchronized (mThreads) {
                    for (int i = 0; i < mThreads.size(); i++) {
                        ConnectionThread ct = mThreads.get(i);
                        Connection connection = ct.mConnection;
                        if (connection != null && connection.mHost.equals(host)) {
                            return ct;
                        }
                    }
                }
                return null;
            }
        }

        public int getConnectionCount() {
            synchronized (mThreads) {
                return mThreads.size();
            }
        }
    }

    public static final int NORMAL_SOCKETBUF_TIMEOUT = 12000;
    public static final int HTTPS_SOCKETBUF_TIMEOUT = 30000;

    //apn network name
    public static final String APN_NETWORK_NAME_INVALID = "unknwon-unknown";
    public static final int APN_TYPE_INVALID = -1;

    public static final int WIFI_CONNECTION_COUNT = 7;
    private static final int WIFI_SOCKETBUF_TIMEOUT = 50000;

    public static final int GPRS_CONNECTION_COUNT = 5;

    /**
     * On Android 4.0 and later the proxy is read from system properties rather than from
     * android.net.Proxy.
     */
    private static final boolean IS_ICS_OR_LATER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Adds a request to the pending queue and wakes up a connection thread.
     *
     * @param request Request to process.
     * @param head    true to put the request at the front of the queue.
     */
    protected void queueRequest(Request request, boolean head) {
        // mPending is synchronized and we notify the threads in
        // mConnectionThread if we add something to the queue.
        synchronized (mPending) {
            // Head insertion lets retried and urgent requests be found first, although getRequest
            // still chooses by priority and uses position only to break ties.
            if (head) {
                mPending.addFirst(request);
            } else {
                mPending.add(request);
            }
        }

        // Called after the mPending lock is released, so waking a thread never happens while the
        // list is held.
        mActivePool.startConnectionThread();
    }

    /**
     * Creates a queue sized for the current network, with qproxy allowed.
     */
    public RequestQueue(Context context)
    {
        // Sizes the pool for the current network: 7 threads on wifi, 5 otherwise.
        this(context, httpThreadsNum(), true);
    }

    /**
     * RequestQueue constructor.
     *
     * @param context A Context
     */
    public RequestQueue(Context context,int connectionCount,boolean isAllowProxy) {
        mContext = context;
        this.isAllowProxy = isAllowProxy;
        mHandler = new MessageHandler();

        // Assigned before the pool starts, so a running thread that calls getRequest finds the
        // list in place.
        mPending = new LinkedList<Request>();

        mActivePool =new HttpThreadsManager(connectionCount);
        mActivePool.startup();

        // Runs after the threads start; until it does, mProxyHost keeps whatever an earlier queue
        // stored.
        this.setProxyConfig();
        // Cache timeout and size follow the network type, not connectionCount, so a custom count
        // still leaves the cache at 7 or 5.
        ConnectionManager.getInstance().setConnectionCacheTimeout(socketCacheTimeout());
        ConnectionManager.getInstance().resizeConnectionCache(httpThreadsNum());
    }

    public boolean isOnWork()
    {
        return mActivePool.isOnWork();
    }

    /**
     * Reloads the proxy configuration.
     */
    public synchronized void enablePlatformNotifications() {
        this.setProxyConfig();
    }

    /**
     * Does nothing.
     */
    public synchronized void disablePlatformNotifications() {

    }


    public void setAllowChangeConnection(boolean isAllowChangeConnection){
        this.isAllowChangeConnection = isAllowChangeConnection;
    }



    /**
     * Case-insensitive match against each pattern: '*.example.com' matches any host ending in
     * '.example.com', 'intranet*' matches any host starting with 'intranet', and any other pattern
     * must be equal. Callers check exclusionHostsNull first.
     */
    boolean isExcludedProxyHost(String host)
    {
        String lowerHost = host.toLowerCase();
        for(String anotherHost : exclusionHosts)
            if(anotherHost.startsWith("*") ? lowerHost.endsWith(anotherHost.substring(1))
                    : anotherHost.endsWith("*") ? lowerHost.startsWith(anotherHost.substring(0, anotherHost.length() - 1))
                    : lowerHost.equals(anotherHost))
                return true;
        return false;
    }

    /**
     * Recomputes the system proxy from scratch. On wifi before Android 4.0 nothing is read, so no
     * proxy is used; on other networks before 4.0, android.net.Proxy supplies host and port.
     */
    private synchronized void setProxyConfig() {
        HttpHost proxyHost = null;

        String proxyHostName = null;
        int proxyPort = -1;

        // Cleared first, so any read that finds no usable proxy leaves requests connecting
        // directly.
        mProxyHost = null;

        if (Apn.isNetworkWifi())
        {
            if(IS_ICS_OR_LATER)
            {
                proxyHostName = System.getProperty("http.proxyHost");
                String aExclusionHost = System.getProperty("http.nonProxyHosts");
                if (StringUtil.isEmpty(aExclusionHost)) {
                    exclusionHostsNull = true;
                } else {
                    exclusionHosts = aExclusionHost.toLowerCase().split("\\|");
                    exclusionHostsNull = false;
                }

                // A missing or non-numeric port becomes -1, which the final check treats as no
                // proxy.
                String strPort = System.getProperty("http.proxyPort");
                try {
                    if(strPort != null) {
                        proxyPort = Integer.parseInt(strPort);
                    } else {
                        proxyPort = -1;
                    }

                } catch (NumberFormatException e) {
                    proxyPort = -1;
                }
            }
        }
        else
        {
            if(IS_ICS_OR_LATER)
            {
                proxyHostName = System.getProperty("http.proxyHost");
                String aExclusionHost = System.getProperty("http.nonProxyHosts");
                if (StringUtil.isEmpty(aExclusionHost)) {
                    exclusionHostsNull = true;
                } else {
                    exclusionHosts = aExclusionHost.toLowerCase().split("\\|");
                    exclusionHostsNull = false;
                }

                String strPort = System.getProperty("http.proxyPort");
                try {
                    if(strPort != null) {
                        proxyPort = Integer.parseInt(strPort);
                    } else {
                        proxyPort = -1;
                    }

                } catch (NumberFormatException e) {
                    proxyPort = -1;
                }
            }
            else {
                proxyHostName = Proxy.getHost(mContext);
                proxyPort = Proxy.getPort(mContext);
            }
        }


        // Both a non-empty host name and a positive port are needed; for example a host with port
        // 0 or -1 gives no proxy.
        if (proxyHostName != null && proxyHostName.length() > 0 && proxyPort > 0) {
            ConnectionManager.getInstance().disableConnectionCache();
            proxyHost = new HttpHost(proxyHostName, proxyPort, "http");
	    mProxyHost = proxyHost;
        }

    }


    public HttpHost getProxyHost(){
        return mProxyHost;
    }

    /**
     * Acts only when the APN type differs from the last one seen: drops cached connections,
     * reloads the proxy and, if allowed, resizes threads, cache timeout and cache size for the new
     * network. Synchronized so two callers cannot handle the same switch twice.
     */
    private synchronized void networkPreHandle(){
        if(currApnType != Apn.getCurApnType())
        {

            if (MttLog.isEnableLog()) {
                MttLog.d("=======networkPreHandle apn changed disableConnectionCache");
            }
            ConnectionManager.getInstance().disableConnectionCache();
            setProxyConfig();

            if(isAllowChangeConnection)
            {
                int connnum = httpThreadsNum();
                int timeout = socketCacheTimeout();
                mActivePool.reConnectionSize(connnum);
                ConnectionManager.getInstance().setConnectionCacheTimeout(timeout);
                ConnectionManager.getInstance().resizeConnectionCache(connnum);
            }
            currApnType = Apn.getCurApnType();
        }
    }

    private static int httpThreadsNum(){

        int ret = GPRS_CONNECTION_COUNT;
        if(Apn.isNetworkWifi())
        {
            ret =WIFI_CONNECTION_COUNT;
        }

        return ret;
    }

    /**
     * 50000 ms on wifi and 25000 ms on any other network.
     */
    private static int socketCacheTimeout(){
        int ret = GPRS_WAP_SOCKETBUF_TIMEOUT;
        if(Apn.isNetworkWifi())
        {
            ret = WIFI_SOCKETBUF_TIMEOUT;
        }
        return ret;
    }

    public RequestHandle queueRequest(String url, String method, Map<String, String> headers,
                                      EventHandler eventHandler, InputStream bodyProvider, int bodyLength) {
        WebAddress uri = new WebAddress(url);
        return queueRequest( url,  uri,  method,  headers,
                eventHandler,  bodyProvider,  bodyLength) ;

    }
    /**
     * Add a new request to the pending queue. The connection threads pick it up
     * from there. Connections use a connection cache to maintain persistent connection.
     *
     * @param eventHandler request callbacks are processed using event handler. If it is null,
     *                     a LoggingEventHandler is used instead.
     */
    public RequestHandle queueRequest(String url, WebAddress uri, String method,
                                      Map<String, String> headers, EventHandler eventHandler,
                                      InputStream bodyProvider, int bodyLength) {
        if (eventHandler == null) {
            eventHandler = new LoggingEventHandler();
        }

        // Runs before mProxyHost is read below, so the request gets the proxy of the current
        // network.
        networkPreHandle();


        HttpHost httpHost = new HttpHost(uri.mHost, uri.mPort, uri.mScheme);
        boolean isExcludedProxyHost = false;
        // An excluded host gets a null proxy in its Request and connects directly.
        if(!exclusionHostsNull)
            isExcludedProxyHost = isExcludedProxyHost(uri.mHost);

        // set up request
        Request req = new Request(method, httpHost, isExcludedProxyHost ? null : mProxyHost,
                uri.mPath, bodyProvider, bodyLength, eventHandler, headers,isAllowProxy);
        // Only LoadListener handlers carry a resource type; ResourceRequestType_PAR requests go to
        // the head and all others go to the tail.
        if (eventHandler instanceof LoadListener) {
            LoadListener listener = (LoadListener) eventHandler;
            // resource type 9 goes to the front of the queue
            if (listener.getResourceType() == BrowserFrame.ResourceRequestType_PAR) {
                queueRequest(req, true);
            } else {
                queueRequest(req, false);
            }
        } else {
            queueRequest(req, false);
        }

        mActivePool.mTotalRequest++;
        // Ad-block info is fetched only for a plain-http main resource that is not routed through
        // qproxy, outside SDK develop mode, with the new ad-block path and auto removal enabled,
        // and only when AdInfoManager says the host needs it.
        if (Network.getInstance()!=null && req.isMainResource() && !uri.mScheme.equalsIgnoreCase("https") && !req.isUsingQProxy() && ! ContextHolder.getInstance().isSdkDevelopMode())
        {
            //可能需要从网络端请求自动白名单配置
            if(SmttServiceProxy.getInstance().useNewAdBlockOrOld() && SmttServiceProxy.getInstance().isEnableAutoRemoveAds() )
            {
                if(AdInfoManager.getInstance().shallRequestAdblockInfo(uri.mHost))
                {
                    Network.getInstance().requestAdInfoInDirectMode(url);
                }
            }
        }
        // The handle keeps the original arguments together with the queued Request.
        return new RequestHandle(this, url, uri, method, headers, bodyProvider,
                bodyLength, req);
    }


    /**
     * Queues an ad-block info request at the tail, applying the proxy exclusion list but without
     * the network recheck.
     */
    public void queueRequestGetAdInfoInDirectMode( WebAddress uri, EventHandler eventHandler,
                                                   InputStream bodyProvider, int bodyLength) {
        HttpHost httpHost = new HttpHost(uri.mHost, uri.mPort, uri.mScheme);

        boolean isExcludedProxyHost = false;
        if(!exclusionHostsNull)
            isExcludedProxyHost = isExcludedProxyHost(uri.mHost);

        // set up request
        Request req = new Request( httpHost, isExcludedProxyHost ? null : mProxyHost,
                uri.mPath, bodyProvider, bodyLength,Request.RequestType.ADBlOCK, eventHandler);
        queueRequest(req, false);


        mActivePool.mTotalRequest++;
    }

    /**
     * The deeplink key becomes the path and its body bytes are posted through an in-memory stream;
     * GetBody must return non-null because its length is read. The request goes to the head of the
     * queue.
     */
    public void queueRequestDeeplinkInfo( WebAddress uri,DeeplinkRequest deeplinkRequest, DeeplinkRequestListener eventHandler) {

        HttpHost httpHost = new HttpHost(uri.mHost, uri.mPort, uri.mScheme);
        String path = deeplinkRequest.GetKey();
        byte[] postData = deeplinkRequest.GetBody();
        InputStream bodyProvider = new ByteArrayInputStream(postData);
        int bodyLength = postData.length;
        // set up request
        Request req = new Request( httpHost, mProxyHost,
                path, bodyProvider, bodyLength,Request.RequestType.DEEPLINK, eventHandler);
        queueRequest(req, true);


        mActivePool.mTotalRequest++;
    }

    /**
     * Creates a request together with its own Connection, so that the caller
     * can decide whether to reuse the Connection object or not.
     */
    public RequestHandle queueSynchronousRequest(String url, WebAddress uri,
                                                 String method, Map<String, String> headers,
                                                 EventHandler eventHandler, InputStream bodyProvider, int bodyLength) {

        networkPreHandle();

        HttpHost host = new HttpHost(uri.mHost, uri.mPort, uri.mScheme);

        boolean isExcludedProxyHost = false;
        if(!exclusionHostsNull)
            isExcludedProxyHost = isExcludedProxyHost(uri.mHost);


        // set up request
        Request req = new Request(method, host, isExcludedProxyHost ? null : mProxyHost, uri.mPath, bodyProvider,
                bodyLength, eventHandler, headers,isAllowProxy);

        // Create and queue request.
        Connection conn = null;
        // With no system proxy, a qproxy request connects straight to its qproxy host; if
        // getConnection throws, the exception is printed and conn stays null in the returned
        // handle.
        if(req.mProxyHost == null && req.isUsingQProxy()) // no system proxy, connect to the qproxy
        {
            try
            {
                conn = Connection.getConnection(mContext, req.mQProxyHost, null, new SyncFeeder());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            if (req.isUsingQProxy()) // the system proxy takes precedence over the qproxy
            {
                req.removeQProxy();
            }
            // A non-excluded request is pointed at the system proxy itself unless it is https.
            if (!isExcludedProxyHost)
                host = determineHost(host);
            conn = Connection.getConnection(mContext,
                    host, isExcludedProxyHost ? null : mProxyHost, new SyncFeeder());
        }
        return new RequestHandle(this, url, uri, method, headers,
                bodyProvider, bodyLength, req, conn);
    }

    /**
     * If there is a proxy, use the proxy instead of the host for non-https requests.
     */
    private HttpHost determineHost(HttpHost host) {
        HttpHost ret = host;
        if (mProxyHost != null && !"https".equals(host.getSchemeName())) {
            ret = mProxyHost;
        }
        return ret;
    }

    /**
     * @return true iff there are any non-active requests pending
     */
    boolean requestsPending() {
        synchronized (mPending) {
            return !mPending.isEmpty();
        }
    }

    /**
     * debug tool
     */
    void dump() {
        StringBuilder dump = new StringBuilder();

        synchronized (mPending) {
            if (!mPending.isEmpty()) {
                StringBuilder p = new StringBuilder("p" + mPending.size() + " ");
                Iterator<Request> iter = mPending.iterator();
                while (iter.hasNext()) {
                    p.append(iter.next() + " ");
                    dump.append(p);
                    dump.append("\n");
                }
            }
        }

    }


    /**
     * Takes the highest-priority pending request, or null when nothing is pending; the list stays
     * locked for the whole scan and removal.
     */
    public Request getRequest() {
        Request ret = null;
        synchronized (mPending) {
            if (!mPending.isEmpty()) {
                ret = removeFirstByPriority(mPending);
            }
        }
        return ret;
    }

    public void requeueRequest(Request r, boolean head) {
        queueRequest(r, head);
    }

    @Override
    public void requeueRequestDelay(Request request,int delaytime)
    {
        if (MttLog.isEnableLog()) {
            MttLog.d("RequestQueue requeueRequestDelay delay=" + delaytime );
        }

        // The message carries the request; after delaytime milliseconds the handler rechecks the
        // network and queues it at the head.
        Message msg = mHandler.obtainMessage(MessageHandler.MSG_REQUEUE);
        msg.obj = request;

        mHandler.sendMessageDelayed(msg,delaytime);

    }

    public void shutdown() {
        mActivePool.shutdown();
    }

    /**
     * Pop the next request for the next connection to take.
     */
    private Request removeFirst(LinkedHashMap<HttpHost, LinkedList<Request>> requestQueue) {
        // Pops the first request of the first host in insertion order and drops that host's entry
        // once its list is empty; an empty map gives null.
        Request ret = null;
        Iterator<Map.Entry<HttpHost, LinkedList<Request>>> iter = requestQueue.entrySet().iterator();
        if (iter.hasNext()) {
            Map.Entry<HttpHost, LinkedList<Request>> entry = iter.next();
            LinkedList<Request> reqList = entry.getValue();
            if (!reqList.isEmpty()) {
                ret = reqList.removeFirst();
            }
            if (reqList.isEmpty()) {
                requestQueue.remove(entry.getKey());
            }
        }
        return ret;
    }

    // Compare request priorities, traverse the list, find the most prioritized one to be picked upon
    private Request removeFirstByPriority(LinkedList<Request> reqList) {
        // Scans in list order and keeps the first request with a strictly higher priority, so ties
        // go to the earlier one. Example: priorities 1,2,2,3,1 pick index 1, then index 3, and
        // stop there because 3 is the top value. An empty list returns null.
        Request ret = null;
        for(int i=0; i<reqList.size(); i++)
        {
            Request request = reqList.get(i);
            if(ret == null)
            {
                ret = request;
            }
            else
            {
                if(ret.mRequestPriority < request.mRequestPriority)
                {
                    ret = request;
                }
            }
            // Important!
            // If we found a request with highest priority (3), just break
            if(ret.mRequestPriority == 3)
            {
                break;
            }
        }

        if(ret != null)
        {
            reqList.remove(ret);
        }
        return ret;
    }

    // Feeds a single request to the connection of a synchronous request
    static private class SyncFeeder implements RequestFeeder {
        /**
         * Single slot: getRequest hands the stored request out once and clears it, so the next
         * call gets null.
         */
        private Request mRequest;
        SyncFeeder() {}
        public Request getRequest() {
            Request r = mRequest;
            mRequest=null;
            return r;
        }
        /**
         * A requeue refills the slot, so the retried request returns to the same connection.
         */
        public void requeueRequest(Request r, boolean head) {
            mRequest=r;
        }

        /**
         * Delayed requeues are ignored for synchronous requests.
         */
        @Override
        public void requeueRequestDelay(Request request,int delaytime)
        {

        }

    }


    // qproxy
    public static HttpHost getQProxyFromSmttService()
    {
        // Null when no qproxy address exists for the current APN type; URL.getPort gives -1 when
        // the address has no explicit port.
        int netMode = Apn.getCurApnType();
        URL ret = SmttServiceProxy.getInstance().getQProxyAddress(netMode);

        return ret!=null? new HttpHost(ret.getHost(),ret.getPort()):null;
    }

    // 设置当前页面使用Qproxy , 用于framehashcode
    public static boolean setPageUsingQProxy(int frameHashcode,byte originalQProxyUsingFlag) // return if using qproxy;
    {
        // With an address, stores the host for the frame and flags qproxy as used; without one,
        // removes the host, flags direct mode with reason 16 and returns false. Both maps change
        // under one lock, so readers never see a host and flag that disagree.
        boolean ret = true;
        int netMode = Apn.getCurApnType();
        URL proxyAddress = SmttServiceProxy.getInstance().getQProxyAddress(netMode);

        synchronized(mQProxyHosts)
        {
            if(proxyAddress != null)
            {
                HttpHost qproxyhost = new HttpHost(proxyAddress.getHost(), proxyAddress.getPort());
                mQProxyHosts.put(frameHashcode, qproxyhost);

                byte totalFlag=0;
                totalFlag = QProxyPolicies.setFinallyUsedQProxy(totalFlag, true);

                mPageProxyType.put(frameHashcode, totalFlag);

                if (MttLog.isEnableLog()) {
                    MttLog.d("ip-list",  "the page is decided to use proxy=" +  qproxyhost.getHostName() );
                }
            }
            else
            {
                mQProxyHosts.remove(frameHashcode);

                byte totalFlag=0;

                totalFlag = QProxyPolicies.setFinallyUsedQProxy(totalFlag, false);

                totalFlag = QProxyPolicies.setDirectReason(totalFlag, (byte) 16);

                mPageProxyType.put(frameHashcode, totalFlag);
                ret = false;

                if (MttLog.isEnableLog()) {
                    MttLog.d("ip-list" , "there is no proxy available, use DIRECT mode");
                }
            }
        }

        return ret;
    }



    //去掉原有的代理ip，设置为direct模式
    public static void setPageNotUsingQProxy(int frameHashcode,byte originalQProxyUsingFlag)
    {
        // Drops the frame's qproxy host and records direct mode, with the caller's flag as the
        // reason.
        synchronized(mQProxyHosts)
        {
            mQProxyHosts.remove(frameHashcode);
            byte totalFlag=0;

            totalFlag = QProxyPolicies.setFinallyUsedQProxy(totalFlag, false);

            totalFlag = QProxyPolicies.setDirectReason(totalFlag, originalQProxyUsingFlag);


            mPageProxyType.put(frameHashcode,totalFlag);
        }

    }

    //代理ip的域名不可用，设置为direct模式进行处理    
    public static void removeQProxyAfterFailure(int frameHashcode)
    {
        // Same as setPageNotUsingQProxy, but with reason 8 as the direct reason.
        synchronized(mQProxyHosts)
        {
            mQProxyHosts.remove(frameHashcode);
            byte totalFlag=0;

            totalFlag = QProxyPolicies.setFinallyUsedQProxy(totalFlag, false);

            totalFlag = QProxyPolicies.setDirectReason(totalFlag, (byte) 8);

            mPageProxyType.put(frameHashcode,totalFlag );
        }
    }

    // 获取ProxyHost
    public static HttpHost getQProxy(int frameHashcode)
    {
        // Null when no qproxy host is recorded for the frame.
        synchronized(mQProxyHosts)
        {
            return mQProxyHosts.get(frameHashcode);
        }
    }

    // 页面代理类型
    public static byte getPageQProxyType(int frameHashcode)
    {
        // Uses the mQProxyHosts lock, the one every writer of mPageProxyType holds; frames never
        // recorded give 0.
        byte ret = 0;
        synchronized(mQProxyHosts)
        {
            if(mPageProxyType.containsKey(frameHashcode))
                ret = mPageProxyType.get(frameHashcode);
        }
        return ret;
    }

    public boolean isQProxyAllowed() {
        return isAllowProxy;
    }

    public Context getContext() {
        return mContext;
    }

}
