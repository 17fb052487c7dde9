/*
 * Starts the push remote service in one of two ways, chosen by the fromIntent mode. Mode 1 starts
 * it right away with the daemon action on a new thread. Mode 0 reports a behavior stat and then,
 * only on the first call, sets a one-shot wall-clock alarm that later starts it with the SDK
 * action. Any other mode, or a null context, does nothing, and every exception is swallowed.
 */
package com.tencent.mtt.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.push.service.PushRemoteService;

import java.util.Random;

public class PushAlarmScheduler {
    /**
     * Set to true on the first mode-0 call and never cleared in this class, so later mode-0 calls
     * only report the "BKN12" stat and set no alarm.
     */
    public static boolean scheduled = false;
    static PendingIntent pendingIntent = null;

    public static void schedulePush(final Context context, int fromIntent)
    {
        if(context == null)
            return;


        try {
            if (fromIntent == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Intent service = new Intent("com.tencent.mtt.intl.action.service.ACTION_PUSH_ACTIVATED_BY_DAEMON");
                            service.setClass(context.getApplicationContext(), PushRemoteService.class);
                            context.getApplicationContext().startService(service);


                        } catch (Exception e) {}
                    }
                }).start();

            }
            else if (fromIntent == 0)
            {
                StatManager2.getInstance().reportUserBehavior("BKN10");
                if (scheduled) {
                    StatManager2.getInstance().reportUserBehavior("BKN12");
                } else {
                    scheduled = true;
                    Random random = new Random();
                    // random delay of 30 to 59 seconds
                    int delay = random.nextInt(30) + 30;
                    // The result of getPushDelay is treated as seconds: for example 45 gives the
                    // current time plus 45000 ms.
                    scheduleAlarm(context, BrowserEngineManager.getInstance().getPrefs().getPushDelay(delay) * 1000 + java.lang.System.currentTimeMillis());
                }
            }
        }
        catch(Exception exc)
        {

        }
    }

    public static void scheduleAlarm(Context context, long time) {
        Intent intent = new Intent(context, PushRemoteService.class);
        intent.setAction("com.tencent.mtt.intl.action.service.ACTION_PUSH_ACTIVATED_BY_SDK");

        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so only the newest one
        // stays valid; an RTC alarm does not wake a sleeping device.
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, time, pendingIntent);
    }
}
