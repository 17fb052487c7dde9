/*
 * Runs one request over HttpURLConnection, sending it to a proxy address while keeping the
 * original host in the Host header. It moves the request's mNetworkStatus from 1 to 4 as it sets
 * up the connection, sends headers and body, parses response headers and wraps the body stream, so
 * a caller can see how far a failed request got. Response bodies are decompressed for gzip or
 * deflate, except for request type 104, which asks for identity encoding. The header, body and
 * parse steps come from the parent classes, and cookies are saved when enabled.
 */
package com.tencent.mtt.base.request;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.gzip.GZipInputStream;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.QProxyService;
import com.tencent.mtt.intl.R;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class UrlConnectionRequester extends UserAgentRequester
{

    @Override
    public MttResponse execute(MttRequestBase _request) throws Exception
    {
        // A null request returns null and leaves all state unchanged.
        if(_request == null)
            return null;
        _request.mNetworkStatus = 1;
        mMttRequest = _request;
        setApn(Apn.getApnTypeS());
        
        String urlStr = mMttRequest.getUrl();
        mUrl = UrlUtils.toURL(urlStr);
        
        // The default verifier is static on HttpsURLConnection, so this setting also applies to
        // HTTPS connections opened later elsewhere in the process.
        if (UrlUtils.isHttpsUrl(urlStr)) {
			HostnameVerifier hv = new BrowserCompatHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		}
        
        String urlString = mUrl.toString();
        int a = urlString.indexOf("://");
        a += 3;
        int b = urlString.indexOf('/', a);
        String h;
        String u;
        if (b < 0)
        {
        	h = urlString.substring(a);
        	u = "";
        }
        else
        {
        	h = urlString.substring(a, b);
        	u = urlString.substring(b);
        }
        
        // Connect through the proxy address and keep the original host in the Host header
    	QProxyService _service = QProxyService.getInstance();
    	// The path and query are appended to the proxy URL for the current APN, so the request
    	// line goes to the proxy while Host names the real site.
    	String qUrlStr = _service.getProxyUrl(Apn.getApnType()) + u;
        
        mHttpConnection = (HttpURLConnection)((new URL(qUrlStr)).openConnection());
        mHttpConnection.setRequestProperty("Host", h);
        mHttpConnection.setRequestMethod(mMttRequest.getMethodName());
        // Redirects are not followed, so a 3xx reply reaches the caller with its headers.
        mHttpConnection.setInstanceFollowRedirects(false);
        mHttpConnection.setConnectTimeout(mConnectTimeout);
        mHttpConnection.setReadTimeout(mReadTimeout);
        mHttpConnection.setDoInput(true);
        if (mMttRequest.getMethodName().equalsIgnoreCase("POST")) {
        	mHttpConnection.setDoOutput(true);
        }
        
        if (_request.getUserAgent() != null && mIsRemoveHeader == false) {
            _request.addHeader("User-Agent", _request.getUserAgent());
        }
        
		_request.addHeader("Q-GUID", _service.getGUID());
		_request.addHeader("Q-UA", _service.getQUA(false, null, null));
		if (BrowserEngineManager.getInstance().getAppConfig().isEnableQua2())
	    { 
			_request.addHeader("Q-UA2", _service.getQua(false, null, null));
	    }
		
		_request.addHeader("Q-Auth", _service.getQAuth());
        
        // Type 104 gets the engine's user agent and asks for identity encoding, which matches
        // skipping decompression for that type below.
        if (_request.getRequestType() == 104) {        	
            if(EngineConfig.getInstance().isEnabled())
                _request.addHeader("User-Agent", UserAgentUtils.getDefaultUserAgent());
            else
                _request.addHeader("User-Agent", UserAgentUtils.getUserAgent(BrowserEngineManager.getInstance().getContext()));

            _request.addHeader("Accept-Encoding", "identity");
        }
         
        _request.mNetworkStatus = 2;
        fillHeader(_request);
        try
        {
	        fillPostBody(_request);
        }
        catch (OutOfMemoryError e)
        {
            // An out-of-memory error while writing the body first frees memory with the
            // upload-too-big code, then is rethrown.
            BrowserEngineManager.getInstance().releaseMemory(R.string.error_code_upload_file_too_big);
            throw e;
        }
        _request.mNetworkStatus = 3;
        mMttResponse = new MttResponse();
        parseHeaders(mHttpConnection, mMttResponse);
        
        InputStream inStream = null;
        try 
        {
        	// getInputStream throws for error statuses such as 404, so the error stream is tried
        	// next; if that is also null, the response is returned with no body stream.
        	inStream = mHttpConnection.getInputStream();
        }
        catch (IOException e)
        {
        	try
        	{
        		inStream = mHttpConnection.getErrorStream();
        	}
        	catch (Exception ex) {}
        }
        
        if (inStream != null)
        {
        	if (_request.getRequestType() != 104)
	        {
	            String gzip = mHttpConnection.getContentEncoding();
	            // The match is a case-insensitive substring check, so "x-gzip" also counts as
	            // gzip.
	            if (gzip != null && gzip.toLowerCase().indexOf("gzip") != -1) {
	            	try {
	            		// If the gzip wrapper cannot be built, the error is passed to the caller. An
	            		// empty body (a 204 or 304 reply) has no header: its empty stream is kept.
	            		inStream = new GZIPInputStream(inStream);
	            	} catch (EOFException e) {
	            	}
	            } else if (gzip != null && gzip.toLowerCase().indexOf("deflate") != -1) {
	            	inStream = new GZipInputStream(inStream, 0, false);
	            }
	        }
	        
        	mInputStream = new MttInputStream(inStream);
        	mMttResponse.setInputStream(mInputStream);
        }
        
        // Cookies are stored under the original URL, not the proxy URL the connection used.
        if (mCookieEnable) {
        	EngineConfig.getInstance().saveCookies(mUrl, mHttpConnection.getHeaderFields());
        }
        _request.mNetworkStatus = 4;
        return mMttResponse;
    }
	
}
