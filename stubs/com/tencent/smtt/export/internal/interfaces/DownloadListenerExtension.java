// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

/** Told of a download's request before onDownloadStart. */
public interface DownloadListenerExtension {
    void onDownloadListenerStart(String method, byte[] postData, String referer, String userAgent);

    /** A download that passed the core's safety check. */
    void onSafeDownload(String url, int type, String fileName, String mimeType, String referUrl,
            String agent, String cookie, String disposition, int level, int flags, String extra,
            String extraInfo, long contentLength);
}
