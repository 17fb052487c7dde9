/*
 * Holds one launchable app: its display label, package name and launch intent.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Intent;

public class AppEntry {

	String label;
	String packageName;
	Intent launchIntent;
	
}
