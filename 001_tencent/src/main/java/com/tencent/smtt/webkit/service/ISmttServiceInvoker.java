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
 * Methods declaring RemoteException cross a binder, and callers must handle it. Those without it
 * cannot pass that checked exception on, so remote failures have to be handled inside the
 * implementation. Methods taking an ISmttServiceCallBack return void, so any result can only come
 * back through the client.
 */
interface ISmttServiceInvoker
{
  /**
   * 检测url是否在直接请求列表里
   *
   * @param url
   */
  public byte checkUrlInDirectList(String url) throws RemoteException;

  /**
   * 获取内核对应的是否使用Freakfixer机制
   */
  public int getAndroidEnableFreakfixer() throws RemoteException;
  
  /**
   * 获取内核对应的自定义画质质量
   */
  public int getCustomImageQuality() throws RemoteException;
  
  /**
   * 获取QUA
   */
  public String getQUA(boolean isDebugVersion, String platformID, String includeBrowser) throws RemoteException;

  /**
   * 获取GUID生成串，并且md5的结果
   */
  public String getMd5GUID() throws RemoteException;

  public String getBrowserVersion() throws RemoteException;

  public void onPageLoadFinished() throws RemoteException;
  
  /**
   * 获取视频嗅探列表
   */
  public List<String> getVideoSniffList() throws RemoteException;
  
  /**
   * 上报TBS直连信息
   *
   * @param url
   * @param totalLength
   * @param isDirect
   */
  public void onReportTBSDirectInfo(String url, String totalLength, boolean isDirect) throws RemoteException;
  
  /**
   * 获取QAuth
   */
  public String getQAuth() throws RemoteException;

  /**
   * 获取构建id
   */
  public String getBrowserBuildId() throws RemoteException;

  public Bundle getSecurityLevel(String url) throws RemoteException;

  public int convertGetToPostLevel() throws RemoteException;

  /**
   * 动态转换级别
   *
   * @param level
   */
  public void setConvertGetToPostLevel(int level) throws RemoteException;

  public int convertGetToPostLevelHttpHeaderControlled() throws RemoteException;

  public byte getQProxyUsingFlag(String url, boolean isPost) throws RemoteException;

  public String getExtendJsRule(String url) throws RemoteException;

  /**
   * 通知QProxy请求失败
   *
   * @param url
   */
  public boolean notifyQProxyFailHandler(int code, String url) throws RemoteException;

  /**
   * 设置黑名单域名
   *
   * @param url 域名
   */
  public boolean setQProxyBlackDomain(String url) throws RemoteException;

  /**
   * @param url 添加黑名单
   */
  public boolean setQProxyBlackUrl(String url) throws RemoteException;

  /**
   * @param url 添加白名单
   */
  public boolean setQProxyWhiteUrl(String url) throws RemoteException;

  public void resetIPList() throws RemoteException;

  /**
   * 获取白名单数据
   */
  public String getWhiteListInfo() throws RemoteException;

  /**
   * 获取Wup和QProxy的IP列表
   */
  public String getIPListForWupAndQProxy() throws RemoteException;

  /**
   * 获取GUID 生成串
   */
  public String getGUID() throws RemoteException;

  /**
   * 隧道检测,暂时不给出响应的结果
   */
  public void detectQProxyReachable() throws RemoteException;

  /**
   * 设置wupAddress
   */
  public void setWupAddressByForce(String serverAddress) throws RemoteException;

  /**
   * 获取相应的代理服务地址
   */
  public String getQProxyAddressInStringFormat(int index) throws RemoteException;

  public String getDevicePlatform() throws RemoteException;

  /**
   * No RemoteException declared here, unlike its neighbours.
   */
  public void createShortcut(String title, String url, Bitmap btn, Intent data);

  /**
   * Seventeen positional arguments with several adjacent Strings and ints; swapping two of them
   * still compiles, so call sites must follow this exact order. Note that connectionType is a
   * String here.
   */
  public void onReportMetrics(String step, long loadTime, long responseTime, int httpCode, String url, boolean isHttps, int security, String userGUID,
      String connectionType, boolean isMainThread, int networkStatus, int unpackedSize, String wupSessionMetrics, byte[] webviewSessionMetrics,
      String currentUrl, String httpProxyAddress, String httpProxyType) throws RemoteException;

