/*
 * Turns web view download events into DownloadTaskInfo2 records and adds them to the browser's
 * download store. onDownloadListenerStart caches the request method, body, referer and user agent
 * of the request. The following onDownloadStart copies them into the record, together with a file
 * name guessed from the URL and the web view's hash and token.
 */
package com.tencent.mtt.base.webview;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.internal.interfaces.DownloadListenerExtension;

public class QBDownloadListener 
        implements DownloadListener, DownloadListenerExtension {
	/**
	 * These four fields hold only what the last onDownloadListenerStart call passed and are never
	 * cleared here.
	 */
	String requestMethod;
	byte[] postData;
	String referer;
	String userAgent;

    public QBDownloadListener(QBWebView webView) {
    	this.webView = webView;
    }
    private QBWebView webView;
    @Override
    public void onDownloadVideo(String url, long size, int type) {
    }
	@Override
    public void  onDownloadListenerStart(String postUrl, byte[] postData, String url, String userAgent) {
    	this.requestMethod = postUrl;
    	this.postData = postData;
    	this.referer = url;
    	this.userAgent = userAgent;
    }

    @Override
    public void onSafeDownload(String url, int type, String fileName, String mimeType, String referUrl, String agent, String cookie, String disposition, int level, int flags, String extra, String extraInfo, long contentLength) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {

        // The file name comes from the URL, the Content-Disposition header and the MIME type.
        String file = UrlUtils.guessFileName(url, contentDisposition, mimetype);
        DownloadTaskInfo2 info = new DownloadTaskInfo2();
        info.key = url;
        info.tag = file;
        info.startTime = contentLength;
        info.label = referer;
        info.savePath = mimetype;
        info.state = 4;
        
        info.hash = webView.getHash();
        info.token = webView.getToken();
        
        // The method comparison ignores case, so "POST" and "post" both mark the task; an empty or
        // null method leaves it a plain download.
        if(!StringUtils.isEmpty(requestMethod) && requestMethod.equalsIgnoreCase("post")){
        	// mark the task as a POST download and keep its body
        	info.status |= 0x20000;
        	// The body is turned into a String with the platform default charset, and an empty or
        	// null body is not stored.
        	if(postData != null && postData.length > 0)
        		info.mimeType = new String(postData);
        }
        
        BrowserEngineManager.getInstance().ensureDownloadStore().addDownload(info);
    }

}
