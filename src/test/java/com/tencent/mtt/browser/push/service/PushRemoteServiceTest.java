/*
 * Drives the push service by hand. An encoded message is queued on a local server object whose URL
 * is stored in the service's preferences. A start carrying a browser message must show nothing,
 * while a network-change start must pull the message and show it. The notification's content and
 * delete intents are then passed to the stat receiver, which must open the URL in the main
 * activity and mark the message cancelled.
 */
package com.tencent.mtt.browser.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import MTT.TipsMsg;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mtt.browser.push.JceStructCodec;
import com.tencent.mtt.browser.push.server.PushServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushRemoteServiceTest {

    /**
     * The service, woken by a network change, takes a message from the push server and shows it;
     * a tap opens its URL in the main activity, a swipe marks it cancelled.
     */
    @Test
    public void pushedMessageIsShownAndOpensItsUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushServerStandIn server = new PushServerStandIn();
        TipsMsg msg = new TipsMsg();
        msg.title = "News";
        msg.content = "Body";
        msg.url = "http://example.com/news";
        msg.type = 7;
        msg.tipsId = "42";
        // The message is queued before the service starts, so the first pull finds it.
        server.enqueue(JceStructCodec.encodeStruct(msg));
        // commit writes at once, so the service can read the server address on its first start.
        app.getSharedPreferences(PushRemoteService.PREFS, 0).edit()
                .putString(PushRemoteService.KEY_SERVER, server.url()).commit();

        // A message from the browser (PushMessageSender: its action, JSON in "msg") is no pull.
        ServiceController<PushRemoteService> service = Robolectric.buildService(PushRemoteService.class,
                new Intent(PushMessageSender.ACTION_MESSAGE).putExtra("msg", "{\"type\":\"setting_pref\"}"));
        // No flags and start id 1; the network-change start below uses id 2.
        service.create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits a full second, 20 rounds of 50 ms, so any notification the message start posted
        // would be seen; the list must still be empty.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        service.withIntent(new Intent(PushRemoteService.ACTION_NETWORKCHG)).startCommand(0, 2);
        // Polls up to 100 × 50 ms and leaves as soon as a notification appears.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.close();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent reads the intent inside the pending intent, and the receiver is called
        // directly with it, as a tap would deliver it.
        new PushStatReceiver().onReceive(app, shadowOf(n.contentIntent).getSavedIntent());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mtt.MainActivity", open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com/news", open.getDataString());
        assertEquals("push", open.getStringExtra("ChannelID"));

        new PushStatReceiver().onReceive(app, shadowOf(n.deleteIntent).getSavedIntent());
        assertEquals(NotificationStore.STATE_CANCELLED,
                NotificationStore.getInstance(app).getState(7, "42".hashCode() & 0x7fffffff));
    }
}
