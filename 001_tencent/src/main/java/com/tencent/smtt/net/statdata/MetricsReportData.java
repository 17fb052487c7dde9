/*
 * Holds one resource load's network statistics as public fields that the constructor copies
 * straight from its arguments. toString prints only part of them.
 */
package com.tencent.smtt.net.statdata;

public class MetricsReportData {
    
    /**
     * Four int codes, 0 to 3, for where a load came from. The constructor takes a plain int for
     * its cache-type argument and does not check it against these.
     */
    public static final int LoadFromNetWork = 0x00;
    public static final int LoadFromJavaCache = 0x01;
    public static final int LoadFromMemoryCache = 0x02;
    public static final int LoadFromApplicationCache = 0x03;
    
    public String url;
    public long sentBytes;
    public long receivedBytes;
    public int stateCode;
    public String mimeType;
    public boolean mIsProxy;
    public int mApnType;
    public String mMetricsSaved;
    public String mFromWhere;
    public boolean mIsMainResource;
    public int mResourceLoadCacheType;
    public int mHiJackType;
    public String mReferer;
    public byte[] mProof;
    public String mQProxyIP;
    public String mRecvMD5;
    public String mCalMD5;

    public MetricsReportData(String url, long sentBytes, long receivedBytes,
            int stateCode, String mimeType, boolean isProxy, int apnType,
            String metricsSaved, String fromWhere, boolean isMainResource,
            int ResourceLoadCacheType, int HiJackType, String referer, byte[] ZipProof, 
            String QProxyIP, String RecvMD5, String CalMD5) {
        this.url = url;
        this.sentBytes = sentBytes;
        this.receivedBytes = receivedBytes;
        this.stateCode = stateCode;
        this.mimeType = mimeType;
        this.mIsProxy = isProxy;
        this.mApnType = apnType;
        this.mMetricsSaved = metricsSaved;
        this.mFromWhere = fromWhere;
        this.mIsMainResource = isMainResource;
        this.mResourceLoadCacheType = ResourceLoadCacheType;
        this.mHiJackType = HiJackType;
        this.mReferer = referer;
        // Stores the caller's array reference, so later changes to that array show through mProof.
        this.mProof = ZipProof;
        this.mQProxyIP = QProxyIP;
        this.mRecvMD5 = RecvMD5;
        this.mCalMD5 = CalMD5;
    }

    @Override
    public String toString() {
        // Prints mApnType under the label mApnName. It leaves out mFromWhere,
        // mResourceLoadCacheType, mHiJackType, mReferer, mProof, mQProxyIP, mRecvMD5 and mCalMD5.
        return "MetricsReportData [url=" + url + ", sentBytes=" + sentBytes
                + ", receivedBytes=" + receivedBytes + ", stateCode="
                + stateCode + ", mimeType=" + mimeType + ", mIsProxy="
                + mIsProxy + ", mApnName=" + mApnType + ", mMetricsSaved="
                + mMetricsSaved + ", mIsMainResource=" + mIsMainResource + "]";
    }
}
