/*
 * Receives a login result as a single string.
 */
package com.tencent.smtt.gameplayer.login;

public interface LoginCallback {

	// 登录返回结果
	public void onLoginCallback(String string);
}
