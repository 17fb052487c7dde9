package com.tencent.smtt.net.http;

import com.tencent.smtt.net.WebAddress;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.webkit.Network;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpHost;

/**
 * Hands out connected sockets. A socket comes from the cache of idle keep-alive sockets when one
 * to the same host is there and not older than the cache timeout; otherwise a ConnectionCreator
 * task connects one while the caller waits. Sockets that a preconnect opened, or that a caller
 * stopped waiting for, go into the cache.
 */
public class ConnectionManager implements IConnectCallback {
    private static final String TAG = "connect-module";

    private static ConnectionManager sInstance;

    private final ConnectionCreator mCreator;

    /** Callers waiting for a connect task, keyed by the very host object the task was given. */
    private final Map<ResolvedHost, Waiter> mWaiters = new IdentityHashMap<ResolvedHost, Waiter>();

    /** Idle sockets, oldest first. */
    private final LinkedList<CachedSocket> mCache = new LinkedList<CachedSocket>();
    private int mCacheTimeout = 50000;
    private int mCacheSize = RequestQueue.WIFI_CONNECTION_COUNT;

    private volatile Thread mPreconnectorThread;
    private final ExecutorService mPreconnector;

    private static class Waiter {
        boolean done;
        Socket socket;
        IOException error;
        int connectTime;
    }

    private static class CachedSocket {
        final HttpHost host;
        final SocketBundle bundle;
        final long time;

        CachedSocket(HttpHost host, SocketBundle bundle) {
            this.host = host;
            this.bundle = bundle;
            this.time = System.currentTimeMillis();
        }
    }

