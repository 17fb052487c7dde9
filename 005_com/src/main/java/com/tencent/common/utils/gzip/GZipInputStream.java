package com.tencent.common.utils.gzip;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads deflate-compressed data, as sent with "Content-Encoding: deflate": zlib-wrapped when
 * nowrap is false, raw deflate when it is true. A buffer size of 0 or less takes the default.
 */
public class GZipInputStream extends InflaterInputStream {
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    public GZipInputStream(InputStream in, int bufferSize, boolean nowrap) {
        super(in, new Inflater(nowrap), bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE);
    }

    @Override
    public void close() throws java.io.IOException {
        try {
            super.close();
        } finally {
            inf.end();
        }
    }
}
