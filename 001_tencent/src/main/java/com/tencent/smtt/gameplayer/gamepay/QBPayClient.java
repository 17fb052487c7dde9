/*
 * Sends a payment request to a bound service through a Messenger and routes the service's reply
 * back to the game. doBindService starts and binds the service, and onServiceConnected then builds
 * both messengers, sets mIsBind and calls pay. pay packs the static fields of
 * GameUserPayInfoForMidas into a JSON string under the key "json". Replies with MSG_PAY_CALLBACK
 * reach mHandler, which passes the JSON to payCallBack. payCallBack adds a message, shows a toast
 * and hands the result either to the runtime ValueCallback or to the page's JavaScript callback.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.smtt.gameplayer.ThreadUtils;
import com.tencent.smtt.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class QBPayClient {
	private static String TAG = "QBPayClient";
	private final static String ACTION = "com.tencent.mtt.service.ACTION_PAY";

	private final static int MSG_PAY = 1000;
	private final static int MSG_PAY_CALLBACK = 1001;

	private Context mContext = null;
	private Messenger mClientMessenger = null;
	private Messenger mServiceMessenger = null;
	private boolean mIsBind = false;
	private WebView mWebView = null;
	// 调用游戏webview提供的支付结果回调函数名
	private String mH5Callback = null;
	// 调用游戏as提供的支付结果回调函数名
	private ValueCallback<JSONObject> mRuntimeCallback = null;
	// 支付被web发起，还是被as发起
	private boolean mH5Call = false;

	QBPayClient(Context context, WebView wv, String h5Callback,
			ValueCallback<JSONObject> runtimeCallback, boolean h5Call) {
		mContext = context;
		mWebView = wv;
		mH5Callback = h5Callback;
		mRuntimeCallback = runtimeCallback;
		mH5Call = h5Call;
	}

	public void pay() {
		Log.d(TAG, "pay");
		// Does nothing until onServiceConnected has set the flag and both messengers, so a call
		// before binding finishes sends nothing; the connection itself triggers the first pay.
		if (mIsBind) {
			// 拼装json字串，传递给支付服务。
			JSONObject sendJson = new JSONObject();
			try {
				sendJson.put("offerId", GameUserPayInfoForMidas.mOfferId);
				sendJson.put("openId", GameUserPayInfoForMidas.mOpenId);
				sendJson.put("openKey", GameUserPayInfoForMidas.mOpenKey);
				sendJson.put("sessionId", GameUserPayInfoForMidas.mSessionId);
				sendJson.put("sessionType", GameUserPayInfoForMidas.mSessionType);
				sendJson.put("zoneId", GameUserPayInfoForMidas.mZoneId);
				sendJson.put("pf", GameUserPayInfoForMidas.mPf);
				sendJson.put("pfKey", GameUserPayInfoForMidas.mPfKey);
				sendJson.put("goodsTokenUrl", GameUserPayInfoForMidas.mGoodsUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String sendStr = sendJson.toString();

			Bundle bundle = new Bundle();
			bundle.putString("json", sendStr);
			Message msg = Message.obtain(null, MSG_PAY, bundle);
			// The reply messenger wraps mHandler, so the service's answer is delivered to
			// handleMessage on the looper of the thread that created this client.
			msg.replyTo = mServiceMessenger;
			try {
				mClientMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void payCallBack(String jsonStr) {
		Log.d(TAG, "payCallBack");
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int payResult = -1;
			payResult = jsonObj.getInt("result");
			String toastStr = null;

			// Result 0 is success, 2 is a user cancel and every other value is a failure; a
			// missing or non-numeric result throws JSONException, so no toast or callback happens.
			if (payResult == 0) {
				jsonObj.put("msg", "sucess");
				toastStr = new String("支付成功");
			} else if (payResult == 2) {
				jsonObj.put("msg", "user cancel");
				toastStr = new String("取消支付");
			} else {
				jsonObj.put("msg", "pay failed");
				toastStr = new String("支付失败");
			}
			Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();

			// 调用游戏提供的callback函数
			if (mRuntimeCallback != null && !mH5Call) {
				mRuntimeCallback.onReceiveValue(jsonObj);
			} else {
				final String url = "javascript:(" + mH5Callback
						+ ").call(this, " + jsonObj.toString() + ")";
				Log.d(TAG, "MidasPayCallBack:" + url);
				// loadUrl is posted to the UI thread and is skipped when no WebView was supplied.
				ThreadUtils.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mWebView != null) {
							Log.d("GameEngine", "MidasPayCallBack url:" + url);
							mWebView.loadUrl(url);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_CALLBACK:
				Bundle bundle = (Bundle) msg.obj;
				String jsonStr = bundle.getString("json");
				payCallBack(jsonStr);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			mIsBind = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			mClientMessenger = new Messenger(service);
			mServiceMessenger = new Messenger(mHandler);

			mIsBind = true;
			pay();
		}
	};

	public void doBindService() {
		Log.d(TAG, "doBindService");
		Intent intent = new Intent(ACTION);
		intent.setPackage(ProcessUtils.MTT_MAIN_PROCESS_NAME);
		mContext.startService(intent);
		mContext.bindService(intent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void unBindService() {
		Log.d(TAG, "unBindService");
		mContext.unbindService(mServiceConnection);
	}
}
