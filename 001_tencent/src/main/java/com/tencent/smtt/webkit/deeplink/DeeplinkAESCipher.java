package com.tencent.smtt.webkit.deeplink;

import javax.crypto.Cipher;

/**
 * A cipher object, initalized with some AES key.
 * Call Encrypt/Decrypt to get some results that can be sent to deeplink server.
 */
public class DeeplinkAESCipher {
	
	private Cipher mAESEncryptCipher;
	private Cipher mAESDecryptCipher;
	private String mKey;
	
	public DeeplinkAESCipher(Cipher AESEncryptCipher,
							 Cipher AESDecryptCipher,
			                 String  Key) {
		mKey = Key;
		mAESEncryptCipher = AESEncryptCipher;
		mAESDecryptCipher = AESDecryptCipher;
	}
	
	/**
	 * Get key
	 * @return BASE64 encoded, RSA encrypted AES key.
	 */
	public String GetKey() {
		return mKey;
	}
	
	/**
	 * Encrypt a byte array with AES key.
	 * @param data Raw data
	 * @return Encrypted data.
	 */
	public byte[] Encrypt(byte[] data) {
		byte[] result = null;
		
		try {
			result = mAESEncryptCipher.doFinal(padRight16(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Decrypt a byte array with AES key.
	 * @param data Encrypted data
	 * @return Decrypted data.
	 */
	public byte[] Decrypt(byte[] data) {
		byte[] result = null;
		
		try {
			result = mAESDecryptCipher.doFinal(padRight16(data));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// Returns the input unchanged; padding is left to the cipher.
	private static byte[] padRight16(byte[] input) {
		return input;
	}
}
