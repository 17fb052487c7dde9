/*
 * Runs a game login flow and related token and friend-list requests for two kinds of caller. Web
 * pages get their reply through a javascript: URL loaded in the WebView, and native code gets it
 * through a ValueCallback. A login is handed to SmttServiceProxy; loginBrowerCallback then records
 * the account in GameUserInfo and the payment fields, asks the server whether the app is
 * authorized, shows an AuthorizeView when it is not, and finally requests the game open id and
 * key, whose reply is saved in GamePlayerDatabase. Every server request is a JSON envelope signed
 * with MD5 plus TEACoding, posted on a new thread to a URL carrying an HMAC-SHA1 reqsig, and its
 * reply is routed by request type back to the matching callback method. The single instance keeps
 * request state in fields, so each reply is answered with whatever the latest call stored there.
 */
package com.tencent.smtt.gameplayer.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.common.utils.Md5Utils;
import com.tencent.smtt.gameplayer.GameInfo;
import com.tencent.smtt.gameplayer.GamePlayerDatabase;
import com.tencent.smtt.gameplayer.GamePlayerStatistics;
import com.tencent.smtt.gameplayer.GameResultCode;
import com.tencent.smtt.gameplayer.TEACoding;
import com.tencent.smtt.gameplayer.ThreadUtils;
import com.tencent.smtt.gameplayer.gamepay.GameUserPayInfoForMidas;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request state lives in instance fields, so a second call made before the first reply arrives
 * overwrites the values that first reply will use.
 */
public class QBLogin implements IGameLogin {
	/**
	 * When false, only the logging lines guarded by it are skipped; the unguarded Log.d calls
	 * still run.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Method name at the head of the signature base string in getSignedUrl; sendPostData sets
	 * "POST" on the connection separately.
	 */
	public static final String HTTP_METHOD = "POST";
	/**
	 * Path in that base string, encoded there as "%2F"; it matches the "/" that getSignedUrl
	 * appends to REAL_URL.
	 */
	public static final String HTTP_PATH = "/";
	/** The game center server; the system property "x5.gameplayer.server" points it elsewhere. */
	public static final String REAL_URL = System.getProperty("x5.gameplayer.server", "https://127.0.0.1:8443");
	public static final String TEST_URL = "http://proxy-test.example";
	/**
	 * Sent as the "obj" field of every request envelope built below.
	 */
	private static final String serverName = "qbgamecenterproxy";

	/**
	 * Each POST is tagged with one of these types so handleResponse and handlePostException know
	 * which callback gets the reply.
	 */
	public static final byte REQUEST_TYPE_GET_OPENID_OPENKEY = 1;
	public static final byte REQUEST_TYPE_GET_GAME_FRIENDS = 2;
	public static final byte REQUEST_TYPE_REFRESH_TOKEN = 3;
	public static final byte REQUEST_TYPE_CHECK_AUTH_APP = 4;

	/**
	 * Web-page twins of the four types above: each shares a switch case with its twin, and the two
	 * differ only in the h5Call value the reply carries.
	 */
	public static final byte REQUEST_TYPE_GET_OPENID_OPENKEY_H5 = 10;
	public static final byte REQUEST_TYPE_GET_GAME_FRIENDS_H5 = 11;
	public static final byte REQUEST_TYPE_REFRESH_TOKEN_H5 = 12;
	public static final byte REQUEST_TYPE_CHECK_AUTH_APP_H5 = 13;

	private static String TAG = "GameLogin";
	/**
	 * Created by the first getInstance call and kept from then on.
	 */
	private static QBLogin sQBLogin = null;
	/**
	 * Key given to TEACoding when each request signature is encrypted.
	 */
	private String tKey = "TEA_KEY_16_BYTES";

	/**
	 * Opened lazily by whichever of the three logout-flag methods runs first.
	 */
	private SharedPreferences mPreference = null;
	private WebView mWebView = null;
	/**
	 * True when the latest login or logout came from a web page; replies that do not take h5Call
	 * from the server response use it to choose the delivery path.
	 */
	private boolean mH5Login = false;
	private Context mContext = null;

	/**
	 * JavaScript function expression from the page; sendCallback inlines it as
	 * "(callback).call(this, json)" in a javascript: URL.
	 */
	private String mH5Callback = null;
	/**
	 * Native receiver, used only for replies whose h5Call is false, and called on whatever thread
	 * produced the reply.
	 */
	private ValueCallback<JSONObject> mRuntimeCallback = null;

	private String mAppid = null;
	private String mAppsig = null;
	private String mAppsigData = null;
	/**
	 * Login request as sent to the service, including any ignoreExistAuth flag, so the account
	 * switch in AuthorizeView can resend it.
	 */
	private String mRawLoginJson = null;
	/**
	 * qbopenid of the pending refreshToken call, copied into GameUserInfo when its reply arrives.
	 */
	private String mQBOpenId = null;

	/**
	 * Only the listener from the most recent refreshBrowserToken call is notified.
	 */
	private IRefreshBrowserTokenListener mRefreshBrowserTokenListener = null;
	/**
	 * Last friends request, kept so it can be resent with a new sid after a browser token refresh.
	 */
	private JSONObject mGetGameFriendJsonTmp = null;

	private QBLogin(WebView wv, Context ctx) {
		mWebView = wv;
		mContext = ctx;
	}

	/**
	 * Returns the shared instance; only the first call's WebView and Context are stored, and later
	 * arguments are ignored.
	 */
	static QBLogin getInstance(WebView wv, Context ctx) {
		if (sQBLogin == null) {
			sQBLogin = new QBLogin(wv, ctx);
		}
		return sQBLogin;
	}

	private static final String SHARE_PREFERENCES_NAME = "x5_game_player_login";
	/**
	 * Per-app key is this prefix plus the appid, e.g. appid "123" gives "game_logout_flag_123".
	 */
	private static final String PREFERENCES_ITEM_GAME_LOGOUT_FLAG_SURFIX = "game_logout_flag_";

