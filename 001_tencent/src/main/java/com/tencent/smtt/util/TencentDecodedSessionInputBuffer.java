package com.tencent.smtt.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.io.HttpTransportMetrics;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.util.CharArrayBuffer;

/**
 * A session input buffer that first gives the bytes already read out and decoded (the start of an
 * encrypted chunked body), then the rest of the connection's buffer, so a ChunkedInputStream can
 * read the whole body through it.
 */
public class TencentDecodedSessionInputBuffer implements SessionInputBuffer {
    private final SessionInputBuffer mIn;
    private final ByteArrayInputStream mHead;

    public TencentDecodedSessionInputBuffer(SessionInputBuffer in, ByteArrayInputStream head) {
        mIn = in;
        mHead = head;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (mHead.available() > 0) {
            return mHead.read(b, off, len);
        }
        return mIn.read(b, off, len);
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read() throws IOException {
        if (mHead.available() > 0) {
            return mHead.read();
        }
        return mIn.read();
    }

    /** Reads a line ending in LF (a CR before it is dropped); -1 at the end with nothing read. */
    public int readLine(CharArrayBuffer buffer) throws IOException {
        int count = 0;
        while (mHead.available() > 0) {
            int ch = mHead.read();
            if (ch == '\n') {
                return count;
            }
            if (ch != '\r') {
                buffer.append((char) ch);
            }
            count++;
        }
        int rest = mIn.readLine(buffer);
        if (rest == -1) {
            return count > 0 ? count : -1;
        }
        return count + rest;
    }

    public String readLine() throws IOException {
        CharArrayBuffer buffer = new CharArrayBuffer(64);
        return readLine(buffer) == -1 ? null : buffer.toString();
    }

    public boolean isDataAvailable(int timeout) throws IOException {
        return mHead.available() > 0 || mIn.isDataAvailable(timeout);
    }

    public HttpTransportMetrics getMetrics() {
        return mIn.getMetrics();
    }
}