  /**
   * Eighteen arguments, including two runs of four adjacent longs, where a swap compiles silently.
   * connectionType is an int here but a String in the other report methods, so values cannot be
   * passed between them unchanged.
   */
  public void onReportPerformanceV2(String url, String currentUrl, String ip, boolean isQProxy, long firstByteLoadTime, long ipLoadTime, long netLibLoadTime,
      long netFlow, int status, long requestLoadTime, long pageLoadTime, long firstPageLoadTime, long loadFinishedTime, int connectionType,
      int unpackedSize, String wupSessionMetrics, String userGUID, String headers) throws RemoteException;

  /**
   * Four adjacent longs, with a count between time costs; order is checked only by position.
   */
  public void onReportPageTotalTimeV2(String url, long httpFirstRequestPageTotalTimeCost, long httpRequestTotalTimeCost, long httpRequestCount,
      long checkTotalTime, String connectionType, byte feature, String headers) throws RemoteException;

  /**
   * Three adjacent booleans; a swapped argument still compiles.
   */
  public void onReportResouceLoadError(String url, boolean checkUrl, boolean checkUrlSecurity, boolean checkConvertSecurity, long flow) throws RemoteException;
  
  /**
   * 设置是否需要WIFI登陆
   *
   * @param needLogin
   */
  public void setNeedWIFILogin(boolean needLogin) throws RemoteException;

  public void onReportMainresourceInDirectMode(String url) throws RemoteException;
  
  public boolean getNeedWIFILogin() throws RemoteException;
  
  /**
   * Raw Map: key and value types are unchecked, so callers cast entries themselves.
   */
  public Map getLbsHeaders(String lbsEncrypt) throws RemoteException;
  
  public String getDeviceVersion() throws RemoteException;

  public String getDeviceName() throws RemoteException;

  public String getLC() throws RemoteException;

  public boolean getOpenWifiProxyEnable() throws RemoteException;

  public boolean shouldOverrideStandardPlay(String url) throws RemoteException;

  public boolean isEnableAutoRemoveAds() throws RemoteException;
  
  public boolean getFirstStartDownloadYYBTips() throws RemoteException;
  
  /**
   * get SDCard path
   * @throws RemoteException
   */
  public String[] getExternalSDcardPathArray() throws RemoteException;
  
  /**
   * Get HiJack upload probability for no wifi
   */
  public int getHiJackUploadProbabilityForNoneWIFI() throws RemoteException;
  
  /**
   * Get hijack proof length
   */
  public int getHiJackProofLength() throws RemoteException;
  
  /**
   * Get hijack upload proof max time
   */
  public int getHiJackUploadProofMaxTime() throws RemoteException;
  
  /**
   * 检查x5 proxy是否support webP.
   * @return true为support X5 proxy support webP，false is No Support
   * @throws RemoteException
   */
  public boolean isX5ProxySupportWebP() throws RemoteException;
  
  /**
   * Check if the plugin is supported
   */
  public boolean isPluginSupported(String packageName, String className, String pluginName) throws RemoteException;
  
  /**
   * 获取浏览器签名
   * @throws RemoteException
   */
  public String getBrowserSignature(String packageName, String apkPath) throws RemoteException;
  
  /**
   * 是否强制视频页内播放
   */
  public boolean isForceVideoPagePlay(String orientation);

  /**
   * Get x5 proxy supports readMode
   */
  boolean isX5ProxySupportReadMode() throws RemoteException;

  /**
   * 检查x5 proxy是否对被请求地址加密.
   * @return true为support X5 proxy encrypt request，false is No Support
   * @throws RemoteException
   */
  boolean isX5ProxyRequestEncrypted() throws RemoteException;

  /**
   * @return 是否为login模式
   */
  public boolean isLoginedBrowser();

  /**
   * 是否为直接调用模式
   */
  public boolean isCallMode() throws RemoteException;

  /**
   * 首页相关内容
   * @param args
   * @param client
   */
    void getCircleConfig(String args, ISmttServiceCallBack client);

  public boolean getQProxyForLocalhostDNS() throws RemoteException;
    String getSwitchUA(String webviewUA, int[] args) throws RemoteException;
  /**
   * 是否默认全屏播放视频
   */
  boolean isDefaultVideoFullScreenPlay();
  
  /**
   * 登陆
   * @param args
   * @param client
   */
  void login(String args, ISmttServiceCallBack client);

  /**
   * 登出
   */
  void logout();

  /**
   * 创建订单
   * @param args
   * @param client
   */
  void createOrder(String args, ISmttServiceCallBack client);
  
