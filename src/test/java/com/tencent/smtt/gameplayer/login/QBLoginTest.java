package com.tencent.smtt.gameplayer.login;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each game center request is signed; the address goes to the server the setting names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the signing needs none of MttApplication
public class QBLoginTest {
    @Test
    public void requestAddressCarriesItsSignature() {
        String url = QBLogin.getSignedUrl("{\"obj\":\"x\"}", "openid-1");
        assertTrue(String.valueOf(url), url != null && url.startsWith(QBLogin.REAL_URL + "/?reqsig=") && url.length() > 40);
    }
}
