package com.tencent.smtt.webkit.deeplink;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds cached deeplink calling/query install results.
 */
public class DeeplinkCacheHolder {
	private static final int TS_DELAY = 1000 * 60 * 1;	// wake up every 1 min
	
	private static DeeplinkCacheHolder mHolder = null;
	private final Map<String, DeeplinkCacheObject> mCache = new HashMap<String, DeeplinkCacheObject>();
	private HandlerThread mThread = null;
	
	Runnable mRunnable = null;
	public DeeplinkCacheHolder() {
		mThread = new HandlerThread("DeeplinkExpireCacheThread");
		mThread.start();
		
		{
			final Handler handler = new Handler(mThread.getLooper());
			
			final Runnable task = new Runnable() {
				@Override
				public void run() {
					ExpireCache();
					handler.postDelayed(this, TS_DELAY);
				}
			};
			
			handler.postDelayed(task, TS_DELAY);
		}
	}
	
	/**
	 * Get the singleton cache-holder.
	 * @return A singleton DeeplinkCacheHolder.
	 */
	public static DeeplinkCacheHolder getInstance() {
		if (mHolder == null) {
			mHolder = new DeeplinkCacheHolder();
		}

		return mHolder;
	}
	
	/**
	 * Set some item in the cache.
	 * @param key 	  A unique cache key.
	 * @param o		  A cache item.
	 */
	void SetCache(String key, DeeplinkCacheObject o) {
		o.UpdateTs();
		synchronized (mCache) {
			mCache.put(key, o);			
		}
	}
	
	/**
	 * Get an item from the cache.
	 * @param key 	  A unique cache key.
	 * @return 		  A cache item, null if there is no item for the key
	 */
	DeeplinkCacheObject GetCache(String key) {
		synchronized (mCache) {
			return mCache.get(key);
		}
	}
	
	void ExpireCache() {
		synchronized (mCache) {
			for (Map.Entry<String, DeeplinkCacheObject> e : mCache.entrySet()) {
				e.getValue().CheckExpiration();
			}
		}
	}
}
