/*
 * Application class that sets up process-wide singletons as early as the constructor and finishes
 * UI and engine setup in onCreate. The constructor publishes the context statically, records the
 * boot start time, gives the download manager a database provider and installs a factory for HTTP
 * requesters. onCreate applies the locale, sets the package name and log directory, fills UI
 * framework strings from resources, starts the multi-window manager and reads the portal flag for
 * PhoneAutoFill; onTerminate stops that manager. startActivity always adds FLAG_ACTIVITY_NEW_TASK,
 * since this context is not an activity.
 */
package com.tencent.mtt;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.Requester;
import com.tencent.common.utils.PkgInfoUtils;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.base.http.HttpClientRequester;
import com.tencent.mtt.base.request.DefaultRequester;
import com.tencent.mtt.base.request.MttRequest;
import com.tencent.mtt.base.request.RequesterFactory;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.db.DbManager;
import com.tencent.mtt.browser.jsbridge.PhoneAutoFill;
import com.tencent.mtt.external.celltick.config.LocaleManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.resource.UIResourceDefine;
import com.tencent.smtt.utils.TbsLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class MttApplication
  extends Application
{
  public static final String TAG = "MttApplication";
  
  /**
   * Wall-clock milliseconds, recorded when the application object is built, before onCreate.
   */
  public static long sBootStartTime = 0L;
  public static Context sContext;
  private static int initFlag = 0;
  
  public MttApplication()
  {
    // Set in the constructor, so these static context holders are filled before onCreate runs.
    sContext = this;
    AppContextHolder.context = this;
    sBootStartTime = System.currentTimeMillis();
    
    // The provider calls DbManager.openDatabase each time getDatabase is called, not at this
    // point.
    DownloadManager2.init(this, new DownloadManager2.DatabaseProvider()
    {
      @Override
      public SQLiteDatabase getDatabase()
      {
        return DbManager.openDatabase();
      }
    });
    Apn.setApplicationContext(this);
    // Each factory method builds a new requester or request object on every call; nothing is
    // cached.
    RequesterFactory.sGetRequesterInterface = new RequesterFactory.GetRequesterInterface()
    {
      public Requester getHttpRequester()
      {
        return new DefaultRequester();
      }
      
      public Requester getHttpClientRequester()
      {
        return new HttpClientRequester();
      }

      public MttRequestBase getMttRequestBase() {
        return new MttRequest();
      }
    };
  }

  public void onCreate()
  {
    super.onCreate();
    LocaleManager.getInstance().applyLocale(sContext);
    PkgInfoUtils.setPackageName(getPackageName());
    
    // Prefers the app's external files directory, falls back to the shared external storage root,
    // and leaves the TBS log directory unchanged when both are null.
    String logPath = getLogDir(this);
    if (logPath != null) {
      TbsLog.setTbsLogDir(logPath);
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      replaceDalvikMem();
    }
    initUiResources();
    BrowserEngineManager.initAppContext(this);
    // The engine's application context is set before its multi-window manager is started.
    BrowserEngineManager.getInstance().getMultiWindowManager().start();
    try
    {
      // Seeds the pending counter from the secure portal flag, which MainActivity's receiver
      // compares with zero; when the setting is missing, the exception is ignored and pendingCount
      // is left as it was.
      PhoneAutoFill.pendingCount = new AtomicInteger(Settings.Secure.getInt(getContentResolver(), "HW_WIFI_PRO_PORTAL_FLAG"));
    }
    catch (Settings.SettingNotFoundException e) {}
    try
    {
      // Class.forName loads and initialises the AsyncTask class on the thread running onCreate.
      Class.forName("android.os.AsyncTask");
    }
    catch (ClassNotFoundException e) {}
    try
    {
      Class.forName("android.os.AsyncTask");
    }
    catch (ClassNotFoundException e) {}
  }
  
  public void onTerminate()
  {
    // Stops the multi-window manager started in onCreate before the base teardown.
    BrowserEngineManager.getInstance().getMultiWindowManager().stop();
    super.onTerminate();
  }
  
  private String getLogDir(Context context)
  {
    File dataDir = context.getExternalFilesDir(null);
    if (dataDir == null) {
      dataDir = Environment.getExternalStorageDirectory();
    }
    if (dataDir != null) {
      return dataDir.getAbsolutePath();
    }
    return null;
  }
  
  public void startActivity(Intent intent)
  {
    // Adds NEW_TASK to the caller's own intent object, which starting an activity from a
    // non-activity context requires.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    super.startActivity(intent);
  }
  
  public void replaceDalvikMem() {}
  
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Reapplies the locale on every configuration change, not only on orientation changes as
    // MainActivity does.
    LocaleManager.getInstance().applyLocale(sContext);
  }
  
  private void initUiResources()
  {
    // Copies localized strings into the shared UIResourceDefine fields, using the locale applied
    // earlier in onCreate.
    UIResourceDefine.sUIResourceDefine.sUIFwDefaultAppName = ResourceUtils.getString(R.string.uifw_app_name);
    UIResourceDefine.sUIResourceDefine.sUIFwOOMErrorTip = ResourceUtils.getString(R.string.uifw_oom_tip);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListDeleted = ResourceUtils.getString(R.string.uifw_recycler_list_item_delete);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoading = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingClickBackwards = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_clickbackwards);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingErr = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_error);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingErr1 = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_error_networkdisconnected);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingErr2 = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_error_networkerror);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingFinish = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_finish);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingFinish11 = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_finish_number1);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingFinish12 = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_finish_number2);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingPullUp = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_pullup);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerListLoadingRetry = ResourceUtils.getString(R.string.uifw_recycler_list_item_loading_retry);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerPullDownRefreshFail = ResourceUtils.getString(R.string.uifw_recycler_pull_down_refresh_fail);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerPullDownRefreshIng = ResourceUtils.getString(R.string.uifw_recycler_pull_down_refresh_ing);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerPullDownRefreshPull = ResourceUtils.getString(R.string.uifw_recycler_pull_down_refresh_pull);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerPullDownRefreshRelease = ResourceUtils.getString(R.string.uifw_recycler_pull_down_refresh_release);
    UIResourceDefine.sUIResourceDefine.sUIFwRecyclerPullDownRefreshSuc = ResourceUtils.getString(R.string.uifw_recycler_pull_down_refresh_suc);
  }
}
