// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/**
 * Told when a page starts a download. The core calls every form; a listener overrides the one it
 * needs.
 */
public interface DownloadListener {
    default void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
    }

    /** The second argument is the request method ("post" for a POST download). */
    default void onDownloadStart(String url, String method, byte[] postData, String userAgent,
            String contentDisposition, String mimeType, long contentLength, String referer,
            String cookies) {
    }

    default void onDownloadVideo(String url, long size, int mode) {
    }
}
