/*
 * Cache item for one deeplink call result: the target package, the permission status and a
 * lifetime in seconds.
 */
package com.tencent.smtt.webkit.deeplink;

/**
 * A cacheitem of deeplink calling
 */
public class DeeplinkCacheObjectCall extends DeeplinkCacheObject {
	private int  mStatus;
	private long mCacheTime;
	private String mPkgName;
	
	/**
	 * Parts join with no separator, so domain "a.b", href "/x" and applink "y" give "CALL:a.b/xy".
	 */
	public static String GetCacheKey(String domain, String href, String applink) {
		return "CALL:" + domain + href + applink;
	}
	
	public DeeplinkCacheObjectCall(String pkgName, int status, long cacheTime) {
		mPkgName = pkgName;
		mStatus = status;
		mCacheTime = cacheTime;
	}
	
	public String GetPackageName() {
		return mPkgName;
	}
	
	public int GetStatus() {
		return mStatus;
	}
	
	@Override
	protected long GetCacheTime() {
		return mCacheTime;
	}
}
