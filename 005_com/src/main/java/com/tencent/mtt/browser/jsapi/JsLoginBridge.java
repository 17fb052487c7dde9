/*
 * Bridges page script to account, login and cookie operations for one named caller. Most public
 * methods first pass a gate, isLoggedIn or isLoginPrompted, which builds a key from callerName and
 * the calling method's name and asks mHelper; a whitelisted key passes outright, otherwise the
 * helper's account access or login permission decides. Actions are posted to messageHandler as a
 * message code plus arguments, while reads return their result directly.
 */
package com.tencent.mtt.browser.jsapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.intl.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JsLoginBridge
{
    public AccountHelper mHelper;
    private String callerName;

    /**
     * Pattern for cookie expiry: abbreviated weekday, two-digit day, abbreviated month, two-digit
     * year, 24-hour time and a literal GMT. It only yields the expected text with an English
     * locale and GMT zone, as set in jsCallsetQCookies.
     */
    public static final String NETSCAPE_COOKIE_DATE_FORMAT = "EEE, dd-MMM-yy HH:mm:ss 'GMT'";
    private final String tag = "QQBrowserMd5";
    /**
     * Message codes for messageHandler; each posted message carries one of these in what and its
     * payload in obj.
     */
    private final int msgLogout = 1;
    private final int msgQQInfo = 2;
    private final int msgSync = 3;
    private final int msgRefreshToken = 4;
    private final int msgJsCall = 5;
    private final int msgAuthorize = 6;
    private final int msgGameCenter = 7;

    /**
     * Bound to the main looper, so messages posted from any thread are handled on the UI thread.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what){
                default:
                    break;
            }
        }
    };

    public JsLoginBridge(AccountHelper helper, String callerName)
    {
        this.mHelper = helper;
        this.callerName = callerName;
    }

    /**
     * Frame 3 is the right frame only when this check is called directly from the public bridge
     * method; routing the call through another helper would shift the frame and check a different
     * key.
     */
    protected boolean isLoggedIn()
    {
        // Permission key: caller name plus the name of the public method that invoked this check
        String className = (new StringBuilder()).append(this.callerName).append(".").
                append(Thread.currentThread().getStackTrace()[3].getMethodName()).toString();
        // An authority of exactly 1 whitelists the key; any other value falls through to whether
        // the helper grants account access.
        boolean isOnWhiteList = (mHelper.getAuthority(className) == 1);
        if(isOnWhiteList)
            return true;
        else
            return mHelper.hasAccountAccess();
    }

    protected boolean isLoginPrompted()
    {
        // Permission key: caller name plus the name of the public method that invoked this check
        String className = (new StringBuilder()).append(this.callerName).append(".").
                append(Thread.currentThread().getStackTrace()[3].getMethodName()).toString();
        // Same whitelist rule as isLoggedIn, but the fallback is the generic login permission
        // rather than account access.
        boolean isOnWhiteList = (mHelper.getAuthority(className) == 1);

        if(isOnWhiteList)
            return true;
        else
            return mHelper.hasPermission("login");
    }

    protected boolean isAppIdValid(String appId)
    {
        return false;
    }

    /**
     * Accepts a URL only when it parses and its host equals one of two fixed hosts, ignoring case;
     * empty, null or malformed input gives false. A subdomain of either host does not pass,
     * because the comparison is exact.
     */
    private boolean isTrustedHost(String url) {
        boolean result = false;
        if (TextUtils.isEmpty(url))
        {
            return result;
        }
        else
        {
            String host;
            try {
                URL u = new URL(url);
                host = u.getHost();
            }
            catch (Exception e)
            {
                return result;
            }

            if (host != null && (host.equalsIgnoreCase("dev.books.example") || host.equalsIgnoreCase("video.example")))
                result = true;
        }

        return result;
    }

    private void storeLoginInfo(String loginInfo)
    {
    }

    private String readLoginInfo()
    {
        return null;
    }

    private String readAccountInfo()
    {
        return "";
    }

    private String readLoginInfoSp()
    {
        return "";
    }

    private void storeQQInfo(String info)
    {
    }

    private String readQQInfo(String uin){
        return null;
    }

    private String readQQInfoDefault(){
        return readQQInfo(null);
    }

    private void removeQQInfo(String info)
    {
        String uin = "";
        try {
            JSONObject jsonObj = new JSONObject(info);
            uin = (String) jsonObj.get("uin");

        } catch (Exception e)
        {
        }
    }

    private void storeQQInfoPair(String info, String Tag)
    {
        if(!StringUtils.isEmpty(info)&&StringUtils.isEmpty(Tag))
        {

        }
    }

    private void sendLogoutMessage()
    {
        messageHandler.sendEmptyMessage(msgLogout);
    }

    private void synchronizeData(String info)
    {

    }

    /**
     * Zero from the preferences means no sync has happened and yields an empty string; otherwise
     * the timestamp is formatted with the localized sync_date_format resource.
     */
    private String readSyncTime()
    {
        long time = BrowserEngineManager.getInstance().getPrefsStore().getLastSyncTime();
        String syncTime = "";
        if(time != 0){
            syncTime = StringUtils.dataFormatTranslator(time, SkinUtils.getString2(R.string.sync_date_format));
        }
        return syncTime;
    }

    /**
     * The argument is used as a URL: it must pass the gate and the trusted-URL check before the
     * engine's cookie string for it is returned; otherwise the result is null.
     */
    public String getQCookies(String uin){
        if(!isLoginPrompted())
            return null;
        if(!UrlUtils2.isTrustedUrl(uin, false))
            return null;
        return EngineConfig.getInstance().getCookie(uin);
    }

    public void setQCookies() {
        if (!isLoginPrompted())
            return;
    }

    public void setQCookies(String name, String inValue, String domain, String path, int bExpire) {
        if (!isLoginPrompted())
        {
            return ;
        }

        jsCallsetQCookies(name, inValue, domain, path, bExpire);
    }

    public static void jsCallsetQCookies(String name, String inValue, String domain, String path, int bExpire)
    {
        if (StringUtils.isEmpty(inValue) || StringUtils.isEmpty(domain)) {
            return;
        }
        String newDomain = domain;

        if (newDomain.startsWith(".")) {
            newDomain = newDomain.substring(1);
        }

        URL url;
        try {
            url = new URL("http://www." + newDomain);
        } catch (MalformedURLException e) {
            return;
        }

        if (UrlUtils2.isTrustedUrl(url.toString(), false)) {
            SimpleDateFormat sdf = new SimpleDateFormat(NETSCAPE_COOKIE_DATE_FORMAT, Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, bExpire);

            String cookie = String.format("%s=%s; domain=%s; path=%s;expires=%s", name, inValue, domain,
                    path, sdf.format(calendar.getTime()));

            EngineConfig.getInstance().setCookie(url.toString(), cookie);
        }
    }

    /**
     * Requires the login gate, authorizeInfo JSON with a uin, an authorizeAppID that isAppIdValid
     * accepts, and a non-empty openID; only then is a refresh message posted with uin and openID
     * in that order.
     */
    public void refershToken(String authorizeInfo, String openID){
        if(!this.isLoginPrompted())
            return;

        if(StringUtils.isEmpty(authorizeInfo) || authorizeInfo.length() <= 0) {
            return ;
        }

        String appID = "";
        String uin = "";
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(authorizeInfo);
            uin = jsonObj.getString("uin");
        } catch (JSONException e) {
        }

        // Catching Exception here also covers jsonObj being null after a parse failure, which
        // leaves appID empty and stops the refresh.
        try {
            appID = jsonObj.getString("authorizeAppID");
        } catch (Exception e) {
        }

        if(!(TextUtils.isEmpty(appID) || !isAppIdValid(appID) || TextUtils.isEmpty(uin) || TextUtils.isEmpty(openID)))
        {
            String[] args = { uin, openID };

            Message msg = messageHandler.obtainMessage(msgRefreshToken, args);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Posts the callback name for the game-center handler without any gate; an empty or null name
     * posts nothing.
     */
    public void getAuthInfoForGameCenter(String callbackFun)
    {
        if(!TextUtils.isEmpty(callbackFun))
        {
            Message msg = messageHandler.obtainMessage(msgGameCenter, callbackFun);
            messageHandler.sendMessage(msg);
            return;
        }
    }

    public void switchUser()
    {
        if(!isLoggedIn())
            return;

    }

    public void delQQInfo(String qqInfo)
    {
        if(!isLoggedIn())
            return;
        removeQQInfo(qqInfo);
    }

    public void setLoginInfo( String arg)
    {
        if(!isLoginPrompted())
            return;
        storeLoginInfo(arg);
    }

    public void setLoginInfo(String arg, String flag)
    {
        if(!isLoginPrompted())
            return;
        storeLoginInfo(arg);
    }

    /**
     * Unlike the other readers, this one lets a page whose URL passes isTrustedHost read login
     * info even when the login gate refuses.
     */
    public String getLoginInfo()
    {
        String info = null;

        if(isLoginPrompted() || isTrustedHost(mHelper.getUrl()))
            info  = readLoginInfo();
        return info;
    }

    public String getAccountInfo(String tag)
    {
        String info = null;

        if(isLoginPrompted())
            info = readAccountInfo();

        return info;
    }

    public String getLoginInfoSp()
    {
        String info = null;
        if(isLoginPrompted())
            info = readLoginInfoSp();
        return info;
    }

    public void setQQInfo(String arg)
    {
        if(!isLoggedIn())
            return;
        storeQQInfo(arg);
    }

    public String getQQInfo()
    {
        return (isLoggedIn())?readQQInfoDefault():null;
    }

    public void logout() {
        if(isLoggedIn())
            sendLogoutMessage();
    }

    public void synchronize(String info) {
        if(isLoggedIn()) {
            synchronizeData(info);
        }
    }

    public String getSynchronizeTime() {
        return readSyncTime();
    }

    /**
     * Requires the account gate and non-empty JSON in dataStr. If authorizeAppID is present but
     * authorizeType is missing, the ID is kept and the type stays empty.
     */
    public void authorize(String url, String callback, String dataStr){
        if(!isLoggedIn())
        {
            return;
        }

        if(StringUtils.isEmpty(dataStr) || dataStr.length() <= 0)
        {
            return ;
        }

        String appID = "";
        String type = "";
        String appName = "";
        String iconUrl = "";
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(dataStr);
            appID = jsonObj.getString("authorizeAppID");
            type = jsonObj.getString("authorizeType");
        } catch (Exception e) {
        }

        // A null jsonObj after a parse failure also lands in this catch, leaving the icon URL and
        // name empty.
        try {
            iconUrl = jsonObj.getString("authorizeAppIconURL");
            appName = jsonObj.getString("authorizeAppName");
        } catch (Exception e) {
        }

        // A rejected app ID answers the page directly: with callback function(r){} the posted
        // string is javascript:(function(r){}).call(this,APPID_INVALIDATE), and no authorization
        // request is sent.
        if(!isAppIdValid(appID)) {
            String result  =  "javascript:" + "(" + callback + ")"+ ".call(this," + "APPID_INVALIDATE" + ")";
            Message msg = messageHandler.obtainMessage(msgJsCall, result);
            messageHandler.sendMessage(msg);
            return;
        }

        if(!(TextUtils.isEmpty(appID) || TextUtils.isEmpty(url) || TextUtils.isEmpty(callback)))
        {
            // Receivers read this array by position: appID, type, appName, iconUrl, url, callback.
            String[] args = {appID, type, appName, iconUrl, url, callback};

            Message msg = messageHandler.obtainMessage(msgAuthorize, args);
            messageHandler.sendMessage(msg);
            return ;
        }
    }

    public String getQBID(){
        return "";
    }

    public String getAuthorizeInfo(String appid){
        return "";
    }

    public String getQQInfo(String uin){
        String qqInfo = null;
        if(isLoggedIn()){
            qqInfo = readQQInfo(uin);
            qqInfo = readQQInfo(uin);
        }else{
            qqInfo = null;
        }
        return qqInfo;
    }

    public void saveQQInfo(String qqInfo, String uin){
        if(!isLoggedIn())
            return;
        storeQQInfoPair(qqInfo, uin);
    }
}
