/*
 * Builds game telemetry records as JSON strings and hands each to
 * SmttServiceProxy.userBehaviorStatistics, using stattype 1 for game start, 2 for play duration
 * and 3 for quality events. Play time accumulates in static fields across gameResume and gamePause
 * calls. gamePause schedules a duration upload on the main looper after 180000 ms (three minutes),
 * and a later gameResume cancels it, so a pause of that length or a direct
 * enforceUploadGameDuration call sends the total. The context and channel saved by
 * gameStartStatStatistics are reused by the IP and device-id helpers and by later duration
 * reports. All state is static and shared by every caller.
 */
package com.tencent.smtt.gameplayer;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.smtt.gameplayer.login.GameUserInfo;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayerStatistics
{
    /**
     * Wall-clock milliseconds of the last gameResume, or of the last upload while play was
     * running.
     */
    private static long mGameResumeStamp = 0;
    /**
     * Play time in milliseconds gathered since the last upload; enforceUploadGameDuration resets
     * it to zero.
     */
    private static long mGameDuration = 0;
    /**
     * Created on the main looper at the first gamePause, so a gameResume before any pause has no
     * pending upload to cancel.
     */
    private static Handler mHandler = null; 
    /**
     * Starts true, so an upload before any resume adds no running span.
     */
    private static boolean isGamePause = true;
    private static Context mContext = null;
    /**
     * Set by gameStartStatStatistics and reused as "channel" in duration reports.
     */
    private static String mChannel = "";

    private static final String TAG = "GamePlayerStatistics";

    public static final String ERR_CODE_EVENT_H5_QUALITY_NONE = "";
    public static final String ERR_CODE_EVENT_H5_QUALITY_USER_CANCEL = "0";

    public static final String EVENT_H5_QUALITY_SHARE = "1";
    public static final String EVENT_H5_QUALITY_LOGIN = "2";
    public static final String EVENT_H5_QUALITY_AUTHORIZE = "3";
    public static final String EVENT_H5_QUALITY_REQUEST_BUY = "4";
    public static final String EVENT_H5_QUALITY_BALANCE_BUY = "5";
    public static final String EVENT_H5_QUALITY_BALANCE_BUY_DEBIT = "6";
    public static final String EVENT_H5_QUALITY_RECHARGE_BUY = "7";
    public static final String EVENT_H5_QUALITY_MIDAS_ORDER = "8";
    public static final String EVENT_H5_QUALITY_MIDAS_RECHARGE = "9";

    public static final String RESULT_EVENT_H5_QUALITY_SUCCESS = "0";
    public static final String RESULT_EVENT_H5_QUALITY_FAILURE = "1";
    public static final String RESULT_EVENT_H5_QUALITY_NONE = "2";

    /**
     * Written to login_type by gameQualityStatistics, where NONE is the default when no type can
     * be derived.
     */
    public static final String LOGIN_EVENT_H5_QUALITY_TYPE_QQ = "0";   //qq登半
    public static final String LOGIN_EVENT_H5_QUALITY_TYPE_WX = "1";   //微信登半
    public static final String LOGIN_EVENT_H5_QUALITY_TYPE_NONE = "2"; //无登半

    /**
     * Returned by shareAppIdToStaticsId, with UNKNOWN covering null or unmatched ids.
     */
    public static final String SHARE_EVENT_H5_QUALITY_TYPE_QQ = "0";   //左Q
    public static final String SHARE_EVENT_H5_QUALITY_TYPE_QZONE = "1";//QQ空间 
    public static final String SHARE_EVENT_H5_QUALITY_TYPE_WX = "2";   //微信
    public static final String SHARE_EVENT_H5_QUALITY_TYPE_TIMELINE = "3";//朋友圈 
    public static final String SHARE_EVENT_H5_QUALITY_TYPE_UNKNOWN = "4";
    public static final String H5_STAT_NORMAL = "";                                                                         //正常
    public static final String H5_STAT_ENGINE_DOWN_ERR = "adr_2_engine_down_err";                                           //引擎下载出错 
    public static final String H5_STAT_ENGINE_INSTALL_ERR = "adr_3_engine_install_err";                                     //引擎安装(解凝)出错
    public static final String H5_STAT_ENGINE_NETWORK_ERR = "adr_4_engine_network_err";                                     //网络接入出错
    public static final String H5_STAT_ENGINE_STORAGE_FULL = "adr_5_engine_storage_full";                                   //引擎存储空间不足
    public static final String H5_STAT_ENGINE_RUNTIME_CHECK_FAIL = "adr_6_engine_runtime_check_fail";                       //引擎在运行时挂死或崩溃
    public static final String H5_STAT_ENGINE_GAME_RES_CHECK_FAIL = "adr_7_engine_game_res_check_fail";                     //L戏文件损坏
    public static final String H5_STAT_SQL_INIT_ERR = "adr_8_sql_init_err";                                                 //Sql init结果错误
    public static final String H5_STAT_ENGINE_NEED_UPDATE_ERR = "adr_8_engine_need_update_err";                             //引擎需要更新
    public static final String H5_STAT_USER_CANCEL = "adr_1_user_cancel";                                                   //用户主动取消
    
    /**
     * gamePause posts this task and gameResume removes it, so it runs only if play stays paused
     * for the full delay.
     */
    private static Runnable mRunable = new Runnable()
    {
        public void run()
        {
            enforceUploadGameDuration();
        }
    };
    
    public static void setContext(Context ctx)
    {
        mContext = ctx;
    }
    
    public static void gameResume()
    {
        // Marks the start of a running span that the next gamePause or upload measures from.
        mGameResumeStamp = System.currentTimeMillis();
        isGamePause = false;
        
        Log.d(TAG, "gameResume:"+String.valueOf(mGameResumeStamp));
        
        if (mHandler != null) {
            // Drops an upload that a previous pause scheduled, because play has continued.
            mHandler.removeCallbacks(mRunable);
        }
    }
    
    public static void gamePause()
    {
        // Measures from mGameResumeStamp, so this expects a gameResume before it.
        mGameDuration += (System.currentTimeMillis() - mGameResumeStamp);
        isGamePause = true; 
        Log.d(TAG, "gamePause:"+String.valueOf(mGameDuration)); 
        
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }    
        
        mHandler.postDelayed(mRunable, 180000);
    }
    
    public static void enforceUploadGameDuration()
    {           
        // While play is running, the open span is added and the stamp moves to now, so the next
        // pause does not count the same time again.
        if (!isGamePause) {
            long now = System.currentTimeMillis();
            mGameDuration += (now - mGameResumeStamp);
            mGameResumeStamp = now;
        }
        
        Log.d(TAG, "enforceUploadGameDuration:" + String.valueOf(mGameDuration));
        
        try {                
            JSONObject json = new JSONObject();
            json.put("stattype", 2);
            json.put("guid", SmttServiceProxy.getInstance().getGUID());
            json.put("imei", getIMIE());
            json.put("qua", SmttServiceProxy.getInstance().getQUA());        
            json.put("lc", "");
            json.put("qbid",GameUserInfo.qbId);
            json.put("appid",GameInfo.gameId);        
            json.put("platform", "ADR");        
            // Reports the QQ value when GameUserInfo.type is 1, and the openid otherwise.
            json.put("openid", GameUserInfo.type==1 ? GameUserInfo.qq:GameUserInfo.openid);
            json.put("channel", mChannel);  
            // Integer division gives whole seconds, e.g. 125400 ms becomes "125".
            json.put("logintime", String.valueOf(mGameDuration/1000));         
            SmttServiceProxy.getInstance().userBehaviorStatistics(json.toString());        
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Resets even when building or sending the record threw, so that span is not sent again.
        mGameDuration = 0;
    }
    
    public static void gameStartStatStatistics(WebView mWebView, Context context, String channel, String errorCode) 
    {   
        // With a null context nothing is reported, and the saved context stays as it was.
        if (context!=null)
        {
            mContext = context;
            //启动L戏的action走这里
            try {            
                JSONObject json = new JSONObject();
                
                json.put("stattype", 1);
                json.put("IP", getIP());
                json.put("login_time", String.valueOf(System.currentTimeMillis()/1000));
                json.put("guid", SmttServiceProxy.getInstance().getGUID());
                json.put("imei", getIMIE());
                json.put("imsi", "");
        
                //wifi
                String netMac = "";
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = null;
                if (wifiManager != null) {
                    wifiInfo = wifiManager.getConnectionInfo();
                }
                //mac                  
                WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // The access point BSSID is sent as "mac" only when WiFi is on and connection info
                // was obtained; otherwise it is an empty string.
                if (mWifi.isWifiEnabled() && wifiInfo != null) {
                    netMac = wifiInfo.getBSSID();
                } 
                json.put("mac", netMac);
                json.put("qua", SmttServiceProxy.getInstance().getQUA());            
                json.put("qq", "");
                json.put("report_type", "");            
                
                // A null or empty channel clears the saved channel, so later duration reports
                // carry "".
                if (channel!=null && !channel.equals("")) {
                    mChannel = channel;
                } else {
                    mChannel = "";
                }
                
                json.put("channel", mChannel);
                json.put("page_url", mWebView!=null?mWebView.getUrl():"");
                json.put("last_page_url","");
                json.put("last_action", "");
                json.put("action_type", "start_h5");
                
                json.put("content_id", GameInfo.gameId);
                
                // errorCode is dereferenced here, so it must not be null; an empty string counts
                // as success.
                json.put("start_result", errorCode.equals("")?"success":"failed");
                json.put("error_code", errorCode);
                
                SmttServiceProxy.getInstance().userBehaviorStatistics(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void gameQualityStatistics(String loginType, String shareItem, String eventType, String eventResult, String errorCode)
    {
        try {                
            JSONObject json = new JSONObject();
            json.put("stattype", 3);
            json.put("game_id", GameInfo.gameId);
            
            // Default that later puts overwrite, because JSONObject.put replaces an existing key.
            json.put("login_type", LOGIN_EVENT_H5_QUALITY_TYPE_NONE);
            if (loginType == null)
            {
                // With no explicit loginType, type 1 gives QQ ("0") and type 2 gives WX ("1"); any
                // other type keeps NONE ("2").
                if (GameUserInfo.type==1) {
                   json.put("login_type", LOGIN_EVENT_H5_QUALITY_TYPE_QQ);  
                } else if (GameUserInfo.type==2) {
                   json.put("login_type", LOGIN_EVENT_H5_QUALITY_TYPE_WX);
                } 
            } else {
                json.put("login_type", loginType);
            }
            
            // A null shareItem leaves this empty string in place.
            json.put("share_item", "");
            if (shareItem!=null) {
                json.put("share_item", shareItem);            
            }                     
            
            json.put("event_type", eventType);
            json.put("event_result", eventResult);
            json.put("error_code", errorCode);                     
            json.put("expand", "");
            
            SmttServiceProxy.getInstance().userBehaviorStatistics(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the WiFi IPv4 address as dotted text, or an empty string when there is no context or
     * no connection info.
     */
    private static String getIP( )
    {
        String ip = "";
        if (mContext == null)
            return ip;
        
        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        
        WifiInfo wifiinfo = null;
        if (wifiManager != null) {
            try {
                wifiinfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (wifiinfo != null) {
              ip = "";                
              int ipAddr = wifiinfo.getIpAddress();
              ip += (ipAddr & 0xff) + "."; 
              ip += (ipAddr >> 8 & 0xff) + "."; 
              ip += (ipAddr >> 16 & 0xff) + "."; 
              ip += (ipAddr >> 24 & 0xff);
        }
        return ip;
    }

    /**
     * Returns the telephony device id, or an empty string when there is no context or manager,
     * when the id is null or when the call throws.
     */
    private static String getIMIE() 
    {    
        String imei = "";
        if (mContext == null)
            return imei;
    
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            try {
                imei = tm.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
            } catch (Exception e) {
            }
        }       
        return imei;
    }
    
    public static String getCrashExtraMsg()
    {
        String msg = "";    
        try {
            JSONObject json = new JSONObject();
            json.put("gameId", GameInfo.gameId);
            json.put("gameName", GameInfo.gameName);
            json.put("gameEngineName", GameInfo.gameEngineName);
            json.put("gameRunUrl", GameInfo.runUrl);   
            // Raw milliseconds not yet uploaded, without any span that is still running; it is not
            // converted to seconds as logintime is.
            json.put("gameDuration", String.valueOf(mGameDuration));             
            msg = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Empty string if the JSON could not be built.
        return msg;
    }
    
    /**
     * Maps a share app id to a SHARE_EVENT code, e.g. "3" gives "1" (QZONE); null or an unmatched
     * id gives UNKNOWN ("4").
     */
    public static String shareAppIdToStaticsId(String appId)
    {
        String result = SHARE_EVENT_H5_QUALITY_TYPE_UNKNOWN;
        
        if(appId == null)
            return result;
        if(appId.equals("1")) {
            return SHARE_EVENT_H5_QUALITY_TYPE_WX;
        } else if(appId.equals("3")) {
            return SHARE_EVENT_H5_QUALITY_TYPE_QZONE;
        } else if(appId.equals("4")) {
            return SHARE_EVENT_H5_QUALITY_TYPE_QQ; 
        } else if(appId.equals("8")) {
            return SHARE_EVENT_H5_QUALITY_TYPE_TIMELINE;
        }
        
        return result;
    }
}
