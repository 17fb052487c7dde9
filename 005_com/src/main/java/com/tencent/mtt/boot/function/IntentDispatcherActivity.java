/*
 * Short-lived activity that sanitizes its intent, hands it to IntentRouter, and closes once its
 * window gains focus.
 */
package com.tencent.mtt.boot.function;

import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;

public class IntentDispatcherActivity extends QbActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sanitizing comes before super.onCreate so base setup runs on the cleaned intent.
		IntentRouter.sanitizeExtras(getIntent());
		super.onCreate(savedInstanceState);
		IntentRouter.dispatchIntent(this, getIntent());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			finish();
		}
	}
}
