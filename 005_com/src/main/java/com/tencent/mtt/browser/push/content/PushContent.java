/*
 * Base node of a push content tree, with an id, priority, count, index and retry counters, a title
 * and string extras. The base class throws on every child operation, so only a subclass that
 * overrides them, such as the group type, can hold children.
 */
package com.tencent.mtt.browser.push.content;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PushContent {

	public String id;

	protected int priority = 0;

	protected int count = 0;

	protected int index = 0;

	protected int retryCount = 0;

	private Map<String, String> extras;

	private String title;

	public void setTitle(String text) {
		this.title = text;
	}

	public List<PushContent> getChildren() {
		throw new UnsupportedOperationException(
				"only \"PContent\" supports this operation!");
	}

	public void addChild(PushContent child) {
		throw new UnsupportedOperationException(
				"only \"PContent\" supports this operation!");
	}

	/**
	 * The extras map is created on the first putExtra, so before that getExtra returns null for
	 * every key.
	 */
	public String getExtra(String key) {
		return extras != null ? extras.get(key) : null;
	}

	public void putExtra(String key, String value) {
		if (extras == null) {
			extras = new HashMap<String, String>();
		}
		extras.put(key, value);
	}
}
