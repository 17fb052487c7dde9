/*
 * Cache item for one install query: a status and its lifetime in seconds.
 */
package com.tencent.smtt.webkit.deeplink;

/**
 * A cacheitem of querying install.
 */
public class DeeplinkCacheObjectInstall extends DeeplinkCacheObject {
	private int mStatus;
	private long mCacheTime;
	
	/**
	 * Domain and package name run together after the prefix, with no separator between them.
	 */
	public static String GetCacheKey(String domain, String pkgName) {
		return "INSTALL:" + domain + pkgName;
	}
	
	public DeeplinkCacheObjectInstall(int status, long cacheTime) {
		mStatus    = status;
		mCacheTime = cacheTime;
	}
	
	public int GetStatus() {
		return mStatus;
	}
	
	@Override
	protected long GetCacheTime() {
		return mCacheTime;
	}
}
