// Stands in for the web engine core's HTTP cache (part of the native renderer's loading, which
// can't be rebuilt): the cache holds nothing, so every look-up misses; load statistics are kept
// until handed on.
package com.tencent.smtt.webkit;

import com.tencent.smtt.net.statdata.MetricsReportData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class CacheManager {
    /** One cached response. */
    public static class CacheResult {
        InputStream inStream;
        long expires;

        public boolean isExpired() {
            return expires < System.currentTimeMillis();
        }

        public InputStream getInputStream() {
            return inStream;
        }
    }

    /** The cached response for url, or null when none is cached. */
    public static CacheResult getCacheFile(String url, Map<String, String> headers) {
        return null;
    }

    private static final ArrayList<MetricsReportData> sMetrics = new ArrayList<MetricsReportData>();

    /** Opens the cache; there is none to open. */
    public static void init(android.content.Context context) {
    }

    /** Records one load's statistics until the next report. */
    public static void addMetricsReportData(MetricsReportData data) {
        synchronized (sMetrics) {
            sMetrics.add(data);
        }
    }

    /** Hands the recorded statistics on; they go to the renderer's reporter, which is absent. */
    public static void handleReportData() {
        synchronized (sMetrics) {
            sMetrics.clear();
        }
    }

    /** Ad rules cached with the page; none. */
    public static WebViewWorker.CacheAdData getAdRulesAndHiddenRulesCacheFile(String url) {
        return null;
    }
}
