/*
 * Forwards each ISmttServiceInvoker query and report to one SmttService kept in a field, and
 * returns the service's answer unchanged. setSmttService must first succeed with a non-null
 * service, because every forwarding method reads the field through getSmttService without a null
 * check; calling one earlier raises NullPointerException. The account, order, sharing, shortcut
 * and page-report methods have empty bodies, and three boolean queries return false, so those
 * calls never reach the service. Nothing is caught anywhere, so whatever the service throws,
 * RemoteException included, passes straight to the caller.
 */
package com.tencent.smtt.webkit.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.service.ISmttServiceCallBack;
import com.tencent.smtt.service.SmttService;

import java.util.List;
import java.util.Map;

/**
 * The only state is the service reference, so calling setSmttService again with another non-null
 * service redirects every later forwarded call to it.
 */
public class RemoteSmttServiceInvoker implements ISmttServiceInvoker{

	/**
	 * Starts null and is written only by setSmttService, so it stays null until that method has
	 * run at least once.
	 */
	private SmttService mRemoteSmttService = null;
	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#setSmttService(com.tencent.smtt.service.SmttService)
	 */
	@Override
	public void setSmttService(SmttService smttService)
			throws SmttServiceProxy.SmttServiceIsNullException {
		// The assignment comes before the null check, so a null argument replaces any earlier
		// service before the exception is thrown; afterwards every forwarding method fails with
		// NullPointerException until a non-null service is set again.
		mRemoteSmttService = smttService;
		// Throwing lets the caller learn at setup time that no service is available, rather than
		// on the first forwarded call.
		if(null == mRemoteSmttService) 
			throw new SmttServiceProxy.SmttServiceIsNullException();
	}

