/*
 * Defines a synchronous Binder IPC contract between a client and a service, and moves each call
 * across processes by hand-written Parcel marshalling. The outer interface lists the calls. Stub
 * runs in the service: its onTransact decodes each incoming Parcel and calls the implementing
 * subclass. Proxy runs in the client and turns each method call into a Parcel sent through
 * IBinder.transact. Stub.asInterface chooses between the local object and a Proxy. Both sides
 * share the descriptor string and the TRANSACTION_ codes, and for every call the Proxy's write
 * order must match the stub's read order field for field.
 */
package com.tencent.smtt.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.video.export.H5VideoInfo;

import java.util.List;
import java.util.Map;

/**
 * Every method declares RemoteException because a Proxy call can fail in transport, for example
 * when the service process has died; a same-process caller gets the local object and never sees
 * that failure. Each method maps to exactly one TRANSACTION_ code in Stub. Adding, removing or
 * reordering a parameter changes the wire layout, so the Proxy writer and the stub reader must be
 * changed together.
 */
public interface SmttService extends IInterface
{
  /**
   * Takes no arguments, so the request carries only the interface token. The boolean answer
   * crosses as an int, 1 or 0, and the Proxy turns any nonzero int back into true.
   */
  public boolean canUseAdBlockWhenNotUsingQProxy()
    throws RemoteException;

  /**
   * Argument-free boolean query with the same shape: the token goes out, and an exception marker
   * and an int flag come back.
   */
  public boolean canUseDynamicCanvasGpu()
    throws RemoteException;

  /**
   * No arguments. The reply holds one int after the exception marker, and a zero there reads as
   * false.
   */
  public boolean canUseQProxyWhenHasSystemProxy()
    throws RemoteException;

  /**
   * Returns a byte. Parcel stores it in a full int slot and readByte narrows it back. The url may
   * be null, because writeString marks null with a length of -1 and readString restores null from
   * it.
   */
  public byte checkUrlInDirectList(String url)
    throws RemoteException;

  /**
   * Returns a plain int that passes through unchanged. Neither side checks its range, so whatever
   * the service returns reaches the caller. setConvertGetToPostLevel sends an int the other way
   * under its own code.
   */
  public int convertGetToPostLevel()
    throws RemoteException;

  /**
   * Int result with no validation on either side of the transport.
   */
  public int convertGetToPostLevelHttpHeaderControlled()
    throws RemoteException;

  /**
   * icon and intent may each be null. Each one is preceded by a presence int: 1 followed by the
   * flattened object, or 0 alone. The stub rebuilds null from the 0, so both the marker and the
   * object order (icon before intent) must match on both sides.
   */
  public void createShortcut(String title, String url, Bitmap icon, Intent intent)
    throws RemoteException;

  /**
   * Void and argument-free, but still a two-way call: the client blocks until the service method
   * has returned and the exception marker has come back.
   */
  public void detectQProxyReachable()
    throws RemoteException;

  /**
   * Int result written with writeInt and read with readInt, with no other encoding.
   */
  public int getAndroidEnableFreakfixer()
    throws RemoteException;

  /**
   * String result. A null from the service survives the trip as null.
   */
  public String getBrowserBuildId()
    throws RemoteException;

  /**
   * Two strings go out, url then plaintext. Both have the same type, so swapping the order on one
   * side only would not fail. It would silently hand each value to the other parameter.
   */
  public String getBrowserSignature(String url, String plaintext)
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getBrowserVersion()
    throws RemoteException;

