/*
 * Sniffs video URLs for web pages by running page scripts in a hidden web view that reports back
 * through a script bridge. The public sniff methods create an Html5VideoSniffer on first use and
 * pass the request to it, together with a shared web view and bridge bundle and a main-looper
 * Handler. Bridge calls from scripts arrive off the main thread: results are parsed, then posted
 * to the Handler to start playback or notify the current observer. HTTP fetch requests run on a
 * new thread each, try the cache before the network, and always answer by loading a javascript:
 * callback URL on the main thread.
 */
package com.tencent.smtt.util.videosniffer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.internal.interfaces.IVideoSniffer;
import com.tencent.smtt.export.internal.interfaces.SniffObserver;
import com.tencent.smtt.webkit.CacheManager;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.WebChromeClient;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;
import com.tencent.smtt.webkit.service.H5VideoBridge;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delegates every sniff except sniffVideo to one lazily created Html5VideoSniffer, so the domain
 * list and tools it needs must be available before the first sniff call.
 */
public class VideoSniffer implements IVideoSniffer
{
	/**
	 * Created on the first sniff call by initIfNeeded and reused for all later calls on this
	 * instance.
	 */
	private Html5VideoSniffer mH5VideoSniffer;
	private Context mContext;
	/**
	 * Bound to the main looper, so every posted result and every web view call runs on the UI
	 * thread.
	 */
	private Handler mHandler;
	/**
	 * Kept here so a list set before the sniffer exists is applied when it is created.
	 */
	private List<String> mSniffDomainList;
	
	public VideoSniffer(final Context context)
	{
		mHandler = new Handler(Looper.getMainLooper());
		this.mContext = context;
	}
	
	/**
	 * Static, so one idle web view and bridge bundle is shared by every VideoSniffer instance in
	 * the process.
	 */
	static SniffTools sDefaultTools = null;
	