  /**
   * 取消订单
   * @param args
   * @param client
   */
  void cancelOrder(String args, ISmttServiceCallBack client);

  /**
   * 确认订单
   * @param args
   * @param client
   */
  void confirmOrder(String args, ISmttServiceCallBack client);
  
  /**
   * 支付
   * @param args
   * @param client
   */
  void pay(String args, ISmttServiceCallBack client);

  /**
   * 重新登陆
   */
  void needRelogin(String args);

  /**
   * 登陆
   * @param args
   * @param client
   */
  void loginGameCenterServer(String args, ISmttServiceCallBack client);
  
  /**
   * 刷新用户信息
   * @param args
   * @param client
   */
  void refreshToken(String args, ISmttServiceCallBack client);
  
  /**
   * 刷新用户信息
   * @param args
   * @param client
   */
  void refreshBrowserToken(String args, ISmttServiceCallBack client);
  
  /**
   * 获取登陆用户信息
   * @return String[]
   */
  String[] getLoginUserInfo() throws RemoteException;
  
  /**
   * 获取游戏好友
   * @param openid
   * @param client 通过client回调获取好友列表
   */
  void getGameFriends(String openid, ISmttServiceCallBack client);
  
  /**
   * @param openid
   * @param client
   */
  void getH5OperateInfo(String openid, ISmttServiceCallBack client);
  
  /**
   * 充值
   * @param args
   * @param client
   */
  void requestRecharge(String args, ISmttServiceCallBack client);
  
  /**
   * 游戏分享
   * @param args
   * @param client
   */
  void share(String args, ISmttServiceCallBack client);
  
  /**
   * 弹出toast
   * @param msg
   * @param milliseconds
   */
  public void showToast(String msg, int milliseconds) throws RemoteException;

  /**
   * 检查账号是否已授权给app
   * @param pkgname
   * @param client
   */
  void checkAuthApp(String pkgname,ISmttServiceCallBack client);
  
  /**
   * 检查是否能够使用dynamicCanvasGpu
   */
  boolean canUseDynamicCanvasGpu() throws RemoteException;

  /**
   * 是否允许local address访问
   * @param currentUrl
   * @param localAddr
   * @throws RemoteException
   */
  boolean isAllowLocalAddrAccess(String currentUrl, String localAddr) throws RemoteException;
  
  /**
   * 查询账号订单接口
   */
  void queryAccountOrder(String openid, String timeStamp, String timer, String sign, String args , ISmttServiceCallBack client);
  
  /**
   * 查询账号Q币数目
   */
  void queryAccountCoin(String args , ISmttServiceCallBack client);

  /**
   * 通知app播放视频
   * @param h5VideoInfo
   */
  public void playVideo(H5VideoInfo h5VideoInfo) throws RemoteException;

  /**
   * 是否启用X5代理
   */
  public boolean isEnableX5Proxy() throws RemoteException;

  /**
   * 设置SmttService
   */
  public void setSmttService(SmttService smttService) throws SmttServiceProxy.SmttServiceIsNullException;

  public boolean logFirstTextAndFirstScreenEnable() throws RemoteException;

  /**
   * 是否允许在未使用QProxy时使用adblock
   */
  public boolean canUseAdBlockWhenNotUsingQProxy() throws RemoteException;

  public boolean isAllowQHead() throws RemoteException;

  public boolean isNeedQHead(String url) throws RemoteException;
  
  /**
   * final on interface parameters does not bind implementations and has no effect here. This
   * method returns a boolean and also takes a client, so results may come back both ways.
   */
  public boolean onReceivedHeaders(String url, String response,final String headers, final ISmttServiceCallBack client)
		  throws RemoteException;
  
  /**
   * NullPointerException is unchecked, so listing it forces no catch at call sites; it only
   * documents.
   */
  public boolean isStatReportPage(String url) throws NullPointerException,RemoteException;

  public boolean isEnableVideoSameLayer(String refer,boolean isOddScrollBar) throws RemoteException;
  
  public boolean isEnablePreConn() throws RemoteException;

  public void onProxyDetectFinish(int type, int result) throws RemoteException;

  /**
   * Returns nothing and takes no client, and no RemoteException is declared, so callers get no
   * result or failure back.
   */
  void userBehaviorStatistics(String args);

  /**
   * 有系统代理时是否可以使用QProxy
   */
  public boolean canUseQProxyWhenHasSystemProxy() throws RemoteException;
}
