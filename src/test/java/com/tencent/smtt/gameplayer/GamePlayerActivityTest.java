/*
 * Follows a game launched through an x5gameplayer link from the first page to the running game.
 * AppStarter opens the link, which must bring up the game activity, whose web view loads the https
 * form of the portal address. The test then registers a running process named after the package
 * with a :x5gameplayer suffix. It calls run on the page's x5GamePlayer script interface by
 * reflection, passing a JSON game description, and idles the looper. That must load runUrl and
 * show the loading view. A finished page load then removes the loading view and shows the hover
 * menu, while the web view stays attached.
 */
package com.tencent.smtt.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.smtt.gameplayer.menu.GamePlayerMenu;
import com.tencent.smtt.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;

@RunWith(StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class GamePlayerActivityTest {

    /** Another app opens a game link: the game's page, then its loading view, then the game with the hover menu. */
    @Test
    public void gameLinkShowsLoadingViewThenGameAndHoverMenu() throws Exception {
        Activity front = new AppStarter().start(null, "x5gameplayer://127.0.0.1:9/portal?gameId=1001");
        // String.valueOf puts the actual front activity, even null, into the failure message.
        assertTrue(String.valueOf(front), front instanceof GamePlayerActivity);
        View window = front.getWindow().getDecorView();
        WebView page = (WebView) AppStarter.findByClass(window, WebView.class.getName()).get(0);
        // Only the scheme changes to https; host, port, path and query stay as in the link.
        assertEquals("https://127.0.0.1:9/portal?gameId=1001", shadowOf(page).getLastLoadedUrl());

        // the activity's own process (the manifest's android:process), which Robolectric doesn't make
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                front.getPackageName() + ":x5gameplayer", Process.myPid(), null);
        // The shadow ActivityManager then reports only this process, listed under the test's own
        // pid.
        shadowOf((ActivityManager) front.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
        // the page starts the player through its script bridge
        Object bridge = shadowOf(page).getJavascriptInterface("x5GamePlayer");
        // The interface object is called through reflection by method name. The JSON carries the
        // game's id, orientation, name, icon, page URL and run URL.
        bridge.getClass().getMethod("run", String.class).invoke(bridge, "{\"engineName\":\"x5GamePlayer\",\"gameId\":\"1001\","
                + "\"orientation\":\"portrait\",\"gameName\":\"Tiles\",\"gameIconUrl\":\"http://127.0.0.1:9/icon.png\","
                + "\"gameUrl\":\"http://127.0.0.1:9/game.html\",\"runUrl\":\"http://127.0.0.1:9/run.html\"}");
        // Idling runs whatever the bridge posted to the main looper. After that, runUrl must be
        // loaded and the loading view present.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:9/run.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(AppStarter.findByClass(window, GameEngineLoadingView.class.getName()).isEmpty());

        // the renderer reports the game page loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/run.html");
        // idleFor moves the clock forward one second, so work scheduled up to a second ahead also
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppStarter.findByClass(window, GameEngineLoadingView.class.getName()).isEmpty());
        assertFalse(AppStarter.findByClass(window, GamePlayerMenu.class.getName()).isEmpty());
        // The game keeps the same web view, still attached after the loading view is gone.
        assertTrue(page.isAttachedToWindow());
    }
}
