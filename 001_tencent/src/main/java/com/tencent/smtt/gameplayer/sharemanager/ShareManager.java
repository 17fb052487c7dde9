/*
 * Single shared instance that sends share requests as JSON through SmttServiceProxy and sends each
 * result back to whoever asked. Native callers pass a ValueCallback; page scripts put a script
 * expression under "callback" in their JSON. shareCallBack gives the result to the stored native
 * callback first, or else runs the script expression in the stored WebView, then clears it and
 * records statistics. Only one pending callback of each kind is held, so a new share replaces the
 * previous one.
 */
package com.tencent.smtt.gameplayer.sharemanager;

import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.smtt.gameplayer.GameInfo;
import com.tencent.smtt.gameplayer.GamePlayerStatistics;
import com.tencent.smtt.gameplayer.GameResultCode;
import com.tencent.smtt.gameplayer.ThreadUtils;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManager {
	/**
	 * With the interval at 0, the early-return guard fires only when the clock reads earlier than
	 * the last share time.
	 */
	private static final int TWO_SHARE_INTERVAL = 0;
	private static ShareManager sManager = null;
	
	private ValueCallback<JSONObject> mRuntimeCallback = null;
	private String mH5Callback = null;
	private WebView mWebView = null;
	private long mLastShareTime = 0;
	
	private ShareManager() {
		
	}
	/**
	 * Lazily creates the instance on first call; it is never replaced afterwards.
	 */
	public static ShareManager getInstance() {
		if(sManager == null) {
			sManager = new ShareManager();
		}
		return sManager;
	}
	public void setWebView(WebView webview) {
		mWebView = webview;
	}
	/**
	 * 启动分享
	 */
	public void share(String jsonStr, ValueCallback<JSONObject> callback) {
		long timeNow = System.currentTimeMillis();
		if(timeNow - mLastShareTime < TWO_SHARE_INTERVAL) {
			return;
		}
		mLastShareTime = timeNow;
		// Stored before parsing, so the callback stays set even when the JSON is invalid and
		// nothing is sent.
		mRuntimeCallback = callback;
		try {
			JSONObject jb = new JSONObject(jsonStr);
			// Overwrites any from_where or screenOrientation values the caller supplied.
			jb.put("from_where", String.valueOf(ShareInfo.FROM_GAME_PLAYER));
			jb.put("screenOrientation", GameInfo.screenOrientation);
			SmttServiceProxy.getInstance().share(jb.toString());
			// If "to_app" is missing, optInt yields 0, so statistics are keyed by "0".
			GamePlayerStatistics.gameQualityStatistics(null, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(jb.optInt("to_app"))), "1", "2", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void share(String jsonStr) {
		long timeNow = System.currentTimeMillis();
		if(timeNow - mLastShareTime < TWO_SHARE_INTERVAL) {
			return;
		}
		mLastShareTime = timeNow;
		try {
			JSONObject jb = new JSONObject(jsonStr);
			// When the request has no "callback" key, mH5Callback becomes null, which also drops a
			// script callback left from an earlier share.
			mH5Callback = jb.optString("callback", null);
			if(mH5Callback != null) {
				// Removed so the script expression is not forwarded to the share service.
				jb.remove("callback"); 
			}
			jb.put("from_where", String.valueOf(ShareInfo.FROM_GAME_PLAYER));
			jb.put("screenOrientation", GameInfo.screenOrientation);
			SmttServiceProxy.getInstance().share(jb.toString());
			GamePlayerStatistics.gameQualityStatistics(null, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(jb.optInt("to_app"))), "1", "2", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 分享结果回调，jsonStr 中的 result 为分享结果，app 为分享到的应用
	 */
	public void shareCallBack(String jsonStr) {
		Log.d("GameEngine", "ShareManager.shareCallBack jsonStr: " + jsonStr);
		// Resetting to 0 lets the next share through the interval check at once.
		mLastShareTime = 0;
		try {
			JSONObject jb = new JSONObject(jsonStr);
			// The native callback takes precedence; if both are set, the script callback stays
			// stored for a later result.
			if(mRuntimeCallback != null) {
				mRuntimeCallback.onReceiveValue(jb);
				mRuntimeCallback = null;
			} else if(mH5Callback != null) {
				if(mWebView != null) {
					// With mH5Callback f and result {"app":2}, this builds
					// javascript:(f).call(this, {"app":2}).
					final String url = "javascript:(" + mH5Callback + ").call(this, " + jb.toString() + ")";
					// Android requires WebView calls on the UI thread, so loading is posted there.
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl(url);
						}
					});
				}
				// Cleared even when no WebView is set, in which case the result is not delivered
				// to the page.
				mH5Callback = null;
			}
			// A missing "result" reads as 0 through optInt; codes other than success or cancel are
			// logged as "Result:" plus the number.
			if(jb.optInt("result") == GameResultCode.RET_SUCCESS) {
				GamePlayerStatistics.gameQualityStatistics(null, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(jb.optInt("app"))), "1", "0", "");
			} else if(jb.optInt("result") == GameResultCode.RET_CANCEL) {
				GamePlayerStatistics.gameQualityStatistics(null, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(jb.optInt("app"))), "1", "1", "0");
			} else {
				GamePlayerStatistics.gameQualityStatistics(null, GamePlayerStatistics.shareAppIdToStaticsId(String.valueOf(jb.optInt("app"))), "1", "1", "Result:" + String.valueOf(jb.optInt("result")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
