/*
 * Holds the logged-in user's details in static fields shared across the process. It builds from
 * them the JSON used to refresh a browser token.
 */
package com.tencent.smtt.gameplayer.login;

import org.json.JSONException;
import org.json.JSONObject;

/*用户相关的信息
 */
public class GameUserInfo {
	// 登录用户nickName
	public static String nickName = null;
	// 登录用户icon url
	public static String iconUrl = null;

	// 用户登录类型，-1 表示未登录
	public static int type = -1;
	// QQ登录信息
	public static String qq = null;

	// QB登录信息
	public static String qbId = null;
	public static String qbOpenId = null;
	public static String sid = null;

	// WX登录信息
	public static String openid = null;
	public static String access_token = null;
	public static String refresh_token = null;

	public static void cleanInfo() {
		// Resetting type to -1 marks the user as logged out.
		type = -1;

		qq = null;

		qbId = null;
		sid = null;

		openid = null;
		access_token = null;
	}

	public static JSONObject getGameUserInfoForRefreshBrowserToken() {

		JSONObject data = null;
		try {
			data = new JSONObject();
			// For type 1 (QQ), id and sid come from qq and sid. For type 2 (WX) they come from
			// openid and access_token, plus refresh_token. Any other type sends only the type.
			data.put("type", type);

			// 1: QQ登录，2: WX登录
			if (type == 1) {
				data.put("id", qq);
				data.put("sid", sid);
			} else if (type == 2) {
				data.put("id", openid);
				data.put("sid", access_token);
				data.put("refresh_token", refresh_token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			data = null;
		}

		return data;
	}
}
