/*
 * Callback with no arguments, signalling that some piece of work has finished.
 */
package com.tencent.mtt.external.celltick.callback;

public interface OnDoneListener {
	void onComplete();
}
