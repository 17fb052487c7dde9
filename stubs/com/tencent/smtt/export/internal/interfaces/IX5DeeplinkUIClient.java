// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

/** Shows the browser's UI for a page link that opens an app. */
public interface IX5DeeplinkUIClient {
    /**
     * The app is missing: download it. tag goes back to the core in
     * IX5WebView.deeplinkDownloadFinished.
     */
    void startDownload(String downUrl, String pkgName, String tips, Object tag);

    void startThirdPartyApp(String pkgName);
}
