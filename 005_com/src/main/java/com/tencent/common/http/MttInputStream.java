package com.tencent.common.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body stream of a response.
 */
public class MttInputStream extends FilterInputStream {

    public MttInputStream(InputStream in) {
        super(in);
    }

    /**
     * Blocks until len bytes are read or the stream ends. Answers the number of bytes read, or -1
     * when the stream had already ended.
     */
    public int readFully(byte[] buffer, int offset, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(buffer, offset + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total == 0 && len > 0 ? -1 : total;
    }
}