	/**
	 * Records which login type the user logged out of for an app, so that the next login of that
	 * type gets ignoreExistAuth; a null loginType stores nothing. commit writes synchronously
	 * before returning.
	 */
	public void setLogoutInfo(String appid, String loginType) {
		if (loginType != null) {
			if (mPreference == null) {
				mPreference = ContextHolder.getInstance()
						.getApplicationContext()
						.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = mPreference.edit();
			// login compares this value with its loginType and also treats a stored "all" as a
			// match for every type.
			editor.putString(
					PREFERENCES_ITEM_GAME_LOGOUT_FLAG_SURFIX + appid, loginType);
			editor.commit();
		}
	}

	/**
	 * Removes the flag after a successful browser login, so later logins no longer get
	 * ignoreExistAuth; an absent key is left alone.
	 */
	public void clearLogoutInfo(String appid) {
		String key = PREFERENCES_ITEM_GAME_LOGOUT_FLAG_SURFIX + appid;
		if (mPreference == null) {
			mPreference = ContextHolder.getInstance()
					.getApplicationContext()
					.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		if (mPreference.contains(key)) {
			SharedPreferences.Editor editor = mPreference.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	/**
	 * Returns null when no flag is stored; the "" default is never reached, because contains is
	 * checked first.
	 */
	public String getLogoutInfo(String appid) {
		String key = PREFERENCES_ITEM_GAME_LOGOUT_FLAG_SURFIX + appid;
		if (mPreference == null) {
			mPreference = ContextHolder.getInstance()
					.getApplicationContext()
					.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return mPreference.contains(key) == false ? null : mPreference
				.getString(key, "");
	}

	/**
	 * Web-page logout. The JSON needs appid and loginType; without them the JSONException is
	 * printed and no reply is sent. It stores the flag and then answers success through the page
	 * callback, since h5Call is true.
	 */
	public void logout(String jsonStr) {
		Log.d(TAG, "logout: jsonStr: " + jsonStr);
		try {
			JSONObject data = new JSONObject(jsonStr);

			mAppid = data.getString("appid");
			mH5Callback = data.optString("callback");
			mH5Login = true;
			String loginType = data.getString("loginType");
			setLogoutInfo(mAppid, loginType);

			JSONObject ret = new JSONObject();
			ret.put("result", GameResultCode.RET_SUCCESS);
			ret.put("msg", "logout succeed");
			ret.put("h5Call", mH5Login);
			sendCallback(ret.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Native logout; it matches the web-page version, but the success reply goes to the given
	 * ValueCallback because h5Call is false.
	 */
	public void logout(JSONObject data, ValueCallback<JSONObject> callback) {
		try {
			mAppid = data.getString("appid");
			mH5Login = false;
			mRuntimeCallback = callback;
			String loginType = data.getString("loginType");
			setLogoutInfo(mAppid, loginType);

			JSONObject ret = new JSONObject();
			ret.put("result", GameResultCode.RET_SUCCESS);
			ret.put("msg", "logout succeed");
			ret.put("h5Call", mH5Login);
			sendCallback(ret.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a web-page login. appid, appsig, appsigData and loginType are required; the first
	 * three are kept in fields for the later check-auth and game-server requests.
	 */
	public void login(String jsonStr) {
		Log.d(TAG, "login: jsonStr: " + jsonStr);
		try {
			JSONObject data = new JSONObject(jsonStr);

			mAppid = data.getString("appid");
			mAppsig = data.getString("appsig");
			mAppsigData = data.getString("appsigData");
			mH5Callback = data.optString("callback");
			mH5Login = true;

			String loginType = data.getString("loginType");
			// If the user earlier logged out of this same type, or of "all", the request is marked
			// ignoreExistAuth. For example, stored "wx" with loginType "wx" adds the flag, while
			// stored "qq" with loginType "wx" does not.
			String type = getLogoutInfo(mAppid);
			if (loginType != null
					&& (loginType.equals(type) || "all".equals(type))) {
				data.put("ignoreExistAuth", true);
			}

			// Saved after the flag is added, so OnSwitchQQAcount resends exactly this request.
			mRawLoginJson = data.toString();
			SmttServiceProxy.getInstance().login(mRawLoginJson);

			// Statistics mark loginType "qq" as "0" and every other type as "1".
			if (loginType != null) {
				GamePlayerStatistics.gameQualityStatistics(
						loginType.equals("qq") ? "0" : "1", null, "2", "2", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Web-page friend list. It needs appid, qbopenid and qbopenkey, and the account stored under
	 * that qbopenid supplies type and sid.
	 */
	public void getGameFriends(String jsonStr) {
		try {
			JSONObject data = new JSONObject(jsonStr);
			JSONObject json = new JSONObject();

			json.put("appid", data.getString("appid"));
			json.put("qbopenid", data.getString("qbopenid"));
			json.put("qbopenkey", data.getString("qbopenkey"));

			String dbString = GamePlayerDatabase.getInstance().getGameUser(
					data.getString("qbopenid"));
			// With no stored account the request is not sent, and the page gets
			// RET_INVALID_QB_OPEN_ID.
			if (dbString == null) {
				try {
					mH5Callback = data.optString("callback");
					JSONObject errJson = new JSONObject();
					errJson.put("result", GameResultCode.RET_INVALID_QB_OPEN_ID);
					errJson.put("msg", "Read user info from DB error!");
					errJson.put("h5Call", true);
					sendCallback(errJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (DEBUG) {
					Log.d(TAG, "GameLoginProxy.getGameFriends dbString:"
							+ dbString);
				}
				JSONObject dbObj = new JSONObject(dbString);
				// Sets the shared GameUserInfo, which getGameFriendsCallback later reads to pick
				// the qbopenid and the refreshed sid.
				GameUserInfo.type = dbObj.getInt("type");
				GameUserInfo.qbOpenId = data.getString("qbopenid");

				json.put("type", GameUserInfo.type);
				json.put("sid", dbObj.getString("sid"));

				mH5Callback = data.optString("callback");

				json.put("h5Call", true);
				// Kept in case the server answers 10 and the request must be resent after a token
				// refresh.
				mGetGameFriendJsonTmp = json;
				sendGetGameFriendsJSONStr(json.toString());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Web-page token refresh; appid, refreshToken and qbopenid are required.
	 */
	public void refreshToken(String jsonStr) {
		try {
			JSONObject data = new JSONObject(jsonStr);
			mH5Callback = data.optString("callback");
			JSONObject json = new JSONObject();
			json.put("appid", data.getString("appid"));
			json.put("refreshToken", data.getString("refreshToken"));
			json.put("qbopenid", data.getString("qbopenid"));
			// Stored for refreshTokenCallback, which applies it whatever the result.
			mQBOpenId = data.getString("qbopenid");
			json.put("h5Call", true);
			sendRefreshTokenJSONStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Native login, following the web-page version but replying to the given callback;
	 * ignoreExistAuth is added to the caller's own data object.
	 */
	public void login(JSONObject data, ValueCallback<JSONObject> callback) {
		try {
			mAppid = data.getString("appid");
			mAppsig = data.getString("appsig");
			mAppsigData = data.getString("appsigData");
			mH5Login = false;
			mRuntimeCallback = callback;

			String loginType = data.getString("loginType");
			String type = getLogoutInfo(mAppid);
			if (loginType != null
					&& (loginType.equals(type) || "all".equals(type))) {
				data.put("ignoreExistAuth", true);
			}

			mRawLoginJson = data.toString();
			SmttServiceProxy.getInstance().login(mRawLoginJson);

			if (loginType != null) {
				GamePlayerStatistics.gameQualityStatistics(
						loginType.equals("qq") ? "0" : "1", null, "2", "2", "");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Native friend list. Unlike the web-page version, it adds type, sid and h5Call to the
	 * caller's own data object and keeps that same object for a possible resend.
	 */
	public void getGameFriends(JSONObject data,
			ValueCallback<JSONObject> callback) {
		Log.d(TAG, "GameLoginProxy.getGameFriends");
		String dbString = null;

		try {
			dbString = GamePlayerDatabase.getInstance().getGameUser(
					data.getString("qbopenid"));
			if (dbString == null) {
				try {
					mRuntimeCallback = callback;
					JSONObject errJson = new JSONObject();
					errJson.put("result", GameResultCode.RET_INVALID_QB_OPEN_ID);
					errJson.put("msg", "Read user info from DB error!");
					errJson.put("h5Call", false);
					sendCallback(errJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (DEBUG) {
					Log.d(TAG, "GameLoginProxy.getGameFriends dbString:"
							+ dbString);
				}
				JSONObject dbObj = new JSONObject(dbString);
				GameUserInfo.type = dbObj.getInt("type");
				GameUserInfo.qbOpenId = data.getString("qbopenid");

				data.put("type", GameUserInfo.type);
				data.put("sid", dbObj.getString("sid"));

				mGetGameFriendJsonTmp = data;
				mRuntimeCallback = callback;
				data.put("h5Call", false);
				sendGetGameFriendsJSONStr(data.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Native token refresh, with the same fields and flow as the web-page version.
	 */
	public void refreshToken(JSONObject data, ValueCallback<JSONObject> callback) {
		try {
			JSONObject json = new JSONObject();
			mRuntimeCallback = callback;
			json.put("appid", data.getString("appid"));
			json.put("refreshToken", data.getString("refreshToken"));
			json.put("qbopenid", data.getString("qbopenid"));
			mQBOpenId = data.getString("qbopenid");
			json.put("h5Call", false);
			sendRefreshTokenJSONStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the browser login result. On res 0 it copies the account into GameUserInfo and the
	 * payment fields, then checks whether this app is authorized for the account; any other res
	 * replies "login failed". A missing field throws JSONException, and then nothing is sent.
	 */
	public void loginBrowerCallback(String str) {
		if (DEBUG)
			Log.d(TAG, "loginBrowerCallback info:" + str);
		try {
			JSONObject info = new JSONObject(str);
			if (info.getInt("res") == 0) {
				GameUserInfo.type = info.getInt("type");
				GameUserInfo.qq = info.getString("qq");
				GameUserInfo.sid = info.getString("sid");
				GameUserInfo.openid = info.getString("openid");
				GameUserInfo.access_token = info.getString("access_token");
				GameUserInfo.refresh_token = info.getString("refresh_token");
				GameUserInfo.qbId = info.getString("qbid");
				GameUserInfo.nickName = info.getString("nickName");
				GameUserInfo.iconUrl = info.getString("iconUrl");

				// Type 1 accounts take uin and skey from the result as payment credentials, and
				// type 2 reuses openid and access_token; any other type leaves the payment fields
				// unchanged.
				if (GameUserInfo.type == 1) {
					GameUserPayInfoForMidas.mOpenId = info.getString("uin");
					GameUserPayInfoForMidas.mOpenKey = info.getString("skey");
					GameUserPayInfoForMidas.mSessionId = "uin";
					GameUserPayInfoForMidas.mSessionType = "skey";
					GameUserPayInfoForMidas.mPf = "qqbrowser_m_qq-2001-android-2011-0000";
				} else if (GameUserInfo.type == 2) {
					GameUserPayInfoForMidas.mOpenId = GameUserInfo.openid;
					GameUserPayInfoForMidas.mOpenKey = GameUserInfo.access_token;
					GameUserPayInfoForMidas.mSessionId = "hy_gameid";
					GameUserPayInfoForMidas.mSessionType = "wc_actoken";
					GameUserPayInfoForMidas.mPf = "qqbrowser_m_wx-2001-android-2011-0000";
				}

				JSONObject obj = new JSONObject();
				obj.put("appid", mAppid);
				obj.put("appsig", mAppsig);
				obj.put("qbid", info.getString("qbid"));
				if (info.getInt("type") == 1)
					obj.put("sid", info.getString("qq"));

				if (info.getInt("type") == 2)
					obj.put("sid", info.getString("openid"));

				obj.put("h5Call", mH5Login);
				// Clearing the flag here means only a successful browser login ends the
				// ignoreExistAuth behaviour.
				clearLogoutInfo(mAppid);
				sendCheckAuthAppJSONStr(obj.toString());

				GamePlayerStatistics.gameQualityStatistics(null, null, "2", "0",
						"");
			} else {
				JSONObject obj = new JSONObject();
				obj.put("h5Call", mH5Login);
				obj.put("result", GameResultCode.RET_FAILED);
				obj.put("msg", "login failed");
				sendCallback(obj.toString());

				GamePlayerStatistics.gameQualityStatistics(null, null, "2", "1",
						"Result:" + String.valueOf(info.optInt("res")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Receives the check-auth reply from handleResponse or handlePostException. With result 0,
	 * isAuth 0 asks the user through AuthorizeView and isAuth 1 goes straight to the game-server
	 * login; other isAuth values do nothing.
	 */
	public void checkAuthAppCallback(String str) {
		Log.d(TAG, "checkAuthAppCallback info:" + str);
		try {
			JSONObject info = new JSONObject(str);
			if (info.getInt("result") == 0) {
				if (info.getInt("isAuth") == 0) {
					showAuthorizeView();
				} else if (info.getInt("isAuth") == 1) {
					JSONObject obj = new JSONObject();
					obj.put("appid", mAppid);
					obj.put("appsig", mAppsig);
					obj.put("appsigData", mAppsigData);
					obj.put("qbid", GameUserInfo.qbId);
					obj.put("url", GameInfo.runUrl);
					if (GameUserInfo.type == 1)
						obj.put("sid", GameUserInfo.qq);
					else if (GameUserInfo.type == 2)
						obj.put("sid", GameUserInfo.openid);

					// Uses the reply's h5Call, which handleResponse derived from the request type,
					// rather than mH5Login.
					obj.put("h5Call", info.getBoolean("h5Call"));
					sendLoginGameServerJSONStr(obj.toString());
				}
			} else {
				// Failure path: the reply is reused with result RET_FAILED and empty nickName and
				// avatarUrl, then delivered as sendCallback would deliver it. For example, an HTTP
				// 500 passed on by handlePostException arrives with result 500 and ends here.
				JSONObject json = new JSONObject(str);
				json.put("result", GameResultCode.RET_FAILED);
				json.put("nickName", "");
				json.put("avatarUrl", "");

				if (mRuntimeCallback != null && json.getBoolean("h5Call") == false) {
					mRuntimeCallback.onReceiveValue(json);
				} else {
					final String url = "javascript:(" + mH5Callback
							+ ").call(this, " + json.toString() + ")";
					Log.d(TAG, "checkAuthAppCallback url:" + url);
					ThreadUtils.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mWebView != null)
								mWebView.loadUrl(url);
						}
					});
				}
				GamePlayerStatistics.gameQualityStatistics(null, null, "3", "1",
						"sResult:" + String.valueOf(info.optInt("sResult")));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Delivers a reply to the native callback when one is set and h5Call is false, and otherwise
	 * through a javascript: URL loaded in the WebView on the UI thread. The JSON must contain
	 * h5Call; without it getBoolean throws and nothing is delivered.
	 */
	private void sendCallback(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (mRuntimeCallback != null && json.getBoolean("h5Call") == false) {
				mRuntimeCallback.onReceiveValue(json);
			} else {
				// Example: callback cb and the JSON {"h5Call":true} give
				// javascript:(cb).call(this, {"h5Call":true}).
				final String url = "javascript:(" + mH5Callback
						+ ").call(this, " + json.toString() + ")";
				if (DEBUG)
					Log.d(TAG, "sendCallback url:" + url);
				ThreadUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mWebView != null)
							mWebView.loadUrl(url);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds and shows the authorization prompt on the UI thread. mContext must be an Activity and
	 * its decor view a FrameLayout, since both are cast.
	 */
	private void showAuthorizeView() {
		ThreadUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AuthorizeView authorizeView = new AuthorizeView(mContext);
				authorizeView.setListener(new IAuthorizeViewListener() {
					// Confirming goes on to the game-server login, using the values saved by login
					// and loginBrowerCallback.
					public void OnAuthorizeConfirm() {
						try {
							JSONObject json = new JSONObject();

							json.put("appid", mAppid);
							json.put("appsig", mAppsig);
							json.put("appsigData", mAppsigData);
							json.put("qbid", GameUserInfo.qbId);
							json.put("url", GameInfo.runUrl);
							if (GameUserInfo.type == 1)
								json.put("sid", GameUserInfo.qq);
							else if (GameUserInfo.type == 2)
								json.put("sid", GameUserInfo.openid);

							json.put("h5Call", mH5Login);

							Log.d(TAG, "showAuthorizeView:"
									+ json.toString());
							sendLoginGameServerJSONStr(json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Cancelling replies result -1.
					public void OnAuthorizeCancel() {
						Log.d(TAG, "OnAuthorizeCancel");
						try {
							JSONObject json = new JSONObject();
							json.put("result", -1);
							json.put("msg", "cancel authoriztion");
							json.put("h5Call", mH5Login);
							sendCallback(json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Resends the saved login with ignoreExistAuth set; a parse error here is
					// dropped without any reply.
					public void OnSwitchQQAcount() {
						try {
							JSONObject rawJson = new JSONObject(mRawLoginJson);
							rawJson.put("ignoreExistAuth", true);
							SmttServiceProxy.getInstance().login(
									rawJson.toString());
						} catch (JSONException e) {
						}
					}

				});
				Activity activity = (Activity) mContext;
				FrameLayout decorLayout = (FrameLayout) activity.getWindow()
						.getDecorView();
				authorizeView.showAuthorizeView(decorLayout);
			}
		});
	}

	/**
	 * Applies the qbopenid saved by refreshToken and then forwards the reply unchanged, even when
	 * the refresh failed.
	 */
	public void refreshTokenCallback(String jsonStr) {
		if (DEBUG)
			Log.d(TAG, "refreshTokenCallback:" + jsonStr);
		GameUserInfo.qbOpenId = mQBOpenId;
		sendCallback(jsonStr);
	}

	/**
	 * Maps the friend-list reply. handleResponse leaves server codes 10, 6 and 7 unchanged in
	 * result. Code 10 refreshes the browser token and resends the saved request, 6 and 7 become
	 * RET_NEED_REFRESH_TOKEN, any other nonzero code becomes RET_FAILED, and 0 forwards the
	 * original reply.
	 */
	public void getGameFriendsCallback(String jsonStr) {
		Log.d(TAG, "getGameFriendsCallback" + jsonStr);

		try {
			final JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("result");
			if (result == 10) {
				// The refresh uses GameUserInfo.qbOpenId, which was set by the latest friends
				// request, game login or token refresh.
				refreshBrowserToken(GameUserInfo.qbOpenId,
						new IRefreshBrowserTokenListener() {

							@Override
							public void refreshSuccess() {
								try {
									// After the refresh GameUserInfo holds the new credentials:
									// type 1 resends with sid, and every other type with
									// access_token.
									if (GameUserInfo.type == 1) {
										mGetGameFriendJsonTmp.put("sid",
												GameUserInfo.sid);
									} else {
										mGetGameFriendJsonTmp.put("sid",
												GameUserInfo.access_token);
									}
									sendGetGameFriendsJSONStr(mGetGameFriendJsonTmp
											.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void needRelogin() {
								try {
									JSONObject json = new JSONObject();
									json.put("result",
											GameResultCode.RET_NEED_RELOGIN);
									json.put("msg", "need relogin!");
									json.put("h5Call", mH5Login);
									sendCallback(json.toString());// 发回前端

									JSONObject reloginJson = new JSONObject();
									if (GameUserInfo.type == 1) {
										reloginJson.put("loginType", "qq");
									} else if (GameUserInfo.type == 2) {
										reloginJson.put("loginType", "wx");
									} else {
										reloginJson.put("loginType", "all");
									}
									SmttServiceProxy.getInstance().needRelogin(
											reloginJson.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void possiblyNetworkNotAvailable() {
								try {
									JSONObject json = new JSONObject();
									json.put("result", GameResultCode.RET_FAILED);
									json.put("msg",
											"error! maybe your network error!");
									json.put("h5Call", mH5Login);
									sendCallback(json.toString());// 发回前端

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});
			} else if (result == 6 || result == 7) {
				json.put("result", GameResultCode.RET_NEED_REFRESH_TOKEN);
				json.put("msg", "need refresh token");
				sendCallback(json.toString());
			} else if (result != 0) {
				json.put("result", GameResultCode.RET_FAILED);
				sendCallback(json.toString());
			} else {
				json.put("result", GameResultCode.RET_SUCCESS);
				sendCallback(jsonStr);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the stored account for qbopenid and passes it to the service with ext.qbopenid
	 * attached, so that refreshBrowserTokenCallback knows which id to save the new tokens under.
	 * With no stored account it calls that callback directly with RET_INVALID_QB_OPEN_ID.
	 */
	public void refreshBrowserToken(String qbopenid,
			final IRefreshBrowserTokenListener listener) {
		Log.d(TAG, "refreshBrowserToken qbopenid" + qbopenid);
		// Set before either branch, so the direct failure call below also reaches this listener.
		mRefreshBrowserTokenListener = listener;
		String jsonStr = GamePlayerDatabase.getInstance().getGameUser(qbopenid);// 从DB数据库拉去用户信息
		if (jsonStr != null) {
			if (DEBUG)
				Log.d(TAG, "refreshBrowserToken.getInfoFromDB:" + jsonStr);
			try {
				JSONObject ext = new JSONObject();
				ext.put("qbopenid", qbopenid);
				JSONObject json = new JSONObject(jsonStr);
				json.put("ext", ext);

				SmttServiceProxy.getInstance()
						.refreshBrowserToken(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("result", GameResultCode.RET_INVALID_QB_OPEN_ID);
				json.put("msg", "Read user info from DB error!");
				refreshBrowserTokenCallback(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Result 0 reloads GameUserInfo and the payment fields from the reply and reports success, -2
	 * asks for a relogin, and every other result reports a possible network problem.
	 */
	public void refreshBrowserTokenCallback(String jsonStr) {
		if (DEBUG)
			Log.d(TAG, "refreshBrowserTokenCallback:" + jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("result");
			if (result == 0) {
				GameUserInfo.type = json.getInt("type");
				GameUserInfo.qq = json.getString("qq");
				GameUserInfo.sid = json.getString("sid");
				GameUserInfo.openid = json.getString("openid");
				GameUserInfo.access_token = json.getString("access_token");
				GameUserInfo.refresh_token = json.getString("refresh_token");
				GameUserInfo.qbId = json.getString("qbid");
				GameUserInfo.nickName = json.getString("nickName");
				GameUserInfo.iconUrl = json.getString("iconUrl");

				if (GameUserInfo.type == 1) {
					GameUserPayInfoForMidas.mOpenId = json.getString("uin");
					GameUserPayInfoForMidas.mOpenKey = json.getString("skey");
					GameUserPayInfoForMidas.mSessionId = "uin";
					GameUserPayInfoForMidas.mSessionType = "skey";
					GameUserPayInfoForMidas.mPf = "qqbrowser_m_qq-2001-android-2011-0000";
				} else if (GameUserInfo.type == 2) {
					GameUserPayInfoForMidas.mOpenId = GameUserInfo.openid;
					GameUserPayInfoForMidas.mOpenKey = GameUserInfo.access_token;
					GameUserPayInfoForMidas.mSessionId = "hy_gameid";
					GameUserPayInfoForMidas.mSessionType = "wc_actoken";
					GameUserPayInfoForMidas.mPf = "qqbrowser_m_wx-2001-android-2011-0000";
				}

				// The listener runs before the save below, so a resent friends request already
				// sees the new values in GameUserInfo.
				if (mRefreshBrowserTokenListener != null)
					mRefreshBrowserTokenListener.refreshSuccess();

				// ext comes from the request built by refreshBrowserToken; if the reply lacks it,
				// getJSONObject throws after the listener has already run, and nothing is saved.
				JSONObject ext = json.getJSONObject("ext");
				Log.d(TAG, "refreshBrowserTokenCallback ext:"
						+ ext.toString());

				GamePlayerDatabase.getInstance().saveGameUser(
						ext.getString("qbopenid"),
						GameUserInfo.getGameUserInfoForRefreshBrowserToken()
								.toString());

			} else if (result == -2) {
				if (mRefreshBrowserTokenListener != null)
					mRefreshBrowserTokenListener.needRelogin();
			} else {
				if (mRefreshBrowserTokenListener != null) {
					mRefreshBrowserTokenListener.possiblyNetworkNotAvailable();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Final step of login, and also the target of failed game-server posts. On result 0 it adds
	 * avatar and nickname, records the qbopenid, and stores the account under that id, where
	 * getGameFriends and refreshBrowserToken look it up.
	 */
	public void loginGameCenterCallback(String jsonStr) {
		if (DEBUG)
			Log.d(TAG, "GameLoginProxy.loginGameCenterCallback:" + jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json.getInt("result") == 0) {
				json.put("avatarUrl", GameUserInfo.iconUrl);
				json.put("nickName", GameUserInfo.nickName);
				json.put("result", GameResultCode.RET_SUCCESS);
				GameUserInfo.qbOpenId = json.getString("qbopenid");

				GamePlayerDatabase.getInstance().saveGameUser(
						json.getString("qbopenid"),
						GameUserInfo.getGameUserInfoForRefreshBrowserToken()
								.toString());

				GamePlayerStatistics.gameQualityStatistics(null, null, "3", "0",
						"");
			} else {
				json.put("result", GameResultCode.RET_FAILED);
				GamePlayerStatistics.gameQualityStatistics(null, null, "3", "1",
						"sResult" + String.valueOf(json.optInt("sResult")));
			}

			sendCallback(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three outcomes of refreshBrowserTokenCallback: result 0, result -2, and any other
	 * result.
	 */
	public interface IRefreshBrowserTokenListener {
		public void refreshSuccess();

		public void needRelogin();

		public void possiblyNetworkNotAvailable();
	}

	/**
	 * Builds the check-auth request. The signature is the MD5 of "appid&qbid", e.g. "123&456",
	 * encrypted with TEACoding under tKey; qbid is also the secret for the URL signature.
	 */
	private void sendCheckAuthAppJSONStr(String jsonStr) {
		try {
			JSONObject data = new JSONObject(jsonStr);

			String appid = data.getString("appid");
			String qbid = data.getString("qbid");
			String signature = appid + "&" + qbid;

			String sigMd5 = Md5Utils.getMD5(signature);
			String sig = new TEACoding(tKey.getBytes())
					.encode2HexBase64(sigMd5.getBytes());

			JSONObject rstData = new JSONObject();
			rstData.put("sAppid", appid);
			rstData.put("sQBID", qbid);
			rstData.put("sSignature", sig);

			JSONObject jsonProxy = new JSONObject();
			jsonProxy.put("obj", serverName);
			jsonProxy.put("func", "checkAuthApp");
			jsonProxy.put("data", rstData);

			boolean h5Call = data.getBoolean("h5Call");
			byte i = h5Call ? REQUEST_TYPE_CHECK_AUTH_APP_H5
					: REQUEST_TYPE_CHECK_AUTH_APP;

			// The posted body and the data signed into the URL are the same envelope text.
			sendPostData(jsonProxy.toString(), i,
					getSignedUrl(jsonProxy.toString(), qbid));

			GamePlayerStatistics.gameQualityStatistics(null, null, "3", "2", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the game-server login request. appData joins appsigData and appsig, and the signature
	 * covers appid, url, appData, qbid, sid and the two privilege flags in that order. For
	 * example, appsigData D and appsig S give "A&U&D&S&Q&I&0&1".
	 */
	private void sendLoginGameServerJSONStr(String jsonStr) {
		Log.d(TAG, "sendLoginGameServerJSONStr:" + jsonStr);
		try {
			JSONObject data = new JSONObject(jsonStr);

			String appid = data.getString("appid");
			String url = data.getString("url");
			String qbid = data.getString("qbid");
			String sid = data.getString("sid");
			String appsigData = data.getString("appsigData");
			String appsig = data.getString("appsig");
			final String appData = appsigData + "&" + appsig;

			// The two flags go both into the signature and into vPrivilege, so both places must
			// carry the same values.
			int payForQQ = 0;
			int payForQQGame = 1;

			String signature = appid + "&" + url + "&" + appData + "&" + qbid
					+ "&" + sid + "&" + payForQQ + "&" + payForQQGame;
			Log.d(TAG, "QBGameCenter.loginGameCenterServer signature:"
					+ signature);
			String sigMd5 = Md5Utils.getMD5(signature);
			String sig = new TEACoding(tKey.getBytes())
					.encode2HexBase64(sigMd5.getBytes());

			JSONObject rstData = new JSONObject();
			rstData.put("sAppData", appData);
			rstData.put("sAppid", appid);
			rstData.put("sID", sid);
			rstData.put("sQBID", qbid);
			rstData.put("sSignature", sig);
			rstData.put("sURL", url);
			JSONArray array = new JSONArray();
			array.put(payForQQ);
			array.put(payForQQGame);
			rstData.put("vPrivilege", array);

			JSONObject jsonProxy = new JSONObject();
			jsonProxy.put("obj", serverName);
			jsonProxy.put("func", "login");
			jsonProxy.put("data", rstData);

			boolean h5Call = data.getBoolean("h5Call");
			byte i = h5Call ? REQUEST_TYPE_GET_OPENID_OPENKEY_H5
					: REQUEST_TYPE_GET_OPENID_OPENKEY;
			sendPostData(jsonProxy.toString(), i, getSignedUrl(jsonProxy.toString(), qbid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Friend-list request signed over "appid&qbopenid&qbopenkey&type&sid"; type and sid are also
	 * sent inside stToken.
	 */
	private void sendGetGameFriendsJSONStr(String jsonStr) {
		if (DEBUG)
			Log.d(TAG, "sendGetGameFriendsJSONStr:" + jsonStr);
		try {
			JSONObject data = new JSONObject(jsonStr);

			String appid = data.getString("appid");
			String qbopenid = data.getString("qbopenid");
			String qbopenkey = data.getString("qbopenkey");
			int loginType = data.getInt("type");
			String sid = data.getString("sid");
			String signature = appid + "&" + qbopenid + "&" + qbopenkey + "&"
					+ loginType + "&" + sid;
			String sigMd5 = Md5Utils.getMD5(signature);
			String sig = new TEACoding(tKey.getBytes())
					.encode2HexBase64(sigMd5.getBytes());

			JSONObject rstData = new JSONObject();
			rstData.put("sAppid", appid);
			rstData.put("sQBOpenid", qbopenid);
			rstData.put("sQBOpenKey", qbopenkey);
			rstData.put("sSignature", sig);

			JSONObject token = new JSONObject();
			token.put("iType", loginType);
			token.put("sToken", sid);
			rstData.put("stToken", token);

			JSONObject jsonProxy = new JSONObject();
			jsonProxy.put("obj", serverName);
			jsonProxy.put("func", "getFriends");
			jsonProxy.put("data", rstData);

			boolean h5Call = data.getBoolean("h5Call");
			byte i = h5Call ? REQUEST_TYPE_GET_GAME_FRIENDS_H5
					: REQUEST_TYPE_GET_GAME_FRIENDS;
			sendPostData(jsonProxy.toString(), i, getSignedUrl(jsonProxy.toString(), qbopenid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Token-refresh request, signed over "appid&qbopenid&refreshToken" in that order.
	 */
	private void sendRefreshTokenJSONStr(String jsonStr) {
		if (DEBUG)
			Log.d(TAG, "sendRefreshTokenJSONStr:" + jsonStr);
		try {
			JSONObject data = new JSONObject(jsonStr);

			String appid = data.getString("appid");
			String refreshToken = data.getString("refreshToken");
			String qbopenid = data.getString("qbopenid");
			String signature = appid + "&" + qbopenid + "&" + refreshToken;
			String sigMd5 = Md5Utils.getMD5(signature);
			String sig = new TEACoding(tKey.getBytes())
					.encode2HexBase64(sigMd5.getBytes());

			JSONObject rstData = new JSONObject();
			rstData.put("sAppid", appid);
			rstData.put("sQBOpenid", qbopenid);
			rstData.put("sRefreshToken", refreshToken);
			rstData.put("sSignature", sig);

			JSONObject jsonProxy = new JSONObject();
			jsonProxy.put("obj", serverName);
			jsonProxy.put("func", "refresh");
			jsonProxy.put("data", rstData);

			boolean h5Call = data.getBoolean("h5Call");
			byte i = h5Call ? REQUEST_TYPE_REFRESH_TOKEN_H5
					: REQUEST_TYPE_REFRESH_TOKEN;
			sendPostData(jsonProxy.toString(), i,	getSignedUrl(jsonProxy.toString(), qbopenid));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole stream in 1024-byte chunks and decodes UTF-8 once at the end, so a multibyte
	 * character split across two chunks stays intact. A null stream gives "" and a read error
	 * gives null; handleResponse treats both as an empty reply.
	 */
	private String inputStreamToStr(InputStream inputStream) {
		String resultData = "";
		if (inputStream == null) {
			return resultData;
		}

		resultData = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		try {
			for (int len = 0; (len = inputStream.read(data)) != -1;) {
				byteArrayOutputStream.write(data, 0, len);
			}
			resultData = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultData;
	}

	/**
	 * Builds a failure reply with the given code and message and sends it to the same callback a
	 * successful reply of that type would reach, so callers get an answer on HTTP errors and
	 * connection failures too. Unknown types are dropped.
	 */
	private void handlePostException(int rsp, String msg, byte type) {
		Log.d(TAG, "GamePay.handleHttpsPostException");
		JSONObject objOut = new JSONObject();
		try {
			objOut.put("result", rsp);
			objOut.put("msg", msg);
			switch (type) {
			case REQUEST_TYPE_GET_OPENID_OPENKEY:
			case REQUEST_TYPE_GET_OPENID_OPENKEY_H5:
				objOut.put("h5Call", type == REQUEST_TYPE_GET_OPENID_OPENKEY_H5);
				loginGameCenterCallback(objOut.toString());
				break;
			case REQUEST_TYPE_GET_GAME_FRIENDS:
			case REQUEST_TYPE_GET_GAME_FRIENDS_H5:
				objOut.put("h5Call", type == REQUEST_TYPE_GET_GAME_FRIENDS_H5);
				getGameFriendsCallback(objOut.toString());
				break;
			case REQUEST_TYPE_REFRESH_TOKEN:
			case REQUEST_TYPE_REFRESH_TOKEN_H5:
				objOut.put("h5Call", type == REQUEST_TYPE_REFRESH_TOKEN_H5);
				refreshTokenCallback(objOut.toString());
				break;
			case REQUEST_TYPE_CHECK_AUTH_APP:
			case REQUEST_TYPE_CHECK_AUTH_APP_H5:
				objOut.put("h5Call", type == REQUEST_TYPE_CHECK_AUTH_APP_H5);
				checkAuthAppCallback(objOut.toString());
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the server reply, turns stResult.iResult into result, and adds the fields each
	 * request type expects. A reply missing any of them throws JSONException, which is printed,
	 * and the caller then receives nothing.
	 */
	private void handleResponse(InputStream inputStream, byte type) {
		String rsp = inputStreamToStr(inputStream);

		if (rsp == null || rsp.length() == 0) {
			handlePostException(GameResultCode.RET_SERVER_RSP_NULL,
					"rsp null or empty", type);
			return;
		}

		if (DEBUG)
			Log.d(TAG, "handleResponse rsp=" + rsp + " type:" + type);

		try {
			JSONObject objIn = new JSONObject(rsp);
			JSONObject objOut = new JSONObject();

			switch (type) {
			case REQUEST_TYPE_GET_OPENID_OPENKEY:
			case REQUEST_TYPE_GET_OPENID_OPENKEY_H5:
				objOut.put("h5Call", type == REQUEST_TYPE_GET_OPENID_OPENKEY_H5);
				// iResult 0 becomes RET_SUCCESS and everything else RET_FAILED; the raw code stays
				// in sResult for the statistics calls.
				int sResult = objIn.getJSONObject("stResult").getInt("iResult");
				if (sResult == 0)
					objOut.put("result", GameResultCode.RET_SUCCESS);
				else
					objOut.put("result", GameResultCode.RET_FAILED);

				objOut.put("sResult", sResult);
				objOut.put("msg",
						objIn.getJSONObject("stResult").getString("sMessage"));
				objOut.put("qbopenkey", objIn.getString("sQBOpenKey"));
				objOut.put("refreshToken", objIn.getString("sRefreshToken"));
				objOut.put("expire", objIn.getLong("iExpireIn"));
				objOut.put("qbopenid", objIn.getString("sQBOpenid"));

				loginGameCenterCallback(objOut.toString());
				break;
			case REQUEST_TYPE_GET_GAME_FRIENDS:
			case REQUEST_TYPE_GET_GAME_FRIENDS_H5:
				objOut.put("h5Call", type == REQUEST_TYPE_GET_GAME_FRIENDS_H5);
				sResult = objIn.getJSONObject("stResult").getInt("iResult");
				// Codes 10, 6 and 7 are kept raw, because getGameFriendsCallback branches on those
				// exact values.
				if (sResult == 0)
					objOut.put("result", GameResultCode.RET_SUCCESS);
				else if (sResult == 10
						|| sResult == 6
						|| sResult == 7)
					objOut.put("result", sResult);
				else
					objOut.put("result", GameResultCode.RET_FAILED);

				objOut.put("sResult", sResult);
				objOut.put("msg",
						objIn.getJSONObject("stResult").getString("sMessage"));
				objOut.put("friends", objIn.getJSONArray("vQBOpenid"));

				getGameFriendsCallback(objOut.toString());
				break;
			case REQUEST_TYPE_REFRESH_TOKEN:
			case REQUEST_TYPE_REFRESH_TOKEN_H5:
				objOut.put("h5Call", type == REQUEST_TYPE_REFRESH_TOKEN_H5);
				sResult = objIn.getJSONObject("stResult").getInt("iResult");
				if (sResult == 0)
					objOut.put("result", GameResultCode.RET_SUCCESS);
				else
					objOut.put("result", GameResultCode.RET_FAILED);

				objOut.put("sResult", sResult);
				objOut.put("msg",
						objIn.getJSONObject("stResult").getString("sMessage"));
				objOut.put("qbopenkey", objIn.getString("sQBOpenKey"));
				objOut.put("expireIn", objIn.getInt("iExpireIn"));

				refreshTokenCallback(objOut.toString());
				break;
			case REQUEST_TYPE_CHECK_AUTH_APP:
			case REQUEST_TYPE_CHECK_AUTH_APP_H5:
				objOut.put("h5Call", type == REQUEST_TYPE_CHECK_AUTH_APP_H5);
				sResult = objIn.getJSONObject("stResult").getInt("iResult");
				if (sResult == 0) {
					objOut.put("result", GameResultCode.RET_SUCCESS);
				} else {
					objOut.put("result", GameResultCode.RET_FAILED);
				}

				objOut.put("sResult", sResult);
				objOut.put("msg",
						objIn.getJSONObject("stResult").getString("sMessage"));
				// isAuth copies iAuthCurrentApp; checkAuthAppCallback acts only on 0 and 1.
				objOut.put("isAuth", objIn.getInt("iAuthCurrentApp"));

				checkAuthAppCallback(objOut.toString());
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns URLEncoder's form encoding into percent-encoding by making "*" into "%2A", "%7E" into
	 * "~" and "+" into "%20". For example, "a b*~" first encodes to "a+b*%7E" and ends as
	 * "a%20b%2A~". Returns "" if UTF-8 is unsupported.
	 */
	public static String encodeURL(String str) {
		String tempData = "";
		String rstData = "";
		try {
			tempData = URLEncoder.encode(str, "UTF-8");
			rstData = tempData.replace("*", "%2A").replace("%7E", "~")
					.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rstData;
	}

	// md5Str是secret
	public static String getSignedUrl(String data, String md5Str) {
		// Builds REAL_URL plus "/?reqsig=" and an HMAC-SHA1 signature. The base string is
		// "POST&%2F&" followed by the data encoded, prefixed with "data=" and encoded again, so
		// "=" becomes "%3D" and each "%" from the first pass becomes "%25". Returns null if any
		// step throws.
		try {
			data = encodeURL(data);
			data = "data=" + data;
			data = encodeURL(data);
			String urlStr = REAL_URL;
			URL url = new URL(urlStr);

			String postData = HTTP_METHOD + "&" + encodeURL(HTTP_PATH) + "&"
					+ data;
			// Only the secret is hashed; the "&" appended after it is part of the HMAC key.
			md5Str = Md5Utils.getMD5(md5Str);
			md5Str += "&";
			data = Base64.encodeToString(
					hmacSHA1Encrypt(postData.getBytes("UTF-8"), md5Str.getBytes("UTF-8")),
					Base64.NO_WRAP);
			// Base64 output can contain "+", "/" and "=", which encodeURL escapes for the query
			// string.
			data = encodeURL(data);
			String serverUrl = url + "/?reqsig=" + data;
			Log.d(TAG, "serverUrl:" + serverUrl);
			return serverUrl;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Posts on a new thread for each call and hands the reply to handleResponse or
	 * handlePostException on that thread, so native callbacks run off the UI thread. urlStr must
	 * use https, since the connection is cast to HttpsURLConnection.
	 */
	private void sendPostData(final String data, final byte type, final String urlStr) {
		new Thread() {
			public void run() {
				HttpsURLConnection httpsURLConnection = null;
				String exceptionStr = "";
				try {
					HostnameVerifier hostnameVerifier = new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							boolean hostnameVerifier = false;

							try {
								URI uri = new URI(REAL_URL);
								String domain = uri.getHost();
								if (domain.startsWith("www.")) {
									domain = domain.substring(4);
								}

								HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
								hostnameVerifier = hv.verify(domain, session);
								Log.d(TAG, "domain:" + domain + " hostnameVerifier:" + hostnameVerifier);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}

							return hostnameVerifier;
						}
					};

					URL url = new URL(urlStr);
					httpsURLConnection = (HttpsURLConnection) url.openConnection();
					httpsURLConnection.setHostnameVerifier(hostnameVerifier);
					httpsURLConnection.setRequestProperty("Q-UA",SmttServiceProxy.getInstance().getQUA());
					httpsURLConnection.setRequestProperty("Q-GUID",SmttServiceProxy.getInstance().getGUID());
					httpsURLConnection.setConnectTimeout(5000);
					httpsURLConnection.setDoInput(true);
					httpsURLConnection.setDoOutput(true);
					httpsURLConnection.setRequestMethod("POST");
					httpsURLConnection.setUseCaches(false);
					httpsURLConnection.connect();

					OutputStream outputStream = httpsURLConnection.getOutputStream();
					// The body is the raw envelope JSON, not the "data=" form that was signed.
					outputStream.write(data.getBytes("UTF-8"));

					int response = httpsURLConnection.getResponseCode();
					// Only HTTP 200 is parsed; any other status is reported with the status code
					// as result.
					if (response == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = httpsURLConnection.getInputStream();
						handleResponse(inputStream, type);
					} else {
						handlePostException(response, "response error", type);
					}

					httpsURLConnection.disconnect();
					// Returning here leaves the fallback below for the exception paths only.
					return;
				} catch (MalformedURLException e) {
					exceptionStr = e.toString();
					e.printStackTrace();
				} catch (IOException e) {
					exceptionStr = e.toString();
					e.printStackTrace();
				}

				if (httpsURLConnection != null)
					httpsURLConnection.disconnect();

				// Connection and I/O failures reach the caller as RET_CONNECT_SERVER_FAIL, with
				// the exception text as msg.
				handlePostException(GameResultCode.RET_CONNECT_SERVER_FAIL, exceptionStr, type);
			}
		}.start();
	}

	/**
	 * HMAC-SHA1 over data with the given raw key bytes; getSignedUrl Base64-encodes the 20-byte
	 * result.
	 */
	public static byte[] hmacSHA1Encrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
		final String HMAC_SHA1 = "HmacSHA1";

		SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1);
		Mac mac = Mac.getInstance(HMAC_SHA1);
		mac.init(signingKey);
		return mac.doFinal(data);
	}
}
