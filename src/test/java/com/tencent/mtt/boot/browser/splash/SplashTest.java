package com.tencent.mtt.boot.browser.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.boot.browser.BrowserFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import MTT.SplashRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * A saved splash answer (splash.inf) and its cached image are shown at start, then hidden when
 * their time is over. Nothing in the program writes them or turns the splash flag on (no splash
 * request or answer handler exists): the test does.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SplashTest {

    @Test
    public void savedSplashShowsAtStart() throws Exception {
        SplashRsp rsp = new SplashRsp();
        long now = System.currentTimeMillis() / 1000;
        rsp.startTime = now - 60;
        rsp.endTime = now + 3600;
        rsp.timestamp = 600; // seconds shown: it stays while the start settles
        rsp.resourceUrl = "http://127.0.0.1/splash.png";
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding("UTF-8");
        rsp.writeTo(out);
        try (FileOutputStream f = new FileOutputStream(AppFileHelper.getSplashInfFile())) {
            f.write(out.toByteArray());
        }
        try (FileOutputStream f = new FileOutputStream(new File(AppFileHelper.getSplashDir(), Md5Utils.getMD5(rsp.resourceUrl)))) {
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        BrowserFlags.setSplashEnabled(true);

        View window = new AppStarter().start(null, null).getWindow().getDecorView();
        assertEquals("the splash lies over the home page", 1, AppStarter.findByClass(window, SplashView.class.getName()).size());
        assertFalse(AppStarter.findByClass(window, "com.tencent.mtt.browser.home.StartPage").isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601)); // its time is over
        assertTrue(AppStarter.findByClass(window, SplashView.class.getName()).isEmpty());
    }
}
