package com.tencent.smtt.net.statdata;

/**
 * A main resource whose load failed, as the service's onReportResouceLoadError takes it: the URL,
 * the three check flags, and the bytes that went both ways before it failed.
 */
public class ResourceLoadErrorReportData {
    public String url;
    public boolean checkUrl;
    public boolean checkUrlSecurity;
    public boolean checkConvertSecurity;
    public long flow;

    public ResourceLoadErrorReportData(String url, boolean checkUrl, boolean checkUrlSecurity,
            boolean checkConvertSecurity, long flow) {
        this.url = url;
        this.checkUrl = checkUrl;
        this.checkUrlSecurity = checkUrlSecurity;
        this.checkConvertSecurity = checkConvertSecurity;
        this.flow = flow;
    }
}
