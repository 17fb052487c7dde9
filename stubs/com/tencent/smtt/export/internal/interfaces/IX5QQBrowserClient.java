// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.internal.interfaces;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.wonderplayer.IH5VideoPlayerManager;

/** What the core asks of the browser that hosts it. */
public interface IX5QQBrowserClient {
    IH5VideoPlayerManager getH5VideoPlayerManager(Context context);

    /** A word picked on the page is to be searched. */
    void fingerSearchRequest(String query, int queryLen, String searchWord, int flags,
            int[] nodeInfo, String format, String elementField);

    void checkSecurityLevel(String srcGuid, String title, int type);

    void setSecurityLevel(SecurityLevelBase level);

    /** Height of the title bar part now on screen, in pixels. */
    int getVisbleTitleHeight();

    /** Returns true to let the page load jumpUrl itself. */
    boolean shouldOverrideUrlLoading(IX5WebViewBase view, String jumpUrl, boolean isFingerTouch);
}
