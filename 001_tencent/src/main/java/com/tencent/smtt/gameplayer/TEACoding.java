/*
 * Encrypts and decrypts byte arrays with TEA, one 8-byte block at a time, each block on its own
 * under the same four key words fixed by the constructor. encode pads then encrypts, and decode
 * reverses it. The hex and Base64 methods wrap those two with a text form. Blocks are read and
 * written as big-endian ints through readInt and writeInt.
 */
package com.tencent.smtt.gameplayer;

import android.util.Base64;

/**
 * TEA block cipher (64-bit blocks, 128-bit key, 32 rounds) in ECB mode with PKCS#7 padding. The key
 * is the first 16 bytes of the given bytes, zero-filled when shorter.
 */
public class TEACoding {
    private static final int DELTA = 0x9E3779B9;
    /**
     * Four big-endian words built from the 16 key bytes, set once and used by every call.
     */
    private final int[] mKey = new int[4];

    public TEACoding(byte[] key) {
        byte[] k = new byte[16];
        // A null key throws here, and a key longer than 16 bytes contributes only its first 16.
        System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
        for (int i = 0; i < 4; i++) mKey[i] = readInt(k, i * 4);
    }

    public byte[] encode(byte[] data) {
        // Padding is always 1 to 8 bytes. For example, 5 bytes of data get three bytes of value 3
        // (8 in all), and 16 bytes get a whole block of 8s (24 in all).
        int pad = 8 - data.length % 8;
        byte[] out = new byte[data.length + pad];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int i = data.length; i < out.length; i++) out[i] = (byte) pad;
        for (int off = 0; off < out.length; off += 8) {
            int v0 = readInt(out, off), v1 = readInt(out, off + 4), sum = 0;
            for (int r = 0; r < 32; r++) {
                sum += DELTA;
                // All sums wrap modulo 2^32 as Java int arithmetic does, and >>> keeps the right
                // shift unsigned.
                v0 += ((v1 << 4) + mKey[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + mKey[1]);
                v1 += ((v0 << 4) + mKey[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + mKey[3]);
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
        }
        return out;
    }

    /** Returns null when the data isn't a whole number of blocks or its padding is wrong. */
    public byte[] decode(byte[] data) {
        if (data == null || data.length == 0 || data.length % 8 != 0) return null;
        byte[] out = data.clone();
        for (int off = 0; off < out.length; off += 8) {
            // Starts from the sum the encoder ends with and undoes the rounds in reverse order, v1
            // before v0.
            int v0 = readInt(out, off), v1 = readInt(out, off + 4), sum = DELTA * 32;
            for (int r = 0; r < 32; r++) {
                v1 -= ((v0 << 4) + mKey[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + mKey[3]);
                v0 -= ((v1 << 4) + mKey[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + mKey[1]);
                sum -= DELTA;
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
        }
        // A last byte above 127 reads as negative, so it is rejected like any value outside 1 to
        // 8.
        int pad = out[out.length - 1];
        if (pad < 1 || pad > 8) return null;
        for (int i = out.length - pad; i < out.length; i++) {
            if (out[i] != pad) return null;
        }
        byte[] plain = new byte[out.length - pad];
        System.arraycopy(out, 0, plain, 0, plain.length);
        return plain;
    }

    /** Encrypted bytes as lower-case hex. */
    public String encode2HexStr(byte[] data) {
        byte[] enc = encode(data);
        StringBuilder sb = new StringBuilder(enc.length * 2);
        // Masking with 15 drops the sign extension, so the byte 0xA5 gives 'a' then '5'.
        for (byte b : enc) sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return sb.toString();
    }

    public byte[] decodeFromHexStr(String hex) {
        // An empty string leads to an empty array, which decode turns into null. A pair that isn't
        // hex throws NumberFormatException.
        if (hex == null || hex.length() % 2 != 0) return null;
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return decode(data);
    }

    /** Encrypted bytes as Base64 on one line (for a URL signature). */
    public String encode2HexBase64(byte[] data) {
        return Base64.encodeToString(encode(data), Base64.NO_WRAP);
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 255) << 24) | ((b[off + 1] & 255) << 16) | ((b[off + 2] & 255) << 8) | (b[off + 3] & 255);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
