/*
 * Serves IShare as a lazily created singleton. It answers which share targets the device can use
 * and forwards share requests and listeners to ShareResultReporter. Support checks look up
 * installed packages through the browser engine's context: WeChat through IntentUtils2, QZone and
 * QQ through PackageManager. The QZone check also records the matching package in
 * ShareManager.qzonePackageName for later use. canShareTo and getRet turn the "to_app" code of a
 * JSON request into 1 (allowed) or -1.
 */
package com.tencent.mtt.browser.share.export;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.IShare;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.share.ShareStateListener;
import com.tencent.mtt.browser.share.export.channel.QZoneShare;
import com.tencent.mtt.browser.share.export.channel.ShareResultReporter;
import com.tencent.mtt.browser.share.export.channel.WxHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareImpl implements IShare {
    private static ShareImpl mInstance;
    
    /**
     * Synchronized so that concurrent first calls create a single instance. The first creation
     * also runs the WeChat check once, setting mWxSupportState.
     */
    public static synchronized ShareImpl getInstance() {
        if (mInstance == null) {
            mInstance = new ShareImpl();
            mInstance.isSupporWx();
        }
        return mInstance;
    }
    
    /**
     * Takes a WeChat SDK response but does nothing with it.
     */
    public void processRsp(BaseResp resp) {
        
    }
    
    /**
     * Returns 1 for to_app 3, 4, 5, 7, 10 and 11, and for 1 or 8 only when WeChat is available.
     * Unknown codes, a missing to_app (defaults to -1) and invalid JSON all give -1. For example
     * {"to_app":8} without WeChat gives -1.
     */
    public int canShareTo(String data) {
        int ret = 1;
        try {
              JSONObject obj = new JSONObject(data); 
              int appid = obj.optInt("to_app", -1);         
              switch(appid){
                  case 1:
                  case 8:
                      if(this.isSupporWx() == false)
                          ret = -1;
                      break;
                  case 3:
                  case 4:
                  case 5:
                  case 7:
                  case 10:
                  case 11:
                      break;                  
                  default:
                      ret = -1;                      
              }              
        }catch(JSONException ex) {
            ret = -1;
        }          
              
        return ret;
    }
  
    public void doShare(Message msg) {
        // Only ShareInfo2 or Intent payloads are forwarded. Any other msg.obj is ignored.
        if(msg.obj instanceof  ShareInfo2) {           
            ShareResultReporter.getInstance().share((ShareInfo2)msg.obj);
        } else if(msg.obj instanceof Intent){
            ShareResultReporter.getInstance().share((Intent)msg.obj);
        }
        
   }
    
    /**
     * -1 until the first WeChat check, then 1 when the package is found and 0 otherwise. Each
     * getIsSupportWx call overwrites it.
     */
    int mWxSupportState = -1;
    
    @Override
    public boolean isSupporWx() {       
        // Nothing is cached: each call looks up the package again.
        return getIsSupportWx();
    }
  
    private boolean getIsSupportWx() {
        boolean ret = false;
        // Support level 3 counts as unsupported even when WeChat is installed.
        if (DeviceUtils.getSupportLevel() == 3) {
            mWxSupportState = 0;
        } else {
            if (IntentUtils2.getPackageInfo("com.tencent.mm", BrowserEngineManager.getInstance().getContext()) == null) {
                mWxSupportState = 0;
            } else {
                mWxSupportState = 1;
                ret =  true;
            }
        }
        return ret;
    }
    
    /**
     * 检测是否可以使用QZone或QQ
     * 
     * @param appId
     *            应用的appId
     * @return
     */
    @Override
    public boolean isSupportQZone(int appId) {
        // appId 18 prefers com.tencent.mobileqq and then com.qzone. Every other appId tries them
        // in the reverse order. The first match is stored in ShareManager.qzonePackageName. If
        // neither is found, targetPackage is left unchanged and false is returned.
        boolean result = false;
        if (appId == 18) {
            try {
                BrowserEngineManager.getInstance().getContext()
                        .getPackageManager()
                        .getApplicationInfo("com.tencent.mobileqq",
                                0);
                ShareManager.qzonePackageName = "com.tencent.mobileqq";

                result = true;

            } catch (PackageManager.NameNotFoundException ee) {}

            if (result == false) {
                try {
                    BrowserEngineManager.getInstance().getContext()
                            .getPackageManager()
                            .getApplicationInfo("com.qzone",
                                    0);
                    ShareManager.qzonePackageName = "com.qzone";

                    result = true;

                } catch (PackageManager.NameNotFoundException e) {}
            }
        } else {
            try {
                BrowserEngineManager.getInstance().getContext()
                        .getPackageManager()
                        .getApplicationInfo("com.qzone",
                                0);
                ShareManager.qzonePackageName = "com.qzone";

                result = true;

            } catch (PackageManager.NameNotFoundException ee) {}

            if (result == false) {
                try {
                    BrowserEngineManager.getInstance().getContext()
                            .getPackageManager()
                            .getApplicationInfo("com.tencent.mobileqq",
                                    0);
                    ShareManager.qzonePackageName = "com.tencent.mobileqq";

                    result = true;

                } catch (PackageManager.NameNotFoundException e) {}
            }
        }

        return result;
    }

    /**
     * 检测是否支持QQ
     * 
     * @return 是否支持QQ分享
     */
    public boolean isSupportQQ() {
        // QQ sharing needs support level 8 or above and an installed com.tencent.mobileqq package.
        return (DeviceUtils.getSupportLevel() >= 8 && IntentUtils2
                .getPackageInfo("com.tencent.mobileqq", BrowserEngineManager
                        .getInstance().getContext()) != null);
    }
    
    /**
     * Same mapping as canShareTo, but the WeChat check goes through ShareManager, and only a JSON
     * parse failure returns def. A missing to_app still gives -1.
     */
    public int getRet(String data, int def) {
        int ret = 1;
        try {
              JSONObject obj = new JSONObject(data); 
              int appid = obj.optInt("to_app", -1);         
              switch(appid){
                  case 1:
                  case 8:
                      if(ShareManager.getInstance().isSupporWx() == false)
                          ret = -1;
                      break;
                  case 3:
                  case 4:
                  case 5:
                  case 7:
                  case 10:
                  case 11:
                      break;                  
                  default:
                      ret = -1;                      
              }              
        }catch(JSONException ex) {
            ret = def;
        }          
              
        return ret;
    }

    /**
     * Listeners are kept by ShareResultReporter, not by this class, so removal must pass the same
     * instance.
     */
    public void addShareStateListener(ShareStateListener l) {
        ShareResultReporter.getInstance().addStateListener(l);  
    }

    public void removeShareStateListener(ShareStateListener l) {
        ShareResultReporter.getInstance().removeStateListener(l);       
    }

    @Override
    public String getWxAppId() {
        // The WeChat app id is resolved from the browser engine's context on each call.
        return WxHelper.getAppId(BrowserEngineManager.getInstance().getContext());
    }

    public String getVersion() {
        return "20161228_214149";
    }

  

    /**
     * Skips the Message wrapper and shares a ShareInfo2 directly.
     */
    public void doShare(ShareInfo2 info) {
        ShareResultReporter.getInstance().share(info);   
    }
    
    /**
     * 检测是否可以通过QQ分享到QZone
     * 
     * @return 是否可以通过QQ分享到QZone
     */
    public boolean isSupportQZoneByQQ() {
        return QZoneShare.isQQInstalled();
    }
    
    /**
     * 检测是否可以使用微信快速登录
     * 
     * @return 功能窗口未激活且微信可用时返回true
     */
    public boolean canUseWXFastLogin() {
        // False while a function window is active, even when WeChat is installed.
        if (FunctionWindowManager.isFunctionWindowActive()) {
            return false;
        }
        return this.isSupporWx();
    }
    
}
