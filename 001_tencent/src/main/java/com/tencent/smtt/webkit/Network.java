package com.tencent.smtt.webkit;

import android.content.Context;

import com.tencent.smtt.net.WebAddress;
import com.tencent.smtt.net.http.RequestQueue;
import com.tencent.smtt.webkit.deeplink.DeeplinkManager;
import com.tencent.smtt.webkit.deeplink.DeeplinkRequest;
import com.tencent.smtt.webkit.deeplink.DeeplinkRequestListener;

/** The core's network: one RequestQueue for the process, made on first use. */
public class Network {
    /** Where the direct-mode ad-block rules of a page come from: a placeholder, set to a real server in a run. */
    public static String sAdInfoServer = "http://adinfo.invalid/adinfo?url=";

    private static Network sNetwork;
    private final RequestQueue mRequestQueue;

    private Network(Context context) {
        mRequestQueue = new RequestQueue(context);
    }

    public static synchronized Network getInstance(Context context) {
        if (sNetwork == null) sNetwork = new Network(context.getApplicationContext());
        return sNetwork;
    }

    /** The network once made, else one made on the context the shell gave the core. */
    public static synchronized Network getInstance() {
        if (sNetwork == null && ContextHolder.getInstance().getContext() != null) {
            return getInstance(ContextHolder.getInstance().getContext());
        }
        return sNetwork;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /** Posts a deeplink query to the deeplink server. */
    public void requestDeeplinkInfo(DeeplinkRequest request) {
        mRequestQueue.queueRequestDeeplinkInfo(DeeplinkManager.getInstance().getServerAddr(), request,
                new DeeplinkRequestListener(request));
    }

    /** Fetches the ad-block rules of a page loaded without the proxy. */
    public void requestAdInfoInDirectMode(String url) {
        mRequestQueue.queueRequestGetAdInfoInDirectMode(new WebAddress(sAdInfoServer + android.net.Uri.encode(url)),
                new AdblockRequestListener(url), null, 0);
    }
}
