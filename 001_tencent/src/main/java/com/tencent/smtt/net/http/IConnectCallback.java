package com.tencent.smtt.net.http;

import java.io.IOException;
import java.net.Socket;

/**
 * Receives the result of one connect task of ConnectionCreator. The host is the same object that
 * was handed to asyncConnect.
 */
interface IConnectCallback {

    /** The socket is connected; the callee owns it from here on. */
    void connectSucceed(Socket socket, ResolvedHost host, boolean isQProxy, int timeCostMilli);

    void connectFailed(IOException e, ResolvedHost host, int timeCostMilli);
}
