package com.tencent.smtt.net.http;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/** Address helpers of the connect tasks. */
class IPAddressUtil {

    /**
     * The socket address of a resolved host: its IP literal (no lookup) carrying the host name,
     * and its port, or the scheme's default when the host has none.
     */
    static InetSocketAddress makeInetSocketAddress(ResolvedHost host) throws UnknownHostException {
        InetAddress literal = InetAddress.getByName(host.ip());
        InetAddress address = InetAddress.getByAddress(host.mHostName, literal.getAddress());
        int port = host.mPort;
        if (port < 0) {
            port = "https".equalsIgnoreCase(host.scheme()) ? 443 : 80;
        }
        return new InetSocketAddress(address, port);
    }
}
