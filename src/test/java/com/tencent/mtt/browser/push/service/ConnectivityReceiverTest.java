/*
 * Boots the app, discards the service starts its boot asked for, then broadcasts a connectivity
 * change. It waits until a start of the push service appears. That start must carry the
 * network-change action and resolve against the manifest.
 */
package com.tencent.mtt.browser.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(StartRunner.class)
public class ConnectivityReceiverTest {

    /** A network change with no push service running starts the declared push service. */
    @Test
    public void networkChangeStartsPushService() throws Exception {
        new AppStarter().start(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Empties the record of started services, so only starts caused by the broadcast are seen
        // below.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the start asked for
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent started = null;
        // Runs up to 100 rounds of idling and 20 ms sleeps; each round drains every recorded start
        // and keeps the push service's.
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                if (PushRemoteService.class.getName().equals(s.getComponent().getClassName())) {
                    started = s;
                }
            }
        }
        assertNotNull("push service started", started);
        assertEquals(PushRemoteService.ACTION_NETWORKCHG, started.getAction());
        assertNotNull("declared in the manifest", app.getPackageManager().resolveService(started, 0));
    }
}
