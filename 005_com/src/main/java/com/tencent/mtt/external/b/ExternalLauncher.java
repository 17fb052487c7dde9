/*
 * Turns a URL-style parameter string into either a view intent or an app launch. A positive mode
 * opens the decoded url parameter, and any other mode passes the parsed appid to launchAppById.
 * URLs containing "qrcode" are dropped before any intent is built.
 */
package com.tencent.mtt.external.b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.Map;

public class ExternalLauncher {

	public static boolean isQrCodeUrl(String url, Context context)
	{
		return !TextUtils.isEmpty(url) && url.contains("qrcode");
	}

	public static void launchFromUrlParams(String param)
	{
		Map<String, String> paramsMap = UrlUtils2.getUrlParams(param);
		// The values -1 and 0 are the defaults handed to parseInt, so a mode of 0 selects the app
		// branch.
		int appId = StringUtils.parseInt(paramsMap.get("appid"), -1);
		int mode = StringUtils.parseInt(paramsMap.get("mode"), 0);
		if (mode > 0)
		{
			launchUrl(UrlUtils.decode(paramsMap.get("url")));
		}
		else
			launchAppById(appId);
	}

	public static void launchUrl(String url)
	{
		// Empty or null input returns before the context is touched.
		if (TextUtils.isEmpty(url))
			return;

		if (isQrCodeUrl(url, BrowserEngineManager.getInstance().getContext()))
			return;

		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		intent.setAction("com.tencent.mtt.intl.action.VIEW");
		try
		{
			BrowserEngineManager.getInstance().getContext().startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	public static void launchAppById(int appId)
	{
	}
}
