/*
 * Routes a URL typed or clicked in the browser either to a special handler or back to the caller
 * for normal loading. handleUrl calls dispatchUrl first and returns "" when the URL was consumed.
 * Otherwise it returns the fixed-up URL to load. dispatchUrl checks schemes in a fixed order, so
 * the first matching branch wins. Every branch that does not clear isHandled or return early
 * counts as handled.
 */
package com.tencent.mtt.browser.urlhandle;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import android.os.Build;
import android.util.Base64;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.BrowserFlags;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.plugin3.PluginEngine;
import com.tencent.mtt.browser.security.SecurityManager.SecurityCheckInfo;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.x5.x5webview.SecurityPageLoader;
import com.tencent.mtt.external.b.ExternalLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class UrlRouter
{
	public static String handleUrl(String url)
	{
		return handleUrl(url, false);
	}
	
	public static String handleUrl(String url, boolean isDirectInput)
	{
		if (StringUtils.isEmpty(url))
			return "";
		
		if ((UrlUtils.deleteHttpPrefix(url).startsWith("www.baidu.com") || UrlUtils.deleteHttpPrefix(url).startsWith("m.baidu.com"))
				&&(BrowserEngineManager.getInstance().getAppConfig().isSearchDelayEnabled() && !BrowserEngineManager.getInstance().getAppConfig().isSearchDelayDone()))
		{
			Runnable run = new Runnable() {
				@Override
				public void run() {
				}
			};
			BrowserEngineManager.getInstance().getHandler().postDelayed(run, 1500L);
			
		}
		
		// A true result means a handler already acted on the URL, so the empty string tells the
		// caller to load nothing.
		if (dispatchUrl(url, isDirectInput))
			return "";

		url = UrlUtils2.fixUrl(url);

		return (StringUtils.isEmpty(url) ? "" : url);
	}
	
	/**
	 * The first matching rule wins, so a URL is changed at most once. JavaScript URLs become "",
	 * and wrapped URLs are replaced by the real URL extracted from them.
	 */
	public static String normalizeUrl(String url)
	{
		if (StringUtils.isEmpty(url))
			url = "";

		else if (UrlUtils.isDeprecatedSechema(url))
			url = UrlUtils.deletePrefix(url);

		else if (UrlUtils.isJavascript(url))
			url = "";

		else if ("qb://app/com.tencent.qqmarket.forbrowserplugin.main".equalsIgnoreCase(url))
			url = "qb://market/startpage";

		else if (UrlUtils2.isWrappedUrl(url))
			url = UrlUtils2.extractRealUrl(url);

		return url;
	}

	/**
	 * Download URLs are checked before any scheme test, so they go to the download manager
	 * whatever their scheme.
	 */
	public static boolean dispatchUrl(String url, boolean isDirectInput)
	{
		boolean isHandled = true;

		// 下载链接
		if (UrlUtils2.isDownloadUrl(url)) 
		{
			com.tencent.mtt.browser.download.task.DownloadTaskInfo2 info = new com.tencent.mtt.browser.download.task.DownloadTaskInfo2();
			info.url = url;
			BrowserEngineManager.getInstance().getDownloadManager().createTask(info);
		}
		// 种子
		else if (UrlUtils.isFileUrl(url) && url.endsWith(".torrent")) 
		{
			if (BrowserFlags.isTorrentEnabled && DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) 
			{
				String downloadUrl = UrlUtils.decode(url.substring(7));
				FileUtils2.openFile(downloadUrl, 3);
			} 
			else 
			{
				FileUtils2.showUnsupportedTip();
			}

		}
		// 不是http url
		else if (!UrlUtils.isHttpUrl(url) && !UrlUtils.isHttpsUrl(url))
		{

			// For security pages the stored page bytes are Base64-encoded and loaded into the
			// current window as UTF-8 HTML. Nothing is shown if no window is open.
			if (UrlUtils.isSecurityCacheUrl(url)) 
			{
				String pUrl = UrlUtils.deleteCustomPrefix(url);
				SecurityCheckInfo entry = BrowserEngineManager.getInstance()
						.getSecurityManager().getCachedInfo(pUrl);
				if (entry != null) 
				{
					String enString = Base64.encodeToString(entry.pageData, 0);
					WebPageView wv = BrowserEngineManager.getInstance()
							.getWindowManager().getCurrentWindow();
					if (wv != null)
					{
						wv.evaluateScript(enString, "text/html; charset=utf-8",
								"base64");
					}
				}

			}
			else if (UrlUtils.isSecurityFileUrl(url))
			{
				String pUrl = UrlUtils.deletePrefix(url);

				SecurityCheckInfo entry = BrowserEngineManager.getInstance().getSecurityManager().getFileInfo(pUrl);
				// Returning true for a missing entry or stream marks the URL as consumed, so the
				// caller does not try to load this custom scheme as a web page.
				if (entry == null)
					return true;
				
				InputStream is = SecurityPageLoader.openSecurityPage(pUrl, entry);
				if (is == null)
					return true;
				
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();  
				byte[] buf = new byte[4096];  
		        int len = -1;  
		        try {
		        	// Reads the stream in 4096-byte chunks. An IOException stops reading, and
		        	// whatever bytes were read before it are still shown. The finally block closes
		        	// the stream in either case.
		        	while ((len = is.read(buf, 0, buf.length)) != -1) {  
		        	    byteStream.write(buf, 0, len);  
		            } 
				} catch (IOException e) {
				}  
		        finally{
		        	try {
			        	is.close();
					} catch (Exception e) {
					}
		        }                  
		        
		        String enString = Base64.encodeToString(byteStream.toByteArray(), 0);
				WebPageView wv = BrowserEngineManager.getInstance()
						.getWindowManager().getCurrentWindow();
				if (wv != null)
				{
					wv.evaluateScript(enString, "text/html; charset=utf-8",
							"base64");
				}
			}
			
			
			else if (url.startsWith("qb://appcenter/"))
			{
				BrowserEngineManager.getInstance().postMessageWithArg(AppCenterStrings.appCenterTitle, (byte) 11, 33);
			}
			
			else if (url.startsWith("qb://debug")) {
				// This branch acts only when a "qbdebug" file exists in the browser directory and
				// its MD5 matches the fixed digest. Otherwise it returns false and the URL is
				// fixed up and loaded normally.
				File f = new File(FileUtils.getQQBrowserDir().toString() + File.separator + "qbdebug");
				if (f != null && f.exists()) {
					if ("24c8bd0c96b276dcdc38af58889e2e78".equals(Md5Utils.getMD5(f))) {
						if (url.indexOf("customproxyip") != -1) {
							// "&amp;" is turned back into "&" so parameters from HTML-escaped
							// links split correctly. For "...?customproxyip&ip=h&port=p" the bare
							// "customproxyip" entry has no '=' and is skipped, leaving ip=h and
							// port=p. A value containing '=' keeps only the part before its second
							// '='.
							url = url.replaceAll("&amp;", "&");
							HashMap<String, String> params = new HashMap<String, String>();
							String paramsStr = url.substring(url.indexOf('?')+1);
							String[] entries = paramsStr.split("&");
							for (String entry : entries) {
								String[] kv = entry.split("=");
								if (kv.length < 2) {
									continue;
								}
								params.put(kv[0], kv[1]);
							}
							String ip = params.get("ip");
							String port = params.get("port");
							if (ip != null && port != null) {
								BrowserPrefs bpf = BrowserEngineManager.getInstance().getPrefsStore();
								bpf.setCustomProxyIp(ip);
								bpf.setCustomProxyPort(port);
							} else {
								// Both ip and port are required; if either is missing, nothing is
								// saved and the URL is reported as not handled.
								return false;
							}
						} else if (url.indexOf("resetproxyip") != -1) {
							BrowserPrefs bpf = BrowserEngineManager.getInstance().getPrefsStore();
							bpf.setCustomProxyIp((String) null);
							bpf.setCustomProxyPort((String) null);
						} else {
							BrowserEngineManager.getInstance().postMessageWithArg("file:///android_asset/qbdebug/debug.html", (byte) 11, 33);
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
			
			else if (url.startsWith("qb://logcmd"))
			{
				BrowserEngineManager.getInstance().postShowDialog();
			}
			
			// rtsp
			else if (UrlUtils.isRtspUrl(url)) 
			{
				// Before Ice Cream Sandwich, RTSP is handed to a system intent; from that version
				// on it opens in the browser's video player.
				if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
				{
					BrowserEngineManager.getInstance().getStatsHelper().startSystemIntent(url);
				} 
				else 
				{
					BrowserEngineManager.getInstance().openVideoUrl(url);
				}
			}
			// mms
			else if (UrlUtils.isMmsUrl(url)) 
			{
				BrowserEngineManager.getInstance().openVideoUrl(url);
			}
			// market
			else if (UrlUtils.isMarketUrl(url)) 
			{
				BrowserEngineManager.getInstance().getStatsHelper().startSystemIntent(url);
			}
			// 电话
			else if (UrlUtils.isTelUrl(url) || UrlUtils.isWtaiUrl(url))
			{
				String telNumber = UrlUtils.getTelUrl(url);
				// A tel or wtai URL with no number to extract is reported as not handled and falls
				// through to normal loading; mail URLs follow the same rule.
				if (telNumber != null) 
				{
					BrowserEngineManager.getInstance().getStatsHelper().dial(telNumber);
				} 
				else 
				{
					isHandled = false;
				}
			}
			// 邮件
			else if (UrlUtils.isMailUrl(url))
			{
				String email = UrlUtils.getMailUrl(url);
				if (email != null) 
				{
					BrowserEngineManager.getInstance().getStatsHelper().sendMail(email);
				} 
				else 
				{
					isHandled = false;
				}
			}
			// 短信
			else if (UrlUtils.isSmsUrl(url))
			{
				BrowserEngineManager.getInstance().postIntentUri(url);
			}
			else if (UrlUtils2.isDispatcherUrl(url))
			{
				// Dispatcher and plugin URLs return their handler's own result, so those handlers
				// decide whether the URL is consumed.
				return UrlDispatcher.handleUrlWithFlags(url, isDirectInput, false);
			}
			else if (UrlUtils2.isPluginUrl(url))
			{
				return PluginEngine.getInstance().launchUnionPay(url);
			}
			else if (UrlUtils2.isWebAppUrl(url))
			{
				BrowserEngineManager.getInstance().postWebUrl(url);
			} 
			else if (UrlUtils2.isQqUrl(url))
			{
				BrowserEngineManager.getInstance().getQqUtils().handleQqUrl(url);
			}
			else if (UrlUtils2.isAppMarketUrl(url))
			{
				BrowserEngineManager.getInstance().getStatsHelper().openAppMarketUrl(url);
			}
			else if (UrlUtils2.isExternalLaunchUrl(url))
			{
				try
				{
					// Exceptions from external launch and external open are swallowed, and the URL
					// still counts as handled.
					ExternalLauncher.launchFromUrlParams(url);
				}
				catch (Exception e)
				{

				}
			}
			else if (UrlUtils2.isExternalOpenUrl(url) && EngineConfig.getInstance().isExternalOpenEnabled())
			{
				try
				{
					BrowserEngineManager.getInstance().getStatsHelper().openExternalUrl(url);
				}
				catch (Exception e)
				{

				}
			}
			else
				isHandled = false;
		}
		// http 或 https
		else 
		{
			// For http and https URLs, handleHttpUrl alone decides whether the URL is consumed
			// here or returned for normal loading.
			isHandled = UrlUtils2.handleHttpUrl(BrowserEngineManager
					.getInstance().getContext(), url);
		}

		return isHandled;
	}

}
