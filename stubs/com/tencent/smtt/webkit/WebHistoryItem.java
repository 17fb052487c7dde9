// Stands in for the web engine core's history entry (kept by the native renderer, which can't be
// rebuilt): its address.
package com.tencent.smtt.webkit;

public class WebHistoryItem {
    private final String mUrl;

    public WebHistoryItem(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
