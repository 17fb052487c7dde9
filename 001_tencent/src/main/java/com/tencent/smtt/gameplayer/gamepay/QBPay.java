/*
 * Runs the purchase flow for an embedded game: it builds create-order, cancel, confirm and
 * recharge requests as JSON, posts each over HTTPS on its own background thread, and turns the
 * reply into a result JSON. The result goes either to a runtime ValueCallback or to a JavaScript
 * function in the WebView. Create-order saves the app and user identity in fields, and cancel,
 * confirm and recharge reuse those fields, so createOrder must run first in a purchase. A
 * create-order success opens a ConfirmPayView. The user's choice there leads to cancelOrder,
 * confirmOrder, or a token refresh followed by a recharge request. The callback fields are shared
 * across all steps and are cleared when a purchase ends.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.smtt.gameplayer.GameInfo;
import com.tencent.smtt.gameplayer.GamePlayerStatistics;
import com.tencent.smtt.gameplayer.GameResultCode;
import com.tencent.smtt.gameplayer.ThreadUtils;
import com.tencent.smtt.gameplayer.login.GameLoginProxy;
import com.tencent.smtt.gameplayer.login.GameUserInfo;
import com.tencent.smtt.gameplayer.login.QBLogin;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QBPay implements IGamePay{
	private static final String TAG = "GamePay";
	/**
	 * Created lazily by getInstance. Later getInstance calls ignore their arguments, so setWebView
	 * and setContext are the only way to swap the view or context afterwards.
	 */
	private static QBPay sQBPay = null;
	private WebView mWebView = null;
	private Context mContext = null;
	/**
	 * Name of the page's JavaScript result function. Each result is sent as
	 * "javascript:(name).call(this, json)". It is set by the String entry points and cleared by
	 * confirmOrderCallback or by a failed recharge.
	 */
	private String mH5Callback = null;
	/**
	 * Set by the JSONObject entry points. When it is non-null, confirm, recharge-failure and
	 * relogin results go to it instead of to the page.
	 */
	private ValueCallback<JSONObject> mRuntimeCallback = null;
	private GamePayToMdiasBridge mGamePayToMdiasBridge = null;
	private QBPayClient mPayClient = null;
	/**
	 * Saved at create-order time. pay() copies mPayItem into the recharge request, and mPayInfo is
	 * shown by ConfirmPayView.
	 */
	private String mPayItem = null;
	private String mPayInfo = null;

	/**
	 * Captured by sendCreateOrderJSONStr from the last create-order input. They are reused as
	 * stUserInfo in the cancel, confirm and recharge requests, and mPayQbopenid also signs every
	 * request URL and keys the token refresh.
	 */
	private String mCreateOrderAppsig = null;
	private String mCreateOrderAppid = null;
	private String mCreateOrderUrl = null;
	private String mCreateOrderAppSigData = null;
	private String mPayQbopenid = null;
	private String mPayQbopenkey = null;
	
	/**
	 * Coupon array from the latest create-order result, or null when that result had none.
	 */
	private JSONArray couponInfoList = null;

   /**
    * Request-type tags passed to sendPostData. handleResponse and handlePostException switch on
    * them to pick the parsing and the callback. Types without a case are ignored there and produce
    * no callback.
    */
   public static final byte REQUEST_TYPE_NOTHING    = (byte)0;
   public static final byte REQUEST_TYPE_GET_ROOT_PUBLICK_KEY = (byte)1;
   public static final byte REQUEST_TYPE_GET_APP_PUBLICK_KEY = (byte)2;
   public static final byte REQUEST_TYPE_BEGIN_SESSION = (byte)3;
   public static final byte REQUEST_TYPE_SECURE_CALL = (byte)4;
   public static final byte REQUEST_TYPE_QUERY_ACCOUNT_COINT = (byte)5;
   public static final byte REQUEST_TYPE_QUERY_ACCOUNT_ORDER = (byte)6;
   public static final byte REQUEST_TYPE_CREATE_ORDER = (byte)7;
   public static final byte REQUEST_TYPE_CANCEL_ORDER = (byte)8;
   public static final byte REQUEST_TYPE_CONFIRM_ORDER = (byte)9;
   public static final byte REQUEST_TYPE_REQUEST_RECHARGE = (byte)10;
   
   /**
    * The H5 variants travel with the asynchronous request so that the reply handler can rebuild
    * h5Call = true. The server reply itself does not carry the flag.
    */
   public static final byte REQUEST_TYPE_QUERY_ACCOUNT_COINT_H5 = (byte)50;
   public static final byte REQUEST_TYPE_QUERY_ACCOUNT_ORDER_H5 = (byte)51;
   public static final byte REQUEST_TYPE_CREATE_ORDER_H5 = (byte)52;
   public static final byte REQUEST_TYPE_CANCEL_ORDER_H5 = (byte)53;
   public static final byte REQUEST_TYPE_CONFIRM_ORDER_H5 = (byte)54;
   public static final byte REQUEST_TYPE_REQUEST_RECHARGE_H5 = (byte)55;
	
	private QBPay(WebView webView, Context context){
		mWebView = webView;
		mContext = context;
	}
	
	/**
	 * The first caller's webView and context are used. Every later call returns the same instance
	 * unchanged.
	 */
	static QBPay getInstance(WebView webView, Context context)
	{
		if(sQBPay == null)
		{
			sQBPay = new QBPay(webView, context);
		}
		return sQBPay;
	}

	@Override
	public void setWebView(WebView webView) {
		mWebView = webView;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void queryAccountCoin(String jsonStr) {
		try {
			JSONObject userInfo = new JSONObject(jsonStr);
			mH5Callback = userInfo.getString("callback");
			userInfo.put("h5Call", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void queryAccountOrder(String jsonStr) {
		try {
			JSONObject userInfo = new JSONObject(jsonStr);
			userInfo.getString("appid");
			userInfo.getString("appsig");
			userInfo.getString("qbopenid");
			userInfo.getString("qbopenkey");
			userInfo.getString("payParams");
			mH5Callback = userInfo.getString("callback");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void createOrder(String jsonStr) {
		Log.d(TAG, "QBPay.createOrder");
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			mPayItem = jsonObj.getString("payItem");
			mPayInfo = jsonObj.getString("payInfo");
			mH5Callback = jsonObj.getString("callback");
			jsonObj.put("h5Call", true);
			jsonObj.put("url", GameInfo.runUrl);
			// sendCreateOrderJSONStr reads appSigData with getString, so the key must exist even
			// when it is blank.
			jsonObj.put("appSigData", "");
			sendCreateOrderJSONStr(jsonObj.toString());		
			GamePlayerStatistics.gameQualityStatistics(null, null, "4", "2", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelOrder(String jsonStr) {
		sendCancelOrderJSONStr(jsonStr);
	}
	
	
	@Override
	public void queryAccountCoin(JSONObject json,
			ValueCallback<JSONObject> callback) {
		mRuntimeCallback = callback;
		
		try {
			// Reparsing from text gives a separate object, so adding h5Call leaves the caller's
			// JSON untouched.
			JSONObject jsonObj = new JSONObject(json.toString());
			jsonObj.put("h5Call", true);
			Log.d(TAG, "QBPay.queryAccountCoin str:" + jsonObj.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		
	}

	@Override
	public void createOrder(JSONObject json, ValueCallback<JSONObject> callback) {
		mRuntimeCallback = callback;
		try {
			mPayItem = json.getString("payItem");
			mPayInfo = json.getString("payInfo");
			JSONObject jsonObj = new JSONObject(json.toString());
			jsonObj.put("h5Call", false);
			jsonObj.put("url", GameInfo.runUrl);
			jsonObj.put("appSigData", "");
			Log.d(TAG, "QBPay.createOrder");
			sendCreateOrderJSONStr(jsonObj.toString());		
			GamePlayerStatistics.gameQualityStatistics(null, null, "4", "2", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelOrder(JSONObject json, ValueCallback<JSONObject> callback) {
		mRuntimeCallback = callback;
		try {
			// The copy is marked h5Call = true before it is sent, and the supplied callback
			// replaces any earlier mRuntimeCallback.
			JSONObject jsonObj = new JSONObject(json.toString());
			jsonObj.put("h5Call", true);
			Log.d(TAG, "QBPay.cancelOrder str:" + jsonObj.toString());
			sendCancelOrderJSONStr(jsonObj.toString());	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void queryAccountCoinCallback(String jsonStr) {
		Log.d(TAG, "QBPay.queryAccountCoinCallback:" + jsonStr);
		try {
			// If h5Call is absent, getBoolean throws and the result is neither delivered nor
			// loaded into the page.
			JSONObject json = new JSONObject(jsonStr);
			if(json.getBoolean("h5Call") && mRuntimeCallback != null)
			{
				mRuntimeCallback.onReceiveValue(json);
			}
			else{
				// Example: mH5Callback "onCoin" and result {"result":0} give
				// javascript:(onCoin).call(this, {"result":0}).
				final String url = "javascript:(" + mH5Callback + ").call(this, "
			            + json.toString() + ")"; 
				Log.d(TAG, "QBPay.queryAccountCoinCallback url:" + url);
				// WebView methods must run on the UI thread. The null check sits inside run so
				// that it sees the view current at run time.
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(mWebView != null)
							mWebView.loadUrl(url); 
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void queryAccountOrderCallback(String accountInfo) {
		Log.d(TAG, "QBPay.queryAccountOrderCallback accountInfo:" + accountInfo);
		try {
			JSONObject json = new JSONObject();
			json.put("accountInfo", accountInfo);

			final String url = "javascript:(" + mH5Callback + ").call(this, "
					+ json.toString() + ")";
			Log.d(TAG, "QBPay.queryAccountCoinCallback url:" + url);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mWebView != null)
						mWebView.loadUrl(url);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void createOrderCallback(final String jsonStr) {
		Log.d(TAG, "QBPay.createOrderCallback:" + jsonStr);
		if(mContext != null)
		{
			try {
				final JSONObject jsonObj = new JSONObject(jsonStr);
				// From handleResponse this is a mapped result code. From handlePostException it is
				// an HTTP status or RET_CONNECT_SERVER_FAIL, which lands in the failure branches.
				int result = jsonObj.getInt("result");
				if(result == GameResultCode.RET_SUCCESS)
				{
					// Calls with discarded results act as required-field checks. A missing key
					// throws, and no dialog is shown.
					jsonObj.getString("orderNo");
					long payAmount = jsonObj.getLong("payAmount");
					long rechargeAmount = jsonObj.getLong("rechargeAmount");
					jsonObj.getInt("rmbPayAmount");
					final long coins = jsonObj.getLong("coins");
					jsonObj.getBoolean("h5Call");
					// handleResponse never writes lRmbExchange, so on that path the rate is always
					// the default of 10.
					int rate =  jsonObj.optInt("lRmbExchange",10);
					// Becomes "" when the reply had no stIosOrderInfo, because optString defaults
					// to an empty string.
					String coinsUnit = jsonObj.optString("coinsUnit");
					long payCentAmount = jsonObj.getLong("payCentAmount");
					long rechargeCentAmount = jsonObj.getLong("rechargeCentAmount");
					long centCoin = jsonObj.getLong("centCoin");
					// Final copies that the anonymous listeners can capture. They decide which
					// statistics pair OnCancelPay records.
					final long rechargeAmountToPass = rechargeAmount;
					final long rechargeCentAmountToPass = rechargeCentAmount;
					couponInfoList = jsonObj.optJSONArray("vPCouponInfo");
					// A non-empty coupon array selects the coupon dialog and passes the parsed
					// list. A null or empty array selects TYPE_HAVE_NO_COUPONS and passes null.
					if(couponInfoList != null && couponInfoList.length() > 0)
					{
						ArrayList<CouponInfo> couponInfoArrayList = new ArrayList<CouponInfo>();
						// Each coupon needs all seven keys. One missing key aborts the loop with
						// no dialog and skips the "4","0" statistic.
						for(int i = 0; i < couponInfoList.length(); i++)
						{
							JSONObject couponInfo = couponInfoList.getJSONObject(i);
							CouponInfo ci = new CouponInfo();
							ci.mCoin = couponInfo.getInt("lCoin");
							ci.mCouponName = couponInfo.getString("sCouponName");
							ci.mCouponNo = couponInfo.getString("sCouponNo");
							ci.mDesc = couponInfo.getString("sDesc");
							ci.mValidDay = couponInfo.getInt("lValidDay");
							ci.mEnableCombined = couponInfo.getInt("chEnableCombined");
							ci.mStatus = couponInfo.getInt("chStatus");
							
							couponInfoArrayList.add(ci);
						}
						final ArrayList<CouponInfo> couponInfoArrayList1 = couponInfoArrayList;
						final int rate1 = rate;
						final String coinsUnit1 = coinsUnit;
						final long payCentAmount1 = payCentAmount;
						final long rechargeCentAmount1 = rechargeCentAmount;
						final long centCoin1 = centCoin;
						runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
									// mContext must be an Activity, or the cast throws on the UI
									// thread. The dialog is attached to the window's decor view.
									FrameLayout contentView = (FrameLayout)((Activity)mContext).getWindow().getDecorView();					
									ConfirmPayView confirmPayView = new ConfirmPayView(mContext, ConfirmPayView.ConfirmPayViewType.TYPE_HAVE_COUPONS_NOT_EXPAND, new IConfirmPayViewListener(){

										@Override
										public void OnConfirmPay(
												boolean needRecharge, CouponInfo ci) {
											// needRecharge routes to pay(), which refreshes the
											// token and then sends the recharge request. Otherwise
											// the order is confirmed directly with the original
											// result string and the chosen coupon.
											if(needRecharge)
											{
												pay(jsonObj, ci);
												GamePlayerStatistics.gameQualityStatistics(null, null, "7", "2", "");
												GamePlayerStatistics.gameQualityStatistics(null, null, "7", "0", "");
											}else{
												confirmOrder(jsonStr, ci);
												GamePlayerStatistics.gameQualityStatistics(null, null, "5", "2", "");
												GamePlayerStatistics.gameQualityStatistics(null, null, "5", "0", "");
											}
											
										}

										@Override
										public void OnCancelPay() {
											// Cancelling sends the cancel request with the
											// create-order result string, which supplies orderNo
											// and h5Call.
											cancelOrder(jsonStr);
											// Any positive recharge amount selects category "7",
											// otherwise "5". Example: rechargeAmount 0 and
											// rechargeCentAmount 50 give "7".
											if(rechargeAmountToPass > 0 || rechargeCentAmountToPass > 0)
											{
												GamePlayerStatistics.gameQualityStatistics(null, null, "7", "2", "");
												GamePlayerStatistics.gameQualityStatistics(null, null, "7", "1", "0");
											}else{
												GamePlayerStatistics.gameQualityStatistics(null, null, "5", "2", "");
												GamePlayerStatistics.gameQualityStatistics(null, null, "5", "1", "0");
											}
											
										}
									});
									confirmPayView.setUserPayInfo(couponInfoArrayList1, coins, payAmount, centCoin1, payCentAmount1, mPayInfo, rate1, coinsUnit1);
									confirmPayView.showConfirmPayView(contentView);
							}
						});
					}else{
						runOnUiThread(new Runnable(){
						
							@Override
							public void run()
							{
									FrameLayout contentView = (FrameLayout)((Activity)mContext).getWindow().getDecorView();					
									ConfirmPayView confirmPayView = new ConfirmPayView(mContext, ConfirmPayView.ConfirmPayViewType.TYPE_HAVE_NO_COUPONS, new IConfirmPayViewListener(){
										
										@Override
										public void OnConfirmPay(
												boolean needRecharge, CouponInfo ci) {
											if(needRecharge)
											{
												pay(jsonObj, ci);
												GamePlayerStatistics.gameQualityStatistics(null, null, "7", "2", "");
												GamePlayerStatistics.gameQualityStatistics(null, null, "7", "0", "");
											}else{
												confirmOrder(jsonStr, ci);
												GamePlayerStatistics.gameQualityStatistics(null, null, "5", "2", "");
												GamePlayerStatistics.gameQualityStatistics(null, null, "5", "0", "");
											}
											
										}
										
										@Override
										public void OnCancelPay() {
											cancelOrder(jsonStr);	
											if(rechargeAmountToPass > 0 || rechargeCentAmountToPass > 0)
											{
												GamePlayerStatistics.gameQualityStatistics(null, null, "7", "2", "");
												GamePlayerStatistics.gameQualityStatistics(null, null, "7", "1", "0");
											}else{
												GamePlayerStatistics.gameQualityStatistics(null, null, "5", "2", "");
												GamePlayerStatistics.gameQualityStatistics(null, null, "5", "1", "0");
											}
											
										}
									});
									// Same dialog setup as the coupon branch, but the coupon list
									// is null.
									confirmPayView.setUserPayInfo(null, coins, payAmount, centCoin, payCentAmount, mPayInfo, rate, coinsUnit);
									confirmPayView.showConfirmPayView(contentView);
							}
						});
					}
					// Recorded as soon as a successful result has been parsed, whatever the user
					// later picks in the dialog.
					GamePlayerStatistics.gameQualityStatistics(null, null, "4", "0", "");
				}else{
					if(result == GameResultCode.RET_NEED_REFRESH_TOKEN)
					{
						// Because of short-circuit evaluation, getBoolean("h5Call") is read only
						// when a runtime callback exists. Without one, the result always goes to
						// the page.
						JSONObject json = new JSONObject(jsonStr);
						json.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
						if(mRuntimeCallback != null && !json.getBoolean("h5Call"))
						{
							mRuntimeCallback.onReceiveValue(json);
						}
						else{
							final String url = "javascript:(" + mH5Callback + ").call(this, " + json.toString() + ")"; 
							Log.d(TAG, "cancelOrderCallback url:" + url);
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									if(mWebView != null)
										mWebView.loadUrl(url);
								}
							});
						}	
						// optInt yields 0 when sResult is absent, as it is in failure objects
						// built by handlePostException.
						GamePlayerStatistics.gameQualityStatistics(null, null, "4", "1", "sResult:"+String.valueOf(jsonObj.optInt("sResult")));


					}
					else
					{
						// Any other failure is forwarded unchanged, using the same runtime-or-page
						// choice.
						if(mRuntimeCallback != null && !jsonObj.getBoolean("h5Call"))
						{
							mRuntimeCallback.onReceiveValue(jsonObj);
						}
						else{
							final String url = "javascript:(" + mH5Callback + ").call(this, " + jsonObj.toString() + ")"; 
							Log.d(TAG, "QBPay.createOrderCallback url:" + url);
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									if(mWebView != null)
										mWebView.loadUrl(url);
								}
							});
						}
						GamePlayerStatistics.gameQualityStatistics(null, null, "4", "1", "sResult:"+String.valueOf(jsonObj.optInt("sResult")));

					}
				}					
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

				
		
	}
	

	/**
	 * Continues a purchase that needs recharge. It copies the create-order result, adds an empty
	 * payToken and reqTime and the saved mPayItem, then refreshes the token for mPayQbopenid. A
	 * successful refresh, or a possible network failure, runs the recharge request on the UI
	 * thread. needRelogin reports RET_NEED_RELOGIN and asks for a new login instead.
	 */
	private void pay(JSONObject jsonObj, CouponInfo ci)
	{
		try {
			final JSONObject obj = new JSONObject(jsonObj.toString());
			obj.put("payToken", "");
			obj.put("reqTime", "");
			obj.put("payItem", mPayItem);
			
			final CouponInfo finalci = ci;
			Runnable doMidasOrder = new Runnable() {
				@Override
				public void run() {
					try {
						// The GameUserPayInfoForMidas values are read when the Runnable runs,
						// after the refresh listener has fired, not when pay() is called.
						obj.put("openid", GameUserPayInfoForMidas.mOpenId);
						obj.put("openkey", GameUserPayInfoForMidas.mOpenKey);
						obj.put("pf", GameUserPayInfoForMidas.mPf);
						obj.put("pfkey", GameUserPayInfoForMidas.mPfKey);
						sendRequestRechargeJSONStr(obj.toString(), finalci);
						GamePlayerStatistics.gameQualityStatistics(null, null, "8", "2", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			};

				GameLoginProxy.getInstance().refreshBrowserToken(mPayQbopenid, new QBLogin.IRefreshBrowserTokenListener() {

					@Override
					public void refreshSuccess() {
						runOnUiThread(doMidasOrder);
					}

					@Override
					public void needRelogin() {
							
						try {
							JSONObject json = new JSONObject();
							json.put("result", GameResultCode.RET_NEED_RELOGIN);
							json.put("msg", "need login");
							// sendCallBack prefers mRuntimeCallback whatever h5Call says, and
							// falls back to the page function.
							sendCallBack(json.toString());
							
							JSONObject jsonProxy = new JSONObject();
							// GameUserInfo.type 1 maps to "qq", 2 to "wx", and any other value to
							// "all".
							if(GameUserInfo.type == 1)
							{
								jsonProxy.put("loginType", "qq");
							}else if(GameUserInfo.type == 2){
								jsonProxy.put("loginType", "wx");
							}else{
								jsonProxy.put("loginType", "all");
							}
							SmttServiceProxy.getInstance().needRelogin(jsonProxy.toString());
							
							GamePlayerStatistics.gameQualityStatistics(null, null, "8", "1", "Result:"+String.valueOf(GameResultCode.RET_NEED_RELOGIN));

						} catch (JSONException e) {
							e.printStackTrace();
						}
	
					}

					@Override
					public void possiblyNetworkNotAvailable() {
						// The recharge is still attempted. If the network is really down, the
						// failure comes back through handlePostException as
						// RET_CONNECT_SERVER_FAIL.
						runOnUiThread(doMidasOrder);
					}
				});

			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void cancelOrderCallback(String jsonStr) {
		Log.d(TAG, "cancelOrderCallback:" + jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			json.put("result", GameResultCode.RET_CANCEL);
			if(mRuntimeCallback != null && !json.getBoolean("h5Call"))
			{
				mRuntimeCallback.onReceiveValue(json);
			}
			else{
				final String url = "javascript:(" + mH5Callback + ").call(this, " + json.toString() + ")";
				Log.d(TAG, "cancelOrderCallback url:" + url);
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(mWebView != null)
							mWebView.loadUrl(url); 
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void confirmOrderCallback(String jsonStr) {
		Log.d(TAG, "QBPay.confirmOrderCallback:" + jsonStr);		
		try {
			JSONObject json = new JSONObject(jsonStr);
			if(mRuntimeCallback != null)
			{
				mRuntimeCallback.onReceiveValue(json);
			}
			else
			{
				final String url = "javascript:(" + mH5Callback + ").call(this, " + json.toString() + ")";
				Log.d(TAG, "QBPay.confirmOrderCallback url:" + url);
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(mWebView != null)
							mWebView.loadUrl(url); 
					}
				});
			}
			// optInt gives 0 for a missing result, so failure objects from handlePostException are
			// recorded under "6","1".
			if(json.optInt("result") == GameResultCode.RET_SUCCESS)
			{
				GamePlayerStatistics.gameQualityStatistics(null, null, "6", "0", "");
			}else {
				GamePlayerStatistics.gameQualityStatistics(null, null, "6", "1", "sResult:"+String.valueOf(json.optInt("sResult")));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mH5Callback = null;
		mRuntimeCallback = null;
	}
	

	
	@Override
	public void requestRechargeCallback(final String jsonStr) {
		runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				Log.d(TAG, "QBPay.requestRechargeCallback:" + jsonStr);		

				try 
				{
					final JSONObject jsonObj = new JSONObject(jsonStr);
					int result = jsonObj.getInt("result");
					if(result == GameResultCode.RET_SUCCESS)
					{
						GameUserPayInfoForMidas.mGoodsUrl = jsonObj.getString("urlToken");
						// The bridge is kept in a field so that a later payCallBack can reach it.
						mGamePayToMdiasBridge = new GamePayToMdiasBridge(mContext, mWebView, mH5Callback, mRuntimeCallback, jsonObj.getBoolean("h5Call"));
						mGamePayToMdiasBridge.pay();
						GamePlayerStatistics.gameQualityStatistics(null, null, "8", "0", "");

					}else{
						
						if(mRuntimeCallback != null)
						{
							mRuntimeCallback.onReceiveValue(jsonObj);
						}
						else{
							final String url = "javascript:(" + mH5Callback + ").call(this, " + jsonObj.toString() + ")";
							Log.d(TAG, "QBPay.confirmOrderCallback url:" + url);
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									if(mWebView != null)
										mWebView.loadUrl(url); 
								}
							});
						}
						GamePlayerStatistics.gameQualityStatistics(null, null, "8", "1", "sResult:"+String.valueOf(jsonObj.optInt("sResult")));

						mH5Callback = null;
						mRuntimeCallback = null;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Delivers a result that did not come from a server reply, such as the relogin notice built in
	 * pay().
	 */
	private void sendCallBack(String jsonStr)
	{
		try {
			JSONObject json = new JSONObject(jsonStr);
			if(mRuntimeCallback != null)
			{
				mRuntimeCallback.onReceiveValue(json);
			}
			else
			{
				final String url = "javascript:(" + mH5Callback + ").call(this, " + json.toString() + ")";
				Log.d(TAG, "QBPay.sendCallBack url:" + url);
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(mWebView != null)
							mWebView.loadUrl(url); 
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the confirm request and then records the "6","2" statistic.
	 */
	private void confirmOrder(String jsonStr, CouponInfo ci)
	{
		sendConfirmOrderJSONStr(jsonStr, ci);
		GamePlayerStatistics.gameQualityStatistics(null, null, "6", "2", "");

	}
	
	/**
	 * Every view and WebView action in this class goes through this ThreadUtils wrapper.
	 */
	private void runOnUiThread(Runnable runnable)
	{
		ThreadUtils.runOnUiThread(runnable);
	}
	
	@Override
	public void payCallBack(String jsonStr)
	{
		Log.d(TAG, "QBPay.payCallBack:" + jsonStr);		
		if(mGamePayToMdiasBridge != null)
		{
			mGamePayToMdiasBridge.payCallBack(jsonStr);
		}
	}
	
	private String inputStreamToStr(InputStream inputStream)
    {
    	// Returns "" for a null stream and null when reading fails. handleResponse treats both as
    	// an empty reply.
    	String resultData = "";
    	if(inputStream != null)
    	{
    		// stays null if reading fails
    		resultData = null;
	        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	  
	        byte[] data = new byte[1024];
	        int len = 0;
	        try {
				while( (len = inputStream.read(data)) != -1)
				{
					byteArrayOutputStream.write(data,0,len);
				}
				// Decoding happens only after every chunk is collected, so a multi-byte UTF-8
				// character split across two 1024-byte reads still decodes correctly.
				resultData = new String(byteArrayOutputStream.toByteArray(),"UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}    	
    	}
        return resultData;
    }
	
	
	/**
	 * Needs appid, appsig, qbopenid, qbopenkey, payInfo, payItem, reqTime, customMeta, appSigData,
	 * url and h5Call. A missing key stops it with no request and no callback. reqTime must be a
	 * decimal string, because a NumberFormatException from parseLong is not caught by this
	 * handler.
	 */
	private void sendCreateOrderJSONStr(String jsonStr) {
		Log.d(TAG, "sendCreateOrderJSONStr");

		try {
			JSONObject json = new JSONObject(jsonStr);
			String appid = json.getString("appid");
			String appsig = json.getString("appsig");
			// These fields are assigned as they are read, so a key missing later in the list
			// leaves the saved identity partly updated.
			mPayQbopenid = json.getString("qbopenid");
			mPayQbopenkey = json.getString("qbopenkey");
			String payInfo = json.getString("payInfo");
			String payItem = json.getString("payItem");
			long reqTime = Long.parseLong(json.getString("reqTime"));
			String customMeta = json.getString("customMeta");

			mCreateOrderAppsig = appsig;
			mCreateOrderAppid = appid;
			mCreateOrderAppSigData = json.getString("appSigData");
			mCreateOrderUrl = json.getString("url");
			
			boolean h5Call = json.getBoolean("h5Call");

			JSONObject jsonProxy = new JSONObject();
			
			JSONObject jsonBody = new JSONObject();
			
			// Body shape: {"obj":"payment","func":"createOrder","data":{lReqTime, sCustomMeta,
			// sPayInfo, sPayItem, stUserInfo}}.
			jsonBody.put("lReqTime", reqTime);
			jsonBody.put("sCustomMeta", customMeta);
			jsonBody.put("sPayInfo", payInfo);
			jsonBody.put("sPayItem", payItem);
			JSONObject userInfoObj = new JSONObject();
			userInfoObj.put("sAppSig", appsig);
			userInfoObj.put("sUrl", json.getString("url"));
			userInfoObj.put("sAppid", appid);
			userInfoObj.put("sQBOpenKey", json.getString("qbopenkey"));
			userInfoObj.put("sQBOpenid", json.getString("qbopenid"));
			
			jsonBody.put("stUserInfo", userInfoObj);
			
			jsonProxy.put("obj", "payment");
			jsonProxy.put("func", "createOrder");
			jsonProxy.put("data", jsonBody);
			
			// The request type carries h5Call through the asynchronous round trip, because the
			// server reply does not echo it.
			byte reqType = h5Call ? QBPay.REQUEST_TYPE_CREATE_ORDER_H5 : QBPay.REQUEST_TYPE_CREATE_ORDER;
			
			// The signing call receives the same serialized body that is posted, and uses the
			// openid saved just above.
			sendPostData(jsonProxy.toString(), reqType, QBLogin.getSignedUrl(jsonProxy.toString(), mPayQbopenid));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the "createMidasOrder" request from pay()'s copy of the order. The order number comes
	 * from the create-order result. lReqTime is the current clock time rather than the empty
	 * reqTime copy, and payToken is whatever pay() put, which is "".
	 */
	private void sendRequestRechargeJSONStr(String jsonStr, CouponInfo ci)
	{

		Log.d(TAG, "sendRequestRechargeJSONStr");

		try {
			JSONObject json = new JSONObject(jsonStr);
			String openid = json.getString("openid");
			String openkey = json.getString("openkey");
			String payToken = json.getString("payToken");
			String pf = json.getString("pf");
			json.getString("payItem");
			String pfkey = json.getString("pfkey");
			String orderNo = json.getString("orderNo");
			boolean h5Call = json.getBoolean("h5Call");

			JSONObject jsonProxy = new JSONObject();
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("lReqTime", System.currentTimeMillis());
			jsonBody.put("sOrderNo", orderNo);
			// With no coupon chosen, vPaymentCoupon is left out entirely. With one, it holds just
			// that coupon's number.
			if(ci != null)
			{
				JSONArray coupons = new JSONArray();
				coupons.put(ci.mCouponNo);
				jsonBody.put("vPaymentCoupon", coupons);
	
			}			
			
			
			JSONObject midasJSONOBject = new JSONObject();
			midasJSONOBject.put("sOpenid", openid);
			midasJSONOBject.put("sOpenkey", openkey);
			midasJSONOBject.put("sPayToken", payToken);
			midasJSONOBject.put("sPf", pf);
			midasJSONOBject.put("sPfkey", pfkey);
			
			
			jsonBody.put("stMidasParams", midasJSONOBject);
			
			// These values come from the most recent sendCreateOrderJSONStr. Sending before any
			// create order would give null fields.
			JSONObject userInfoObj = new JSONObject();
			userInfoObj.put("sAppSig", mCreateOrderAppsig);
			userInfoObj.put("sUrl", mCreateOrderUrl);
			userInfoObj.put("sAppid", mCreateOrderAppid);
			userInfoObj.put("sQBOpenKey", mPayQbopenkey);
			userInfoObj.put("sQBOpenid", mPayQbopenid);
			
			jsonBody.put("stUserInfo", userInfoObj);
			
			
			jsonProxy.put("obj", "payment");
			jsonProxy.put("func", "createMidasOrder");
			jsonProxy.put("data", jsonBody);

			byte reqType = h5Call ? REQUEST_TYPE_REQUEST_RECHARGE_H5 : REQUEST_TYPE_REQUEST_RECHARGE;

			sendPostData(jsonProxy.toString(), reqType, QBLogin.getSignedUrl(jsonProxy.toString(), mPayQbopenid));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}
	
	
	
	/**
	 * Builds a "userCancelOrder" request from orderNo and h5Call plus the saved create-order
	 * identity. A missing key means nothing is sent.
	 */
	private void sendCancelOrderJSONStr(String jsonStr)
	{
		try {
			JSONObject json = new JSONObject(jsonStr);
			String orderNo = json.getString("orderNo");

			boolean h5Call = json.getBoolean("h5Call");
			JSONObject jsonProxy = new JSONObject();
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("sOrderNo", orderNo);

			JSONObject userInfoObj = new JSONObject();
			userInfoObj.put("sAppSig", mCreateOrderAppsig);
			userInfoObj.put("sUrl", mCreateOrderUrl);
			userInfoObj.put("sAppid", mCreateOrderAppid);
			userInfoObj.put("sQBOpenKey", mPayQbopenkey);
			userInfoObj.put("sQBOpenid", mPayQbopenid);
			
			jsonBody.put("stUserInfo", userInfoObj);

			jsonProxy.put("obj", "payment");
			jsonProxy.put("func", "userCancelOrder");
			jsonProxy.put("data", jsonBody);
			
			byte reqType = h5Call ? REQUEST_TYPE_CANCEL_ORDER_H5 : REQUEST_TYPE_CANCEL_ORDER;

			sendPostData(jsonProxy.toString(), reqType, QBLogin.getSignedUrl(jsonProxy.toString(), mPayQbopenid));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a "receiveDeductConfirm" request stamped with the current time. The chosen coupon is
	 * added when there is one, as in the recharge request.
	 */
	private void sendConfirmOrderJSONStr(String jsonStr, CouponInfo ci)
	{
		try {
			JSONObject json = new JSONObject(jsonStr);
			String orderNo = json.getString("orderNo");
			boolean h5Call = json.getBoolean("h5Call");

			JSONObject jsonProxy = new JSONObject();
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("sOrderNo", orderNo);
			jsonBody.put("lReqTime", System.currentTimeMillis());
			if(ci != null)
			{
				JSONArray coupons = new JSONArray();
				coupons.put(ci.mCouponNo);
				jsonBody.put("vPaymentCoupon", coupons);
			}
			JSONObject userInfoObj = new JSONObject();
			userInfoObj.put("sAppSig", mCreateOrderAppsig);
			userInfoObj.put("sUrl", mCreateOrderUrl);
			userInfoObj.put("sAppid", mCreateOrderAppid);
			userInfoObj.put("sQBOpenKey", mPayQbopenkey);
			userInfoObj.put("sQBOpenid", mPayQbopenid);
			
			jsonBody.put("stUserInfo", userInfoObj);

			jsonProxy.put("obj", "payment");
			jsonProxy.put("func", "receiveDeductConfirm");
			jsonProxy.put("data", jsonBody);

			byte reqType = h5Call ? REQUEST_TYPE_CONFIRM_ORDER_H5 : REQUEST_TYPE_CONFIRM_ORDER;
			sendPostData(jsonProxy.toString(), reqType, QBLogin.getSignedUrl(jsonProxy.toString(), mPayQbopenid));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a transport failure into {result, msg, h5Call} and hands it to the same callback a
	 * parsed reply would reach. Example: HTTP 500 on an H5 confirm gives
	 * {"result":500,"msg":"response error","h5Call":true} to confirmOrderCallback.
	 */
	private void handlePostException(int rsp, String exceptionStr, byte type)
	{
		Log.d(TAG, "GamePay.handleHttpsPostException");
		try 
		{
			JSONObject objOut = new JSONObject();
			objOut.put("result", rsp);
			objOut.put("msg", exceptionStr);
			
			switch(type)
			{
			case REQUEST_TYPE_CREATE_ORDER:
			case QBPay.REQUEST_TYPE_CREATE_ORDER_H5:
				{
					boolean h5Call = (type == QBPay.REQUEST_TYPE_CREATE_ORDER_H5);
					objOut.put("h5Call", h5Call);
					createOrderCallback(objOut.toString());
				}
				break;
			case QBPay.REQUEST_TYPE_CANCEL_ORDER:
			case QBPay.REQUEST_TYPE_CANCEL_ORDER_H5:
				{
					boolean h5Call = (type == QBPay.REQUEST_TYPE_CANCEL_ORDER_H5);
					objOut.put("h5Call", h5Call);
					cancelOrderCallback(objOut.toString());
				}
				break;
			case QBPay.REQUEST_TYPE_CONFIRM_ORDER_H5:
			case QBPay.REQUEST_TYPE_CONFIRM_ORDER:
				{
					boolean h5Call = (type == QBPay.REQUEST_TYPE_CONFIRM_ORDER_H5);
					objOut.put("h5Call", h5Call);
					confirmOrderCallback(objOut.toString());
				}
				break;
			case REQUEST_TYPE_REQUEST_RECHARGE:
			case REQUEST_TYPE_REQUEST_RECHARGE_H5:
			{
				boolean h5Call = (type == QBPay.REQUEST_TYPE_REQUEST_RECHARGE_H5);
				objOut.put("h5Call", h5Call);
				requestRechargeCallback(objOut.toString());
			}
			break;
			// Other request types get no callback, so their caller never hears of the failure.
			default:
				break;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the body for the request type and converts the server's iResult into this class's
	 * result codes. It then calls the matching callback on the current, background, thread.
	 */
	private void handleResponse(InputStream inputStream, byte type)
	{
		String rsp = inputStreamToStr(inputStream);
		if(rsp == null || rsp.length() == 0)
		{
			handlePostException(GameResultCode.RET_SERVER_RSP_NULL, "rsp null or empty", type);
		}else{
			Log.d(TAG, "GamePay.handleResponse rsp=" + rsp);
			try 
			{
				JSONObject objIn = new JSONObject(rsp);
				JSONObject objOut = new JSONObject();
				switch(type)
				{
				case REQUEST_TYPE_CREATE_ORDER:
				case QBPay.REQUEST_TYPE_CREATE_ORDER_H5:
					{
						boolean h5Call = (type == QBPay.REQUEST_TYPE_CREATE_ORDER_H5);
						objOut.put("h5Call", h5Call);
						int sResult = objIn.getInt("iResult");
						// For create-order, iResult 0 or 9 counts as success and 3 as a token
						// refresh. Any other value fails. The raw value is kept as sResult for
						// statistics.
						if(sResult == 0 || sResult == 9)
						{
							objOut.put("result", GameResultCode.RET_SUCCESS);
						}else if(sResult == 3){
							objOut.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
						}else{
							objOut.put("result", GameResultCode.RET_FAILED);
						}
						objOut.put("sResult", sResult);
						// These are all required reads. A reply lacking sOrderNo or an amount,
						// even a failed one, throws here and no callback is made.
						objOut.put("msg", objIn.getString("sErrMsg"));
						objOut.put("orderNo", objIn.getString("sOrderNo"));
						objOut.put("payAmount", objIn.getLong("lPayAmount"));
						objOut.put("rechargeAmount", objIn.getLong("lRechargeAmount"));
						objOut.put("coins", objIn.getLong("lCoin"));
						objOut.put("customMeta", objIn.getString("sCustomMeta"));
						objOut.put("rmbPayAmount", objIn.getLong("lRmbPayAmount"));
						// A missing vCouponInfo yields null, and put with null removes the key.
						// createOrderCallback then finds no coupon array and shows the dialog
						// without coupons.
						objOut.put("vPCouponInfo", objIn.optJSONArray("vCouponInfo"));
						JSONObject tempJson = objIn.optJSONObject("stIosOrderInfo");
						if(tempJson != null)
						{
							objOut.put("coinsUnit", tempJson.optString("sGoodsDesc"));
						}
						// Cent-based amounts default to 0 when the server leaves them out.
						objOut.put("payCentAmount", objIn.optLong("lPayCentAmount",0));
						objOut.put("rechargeCentAmount", objIn.optLong("lRechargeCentAmount",0));	
						objOut.put("centCoin", objIn.optLong("lCentCoin",0));

						createOrderCallback(objOut.toString());
					}
					break;
				case QBPay.REQUEST_TYPE_CANCEL_ORDER:
				case QBPay.REQUEST_TYPE_CANCEL_ORDER_H5:
					{
						boolean h5Call = (type == QBPay.REQUEST_TYPE_CANCEL_ORDER_H5);
						objOut.put("h5Call", h5Call);
						int sResult = objIn.getInt("iResult");
						// For cancel, confirm and recharge, only iResult 0 counts as success.
						if(sResult == 0)
						{
							objOut.put("result", GameResultCode.RET_SUCCESS);
						}else if(sResult == 3){
							objOut.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
						}else{
							objOut.put("result", GameResultCode.RET_FAILED);
						}
						objOut.put("sResult", sResult);
						objOut.put("msg", objIn.getString("sErrMsg"));
						cancelOrderCallback(objOut.toString());
					}
					break;
				case QBPay.REQUEST_TYPE_CONFIRM_ORDER_H5:
				case QBPay.REQUEST_TYPE_CONFIRM_ORDER:
					{
						boolean h5Call = (type == QBPay.REQUEST_TYPE_CONFIRM_ORDER_H5);
						objOut.put("h5Call", h5Call);
						int sResult = objIn.getInt("iResult");
						if(sResult == 0)
						{
							objOut.put("result", GameResultCode.RET_SUCCESS);
						}else if(sResult == 3){
							objOut.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
						}else{
							objOut.put("result", GameResultCode.RET_FAILED);
						}
						objOut.put("sResult", sResult);
						objOut.put("msg", objIn.getString("sErrMsg"));
						confirmOrderCallback(objOut.toString());
					}
					break;
				case REQUEST_TYPE_REQUEST_RECHARGE:
				case REQUEST_TYPE_REQUEST_RECHARGE_H5:
				{
					boolean h5Call = (type == QBPay.REQUEST_TYPE_REQUEST_RECHARGE_H5);
					objOut.put("h5Call", h5Call);
					int sResult = objIn.getInt("iResult");
					if(sResult == 0)
					{
						objOut.put("result", GameResultCode.RET_SUCCESS);
					}else if(sResult == 3){
						objOut.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
					}else{
						objOut.put("result", GameResultCode.RET_FAILED);
					}
					objOut.put("sResult", sResult);
					objOut.put("msg", objIn.getString("sErrMsg"));
					// sMdsPayUrl is required even on failure. It is renamed urlToken, which
					// requestRechargeCallback stores on success.
					objOut.put("urlToken", objIn.getString("sMdsPayUrl"));
					requestRechargeCallback(objOut.toString());			
				}
				break;
				
				default:
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each request runs on a new thread. Reply parsing and the callbacks run on that thread too,
	 * which is why the callbacks move view work to the UI thread.
	 */
	private void sendPostData(final String data, final byte type, final String urlStr)
	{
		Log.d(TAG, "sendPostData");
		
		new Thread()
		{
			@Override
            public void run()
            {
				HttpsURLConnection httpsURLConnection = null;
				String exceptionStr = "";
				try 
				{
			        HostnameVerifier hostnameVerifier = new HostnameVerifier() {

			            public boolean verify(String hostname, SSLSession session) {
			                boolean verified = false;
			                try {
			                    URI uri = new URI(QBLogin.REAL_URL);
			                    String domain = uri.getHost();

			                    if (domain.startsWith("www."))
			                        domain = domain.substring(4);
			                    verified = HttpsURLConnection
			                            .getDefaultHostnameVerifier().verify(domain, session);
			                    Log.d(TAG, "hostnameVerifier:" + verified);
			                } catch (URISyntaxException e) {
			                    e.printStackTrace();
			                }
			                return verified;
			            }

			        };
					
					URL url = new URL(urlStr);
					// The signed URL must use https, because the connection is cast to
					// HttpsURLConnection.
					httpsURLConnection = (HttpsURLConnection) url.openConnection();
					httpsURLConnection.setHostnameVerifier(hostnameVerifier);
					httpsURLConnection.setConnectTimeout(5000);
					httpsURLConnection.setDoInput(true);  
					httpsURLConnection.setDoOutput(true);  
					httpsURLConnection.setRequestMethod("POST");  
					httpsURLConnection.setUseCaches(false);
					// Q-UA and Q-GUID headers are taken from SmttServiceProxy on every request.
					String xua = SmttServiceProxy.getInstance().getQUA();
					httpsURLConnection.setRequestProperty("Q-UA", xua);
					xua = SmttServiceProxy.getInstance().getGUID();
					httpsURLConnection.setRequestProperty("Q-GUID", xua);
					httpsURLConnection.connect();

					OutputStream outputStream = httpsURLConnection.getOutputStream();
					// The body is written as UTF-8 bytes, matching the string that was passed to
					// getSignedUrl.
					outputStream.write(data.getBytes("UTF-8"));

					int response = httpsURLConnection.getResponseCode();  
					// Only HTTP 200 is parsed. Any other status is reported with the status code
					// as the result.
					if (response == HttpURLConnection.HTTP_OK)
					{    
						InputStream inputStream = httpsURLConnection.getInputStream();
						handleResponse(inputStream, type);
					}
					else
					{
						
						handlePostException(response, "response error", type);
					}
					httpsURLConnection.disconnect();
					// Returning here keeps a handled reply from also being reported as a
					// connection failure below.
					return;
				} catch (MalformedURLException e) {
					exceptionStr = e.toString();
					e.printStackTrace();
				} catch (IOException e) {
					exceptionStr = e.toString();
					e.printStackTrace();
				}
				if (httpsURLConnection != null) {
					httpsURLConnection.disconnect();
				}
				// Only URL and I/O failures reach this point. They are reported as
				// RET_CONNECT_SERVER_FAIL with the exception text as msg.
				handlePostException(GameResultCode.RET_CONNECT_SERVER_FAIL, exceptionStr, type);
            }
        }.start(); //启动线程
	}

}
