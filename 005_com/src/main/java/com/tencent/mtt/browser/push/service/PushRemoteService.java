package com.tencent.mtt.browser.push.service;

import MTT.TipsMsg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.push.JceStructCodec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The push service, run in the browser's process. On a start (not a PushMessageSender message), a
 * network change, power or a heartbeat it asks the push server (the address in the "push_server"
 * setting of the "push_settings" preferences, "push_server_test" in the test environment; none set
 * means no server) for a message, a JCE TipsMsg. A message
 * for position 0 becomes a system notification; any other position is a tip bubble in the browser.
 * It also watches the clipboard for copied links.
 */
public class PushRemoteService extends Service {
    public static final String ACTION_NETWORKCHG = "com.tencent.mtt.intl.action.service.ACTION_NETWORKCHG";
    public static final String PREFS = "push_settings";
    public static final String KEY_SERVER = "push_server";
    static final String KEY_HEARTBEAT = "next_heartbeat";
    static final String KEY_LIGHT_MODE = "light_mode";
    /** A fresh install counts as expired after a day; before that the service is not woken. */
    static final long INSTALL_GRACE = 24L * 3600 * 1000;

    private static PushRemoteService sInstance;

    public static PushRemoteService getInstance() {
        return sInstance;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ClipboardNotifier.getInstance().listenForCopies(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A PushMessageSender message ({"type":"setting_pref"}) is no pull: the service reads each
        // setting when it uses it, so the message needs no other work.
        if (intent == null || !PushMessageSender.ACTION_MESSAGE.equals(intent.getAction())) {
            pullAsync();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onConnectivityChanged() {
        if (Apn.isNetworkAvailable()) {
            pullAsync();
        }
    }

    public void onPowerConnected() {
        pullAsync();
    }

    /** Copied links are not announced in light mode. */
    public boolean isLightMode() {
        return prefs(this).getBoolean(KEY_LIGHT_MODE, false);
    }

    /** True once the app was installed more than a day ago (or its install time is unknown). */
    public static boolean isInstallExpired(Context context) {
        try {
            long first = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - first > INSTALL_GRACE;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Wall-clock time of the next heartbeat, 0 when none is set. */
    public static long getHeartbeatTime(Context context) {
        return prefs(context).getLong(KEY_HEARTBEAT, 0);
    }

    /** Starts the service with ACTION_NETWORKCHG after delay ms. */
    public static void scheduleHeartbeat(Context context, long delay) {
        long at = System.currentTimeMillis() + delay;
        prefs(context).edit().putLong(KEY_HEARTBEAT, at).apply();
        Intent i = new Intent(context, PushRemoteService.class).setAction(ACTION_NETWORKCHG);
        PendingIntent pi = PendingIntent.getService(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, at, pi);
    }

    private void pullAsync() {
        final String server = prefs(this).getString(
                PushEnvSettings.isPushTestEnv(this) ? KEY_SERVER + "_test" : KEY_SERVER, null);
        if (TextUtils.isEmpty(server)) {
            return;
        }
        new Thread("push-pull") {
            @Override
            public void run() {
                byte[] data = fetch(server);
                if (data != null && data.length > 0) {
                    TipsMsg msg = JceStructCodec.decodeStruct(TipsMsg.class, data);
                    if (msg != null) {
                        onPushReceived(msg);
                    }
                }
            }
        }.start();
    }

    private static byte[] fetch(String server) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Shows a received message: a notification for position 0, else a tip in the browser. */
    void onPushReceived(TipsMsg msg) {
        if (msg.showPosition == 0) {
            int msgid = msg.tipsId == null ? 0 : msg.tipsId.hashCode() & 0x7fffffff;
            String url = !TextUtils.isEmpty(msg.url) ? msg.url : "qb://home";
            NotificationStore.getInstance(this).show(msg.type, msgid, msg.title, msg.content, url);
        } else {
            EngineConfig.getInstance().getPushTipsHandler().showTips(msg.showPosition, msg.dispFlag, 0L, msg);
        }
    }
}
