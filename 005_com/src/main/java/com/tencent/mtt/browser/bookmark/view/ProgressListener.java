package com.tencent.mtt.browser.bookmark.view;

/**
 * Callback reporting progress as a current count out of a total.
 */
public interface ProgressListener {
	
	public void onProgress(int current, int total);
}
