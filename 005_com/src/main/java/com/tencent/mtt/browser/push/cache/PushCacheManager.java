package com.tencent.mtt.browser.push.cache;

import com.tencent.mtt.browser.push.banner.IReceivePushContent;

import java.util.Set;

public class PushCacheManager {
	private Set<IReceivePushContent> contents = null;
	/**
	 * Creating the manager creates the push tables through the PushCache constructor.
	 */
	private PushCache cache = new PushCache();
	
	
	public void removeByAppId(int itemAppId) {
		cache.removeByAppId(itemAppId);
	}

	/**
	 * 移除带uid的缓存记录
	 */
	public void removeUidMessages(){
		cache.removeUidMessages();
	}
}
