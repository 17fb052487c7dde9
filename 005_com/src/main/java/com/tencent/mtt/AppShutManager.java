/*
 * Handles process shutdown and restart through static flags that every caller shares. Each
 * teardown path sets its own flag and then calls tryExit. The main side reports through
 * onMainDestroyed. The service side reports through onServiceDestroyed, which onAppExit also
 * reaches. tryExit relaunches at once when restartMode is 1; otherwise it kills the process once
 * both flags are set. restartApp hands a launch intent to AlarmManager before killing the process,
 * so the relaunch is queued outside the dying process.
 */
package com.tencent.mtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.push.service.PushRemoteService;

public class AppShutManager
{
  private static String tag = "ShutManager";
  /**
   * Volatile, so a write through setShutState is visible to reads from other threads. It holds -1
   * until a state is set.
   */
  private static volatile int shutState = -1;
  public static int restartMode = 0;
  public static Intent restartIntent = null;
  public static boolean restarting = false;
  public static int delayMs = 0;
  public static boolean exiting = false;
  private static boolean mainDestroyed = false;
  private static boolean serviceDestroyed = false;

  public static int getShutState() {
    return shutState;
  }

  public static void setShutState(int state) {
    shutState = state;
  }

  public static void setRestartMode(int mode) {
    restartMode = mode;
  }

  public static void setDelayMs(int ms) {
    delayMs = ms;
  }

  public static int getDelayMs() {
    return delayMs;
  }

  public static void onAppExit() {
    RoutineDaemon.getInstance().onAppExit();

    onServiceDestroyed();
  }

  public static void onMainDestroyed() {
    mainDestroyed = true;

    tryExit();
  }

  /**
   * The push service start is requested before tryExit. With restartMode 0 and the main side
   * already destroyed, the process is killed right after the request.
   */
  public static void onServiceDestroyed() {
    serviceDestroyed = true;
    // The push service is not running: start it (ConnectivityReceiver's not-running case).
    Context context = BrowserEngineManager.getInstance().getContext();
    context.startService(new Intent(context, PushRemoteService.class).setAction(PushRemoteService.ACTION_NETWORKCHG));

    tryExit();
  }

  public static void delayedExit() {
    // Both branches post with a 5000 ms delay. The choice depends only on whether a restartIntent
    // was supplied.
    if (restartIntent == null)
      BrowserEngineManager.getInstance().postDelayedHeavyTask(5000L);
    else
      BrowserEngineManager.getInstance().postDelayedTask(5000L);
  }

  // Restart mode 1 relaunches at once; otherwise the process dies only after both parts have shut down.
  public static void tryExit()
  {
    if (restartMode == 1)
    {
      restartApp();
    }
    else if ((mainDestroyed) && (serviceDestroyed))
      killSelf();
  }

  public static void killSelf()
  {
    Process.killProcess(Process.myPid());
  }

  // Schedules the relaunch through the AlarmManager, then kills the current process.
  public static void restartApp() {
    // The restarting flag limits this to one run per process. A second call, for example from the
    // other destroy path through tryExit, returns without setting a second alarm.
    if (!restarting) {
      restarting = true;
    }
    else {
      return;
    }

    Context context = BrowserEngineManager.getInstance().getContext();
    // A restartIntent set by the caller wins; otherwise the package's launcher intent is used.
    Intent intent = restartIntent == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) : restartIntent;

    AlarmManager mgr = (AlarmManager)context.getSystemService("alarm");

    // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code 0, so the
    // alarm carries this intent.
    PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    // The alarm fires 200 ms of wall-clock time from now. killSelf has to come after set, because
    // nothing in this process runs once it is killed.
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200L, pIntent);

    killSelf();
  }
}
