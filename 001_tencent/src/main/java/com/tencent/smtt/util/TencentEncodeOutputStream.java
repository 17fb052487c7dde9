package com.tencent.smtt.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects a POST body for the QProxy and encodes its start the way the proxy's "qzv" parameter
 * names it: a value 1NNNN (type 1) swaps the two halves of each of the first NNNN bytes, the
 * same swap that TencentDecodeInputStream undoes on responses of type 1.
 */
public class TencentEncodeOutputStream extends ByteArrayOutputStream {
    private int mLeftToEncode = 0;

    public TencentEncodeOutputStream(int encodeType) {
        if (encodeType / 10000 == 1) {
            mLeftToEncode = encodeType % 10000;
        }
    }

    @Override
    public synchronized void write(int b) {
        if (mLeftToEncode > 0) {
            mLeftToEncode--;
            b = ((b << 4) & 0xf0) | ((b >> 4) & 0xf);
        }
        super.write(b);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        for (int i = 0; i < len; i++) {
            write(b[off + i] & 0xff);
        }
    }
}
