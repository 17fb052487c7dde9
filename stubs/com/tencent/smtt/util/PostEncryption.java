// Stands in for the web engine core's post encryption with the QProxy server (the server's RSA key
// and protocol aren't available; the QProxy is itself a stand-in): a random session key made per
// process, sent in the clear as hex, used as the XOR mask of encrypted responses and as the DES key
// of encrypted request bodies.
package com.tencent.smtt.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PostEncryption {
    private static PostEncryption sInstance;
    private final byte[] mKey = new byte[16];

    private PostEncryption() {
        new SecureRandom().nextBytes(mKey);
    }

    public static synchronized PostEncryption getInstance() {
        if (sInstance == null) sInstance = new PostEncryption();
        return sInstance;
    }

    /** The session key bytes. */
    public byte[] getRSABytes() {
        return mKey;
    }

    /** The session key as the server is told it (qbkey). */
    public String getRSAKeyValue() {
        return bytesToHex(mKey);
    }

    /** DES (ECB, PKCS5 padding) with the first 8 key bytes; the input unchanged if DES fails. */
    public byte[] DESEncrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKey, 0, 8, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return data;
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return sb.toString();
    }
}
