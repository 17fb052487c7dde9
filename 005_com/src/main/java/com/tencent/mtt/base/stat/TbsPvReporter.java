/*
 * Uploads the strings collected by StatQueue as one encrypted TbsPvStat tagged with the device id.
 * report flushes the queue's pending items and builds a stat/tbsinfo request from the saved items.
 * It sends that request inside a multi_task_tbs_directinfo batch and then clears the queue's
 * storage. The singleton reads the device id once, when first created, and acts as a callback
 * whose methods ignore the result.
 */
package com.tencent.mtt.base.stat;

import MTT.TbsPvStat;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.utils.CryptoUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.base.wup.MultiWUPRequest;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;

import java.util.ArrayList;

public class TbsPvReporter implements IWUPRequestCallBack {

	private static TbsPvReporter instance = null;

	private static Context context = null;
	
	private static String deviceId = "";

	public static TbsPvReporter getInstance(Context context_) {
		if (instance == null) {
			context = context_;
		    // getDeviceId needs the phone state permission; without it, Android throws a
		    // SecurityException and no instance is stored.
		    TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    deviceId = mngr.getDeviceId();
			instance = new TbsPvReporter();
		}
		return instance;
	}

	private TbsPvReporter() {
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	public ArrayList<WUPRequest> buildRequests() {
		ArrayList<WUPRequest> list = new ArrayList<WUPRequest>();

		// force flush pending items
		StatQueue.getInstance(context).flushPending();

		// The flush above writes in-memory items to the file and moves them into the saved list,
		// so they are included here.
		ArrayList<String> items = StatQueue.getInstance(context)
				.getSavedItems();

		// Returns null when nothing is saved; otherwise a one-element list whose element is null
		// if the request could not be built.
		if (items == null || items.size() == 0) {
			list = null;
		} else {
			WUPRequest requestPV = buildRequest(items);
			list.add(requestPV);
		}

		return list;
	}

	public TbsPvStat buildPvStat(ArrayList<String> list) {
		TbsPvStat statData = null;

		try {
			statData = new TbsPvStat();
			statData.deviceId = deviceId;
			// The items are copied, so clearing the queue afterwards does not change this stat.
			statData.items = new ArrayList<String>(list);
			for (int i = 0; i < statData.items.size(); i++) {
			}

		} catch (Exception e) {
			statData = null;
		}

		return statData;
	}

	private WUPRequest buildRequest(ArrayList<String> list) {
		WUPRequest wupRequest = new WUPRequest("stat", "tbsinfo");
		TbsPvStat statData = buildPvStat(list);

		// A null stat or an encryption failure yields null, which report skips.
		if (statData != null) {
			try {

				// 设置请求的参数
				wupRequest.put("crypt",
						CryptoUtils.encrypt(CryptoUtils.KEY, statData.toByteArray(), 1));

			} catch (Exception e) {
				return null;
			}
			wupRequest.setRequestCallBack(this);
			wupRequest.setType((byte) 0);
		} else {
			wupRequest = null;
		}

		return wupRequest;
	}

	/**
	 * Storage is cleared only when a request was built and handed to the sender, and it does
	 * not wait for the send result.
	 */
	public void report() {
		MultiWUPRequest mReq = new MultiWUPRequest();

		if (BrowserEngineManager.getInstance().getWupNetworking().isAvailable()) {
			ArrayList<WUPRequest> list = buildRequests();
			boolean added = false;

			if (list != null) {
				for (WUPRequest request : list) {
					if (request != null) {
						mReq.addRequest(request);
						added = true;
					}
				}
			}

			mReq.setRequestName("multi_task_tbs_directinfo");

            WUPTaskProxy.send(mReq);

			if (added) {
				StatQueue.getInstance(context).clearStorage();
			}
		}
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) throws RemoteException {
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
			throws RemoteException {
	}

}
