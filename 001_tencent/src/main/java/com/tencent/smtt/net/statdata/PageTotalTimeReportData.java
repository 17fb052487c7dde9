package com.tencent.smtt.net.statdata;

/**
 * How long a whole page took to load (milliseconds): in all, to its first words, to its first
 * screen and to the end of the progress bar, with the network and the proxy it went through.
 */
public class PageTotalTimeReportData {
    public String url;
    public long costTime;
    public String apnName;
    public byte proxyType;
    public String proxyIP;
    public long firstWordTime;
    public long firstScreenTime;
    public long progressFinishTime;

    public PageTotalTimeReportData(String url, long costTime, String apnName, byte proxyType,
            String proxyIP, long firstWordTime, long firstScreenTime, long progressFinishTime) {
        this.url = url;
        this.costTime = costTime;
        this.apnName = apnName;
        this.proxyType = proxyType;
        this.proxyIP = proxyIP;
        this.firstWordTime = firstWordTime;
        this.firstScreenTime = firstScreenTime;
        this.progressFinishTime = progressFinishTime;
    }
}