	/**
	 * Returns the shared bundle when it exists and is not busy; otherwise builds a new one, which
	 * becomes the shared bundle only if none exists yet. Returns null when a new bundle is needed
	 * but mContext is null.
	 */
	private SniffTools getSniffTools()
	{
		SniffTools tools = null;
		if (sDefaultTools != null && !sDefaultTools.mBusy)
		{
			tools = sDefaultTools; 
		}
		if (tools == null && mContext != null)
		{
			tools = new SniffTools();
	        tools.mWebView = new X5WebViewAdapter(mContext, false);
	        tools.mWebView.setIsForVideoSniff(true);
	        tools.mX5js = new SniffExtensions(tools.mWebView, mHandler);
	        tools.mWebView.addJavascriptInterface(tools.mX5js, "x5mtt");
	        tools.mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);//支持跨域访问手机文件
	        //去除prompt弹出内容
	        tools.mWebView.setWebChromeClient(new WebChromeClient()
                    {
	        	    	public boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue, JsPromptResult result) 
	        	    	{
	        	    		result.cancel();
	        	    		return true;
	        	    	}
                    }
	        );
			if (sDefaultTools == null)
			{
				sDefaultTools = tools;
			}
		}
		return tools;
	}
	
	/**
	 * Builds the sniffer once; later calls keep the first sniffer and its tools even if a new
	 * bundle would now be chosen.
	 */
	private void initIfNeeded()
	{
		if (mH5VideoSniffer == null)
		{
			mH5VideoSniffer = new Html5VideoSniffer(mHandler, getSniffTools(),mContext);
			mH5VideoSniffer.setSniffDomainList(mSniffDomainList);
		}
	}

	@Override
	public void sniffH5VideoFromFlash(String webUrl, String outerHTML, int clarity,
			SniffObserver observer) {
		initIfNeeded();
		mH5VideoSniffer. sniffH5VideoFromFlash(webUrl, outerHTML, clarity,
				observer);
		
	}

	@Override
	public void sniffHtml5Video(String webUrl, int clarity, SniffObserver observer) {
		initIfNeeded();
		mH5VideoSniffer.start(webUrl, clarity, observer);
	}

	@Override
	public void sniffQvodBdhdVideo(String webUrl, int clarity, SniffObserver observer) {
		initIfNeeded();
		mH5VideoSniffer.sniffQvodBdhdVideo(webUrl, clarity, observer);
	}

	@Override
	public void sniffVideo(String webUrl, int clarity, SniffObserver observer) {
	}
	
	@Override
	public void setSniffDomainList(List<String> list)
	{
		// Stored even when the sniffer already exists, so the value stays current for any sniffer
		// created later.
		mSniffDomainList = list;
		if (mH5VideoSniffer != null)
		{
			mH5VideoSniffer.setSniffDomainList(list);
		}
	}

    /** Bridge object exposed to page scripts as "x5mtt". */
    class SniffExtensions
    {
        /**
         * The hidden sniffing web view; its URL and title are copied into played videos and its
         * URL is passed to signature requests.
         */
        private WebView mWebView;
        private Handler mHandler;
        /**
         * Receives notify and string results; while null, those two commands are parsed and then
         * dropped.
         */
        private SniffObserver.InternalObserver mObserver;
        
        SniffExtensions(final WebView webview, final Handler handler)
        {
            this.mWebView = webview;
           this.mHandler = handler;
        }
        
        /**
         * Parses on the calling thread and returns false only for text that is not a JSON object;
         * any valid object returns true, even when its command is unknown or its fields are
         * missing. Missing required fields throw inside the posted Runnable, where the exception
         * is caught and printed.
         */
        @SuppressWarnings("unused")
		public boolean sniffVideoResult(final String jsData)
        {
            JSONObject _jsData = null;
            try {
                _jsData = new JSONObject(jsData);
            } catch (Exception ex)
            {
                return false;
            }
            final JSONObject jsonFinal = _jsData;
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    try {

                        String cmd = jsonFinal.getString("cmd");
                        if (cmd != null)
                        {
                           // A play command hands the URL straight to the player, taking page URL
                           // and title from the web view on the main thread.
                           if (cmd.equals("play"))
                           {
                               String finalUrl = jsonFinal.getString("url");


                               if (finalUrl != null)
                               {
                                    H5VideoInfo videoInfo = new H5VideoInfo();
                                    videoInfo.mVideoUrl = finalUrl;
                                    videoInfo.mWebUrl = mWebView.getUrl();
                                    videoInfo.mWebTitle = mWebView.getTitle();

                                    // URLs with this scheme also get an explicit MIME type; all
                                    // other URLs are sent without one.
                                    if (finalUrl.startsWith("qvod://"))
                                    {
                                    	videoInfo.mMimeType = "application/qvod-plugin";
                                    }

                                    // In SDK develop mode with a context, the video plays through
                                    // a local H5VideoBridge; otherwise the service proxy plays it.
                                    if (ContextHolder.getInstance().isSdkDevelopMode() && mContext != null)
                                    {
                                        new H5VideoBridge(mContext).play(videoInfo, 3);
                                    } else
                                    {
                                        SmttServiceProxy.getInstance().playVideo(videoInfo);
                                    }
                                }
                            } else if (cmd.equals("notify"))
                            {
                                if (mObserver != null)
                                {
                                    // urls, clarityNum, status and curIndex are required, and
                                    // getJSONArray or getInt throws if any is absent; script and
                                    // userAgent are optional and stay null.
                                    JSONArray videoArray = jsonFinal.getJSONArray("urls");
                                    int clarityNum = jsonFinal.getInt("clarityNum");
                                    int state = jsonFinal.getInt("status");
                                    int curIndex = jsonFinal.getInt("curIndex");
                                    String script = null;
                                    String userAgent = null;
                                    if (jsonFinal.has("script"))
                                        script = jsonFinal.getString("script");
                                    if (jsonFinal.has("userAgent"))
                                        userAgent = jsonFinal.getString("userAgent");

                                    List<String> list = new ArrayList<String>();
                                    for (int i = 0; i < videoArray.length(); i++)
                                    {
                                        list.add((String) videoArray.get(i));
                                    }
                                    // An empty urls array is reported as a null list with index
                                    // -1, so observers see no selection rather than an index into
                                    // an empty list.
                                    if (list.size() == 0)
                                    {
                                        list = null;
                                        curIndex = -1;
                                    }
                                    mObserver.onSniffCompleted(list, curIndex, clarityNum, userAgent, state, script);
                                }
                            } else if (cmd.equals("string"))
                            {
                                if (mObserver != null)
                                {
                                    String ret = null;
                                    if (jsonFinal.has("content"))
                                        ret = jsonFinal.getString("content");
                                    mObserver.onReceivedString(ret);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
          mHandler.post(r);
            return true;
        }

        @SuppressWarnings("unused")
		public String getBrowserSignature(String plaintext)
        {
            return SmttServiceProxy.getInstance().getBrowserSignature(mWebView.getUrl(), plaintext);
        }

        /**
         * Starts a new thread per call, so several fetches can run at once and each answers its
         * own callback.
         */
        @SuppressWarnings("unused")
		public void sniffVideoHTTPGet(final String reqUrl, final String referUrl, final String userAgent, final String jsCallback)
        {
            Thread t = new Thread("sniffVideoHTTPGet")
            {
                @Override
                public void run()
                {
             	   doSniffVideoHTTPGet(reqUrl, referUrl, userAgent, jsCallback, null);
                }            	
            };
            t.start(); 
        }
        
        @SuppressWarnings("unused")
		public void sniffVideoHTTPGet(final String jsonParam)
        {
            Thread t = new Thread("sniffVideoHTTPGet")
            {
                @Override
                public void run()
                {
             	   doSniffVideoHTTPGet(null, null, null, null, jsonParam);
                }            	
            };
            t.start(); 
        }
        
        /**
         * Returns the whole body of an unexpired cache entry for url, or null on a miss, an
         * expired entry, or a read failure. Every line gains a trailing newline, so CRLF becomes
         * LF and a body without a final newline gains one.
         */
        private String getResourceFromCache(String url)
        {
        	InputStream is = null;
        	String resource = null;
        	CacheManager.CacheResult cache = CacheManager.getCacheFile(url, null);
        	if (cache != null && cache.isExpired() == false)
        	{
        		is = cache.getInputStream();
        	}
        	if (is != null)
        	{
        		BufferedReader reader = null;
        		try
    			{
    				// openReader reads and closes the cache stream first; an IOException or
    				// OutOfMemoryError there gives up with null.
    				reader = new BufferedReader(openReader(is, null));
    			} catch (IOException e)
    			{
    				return resource;
    			} catch (OutOfMemoryError e)
    			{
    				return resource;
    			}
    			StringBuffer buffer = new StringBuffer();
    			String line = null;
        		try
        		{
        			while ((line = reader.readLine()) != null)
        			{
        				buffer.append(line).append('\n');
        			}
        			resource = buffer.toString();
        		} catch (IOException e)
        		{
        			e.printStackTrace();
        		} catch (OutOfMemoryError e)
        		{
        		} finally{
        		if(reader != null)
                {
                    try
                    {
                    	reader.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
        		}
        	}	
        	return resource;
        }
        
        /**
         * Reads the whole stream into memory and closes it even if reading fails. With no charset
         * given, a strict UTF-8 decode is tried and any malformed byte sequence falls back to
         * GB2312: bytes C3 A9 decode as UTF-8, but a lone E9 fails and selects GB2312.
         */
        private InputStreamReader openReader(InputStream is, String charset) throws IOException
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try
            {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1)
                    out.write(buf, 0, n);
            } finally
            {
                is.close();
            }
            byte[] data = out.toByteArray();
            if (charset == null)
            {
                try
                {
                    Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data));
                    charset = "UTF-8";
                } catch (CharacterCodingException e)
                {
                    charset = "GB2312";
                }
            }
            return new InputStreamReader(new ByteArrayInputStream(data), charset);
        }

        /**
         * jsCallback is a full javascript: URL; loading it on the main thread runs the page
         * callback inside the sniffing web view.
         */
        private void httpGetCallback(final String jsCallback)
        {
            Runnable r = new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl(jsCallback);
				}
            };
            mHandler.post(r);        	
        }
        
        /**
         * When jsonParam is non-empty, its url, callback, refer, ua and headers replace the four
         * positional arguments. The fields are read in that order, so if one is missing, the ones
         * read before it keep their new values and no extra headers are added.
         */
        private void doSniffVideoHTTPGet(String reqUrl, String referUrl, String userAgent, String jsCallback, String jsonParam)
        {
        	HttpGet httpget = new HttpGet();
        	
        	if (!TextUtils.isEmpty(jsonParam))
        	{
	        	try
	        	{
		    		JSONObject json = new JSONObject(jsonParam);
		    		
		    		reqUrl = json.getString("url");
		    		jsCallback = json.getString("callback");
		    		referUrl = json.getString("refer");
		    		userAgent = json.getString("ua");
		    		
		    		JSONObject headers = json.getJSONObject("headers");
		    		JSONArray keys = headers.names();
		    		int count = keys.length();
		    		if (count > 0)
		    		{
		    			for (int i = 0; i < count; i++)
		    			{
		    				String key = (String) keys.get(i);
		    				String value = headers.getString(key);
		    				httpget.addHeader(key, value);
		    			}
		    		}
	    		} catch (Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
        	}
        	
        	String originalUrl = reqUrl;
        	// Runs at most once; break serves as an early exit to the shared result handling, and
        	// a null URL skips the whole fetch without any callback.
        	while (reqUrl != null)		// workaround for goto
        	{
	            // Only a fragment after the first character is cut, so "a.mp4#t=5" becomes "a.mp4"
	            // while a URL starting with '#' stays unchanged.
	            int nIdx = reqUrl.indexOf('#');
	            if (nIdx > 0)
	                reqUrl = reqUrl.substring(0,nIdx);
	            
	            String responseText = getResourceFromCache(reqUrl);
	            // Stays 200 for cache hits, since no request is made.
	            int responseCode = 200;
		        JSONObject result = new JSONObject();
		        try
		        {
		        	result.put("status", 404);
		        } catch (JSONException e)
				{
		        	break;
				}
		        // The default failure reply, a status 404 object, sent on every error path below.
		        String ret = "javascript:(" + jsCallback + ").call(this, " + result + ");";
	        	
	            if (responseText == null)
	            {
	            	
		            DefaultHttpClient httpclient;
		            HttpResponse response = null;
		            // Added once, after any headers from jsonParam, so they go out with each
		            // redirect request too.
		            httpget.addHeader("Referer", referUrl);
		    		httpget.addHeader("User-Agent", userAgent);
		            BasicHttpParams httpParams = new BasicHttpParams();
		            // Redirects are followed by hand below so the final URL is known and can be
		            // returned as redirect.
		            httpParams.setBooleanParameter("http.protocol.handle-redirects", false);
		            httpclient = new DefaultHttpClient(httpParams);
		            
		            // Makes at most five requests. After the fifth, the last response is used even
		            // if it is still a redirect.
		            for (int i = 0; i < 5; i++)
		            {
		            	if (reqUrl == null || reqUrl.length() == 0)
		            	{
		            		httpclient.getConnectionManager().shutdown();
		            		httpGetCallback(ret);
		            		return;
		            	}
			            try
				        {
				            nIdx = reqUrl.indexOf('#');
				            if (nIdx > 0)
				                reqUrl = reqUrl.substring(0,nIdx);
				            httpget.setURI(new URI(reqUrl));
				            // Consumes the previous body before the next request so the client's
				            // connection can be reused.
				            if (response != null && response.getEntity() != null)
				            	response.getEntity().consumeContent();
				            response = httpclient.execute(httpget);
				        } catch (Throwable e) {
				            httpclient.getConnectionManager().shutdown();
				            httpGetCallback(ret);
				            return;
				        }
				        if (response.getStatusLine() != null) {
				            responseCode = response.getStatusLine().getStatusCode();
				        }
				        // Only these four codes are followed; a redirect with no Location header
				        // stops the loop and its own body is read.
				        if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307) {
				            Header locationHeader = response.getFirstHeader("Location");
				            if(locationHeader == null)
				            	break;
				            reqUrl = locationHeader.getValue();
				        } else
				            break;
		            }
		            
		            InputStream input = null;
		            try
		            {
		            	if(response.getEntity() == null)
		            		input = null;
		            	else
		            		input = response.getEntity().getContent();
		            } catch (Exception ex)
		            {
		            	input = null;
		            }
		            
		            if (input == null)
		            	httpclient.getConnectionManager().shutdown();
		            if (input != null)
		            {
		            	 InputStreamReader isr = null;
		            	 try {
     	                    // A null charset from the entity lets openReader detect UTF-8 or fall
     	                    // back to GB2312.
     	                    isr = openReader(input, EntityUtils.getContentCharSet(response.getEntity()));
     	                    BufferedReader br = new BufferedReader(isr);
     	                    StringBuffer strBuff = new StringBuffer();
     	                    String strTmp = null;
     	                    while((strTmp = br.readLine()) != null)
     	                    {
     	                        strBuff.append(strTmp).append('\n');
     	                    }
     	                   responseText = strBuff.toString();
		            	 } catch (Exception e)
		            	 {
		            		 e.printStackTrace();
		            		 httpGetCallback(ret);
		            		 break;
		            	 } catch (OutOfMemoryError e)
		            	 {
		            		 httpGetCallback(ret);
		            		 break;
		            	 }finally {
		                 if(isr != null)
		                 {
		                     try
		                     {
		                         isr.close();
		                     } catch (IOException e)
		                     {
		                         e.printStackTrace();
		                     }
		                 }
		                 httpclient.getConnectionManager().shutdown();
		             }
		            }
	            }
	            
	            // A body-less response or an unreadable entity leaves responseText null and
	            // produces the 404 reply.
	            if (responseText == null)
	            {
	            	httpGetCallback(ret);
	            } else
	            {
			        JSONObject returnValue = new JSONObject();
			        try
			        {
			        	returnValue.put("status", responseCode);
			      	  	returnValue.put("responseText", responseText);
			      	  	returnValue.put("requestUrl", originalUrl);
			      	  	returnValue.put("redirect", reqUrl);
			        } catch (JSONException e)
			   		 {
			        	httpGetCallback(ret);
			        	break;
			   		 }
			        try
			        {
			        	httpGetCallback("javascript:(" + jsCallback + ").call(this, " + returnValue + ");");
			        } catch (OutOfMemoryError e)
			        {
			        	httpGetCallback(ret);
			        }
	            }
	            break;
        	}
        }

        /**
         * Replaces any earlier observer; results parsed after this call, including ones already
         * queued on the Handler, go to the new one.
         */
        public void setObserver(SniffObserver.InternalObserver observer)
        {
            mObserver = observer;
        }
    }
    
    class SniffTools
    {
    	/**
    	 * Checked by getSniffTools: a busy shared bundle is not reused, and a fresh one is built
    	 * instead.
    	 */
    	boolean mBusy;
    	WebView mWebView;
        SniffExtensions mX5js;
    	SniffTools()
    	{
    		mBusy = false;
    	}
    }
}
