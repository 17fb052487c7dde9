package com.tencent.smtt.net.http;

import com.tencent.smtt.util.MttLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Resolves host names and keeps the answers per network (APN type) for a while, so that the
 * requests of one page look each host up once. A socket error on a host evicts its entry
 * (removeDns), and applyDBOperations drops the entries that have expired.
 */
public class DnsManager {
    /** How long a resolved address is used, in milliseconds. */
    private static final long DNS_TTL = 10 * 60 * 1000;

    private static DnsManager sInstance;

    private static class Entry {
        final String ip;
        final long time;

        Entry(String ip, long time) {
            this.ip = ip;
            this.time = time;
        }
    }

    private final Map<String, Entry> mCache = new HashMap<String, Entry>();

    public static synchronized DnsManager getInstance() {
        if (sInstance == null) {
            sInstance = new DnsManager();
        }
        return sInstance;
    }

    private static String key(String host, int apnType) {
        return apnType + "|" + (host == null ? "" : host.toLowerCase());
    }

    /**
     * The address of the host on the given network: from the cache while fresh, else looked up.
     */
    DNSResult getIPAddress(String host, int apnType) throws UnknownHostException {
        String key = key(host, apnType);
        long now = System.currentTimeMillis();
        synchronized (mCache) {
            Entry e = mCache.get(key);
            if (e != null && now - e.time < DNS_TTL) {
                return new DNSResult(e.ip, 0);
            }
        }
        InetAddress address = InetAddress.getByName(host);
        String ip = address.getHostAddress();
        int cost = (int) (System.currentTimeMillis() - now);
        synchronized (mCache) {
            mCache.put(key, new Entry(ip, System.currentTimeMillis()));
        }
        if (MttLog.isEnableLog()) {
            MttLog.d("dns", "resolved " + host + " -> " + ip + " in " + cost + " ms");
        }
        return new DNSResult(ip, cost);
    }

    /** Forgets the host's address on the given network, so the next request looks it up again. */
    public void removeDns(String host, int apnType) {
        synchronized (mCache) {
            mCache.remove(key(host, apnType));
        }
    }

    /** The cached address of the host on the given network, or null. */
    public String findIp(String host, int apnType) {
        synchronized (mCache) {
            Entry e = mCache.get(key(host, apnType));
            return e == null ? null : e.ip;
        }
    }

    /** Run when a page has loaded: drops the expired entries. */
    public void applyDBOperations() {
        long now = System.currentTimeMillis();
        synchronized (mCache) {
            Iterator<Entry> it = mCache.values().iterator();
            while (it.hasNext()) {
                if (now - it.next().time >= DNS_TTL) {
                    it.remove();
                }
            }
        }
    }
}
