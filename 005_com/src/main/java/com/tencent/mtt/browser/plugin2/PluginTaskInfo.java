/*
 * Mutable record of one plugin's task and listing data, mostly public fields with empty-string or
 * zero defaults. Equality and hashing use only packageName and title, so two entries sharing that
 * pair count as one in hash-based collections.
 */
package com.tencent.mtt.browser.plugin2;

import android.graphics.drawable.BitmapDrawable;

public class PluginTaskInfo {

	public int progress = 0;
	public String title = "";
	public String savePath = "";
	public BitmapDrawable icon = null;
	public String packageName = "";
	public String version = "";
	public int fileSize = 0;
	public String description = "";
	public String iconUrl = "";
	public String md5 = "";
	public int status = 0;
	public String downloadUrl = null;
	public String installPath = null;
	public String extra = null;
	public String errorMessage = null;
	public boolean ignored = false; //是否被忽略更新
	public String category = "";

	@Override
	public boolean equals(Object oj) {
		if (oj != null) {
			PluginTaskInfo pti = (PluginTaskInfo) oj;
			// Both compared fields must be non-null on the passed object; the defaults are empty
			// strings.
			if ((pti.packageName.equals(packageName)) && pti.title.equals(this.title)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals, with seed 17 and multiplier 37, so equal objects
		// hash alike.
		int result = 17;
		result = 37 * result + packageName.hashCode();
		result = 37 * result + title.hashCode();
		return result;
	}

}
