/*
 * Checks that each service call a game makes from its page reaches the browser side. The answer
 * must return to the page as a javascript: URL that calls the callback named in the request. After
 * starting the browser and the game and registering the game process, the test takes the running
 * player from GamePlayer.sGamePlayer. It calls h5Login, h5GetGameFriends, share and pay with JSON
 * arguments, and reads the web view's last loaded URL after each. Each answer is checked by its
 * javascript:(callback) prefix and by the result code inside. Finally GamePayProxy is pointed at
 * the page and activity, and a recharge answer must end in a pay failure message.
 */
package com.tencent.smtt.gameplayer;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.Process;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.ui.dialog.GridItemView;
import com.tencent.smtt.gameplayer.gamepay.GamePayProxy;
import com.tencent.smtt.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** The game's sign-in, share and pay reach the browser's service, and each answer comes back to the game's page. */
@RunWith(StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class GameServiceAnswersTest {

    @Test
    public void loginShareAndPayAnswerTheGamesPage() throws Exception {
        AppStarter starter = new AppStarter();
        starter.start(null, null); // the browser runs
        Activity front = starter.start(null, "x5gameplayer://127.0.0.1:9/portal?gameId=1001");
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                front.getPackageName() + ":x5gameplayer", Process.myPid(), null);
        shadowOf((ActivityManager) front.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
        WebView page = (WebView) AppStarter.findByClass(front.getWindow().getDecorView(), WebView.class.getName()).get(0);
        Object bridge = shadowOf(page).getJavascriptInterface("x5GamePlayer");
        bridge.getClass().getMethod("run", String.class).invoke(bridge, "{\"engineName\":\"x5GamePlayer\",\"gameId\":\"1001\","
                + "\"gameName\":\"Tiles\",\"gameIconUrl\":\"\",\"gameUrl\":\"http://127.0.0.1:9/g\",\"runUrl\":\"http://127.0.0.1:9/run\"}");
        // The static field holds the player that the run call created, so it is read only after
        // the bridge call.
        GamePlayer player = GamePlayer.sGamePlayer;

        player.h5Login("{\"appid\":\"1001\",\"appsig\":\"s\",\"appsigData\":\"d\",\"loginType\":\"qq\",\"callback\":\"onLogin\"}");
        // Each answer is read right after idling, because getLastLoadedUrl shows only the latest
        // load and the next call's answer replaces it.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(page).getLastLoadedUrl();
        // The loaded URL is the failure message, so a mismatch shows the whole answer.
        assertTrue(answer, answer.startsWith("javascript:(onLogin)") && answer.contains("\"result\":-2"));

        // friends of a player the game's database doesn't hold: the page gets the failure
        player.h5GetGameFriends("{\"appid\":\"1001\",\"qbopenid\":\"nobody\",\"qbopenkey\":\"k\",\"callback\":\"onFriends\"}");
        shadowOf(Looper.getMainLooper()).idle();
        answer = shadowOf(page).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:(onFriends)") && answer.contains("\"result\":-5"));

        player.share("{\"title\":\"Tiles\",\"url\":\"http://127.0.0.1:9/g\",\"to_app\":1,\"callback\":\"onShare\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The latest dialog must be the share menu that share() opened, which covers the whole
        // window rather than a dialog from an earlier step.
        assertTrue(menu != null && menu.isShowing());
        // The dialog's context wraps the game activity, so the menu appears over the game's window
        // rather than the browser's.
        assertSame(front, ((ContextWrapper) menu.getContext()).getBaseContext()); // over the game's window in front
        assertTrue(AppStarter.findByClass(menu.getWindow().getDecorView(), GridItemView.class.getName()).size() == 4);
        menu.dismiss(); // the user closes the share menu
        // The share answer is expected only after the menu is dismissed. One second of clock is
        // advanced so callbacks scheduled for later also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        answer = shadowOf(page).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:(onShare)") && answer.contains("\"result\":-1"));

        // the game center can't be reached (nothing listens at its address): the page gets the failure's text
        player.pay("{\"appid\":\"1001\",\"appsig\":\"s\",\"qbopenid\":\"o\",\"qbopenkey\":\"k\",\"payInfo\":\"coins\",\"payItem\":\"c*1\","
                + "\"reqTime\":\"1\",\"customMeta\":\"m\",\"callback\":\"onPay\"}");
        // Pay goes over the network off the main thread, so the loop polls. It runs up to 100
        // rounds of 100 ms, about 10 seconds, idling the looper each round, and stops once the
        // onPay answer is loaded.
        for (int i = 0; i < 100 && !shadowOf(page).getLastLoadedUrl().startsWith("javascript:(onPay)"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        answer = shadowOf(page).getLastLoadedUrl();
        // msg is expected to begin with "java", as the text of a Java exception's class name does.
        assertTrue(answer, answer.startsWith("javascript:(onPay)") && answer.contains("\"result\":-9999,\"msg\":\"java"));

        // the game center's answer to a recharge request sends the game to the browser's pay SDK (unpaid)
        GamePayProxy.getInstance().setWebView(page);
        GamePayProxy.getInstance().setContext(front);
        // The JSON has result 0, a urlToken and h5Call true. The test expects this path to end in
        // a pay failed message, since nothing completes the payment.
        GamePayProxy.getInstance().requestRechargeCallback("{\"result\":0,\"urlToken\":\"t\",\"h5Call\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        answer = shadowOf(page).getLastLoadedUrl();
        assertTrue(answer, answer.contains("\"msg\":\"pay failed\""));
    }
}
