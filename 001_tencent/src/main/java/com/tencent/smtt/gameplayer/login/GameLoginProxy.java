/*
 * Forwards game login, logout, token refresh, friend lookup and their result callbacks to an
 * IGameLogin. Every call asks the factory for a QB_LOGIN implementation built from the stored
 * WebView and Context, so setWebView or setContext should come before any forwarding call. Page
 * calls take the name of a JavaScript callback, runtime calls take JSON parameters and a
 * ValueCallback, and the methods ending in Callback pass a JSON string back in.
 */
package com.tencent.smtt.gameplayer.login;

import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import org.json.JSONObject;

public class GameLoginProxy {
	private static final String TAG = "GameLoginProxy";
	private static GameLoginProxy sGameLoginProxy = null;
	private WebView mWebView = null;
	private Context mContext = null;

	/**
	 * Private, so instances come only from getInstance, which creates one lazily and returns that
	 * same one on every later call.
	 */
	private GameLoginProxy() {

	}

	public static GameLoginProxy getInstance() {
		if (sGameLoginProxy == null) {
			sGameLoginProxy = new GameLoginProxy();
		}
		return sGameLoginProxy;
	}

	public void setWebView(WebView wv) {
		mWebView = wv;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	private IGameLogin getGameLogin(WebView wv, Context context, int loginType) {
		// A null context falls back to the WebView's context; with both null the implementation
		// receives a null context.
		if (context == null && wv != null) {
			context = wv.getContext();
		}
		return GameLoginFactory.getInstance().createGameLogin(wv, context,
				loginType);
	}

	public boolean isLogined() {
		// Login state is read from SmttServiceProxy, not from any IGameLogin.
		return SmttServiceProxy.getInstance().isLoginedBrowser();
	}

	// wap 游戏登录
	public void login(String h5Call) {
		// The implementation is looked up on every call with the WebView and Context stored at
		// that moment; every other forwarding method does the same.
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.login(h5Call);
	}

	// wap 退出登录
	public void logout(String h5Call) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.logout(h5Call);
	}

	// wap 刷新token
	public void refreshToken(String h5Call) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.refreshToken(h5Call);
	}

	// wap 获取好友
	public void getGameFriends(String h5Call) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.getGameFriends(h5Call);
	}

	// runtime 游戏登录
	public void login(JSONObject params,
			ValueCallback<JSONObject> asRuntimeFunc) {
		// Logs the runtime parameters, then forwards them unchanged.
		Log.d(TAG, "login: jsonStr: " + params);
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.login(params, asRuntimeFunc);
	}

	// runtime 退出登录
	public void logout(JSONObject params,
			ValueCallback<JSONObject> asRuntimeFunc) {
		Log.d(TAG, "logout: jsonStr: " + params);
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.logout(params, asRuntimeFunc);
	}

	// runtime 刷新token
	public void refreshToken(JSONObject params,
			ValueCallback<JSONObject> asRuntimeFunc) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.refreshToken(params, asRuntimeFunc);
	}

	/**
	 * Passes the open id and listener straight through instead of a callback name.
	 */
	public void refreshBrowserToken(String qbopenid,
			QBLogin.IRefreshBrowserTokenListener listener) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.refreshBrowserToken(qbopenid, listener);
	}

	public void refreshBrowserTokenCallback(String jsonStr) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.refreshBrowserTokenCallback(jsonStr);
	}

	// runtime 获取好友
	public void getGameFriends(JSONObject params,
			ValueCallback<JSONObject> asRuntimeFunc) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.getGameFriends(params, asRuntimeFunc);
	}

	/**
	 * Each callback forwarder passes the raw JSON string on without parsing it.
	 */
	public void loginGameCenterCallback(String jsonStr) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.loginGameCenterCallback(jsonStr);
	}

	public void refreshTokenCallback(String jsonStr) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.refreshTokenCallback(jsonStr);
	}

	public void loginBrowerCallback(String jsonStr) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.loginBrowerCallback(jsonStr);
	}

	public void checkAuthAppCallback(String jsonStr) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.checkAuthAppCallback(jsonStr);
	}

	public void getGameFriendsCallback(String jsonStr) {
		IGameLogin gameLogin = getGameLogin(mWebView, mContext,
				GameLoginFactory.QB_LOGIN);
		gameLogin.getGameFriendsCallback(jsonStr);
	}
}
