/*
 * Receives login success or failure, each with a JSON payload.
 */
package com.tencent.smtt.gameplayer.login;

import org.json.JSONObject;

public interface LoginResponse {

	// 登录成功
	public void onLoginSuccess(JSONObject jsonObject);

	// 登录失败
	public void onLoginFaild(JSONObject jsonObject);
}