	/**
	 * Every forwarding method reads the service only through this accessor, so it is the single
	 * place where the lookup happens.
	 */
	private SmttService getSmttService(){
		// Returns the field exactly as stored, which is null before a successful setSmttService or
		// after one made with null.
		return mRemoteSmttService;
	}
	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isStatReportPage(java.lang.String)
	 */
	@Override
	public boolean isStatReportPage(String url) throws NullPointerException,
			RemoteException {
		// The declared NullPointerException is the one raised here when no service has been set;
		// url is passed as given, null included, with no validation in this class.
		return getSmttService().isStatReportPage(url);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getLbsHeaders(java.lang.String)
	 */
	@Override
	public Map getLbsHeaders(String url) throws RemoteException {
		// The raw Map comes back exactly as the service returns it; this method neither copies nor
		// filters it.
		return getSmttService().getLbsHeaders(url);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getQProxyUsingFlag(java.lang.String, boolean)
	 */
	@Override
	public byte getQProxyUsingFlag(String url, boolean flag)
			throws RemoteException {
		// Both arguments are forwarded in their original order, and the byte result is returned
		// without being interpreted here, so its meaning is defined only by the service.
		return getSmttService().getQProxyUsingFlag(url, flag);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#checkUrlInDirectList(java.lang.String)
	 */
	@Override
	public byte checkUrlInDirectList(String url) throws RemoteException {
		// As with getQProxyUsingFlag, the byte answer passes through untouched; callers compare it
		// against whatever values the service defines.
		return getSmttService().checkUrlInDirectList(url);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getQProxyAddressInStringFormat(int)
	 */
	@Override
	public String getQProxyAddressInStringFormat(int networkType)
			throws RemoteException {
		// networkType is forwarded with no range check, so any int, including negative values,
		// reaches the service.
		return getSmttService().getQProxyAddressInStringFormat(networkType);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getQAuth()
	 */
	@Override
	public String getQAuth() throws RemoteException {
		// Makes one service call per invocation; nothing is cached, so repeated calls may return
		// different strings if the service's value changes.
		return getSmttService().getQAuth();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getQUA(boolean, java.lang.String, java.lang.String)
	 */
	@Override
	public String getQUA(boolean flag, String sdkVer, String coreVer)
			throws RemoteException {
		// sdkVer and coreVer are both Strings, so swapping them here would still compile but send
		// the versions in the wrong slots; the order must match the service method's parameters.
		return getSmttService().getQUA(flag, sdkVer, coreVer);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getDeviceName()
	 */
	@Override
	public String getDeviceName() throws RemoteException {
		// This device getter and the ones that follow each make a fresh service call; no value is
		// stored in this class between calls.
		return getSmttService().getDeviceName();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getDevicePlatform()
	 */
	@Override
	public String getDevicePlatform() throws RemoteException {
		// Returned unchanged, null included, if the service gives null.
		return getSmttService().getDevicePlatform();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getDeviceVersion()
	 */
	@Override
	public String getDeviceVersion() throws RemoteException {
		// Same pass-through as the other device getters; no formatting is applied here.
		return getSmttService().getDeviceVersion();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getBrowserVersion()
	 */
	@Override
	public String getBrowserVersion() throws RemoteException {
		// The version string is whatever the service reports; this class adds no prefix or
		// default.
		return getSmttService().getBrowserVersion();
	}
	
	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getBrowserBuildId()
	 */
	@Override
	public String getBrowserBuildId() throws RemoteException {
		// Forwarded with no arguments; the result is not cached.
		return getSmttService().getBrowserBuildId();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getFirstStartDownloadYYBTips()
	 */
	@Override
	public boolean getFirstStartDownloadYYBTips() throws RemoteException {
		// Each of these boolean flags is read from the service on every call, so a change on the
		// service side shows up at the next call.
		return getSmttService().getFirstStartDownloadYYBTips();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getOpenWifiProxyEnable()
	 */
	@Override
	public boolean getOpenWifiProxyEnable() throws RemoteException {
		// Pass-through flag; there is no local fallback if the service throws.
		return getSmttService().getOpenWifiProxyEnable();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getQProxyForLocalhostDNS()
	 */
	@Override
	public boolean getQProxyForLocalhostDNS() throws RemoteException {
		// Pass-through flag read fresh from the service on every call.
		return getSmttService().getQProxyForLocalhostDNS();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getGUID()
	 */
	@Override
	public String getGUID() throws RemoteException {
		// Identity strings are fetched on each call and never stored by this invoker.
		return getSmttService().getGUID();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getLC()
	 */
	@Override
	public String getLC() throws RemoteException {
		// Returned exactly as the service supplies it.
		return getSmttService().getLC();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getMd5GUID()
	 */
	@Override
	public String getMd5GUID() throws RemoteException {
		// This class does no hashing itself; whatever value the service computes is returned
		// unchanged.
		return getSmttService().getMd5GUID();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isNeedQHead(java.lang.String)
	 */
	@Override
	public boolean isNeedQHead(String url) throws RemoteException {
		// url is forwarded as is; the yes or no decision is made entirely by the service.
		return getSmttService().isNeedQHead(url);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getLoginUserInfo()
	 */
	@Override
	public String[] getLoginUserInfo() throws RemoteException {
		// The array reference the service returns is handed straight back; this method makes no
		// copy.
		return getSmttService().getLoginUserInfo();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getIPListForWupAndQProxy()
	 */
	@Override
	public String getIPListForWupAndQProxy() throws RemoteException {
		// Returned unchanged; any splitting or parsing of the list is left to the caller.
		return getSmttService().getIPListForWupAndQProxy();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getWhiteListInfo()
	 */
	@Override
	public String getWhiteListInfo() throws RemoteException {
		// Pass-through string; there is no local default if the service returns null.
		return getSmttService().getWhiteListInfo();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#setWupAddressByForce(java.lang.String)
	 */
	@Override
	public void setWupAddressByForce(String url) throws RemoteException {
		// There is no return value, so the only sign of failure the caller sees is an exception
		// from the service.
		getSmttService().setWupAddressByForce(url);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isAllowQHead()
	 */
	@Override
	public boolean isAllowQHead() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().isAllowQHead();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isX5ProxySupportWebP()
	 */
	@Override
	public boolean isX5ProxySupportWebP() throws RemoteException {
		// Each of these capability flags is a separate service call; none of them are combined or
		// cached here.
		return getSmttService().isX5ProxySupportWebP();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isX5ProxySupportReadMode()
	 */
	@Override
	public boolean isX5ProxySupportReadMode() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().isX5ProxySupportReadMode();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isX5ProxyRequestEncrypted()
	 */
	@Override
	public boolean isX5ProxyRequestEncrypted() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().isX5ProxyRequestEncrypted();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#convertGetToPostLevel()
	 */
	@Override
	public int convertGetToPostLevel() throws RemoteException {
		// This getter, setConvertGetToPostLevel and convertGetToPostLevelHttpHeaderControlled are
		// independent service calls; this class keeps no copy of the level, so the getter shows
		// whatever the service currently holds.
		return getSmttService().convertGetToPostLevel();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#canUseDynamicCanvasGpu()
	 */
	@Override
	public boolean canUseDynamicCanvasGpu() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().canUseDynamicCanvasGpu();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getCustomImageQuality()
	 */
	@Override
	public int getCustomImageQuality() throws RemoteException {
		// The int is returned without range checking or clamping.
		return getSmttService().getCustomImageQuality();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getSecurityLevel(java.lang.String)
	 */
	@Override
	public Bundle getSecurityLevel(String url) throws RemoteException {
		// The Bundle comes back as the service returns it; reading its keys is up to the caller.
		return getSmttService().getSecurityLevel(url);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isCallMode()
	 */
	@Override
	public boolean isCallMode() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().isCallMode();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isPluginSupported(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isPluginSupported(String pageUrl, String videoUrl,
			String mtype) throws RemoteException {
		// The three Strings go in the order pageUrl, videoUrl, mtype; because they share a type,
		// misordering them would not be caught by the compiler.
		return getSmttService().isPluginSupported(pageUrl, videoUrl, mtype);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#shouldOverrideStandardPlay(java.lang.String)
	 */
	@Override
	public boolean shouldOverrideStandardPlay(String pageUrl)
			throws RemoteException {
		// pageUrl is forwarded unchanged, and the decision is made entirely by the service.
		return getSmttService().shouldOverrideStandardPlay(pageUrl);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getExternalSDcardPathArray()
	 */
	@Override
	public String[] getExternalSDcardPathArray() throws RemoteException {
		// The array is returned by reference exactly as received; it may be empty or null
		// depending on the service.
		return getSmttService().getExternalSDcardPathArray();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#detectQProxyReachable()
	 */
	@Override
	public void detectQProxyReachable() throws RemoteException {
		// Void call; this method does not wait for or report any outcome beyond an exception.
		getSmttService().detectQProxyReachable();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isEnablePreConn()
	 */
	@Override
	public boolean isEnablePreConn() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().isEnablePreConn();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isEnableAutoRemoveAds()
	 */
	@Override
	public boolean isEnableAutoRemoveAds() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().isEnableAutoRemoveAds();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isEnableX5Proxy()
	 */
	@Override
	public boolean isEnableX5Proxy() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().isEnableX5Proxy();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#notifyQProxyFailHandler(int, java.lang.String)
	 */
	@Override
	public boolean notifyQProxyFailHandler(int result, String ip)
			throws RemoteException {
		// result and ip are forwarded in order, and the boolean answer comes from the service
		// alone.
		return getSmttService().notifyQProxyFailHandler(result, ip);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onReportResouceLoadError(java.lang.String, boolean, boolean, boolean, long)
	 */
	@Override
	public void onReportResouceLoadError(String url, boolean quicConn,
			boolean maybecanceled, boolean really, long time)
			throws RemoteException {
		// The three booleans sit next to each other, so their order quicConn, maybecanceled,
		// really must match the service method exactly or the flags will be misread.
		getSmttService().onReportResouceLoadError(url, quicConn, maybecanceled, really, time);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onReceivedHeaders(java.lang.String, java.lang.String, java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public boolean onReceivedHeaders(String url, String qpUaToken,
			String qCachState, ISmttServiceCallBack cb) throws RemoteException {
		// The callback cb is handed to the service as is; this class never calls it, so any reply
		// reaches the caller only if the service invokes it.
		return getSmttService().onReceivedHeaders(url, qpUaToken, qCachState, cb);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onReportMetrics(java.lang.String, long, long, int, java.lang.String, boolean, int, java.lang.String, java.lang.String, boolean, int, int, java.lang.String, byte[], java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onReportMetrics(String url, long dns_took,
			long connection_took, int useCount, String requestHeaders,
			boolean status, int lifetime, String remoteAddr,
			String resourceTyp, boolean needto_HiJackProof, int num1,
			int originalUrl, String full_proof, byte[] js3rd_key,
			String proxyIp, String random_Connection_ID, String RKID)
			throws RemoteException {
		// Seventeen positional arguments are forwarded in declaration order; several neighbouring
		// parameters share a type (the two longs, and runs of Strings and ints), so a reordering
		// would compile yet report the wrong values.
		getSmttService().onReportMetrics(url, dns_took, connection_took, useCount, requestHeaders, status, lifetime, remoteAddr, resourceTyp, needto_HiJackProof, num1, originalUrl, full_proof, js3rd_key, proxyIp, random_Connection_ID, RKID);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onReportPageTotalTimeV2(java.lang.String, long, long, long, long, java.lang.String, byte, java.lang.String)
	 */
	@Override
	public void onReportPageTotalTimeV2(String fullUrl, long requestFinished,
			long readyStateInteractive, long readyStateComplete,
			long recvHttpRst, String apn, byte isDirect, String proxyIp)
			throws RemoteException {
		// The four timing longs requestFinished, readyStateInteractive, readyStateComplete and
		// recvHttpRst are consecutive and same-typed, so their order here is the only thing
		// keeping them apart; isDirect is passed as a byte without interpretation.
		getSmttService().onReportPageTotalTimeV2(fullUrl, requestFinished, readyStateInteractive, readyStateComplete, recvHttpRst, apn, isDirect, proxyIp);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onReportPerformanceV2(java.lang.String, java.lang.String, java.lang.String, boolean, long, long, long, long, int, long, long, long, long, int, int, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onReportPerformanceV2(String fullUrl, String Url, String ResponseCacheCtl,
			boolean bIsFromCache, long iSocketTime, long iwifiConnectAP, long iTCPConnect,
			long iWaiting, int iRecordType, long iConnectTime, long iRequestTime,
			long iFirstBufTime, long iTotalDataLen, int iOutBufLen, int num, String host,
			String ip, String rKey) throws RemoteException {
		// Eighteen arguments are forwarded positionally; the long timings from iSocketTime to
		// iTotalDataLen form long runs of one type, so this call must list them in the same order
		// as the service method.
		getSmttService().onReportPerformanceV2(fullUrl, Url, ResponseCacheCtl, bIsFromCache, iSocketTime, iwifiConnectAP, iTCPConnect, iWaiting, iRecordType, iConnectTime, iRequestTime, iFirstBufTime, iTotalDataLen, iOutBufLen, num, host, ip, rKey);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#setNeedWIFILogin(boolean)
	 */
	@Override
	public void setNeedWIFILogin(boolean needNotifyNoAuthWifi)
			throws RemoteException {
		// The flag is stored only in the service, never here, so getNeedWIFILogin reads it back
		// from there.
		getSmttService().setNeedWIFILogin(needNotifyNoAuthWifi);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getNeedWIFILogin()
	 */
	@Override
	public boolean getNeedWIFILogin() throws RemoteException {
		// Reflects the service's current value, including any change made by setNeedWIFILogin
		// through another invoker bound to the same service.
		return getSmttService().getNeedWIFILogin();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#setQProxyBlackDomain(java.lang.String)
	 */
	@Override
	public boolean setQProxyBlackDomain(String domainUrl)
			throws RemoteException {
		// The boolean is the service's answer about the update; this class adds no duplicate check
		// of its own.
		return getSmttService().setQProxyBlackDomain(domainUrl);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#setQProxyBlackUrl(java.lang.String)
	 */
	@Override
	public boolean setQProxyBlackUrl(String blackUrl) throws RemoteException {
		// Pass-through; the domain or URL string is not normalized before forwarding.
		return getSmttService().setQProxyBlackUrl(blackUrl);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#setQProxyWhiteUrl(java.lang.String)
	 */
	@Override
	public boolean setQProxyWhiteUrl(String whiteUrl) throws RemoteException {
		// Mirrors setQProxyBlackUrl, with the result decided entirely by the service.
		return getSmttService().setQProxyWhiteUrl(whiteUrl);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#resetIPList()
	 */
	@Override
	public void resetIPList() throws RemoteException {
		// Void call with no local list to clear; the reset happens only in the service.
		getSmttService().resetIPList();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#showToast(java.lang.String, int)
	 */
	@Override
	public void showToast(String msg, int duration) throws RemoteException {
		// duration is forwarded without validation, so any int reaches the service.
		getSmttService().showToast(msg, duration);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getSwitchUA(java.lang.String, int[])
	 */
	@Override
	public String getSwitchUA(String url, int[] switchFlag)
			throws RemoteException {
		// The same int array object is passed to the service; this method does not read from it or
		// change it.
		return getSmttService().getSwitchUA(url, switchFlag);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#canUseQProxyWhenHasSystemProxy()
	 */
	@Override
	public boolean canUseQProxyWhenHasSystemProxy() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().canUseQProxyWhenHasSystemProxy();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#canUseAdBlockWhenNotUsingQProxy()
	 */
	@Override
	public boolean canUseAdBlockWhenNotUsingQProxy() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().canUseAdBlockWhenNotUsingQProxy();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onProxyDetectFinish(int, int)
	 */
	@Override
	public void onProxyDetectFinish(int result, int networkType)
			throws RemoteException {
		// Both ints are forwarded in order, result first and then networkType, with no checking.
		getSmttService().onProxyDetectFinish(result, networkType);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#playVideo(com.tencent.mtt.video.export.H5VideoInfo)
	 */
	@Override
	public void playVideo(H5VideoInfo info) throws RemoteException {
		// The H5VideoInfo object is passed as given, null included.
		getSmttService().playVideo(info);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getVideoSniffList()
	 */
	@Override
	public List<String> getVideoSniffList() throws RemoteException {
		// The list is returned as received, with no copy and no null-to-empty conversion.
		return getSmttService().getVideoSniffList();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#logFirstTextAndFirstScreenEnable()
	 */
	@Override
	public boolean logFirstTextAndFirstScreenEnable() throws RemoteException {
		// Pass-through flag read from the service on every call.
		return getSmttService().logFirstTextAndFirstScreenEnable();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getExtendJsRule(java.lang.String)
	 */
	@Override
	public String getExtendJsRule(String url) throws RemoteException {
		// url is forwarded unchanged, and the rule string is returned without parsing.
		return getSmttService().getExtendJsRule(url);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isEnableVideoSameLayer(java.lang.String, boolean)
	 */
	@Override
	public boolean isEnableVideoSameLayer(String url, boolean videoSameLayer)
			throws RemoteException {
		// Both the url and the caller's videoSameLayer flag go to the service, which alone
		// produces the boolean result.
		return getSmttService().isEnableVideoSameLayer(url,videoSameLayer);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onReportMainresourceInDirectMode(java.lang.String)
	 */
	@Override
	public void onReportMainresourceInDirectMode(String url)
			throws RemoteException {
		// Void report; the caller gets no acknowledgement beyond the absence of an exception.
		getSmttService().onReportMainresourceInDirectMode(url);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getBrowserSignature(java.lang.String, java.lang.String)
	 */
	@Override
	public String getBrowserSignature(String md5,
			String proofResult) throws RemoteException {
		// md5 and proofResult are both Strings, so their order here must match the service's
		// parameters.
		return getSmttService().getBrowserSignature(md5, proofResult);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isAllowLocalAddrAccess(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isAllowLocalAddrAccess(String source, String target)
			throws RemoteException {
		// source and target are both Strings and are forwarded in that order; swapping them would
		// still compile.
		return getSmttService().isAllowLocalAddrAccess(source, target);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getHiJackProofLength()
	 */
	@Override
	public int getHiJackProofLength() throws RemoteException {
		// The length is returned as an int without bounds checks.
		return getSmttService().getHiJackProofLength();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#setConvertGetToPostLevel(int)
	 */
	@Override
	public void setConvertGetToPostLevel(int level) throws RemoteException {
		// Writes the level in the service only; convertGetToPostLevel reads it back from there.
		getSmttService().setConvertGetToPostLevel(level);
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#convertGetToPostLevelHttpHeaderControlled()
	 */
	@Override
	public int convertGetToPostLevelHttpHeaderControlled()
			throws RemoteException {
		// A separate service query from convertGetToPostLevel, so the two results can differ.
		return getSmttService().convertGetToPostLevelHttpHeaderControlled();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getAndroidEnableFreakfixer()
	 */
	@Override
	public int getAndroidEnableFreakfixer() throws RemoteException {
		// Pass-through int read from the service on every call.
		return getSmttService().getAndroidEnableFreakfixer();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#checkAuthApp(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void checkAuthApp(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#loginGameCenterServer(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void loginGameCenterServer(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getGameFriends(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void getGameFriends(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#share(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void share(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#logout()
	 */
	@Override
	public void logout(){}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#needRelogin(java.lang.String)
	 */
	@Override
	public void needRelogin(String jsonStr){}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#refreshToken(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void refreshToken(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#refreshBrowserToken(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void refreshBrowserToken(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isLoginedBrowser()
	 */
	@Override
	public boolean isLoginedBrowser() {
		// Returns a constant false without consulting the service, so it gives the same answer
		// whether or not setSmttService has succeeded.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#queryAccountOrder(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void queryAccountOrder(String appid, String appsig, String qbopenid, String qbopenkey,
			String payParams, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#createOrder(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void createOrder(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#cancelOrder(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void cancelOrder(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#confirmOrder(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void confirmOrder(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#queryAccountCoin(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void queryAccountCoin(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#requestRecharge(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void requestRecharge(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#login(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void login(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#userBehaviorStatistics(java.lang.String)
	 */
	@Override
	public void userBehaviorStatistics(String jsonStr){}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#pay(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void pay(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getCircleConfig(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void getCircleConfig(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getH5OperateInfo(java.lang.String, com.tencent.smtt.service.ISmttServiceCallBack)
	 */
	@Override
	public void getH5OperateInfo(String jsonStr, ISmttServiceCallBack callBack) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#createShortcut(java.lang.String, java.lang.String, android.graphics.Bitmap, android.content.Intent)
	 */
	@Override
	public void createShortcut(String strTitle, String strUrl,
			Bitmap bitmapIcon, Intent intent) {}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isDefaultVideoFullScreenPlay()
	 */
	@Override
	public boolean isDefaultVideoFullScreenPlay() {
		// A constant false that never reaches the service and does not depend on the stored
		// reference.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#isForceVideoPagePlay(java.lang.String)
	 */
	@Override
	public boolean isForceVideoPagePlay(String pageUrl) {
		// pageUrl is ignored, so every page gets false and no service call is made.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onReportTBSDirectInfo(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public void onReportTBSDirectInfo(String url, String ip,
			boolean secsuc) throws RemoteException {
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#onPageLoadFinished()
	 */
	@Override
	public void onPageLoadFinished() throws RemoteException {
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getHiJackUploadProbabilityForNoneWIFI()
	 */
	@Override
	public int getHiJackUploadProbabilityForNoneWIFI() throws RemoteException {
		// Unlike the empty page-report methods just above, this getter does forward to the service
		// and so needs a service to have been set.
		return getSmttService().getHiJackUploadProbabilityForNoneWIFI();
	}

	/* (non-Javadoc)
	 * @see com.tencent.smtt.webkit.service.ISmttServiceInvoker#getHiJackUploadProofMaxTime()
	 */
	@Override
	public int getHiJackUploadProofMaxTime() throws RemoteException {
		// Forwards to the service like the getter above; the int is returned without range
		// checking.
		return getSmttService().getHiJackUploadProofMaxTime();
	}

}
