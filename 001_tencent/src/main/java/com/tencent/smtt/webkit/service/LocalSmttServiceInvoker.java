/*
 * Implements ISmttServiceInvoker by forwarding every call to one SmttService held in a field,
 * reaching the target method through ReflectionUtils.invokeInstance by name and parameter types
 * instead of calling it directly. setSmttService has to run first: until then the field is null
 * and every forwarding method hands that null to the reflective helper. Each method builds a Class
 * array that mirrors its own parameter list, passes its arguments in the same order, and casts the
 * returned Object to its declared return type, unboxing Boolean, Byte and Integer results. Because
 * the target is named by a string, renaming or retyping a method on the service side is not caught
 * at compile time.
 */
package com.tencent.smtt.webkit.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.smtt.service.ISmttServiceCallBack;
import com.tencent.smtt.service.SmttService;
import com.tencent.smtt.util.ReflectionUtils;

import java.util.List;
import java.util.Map;

/**
 * Holds no logic of its own beyond argument packing and result casting, so any behaviour a caller
 * observes comes from the SmttService instance installed through setSmttService.
 */
public class LocalSmttServiceInvoker implements ISmttServiceInvoker{
	
	/**
	 * The only state in the class; every forwarding method reads it through getSmttService, and it
	 * stays null until setSmttService is called.
	 */
	private SmttService mLocalSmttService = null;
	
	@Override
	public void setSmttService(SmttService smttService) {
		// Replaces any earlier service outright, so later calls go to the new instance; passing
		// null returns the invoker to its initial state.
		mLocalSmttService = smttService;
	}

	/**
	 * Single point through which every forward obtains its target, so changing how the target is
	 * chosen only needs to happen here.
	 */
	private SmttService getSmttService(){
		return mLocalSmttService;
	}

	@Override
	public boolean isStatReportPage(String sUrl) throws NullPointerException, RemoteException {
		// The String argument is described by String.class in the array, and the Object result is
		// cast to Boolean then unboxed, so a null result throws NullPointerException here rather
		// than reading as false.
		return ((Boolean) ReflectionUtils.invokeInstance(getSmttService(), "isStatReportPage", new Class[] {String.class},sUrl)).booleanValue();
	}

	@Override
	public Map getLbsHeaders(String url) throws RemoteException {
		// Returned as a raw Map straight from the cast; a null result passes through unchanged,
		// since casting null to a reference type never throws.
		return (Map) ReflectionUtils.invokeInstance(getSmttService(), "getLbsHeaders", new Class[] {String.class},url);
	}

	@Override
	public byte getQProxyUsingFlag(final String url,final boolean needBypassIpModify) throws RemoteException {
		// The boolean argument is boxed when passed, while boolean.class in the array keeps the
		// primitive type, so the lookup matches a parameter declared as boolean, not Boolean; the
		// result is cast to Byte and unboxed to byte.
		return (Byte)ReflectionUtils.invokeInstance(getSmttService(), "getQProxyUsingFlag", new Class[] {String.class,boolean.class},url,needBypassIpModify);
	}

	@Override
	public byte checkUrlInDirectList(final String url) throws RemoteException {
		// Same Byte cast and unboxing as getQProxyUsingFlag, so a null result throws
		// NullPointerException instead of yielding 0.
		return (Byte)ReflectionUtils.invokeInstance(getSmttService(), "checkUrlInDirectList", new Class[] {String.class},url);
	}

	@Override
	public String getIPListForWupAndQProxy() {
		// Uses the overload without a Class array, so the target must take no parameters; this
		// method declares no RemoteException, which shows invokeInstance itself throws no checked
		// RemoteException.
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getIPListForWupAndQProxy");
	}

	@Override
	public String getWhiteListInfo() {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getWhiteListInfo");
	}

	@Override
	public void setWupAddressByForce(String info) {
		// Whatever invokeInstance returns is discarded, so the caller gets no sign of whether the
		// forwarded call had any effect.
		ReflectionUtils.invokeInstance(getSmttService(), "setWupAddressByForce", new Class[] {String.class},info);
	}