    private ConnectionManager() {
        mCreator = new ConnectionCreator(this);
        mPreconnector = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "Preconnector");
                mPreconnectorThread = t;
                return t;
            }
        });
    }

    public static synchronized ConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionManager();
        }
        return sInstance;
    }

    /** How long an idle socket stays usable, in milliseconds. */
    public void setConnectionCacheTimeout(int timeout) {
        synchronized (mCache) {
            mCacheTimeout = timeout;
        }
    }

    /** How many idle sockets are kept; the oldest beyond that are closed. */
    public void resizeConnectionCache(int size) {
        synchronized (mCache) {
            mCacheSize = size;
            while (mCache.size() > mCacheSize) {
                close(mCache.removeFirst().bundle);
            }
        }
    }

    /** Closes every idle socket (the network or the proxy changed). */
    public void disableConnectionCache() {
        synchronized (mCache) {
            while (!mCache.isEmpty()) {
                close(mCache.removeFirst().bundle);
            }
        }
    }

    boolean isPreconnectorThread(Thread thread) {
        return thread != null && thread == mPreconnectorThread;
    }

    private static HttpHost normalize(HttpHost host) {
        if (host.getPort() >= 0) {
            return host;
        }
        String scheme = host.getSchemeName();
        return new HttpHost(host.getHostName(), "https".equalsIgnoreCase(scheme) ? 443 : 80, scheme);
    }

    private static void close(SocketBundle bundle) {
        try {
            if (bundle != null && bundle.getSocket() != null) {
                bundle.getSocket().close();
            }
        } catch (IOException e) {
            // already gone
        }
    }

    private SocketBundle takeCached(HttpHost host) {
        long now = System.currentTimeMillis();
        synchronized (mCache) {
            Iterator<CachedSocket> it = mCache.iterator();
            while (it.hasNext()) {
                CachedSocket c = it.next();
                Socket s = c.bundle.getSocket();
                if (now - c.time >= mCacheTimeout || s == null || s.isClosed() || s.isInputShutdown()) {
                    it.remove();
                    close(c.bundle);
                } else if (c.host.equals(host)) {
                    it.remove();
                    return c.bundle;
                }
            }
        }
        return null;
    }

    /** Takes back a socket whose response was read completely and which may be used again. */
    void recycleConnection(HttpHost host, SocketBundle bundle) {
        if (bundle == null || bundle.getSocket() == null || bundle.getSocket().isClosed()) {
            return;
        }
        synchronized (mCache) {
            if (mCacheSize <= 0) {
                close(bundle);
                return;
            }
            mCache.add(new CachedSocket(normalize(host), bundle));
            while (mCache.size() > mCacheSize) {
                close(mCache.removeFirst().bundle);
            }
        }
    }

    /**
     * A socket to the host, with its DNS, connect and wait times, or a bundle holding the error.
     * A timeout of 0 waits for the connect without limit.
     */
    SocketBundle getConnection(HttpHost httpHost, boolean isQProxy, int timeout) {
        long begin = System.currentTimeMillis();
        HttpHost host = normalize(httpHost);

        SocketBundle cached = takeCached(host);
        if (cached != null) {
            if (MttLog.isEnableLog()) {
                MttLog.d(TAG, "reuse cached socket to " + host);
            }
            cached.setDnsTime(0);
            cached.setConnectTime(0);
            cached.setCallerWaitTime(0);
            return cached;
        }

        ResolvedHost resolved;
        try {
            resolved = new ResolvedHost(host);
        } catch (UnknownHostException e) {
            SocketBundle bundle = new SocketBundle(e);
            bundle.setDnsTime((int) (System.currentTimeMillis() - begin));
            return bundle;
        }

        Waiter waiter = new Waiter();
        synchronized (mWaiters) {
            mWaiters.put(resolved, waiter);
        }
        mCreator.asyncConnect(resolved, isQProxy, timeout);

        long deadline = timeout > 0 ? System.currentTimeMillis() + timeout + 1000 : 0;
        synchronized (waiter) {
            while (!waiter.done) {
                long left = deadline == 0 ? 0 : deadline - System.currentTimeMillis();
                if (deadline != 0 && left <= 0) {
                    break;
                }
                try {
                    waiter.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        boolean stillWaiting;
        synchronized (mWaiters) {
            stillWaiting = mWaiters.remove(resolved) != null;
        }
        if (!stillWaiting) {
            // The callback took the waiter: its result is on the way.
            synchronized (waiter) {
                while (!waiter.done) {
                    try {
                        waiter.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        SocketBundle bundle;
        if (waiter.done && waiter.socket != null) {
            bundle = new SocketBundle(waiter.socket);
        } else if (waiter.done && waiter.error != null) {
            bundle = new SocketBundle(waiter.error);
        } else {
            bundle = new SocketBundle(new SocketTimeoutException("connect to " + host + " timed out"));
        }
        int total = (int) (System.currentTimeMillis() - begin);
        bundle.setDnsTime(resolved.mDnsTime);
        bundle.setConnectTime(waiter.connectTime);
        bundle.setCallerWaitTime(Math.max(0, total - resolved.mDnsTime - waiter.connectTime));
        return bundle;
    }

    private Waiter takeWaiter(ResolvedHost host) {
        synchronized (mWaiters) {
            return mWaiters.remove(host);
        }
    }

    public void connectSucceed(Socket socket, ResolvedHost host, boolean isQProxy, int timeCostMilli) {
        Waiter waiter = takeWaiter(host);
        if (waiter != null) {
            synchronized (waiter) {
                waiter.socket = socket;
                waiter.connectTime = timeCostMilli;
                waiter.done = true;
                waiter.notifyAll();
            }
        } else {
            // A preconnect, or a caller that gave up waiting: keep the socket for the next request.
            SocketBundle bundle = new SocketBundle(socket);
            if (bundle.getSocket() != null) {
                recycleConnection(new HttpHost(host.mHostName, host.mPort, host.scheme()), bundle);
            }
        }
    }

    public void connectFailed(IOException e, ResolvedHost host, int timeCostMilli) {
        Waiter waiter = takeWaiter(host);
        if (waiter != null) {
            synchronized (waiter) {
                waiter.error = e;
                waiter.connectTime = timeCostMilli;
                waiter.done = true;
                waiter.notifyAll();
            }
        } else if (MttLog.isEnableLog()) {
            MttLog.d(TAG, "preconnect to " + host + " failed: " + e);
        }
    }

    /** Opens count sockets to the host on the preconnect thread; they wait in the cache. */
    private void preConnect(final HttpHost host, final boolean isQProxy, final int count) {
        if (host == null) {
            return;
        }
        mPreconnector.execute(new Runnable() {
            public void run() {
                for (int i = 0; i < count; i++) {
                    try {
                        ResolvedHost resolved = new ResolvedHost(normalize(host));
                        mCreator.asyncConnect(resolved, isQProxy, Connection.getAppropriateConnectTimeout());
                    } catch (UnknownHostException e) {
                        return;
                    }
                }
            }
        });
    }

    /** Warms sockets to the host of a page about to load. */
    public void preConnect(String url, int count) {
        try {
            WebAddress address = new WebAddress(url);
            preConnect(new HttpHost(address.mHost, address.mPort, address.mScheme), false, count);
        } catch (RuntimeException e) {
            // not a web address
        }
    }

    /** Warms sockets to the QProxy of the current network. */
    public void preConnectQProxy(int count) {
        HttpHost qproxy = RequestQueue.getQProxyFromSmttService();
        if (qproxy != null) {
            preConnect(new HttpHost(qproxy.getHostName(), qproxy.getPort(), "http"), true, count);
        }
    }

    /** Warms sockets to the system proxy. */
    public void preConnectSystemProxy(int count) {
        Network network = Network.getInstance();
        if (network != null && network.getRequestQueue() != null) {
            preConnect(network.getRequestQueue().getProxyHost(), false, count);
        }
    }
}
