package com.tencent.mtt.browser.push.tips;

/**
 * Holds a push's content, title, subtitle and an optional listener.
 */
public class PushContentInfo {

	public String content;

	public String title;

	public String subTitle;

	public static interface ContentListener {

	}

	public ContentListener listener;
}
