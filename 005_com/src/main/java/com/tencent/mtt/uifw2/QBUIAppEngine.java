/*
 * Process-wide holder for the application context, the WebP and blur helpers and global UI flags,
 * reached through an eagerly built singleton. One of the setApplicationContext overloads must run
 * before the size and orientation methods, because they read the default display through the
 * stored context. Each overload replaces the context but sets only its own helper, so calling both
 * keeps both helpers and the later context.
 */
package com.tencent.mtt.uifw2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mtt.uifw2.base.resource.LibWebPInterface;
import com.tencent.mtt.uifw2.base.resource.BlurProvider;
import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.resource.provider.IResourceProvider;

import java.util.Locale;

public class QBUIAppEngine {
    static QBUIAppEngine mInstance = new QBUIAppEngine();
	public static int SCROLL_MIN_STEP;
	// common resource
	public static IResourceProvider sResources;
	public static boolean sIsDayMode = true;
	public static boolean sSupportSkin = true;
	public static String prefix = null;
	Context mApplicationContext;

	private LibWebPInterface mLibWebPInterface;
	private BlurProvider mLibWrapper;

	public static QBUIAppEngine getInstance() {
		return mInstance;
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	public void setApplicationContext(Context context,
			LibWebPInterface jInterface) {
		mApplicationContext = context;
		mLibWebPInterface = jInterface;
	}

	public void setApplicationContext(Context context, BlurProvider libWrapper) {
		mApplicationContext = context;
		mLibWrapper = libWrapper;
	}

	public static void setResourceImpls(IResourceProvider res,
			IResourceProvider fallbackRes) {
		// Only forwards both providers to ResourceManager; this class keeps neither.
		ResourceManager.setResourceImpls(res, fallbackRes);
	}

	public LibWebPInterface getLibWebPInterface() {
		return mLibWebPInterface;
	}

	public BlurProvider getLibWrapper() {
		return mLibWrapper;
	}

	public void onOutOfMemoryError(String msg) {

	}

	public int getWidth() {
		return ((WindowManager) mApplicationContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
	}

	public int getHeight() {
		return ((WindowManager) mApplicationContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getHeight();
	}

	public boolean isLandscape() {
		// A square display, where width equals height, counts as portrait.
		return getWidth() > getHeight();
	}

	public boolean isSurpotRTL() {
		boolean isRtl = true;
		// Build.VERSION.SDK holds the API level as a string; the locale layout-direction lookup
		// exists from level 17, so older levels always report left-to-right.
		if (Integer.parseInt(Build.VERSION.SDK) >= 17) {
			isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
		} else {
			isRtl = false;
		}

		return isRtl;
	}
}