  /**
   * Void. Any answer the service gives can only come back through the callback, whose binder is
   * written after the JSON string. A null callback is sent as a null binder.
   */
  public void getCircleConfig(String jsonStr, ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * Int result, passed through unchecked.
   */
  public int getCustomImageQuality()
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getDeviceName()
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getDevicePlatform()
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getDeviceVersion()
    throws RemoteException;

  /**
   * One string in and one string out. Either may be null on the wire.
   */
  public String getExtendJsRule(String tag)
    throws RemoteException;

  /**
   * String array result. The stub writes it with writeStringArray and the Proxy rebuilds a new
   * array with createStringArray. A null array stays null and an empty array stays empty.
   */
  public String[] getExternalSDcardPathArray()
    throws RemoteException;

  /**
   * Boolean result, crossing as an int, 1 or 0.
   */
  public boolean getFirstStartDownloadYYBTips()
    throws RemoteException;

  /**
   * String result, under transaction code 1, the lowest call code.
   */
  public String getGUID()
    throws RemoteException;

  /**
   * Void. It has the same request layout as getCircleConfig: a JSON string, then a callback binder
   * that is null when the callback is null.
   */
  public void getH5OperateInfo(String jsonStr, ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * Int result with no range check in this layer.
   */
  public int getHiJackProofLength()
    throws RemoteException;

  /**
   * Int result with no range check in this layer.
   */
  public int getHiJackUploadProbabilityForNoneWIFI()
    throws RemoteException;

  /**
   * Int result with no range check in this layer.
   */
  public int getHiJackUploadProofMaxTime()
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getIPListForWupAndQProxy()
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getLC()
    throws RemoteException;

  /**
   * The map goes out with writeMap and comes back with readHashMap, so a remote caller always gets
   * a new HashMap, whatever Map type the service returned. A same-process caller receives the
   * service's own object. Keys and values must be types Parcel.writeValue can write, or writing
   * the reply fails in the service.
   */
  public Map getLbsHeaders(String url)
    throws RemoteException;

  /**
   * String array result, rebuilt in the client as a new array.
   */
  public String[] getLoginUserInfo()
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getMd5GUID()
    throws RemoteException;

  /**
   * Read side of setNeedWIFILogin. Both travel as an int, 1 or 0.
   */
  public boolean getNeedWIFILogin()
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean getOpenWifiProxyEnable()
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getQAuth()
    throws RemoteException;

  /**
   * The apnType int travels unchanged and unchecked. The string result may be null.
   */
  public String getQProxyAddressInStringFormat(int apnType)
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean getQProxyForLocalhostDNS()
    throws RemoteException;

  /**
   * The url goes first, then isMainResource as an int, 1 or 0. The byte result occupies an int
   * slot in the reply.
   */
  public byte getQProxyUsingFlag(String url, boolean isMainResource)
    throws RemoteException;

  /**
   * The boolean flag is written first, before appName and versionCode. The stub reads an int and
   * then two strings, so moving the flag on one side only would shift every field after it.
   */
  public String getQUA(boolean isSdkMode, String appName, String versionCode)
    throws RemoteException;

  /**
   * The Bundle result is preceded by a presence int, so a null Bundle comes back as null instead
   * of failing to write.
   */
  public Bundle getSecurityLevel(String url)
    throws RemoteException;

  /**
   * switchType is an in-out array. Its contents go to the service, and after the call the
   * service's array is copied back into the caller's array element by element. Across processes
   * that copy expects the returned length to equal the caller's length. In the same process the
   * service works on the caller's array directly.
   */
  public String getSwitchUA(String url, int[] switchType)
    throws RemoteException;

  /**
   * Across processes the list comes back as a new ArrayList built by createStringArrayList. It is
   * not the service's own list.
   */
  public List<String> getVideoSniffList()
    throws RemoteException;

  /**
   * String result, no arguments.
   */
  public String getWhiteListInfo()
    throws RemoteException;

  /**
   * pageUrl is written before localUrl and read back in that order. The answer is a 1 or 0 int.
   */
  public boolean isAllowLocalAddrAccess(String pageUrl, String localUrl)
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isAllowQHead()
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isCallMode()
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isDefaultVideoFullScreenPlay()
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isEnableAutoRemoveAds()
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isEnablePreConn()
    throws RemoteException;

  /**
   * The url goes before the isSDKMode int, and the answer comes back as an int.
   */
  public boolean isEnableVideoSameLayer(String url, boolean isSDKMode)
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isEnableX5Proxy()
    throws RemoteException;

  /**
   * One string in, a 1 or 0 int back.
   */
  public boolean isForceVideoPagePlay(String url)
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isLoginedBrowser()
    throws RemoteException;

  /**
   * The host string goes in and a 1 or 0 int comes back.
   */
  public boolean isNeedQHead(String host)
    throws RemoteException;

  /**
   * Three strings in a fixed order: pageUrl, url, mimeType. Because all three are strings, a
   * reordering on one side would go unnoticed at runtime.
   */
  public boolean isPluginSupported(String pageUrl, String url, String mimeType)
    throws RemoteException;

  /**
   * One string in, a 1 or 0 int back.
   */
  public boolean isStatReportPage(String statUrl)
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isX5ProxyRequestEncrypted()
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isX5ProxySupportReadMode()
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean isX5ProxySupportWebP()
    throws RemoteException;

  /**
   * Boolean result as a 1 or 0 int.
   */
  public boolean logFirstTextAndFirstScreenEnable()
    throws RemoteException;

  /**
   * Void. Any outcome reported later comes through the callback. The JSON string is carried as
   * plain text and is not parsed on either side of this layer.
   */
  public void login(String jsonStr, ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * No arguments and no result. The call returns once the service method has run.
   */
  public void logout()
    throws RemoteException;

  /**
   * The apnType int goes first, then the proxyHost string. The boolean answer comes back as 1 or
   * 0.
   */
  public boolean notifyQProxyFailHandler(int apnType, String proxyHost)
    throws RemoteException;

  /**
   * Only a callback binder is sent. onGeolocationStopUpdating carries no callback, so it cannot
   * name the registration it ends.
   */
  public void onGeolocationStartUpdating(ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * No arguments and no result.
   */
  public void onGeolocationStopUpdating()
    throws RemoteException;

  /**
   * No arguments and no result, but the caller still waits for the service method to finish.
   */
  public void onPageLoadFinished()
    throws RemoteException;

  /**
   * Two ints in the order result, then flag. The stub reads them inline in the same order.
   */
  public void onProxyDetectFinish(int result, int flag)
    throws RemoteException;

  /**
   * Sends three strings and a callback, in that order, and returns a boolean. The call blocks
   * until the service returns that answer, so anything the service produces afterwards can only
   * reach the client through the callback.
   */
  public boolean onReceivedHeaders(String url, String qNeed, String qTip, ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * One string in, nothing back except the exception marker.
   */
  public void onReportMainresourceInDirectMode(String url)
    throws RemoteException;

  /**
   * Seventeen values cross in declaration order. The two booleans travel as ints, and proof
   * travels as a length-prefixed byte array: a null proof is written as length -1 and rebuilt as
   * null. The stub reads a new array, so the service never shares the caller's proof array.
   */
  public void onReportMetrics(String url, long sentBytes, long receivedBytes, int stateCode, String mimeType, boolean isUsedProxy, int apnType, String metricsSaved, String fromWhere, boolean isMainResource, int resourceLoadCacheType, int hiJackType, String referer, byte[] proof, String qProxyIP, String recvMD5, String calMD5)
    throws RemoteException;

  /**
   * The url comes first, then four longs, then apnNetworkName. proxyType is a byte stored in an
   * int slot.
   */
  public void onReportPageTotalTimeV2(String url, long firstWordTime, long firstScreenTime, long progressFinishTime, long totalTime, String apnNetworkName, byte proxyType, String proxyIP)
    throws RemoteException;

  /**
   * Eighteen values: six strings, eight longs and four ints, one of which carries isMainResource.
   * Longs and ints take different widths in the Parcel, so a mismatch between writer and reader
   * misreads every later field instead of failing cleanly.
   */
  public void onReportPerformanceV2(String url, String refererUrl, String proxyIp, boolean isMainResource, long recordTime, long dnsTime, long connectTime, long connectModuleFeedbackTime, int connectionUseCount, long sendTime, long waitRspTime, long recvRspTime, long totalBytes, int statusCode, int proxyType, String webSiteIP, String proxyData, String apn)
    throws RemoteException;

  /**
   * The url goes first, then three booleans as ints, then the flow value as a long.
   */
  public void onReportResouceLoadError(String url, boolean isWap, boolean isRes, boolean isError, long flow)
    throws RemoteException;

  /**
   * Two strings, then isProxy as a 1 or 0 int.
   */
  public void onReportTBSDirectInfo(String url, String host, boolean isProxy)
    throws RemoteException;

  /**
   * Only a callback binder is sent. Any result has to arrive through it.
   */
  public void onTryGettingIpList(ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * The JSON string goes first, then the callback binder. Nothing but the exception marker comes
   * back.
   */
  public void pay(String jsonStr, ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * videoInfo may be null. A presence int precedes it, and the stub rebuilds the object with
   * H5VideoInfo.CREATOR only when that int is nonzero.
   */
  public void playVideo(H5VideoInfo videoInfo)
    throws RemoteException;

  /**
   * Same request layout as login: the JSON string, then a callback binder.
   */
  public void refreshBrowserToken(String jsonStr, ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * No arguments and no result.
   */
  public void resetIPList()
    throws RemoteException;

  /**
   * Sends one callback binder. The stub turns it back into an ISmttServiceCallBack before handing
   * it to the implementation.
   */
  public void setCallback(ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * The level int crosses unchecked.
   */
  public void setConvertGetToPostLevel(int level)
    throws RemoteException;

  /**
   * Sent as a 1 or 0 int. getNeedWIFILogin reads the value back.
   */
  public void setNeedWIFILogin(boolean isNeedWIFILogin)
    throws RemoteException;

  /**
   * One string in and a boolean out as a 1 or 0 int.
   */
  public boolean setQProxyBlackDomain(String domain)
    throws RemoteException;

  /**
   * One string in and a boolean out as a 1 or 0 int.
   */
  public boolean setQProxyBlackUrl(String url)
    throws RemoteException;

  /**
   * One string in and a boolean out as a 1 or 0 int.
   */
  public boolean setQProxyWhiteUrl(String url)
    throws RemoteException;

  /**
   * One string in, nothing back except the exception marker.
   */
  public void setWupAddressByForce(String url)
    throws RemoteException;

  /**
   * Same request layout as login and pay: the JSON string, then a callback binder.
   */
  public void share(String jsonStr, ISmttServiceCallBack callback)
    throws RemoteException;

  /**
   * One string in, a 1 or 0 int back.
   */
  public boolean shouldOverrideStandardPlay(String webUrl)
    throws RemoteException;

  /**
   * Text and duration cross unchanged. This layer neither checks nor maps duration.
   */
  public void showToast(String text, int duration)
    throws RemoteException;

  /**
   * One JSON string in, nothing back except the exception marker.
   */
  public void userBehaviorStatistics(String jsonStr)
    throws RemoteException;

  /**
   * Service-side base class. An implementation extends Stub and supplies the interface methods.
   * The Binder framework calls onTransact for each incoming call on one of its binder threads, so
   * an implementation can be entered by several calls at once.
   */
  public static abstract class Stub extends Binder
    implements SmttService
  {
    /**
     * Interface token that is written first into every request and checked by enforceInterface.
     * Every literal copy of this string in the class, and the string the client's Proxy writes,
     * must stay identical to it, or each check fails.
     */
    private static final String DESCRIPTOR = "com.tencent.smtt.service.SmttService";
    /**
     * These codes are the wire identity of each method. The Proxy passes the same codes in its
     * transact calls, and onTransact dispatches on them. Their values matter, not their
     * declaration order. Each method needs its own number, and all of them lie between
     * IBinder.FIRST_CALL_TRANSACTION and IBinder.LAST_CALL_TRANSACTION.
     */
    static final int TRANSACTION_canUseAdBlockWhenNotUsingQProxy = 21;
    static final int TRANSACTION_canUseDynamicCanvasGpu = 62;
    static final int TRANSACTION_canUseQProxyWhenHasSystemProxy = 20;
    static final int TRANSACTION_checkUrlInDirectList = 5;
    static final int TRANSACTION_convertGetToPostLevel = 63;
    static final int TRANSACTION_convertGetToPostLevelHttpHeaderControlled = 71;
    static final int TRANSACTION_createShortcut = 82;
    static final int TRANSACTION_detectQProxyReachable = 24;
    static final int TRANSACTION_getAndroidEnableFreakfixer = 72;
    static final int TRANSACTION_getBrowserBuildId = 54;
    static final int TRANSACTION_getBrowserSignature = 67;
    static final int TRANSACTION_getBrowserVersion = 53;
    static final int TRANSACTION_getCircleConfig = 80;
    static final int TRANSACTION_getCustomImageQuality = 18;
    static final int TRANSACTION_getDeviceName = 50;
    static final int TRANSACTION_getDevicePlatform = 51;
    static final int TRANSACTION_getDeviceVersion = 52;
    static final int TRANSACTION_getExtendJsRule = 64;
    static final int TRANSACTION_getExternalSDcardPathArray = 23;
    static final int TRANSACTION_getFirstStartDownloadYYBTips = 59;
    /**
     * Codes run from 1, which equals IBinder.FIRST_CALL_TRANSACTION, up to 88, and none is skipped
     * or reused. A new method needs an unused code, and a code that is already in use must keep
     * its value so that older clients stay compatible.
     */
    static final int TRANSACTION_getGUID = 1;
    static final int TRANSACTION_getH5OperateInfo = 81;
    static final int TRANSACTION_getHiJackProofLength = 69;
    static final int TRANSACTION_getHiJackUploadProbabilityForNoneWIFI = 87;
    static final int TRANSACTION_getHiJackUploadProofMaxTime = 88;
    static final int TRANSACTION_getIPListForWupAndQProxy = 15;
    static final int TRANSACTION_getLC = 46;
    static final int TRANSACTION_getLbsHeaders = 3;
    static final int TRANSACTION_getLoginUserInfo = 11;
    static final int TRANSACTION_getMd5GUID = 9;
    static final int TRANSACTION_getNeedWIFILogin = 33;
    static final int TRANSACTION_getOpenWifiProxyEnable = 57;
    static final int TRANSACTION_getQAuth = 7;
    static final int TRANSACTION_getQProxyAddressInStringFormat = 6;
    static final int TRANSACTION_getQProxyForLocalhostDNS = 58;
    static final int TRANSACTION_getQProxyUsingFlag = 4;
    static final int TRANSACTION_getQUA = 8;
    static final int TRANSACTION_getSecurityLevel = 49;
    static final int TRANSACTION_getSwitchUA = 48;
    static final int TRANSACTION_getVideoSniffList = 56;
    static final int TRANSACTION_getWhiteListInfo = 17;
    static final int TRANSACTION_isAllowLocalAddrAccess = 68;
    static final int TRANSACTION_isAllowQHead = 12;
    static final int TRANSACTION_isCallMode = 19;
    static final int TRANSACTION_isDefaultVideoFullScreenPlay = 83;
    static final int TRANSACTION_isEnableAutoRemoveAds = 27;
    static final int TRANSACTION_isEnablePreConn = 26;
    static final int TRANSACTION_isEnableVideoSameLayer = 65;
    static final int TRANSACTION_isEnableX5Proxy = 22;
    static final int TRANSACTION_isForceVideoPagePlay = 84;
    static final int TRANSACTION_isLoginedBrowser = 76;
    static final int TRANSACTION_isNeedQHead = 10;
    static final int TRANSACTION_isPluginSupported = 37;
    static final int TRANSACTION_isStatReportPage = 2;
    static final int TRANSACTION_isX5ProxyRequestEncrypted = 60;
    static final int TRANSACTION_isX5ProxySupportReadMode = 14;
    static final int TRANSACTION_isX5ProxySupportWebP = 13;
    static final int TRANSACTION_logFirstTextAndFirstScreenEnable = 61;
    static final int TRANSACTION_login = 74;
    static final int TRANSACTION_logout = 73;
    static final int TRANSACTION_notifyQProxyFailHandler = 28;
    static final int TRANSACTION_onGeolocationStartUpdating = 42;
    static final int TRANSACTION_onGeolocationStopUpdating = 43;
    static final int TRANSACTION_onPageLoadFinished = 86;
    static final int TRANSACTION_onProxyDetectFinish = 25;
    static final int TRANSACTION_onReceivedHeaders = 30;
    static final int TRANSACTION_onReportMainresourceInDirectMode = 66;
    static final int TRANSACTION_onReportMetrics = 31;
    static final int TRANSACTION_onReportPageTotalTimeV2 = 41;
    static final int TRANSACTION_onReportPerformanceV2 = 40;
    static final int TRANSACTION_onReportResouceLoadError = 29;
    static final int TRANSACTION_onReportTBSDirectInfo = 85;
    static final int TRANSACTION_onTryGettingIpList = 44;
    static final int TRANSACTION_pay = 79;
    static final int TRANSACTION_playVideo = 55;
    static final int TRANSACTION_refreshBrowserToken = 75;
    static final int TRANSACTION_resetIPList = 39;
    static final int TRANSACTION_setCallback = 45;
    static final int TRANSACTION_setConvertGetToPostLevel = 70;
    static final int TRANSACTION_setNeedWIFILogin = 32;
    static final int TRANSACTION_setQProxyBlackDomain = 34;
    static final int TRANSACTION_setQProxyBlackUrl = 35;
    static final int TRANSACTION_setQProxyWhiteUrl = 36;
    static final int TRANSACTION_setWupAddressByForce = 16;
    static final int TRANSACTION_share = 77;
    static final int TRANSACTION_shouldOverrideStandardPlay = 38;
    static final int TRANSACTION_showToast = 47;
    static final int TRANSACTION_userBehaviorStatistics = 78;

    /**
     * attachInterface records this object under the descriptor, so queryLocalInterface on the same
     * binder returns it. asInterface relies on this to hand in-process callers the object itself
     * instead of a Proxy.
     */
    public Stub()
    {
      attachInterface(this, "com.tencent.smtt.service.SmttService");
    }

    /**
     * A null binder yields null. Otherwise a local object registered under the descriptor is
     * returned directly, and its calls become plain method calls with no Parcel involved. Any
     * other binder is wrapped in a new Proxy, one per call to asInterface.
     */
    public static SmttService asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.tencent.smtt.service.SmttService");
      // The instanceof check stops a local object registered under the same descriptor but of
      // another type from being cast.
      if ((iin != null) && ((iin instanceof SmttService)))
        return (SmttService)iin;
      return new Proxy(obj);
    }

    /**
     * A Stub is itself a Binder, so it returns itself.
     */
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Every case follows the same steps: check the token, read the arguments in the Proxy's write
     * order, call the implementation, write the no-exception marker, then write any result.
     * Returning true reports the code as handled. If the implementation throws, writeNoException
     * is never reached and the exception is left to the Binder framework.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        // Codes this switch does not list go to Binder.onTransact, which returns false for any
        // code it does not know.
        return super.onTransact(code, data, reply, flags);
      // No enforceInterface here: the request asks which interface this is, so there is no
      // expected token to check yet.
      case INTERFACE_TRANSACTION:
        // interface query: answer with the descriptor
        reply.writeString("com.tencent.smtt.service.SmttService");
        return true;
      case TRANSACTION_getGUID:
      {
        // enforceInterface reads the token the Proxy wrote first and throws SecurityException if
        // it names a different interface, before any argument is read.
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getGUID();
        // The no-exception marker has to come before the result, because the Proxy's readException
        // consumes it before reading the string.
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_isStatReportPage:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isStatReportPage(data.readString());
        reply.writeNoException();
        // The boolean is written as 1 or 0. The Proxy treats any nonzero value as true.
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getLbsHeaders:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        Map result = getLbsHeaders(data.readString());
        reply.writeNoException();
        // writeMap records each entry as a typed value, which readHashMap in the Proxy decodes
        // with its class loader.
        reply.writeMap(result);
        return true;
      }
      case TRANSACTION_getQProxyUsingFlag:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // The url is read before the flag, matching the Proxy, which writes the url and then
        // isMainResource as an int.
        String url = data.readString();
        boolean isMainResource = data.readInt() != 0;
        byte result = getQProxyUsingFlag(url, isMainResource);
        reply.writeNoException();
        // writeByte widens the byte to an int on the wire, and the Proxy's readByte narrows it
        // back.
        reply.writeByte(result);
        return true;
      }
      case TRANSACTION_checkUrlInDirectList:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        byte result = checkUrlInDirectList(data.readString());
        reply.writeNoException();
        reply.writeByte(result);
        return true;
      }
      case TRANSACTION_getQProxyAddressInStringFormat:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getQProxyAddressInStringFormat(data.readInt());
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getQAuth:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getQAuth();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getQUA:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // The flag comes first here, unlike getQProxyUsingFlag, where the string comes first. Each
        // case follows its own Proxy method's order.
        boolean isSdkMode = data.readInt() != 0;
        String appName = data.readString();
        String versionCode = data.readString();
        String result = getQUA(isSdkMode, appName, versionCode);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getMd5GUID:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getMd5GUID();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_isNeedQHead:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isNeedQHead(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getLoginUserInfo:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String[] result = getLoginUserInfo();
        reply.writeNoException();
        // writeStringArray writes the length first, with -1 for a null array, then each string.
        reply.writeStringArray(result);
        return true;
      }
      case TRANSACTION_isAllowQHead:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isAllowQHead();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_isX5ProxySupportWebP:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isX5ProxySupportWebP();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_isX5ProxySupportReadMode:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isX5ProxySupportReadMode();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getIPListForWupAndQProxy:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getIPListForWupAndQProxy();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_setWupAddressByForce:
        // Void methods still check the token and write the marker, so the waiting Proxy can tell
        // success from a remote exception.
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        setWupAddressByForce(data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_getWhiteListInfo:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getWhiteListInfo();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getCustomImageQuality:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        int result = getCustomImageQuality();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_isCallMode:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isCallMode();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_canUseQProxyWhenHasSystemProxy:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = canUseQProxyWhenHasSystemProxy();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_canUseAdBlockWhenNotUsingQProxy:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = canUseAdBlockWhenNotUsingQProxy();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_isEnableX5Proxy:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isEnableX5Proxy();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getExternalSDcardPathArray:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String[] result = getExternalSDcardPathArray();
        reply.writeNoException();
        reply.writeStringArray(result);
        return true;
      }
      case TRANSACTION_detectQProxyReachable:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // Runs the implementation on this binder thread while the client waits.
        detectQProxyReachable();
        reply.writeNoException();
        return true;
      case TRANSACTION_onProxyDetectFinish:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // Java evaluates arguments left to right, so the first readInt becomes result and the
        // second becomes flag, matching the Proxy's write order.
        onProxyDetectFinish(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_isEnablePreConn:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isEnablePreConn();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_isEnableAutoRemoveAds:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isEnableAutoRemoveAds();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_notifyQProxyFailHandler:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // apnType is read before proxyHost because the Proxy writes the int first.
        int apnType = data.readInt();
        String proxyHost = data.readString();
        boolean result = notifyQProxyFailHandler(apnType, proxyHost);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_onReportResouceLoadError:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        // Each boolean is rebuilt from an int: any nonzero value is true.
        boolean isWap = data.readInt() != 0;
        boolean isRes = data.readInt() != 0;
        boolean isError = data.readInt() != 0;
        // The long is read inline as the last argument. Left-to-right evaluation keeps it after
        // the three boolean ints, where the Proxy wrote it.
        onReportResouceLoadError(url, isWap, isRes, isError, data.readLong());
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onReceivedHeaders:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // The three strings are read inline in argument order, then the callback binder.
        // ISmttServiceCallBack.Stub.asInterface turns that binder into a callback object the
        // implementation can call.
        boolean result = onReceivedHeaders(data.readString(), data.readString(), data.readString(), ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_onReportMetrics:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        long sentBytes = data.readLong();
        long receivedBytes = data.readLong();
        int stateCode = data.readInt();
        String mimeType = data.readString();
        boolean isUsedProxy = data.readInt() != 0;
        int apnType = data.readInt();
        String metricsSaved = data.readString();
        String fromWhere = data.readString();
        boolean isMainResource = data.readInt() != 0;
        int resourceLoadCacheType = data.readInt();
        int hiJackType = data.readInt();
        String referer = data.readString();
        // createByteArray allocates a new array from the length prefix, so the implementation gets
        // its own copy of proof.
        byte[] proof = data.createByteArray();
        String qProxyIP = data.readString();
        String recvMD5 = data.readString();
        String calMD5 = data.readString();
        // All seventeen locals are read first, in the Proxy's write order, and only then passed to
        // the implementation.
        onReportMetrics(url, sentBytes, receivedBytes, stateCode, mimeType, isUsedProxy, apnType, metricsSaved, fromWhere, isMainResource, resourceLoadCacheType, hiJackType, referer, proof, qProxyIP, recvMD5, calMD5);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_setNeedWIFILogin:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // The single int decodes to true when nonzero.
        setNeedWIFILogin(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_getNeedWIFILogin:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = getNeedWIFILogin();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_setQProxyBlackDomain:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // Answers as an int, 1 or 0, after the marker.
        boolean result = setQProxyBlackDomain(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_setQProxyBlackUrl:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = setQProxyBlackUrl(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_setQProxyWhiteUrl:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = setQProxyWhiteUrl(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_isPluginSupported:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // Inline reads fill pageUrl, url and mimeType in that order.
        boolean result = isPluginSupported(data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_shouldOverrideStandardPlay:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = shouldOverrideStandardPlay(data.readString());
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_resetIPList:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // No arguments to read after the token.
        resetIPList();
        reply.writeNoException();
        return true;
      case TRANSACTION_onReportPerformanceV2:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        String refererUrl = data.readString();
        String proxyIp = data.readString();
        // The flag sits after three strings and before the first long, as in the Proxy.
        boolean isMainResource = data.readInt() != 0;
        long recordTime = data.readLong();
        long dnsTime = data.readLong();
        long connectTime = data.readLong();
        long connectModuleFeedbackTime = data.readLong();
        int connectionUseCount = data.readInt();
        long sendTime = data.readLong();
        long waitRspTime = data.readLong();
        long recvRspTime = data.readLong();
        long totalBytes = data.readLong();
        int statusCode = data.readInt();
        int proxyType = data.readInt();
        String webSiteIP = data.readString();
        String proxyData = data.readString();
        String apn = data.readString();
        // The call receives the eighteen values in the order they were read.
        onReportPerformanceV2(url, refererUrl, proxyIp, isMainResource, recordTime, dnsTime, connectTime, connectModuleFeedbackTime, connectionUseCount, sendTime, waitRspTime, recvRspTime, totalBytes, statusCode, proxyType, webSiteIP, proxyData, apn);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onReportPageTotalTimeV2:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        long firstWordTime = data.readLong();
        long firstScreenTime = data.readLong();
        long progressFinishTime = data.readLong();
        long totalTime = data.readLong();
        String apnNetworkName = data.readString();
        // proxyType is read with readByte because the Proxy wrote it with writeByte. Reading it as
        // a plain int would also work, but it would not match the declared parameter type.
        byte proxyType = data.readByte();
        String proxyIP = data.readString();
        onReportPageTotalTimeV2(url, firstWordTime, firstScreenTime, progressFinishTime, totalTime, apnNetworkName, proxyType, proxyIP);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onGeolocationStartUpdating:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // The only argument is the callback binder, converted before the call.
        onGeolocationStartUpdating(ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_onGeolocationStopUpdating:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        onGeolocationStopUpdating();
        reply.writeNoException();
        return true;
      case TRANSACTION_onTryGettingIpList:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        onTryGettingIpList(ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_setCallback:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // The callback is converted once here. The implementation decides what to keep.
        setCallback(ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_getLC:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getLC();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_showToast:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String text = data.readString();
        // Duration is read after the text, mirroring the Proxy.
        int duration = data.readInt();
        showToast(text, duration);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getSwitchUA:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        // createIntArray builds a new array here. The service's edits land in this copy and reach
        // the client only through the writeIntArray below.
        int[] switchType = data.createIntArray();
        String result = getSwitchUA(url, switchType);
        reply.writeNoException();
        reply.writeString(result);
        // Written after the result string because the Proxy reads the string first and the array
        // second.
        reply.writeIntArray(switchType);
        return true;
      }
      case TRANSACTION_getSecurityLevel:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        Bundle result = getSecurityLevel(data.readString());
        reply.writeNoException();
        // A presence int of 1 or 0 lets a null Bundle be returned. The Proxy reads this int before
        // deciding whether to rebuild a Bundle.
        if (result != null)
        {
          reply.writeInt(1);
          // The flag 1 equals Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a
          // return value.
          result.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      case TRANSACTION_getDeviceName:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getDeviceName();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getDevicePlatform:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getDevicePlatform();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getDeviceVersion:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getDeviceVersion();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getBrowserVersion:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getBrowserVersion();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_getBrowserBuildId:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String result = getBrowserBuildId();
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_playVideo:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        H5VideoInfo videoInfo;
        // The presence int tells whether a flattened H5VideoInfo follows. When it is 0, no object
        // data is read and the implementation receives null.
        if (data.readInt() != 0)
          videoInfo = H5VideoInfo.CREATOR.createFromParcel(data);
        else
          videoInfo = null;
        playVideo(videoInfo);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getVideoSniffList:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        List<String> result = getVideoSniffList();
        reply.writeNoException();
        // writeStringList writes a count, then each string. The Proxy rebuilds it as an ArrayList.
        reply.writeStringList(result);
        return true;
      }
      case TRANSACTION_getOpenWifiProxyEnable:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = getOpenWifiProxyEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getQProxyForLocalhostDNS:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = getQProxyForLocalhostDNS();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getFirstStartDownloadYYBTips:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = getFirstStartDownloadYYBTips();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_isX5ProxyRequestEncrypted:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isX5ProxyRequestEncrypted();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_logFirstTextAndFirstScreenEnable:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = logFirstTextAndFirstScreenEnable();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_canUseDynamicCanvasGpu:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = canUseDynamicCanvasGpu();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_convertGetToPostLevel:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        int result = convertGetToPostLevel();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getExtendJsRule:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String tag = data.readString();
        String result = getExtendJsRule(tag);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_isEnableVideoSameLayer:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        // The url is read before the flag here, matching the Proxy's writeString then writeInt.
        boolean isSDKMode = data.readInt() != 0;
        boolean result = isEnableVideoSameLayer(url, isSDKMode);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_onReportMainresourceInDirectMode:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        onReportMainresourceInDirectMode(data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_getBrowserSignature:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        String plaintext = data.readString();
        String result = getBrowserSignature(url, plaintext);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case TRANSACTION_isAllowLocalAddrAccess:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String pageUrl = data.readString();
        String localUrl = data.readString();
        // pageUrl and localUrl are read in the same order the Proxy writes them.
        boolean result = isAllowLocalAddrAccess(pageUrl, localUrl);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_getHiJackProofLength:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        int result = getHiJackProofLength();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_setConvertGetToPostLevel:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // The level goes straight to the implementation with no range check.
        setConvertGetToPostLevel(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_convertGetToPostLevelHttpHeaderControlled:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        int result = convertGetToPostLevelHttpHeaderControlled();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getAndroidEnableFreakfixer:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        int result = getAndroidEnableFreakfixer();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_logout:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        logout();
        reply.writeNoException();
        return true;
      case TRANSACTION_login:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String jsonStr = data.readString();
        // Each callback-taking call reads its JSON string first, then the binder.
        ISmttServiceCallBack callback = ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder());
        login(jsonStr, callback);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_refreshBrowserToken:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String jsonStr = data.readString();
        ISmttServiceCallBack callback = ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder());
        refreshBrowserToken(jsonStr, callback);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_isLoginedBrowser:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isLoginedBrowser();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_share:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String jsonStr = data.readString();
        ISmttServiceCallBack callback = ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder());
        share(jsonStr, callback);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_userBehaviorStatistics:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String jsonStr = data.readString();
        // Only the JSON string follows the token.
        userBehaviorStatistics(jsonStr);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_pay:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String jsonStr = data.readString();
        ISmttServiceCallBack callback = ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder());
        pay(jsonStr, callback);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getCircleConfig:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String jsonStr = data.readString();
        // The callback binder is read inline, after the JSON string.
        getCircleConfig(jsonStr, ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_getH5OperateInfo:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String jsonStr = data.readString();
        getH5OperateInfo(jsonStr, ISmttServiceCallBack.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_createShortcut:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String title = data.readString();
        String url = data.readString();
        // The icon's presence int and data come first, then the intent's. Each is rebuilt with its
        // own CREATOR only when its marker is nonzero.
        Bitmap icon;
        if (data.readInt() != 0)
          icon = Bitmap.CREATOR.createFromParcel(data);
        else
          icon = null;
        Intent intent;
        if (data.readInt() != 0)
          intent = Intent.CREATOR.createFromParcel(data);
        else
          intent = null;
        // Either argument may reach the implementation as null.
        createShortcut(title, url, icon, intent);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_isDefaultVideoFullScreenPlay:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        boolean result = isDefaultVideoFullScreenPlay();
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_isForceVideoPagePlay:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        boolean result = isForceVideoPagePlay(url);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      }
      case TRANSACTION_onReportTBSDirectInfo:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        String url = data.readString();
        String host = data.readString();
        // The boolean is read inline as the last argument, after url and host.
        onReportTBSDirectInfo(url, host, data.readInt() != 0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onPageLoadFinished:
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // No arguments to read.
        onPageLoadFinished();
        reply.writeNoException();
        return true;
      case TRANSACTION_getHiJackUploadProbabilityForNoneWIFI:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        int result = getHiJackUploadProbabilityForNoneWIFI();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      case TRANSACTION_getHiJackUploadProofMaxTime:
      {
        data.enforceInterface("com.tencent.smtt.service.SmttService");
        // Highest code in use. Like the others, it returns its int after the marker.
        int result = getHiJackUploadProofMaxTime();
        reply.writeNoException();
        reply.writeInt(result);
        return true;
      }
      }
    }

    private static class Proxy
      implements SmttService
    {
      /**
       * The remote binder is the only field, so a Proxy carries no state between calls.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        // Returns the remote binder rather than this object, so passing a Proxy on hands over the
        // same remote connection.
        return this.mRemote;
      }

      /**
       * Returns the same string as the interface token written into each request.
       */
      public String getInterfaceDescriptor()
      {
        return "com.tencent.smtt.service.SmttService";
      }

      public boolean canUseAdBlockWhenNotUsingQProxy()
        throws RemoteException
      {
        // Starts false and becomes true only when the reply int is nonzero.
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // Flags 0 make this a two-way call. The calling thread waits until the service has run
          // the method and written its reply.
          this.mRemote.transact(Stub.TRANSACTION_canUseAdBlockWhenNotUsingQProxy, data, reply, 0);
          // readException reads the marker the stub wrote with writeNoException. If the remote
          // side wrote an exception there instead, it is rethrown here and the result is never
          // read.
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          // Both Parcels go back to the pool. The result has already been copied into a local, so
          // nothing read from reply is used after this.
          reply.recycle();
          data.recycle();
        }
      }

      public boolean canUseDynamicCanvasGpu()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_canUseDynamicCanvasGpu, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean canUseQProxyWhenHasSystemProxy()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_canUseQProxyWhenHasSystemProxy, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public byte checkUrlInDirectList(String url)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          this.mRemote.transact(Stub.TRANSACTION_checkUrlInDirectList, data, reply, 0);
          reply.readException();
          // readByte takes the int slot the stub filled with writeByte.
          byte result = reply.readByte();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int convertGetToPostLevel()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_convertGetToPostLevel, data, reply, 0);
          reply.readException();
          // The int is read after the marker, in the same position the stub wrote it.
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int convertGetToPostLevelHttpHeaderControlled()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_convertGetToPostLevelHttpHeaderControlled, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void createShortcut(String title, String url, Bitmap icon, Intent intent)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(title);
          data.writeString(url);
          // Writes 1 and the flattened icon, or 0 alone for null, so the stub knows whether to
          // call Bitmap.CREATOR.
          if (icon != null)
          {
            data.writeInt(1);
            // Flags 0: the object is an argument here, not a return value.
            icon.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The intent follows the icon and uses the same presence convention.
          if (intent != null)
          {
            data.writeInt(1);
            intent.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Sent only after both optional objects are fully written, because the Parcel is
          // complete once transact starts.
          this.mRemote.transact(Stub.TRANSACTION_createShortcut, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void detectQProxyReachable()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_detectQProxyReachable, data, reply, 0);
          // Even with no result, readException is needed so that a failure in the service reaches
          // the caller.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getAndroidEnableFreakfixer()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getAndroidEnableFreakfixer, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getBrowserBuildId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getBrowserBuildId, data, reply, 0);
          reply.readException();
          // A null string from the service comes back as null.
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getBrowserSignature(String url, String plaintext)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // The url is written before plaintext, in the order the stub reads them.
          data.writeString(url);
          data.writeString(plaintext);
          this.mRemote.transact(Stub.TRANSACTION_getBrowserSignature, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getBrowserVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getBrowserVersion, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void getCircleConfig(String jsonStr, ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(jsonStr);
          // A null callback is sent as a null binder. Otherwise the callback's own binder is
          // passed, and the service can call back through it.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_getCircleConfig, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getCustomImageQuality()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getCustomImageQuality, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getDeviceName()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getDeviceName, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getDevicePlatform()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getDevicePlatform, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getDeviceVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getDeviceVersion, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getExtendJsRule(String tag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(tag);
          this.mRemote.transact(Stub.TRANSACTION_getExtendJsRule, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String[] getExternalSDcardPathArray()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getExternalSDcardPathArray, data, reply, 0);
          reply.readException();
          // createStringArray returns a new array, or null when the stub wrote a null array.
          String[] result = reply.createStringArray();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean getFirstStartDownloadYYBTips()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getFirstStartDownloadYYBTips, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getGUID()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getGUID, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void getH5OperateInfo(String jsonStr, ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(jsonStr);
          // Same callback encoding as getCircleConfig.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_getH5OperateInfo, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getHiJackProofLength()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getHiJackProofLength, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getHiJackUploadProbabilityForNoneWIFI()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getHiJackUploadProbabilityForNoneWIFI, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getHiJackUploadProofMaxTime()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getHiJackUploadProofMaxTime, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getIPListForWupAndQProxy()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getIPListForWupAndQProxy, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getLC()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getLC, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public Map getLbsHeaders(String url)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          this.mRemote.transact(Stub.TRANSACTION_getLbsHeaders, data, reply, 0);
          reply.readException();
          // The map's values are rebuilt with the Proxy's own class loader. Values whose classes
          // that loader cannot see cannot be rebuilt.
          ClassLoader classLoader = getClass().getClassLoader();
          Map result = reply.readHashMap(classLoader);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String[] getLoginUserInfo()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getLoginUserInfo, data, reply, 0);
          reply.readException();
          // Rebuilt as a new array in this process.
          String[] result = reply.createStringArray();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getMd5GUID()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getMd5GUID, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean getNeedWIFILogin()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getNeedWIFILogin, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean getOpenWifiProxyEnable()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getOpenWifiProxyEnable, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getQAuth()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getQAuth, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getQProxyAddressInStringFormat(int apnType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // apnType is the only argument and travels as a plain int.
          data.writeInt(apnType);
          this.mRemote.transact(Stub.TRANSACTION_getQProxyAddressInStringFormat, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean getQProxyForLocalhostDNS()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getQProxyForLocalhostDNS, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public byte getQProxyUsingFlag(String url, boolean isMainResource)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          // The boolean is turned into 1 or 0 before writing. The stub treats any nonzero value as
          // true.
          int flag = 0;
          if (isMainResource)
            flag = 1;
          data.writeInt(flag);
          this.mRemote.transact(Stub.TRANSACTION_getQProxyUsingFlag, data, reply, 0);
          reply.readException();
          byte result = reply.readByte();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getQUA(boolean isSdkMode, String appName, String versionCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // This flag is written before the two strings, the first field after the token.
          int flag = 0;
          if (isSdkMode)
            flag = 1;
          data.writeInt(flag);
          data.writeString(appName);
          data.writeString(versionCode);
          this.mRemote.transact(Stub.TRANSACTION_getQUA, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public Bundle getSecurityLevel(String url)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          this.mRemote.transact(Stub.TRANSACTION_getSecurityLevel, data, reply, 0);
          reply.readException();
          Bundle result;
          // The presence int written by the stub decides whether a Bundle follows. A 0 yields null
          // without reading further.
          if (reply.readInt() != 0)
            result = Bundle.CREATOR.createFromParcel(reply);
          else
            result = null;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getSwitchUA(String url, int[] switchType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          // Writes the length and the elements. A null array is written as length -1.
          data.writeIntArray(switchType);
          this.mRemote.transact(Stub.TRANSACTION_getSwitchUA, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          // readIntArray copies the returned elements into the caller's own array, so the caller
          // sees the service's changes. It expects the returned length to equal the caller's
          // length.
          reply.readIntArray(switchType);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public List<String> getVideoSniffList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getVideoSniffList, data, reply, 0);
          reply.readException();
          // createStringArrayList builds a new ArrayList from the count and strings the stub
          // wrote.
          List<String> result = reply.createStringArrayList();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getWhiteListInfo()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_getWhiteListInfo, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isAllowLocalAddrAccess(String pageUrl, String localUrl)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(pageUrl);
          data.writeString(localUrl);
          this.mRemote.transact(Stub.TRANSACTION_isAllowLocalAddrAccess, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isAllowQHead()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isAllowQHead, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isCallMode()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isCallMode, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isDefaultVideoFullScreenPlay()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isDefaultVideoFullScreenPlay, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isEnableAutoRemoveAds()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isEnableAutoRemoveAds, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isEnablePreConn()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isEnablePreConn, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isEnableVideoSameLayer(String url, boolean isSDKMode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          // The boolean is encoded inline as 1 or 0, the same wire form the other methods build
          // with a flag variable.
          data.writeInt(isSDKMode ? 1 : 0);
          this.mRemote.transact(Stub.TRANSACTION_isEnableVideoSameLayer, data, reply, 0);
          reply.readException();
          // Decodes the reply directly: any nonzero int is true.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isEnableX5Proxy()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isEnableX5Proxy, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isForceVideoPagePlay(String url)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          this.mRemote.transact(Stub.TRANSACTION_isForceVideoPagePlay, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isLoginedBrowser()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isLoginedBrowser, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isNeedQHead(String host)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(host);
          this.mRemote.transact(Stub.TRANSACTION_isNeedQHead, data, reply, 0);
          reply.readException();
          // The reply int is read only after readException has confirmed the call succeeded.
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isPluginSupported(String pageUrl, String url, String mimeType)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(pageUrl);
          data.writeString(url);
          data.writeString(mimeType);
          this.mRemote.transact(Stub.TRANSACTION_isPluginSupported, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isStatReportPage(String statUrl)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(statUrl);
          this.mRemote.transact(Stub.TRANSACTION_isStatReportPage, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isX5ProxyRequestEncrypted()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isX5ProxyRequestEncrypted, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isX5ProxySupportReadMode()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isX5ProxySupportReadMode, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isX5ProxySupportWebP()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_isX5ProxySupportWebP, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean logFirstTextAndFirstScreenEnable()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_logFirstTextAndFirstScreenEnable, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void login(String jsonStr, ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(jsonStr);
          // A null callback is sent as a null binder. The stub still reads a binder slot in either
          // case.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_login, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void logout()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_logout, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean notifyQProxyFailHandler(int apnType, String proxyHost)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeInt(apnType);
          data.writeString(proxyHost);
          this.mRemote.transact(Stub.TRANSACTION_notifyQProxyFailHandler, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onGeolocationStartUpdating(ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // The only payload after the token is the callback binder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_onGeolocationStartUpdating, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onGeolocationStopUpdating()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_onGeolocationStopUpdating, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onPageLoadFinished()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_onPageLoadFinished, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onProxyDetectFinish(int result, int flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // result is written before flag. The stub's two inline readInt calls depend on that
          // order.
          data.writeInt(result);
          data.writeInt(flag);
          this.mRemote.transact(Stub.TRANSACTION_onProxyDetectFinish, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean onReceivedHeaders(String url, String qNeed, String qTip, ISmttServiceCallBack callback)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          data.writeString(qNeed);
          data.writeString(qTip);
          // The callback goes after the three strings, the last field of the request.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_onReceivedHeaders, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onReportMainresourceInDirectMode(String url)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          this.mRemote.transact(Stub.TRANSACTION_onReportMainresourceInDirectMode, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onReportMetrics(String url, long sentBytes, long receivedBytes, int stateCode, String mimeType, boolean isUsedProxy, int apnType, String metricsSaved, String fromWhere, boolean isMainResource, int resourceLoadCacheType, int hiJackType, String referer, byte[] proof, String qProxyIP, String recvMD5, String calMD5)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          data.writeLong(sentBytes);
          data.writeLong(receivedBytes);
          data.writeInt(stateCode);
          data.writeString(mimeType);
          // Each boolean becomes 1 or 0 at its own position among the seventeen fields.
          data.writeInt(isUsedProxy ? 1 : 0);
          data.writeInt(apnType);
          data.writeString(metricsSaved);
          data.writeString(fromWhere);
          data.writeInt(isMainResource ? 1 : 0);
          data.writeInt(resourceLoadCacheType);
          data.writeInt(hiJackType);
          data.writeString(referer);
          // writeByteArray writes the length, then the bytes, with -1 for a null proof.
          data.writeByteArray(proof);
          data.writeString(qProxyIP);
          data.writeString(recvMD5);
          data.writeString(calMD5);
          this.mRemote.transact(Stub.TRANSACTION_onReportMetrics, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onReportPageTotalTimeV2(String url, long firstWordTime, long firstScreenTime, long progressFinishTime, long totalTime, String apnNetworkName, byte proxyType, String proxyIP)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          data.writeLong(firstWordTime);
          data.writeLong(firstScreenTime);
          data.writeLong(progressFinishTime);
          data.writeLong(totalTime);
          data.writeString(apnNetworkName);
          // A byte written with writeByte, matching the stub's readByte.
          data.writeByte(proxyType);
          data.writeString(proxyIP);
          this.mRemote.transact(Stub.TRANSACTION_onReportPageTotalTimeV2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onReportPerformanceV2(String url, String refererUrl, String proxyIp, boolean isMainResource, long recordTime, long dnsTime, long connectTime, long connectModuleFeedbackTime, int connectionUseCount, long sendTime, long waitRspTime, long recvRspTime, long totalBytes, int statusCode, int proxyType, String webSiteIP, String proxyData, String apn)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          data.writeString(refererUrl);
          data.writeString(proxyIp);
          // The flag is placed between proxyIp and recordTime, where the stub expects the int.
          int flag = 0;
          if (isMainResource)
            flag = 1;
          data.writeInt(flag);
          data.writeLong(recordTime);
          data.writeLong(dnsTime);
          data.writeLong(connectTime);
          data.writeLong(connectModuleFeedbackTime);
          data.writeInt(connectionUseCount);
          data.writeLong(sendTime);
          data.writeLong(waitRspTime);
          data.writeLong(recvRspTime);
          data.writeLong(totalBytes);
          data.writeInt(statusCode);
          data.writeInt(proxyType);
          data.writeString(webSiteIP);
          data.writeString(proxyData);
          data.writeString(apn);
          this.mRemote.transact(Stub.TRANSACTION_onReportPerformanceV2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onReportResouceLoadError(String url, boolean isWap, boolean isRes, boolean isError, long flow)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          // Three flags in the order isWap, isRes, isError, then the flow long.
          data.writeInt(isWap ? 1 : 0);
          data.writeInt(isRes ? 1 : 0);
          data.writeInt(isError ? 1 : 0);
          data.writeLong(flow);
          this.mRemote.transact(Stub.TRANSACTION_onReportResouceLoadError, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onReportTBSDirectInfo(String url, String host, boolean isProxy)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          data.writeString(host);
          // isProxy is last, read inline by the stub after url and host.
          data.writeInt(isProxy ? 1 : 0);
          this.mRemote.transact(Stub.TRANSACTION_onReportTBSDirectInfo, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onTryGettingIpList(ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_onTryGettingIpList, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void playVideo(H5VideoInfo videoInfo)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // Writes 1 and the flattened video info, or 0 alone for null.
          if (videoInfo != null)
          {
            data.writeInt(1);
            videoInfo.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(Stub.TRANSACTION_playVideo, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void pay(String jsonStr, ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(jsonStr);
          // Same callback encoding as login.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_pay, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void refreshBrowserToken(String jsonStr, ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(jsonStr);
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_refreshBrowserToken, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void resetIPList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          this.mRemote.transact(Stub.TRANSACTION_resetIPList, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setCallback(ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // A null callback becomes a null binder on the wire.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_setCallback, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setConvertGetToPostLevel(int level)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // The level is sent without a range check.
          data.writeInt(level);
          this.mRemote.transact(Stub.TRANSACTION_setConvertGetToPostLevel, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setNeedWIFILogin(boolean isNeedWIFILogin)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // Encoded inline as 1 or 0.
          data.writeInt(isNeedWIFILogin ? 1 : 0);
          this.mRemote.transact(Stub.TRANSACTION_setNeedWIFILogin, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean setQProxyBlackDomain(String domain)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(domain);
          this.mRemote.transact(Stub.TRANSACTION_setQProxyBlackDomain, data, reply, 0);
          reply.readException();
          // The boolean answer is decoded from the reply int.
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean setQProxyBlackUrl(String url)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          this.mRemote.transact(Stub.TRANSACTION_setQProxyBlackUrl, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean setQProxyWhiteUrl(String url)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          this.mRemote.transact(Stub.TRANSACTION_setQProxyWhiteUrl, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void setWupAddressByForce(String url)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(url);
          this.mRemote.transact(Stub.TRANSACTION_setWupAddressByForce, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void share(String jsonStr, ISmttServiceCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(jsonStr);
          // The JSON string goes first, then the callback binder, matching the stub's reads.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_share, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean shouldOverrideStandardPlay(String webUrl)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(webUrl);
          this.mRemote.transact(Stub.TRANSACTION_shouldOverrideStandardPlay, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void showToast(String text, int duration)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          data.writeString(text);
          // The duration int follows the text.
          data.writeInt(duration);
          this.mRemote.transact(Stub.TRANSACTION_showToast, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void userBehaviorStatistics(String jsonStr)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.smtt.service.SmttService");
          // The JSON string is the only field after the token.
          data.writeString(jsonStr);
          this.mRemote.transact(Stub.TRANSACTION_userBehaviorStatistics, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
