/*
 * Browser main activity that gates startup and forwards lifecycle, input and window events to
 * BootController and the current fragment. On create it either redirects to a BDTIPS activity and
 * finishes, or registers itself with FunctionWindowManager and BootController, sets up a
 * permission callback and starts listening for Wi-Fi portal auto-fill broadcasts and a
 * secure-settings flag. shouldSkipStartup is checked again in onResume, onPause, onStop, onDestroy
 * and onActivityResult to decide whether BootController is told. The broadcast receiver and
 * content observer registered in onCreate are released in onDestroy.
 */
package com.tencent.mtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.PkgInfo;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.SystemInfoUtils;
import com.tencent.mtt.base.utils.permission.PermissionCallback;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.jsbridge.PhoneAutoFill;
import com.tencent.mtt.browser.jsbridge.WifiPortalObserver;
import com.tencent.mtt.browser.page.BaseFragment;
import com.tencent.mtt.external.celltick.config.LocaleManager;

public class MainActivity
  extends QbActivityBase
{
  public static final String TAG = "MainActivity";
  /**
   * Last known screen orientation; onConfigurationChanged compares against it so the locale is
   * reapplied only when the orientation really changes.
   */
  private int orientation;
  /**
   * Set only on the full startup path in onCreate.
   */
  private PermissionCallback permissionChecker;
  private int unusedCounter = -1;
  /**
   * Registered on the engine's context rather than on this activity, so onDestroy must unregister
   * it from that same context.
   */
  private BroadcastReceiver autoFillReceiver;
  
  public void onCreate(Bundle savedInstanceState)
  {
    ThreadUtils.setIsMainProcess(true);
    super.onCreate(savedInstanceState);
    
    this.orientation = getResources().getConfiguration().orientation;
    
    LocaleManager.getInstance().applyLocale(this);
    
    // Skip path: show the tips screen with block type 2 and finish without booting.
    if (shouldSkipStartup())
    {
      startBdTips(2);
    }
    else
    {
      // Once this flag is set, shouldSkipStartup returns false, so the later lifecycle methods go
      // on to notify BootController.
      BrowserSettings.getInstance().setPendingFlag(true);
      // Unless the intent asks to collect cpu info, a passing x86 check sends the user to the tips
      // screen with block type 1 instead of booting.
      if ((!getIntent().getBooleanExtra("collect_cpuinfo", false)) && (SystemInfoUtils.checkX86Support())) {
        startBdTips(1);
      } else if (!checkShuttingStatus(BootController.getInstance().isExiting())) {
        FunctionWindowManager.getInstance().addActivity(this);
        FunctionWindowManager.getInstance().setMainActivity(this);
        BootController.getInstance().attachActivity(this);
        
        this.permissionChecker = PermissionCallback.create(1);
        registerPermissionCheck(this.permissionChecker, null);
        
        regisetForAutoLinkedFillWifiPW();
      }
    }
  }
  
  /**
   * True only when the launch did not come from the tips screen, notify-again is on and the
   * pending flag is off; for example, a plain launch with notify-again on and pending off returns
   * true and startup is skipped.
   */
  private boolean shouldSkipStartup()
  {
    return (!getIntent().getBooleanExtra("from_bdtips", false)) && 
      (BrowserSettings.getInstance().isNotifyAgain()) && 
      (!BrowserSettings.getInstance().isPendingFlag());
  }
  
  /**
   * Passes the original launch intent and the block type to the BDTIPS activity in this package,
   * then finishes this activity.
   */
  private void startBdTips(int blockType)
  {
    Intent intent = new Intent("com.tencent.mtt.intl.action.BDTIPS");
    intent.putExtra("entrance_intent", getIntent());
    intent.putExtra("block_type", blockType);
    intent.setPackage(PkgInfo.sPkgName);
    startActivity(intent);
    
    finish();
  }
  
  /**
   * Puts a WifiPortalObserver in PhoneAutoFill.callback and uses it to watch the
   * HW_WIFI_PRO_PORTAL_FLAG secure setting. Also registers a receiver for three portal actions:
   * fill a phone number, fill a random code, or click a login button.
   */
  public void regisetForAutoLinkedFillWifiPW()
  {
    PhoneAutoFill.callback = new WifiPortalObserver(this, new Handler());
    Uri uri = Settings.Secure.getUriFor("HW_WIFI_PRO_PORTAL_FLAG");
    getContentResolver().registerContentObserver(uri, false, PhoneAutoFill.callback);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.huawei.wifiplus.ACTION_RESP_AUTO_FILL_PHONE_NUM");
    intentFilter.addAction("com.huawei.wifiplus.ACTION_REQUEST_AUTO_FILL_RANDOM_CODE");
    intentFilter.addAction("com.huawei.wifi.ACTION_REQUEST_AUTO_LOGIN");
    // The receiver is stored in autoFillReceiver so onDestroy can unregister it.
    BrowserEngineManager.getInstance().getContext().registerReceiver(this.autoFillReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        if (intent.getAction() != null) {
          if (intent.getAction().equals("com.huawei.wifiplus.ACTION_RESP_AUTO_FILL_PHONE_NUM"))
          {
            boolean flag_supprt_auto_fill = intent.getBooleanExtra("com.huawei.wifiplus.FLAG_SUPPORT_AUTO_FILL", false);
            String phone_num_input_id = intent.getStringExtra("com.huawei.wifiplus.FLAG_PHONE_NUM_INPUT_ID");
            String phone_num_input_name = intent.getStringExtra("com.huawei.wifiplus.FLAG_PHONE_NUM_INPUT_NAME");
            String phone_number = intent.getStringExtra("com.huawei.wifiplus.FLAG_PHONE_NUMBER");
            
            // The input id and name are stored even when no fill happens below, so they stay
            // available in PhoneAutoFill.
            PhoneAutoFill.phoneNumId = phone_num_input_id;
            PhoneAutoFill.phoneNumName = phone_num_input_name;
            // Stops when the sender reports no auto-fill support or sends an empty number.
            if ((!flag_supprt_auto_fill) || (TextUtils.isEmpty(phone_number))) {
              return;
            }
            // The number is cached first; it is filled right away only when pendingCount is not
            // zero.
            PhoneAutoFill.phoneNum = phone_number;
            if (PhoneAutoFill.pendingCount.intValue() == 0) {
              return;
            }
            PhoneAutoFill.fillPhoneNumber(phone_number, phone_num_input_id, phone_num_input_name);
          }
          else if (intent.getAction().equals("com.huawei.wifiplus.ACTION_REQUEST_AUTO_FILL_RANDOM_CODE"))
          {
            String randomCodeId = intent.getStringExtra("com.huawei.wifiplus.FLAG_RANDOM_CODE_INPUT_ID");
            String randomCodeName = intent.getStringExtra("com.huawei.wifiplus.FLAG_RANDOM_CODE_INPUT_NAME");
            String randomCode = intent.getStringExtra("com.huawei.wifiplus.FLAG_RANDOM_CODE");
            // Unlike the phone branch, this fills the code at once, with no support flag or
            // pending check.
            PhoneAutoFill.fillRandomCode(randomCode, randomCodeId, null, randomCodeName);
          }
          else if (intent.getAction().equals("com.huawei.wifi.ACTION_REQUEST_AUTO_LOGIN"))
          {
            String btnId = intent.getStringExtra("com.huawei.wifiplus.FLAG_LOGIN_BTN_ID");
            PhoneAutoFill.clickButton(btnId);
          }
        }
      }
    }, intentFilter);
  }
  
  public QbActivityBase.UiType getUIType()
  {
    return QbActivityBase.UiType.MAIN;
  }
  
  protected void onResume()
  {
    super.onResume();
    // BootController hears of lifecycle changes only when startup was not skipped, which the
    // pending flag set in onCreate decides.
    if (!shouldSkipStartup()) {
      BootController.getInstance().onActivityStart(this);
    }
  }
  
  public BaseFragment getCurFragment()
  {
    // Falls back to FunctionWindowHost's current fragment when the base activity reports none.
    BaseFragment win = super.getCurFragment();
    if (win == null) {
      win = FunctionWindowHost.getInstance().getCurrentFragment();
    }
    return win;
  }
  
  protected void onNewIntent(Intent intent)
  {
    // Extras are sanitized before the base class, the fragment and BootController see the intent.
    IntentRouter.sanitizeExtras(intent);
    super.onNewIntent(intent);
    
    getCurFragment().onNewIntent(intent);
    
    // The second argument is true when FLAG_ACTIVITY_NEW_TASK is set in the intent's flags, tested
    // with a bit mask.
    BootController.getInstance().handleNewIntent(intent, (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }
  
  protected void onPause()
  {
    super.onPause();
    if (!shouldSkipStartup()) {
      BootController.getInstance().onActivityPause(this);
    }
  }
  
  protected void onStop()
  {
    super.onStop();
    if (!shouldSkipStartup()) {
      BootController.getInstance().onActivityStop(this);
    }
  }
  
  protected void onDestroy()
  {
    // Both registrations are removed before super.onDestroy, and each field is nulled, so a
    // repeated call does nothing.
    if (this.autoFillReceiver != null)
    {
      BrowserEngineManager.getInstance().getContext().unregisterReceiver(this.autoFillReceiver);
      this.autoFillReceiver = null;
    }
    if (PhoneAutoFill.callback != null)
    {
      getContentResolver().unregisterContentObserver(PhoneAutoFill.callback);
      PhoneAutoFill.callback = null;
    }
    super.onDestroy();
    if (!shouldSkipStartup())
    {
      BootController.getInstance().onActivityDestroy(this);
      unRegisterPermissionCheck(this.permissionChecker);
    }
  }
  
  public boolean dispatchTouchEvent(MotionEvent ev)
  {
    // While the splash is active or boot is running, the fragment sees the touch first and default
    // dispatch runs only if it declines. With neither state true, or when the fragment consumes
    // the touch, the event is reported handled.
    if (((BootController.getInstance().isSplashActive()) || (BootController.getInstance().isRunning())) && 
      (!getCurFragment().onTouch(ev))) {
      return super.dispatchTouchEvent(ev);
    }
    return true;
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (shouldSkipStartup())
    {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
    // After the skip check, results reach the base class only while boot is running; otherwise
    // they are dropped.
    if (BootController.getInstance().isRunning()) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  public boolean onSearchRequested()
  {
    return getCurFragment().handleSearchRequest();
  }
  
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    DeviceUtils.setupWindow(getWindow());
    
    getCurFragment().handleWindowFocusChanged(hasFocus);
    BootController.getInstance().onWindowFocusChanged(hasFocus);
  }
  
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    if (this.orientation != newConfig.orientation)
    {
      LocaleManager.getInstance().applyLocale(this);
      this.orientation = newConfig.orientation;
    }
    // While boot is not running and a splash type is set (nonzero), the screen is held in
    // portrait.
    if ((!BootController.getInstance().isRunning()) && 
      (SplashManager.getInstance().getSplashType() != 0)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }
  
  protected void onRestart()
  {
    super.onRestart();
    getCurFragment().handleRestart();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Keys reach the fragment only when key events are enabled and no splash is shown; if either
    // check fails, or the fragment consumes the key, true is returned without default handling.
    if ((BootController.getInstance().isKeyEventEnabled()) && (!BootController.getInstance().isSplashActive()) && 
      (!getCurFragment().onKeyDown(keyCode, event))) {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }
  
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if ((BootController.getInstance().isKeyEventEnabled()) && (!BootController.getInstance().isSplashActive()) && 
      (!getCurFragment().onKeyUp(keyCode, event))) {
      return super.onKeyUp(keyCode, event);
    }
    return true;
  }
  
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Unlike onKeyDown and onKeyUp, this gate does not look at the splash state.
    if ((BootController.getInstance().isKeyEventEnabled()) && (!getCurFragment().onKeyEvent(event))) {
      return super.dispatchKeyEvent(event);
    }
    return true;
  }
  
  protected boolean shouldTintSystemBarColor()
  {
    return getCurFragment().shouldTintStatusBar();
  }
  
  public void setContentView(int layoutResID)
  {
    // Inflates with a null parent, so the root layout params in the XML are not applied, then
    // passes the view to the View overload.
    View content = LayoutInflater.from(this).inflate(layoutResID, null);
    setContentView(content);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
  }
}
