package com.tencent.mtt;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (run on request, not by the default test run):
 *
 *   mvn -B test -Dtest=StartCommand [-Dstart.action=ACTION] [-Dstart.url=URL] [-Dstart.png=FILE]
 *
 * Launches the app as Android does, prints the visible views with their texts and saves the
 * window as a PNG (default start.png in the build directory).
 */
@RunWith(StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartCommand {

    @Test
    public void start() throws Exception {
        String action = System.getProperty("start.action");
        String url = System.getProperty("start.url");
        File png = new File(System.getProperty("start.png", System.getProperty("build.dir", "target") + "/start.png"));

        Activity front = new AppStarter().start(action, url);
        if (front == null) {
            System.out.println("start: no activity is in front");
            return;
        }
        View window = front.getWindow().getDecorView();
        System.out.println("start: " + front.getClass().getName());
        System.out.print(AppStarter.dumpViews(window));
        AppStarter.savePng(window, png);
        System.out.println("start: saved " + png.getAbsolutePath());
    }
}
