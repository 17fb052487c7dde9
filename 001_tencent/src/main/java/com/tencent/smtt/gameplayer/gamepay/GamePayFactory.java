/*
 * Lazily created singleton that builds the pay implementation for a type: only QB_PAY yields one,
 * through QBPay.getInstance, and every other value, WX_PAY and QQ_PAY included, yields null.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.content.Context;

import com.tencent.smtt.webkit.WebView;

public class GamePayFactory {
	
	private static GamePayFactory sGamePayFactory = null;
	public static int QB_PAY = 1;
	public static int WX_PAY = 2;
	public static int QQ_PAY = 3;

	//单例模式
	static GamePayFactory getInstance() {
		if (sGamePayFactory == null) {
			sGamePayFactory = new GamePayFactory();
		}
		return sGamePayFactory;
	}

	private GamePayFactory() {
	}

	public IGamePay createGamePay(WebView webView, Context context, int paramType) {
		IGamePay pay = null;
		if (paramType == QB_PAY) {
			pay = QBPay.getInstance(webView, context);
		}
		return pay;
	}
}
