/*
 * Lets the inspector server read, write, time out and close a connection without knowing its
 * transport. TcpSocket in DefaultInspectorServerSocketFactory implements it over TCP.
 */
package com.tencent.smtt.inspector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** One accepted connection of the inspector server. */
public interface IInspectorSocket {
    int read(byte[] buffer, int offset, int length) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    int getSocketTimeout() throws IOException;

    void setSocketTimeout(int timeout) throws IOException;

    boolean isClosed();

    void shutdown() throws IOException;

    void close() throws IOException;
}
