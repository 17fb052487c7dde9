/*
 * Holds one Context in a static field, read through getContext.
 */
package com.tencent.mtt;

import android.content.Context;

public class AppContextHolder {
	static Context context;

	public static Context getContext() {
		return context;
	}
}
