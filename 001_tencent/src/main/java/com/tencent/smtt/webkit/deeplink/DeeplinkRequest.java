package com.tencent.smtt.webkit.deeplink;

import com.tencent.smtt.webkit.Network;

public abstract class DeeplinkRequest {
	protected byte[] mBody;
	protected boolean mIsValidRequest;
	protected DeeplinkAESCipher mCipher;
	
	protected DeeplinkRequest() {
		mIsValidRequest = false;
		mBody = null;
		
		mCipher = DeeplinkEncryption.getInstance().getAESCipher();
	}
	
	/**
	 * Get the cipher key string.
	 * @return The RSA-encrypted, BASE64 encode cipher key.
	 */
	public String GetKey() {
		return (mCipher != null) ? mCipher.GetKey() : "";
	}
	
	public byte[] GetBody() {
		return mBody;
	}
	
	/**
	 * Send this request to the request queue and let the net worker schedule it.
	 */
	protected void queueRequest() {
		Network.getInstance().requestDeeplinkInfo(this);
	}
	
	/**
	 * Handle this request. Note that you should NOT re-queue your request in this function.
	 * Otherwise the network will get stuck.
	 */
	public abstract void HandleRequest();
	
	public abstract void Response(byte[] data);
}
