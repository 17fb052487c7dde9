/*
 * Opens the inspector server's listening TCP socket and wraps each accepted connection so the
 * server talks to it through IInspectorSocket. Each createServerSocket call binds a new listener.
 * On the returned object, accept blocks for the next client and close stops listening. TcpSocket
 * hands every call on to the underlying java.net.Socket.
 */
package com.tencent.smtt.inspector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Listens on TCP port 9222 of the loopback address, where the inspector front-end connects. */
public class DefaultInspectorServerSocketFactory implements IInspectorServerSocketFactory {
    public static final int PORT = 9222;

    private final int mPort;

    public DefaultInspectorServerSocketFactory() {
        this(PORT);
    }

    public DefaultInspectorServerSocketFactory(int port) {
        mPort = port;
    }

    @Override
    public IInspectorServerSocket createServerSocket() throws IOException {
        final ServerSocket server = new ServerSocket(mPort, 50, InetAddress.getByName("127.0.0.1"));
        return new IInspectorServerSocket() {
            @Override
            public IInspectorSocket accept() throws IOException {
                // Blocks until a client connects; closing the server meanwhile makes it throw.
                return new TcpSocket(server.accept());
            }

            @Override
            public void close() throws IOException {
                server.close();
            }
        };
    }

    static class TcpSocket implements IInspectorSocket {
        private final Socket mSocket;

        TcpSocket(Socket socket) {
            mSocket = socket;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Returns the count read, which may be less than length, or -1 at end of stream.
            return mSocket.getInputStream().read(buffer, offset, length);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            OutputStream out = mSocket.getOutputStream();
            out.write(buffer, offset, length);
            // Flushing sends each write out at once instead of leaving it buffered.
            out.flush();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return mSocket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return mSocket.getOutputStream();
        }

        @Override
        public int getSocketTimeout() throws IOException {
            return mSocket.getSoTimeout();
        }

        @Override
        public void setSocketTimeout(int timeout) throws IOException {
            // The timeout is in milliseconds. 0 waits forever; otherwise a read that waits longer
            // throws SocketTimeoutException.
            mSocket.setSoTimeout(timeout);
        }

        @Override
        public boolean isClosed() {
            return mSocket.isClosed();
        }

        @Override
        public void shutdown() throws IOException {
            // Ends both directions but keeps the socket itself open until close.
            mSocket.shutdownInput();
            mSocket.shutdownOutput();
        }

        @Override
        public void close() throws IOException {
            mSocket.close();
        }
    }
}
