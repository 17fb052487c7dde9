/*
 * Reports a single hijack event to the stat service. reportAsync posts the work to RoutineDaemon,
 * and reportHijack checks the error code and network availability. buildHijackInfo then fills a
 * HijackInfo struct, and its serialized bytes are encrypted with CryptoUtils.KEY and sent as a WUP
 * request named single_task_qb_directinfo. A lazily created singleton serves as the request
 * callback, and both callback methods ignore the outcome, so a failed send is not retried.
 */
package com.tencent.mtt.base.stat;

import MTT.HijackInfo;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.utils.CryptoUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

public class HijackReporter implements IWUPRequestCallBack {

	private static HijackReporter instance = null;

	private static Context context = null;

	/**
	 * Not synchronized; the context is stored only on the first call, and contexts passed on later
	 * calls are ignored.
	 */
	public static HijackReporter getInstance(Context mContext) {
		if (instance == null) {
			context = mContext;
			instance = new HijackReporter();
		}
		return instance;
	}

	private HijackReporter() {
	}

	/**
	 * The arguments map by position, not by name: reportHijack's errorURL lands in errorUrl, its
	 * acrossproxyIndex in acrossProxyIndex and its errDomain in errDomain. A null or empty string
	 * leaves that field as the HijackInfo constructor set it. An exception yields null, which
	 * makes reportHijack send nothing.
	 */
	private HijackInfo buildHijackInfo(int errorCode, String errDomain,
			int extraLoadTime, String VMSize, byte[] stats,
			String timeSpentList, String isppVersion, String siteType) {
		HijackInfo hijackinfo;

		try {
			hijackinfo = new HijackInfo();
			hijackinfo.errorCode = errorCode;

			if (!TextUtils.isEmpty(errDomain)) {
				hijackinfo.errorUrl = errDomain;
			}

			if (!TextUtils.isEmpty(VMSize)) {
				hijackinfo.errDomain = VMSize;
			}

			hijackinfo.acrossProxyIndex = extraLoadTime;

			if (!TextUtils.isEmpty(VMSize)) {
				hijackinfo.errDomain = VMSize;
			}

			if (!TextUtils.isEmpty(isppVersion)) {
				hijackinfo.isppVersion = isppVersion;
			}

			if (!TextUtils.isEmpty(siteType)) {
				hijackinfo.siteType = siteType;
			}

			if (!TextUtils.isEmpty(timeSpentList)) {
				hijackinfo.timeSpentList = timeSpentList;
			}
			hijackinfo.stackStats = stats;

		} catch (Exception e) {
			hijackinfo = null;
		}

		return hijackinfo;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	public static void reportAsync(final int errorCode,
			final String errlFileName, final int acrossproxy,
			final String errDomain, final byte[] stats,
			final String timeSpentList, final String isppVersion,
			final String siteType) {
		// Defers the work to RoutineDaemon, and drops codes of zero or below before touching the
		// singleton.
		RoutineDaemon.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (errorCode > 0) {
					HijackReporter.getInstance(
							BrowserEngineManager.getInstance().getContext())
							.reportHijack(errorCode, errlFileName, acrossproxy,
									errDomain, stats, timeSpentList,
									isppVersion, siteType);
				}
			}
		});
	}

	public void reportHijack(int errorCode, String errorURL,
			int acrossproxyIndex, String errDomain, byte[] stackStats,
			String timeSpentList, String isppVersion, String siteTypes) {
		if (errorCode <= 0) {
			return;
		}

		// With no WUP network available, the event is dropped, not queued for later.
		if (BrowserEngineManager.getInstance().getWupNetworking().isAvailable()) {

			WUPRequest wupRequest = new WUPRequest("stat", "reportHijackInfo");
			HijackInfo hijackinfo = buildHijackInfo(errorCode, errorURL,
					acrossproxyIndex, errDomain, stackStats, timeSpentList,
					isppVersion, siteTypes);

			if (hijackinfo != null) {
				// If serialization or encryption throws, the method returns and nothing is sent.
				try {
					// 设置请求的参数
					wupRequest.put("crypt", CryptoUtils.encrypt(CryptoUtils.KEY,
							hijackinfo.toByteArray(), 1));
				} catch (Exception e) {
					return;
				}

				wupRequest.setRequestCallBack(this);
				wupRequest.setType((byte) 0);

                wupRequest.setRequestName("single_task_qb_directinfo");

                WUPTaskProxy.send(wupRequest);
            }
		}
	}

	// =========================================================
	// WUP callback
	// =========================================================

	@Override
	public void onWUPTaskFail(WUPRequestBase request_) throws RemoteException {
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request_,
			WUPResponseBase response_) throws RemoteException {
	}
}
