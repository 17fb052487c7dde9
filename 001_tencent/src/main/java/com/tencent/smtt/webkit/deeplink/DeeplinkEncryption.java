package com.tencent.smtt.webkit.deeplink;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSA encryption utilites for deeplink application.
 * Pattern singleton.
 * The interval between renewing AES keys is defined by AESKEY_RENEW_DURATION;
 * An AES_KEY_BYTES_LEN-bytes length AES key is randomly generated every time.
 */
public class DeeplinkEncryption {
	private static final String RSA_NO_PADDING = "RSA/ECB/NoPadding";
	
	private static final long AESKEY_RENEW_DURATION = 60 * 1000;
    private static final String  AES_PKCS5PADDING = "AES/ECB/PKCS5PADDING";
    private static final int AES_KEY_BYTES_LEN = 16; 
    
	// Public key
	private static final String Publickey  = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0QkLfEK4bValC4FrSXUPBjkeduZBOYtxGJfxO175FRByDsAtJnIrdV4pmNAh6VZnMZsJ9CMIcDB72dl09i5R/9Fm1TJFGJQ0ICfVSdxa3DjX5FxZ3ZrWglAju4YNN+ofECJoc0TaUqfanbgEkHuCsk8VdVO3EfOXt7Q0531FtlQIDAQAB";

	private static DeeplinkEncryption mRsaUtils = null;

	private Cipher mRSAEncryptCipher;
	private Cipher mAESEncryptCipher;
	private Cipher mAESDecryptCipher;
	String 		   B64_RSA_AES_KEY_STR;
	private long   mAESKeyTs;
	private byte[] mAESKey;
	
	/**
	 * Get the singleton RSA encryption tool.
	 * @return A RSA encryption tool initlialized with public key. NULL if failed.
	 */
	public static DeeplinkEncryption getInstance() {
		try {
			if(mRsaUtils == null)
				mRsaUtils = new DeeplinkEncryption();
			return mRsaUtils;
		} catch (Exception e) {
			mRsaUtils = null;
			e.printStackTrace();
			return null;
		}
	}
	
    // Initialize the RSA encryption cipher with the public key.
	private DeeplinkEncryption() throws Exception {
		mAESKeyTs = 0;
		mRSAEncryptCipher = null;
		mAESEncryptCipher = null;
		mAESDecryptCipher = null;
		mAESKey = null;
		
		mRSAEncryptCipher = Cipher.getInstance(RSA_NO_PADDING);

        byte[] keyBytes = Publickey.getBytes();
        keyBytes = Base64.decode(keyBytes, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        mRSAEncryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
	}
	
	// Renew AES cipher when missing or expired.
	private synchronized void UpdateAESCipher() {
		if ((mAESEncryptCipher != null) && !checkExpiration()) {
			return;
		}
		
		SecureRandom random = new SecureRandom();
        mAESKey = new byte[AES_KEY_BYTES_LEN];
        for (int i = 0; i < AES_KEY_BYTES_LEN; i++) {
        	mAESKey[i] = (byte)random.nextInt(0x100);
        }
		SecretKeySpec secretKey = new SecretKeySpec(mAESKey, "AES");
		
		try {
			Cipher encipher = Cipher.getInstance(AES_PKCS5PADDING);
			encipher.init(Cipher.ENCRYPT_MODE, secretKey);
			mAESEncryptCipher = encipher;
			
			Cipher decipher = Cipher.getInstance(AES_PKCS5PADDING);
			decipher.init(Cipher.DECRYPT_MODE, secretKey);
			mAESDecryptCipher = decipher;
			
			byte[] B64_RSA_AES_KEY = Base64.encode(mRSAEncryptCipher.doFinal(mAESKey),Base64.NO_WRAP);
			B64_RSA_AES_KEY_STR = new String(B64_RSA_AES_KEY, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// A renewing of AES key, 60 seconds at most.
	private boolean checkExpiration() {
		boolean expired;
		
		long currentTs = System.currentTimeMillis();
		
		if ((mAESKeyTs == 0) || currentTs > mAESKeyTs + AESKEY_RENEW_DURATION) {
			mAESKeyTs = currentTs;
			expired = true;
		} else {
			expired = false;
		}
		
		return expired;
	}
	
	public DeeplinkAESCipher getAESCipher() {
		UpdateAESCipher();
		return new DeeplinkAESCipher(mAESEncryptCipher, mAESDecryptCipher, B64_RSA_AES_KEY_STR);
	}
}
