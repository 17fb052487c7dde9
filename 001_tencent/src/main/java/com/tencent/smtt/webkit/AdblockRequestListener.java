/*
 * Fetches one URL and turns a 200 response body into ad-block rules for that URL's host. The
 * network thread drives the calls. status records the code. headers looks up the host's stored ad
 * info and hands the response headers to AdInfoManager. data buffers the body in chunks. endData
 * parses the buffered text and stores its "hide=" and "filter=" values through
 * AdInfoManager.setAdInfo. Both endData and error release the buffer through cleanup.
 */
package com.tencent.smtt.webkit;

import android.net.http.SslCertificate;

import com.tencent.smtt.net.http.EventHandler;
import com.tencent.smtt.net.http.Headers;
import com.tencent.smtt.net.http.X5SslError;
import com.tencent.smtt.util.MttLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class AdblockRequestListener implements EventHandler {
    // The ByteArrayOutputStream object is lazily created since not every
    // AdblockRequestListener needs to have one.
	private String mUrl;
	private int mStatusCode;
	private Headers mHeaders;
    private ByteArrayOutputStream mBytes;

	AdblockRequestListener(String url) {
		mUrl = url;
	}

    // ----------------------------------------------------------------
    // Methods called by network thread to set up the connection.
    // ----------------------------------------------------------------
    public void status(int major_version, int minor_version,
            int code, String reason_phrase) {

    	// Kept only so that endData can ignore any response whose status is not 200.
    	mStatusCode = code;
	}
    
    public void certificate(SslCertificate certificate) {
    	
    };

    
    // ----------------------------------------------------------------
    // Methods called by network thread
    // ----------------------------------------------------------------
    public void headers(Headers headers) {
    	mHeaders = headers;
		// The host comes from the URL passed to the constructor, and it is the key for both calls
		// below and for setAdInfo in endData.
		final String host = URLUtil.getHost(mUrl);
		AdInfoManager.getInstance().preReadAdInfoFromDB(host);
		AdInfoManager.getInstance().handleAdBlockBackendCmd(host, mHeaders);
    }

    public void data(byte[] data, int len) {
        if (mBytes == null) {
            mBytes = new ByteArrayOutputStream();
        }
        // Only the first len bytes of each chunk are appended, so the buffer holds the whole body
        // once endData is called.
        mBytes.write(data, 0, len);
    }

    public boolean privateBrowsingEnabled() {
    	return false;
    }

	public void updateUploadProgress(int length, int total, String url) {
		
	}
    public void checkSecurityLevel(int result) {
		;
	}
    public void endData() {
    	// For any other status the stored rules are left unchanged.
    	if (mStatusCode != 200)
            return;
    	if (mBytes != null && mBytes.size() > 0) {
	    	String data = null;
	    	try {
	    		data = new String(mBytes.toByteArray(), "UTF-8");
				if(MttLog.isEnableLog()) MttLog.d("adblock", "direct mode data="+data);
	    	} catch (UnsupportedEncodingException e) {
	    		data = null;
	    	} 
	    	
	    	String[] lines;
    	    
    	    String delimeter = "\r\n";
    	    lines = data.split(delimeter);
			String strAdHidden = null;
			String strAdFilter = null;
			// Lines are matched by prefix, and a later line with the same key replaces an earlier
			// one; 5 and 7 are the lengths of "hide=" and "filter=". Example: the body
			// "hide=a\r\nfilter=b" gives strAdHidden "a" and strAdFilter "b".
			for(int i = 0; i < lines.length; i++)
			{
				if(lines[i].startsWith("hide=")) {
					strAdHidden = lines[i].substring(5);
				} else if(lines[i].startsWith("filter=")) {
					strAdFilter = lines[i].substring(7);
				}
			}
	    	
			// setAdInfo runs as long as either key was found, so one of the two values may be
			// passed as null.
			if(strAdFilter == null && strAdHidden == null) {
				if(MttLog.isEnableLog()) MttLog.d("adblock","AdblockRequestListener has no adblock infos , statusCode="+mStatusCode);
			} else {
		    	if(MttLog.isEnableLog()) 
		        {
		    	  MttLog.d("adblock", "get filter rules from AdblockRequestListener: "+strAdFilter);
		    	  MttLog.d("adblock", "get hidden rules from AdblockRequestListener: "+strAdHidden);
		          MttLog.d("adblock", "AdblockRequestListener end data "+Thread.currentThread().getName());
		        }
		    	AdInfoManager.getInstance().setAdInfo(URLUtil.getHost(mUrl), strAdHidden, strAdFilter);
			}
    	}
        cleanup();
    }

    public void error(int id, String description) {
        cleanup();
    }

	public boolean handleSslErrorRequest(X5SslError error) {
		return false;
	}

	/**
	 * mBytes is set to null in finally even if close throws, so the next data call starts a fresh
	 * buffer.
	 */
	private void cleanup() {
    	if(mBytes != null) {
    		try {
				mBytes.close();
			} catch (IOException e) {
				// do nothing
			} finally {
				mBytes = null;
			}
    	}
	}

	
}
