/*
 * Receives the outcome of loading splash data, one method for success and one for failure.
 */
package com.tencent.mtt.boot.browser.splash;

public interface SplashCallback {
	void onDataReady();
	void onDataFailed();
}
