/*
 * Collects the HTTP reply for one deeplink request and hands it over once. On end of data, the
 * buffered body goes to Response only for status 200, and null goes otherwise. A network error
 * also delivers null. The buffer is released after either path.
 */
package com.tencent.smtt.webkit.deeplink;

import android.net.http.SslCertificate;
import android.util.Log;

import com.tencent.smtt.net.http.EventHandler;
import com.tencent.smtt.net.http.Headers;
import com.tencent.smtt.net.http.X5SslError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DeeplinkRequestListener implements EventHandler {
	private DeeplinkRequest mRequest;
	private ByteArrayOutputStream mBytes;
	private int mStatusCode;
	
	public DeeplinkRequestListener(DeeplinkRequest request) {
		mRequest = request;
	}
	
	@Override
	public void status(int major_version, int minor_version, int code, String reason_phrase) {
		// If no status arrives before endData, the code stays 0 and the request receives null.
		mStatusCode = code;
	}

	@Override
	public void headers(Headers headers) {
	}

	@Override
	public void data(byte[] data, int len) {
		// The buffer is created on the first chunk, so a 200 reply with no body passes null.
		if (mBytes == null) {
			mBytes = new ByteArrayOutputStream();
		}

		// Only the first len bytes are valid, since the array may be larger.
		mBytes.write(data, 0, len);
	}

	@Override
	public void endData() {
		if(mStatusCode == 200) {
			Log.d("Deeplink", "DeeplinkRequestListener, Code 200");
			mRequest.Response(mBytes != null ? mBytes.toByteArray() : null);
		} else {
			Log.d("Deeplink", "DeeplinkRequestListener, Code " + Integer.toString(mStatusCode));
			mRequest.Response(null);
		}
		
		cleanup();
	}

	@Override
	public void certificate(SslCertificate certificate) {
	}

	@Override
	public void error(int id, String description) {
		mRequest.Response(null);
		cleanup();
	}

	@Override
	public boolean handleSslErrorRequest(X5SslError error) {
		return false;
	}

	@Override
	public void updateUploadProgress(int transferredBytes, int contentLength, String url) {
	}

	@Override
	public boolean privateBrowsingEnabled() {
		return false;
	}

	@Override
	public void checkSecurityLevel(int resourceType) {
	}
	
	private void cleanup() {
		if (mBytes != null) {
			try {
				mBytes.close();
			} catch (IOException e) {
			} finally {
				mBytes = null;
			}
		}
	}
}
