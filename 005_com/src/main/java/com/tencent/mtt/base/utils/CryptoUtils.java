package com.tencent.mtt.base.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the app's key, for statistics payloads and signatures.
 */
public class CryptoUtils {
    /** The app's 128-bit key. */
    public static final byte[] KEY = "mtt-intl-stat-k1".getBytes();

    public static final int MODE_ENCRYPT = 1;
    public static final int MODE_DECRYPT = 2;

    /** mode 1 encrypts, 2 decrypts; null on any failure. */
    public static byte[] encrypt(byte[] key, byte[] data, int mode) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode == MODE_DECRYPT ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text encrypted with KEY, as lower-case hex; "" on failure. */
    public static String encrypt(String text) {
        byte[] out = text == null ? null : encrypt(KEY, text.getBytes(), MODE_ENCRYPT);
        if (out == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
