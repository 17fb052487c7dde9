/*
 * Push content node that can hold children; the list is created on the first non-null add, so
 * getChildren returns null until then.
 */
package com.tencent.mtt.browser.push.content;

import java.util.ArrayList;
import java.util.List;

public class PushContentGroup extends PushContent {
	private List<PushContent> children;

	public PushContentGroup() {
	}

	@Override
	public void addChild(PushContent child) {
		if (child == null) {
			return;
		}

		if (children == null) {
			children = new ArrayList<PushContent>();
		}

		children.add(child);
	}

	public List<PushContent> getChildren() {
		return children;
	}
}
