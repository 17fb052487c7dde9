/*
 * Wraps one socket together with the Apache HttpCore objects built on it (input and output
 * buffers, a request writer and connection metrics), or carries an IOException in place of a
 * socket. The socket constructor binds those objects at once; if binding fails, the exception is
 * stored and the socket becomes null. The DNS, connect and caller-wait times and the use count are
 * only stored here. Callers set and read them, and nothing in the class derives them.
 */
package com.tencent.smtt.net.http;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.impl.HttpConnectionMetricsImpl;
import org.apache.http.impl.io.HttpRequestWriter;
import org.apache.http.impl.io.SocketInputBuffer;
import org.apache.http.impl.io.SocketOutputBuffer;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class SocketBundle {
    private Socket mSocket = null;
    private IOException mException = null;
    
    private int mDnsTime = 0;
    private int mConnectTime = 0;
    private int mCallerWaitTime = 0;
    private int mUseCount = 0;
    
    private SocketInputBuffer inbuffer = null;
    private SocketOutputBuffer outbuffer = null;
    private HttpRequestWriter requestWriter = null;
    private HttpConnectionMetricsImpl metrics = null;
    private int maxHeaderCount = 0;
    private int maxLineLength = 0;

    private SocketBundle() {
    }
    
    /**
     * Socket and buffers stay null, so hasError() is true and getSocket() returns null.
     */
    public SocketBundle(IOException e) {
        mException = e;
    }
    
    /**
     * If bind() throws, the socket is dropped to null and the exception is stored, so hasError()
     * reports true. Callers need to check getSocket() for null as well as hasError().
     */
    public SocketBundle(Socket socket) {
        mSocket = socket;
        if (mSocket != null) {
            try {
                bind();
            } catch (IOException e) {
                e.printStackTrace();
                mException = e;
                mSocket = null;
            }
        }
    }

    /**
     * Only SO_TIMEOUT is applied to the socket itself, through setSoTimeout. The other values only
     * go into the params object that the buffers and the writer receive.
     */
    private void bind() throws IOException  {
        int connectionTimeout = Connection.getAppropriateConnectTimeout();
        int socketTimeout = Connection.getAppropriateSoTimeout(); // milliseconds

        HttpParams params = new BasicHttpParams();
        params.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
        // Both buffers get this size, 16384 bytes, read back through getSocketBufferSize.
        params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 16384);

        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeout);
        params.setIntParameter(CoreConnectionPNames.SO_LINGER, 0);

        // Reads the timeout back from params, so it is the same value as socketTimeout in
        // milliseconds.
        mSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));

        int buffersize = HttpConnectionParams.getSocketBufferSize(params);
        inbuffer = new SocketInputBuffer(mSocket, buffersize, params);
        outbuffer = new SocketOutputBuffer(mSocket, buffersize, params);

        
        // Neither key is set in this fresh BasicHttpParams, so both fields always end up at the
        // given default, -1.
        maxHeaderCount = params.getIntParameter(
                CoreConnectionPNames.MAX_HEADER_COUNT, -1);
        maxLineLength = params.getIntParameter(
                CoreConnectionPNames.MAX_LINE_LENGTH, -1);

        requestWriter = new HttpRequestWriter(outbuffer, null, params);
        // Joins the transport metrics of the two buffers, so byte counts cover both reading and
        // writing on this socket.
        metrics = new HttpConnectionMetricsImpl(
                inbuffer.getMetrics(), outbuffer.getMetrics());
        
        return;
    }
    
    /**
     * True for a bundle built from an IOException or one whose socket failed to bind.
     */
    public boolean hasError() {
        return mException != null;
    }
    
    public Socket getSocket() {
        return mSocket;
    }
    
    public IOException getIOException() {
        return mException;
    }

    public void setDnsTime(int dnsTime) {
        mDnsTime = dnsTime;
    }

    public void setConnectTime(int connectTime) {
        mConnectTime = connectTime;
    }

    public void setCallerWaitTime(int callerWaitTime) {
        mCallerWaitTime = callerWaitTime;
    }

    public int getDnsTime() {
        return mDnsTime;
    }

    public int getConnectTime() {
        return mConnectTime;
    }

    public int getCallerWaitTime() {
        return mCallerWaitTime;
    }
    
    /**
     * Not synchronized. The count only goes up and is never reset here.
     */
    public void increaseUseCount() {
        ++mUseCount;
    }
    
    public int getUseCount() {
        return mUseCount;
    }
    
    public SocketInputBuffer getSocketInputBuffer() {
        return inbuffer;
    }
    
    public SocketOutputBuffer getSocketOutputBuffer() {
        return outbuffer;
    }
    
    public HttpRequestWriter getHttpRequestWriter() {
        return requestWriter;
    }
    
    public HttpConnectionMetricsImpl getHttpConnectionMetricsImpl() {
        return metrics;
    }
    
    public int getMaxHeaderCount() {
        return maxHeaderCount;
    }
    
    public int getMaxLineLength() {
        return maxLineLength;
    }
}
