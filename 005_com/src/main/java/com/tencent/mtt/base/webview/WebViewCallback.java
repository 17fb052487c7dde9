/*
 * Declares one callback, onReady, taking no arguments and returning nothing.
 */
package com.tencent.mtt.base.webview;

public interface WebViewCallback {
	public void onReady();
}
