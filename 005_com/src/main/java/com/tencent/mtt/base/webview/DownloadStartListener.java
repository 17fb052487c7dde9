/*
 * Turns download requests from the web view into download tasks. onDownloadStart fills a
 * DownloadTaskInfo2 from the callback arguments plus the container's current title and URL, then
 * hands it to the download manager's createTask; video download callbacks are ignored.
 */
package com.tencent.mtt.base.webview;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.smtt.export.external.interfaces.DownloadListener;

class DownloadStartListener implements DownloadListener 
{
	WebViewContainer container;
	
	public DownloadStartListener(WebViewContainer container)
	{
		super();
		this.container = container;
	}
	
	@Override
	public void onDownloadVideo(String url, long size, int quality) {
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			final byte[] postData, String contentDisposition, String mimetype,
			String referer, long contentLength, String fileName,
			String mimeType) {
		DownloadTaskInfo2 taskInfo = new DownloadTaskInfo2();
		// The stored file name is guessed from the URL, MIME type and referer, while the engine's
		// fileName argument becomes only the display name.
		String guessedName = UrlUtils.guessFileName(url, mimetype, referer);
		taskInfo.url = url;
		taskInfo.fileName = guessedName; //File名
		taskInfo.fileSize = contentLength;
		taskInfo.displayName = fileName; 
		taskInfo.referer = referer;
		taskInfo.source = 4;
		taskInfo.title = container.getTitle();
		taskInfo.pageUrl  = container.getUrl();		
		// A userAgent equal to "post" in any case marks the request as a post: flag 0x20000 is
		// set, and a non-empty body is kept as a string decoded with the platform default charset.
		if( !StringUtils.isEmpty( userAgent ) && userAgent.equalsIgnoreCase("post") ) {
			taskInfo.flags |= 0x20000;
			if( null != postData && postData.length>0 ) {
				taskInfo.postData = new String(postData);
			}
		}
		BrowserEngineManager.getInstance().getDownloadManager().createTask(taskInfo);
	}
}
