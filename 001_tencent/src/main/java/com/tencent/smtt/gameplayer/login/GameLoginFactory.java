/*
 * Lazily creates one factory that maps a login type to an IGameLogin. Only QB_LOGIN yields an
 * implementation, from QBLogin.getInstance; WX_LOGIN, QQ_LOGIN and any other value yield null.
 */
package com.tencent.smtt.gameplayer.login;

import android.content.Context;

import com.tencent.smtt.webkit.WebView;

public class GameLoginFactory {
	private static GameLoginFactory sGameLoginFactory = null;
	public static int QB_LOGIN = 1;
	public static int WX_LOGIN = 2;
	public static int QQ_LOGIN = 3;

	static GameLoginFactory getInstance() {
		if (sGameLoginFactory == null) {
			sGameLoginFactory = new GameLoginFactory();
		}
		return sGameLoginFactory;
	}

	public IGameLogin createGameLogin(WebView wv, Context context, int loginType) {
		if (loginType == QB_LOGIN)
			return QBLogin.getInstance(wv, context);
		return null;
	}
}
