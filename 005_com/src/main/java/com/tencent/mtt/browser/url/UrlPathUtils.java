package com.tencent.mtt.browser.url;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.UrlUtils2;

public class UrlPathUtils {
	private static String lastHost = "";

	public static String getFirstPathSegment(String url) {
		String ret;
		String extraPath = UrlUtils.getStringAfterHost(url);

		if (StringUtils.isEmpty(extraPath)) {
			ret = "";
		} else {
			// For the text "a/b?c=1" the split gives ["a","b","c=1"], so the first segment is "a".
			// Text such as "/" splits into an empty array, because split drops trailing empty
			// strings.
			String[] parts = extraPath.split("/|\\?");

			if (null == parts || parts.length <= 0) {
				ret = "";
			} else {
				ret = parts[0];
			}
		}
		return ret;
	}

	public static String getSecondPathSegment(String url) {
		String ret;
		String extraPath = UrlUtils.getStringAfterHost(url);

		if (StringUtils.isEmpty(extraPath)) {
			ret = "";
		} else {
			String[] parts = extraPath.split("/|\\?");

			// With only one part, for example "a", the second segment is "".
			if (null == parts || parts.length <= 1) {
				ret = "";
			} else {
				ret = parts[1];
			}
		}
		return ret;
	}

	public static String getQbPath(String url) {
		String ret;
		final String qbUrlPrefix = "qb://";
		final int pos = url.indexOf(qbUrlPrefix);

		if (-1 != pos)
			ret = url.substring(pos);
		else
			ret = UrlUtils2.toQbUrl(url);

		return ret;
	}

}
