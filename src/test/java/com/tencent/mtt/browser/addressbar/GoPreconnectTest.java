/*
 * Counts the connections a local socket server accepts and types that server's address into the
 * input, then taps go. It waits up to 5 s for a connection and expects exactly one.
 */
package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.suggest.SearchInputView;
import com.tencent.mtt.browser.x5.engine.X5PreconnectTest;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A typed address, on Go, gets its connection made ahead (recordUrl -> the core's preconnect). */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class GoPreconnectTest {

    @Test
    public void goOnTypedAddressPreconnects() throws Exception {
        final AtomicInteger accepted = new AtomicInteger();
        // The server socket comes back open and is closed in finally, whatever the outcome.
        final ServerSocket server = X5PreconnectTest.countAccepts(accepted);
        try {
            Activity main = new AppStarter().start(null, null);
            View root = main.getWindow().getDecorView();
            AppStarter.findByClass(root, AddressBarContainer.class.getName()).get(0).findViewById(201).performClick();
            GoButtonTest.idle();
            View input = AppStarter.findByClass(root, SearchInputView.class.getName()).get(0);
            ((EditText) AppStarter.findByClass(input, EditText.class.getName()).get(0))
                    .append("http://127.0.0.1:" + server.getLocalPort() + "/news.html");
            GoButtonTest.idle();
            input.findViewById(97).performClick();
            // Polls up to 50 times at 100 ms, about 5 s, and stops at the first accepted
            // connection.
            for (int i = 0; i < 50 && accepted.get() == 0; i++) Thread.sleep(100);
            // Exactly one, so a second connection to the address would also fail the check.
            assertEquals(1, accepted.get());
        } finally {
            server.close();
        }
    }
}
