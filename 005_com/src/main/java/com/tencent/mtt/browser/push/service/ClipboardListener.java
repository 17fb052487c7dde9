/*
 * Callback the clipboard monitor calls with each newly copied text.
 */
package com.tencent.mtt.browser.push.service;

interface ClipboardListener {

	public void onTextCopied(String text);

}
