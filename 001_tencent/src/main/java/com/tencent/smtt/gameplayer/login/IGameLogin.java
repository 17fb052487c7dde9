/*
 * Login operations for a game in two forms: page calls that take a JavaScript callback name, and
 * runtime calls that take JSON parameters and a ValueCallback. It also has entry points that
 * receive JSON replies as strings.
 */
package com.tencent.smtt.gameplayer.login;

import android.webkit.ValueCallback;

import org.json.JSONObject;

public interface IGameLogin {
	// wap 游戏登录
	public void login(String h5Call);

	// wap 退出登录
	public void logout(String h5Call);

	// wap 刷新token
	public void refreshToken(String h5Call);

	// wap 获取好友
	public void getGameFriends(String h5Call);

	// runtime 游戏登录
	public void login(JSONObject params,
			final ValueCallback<JSONObject> asRuntimeFunc);

	// runtime 退出登录
	public void logout(JSONObject params,
			final ValueCallback<JSONObject> asRuntimeFunc);

	// runtime 刷新token
	public void refreshToken(JSONObject params,
			final ValueCallback<JSONObject> asRuntimeFunc);

	/**
	 * Unlike the other calls, this one needs an open id and reports through a listener object.
	 */
	public void refreshBrowserToken(String qbopenid,
			final QBLogin.IRefreshBrowserTokenListener listener);

	public void refreshBrowserTokenCallback(String string);

	// runtime 获取好友
	public void getGameFriends(JSONObject params,
			final ValueCallback<JSONObject> asRuntimeFunc);

	public void loginGameCenterCallback(String jsString);

	public void refreshTokenCallback(String jsString);

	public void loginBrowerCallback(String jsString);

	public void checkAuthAppCallback(String jsString);

	public void getGameFriendsCallback(String jsString);
}
