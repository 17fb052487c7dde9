/*
 * Adapts an IInspectorSocket to HttpCore's server connection, so HTTP requests are parsed from and
 * responses written to the socket's streams through 4096-byte session buffers. The open state,
 * close, shutdown and timeout calls all pass straight to the socket.
 */
package com.tencent.smtt.inspector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.impl.AbstractHttpServerConnection;
import org.apache.http.impl.io.AbstractSessionInputBuffer;
import org.apache.http.impl.io.AbstractSessionOutputBuffer;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

class InspectorHttpServerConnection extends AbstractHttpServerConnection {
    IInspectorSocket mSocket;

    InspectorHttpServerConnection(IInspectorSocket socket) throws IOException {
        mSocket = socket;

        HttpParams params = new BasicHttpParams();
        // init must run before the connection is used; the socket's streams are fetched once here
        // and kept for its whole life.
        init(new InputBuffer(mSocket.getInputStream(), params), new OutputBuffer(
                mSocket.getOutputStream(), params), params);
    }

    @Override
    protected void assertOpen() throws IllegalStateException {
        // HttpCore calls this before reading or writing, so a closed socket fails with an
        // IllegalStateException that carries no message.
        if (!isOpen()) {
            throw new IllegalStateException();
        }
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }

    @Override
    public int getSocketTimeout() {
        try {
            return mSocket.getSocketTimeout();
        } catch (IOException e) {
            // Returns -1 when the socket cannot report its timeout.
            return -1;
        }
    }

    @Override
    public boolean isOpen() {
        return !mSocket.isClosed();
    }

    @Override
    public void setSocketTimeout(int timeout) {
        try {
            mSocket.setSocketTimeout(timeout);
        } catch (IOException e) {
            // A failure to set the timeout is only logged; the caller is not told.
            e.printStackTrace();
        }
    }

    @Override
    public void shutdown() throws IOException {
        mSocket.shutdown();
    }

    static class InputBuffer extends AbstractSessionInputBuffer {
        InputStream mInputStream;

        public InputBuffer(InputStream ins, HttpParams params) {
            mInputStream = ins;
            init(ins, 4096, params);
        }

        @Override
        public boolean isDataAvailable(int timeout) throws IOException {
            return mInputStream.available() > 0;
        }

    }

    static class OutputBuffer extends AbstractSessionOutputBuffer {
        public OutputBuffer(OutputStream os, HttpParams params) {
            init(os, 4096, params);
        }
    }
}
