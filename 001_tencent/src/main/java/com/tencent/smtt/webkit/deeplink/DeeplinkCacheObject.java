/*
 * Base cache item that flags itself expired once its subclass's lifetime in seconds has passed.
 */
package com.tencent.smtt.webkit.deeplink;

/**
 * A dummy caching item.
 */
public abstract class DeeplinkCacheObject {
	private boolean mIsExpired = false;
	
	private long mTs = 0;
	
	public DeeplinkCacheObject() {
		UpdateTs();
	}

	public void UpdateTs() {
		long now_s = System.currentTimeMillis() / 1000;
		mTs = now_s;
	}
	
	public boolean IsExpired() {
		return mIsExpired;
	}
	
	public void CheckExpiration() {
		long now_s = System.currentTimeMillis() / 1000;
		
		// Example: an item stamped at 1000 with a lifetime of 60 expires on the first check after
		// 1060.
		if (now_s > mTs + GetCacheTime()) {
			mIsExpired = true;
		}
	}
	
	abstract protected long GetCacheTime();
}
