/*
 * Requests native search tips from the server over WUP and delivers the response to browser
 * settings on the main thread. requestNativeTips builds a request with the keyword, the engine id
 * and a user-info block, and binds the engine id to the request. On success, the bound id and the
 * response are posted through the main-looper handler, which passes them to onTipsResponse.
 */
package com.tencent.mtt.browser.setting.prefs;

import MTT.BrokerUserInfo;
import MTT.NativeTipsReq;
import MTT.NativeTipsRsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.common.http.Apn;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class NativeTipsFetcher implements IWUPRequestCallBack {
	
	/**
	 * The handler is bound to the main looper, so onTipsResponse runs on the UI thread whatever
	 * thread the WUP callback uses.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 9999:
				// The "url" bundle entry holds whatever was bound to the request, which
				// requestNativeTips sets to the engine id.
				BrowserEngineManager.getInstance().getBrowserSettings().onTipsResponse(((NativeTipsRsp) msg.obj), msg.getData().getString("url"));
				break;
			case 1:
				NativeTipsRsp t = new NativeTipsRsp();
				t.type = 1;
				t.status = 0;
				t.text = "asdasd";
				t.buttonText = "打开";
				sendResult( (String)msg.obj, t);
				break;
			default:
				break;
			}
		}
		
	};
	
	public void requestNativeTips(String keyword, String engineid  ) {
		WUPRequest request = new WUPRequest("adsense",
				"getNativeInfo", this);
		request.put("stReq", buildRequest(keyword, engineid));
		// Binding the engine id lets the success callback recover it without keeping extra state.
		request.setBindObject(engineid);
		WUPTaskProxy.send(request);
	}
	
	private NativeTipsReq buildRequest(String keyword, String engineid) {

		NativeTipsReq re = new NativeTipsReq();
		re.engineId = engineid;
		re.keyword = keyword;
		 
		re.userInfo = buildUserInfo();
		return re;
	}

	private BrokerUserInfo buildUserInfo() {

		BrokerUserInfo ui = new BrokerUserInfo();
		// Fields are filled in order; if any lookup throws, the remaining fields keep their
		// defaults and the partly filled object is still sent.
		try {
			ui.guid = BrowserEngineManager.getInstance().getWupNetworking()
					.getGuid();
			ui.versionName = AppInfoUtils.getVersionName();
			ui.versionCode = AppInfoUtils.getVersionCode();
			ui.deviceId = DeviceUtils.getDeviceId();
			// A null device id is replaced with an empty string before sending.
			if (ui.deviceId == null) {
				ui.deviceId = "";
			}
			ui.channel = AppInfoUtils.getChannel(); // 渠道号

			ui.tablet = DeviceUtils.isPad() ? (byte) 1 : (byte) 0;

			ui.apnName = Apn.getApnName(Apn.getApnTypeS());
		} catch (Exception e) {

		}

		return ui;
	}
	  
	/**
	 * Posting rather than calling directly moves delivery onto the handler's thread.
	 */
	void sendResult(String url, NativeTipsRsp  rsp)
	{
		Message msg  = new  Message();
		Bundle b = new Bundle();
		b.putString("url", url);
		msg.what = 9999;
		msg.obj = rsp;
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	@Override
	public IBinder asBinder() {
		return null;
	}

	/**
	 * Failures are dropped, so no tips are delivered.
	 */
	@Override
	public void onWUPTaskFail(WUPRequestBase request) throws RemoteException {
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request,
			WUPResponseBase response) throws RemoteException {
		// instanceof also rejects a missing stResp, so a null or unexpected payload delivers
		// nothing.
		if (response.get("stResp") instanceof NativeTipsRsp) {			
			sendResult( (String) request.getBindObject(),(NativeTipsRsp) response.get("stResp") );
		}
	}

}
