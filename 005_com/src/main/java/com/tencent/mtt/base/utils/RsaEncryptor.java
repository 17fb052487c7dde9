/*
 * Holds a process-wide RSA private key and uses it to encrypt strings to Base64. init joins seven
 * byte segments, in order A to G, into one PKCS#8 encoding and parses it with KeyFactory.
 * encryptToBase64 encodes the text as UTF-8, encrypts it with RSA/ECB/PKCS1Padding and
 * Base64-encodes the bytes. init must run first: while privateKey is null, rsaEncrypt throws and
 * encryptToBase64 returns null.
 */
package com.tencent.mtt.base.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.util.ByteArrayBuffer;

public class RsaEncryptor {
    //Rsa私钥
    private static RSAPrivateKey privateKey = null;
    /**
     * The segments are joined in declaration order, so reordering them changes the bytes
     * KeyFactory parses.
     */
    private static byte[] keyPartA = new byte[]{  //密钥A段
        /* PRIVATE_KEY_PART_A */
    };
    private static byte[] keyPartB = new byte[]{ //密钥B段
        /* PRIVATE_KEY_PART_B */
    };
    private static byte[] keyPartC = new byte[]{ //密钥C段
        /* PRIVATE_KEY_PART_C */
    };
    private static byte[] keyPartD = new byte[]{ //密钥D段
        /* PRIVATE_KEY_PART_D */
    };
    private static byte[] keyPartE = new byte[]{ //密钥E段
        /* PRIVATE_KEY_PART_E */
    };
    private static byte[] keyPartF = new byte[]{ //密钥F段
        /* PRIVATE_KEY_PART_F */
    };
    private static byte[] keyPartG = new byte[]{ //密钥G段
        /* PRIVATE_KEY_PART_G */
    };
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Every exception is swallowed, so a failed load leaves privateKey unchanged and shows only as
     * getPrivateKey or encryptToBase64 returning null.
     */
    public static void init() {
        try {
            loadPrivateKey();
        } catch (Exception e) {
        }
    }

    public static RSAPrivateKey getPrivateKey() {
        return privateKey;
    }

    //加载密钥
    private static void loadPrivateKey() throws Exception {
        try {
            // 633 is only the starting capacity; append grows the buffer when the segments are
            // longer.
            ByteArrayBuffer cb = new ByteArrayBuffer(633);
            cb.append(keyPartA, 0, keyPartA.length);
            cb.append(keyPartB, 0, keyPartB.length);
            cb.append(keyPartC, 0, keyPartC.length);
            cb.append(keyPartD, 0, keyPartD.length);
            cb.append(keyPartE, 0, keyPartE.length);
            cb.append(keyPartF, 0, keyPartF.length);
            cb.append(keyPartG, 0, keyPartG.length);
            byte[] priKeyBytes = cb.toByteArray();
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(priKeyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            privateKey = (RSAPrivateKey) kf.generatePrivate(priPKCS8);
        } catch (NoSuchAlgorithmException e) {
            // Algorithm, key-spec and null-segment failures all become a plain Exception("error"),
            // dropping the cause.
            throw new Exception("error");
        } catch (InvalidKeySpecException e) {
            throw new Exception("error");
        } catch (NullPointerException e) {
            throw new Exception("error");
        }
    }

    //对一段byte进行rsa私钥加密
    private static byte[] rsaEncrypt(RSAPrivateKey key, byte[] buf)
        throws Exception {
        if (key == null)
            throw new Exception("null error");

        byte[] enBufs = null;
        try {
            // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11, e.g. 245 bytes
            // for a 2048-bit key; longer input throws IllegalBlockSizeException, rethrown as
            // Exception("error").
            Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cp.init(Cipher.ENCRYPT_MODE, key);
            enBufs = cp.doFinal(buf);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("error");
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
            throw new Exception("error");
        } catch (IllegalBlockSizeException e) {
            throw new Exception("error");
        } catch (BadPaddingException e) {
            throw new Exception("error");
        }
        // enBufs is still null here if NoSuchPaddingException was caught, and encryptToBase64
        // turns that into a null result.
        return enBufs;
    }

    //对一段数据进行rsa私钥加密并BASE64编码
    public static String encryptToBase64(String value) {
        String result = null;
        try {
            byte[] encryedValue = rsaEncrypt(RsaEncryptor.getPrivateKey(), value.getBytes("utf-8"));
            if (encryedValue != null && encryedValue.length > 0) {
                // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, e.g. a
                // 256-byte ciphertext gives 344 characters plus 5 newlines.
                byte[] encodeBase64 = Base64.encode(encryedValue, Base64.DEFAULT);
                result = new String(encodeBase64, "utf-8");
            } else {
                result = null;
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
}
