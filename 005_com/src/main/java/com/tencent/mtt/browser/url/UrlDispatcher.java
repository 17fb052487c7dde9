/*
 * Turns a URL into a browser action. resolveUrl returns "" when there is nothing left to load,
 * either because the input was empty or because dispatchUrl acted on it; otherwise it returns the
 * URL to load. dispatchUrl tests the schemes in a fixed order, the first match wins, and it
 * reports whether it acted. normalizeUrl is a separate cleanup step for deprecated, javascript and
 * wrapped URLs.
 */
package com.tencent.mtt.browser.url;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MttApplication;
import android.util.Base64;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.overlay.DistortionRequest;
import com.tencent.mtt.browser.overlay.PageView;
import com.tencent.mtt.browser.safety.analyse.AnalyseResult;
import com.tencent.mtt.browser.x5.x5webview.SecurityPageBuilder;
import com.tencent.mtt.external.applaunch.SpecialAppLauncher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UrlDispatcher {
	/**
	 * 根据用户输入的URL进行识别并跳转
	 * 
	 * @param url
	 * 
	 * */
	public static String openUrl(String url) {
		// Dispatches with newCreatedTab false and no bundle.
		return openUrlInternal(url, false);
	}

	private static String openUrlInternal(String url, boolean newCreatedTab) {
		return resolveUrl(url, newCreatedTab, null);
	}

	/**
	 * 根据url进行综合识别，返回还需要加载的URL
	 * */
	public static String resolveUrl(String url, boolean newCreatedTab,
			Bundle bundle) {
		if (StringUtils.isEmpty(url)) {
			url = "";
		} else {
			UrlUtils.deleteHttpPrefix(url);

			if ((url.startsWith("qb://navicard"))
					|| (url.startsWith("qb://navicardpool"))) {
				url = "qb://home";
			} else {
				if (dispatchUrl(url, newCreatedTab, bundle))
					url = "";
				else {
					if (!url.startsWith("qb://"))
						url = UrlUtils2.fixUrl(url);
					if (StringUtils.isEmpty(url)) {
						url = "";
					}
				}
			}
		}

		return url;
	}

	public static String normalizeUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			url = "";
		} else if (UrlUtils.isDeprecatedSechema(url)) {
			url = UrlUtils.deletePrefix(url);
		} else if (UrlUtils.isJavascript(url)) {
			url = "";
		} else if (url
				.equalsIgnoreCase("qb://app/com.tencent.qqmarket.forbrowserplugin.main")) {
			url = "qb://market/startpage";
		} else if (UrlUtils2.isWrappedUrl(url)) {
			url = UrlUtils2.extractRealUrl(url);
		}

		return url;
	}

	public static boolean handleUrl(String url, boolean newCreatedTab) {
		return dispatchUrl(url, newCreatedTab, null);
	}

	/**
	 * isHandled starts true, so every matched branch counts as handled unless it sets false; a URL
	 * that matches no branch returns false.
	 */
	public static boolean dispatchUrl(String url, boolean newCreatedTab,
			Bundle bundle) {
		boolean isHandled = true;
		if (UrlUtils2.isFunctionWindowUrl(url))
		{
			BrowserEngineManager.getInstance()
					.getFunctionWindow()
					.open(url, null, null);
		} else if (UrlUtils.isFileUrl(url) && url.endsWith(".torrent")) {
			// A .torrent file URL shows the unsupported tip and still counts as handled.
			FileUtils2.showUnsupportedTip();
		} else if (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url)) {
			// http and https count as handled only when handleHttpUrl returns true.
			if (UrlUtils2.handleHttpUrl(MttApplication.sContext, url) == false) {
				isHandled = false;
			}
		} else if (UrlUtils.isSecurityCacheUrl(url)) {
			String realUrl = UrlUtils.deleteCustomPrefix(url);
			final AnalyseResult res = BrowserEngineManager.getInstance().getSoftAnalyser()
					.getCacheResult(realUrl);
			if (res != null) {
				// The cached content is Base64-encoded with the DEFAULT flag and passed to the
				// current page as HTML; a missing result or page still returns true.
				String strTitle = Base64.encodeToString(res.content, 0);

				PageView page = BrowserEngineManager.getInstance().getWindowManager()
						.getCurrentPage();
				if (null != page) {
					page.updateTitleInfo(strTitle, "text/html; charset=utf-8",
							"base64");
				}
			}
		} else if (UrlUtils.isSecurityFileUrl(url)) {
			String realUrl = UrlUtils.deletePrefix(url);

			final AnalyseResult res = BrowserEngineManager.getInstance().getSoftAnalyser()
					.getFileResult(realUrl);
			if (res != null) {
				InputStream input = SecurityPageBuilder.buildSecurityPage(
						realUrl, res);
				if (input != null) {
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n = 0;
					try {
						// Reads in 4096-byte chunks; an IOException stops reading and the bytes
						// read so far are still encoded, and the stream is closed in every case.
						while (-1 != (n = input.read(buffer, 0, buffer.length))) {
							output.write(buffer, 0, n);
						}

					} catch (IOException e) {

					} finally {
						try {
							input.close();
						} catch (Exception e) {

						}
					}

					String strTitle = Base64.encodeToString(output.toByteArray(), 0);

					PageView page = BrowserEngineManager.getInstance().getWindowManager()
							.getCurrentPage();
					if (null != page) {
						page.updateTitleInfo(strTitle,
								"text/html; charset=utf-8", "base64");
					}
				}
			}
		}
		else if (url.startsWith("qb://appcenter/")) // 应用中心
		{
			BrowserEngineManager.getInstance();
			new DistortionRequest(AppCenterConfig.appCenterName)
					.setAnimation(33)
					.setEntryType((byte) 11).setExtras((Bundle) null).send();
		}
		// 打开日志
		else if (url.startsWith("qb://logcmd")) // 日志命令
		{
			BrowserEngineManager.getInstance().handleLogCommand();
		} else if (UrlUtils.isRtspUrl(url)) // RTSP
		{
			// Below SDK 14 the URL goes to openExternal; from 14 on it goes to openWithSystem.
			if (DeviceUtils.getSdkVersion() < 14) {
				BrowserEngineManager.getInstance().getQqUtils()
						.openExternal(url);
			} else {
				BrowserEngineManager.getInstance().openWithSystem(url);
			}
		} else if (UrlUtils.isMmsUrl(url)) // MMS
		{
			BrowserEngineManager.getInstance().openWithSystem(url);
		} else if (UrlUtils.isMarketUrl(url)) // market
		{
			BrowserEngineManager.getInstance().getQqUtils()
					.openExternal(url);
		} else if (UrlUtils.isTelUrl(url) || UrlUtils.isWtaiUrl(url)) // tel
		{
			String tel = UrlUtils.getTelUrl(url);
			if (tel != null) {
				BrowserEngineManager.getInstance().getQqUtils()
						.dial(tel);
				// Returns early when a number is parsed; a tel or wtai URL without one is reported
				// as unhandled.
				return true;
			}
			isHandled = false;
		} else if (UrlUtils.isMailUrl(url)) // mail
		{
			String mail = UrlUtils.getMailUrl(url);
			if (mail != null) {
				BrowserEngineManager.getInstance().getQqUtils()
						.sendMail(mail);
			} else {
				isHandled = false;
			}
		} else if (UrlUtils.isSmsUrl(url)) // sms
		{
			BrowserEngineManager.getInstance().sendSms(url);
		}
		// 启动外部APP
		else if (UrlUtils2.isExternalAppUrl(url)) {
			// With a bundle, its extras are copied into a new intent; in both cases the launcher's
			// result is returned.
			if (bundle != null) {
				Intent intent = new Intent();
				intent.putExtras(bundle);

				return ExternalAppLauncher.launch(url, intent);
			} else {
				return ExternalAppLauncher.launch(url);
			}
		}
		else if (UrlUtils2.isWindowFrameUrl(url)) {
			BrowserEngineManager.getInstance().openInWindowFrame(url);
		} else if (UrlUtils2.isUserActionUrl(url)) {
			BrowserEngineManager.getInstance().getUserAction().handle(url);
		} else if (UrlUtils2.isAppPageUrl(url)) {
			BrowserEngineManager.getInstance().getQqUtils()
					.openPage(url);
		}
		else if (UrlUtils2.isGameCenterUrl(url)) {
			BrowserEngineManager.getInstance().getQqUtils()
					.openPage(url);
		} else if (UrlUtils2.isSpecialAppUrl(url)) {
			try {
				// Exceptions from the launcher are swallowed and the URL still counts as handled.
				SpecialAppLauncher.openFromParams(url);
			} catch (Exception e) {
			}

		} else
			isHandled = false;

		return isHandled;
	}
}
