package com.tencent.mobileqq.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.UrlUtils;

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
    
    public void openUrl(String url){
        // Invalid URLs are dropped without any error.
        if(!UrlUtils.isValidUrl(url)){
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

    
}
