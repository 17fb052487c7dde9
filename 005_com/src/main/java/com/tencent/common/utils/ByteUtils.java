package com.tencent.common.utils;

/**
 * Byte array helpers: hex text and comparison.
 */
public class ByteUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex, two characters a byte; null gives "". */
    public static String byteToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** Reads hex text (either case) back into bytes; an odd last digit is dropped. */
    public static byte[] hexStringToByte(String hex) {
        if (hex == null) {
            return null;
        }
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** Same length and same bytes; two nulls are equal. */
    public static boolean isEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /** A stable int hash of the text, taken from the first four bytes of its MD5. */
    public static int getHashUUID(String str) {
        byte[] md5 = Md5Utils.getMD5((str == null ? "" : str).getBytes());
        if (md5 == null || md5.length < 4) {
            return str == null ? 0 : str.hashCode();
        }
        return ((md5[0] & 0xff) << 24) | ((md5[1] & 0xff) << 16) | ((md5[2] & 0xff) << 8) | (md5[3] & 0xff);
    }
}
