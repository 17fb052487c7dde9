/*
 * Android service that reacts to two start actions and hands out one of four binders, chosen by
 * the action of the bind intent. A foreground request on API levels below 18 posts a background
 * task that calls startForeground with an empty Notification under id 2222, and a video
 * notification click is passed to VideoNotificationManager. onDestroy leaves the foreground state
 * on the same API range, below JELLY_BEAN_MR2 (18). LocalBinder gives a bound client direct access
 * to this service instance.
 */
package com.tencent.mtt;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.stat.StatRemoteService;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.account.service.AccountBinder;
import com.tencent.mtt.browser.video.core.VideoNotificationManager;

import java.text.SimpleDateFormat;

public class BrowserService extends Service
{
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  public void onCreate()
  {
    // Marks the process as the main one for ThreadUtils before base setup runs, as MainActivity
    // also does.
    ThreadUtils.setIsMainProcess(true);
    super.onCreate();
  }
  
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    onStart(intent, startId);
    // The value 2 is START_NOT_STICKY: if the process is killed, the system does not restart the
    // service for this start.
    return 2;
  }
  
  public void onStart(Intent intent, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.tencent.mtt.ACTION_FOREGROUND".equals(action))
      {
        int apiVersion = DeviceUtils.getSdkVersion();
        if (apiVersion < 18)
        {
          // startForeground runs inside a task handed to BrowserExecutorSupplier's background
          // queue, not directly in onStart.
          BrowserExecutorSupplier.BackgroundRunable runnable = new BrowserExecutorSupplier.BackgroundRunable()
          {
            public void doRun()
            {
              Notification notification = new Notification();
              BrowserService.this.startForeground(2222, notification);
            }
          };
          BrowserExecutorSupplier.postForBackgroundTasks(runnable);
        }
      }
      else if ("com.tencent.mtt.ACTION_CLICK_VIDEO_NOTIFICATION".equals(action))
      {
        VideoNotificationManager.getInstance().onNotificationClicked();
      }
    }
  }
  
  public IBinder onBind(Intent intent)
  {
    String action = intent.getAction();
    if ("com.tencent.mtt.ACTION_STAT".equals(action)) {
      return new StatRemoteService();
    }
    if ("com.tencent.mtt.ACTION_GUID".equals(action)) {
      return new CommonServiceImpl();
    }
    if ("com.tencent.mtt.ACTION_VIDEO_BIND_SERVICE".equals(action)) {
      return new LocalBinder();
    }
    if ("com.tencent.mtt.ACTION_ACCOUNT".equals(action)) {
      return new AccountBinder();
    }
    // Any action outside the four above binds to nothing.
    return null;
  }
  
  public boolean onUnbind(Intent intent)
  {
    return super.onUnbind(intent);
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      stopForeground(true);
    }
  }
  
  public class LocalBinder
    extends Binder
  {
    public LocalBinder() {}
    
    public Service getService()
    {
      return BrowserService.this;
    }
  }
}