	@Override
	public String getQProxyAddressInStringFormat(int apnType) throws RemoteException {
		// int.class keeps the primitive type for the lookup while apnType travels boxed as an
		// Integer.
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getQProxyAddressInStringFormat", new Class[] {int.class},apnType);
	}

	@Override
	public String getQAuth() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getQAuth");
	}

	@Override
	public String getQUA(boolean append, String piccache, String android)throws RemoteException {
		// Array entries and arguments must line up by position: getQUA(true, "a", "b") sends
		// {boolean, String, String} with true, "a", "b", and swapping two entries would describe a
		// different signature.
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getQUA", new Class[] {boolean.class,String.class,String.class}, append,piccache,android);
	}

	@Override
	public String getDeviceName() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getDeviceName");
	}

	@Override
	public String getDevicePlatform() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getDevicePlatform");
	}

	@Override
	public String getDeviceVersion() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getDeviceVersion");
	}

	@Override
	public String getBrowserVersion() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getBrowserVersion");
	}

	@Override
	public String getBrowserBuildId() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getBrowserBuildId");
	}

	@Override
	public boolean getFirstStartDownloadYYBTips() throws RemoteException {
		// Every boolean getter without arguments follows this shape: no-argument lookup, cast to
		// Boolean, unbox.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "getFirstStartDownloadYYBTips")).booleanValue();
	}

	@Override
	public boolean getOpenWifiProxyEnable() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "getOpenWifiProxyEnable")).booleanValue();
	}

	@Override
	public boolean getQProxyForLocalhostDNS() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "getQProxyForLocalhostDNS")).booleanValue();
	}

	@Override
	public String getGUID() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getGUID");
	}

	@Override
	public String getLC() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getLC");
	}

	@Override
	public String getMd5GUID() throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getMd5GUID");
	}

	@Override
	public boolean isNeedQHead(String url) throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isNeedQHead", new Class[] {String.class},url)).booleanValue();
	}

	@Override
	public String[] getLoginUserInfo() throws RemoteException {
		// A String[] result is cast without conversion, and a null result comes back as null.
		return (String[]) ReflectionUtils.invokeInstance(getSmttService(), "getLoginUserInfo");
	}

	@Override
	public boolean isAllowQHead() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isAllowQHead")).booleanValue();
	}

	@Override
	public boolean isX5ProxySupportWebP() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isX5ProxySupportWebP")).booleanValue();
	}

	@Override
	public boolean isX5ProxySupportReadMode() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isX5ProxySupportReadMode")).booleanValue();
	}

	@Override
	public boolean isX5ProxyRequestEncrypted() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isX5ProxyRequestEncrypted")).booleanValue();
	}

	@Override
	public int convertGetToPostLevel() throws RemoteException {
		// Cast to Integer then unboxed to int, so a null result throws NullPointerException rather
		// than returning 0.
		return (Integer)ReflectionUtils.invokeInstance(getSmttService(), "convertGetToPostLevel");
	}

	@Override
	public boolean canUseDynamicCanvasGpu() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "canUseDynamicCanvasGpu")).booleanValue();
	}

	@Override
	public int getCustomImageQuality() throws RemoteException {
		return (Integer)ReflectionUtils.invokeInstance(getSmttService(), "getCustomImageQuality");
	}

	@Override
	public Bundle getSecurityLevel(String url) throws RemoteException {
		// A Bundle result passes through the cast unchanged, null included.
		return (Bundle)ReflectionUtils.invokeInstance(getSmttService(), "getSecurityLevel", new Class[] {String.class},url);
	}

	@Override
	public boolean isCallMode() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isCallMode")).booleanValue();
	}

	@Override
	public boolean isPluginSupported(String url, String sourceUrl,String mimeType) throws RemoteException {
		// Three String entries match url, sourceUrl and mimeType in that order; reordering the
		// arguments alone would still type-check but would send them in the wrong positions.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isPluginSupported", new Class[] {String.class,String.class,String.class},url, sourceUrl, mimeType)).booleanValue();
	}

	@Override
	public boolean shouldOverrideStandardPlay(String url) throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "shouldOverrideStandardPlay", new Class[] {String.class},url)).booleanValue();
	}

	@Override
	public String[] getExternalSDcardPathArray() throws RemoteException {
		return (String[])ReflectionUtils.invokeInstance(getSmttService(), "getExternalSDcardPathArray");
	}

	@Override
	public void detectQProxyReachable() throws RemoteException {
		// A void forward with no arguments; the reflective result is ignored.
		ReflectionUtils.invokeInstance(getSmttService(), "detectQProxyReachable");
	}

	@Override
	public boolean isEnablePreConn() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isEnablePreConn")).booleanValue();
	}

	@Override
	public boolean isEnableAutoRemoveAds() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isEnableAutoRemoveAds")).booleanValue();
	}

	@Override
	public boolean isEnableX5Proxy() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isEnableX5Proxy")).booleanValue();
	}

	@Override
	public boolean notifyQProxyFailHandler(int apnType, String extraInfo) throws RemoteException {
		// apnType and extraInfo are described as int and String, in the same order as the
		// interface method.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "notifyQProxyFailHandler", new Class[] {int.class,String.class},apnType, extraInfo)).booleanValue();
	}

	@Override
	public void onReportResouceLoadError(String extraInfo, boolean x5ProxyForWebView, boolean appCacheWorkingForWebView,boolean usingTbsCore, long tbsCoreVerCode) throws RemoteException {
		// Five array entries for five arguments; the long entry matches tbsCoreVerCode, which
		// travels boxed as a Long.
		ReflectionUtils.invokeInstance(getSmttService(), "onReportResouceLoadError", new Class[] {String.class,boolean.class, boolean.class, boolean.class, long.class},extraInfo,x5ProxyForWebView, appCacheWorkingForWebView, usingTbsCore, tbsCoreVerCode);
	}

	@Override
	public boolean onReceivedHeaders(String url, String needReqBody,String qosRM, ISmttServiceCallBack callBack)throws RemoteException {
		// The callback entry names the interface type ISmttServiceCallBack rather than the runtime
		// class of callBack, so the lookup matches a parameter declared as the interface.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "onReceivedHeaders", new Class[] {String.class,String.class,String.class,ISmttServiceCallBack.class},url, needReqBody, qosRM, callBack)).booleanValue();
	}

	@Override
	public void onReportMetrics(String quality, long totalBytesSent,long totalBytesReceived, int statusCode, String fromCache,boolean isUsedX5Proxy, int apnType, String iPList, String proxyIP,boolean isCDNProxyOp, int unKnowUrCount, int knowUrCount,String extraInfo, byte[] range, String x5ProxyPacks,String serverRespMd5, String serHiJackMd5) throws RemoteException {
		// Seventeen entries for seventeen arguments, in the same order; range is a byte[], which
		// is not an Object[], so it goes across as one argument rather than being spread into
		// elements.
		ReflectionUtils.invokeInstance(getSmttService(), "onReportMetrics", new Class[] {String.class,long.class, long.class, int.class, String.class, boolean.class, int.class, String.class, String.class, boolean.class, int.class, int.class, String.class, byte[].class,String.class,String.class,String.class},quality,totalBytesSent, totalBytesReceived, statusCode, fromCache, isUsedX5Proxy, apnType, iPList, proxyIP, isCDNProxyOp, unKnowUrCount, knowUrCount, extraInfo, range,x5ProxyPacks,serverRespMd5,serHiJackMd5);
	}

	@Override
	public void onReportPageTotalTimeV2(String url, long afterLoadTime,long render_showTime, long onpagefinish,long onCreateStartTime, String proxyHost, byte proxyType, String DstIP)throws RemoteException {
		// Eight entries; byte.class matches proxyType, the only byte among them.
		ReflectionUtils.invokeInstance(getSmttService(), "onReportPageTotalTimeV2", new Class[] {String.class,long.class,long.class,long.class,long.class,String.class,byte.class,String.class},url, afterLoadTime, render_showTime, onpagefinish, onCreateStartTime, proxyHost, proxyType, DstIP);
	}

	@Override
	public void onReportPerformanceV2(String Url, String URlRef,String IPStr, boolean bHasImages, long dDownloadTime,long lBytesReceivedLength, long lBytesSentLength, long lDNSTime,int iSocketConnectionCount, long lProxyResolveTime,long lSSLHandleTime, long lTCPConnectTime, long lHTTPHeadersReadTime,int iWebSpeedReportStatus, int iRequestStatus, String sWebSiteIP,String sProxyData, String sAPN) throws RemoteException {
		// Eighteen entries; the ninth is int for iSocketConnectionCount while the entries on both
		// sides of it are long, so that position is where a mismatch is easiest to introduce.
		ReflectionUtils.invokeInstance(getSmttService(), "onReportPerformanceV2", new Class[] {String.class,String.class, String.class, boolean.class, long.class, long.class, long.class, long.class, int.class, long.class, long.class, long.class, long.class, int.class, int.class,  String.class, String.class, String.class},Url, URlRef, IPStr, bHasImages, dDownloadTime, lBytesReceivedLength, lBytesSentLength, lDNSTime, iSocketConnectionCount, lProxyResolveTime, lSSLHandleTime, lTCPConnectTime, lHTTPHeadersReadTime, iWebSpeedReportStatus, iRequestStatus, sWebSiteIP, sProxyData, sAPN);
	}

	@Override
	public void setNeedWIFILogin(boolean isNeedWifiLogin) throws RemoteException {
		// The boolean is boxed for the call, and boolean.class keeps the primitive type for the
		// lookup.
		ReflectionUtils.invokeInstance(getSmttService(), "setNeedWIFILogin", new Class[] {boolean.class},isNeedWifiLogin);
	}

	@Override
	public boolean getNeedWIFILogin() throws RemoteException {
		// Reads back through the service, so the answer reflects whatever the service holds, not
		// anything stored in this invoker.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "getNeedWIFILogin")).booleanValue();
	}

	@Override
	public boolean setQProxyBlackDomain(String host) throws RemoteException {
		// The Boolean result of the service's setter is unboxed and returned to the caller.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "setQProxyBlackDomain", new Class[] {String.class},host)).booleanValue();
	}

	@Override
	public boolean setQProxyBlackUrl(String url) throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "setQProxyBlackUrl", new Class[] {String.class},url)).booleanValue();
	}

	@Override
	public boolean setQProxyWhiteUrl(String url) throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "setQProxyWhiteUrl", new Class[] {String.class},url)).booleanValue();
	}

	@Override
	public void resetIPList() throws RemoteException {
		ReflectionUtils.invokeInstance(getSmttService(), "resetIPList");
	}

	@Override
	public void showToast(String msg, int toast_length) throws RemoteException {
		// toast_length is described by int.class and passed boxed.
		ReflectionUtils.invokeInstance(getSmttService(), "showToast", new Class[] {String.class,int.class},msg,toast_length);
	}

	@Override
	public String getSwitchUA(String inputUA, int[] switch_type)throws RemoteException {
		// switch_type is an int[], which is not an Object[], so it is handed over as a single
		// argument, and the callee receives that same array object.
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getSwitchUA", new Class[] {String.class,int[].class},inputUA,switch_type);
	}

	@Override
	public boolean canUseQProxyWhenHasSystemProxy() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "canUseQProxyWhenHasSystemProxy")).booleanValue();
	}

	@Override
	public boolean canUseAdBlockWhenNotUsingQProxy() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "canUseAdBlockWhenNotUsingQProxy")).booleanValue();
	}

	@Override
	public void onProxyDetectFinish(int result, int browserApnType)throws RemoteException {
		// result and browserApnType are both described as int, in that order.
		ReflectionUtils.invokeInstance(getSmttService(), "onProxyDetectFinish", new Class[] {int.class,int.class},result,browserApnType);
	}

	@Override
	public void playVideo(H5VideoInfo videoInfo) throws RemoteException {
		// The Class entry names H5VideoInfo, so the lookup matches a parameter declared with that
		// type.
		ReflectionUtils.invokeInstance(getSmttService(), "playVideo", new Class[] {H5VideoInfo.class},videoInfo);
	}

	@Override
	public List<String> getVideoSniffList() throws RemoteException {
		// The cast to List<String> checks only that the result is a List; element types are
		// erased, so a non-String element would surface as ClassCastException where it is read,
		// not here.
		return (List<String>)ReflectionUtils.invokeInstance(getSmttService(), "getVideoSniffList");
	}

	@Override
	public boolean logFirstTextAndFirstScreenEnable() throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "logFirstTextAndFirstScreenEnable")).booleanValue();
	}

	@Override
	public String getExtendJsRule(String name) throws RemoteException {
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getExtendJsRule", new Class[] {String.class},name);
	}

	@Override
	public boolean isEnableVideoSameLayer(String videoPageUrl,boolean isX5Core) throws RemoteException {
		// videoPageUrl and isX5Core map to String and boolean in that order.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isEnableVideoSameLayer", new Class[] {String.class,boolean.class},videoPageUrl,isX5Core)).booleanValue();
	}

	@Override
	public void onReportMainresourceInDirectMode(String url) throws RemoteException {
		ReflectionUtils.invokeInstance(getSmttService(), "onReportMainresourceInDirectMode", new Class[] {String.class},url);
	}

	@Override
	public String getBrowserSignature(String url, String signed) throws RemoteException {
		// Two String entries for url and signed; the String result is returned without further
		// processing.
		return (String)ReflectionUtils.invokeInstance(getSmttService(), "getBrowserSignature", new Class[] {String.class,String.class},url,signed);
	}

	@Override
	public boolean isAllowLocalAddrAccess(String url, String target) throws RemoteException {
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isAllowLocalAddrAccess", new Class[] {String.class,String.class},url,target)).booleanValue();
	}

	@Override
	public int getHiJackProofLength() throws RemoteException {
		// Integer result unboxed to int, so null throws NullPointerException.
		return (Integer)ReflectionUtils.invokeInstance(getSmttService(), "getHiJackProofLength");
	}

	@Override
	public void setConvertGetToPostLevel(int flag) throws RemoteException {
		// flag is passed boxed with int.class as its type.
		ReflectionUtils.invokeInstance(getSmttService(), "setConvertGetToPostLevel", new Class[] {int.class},flag);
	}

	@Override
	public int convertGetToPostLevelHttpHeaderControlled() throws RemoteException {
		return (Integer)ReflectionUtils.invokeInstance(getSmttService(), "convertGetToPostLevelHttpHeaderControlled");
	}

	@Override
	public int getAndroidEnableFreakfixer() throws RemoteException {
		return (Integer)ReflectionUtils.invokeInstance(getSmttService(), "getAndroidEnableFreakfixer");
	}

	@Override
	public void checkAuthApp(String params, ISmttServiceCallBack callBack) {
		// Like the other account and order methods taking a callback, this one returns nothing and
		// discards the reflective result, so the only channel back to the caller is callBack; it
		// declares no RemoteException.
		ReflectionUtils.invokeInstance(getSmttService(), "checkAuthApp", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void loginGameCenterServer(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "loginGameCenterServer", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void getGameFriends(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "getGameFriends", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void share(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "share", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void requestRecharge(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "requestRecharge", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
		
	}

	@Override
	public void logout() {
		// A no-argument void forward, so the target must take no parameters.
		ReflectionUtils.invokeInstance(getSmttService(), "logout");
	}

	@Override
	public void needRelogin(String params) {
		// One String entry and no callback; the reflective result is discarded.
		ReflectionUtils.invokeInstance(getSmttService(), "needRelogin", new Class[]{String.class},params);
	}

	@Override
	public void login(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "login", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void refreshToken(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "refreshToken", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void refreshBrowserToken(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "refreshBrowserToken", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public boolean isLoginedBrowser() {
		// Unboxes a Boolean result, so a null return throws NullPointerException rather than
		// reading as not logged in.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isLoginedBrowser")).booleanValue();
	}

	@Override
	public void queryAccountCoin(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "queryAccountCoin", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void queryAccountOrder(String appId, String appSignature, String openId, String openKey,
			String payInfo, ISmttServiceCallBack callBack) {
		// Six entries, five Strings then the callback interface, matching appId, appSignature,
		// openId, openKey, payInfo and callBack in that order.
		ReflectionUtils.invokeInstance(getSmttService(), "queryAccountOrder", new Class[]{String.class,String.class,String.class,String.class,String.class, ISmttServiceCallBack.class},appId,appSignature,openId,openKey,payInfo,callBack);
	}

	@Override
	public void createOrder(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "createOrder", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void cancelOrder(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "cancelOrder", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void confirmOrder(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "confirmOrder", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void userBehaviorStatistics(String params) {
		// One String argument and no callback; any reflective result is dropped.
		ReflectionUtils.invokeInstance(getSmttService(), "userBehaviorStatistics", new Class[]{String.class},params);
	}

	@Override
	public void pay(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "pay", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void getCircleConfig(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "getCircleConfig", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void getH5OperateInfo(String params, ISmttServiceCallBack callBack) {
		ReflectionUtils.invokeInstance(getSmttService(), "getH5OperateInfo", new Class[]{String.class, ISmttServiceCallBack.class},params,callBack);
	}

	@Override
	public void createShortcut(String name, String url, Bitmap icon,Intent intent) {
		// Bitmap and Intent are named by their Android classes, so the lookup matches parameters
		// declared with exactly those types.
		ReflectionUtils.invokeInstance(getSmttService(), "createShortcut", new Class[]{String.class,String.class,Bitmap.class,Intent.class},name,url,icon,intent);
	}

	@Override
	public boolean isDefaultVideoFullScreenPlay() {
		// No-argument boolean lookup; a null result throws NullPointerException on unboxing.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isDefaultVideoFullScreenPlay")).booleanValue();
	}

	@Override
	public boolean isForceVideoPagePlay(String url) {
		// url is described by String.class, and the Boolean result is unboxed.
		return ((Boolean)ReflectionUtils.invokeInstance(getSmttService(), "isForceVideoPagePlay", new Class[]{String.class},url)).booleanValue();
	}

	@Override
	public void onReportTBSDirectInfo(String url, String ip,boolean isSuccess) throws RemoteException {
		// Three entries, String, String, boolean, matching url, ip and isSuccess in that order.
		ReflectionUtils.invokeInstance(getSmttService(), "onReportTBSDirectInfo", new Class[]{String.class, String.class,boolean.class},url,ip,isSuccess);

	}

	@Override
	public void onPageLoadFinished() throws RemoteException {
		// A no-argument void forward; the reflective result is not used.
		ReflectionUtils.invokeInstance(getSmttService(), "onPageLoadFinished");
	}

	@Override
	public int getHiJackUploadProbabilityForNoneWIFI() throws RemoteException {
		// Integer cast and unboxing, so a null result throws NullPointerException.
		return (Integer)ReflectionUtils.invokeInstance(getSmttService(), "getHiJackUploadProbabilityForNoneWIFI");
	}

	@Override
	public int getHiJackUploadProofMaxTime() throws RemoteException {
		// Same Integer unboxing as the method above it.
		return (Integer)ReflectionUtils.invokeInstance(getSmttService(), "getHiJackUploadProofMaxTime");
	}
}
