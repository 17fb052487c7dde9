/*
 * Wraps the platform AccessibilityManager in one lazily created shared instance that reports
 * whether accessibility is on and whether any spoken-feedback service is enabled. Both queries
 * check the API level through supportAccessibility first, so on older platforms they return false
 * without touching the manager.
 */
package com.tencent.smtt.webkit.accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public class AccessibilityManagerProxy {
	private static final String TAG = AccessibilityManagerProxy.class.getSimpleName();
	/**
	 * Set by the first getInstance call; later calls return it and ignore the Context they pass.
	 */
	private static AccessibilityManagerProxy sAccessibilityManagerProxy = null;
	private AccessibilityManager mAccessibilityManager = null;

	private AccessibilityManagerProxy(AccessibilityManager accessibilityManager) {
		mAccessibilityManager = accessibilityManager;
	}

	public static boolean supportAccessibility() {
		// ICE_CREAM_SANDWICH is API 14; below it both instance queries answer false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static AccessibilityManagerProxy getInstance(Context context) {
		if (sAccessibilityManagerProxy == null) {
			sAccessibilityManagerProxy = new AccessibilityManagerProxy(AccessibilityManager.getInstance(context));
		}
		return sAccessibilityManagerProxy;
	}

	public boolean hasEnabledAccessibilityServiceList() {
		boolean bRet = false;
		if (supportAccessibility()) {
			try {
				List<AccessibilityServiceInfo> enabledAccessibilityServiceList = mAccessibilityManager
						.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
				// Only services with FEEDBACK_SPOKEN count; a null or empty list gives false, and
				// so does any Throwable thrown by the call.
				bRet = enabledAccessibilityServiceList != null && !enabledAccessibilityServiceList.isEmpty();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	public boolean isEnabled() {
		if (!supportAccessibility())
			return false;
		return mAccessibilityManager.isEnabled();
	}
}
