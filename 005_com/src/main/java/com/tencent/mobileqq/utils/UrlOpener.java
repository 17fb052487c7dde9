/*
 * Turns a url into a browsable ACTION_VIEW Intent and starts it from the main activity that
 * FunctionWindowManager holds, using one shared instance created on first request. Urls that
 * UrlUtils2.isValidUrl rejects are dropped, and a missing main activity or a failed start ends
 * quietly.
 */
package com.tencent.mobileqq.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.UrlUtils2;

/**
 * Opens a url with an Intent.
 */
public class UrlOpener
{
  private static UrlOpener instance;
  
  public static UrlOpener getInstance()
  {
    if (instance == null)
      instance = new UrlOpener();
    
    return instance;
  }
  
  public void openUrl(String url)
  {
    if (!UrlUtils2.isValidUrl(url)) return;
    
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.addCategory(Intent.CATEGORY_BROWSABLE);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.setData(Uri.parse(url));
    
    if (!url.startsWith("mqqapi://share/"))
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
    try
    {
      Activity activity = FunctionWindowManager.getInstance().getMainActivity();
      if (activity != null)
        activity.startActivity(i);
    }
    catch (Exception e)
    {
    }
  }
}
