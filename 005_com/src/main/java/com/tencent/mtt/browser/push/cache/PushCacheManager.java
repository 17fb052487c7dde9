package com.tencent.mtt.browser.push.cache;

import com.tencent.mtt.browser.push.banner.IReceivePushContent;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.push.service.NotificationStore;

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

	/** An app's push message was opened: its cached messages go. */
	public void onAppMessageClicked(int appId) {
		cache.removeByAppId(appId);
	}

	/** Deletes every cached push and push message. */
	public void clear() {
		cache.removeAll();
	}

	/** Forgets all push state: the caches and the states of shown notifications. */
	public void clearPushState() {
		clear();
		if (MttApplication.sContext != null) {
			NotificationStore.getInstance(MttApplication.sContext).clear();
		}
	}

	/**
	 * 移除带uid的缓存记录
	 */
	public void removeUidMessages(){
		cache.removeUidMessages();
	}
}
