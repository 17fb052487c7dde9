package com.tencent.smtt.net.statdata;

/**
 * Timings of one resource load for the performance statistics: when the request began, how long
 * DNS, connect, waiting for a connection, sending, waiting for the response and receiving took
 * (milliseconds), what came back, and how the request went (proxy flag, site IP, network).
 */
public class PerformanceReportData {
    public String url;
    public String refererUrl;
    public String proxyIP;
    public boolean isMainResource;
    public long httpBeginTime;
    public long dnsTime;
    public long connectTime;
    public long waitConnectTime;
    public long sendTime;
    public long waitRspTime;
    public long recvTime;
    public long receivedBytes;
    public int statusCode;
    public byte proxyType;
    public String webSiteIP;
    public String proxyData;
    public String apnName;
    public int socketUseCount;

    public PerformanceReportData(String url, String refererUrl, String proxyIP, boolean isMainResource,
            long httpBeginTime, long dnsTime, long connectTime, long waitConnectTime, long sendTime,
            long waitRspTime, long recvTime, long receivedBytes, int statusCode, byte proxyType,
            String webSiteIP, String proxyData, String apnName, int socketUseCount) {
        this.url = url;
        this.refererUrl = refererUrl;
        this.proxyIP = proxyIP;
        this.isMainResource = isMainResource;
        this.httpBeginTime = httpBeginTime;
        this.dnsTime = dnsTime;
        this.connectTime = connectTime;
        this.waitConnectTime = waitConnectTime;
        this.sendTime = sendTime;
        this.waitRspTime = waitRspTime;
        this.recvTime = recvTime;
        this.receivedBytes = receivedBytes;
        this.statusCode = statusCode;
        this.proxyType = proxyType;
        this.webSiteIP = webSiteIP;
        this.proxyData = proxyData;
        this.apnName = apnName;
        this.socketUseCount = socketUseCount;
    }
}
