/*
 * Resolves an HttpHost to an IP address once, at construction, and keeps host name, scheme, port
 * and IP side by side. IP literals are kept as they are; other names go through DnsManager for the
 * current APN type.
 */
package com.tencent.smtt.net.http;

import com.tencent.common.http.Apn;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.util.StringUtil;

import java.net.UnknownHostException;

import org.apache.http.HttpHost;

/**
 *
 * A host together with the ip address it was resolved to; host name and
 * ip address are kept separately for the request.
 *
 */
class ResolvedHost
{
    /**
     * Stays 0 when the host name is already an IP literal.
     */
    int mDnsTime = 0;
    String mHostName;
    String mIP;// ip address resolved
    String mScheme;// scheme of this ip address
    int mPort; // port of the ip address

    public ResolvedHost(HttpHost httpHost) throws UnknownHostException
    {
        String ipadr = null;

        try
        {
            if(StringUtil.isIPAddress(httpHost.getHostName()))
            {
                ipadr = httpHost.getHostName();
            }
            else
            {
                DNSResult ipResult = DnsManager.getInstance().getIPAddress(httpHost.getHostName(),Apn.getCurApnType());
                ipadr = ipResult.mIP;

                mDnsTime = ipResult.mTimeCostForResolve;
            }
        }
        catch(UnknownHostException ex) {
            if (MttLog.isEnableLog()) {
                MttLog.d("dns lookup error when getting connection: ");
                ex.printStackTrace();
            }

            // Rethrown after logging, so no ResolvedHost is built for a name that cannot be
            // resolved.
            throw ex;
        }

        mHostName = httpHost.getHostName();
        mScheme = httpHost.getSchemeName();
        mIP = ipadr;
        mPort = httpHost.getPort();

        if (MttLog.isEnableLog()) {
            MttLog.d("ResolvedHost: HostName="+mHostName+" Scheme="+mScheme+" IP="+mIP+" Port="+mPort);
        }
    }


    public String ip()
    {
        return mIP;
    }

    public String scheme()
    {
        return mScheme;
    }

    /**
     * Hosts are equal when scheme, IP and port match, even if names differ; the ResolvedHost
     * parameter makes this an overload, not an override of Object.equals.
     */
    public boolean equals(ResolvedHost anotherHost)
    {
        return (mScheme.equals(anotherHost.mScheme) && mIP.equals(anotherHost.mIP) && mPort == anotherHost.mPort);
    }

    public String toString()
    {
        return mScheme + mIP + ":" + mPort + "[" +mHostName + "]";
    }


}
