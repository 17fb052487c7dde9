/*
 * Carries one payment from launch to result for either a page script callback or a runtime
 * ValueCallback. pay launches checkout directly with APMidasPayAPI in the main process, or
 * otherwise serializes the same user fields to JSON and hands them to SmttServiceProxy.
 * MidasPayCallBack takes the API's response object and payCallBack parses a JSON result string;
 * both map the outcome to a GameResultCode JSON object and pass it to sendCallBack. Request fields
 * are read from the static GameUserPayInfoForMidas at launch, so they must be filled in before
 * pay.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.smtt.gameplayer.GamePlayerStatistics;
import com.tencent.smtt.gameplayer.GameResultCode;
import com.tencent.smtt.gameplayer.ThreadUtils;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePayToMdiasBridge implements IAPMidasPayCallBack {
	
	private Context mContext = null;
	private String env = "release";

	/**
	 * 游戏支付对象
	 */
	private QBPay mPay = null;
	
	/**
	 * Script expression that sendCallBack wraps and invokes with the result JSON through the
	 * WebView.
	 */
	private String mH5Callback = null;
    private ValueCallback<JSONObject> mRuntimeCallback = null;
    /**
     * When true, results go to the script callback even if a ValueCallback is set.
     */
    private boolean mH5Call = false;
    
    private WebView mWebView = null;

    public GamePayToMdiasBridge(Context context,WebView webView,String h5Callback,ValueCallback<JSONObject> callback,boolean h5Call) {
    	mContext = context;
    	mWebView = webView;
    	mH5Callback = h5Callback;
    	mRuntimeCallback = callback;
    	mH5Call = h5Call;
    }

    /**
     * 拉起米大师支付页面
     */
    public void pay(){
        if(ProcessUtils.isMainProcess()){
            payOnMainProcess();
        }else{
            payOnX5GameProcess();
        }
    }

    private void payOnMainProcess(){
        // mContext must be an Activity here, since it is cast for both init and launchPay.
        APMidasPayAPI.init((Activity)mContext);
        APMidasPayAPI.setEnv(GameUserPayInfoForMidas.env);
        APMidasPayAPI.setLogEnable(true);
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        request.offerId = GameUserPayInfoForMidas.mOfferId;                    //米大师对应用分配的支付id
        request.openId = GameUserPayInfoForMidas.mOpenId;//用户id
        request.openKey = GameUserPayInfoForMidas.mOpenKey;
        request.sessionId = GameUserPayInfoForMidas.mSessionId;                 //登陆态
        request.sessionType = GameUserPayInfoForMidas.mSessionType;

        request.zoneId = GameUserPayInfoForMidas.mZoneId;
        request.pf = GameUserPayInfoForMidas.mPf;
        request.pfKey = GameUserPayInfoForMidas.mPfKey;
        request.acctType = "common";
        request.goodsTokenUrl = GameUserPayInfoForMidas.mGoodsUrl;
        request.tokenType = 1;
        request.isCanChange = false;

        Log.d("GamePay","GamePayToMidas.url:"+GameUserPayInfoForMidas.mGoodsUrl);
        Log.d("GamePay","GamePayToMidas.openid:"+GameUserPayInfoForMidas.mOpenId);
        Log.d("GamePay","GamePayToMidas.mSessionType:"+GameUserPayInfoForMidas.mSessionType);
        Log.d("GamePay","GamePayToMidas.mZoneId:"+GameUserPayInfoForMidas.mZoneId);
        Log.d("GamePay","GamePayToMidas.mPf:"+GameUserPayInfoForMidas.mPf);


        /**
         * 启动支付
         */
        APMidasPayAPI.launchPay((Activity)mContext, request, this);
    }

    /**
     * Outside the main process no Activity-based API call is made; the checkout is requested
     * through SmttServiceProxy with the fields as one JSON string.
     */
    private void payOnX5GameProcess(){
        JSONObject json = new JSONObject();
        try {
            json.put("env", GameUserPayInfoForMidas.env);
            json.put("offerId", GameUserPayInfoForMidas.mOfferId);                    //米大师对应appid
            json.put("openId", GameUserPayInfoForMidas.mOpenId);//用户id
            json.put("openKey", GameUserPayInfoForMidas.mOpenKey);
            json.put("sessionId", GameUserPayInfoForMidas.mSessionId);                 //登陆态
            json.put("sessionType", GameUserPayInfoForMidas.mSessionType);
            json.put("zoneId", GameUserPayInfoForMidas.mZoneId);
            json.put("pf", GameUserPayInfoForMidas.mPf);
            json.put("pfKey", GameUserPayInfoForMidas.mPfKey);
            json.put("goodsTokenUrl", GameUserPayInfoForMidas.mGoodsUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SmttServiceProxy.getInstance().pay(json.toString());
        //写日志
        GamePlayerStatistics.gameQualityStatistics(null,null,"9","2","");

    }

    public void payCallBack(String paramString){
        Log.d("MidasPay","payCallBack");

        try {
            JSONObject jsonobj = new JSONObject();
            JSONObject jsonCallBack = new JSONObject(paramString);
            // getInt throws when "result" or "realSaveNum" is missing or not numeric; the catch
            // below then swallows it, so no callback is sent.
            int sResult = jsonCallBack.getInt("result");
            int sSaveNum = jsonCallBack.getInt("realSaveNum");

            // Maps 0 to success, 2 to user cancel, -3 to relogin and any other value to failure;
            // for example result 5 becomes RET_FAILED with "pay failed".
            if (sResult == 0) {
                jsonobj.put("result", GameResultCode.RET_SUCCESS);
                jsonobj.put("msg", "sucess");

                //写日志
                GamePlayerStatistics.gameQualityStatistics(null,null,"9","0","");

            } else if (sResult == 2) {
                jsonobj.put("result", GameResultCode.RET_CANCEL);
                jsonobj.put("msg", "user cancel");

                //写日志
                GamePlayerStatistics.gameQualityStatistics(null,null,"9","1","0");

            } else if (sResult == -3) {//需要重新登录
                jsonobj.put("result", GameResultCode.RET_NEED_RELOGIN);
                jsonobj.put("msg", "need relogin");
                //写日志
                GamePlayerStatistics.gameQualityStatistics(null,null,"9","1","sResult:"+String.valueOf(sResult));

            } else {
                jsonobj.put("result", GameResultCode.RET_FAILED);
                jsonobj.put("msg", "pay failed");
                //写日志
                GamePlayerStatistics.gameQualityStatistics(null,null,"9","1","sResult:"+String.valueOf(sResult));

            }
            // realSaveNum is copied through unchanged for every outcome.
            jsonobj.put("realSaveNum", sSaveNum);
            sendCallBack(jsonobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Response to launchPay on the main-process path: resultCode 0 is success, 2 is cancel and
     * anything else failure, with no relogin case; a toast naming the outcome is shown before the
     * JSON is sent.
     */
    @Override
    public void MidasPayCallBack(APMidasResponse resp) {

        Log.d("MidasPay","resultCode:"+resp.resultCode);
        Log.d("MidasPay","resultMsg:"+resp.resultMsg);
        Log.d("MidasPay","realSaveNum:"+resp.realSaveNum);
        Log.d("MidasPay","payChannel:"+resp.payChannel);
        Log.d("MidasPay","payState:"+resp.payState);
        Log.d("MidasPay","provideState:"+resp.provideState);

        JSONObject json = null;
        String mToastStr = null;
        try {
            json = new JSONObject();
            if (resp.resultCode == 0) {
                json.put("result", GameResultCode.RET_SUCCESS);
                json.put("msg", "sucess");


                mToastStr = new String("支付成功");

            } else if (resp.resultCode == 2) {
                json.put("result", GameResultCode.RET_CANCEL);
                json.put("msg", "user cancel");

                mToastStr = new String("取消支付");
            } else {
                json.put("result", GameResultCode.RET_FAILED);
                json.put("msg", "pay failed");

                mToastStr = new String("支付失败");
            }
           	json.put("realSaveNum", resp.realSaveNum);
			Toast.makeText(mContext,mToastStr,Toast.LENGTH_SHORT).show();

            sendCallBack(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends GamePayProxy.MSG_PAY_NEED_LOGIN with the same routing as sendCallBack, building the
     * message itself, then clears both callbacks.
     */
    public void MidasPayNeedLogin() {
    	//pay引导登录回调
    	Log.d("GamePay","NeedLogin");
    	JSONObject json = new JSONObject();
    	try {
    		json.put("result", GamePayProxy.MSG_PAY_NEED_LOGIN);
    		json.put("msg", "need login");

    		if(mRuntimeCallback != null && mH5Call == false)
	        {
	            mRuntimeCallback.onReceiveValue(json);
	        }
	        else
	        {
	            // Example: mH5Callback "function(r){}" gives
	            // "javascript:(function(r){}).call(this, {...})", which the WebView runs as
	            // script.
	            final String url = "javascript:(" + mH5Callback + ").call(this, " + json.toString() + ")";
	            ThreadUtils.runOnUiThread(new Runnable() {
					
					public void run() {
						if(mWebView!=null){
							Log.d("GameEngine", "QBPay.queryAccountCoinCallback url:" + url);
							mWebView.loadUrl(url);
						}
					}
				});
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	mRuntimeCallback = null;
    	mH5Callback = null;
    }
    
    /**
     * Goes to mRuntimeCallback when it is set and mH5Call is false; otherwise mH5Callback is
     * wrapped as a script call and loaded into mWebView.
     */
    public void sendCallBack(JSONObject jsonobj) {
        Log.d("MidasPay", "MidasPayCallBack:" +jsonobj.toString());
        
        if(mRuntimeCallback != null && mH5Call == false){
        	mRuntimeCallback.onReceiveValue(jsonobj);
		}else {
			final String url = "javascript:("+mH5Callback+").call(this, "+jsonobj.toString()+")";
			Log.d("MidasPay", "MidasPayCallBack:" + url);
			
			// The load is posted to the UI thread; if mWebView is null when it runs, the result is
			// dropped.
			ThreadUtils.runOnUiThread(new Runnable() {
				
				public void run() {
					if(mWebView!=null){
						Log.d("GameEngine", "MidasPayCallBack url:" + url);
						mWebView.loadUrl(url);
					}
				}
			});
		}
		
		// Clearing both callbacks means each bridge delivers to its caller once.
		mRuntimeCallback = null;
        mH5Callback = null;
	}
}
