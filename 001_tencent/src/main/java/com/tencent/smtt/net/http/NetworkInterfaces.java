/*
 * Picks the kind of pre-connection to warm up: a system proxy on the network's request queue wins,
 * the qproxy is used only when no system proxy is set and the caller asks for it, and otherwise
 * the url itself is pre-connected.
 */
package com.tencent.smtt.net.http;

import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.webkit.Network;

public class NetworkInterfaces
{
    public static void preConnect(boolean isSetQProxy, String url)
    {
        if (MttLog.isEnableLog())
        {
            MttLog.d("preconnect", "NetWorkInterfaces preconnect isSetQProxy=" + isSetQProxy + " url=" + url);
        }
        // A missing Network instance or request queue counts as having no system proxy.
        boolean isSetProxy = (Network.getInstance() != null && Network.getInstance().getRequestQueue() != null && Network.getInstance().getRequestQueue().getProxyHost() != null);
        if (!isSetProxy && isSetQProxy)
        {
            ConnectionManager.getInstance().preConnectQProxy(1);
        }
        else if (isSetProxy)
        {
            ConnectionManager.getInstance().preConnectSystemProxy(1);
        }
        else
        {
            ConnectionManager.getInstance().preConnect(url, 1);
        }
    }    
}
