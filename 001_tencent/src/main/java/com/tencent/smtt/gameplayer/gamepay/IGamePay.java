/*
 * Payment operations that GamePayFactory returns and GamePayProxy forwards to one for one. Request
 * methods take string arguments, the Callback methods receive result strings, and the three
 * JSONObject overloads report through a ValueCallback instead.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.smtt.webkit.WebView;

import org.json.JSONObject;

/**
 *  游戏支付接口
 */
public interface IGamePay {

	/**
	 * 设置WebView
	 * @param webView
	 */
	public void setWebView(WebView webView);
	
	/**
	 * setWebView and setContext may come after creation; GamePayProxy creates its implementation
	 * before either is known.
	 */
	public void setContext(Context context);

	public void queryAccountCoin(String accountInfo);

	public void queryAccountOrder(String accountInfo);

	public void createOrder(String paramString);

	public void cancelOrder(String paramString);

	public void queryAccountCoinCallback(String paramString);

	public void queryAccountOrderCallback(String paramString);

	public void createOrderCallback(String paramString);

	public void cancelOrderCallback(String paramString);

	public void confirmOrderCallback(String paramString);
	
	public void requestRechargeCallback(String paramString);
	
	public void payCallBack(String paramString);

	//runtime callback
	public void cancelOrder(JSONObject paramString, ValueCallback<JSONObject> runtimeCallback);

	public void createOrder(JSONObject paramString, ValueCallback<JSONObject> runtimeCallback);

	public void queryAccountCoin(JSONObject accountInfo, ValueCallback<JSONObject> runtimeCallback);

}
