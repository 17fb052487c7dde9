// Stands in for the web engine core's loader of one frame's request (part of the native
// renderer's loading, which can't be rebuilt): holds the request's settings; nothing is loaded.
package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.net.http.PostInfo;

import java.util.HashMap;

public class FrameLoader {
    private final LoadListener mListener;
    private final WebSettings mSettings;
    private final String mMethod;
    private WebResourceResponse mInterceptResponse;
    private HashMap mHeaders;
    private PostInfo mPostInfo;
    private int mResourceType;
    private int mRequestPriority;
    private int mCacheMode;

    public FrameLoader(LoadListener listener, WebSettings settings, String method) {
        mListener = listener;
        mSettings = settings;
        mMethod = method;
    }

    public void setInterceptResponse(WebResourceResponse response) {
        mInterceptResponse = response;
    }

    public void setHeaders(HashMap headers) {
        mHeaders = headers;
    }

    public void setPostInfo(PostInfo postInfo) {
        mPostInfo = postInfo;
    }

    public void setResourceType(int resourceType) {
        mResourceType = resourceType;
    }

    public void setRequestPriority(int priority) {
        mRequestPriority = priority;
    }

    public void setCacheMode(int cacheMode) {
        mCacheMode = cacheMode;
    }

    public int getCacheMode() {
        return mCacheMode;
    }

    /** Starts the load; false: there is no renderer to take the data. */
    public boolean executeLoad() {
        return false;
    }

    /** Starts the HTTP load; run on the net worker thread. */
    public void handleHTTPLoad() {
    }
}
