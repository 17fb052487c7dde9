package com.tencent.mobileqq.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/**
 * 加载URL，直接调用操作系统打开
 */
public class UrlLauncher {

    private static UrlLauncher instance;
    
    public UrlLauncher(){
        
    }
    
    /**
     * Created lazily on first call, though the public constructor still allows other instances.
     */
    public static UrlLauncher getInstance(){
        if(instance == null){
            instance = new UrlLauncher();
        }
        return instance;
    }
    
    public void openExternal(String url){
        // Invalid URLs are dropped without any error.
        if(!UrlUtils2.isValidUrl(url)){
            return;
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            // With no main activity nothing opens; launch failures, such as no matching handler,
            // are swallowed.
            Activity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
            if(mainActivity != null){
                mainActivity.startActivity(intent);
            }
        }catch(Exception e){
            // Ignore
        }
    }

    
    /** Opens the dialer with the number filled in. */
    public void dial(String number){
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** Opens a mail app with the address filled in. */
    public void sendMail(String address){
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /** mqq://, mqqapi:// and tencent:// links go to the app that handles them. */
    public void handleQqUrl(String url){
        UrlOpener.getInstance().openUrl(url);
    }

    /**
     * qb://page/ and qb://gamecenter links: the web page they carry (the "url" parameter, or the
     * text after "qb://page/") is loaded in the browser. Links without one are dropped.
     */
    public void openPage(String url){
        if(url == null){
            return;
        }
        String target = UrlUtils.getUrlParamValue(url, "url");
        if(target != null){
            target = UrlUtils.decode(target);
        }else if(url.regionMatches(true, 0, "qb://page/", 0, 10)){
            target = url.substring(10);
        }
        if(UrlUtils.isWebUrl(target)){
            BrowserEngineManager.getInstance().postWebUrl(target);
        }
    }

    private void startActivity(Intent intent){
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            Activity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
            if(mainActivity != null){
                mainActivity.startActivity(intent);
            }
        }catch(Exception e){
            // No app handles it
        }
    }

}
