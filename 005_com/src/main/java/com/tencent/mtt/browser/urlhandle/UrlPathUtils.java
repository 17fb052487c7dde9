package com.tencent.mtt.browser.urlhandle;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.UrlUtils2;

public class UrlPathUtils
{

	private static String cachedValue = "";

	/**
	 * Splits the text after the host on '/' or '?'. For a remainder "app/list?x=1" the pieces are
	 * "app", "list", "x=1", so this returns "app" and getSecondPathSegment returns "list". An
	 * empty remainder gives "".
	 */
	public static String getFirstPathSegment(String url)
	{

		String stringAfterHost = UrlUtils.getStringAfterHost(url);

		if (StringUtils.isEmpty(stringAfterHost)) 
		{
			return "";
		}

		String[] strings = stringAfterHost.split("/|\\?");

		return (strings != null && strings.length > 0 ? strings[0] : "");
	}

	public static String getSecondPathSegment(String url)
	{
		
		String stringAfterHost = UrlUtils.getStringAfterHost(url);

		if (StringUtils.isEmpty(stringAfterHost)) 
		{
			return "";
		}

		String[] strings = stringAfterHost.split("/|\\?");

		return (strings != null && strings.length > 1 ? strings[1] : "");
	}

	public static String getQbUrlPart(String url)
	{
		int start = url.indexOf("qb://");
		return (start != -1 ? url.substring(start) : UrlUtils2.toQbUrl(url));
	}
	
}
