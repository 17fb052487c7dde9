/*
 * Process-wide singleton that forwards every pay request and result callback to one IGamePay, the
 * QB_PAY implementation chosen when the singleton is first built. At that moment neither a WebView
 * nor a Context is set, so callers supply them afterwards through setWebView and setContext, which
 * hand them on to the implementation. The JSONObject overloads additionally take a ValueCallback
 * for the result.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.smtt.webkit.WebView;

import org.json.JSONObject;

public class GamePayProxy {
	private static GamePayProxy sPayProxy = null;
	/**
	 * Result value GamePayToMdiasBridge puts in its JSON when payment asks the user to log in
	 * again.
	 */
	public static byte MSG_PAY_NEED_LOGIN = -3; //需重新登录

	/**
	 *  支付实现
	 */
	private IGamePay mGamePay = null;
	
	private WebView mWebView = null;
	private Context mContext = null;

	private GamePayProxy() {
		// mWebView and mContext are still null here, so the webView branch in getGamePay is
		// skipped.
		mGamePay = getGamePay(mWebView, GamePayFactory.QB_PAY);
	}

	public static GamePayProxy getInstance() {
		if (sPayProxy == null) {
			sPayProxy = new GamePayProxy();
		}
		return sPayProxy;
	}

	public void setWebView(WebView webView) {
		mGamePay.setWebView(webView);
		mWebView = webView;
	}

	public void setContext(Context context) {
		mContext = context;
		mGamePay.setContext(context);
	}

	/**
	 * Derives the context from webView only when none is set; that path calls setContext, which
	 * needs mGamePay to exist already.
	 */
	private IGamePay getGamePay(WebView webView, int paramType) {
		if (mContext == null && webView != null) {
			setContext(webView.getContext());
		}
		return GamePayFactory.getInstance().createGamePay(webView, mContext, paramType);
	}

	public void queryAccountCoin(String accountInfo) {
		mGamePay.queryAccountCoin(accountInfo);
	}

	public void queryAccountOrder(String accountInfo) {
		mGamePay.queryAccountOrder(accountInfo);
	}

	public void createOrder(String paramString) {
		mGamePay.createOrder(paramString);
	}

	public void cancelOrder(String paramString) {
		mGamePay.cancelOrder(paramString);
	}


	public void queryAccountCoin(JSONObject accountInfo, ValueCallback<JSONObject> runtimeCallback) {
		mGamePay.queryAccountCoin(accountInfo, runtimeCallback);
	}

	public void createOrder(JSONObject paramString, ValueCallback<JSONObject> runtimeCallback) {
		mGamePay.createOrder(paramString, runtimeCallback);
	}

	public void cancelOrder(JSONObject paramString, ValueCallback<JSONObject> runtimeCallback) {
		mGamePay.cancelOrder(paramString, runtimeCallback);
	}

	public void queryAccountCoinCallback(String paramString) {
		mGamePay.queryAccountCoinCallback(paramString);
	}

	public void queryAccountOrderCallback(String paramString) {
		mGamePay.queryAccountOrderCallback(paramString);
	}

	public void createOrderCallback(String paramString) {
		mGamePay.createOrderCallback(paramString);
	}

	public void cancelOrderCallback(String paramString) {
		mGamePay.cancelOrderCallback(paramString);
	}

	public void confirmOrderCallback(String paramString) {
		mGamePay.confirmOrderCallback(paramString);
	}

	public void requestRechargeCallback(String paramString) {
		mGamePay.requestRechargeCallback(paramString);
	}

	public void payCallBack(String paramString) {
		mGamePay.payCallBack(paramString);
	}

}
