/*
 * Drives deeplink handling for the web view. Install queries are posted to the front of the
 * network worker's queue, and call-permission queries are handed to a request queue. tryMakingCall
 * reads the call cache that DeeplinkRequestQueryCall fills and, when the stored status allows it,
 * starts a view intent limited to the cached package, reporting each attempt it makes. setContext
 * has to run before tryMakingCall, which uses mContext directly.
 */
package com.tencent.smtt.webkit.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.net.WebAddress;
import com.tencent.smtt.webkit.WebViewNetWorker;

import java.util.List;

public class DeeplinkManager {
	private WebAddress mDeeplinkUri;
	private String mQueryString; 
	private DeeplinkRequestQueue mQueue;
	private Context   mContext;
	private static DeeplinkManager sManager;
	
	/**
	 * Server address and query path are fixed here and read back through the getters below.
	 */
	private DeeplinkManager() {
		mDeeplinkUri = new WebAddress("http://deeplink.qq.com/");
		mQueryString = "/auth?key=";
		mQueue = new DeeplinkRequestQueue();
	}
	
	public synchronized static DeeplinkManager getInstance() {
		if (sManager == null) {
			sManager = new DeeplinkManager();
		}
		return sManager;
	}
	
	public void setContext(Context context) {
		mContext = context;
	}

	public void queryInstallation(final IX5WebView.IsInstalledCallback cb) {
		Log.d("Deeplink", "DeeplinkManager::queryInstallation");
		
        // Posting at the front of the queue lets the install query run before messages already
        // waiting.
        WebViewNetWorker.getHandler().sendMessageAtFrontOfQueue(WebViewNetWorker.getHandler().obtainMessage(WebViewNetWorker.MSG_DEEPLINK_REQUEST, new DeeplinkRequestQueryInstall(cb)));
	}
	
	public void queryAuthCall(String url, String href, String applink) {
		Log.d("Deeplink", "DeeplinkManager::queryAuthCall");
		
		// Only the page host is passed on, and tryMakingCall derives the domain for its cache key
		// the same way.
		String host = Uri.parse(url).getHost();
		mQueue.QueueQueryAuthCall(host, href, applink);
	}

	/**
	 * Invoke intent, deeplink calling.
	 * @return true if calling successful. otherwise false.
	 */
	public boolean tryMakingCall(String url, String href, String applink) {
		Log.d("Deeplink", "DeeplinkManager::tryMakingCall");
		
		boolean ret = false;
		
		DeeplinkReporter r = DeeplinkReporter.getInstance();
		String host = Uri.parse(url).getHost();
		String key = DeeplinkCacheObjectCall.GetCacheKey(host, href, applink);
		DeeplinkCacheObject o = DeeplinkCacheHolder.getInstance().GetCache(key);
		
		// On a cache miss nothing is reported, and the method returns false.
		if ((o == null) || !(o instanceof DeeplinkCacheObjectCall)) {
			// Nothing cached for this call.
		} else {
			DeeplinkCacheObjectCall c = (DeeplinkCacheObjectCall)o;
			String pkgName = c.GetPackageName();
			
			int status = c.GetStatus();
			// Status 0 means the call is not permitted.
			if (status == 0) {
				Log.d("Deeplink", "DeeplinkManager::tryMakingCall,PERMISSION_DENY");
				r.reportCallEvent(url, pkgName, applink, mContext.getPackageName(), false);
			} else {
				
				// A dotted host is stripped from the applink before the intent is built, while the
				// report below still carries the original applink.
				ret = sendViewIntent(pkgName, applinkStripHost(applink));

				if (ret == true) {
					r.reportCallEvent(url, pkgName, applink, mContext.getPackageName(),true);
				} else {
					r.reportCallEvent(url, pkgName, applink, mContext.getPackageName(),false);
				}
			}
		}
		
		return ret;
	}
	
	public Uri applinkStripHost(String applink) {
		// Test if data string contains hostname.
		Uri origin = Uri.parse(applink);
		String host = origin.getHost();

		if((host != null) && !host.contains(".")) {
			host = null;
		}
		
		String stripped;
		
		if((host == null) || (host.length() == 0)) {
			stripped = applink;
		} else {
			stripped = applink.replaceFirst(host + "/", "");
		}
		
		Uri stripUri = Uri.parse(stripped);
		
		return stripUri;		
	}
	
	public WebAddress getServerAddr() {
		return mDeeplinkUri;
	}
	
	public String getQueryStr() {
		return mQueryString;
	}

	/**
	 * Test if specified package is installed
	 * @return true if installed.
	 */
	public boolean isPackageInstalled(String pkgName) {
		// Without a context, the package counts as not installed.
		if(null == mContext){
			return false;
		}
		boolean package_found = false;
		PackageManager pm = mContext.getPackageManager();
		try {
			pm.getPackageInfo(pkgName,PackageManager.GET_ACTIVITIES);
			package_found = true;
		} catch (PackageManager.NameNotFoundException e) {
			package_found = false;
		}
		return package_found;
	}
	
	private boolean sendViewIntent(String pkgName, Uri applink) {
		Log.d("Deeplink", "DeeplinkManager::sendViewIntent");
		
		// Check DeepLink Validation
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, applink);
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(viewIntent, 0);
		
		// No activity handles the link, so no intent is sent.
		if (activities.size() == 0) {
			Log.d("Deeplink", "DeeplinkManager, cannot resolve deeplink");
			return false;
		}
		
		// Explicitly specify the pkgname to invoke.
		String resolvedPkgName = "";
		// Keeps the first resolved activity whose package equals the cached one and ignores any
		// other handler.
		for (int i = 0; i < activities.size(); i++) {
			ResolveInfo ri = activities.get(i);
			if (ri.activityInfo.packageName.equals(pkgName)) {
				resolvedPkgName = ri.activityInfo.packageName;
				break;
			}
		}
		
		if(resolvedPkgName == "") {
			Log.d("Deeplink", "DeeplinkManager, no matching pkgname");
			return false;
		}
		
		// Pinning the package stops another app that accepts the same link from receiving it.
		viewIntent.setPackage(resolvedPkgName);

		boolean ret = false;
		try {
			// Any exception from starting the activity is logged and turned into a false result.
			mContext.startActivity(viewIntent);
			ret = true;
		} catch (Exception e) {
			Log.d("Deeplink", "DeeplinkManager, failed to send intent.");
			e.printStackTrace();
		}

		return ret;
	}
}
