/*
 * Receives a result code together with a Bundle of data.
 */
package com.tencent.mtt.external.celltick.callback;

import android.os.Bundle;

public interface OnResultListener {
	void onResult(int resultCode, Bundle data);
}
