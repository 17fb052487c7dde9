/*
 * Leaf push content that adds nothing to the base node.
 */
package com.tencent.mtt.browser.push.content;

public class PushSimpleContent extends PushContent {

	public PushSimpleContent() {
		super();
	}
}
