/*
 * Checks that sharing a game whose name holds double quotes still opens the browser's share menu.
 * The test starts the browser with no link, then opens the game link and registers the game
 * process. It starts the game through the page's script interface and finishes its page load, the
 * same sequence the activity test uses. A BACK press, down then up, dispatched to the decor view,
 * opens the hover menu. Clicking the menu's child with id 3 must leave a showing dialog that holds
 * four grid items.
 */
package com.tencent.smtt.gameplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.ui.dialog.GridItemView;
import com.tencent.smtt.gameplayer.menu.GamePlayerMenu;
import com.tencent.smtt.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** The game's hover menu shares the game, whatever its name holds, through the browser's share menu. */
@RunWith(StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class GamePlayerShareTest {

    @Test
    public void shareOfGameWithQuotedNameOpensShareMenu() throws Exception {
        AppStarter starter = new AppStarter();
        starter.start(null, null); // the browser runs
        // The second start brings the game activity to the front. Its decor view is where the
        // page, the menu and the key events are found.
        Activity front = starter.start(null, "x5gameplayer://127.0.0.1:9/portal?gameId=1002");
        View window = front.getWindow().getDecorView();
        WebView page = (WebView) AppStarter.findByClass(window, WebView.class.getName()).get(0);
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(
                front.getPackageName() + ":x5gameplayer", Process.myPid(), null);
        shadowOf((ActivityManager) front.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
        Object bridge = shadowOf(page).getJavascriptInterface("x5GamePlayer");
        // With the Java escapes undone, the JSON's gameName is Say \"Hi\", so after JSON parsing
        // the name itself contains double quotes.
        bridge.getClass().getMethod("run", String.class).invoke(bridge, "{\"engineName\":\"x5GamePlayer\",\"gameId\":\"1002\","
                + "\"orientation\":\"portrait\",\"gameName\":\"Say \\\"Hi\\\"\",\"gameIconUrl\":\"http://127.0.0.1:9/icon.png\","
                + "\"gameUrl\":\"http://127.0.0.1:9/game.html\",\"runUrl\":\"http://127.0.0.1:9/run.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/run.html");
        // The run page is finished and the clock advanced before BACK, because the hover menu
        // appears only once the game view is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // BACK opens the hover menu; its share entry (community 0, share 1, exit 2)
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event are sent, so a handler acting on either one sees a full
        // key press.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // get(0) throws if no hover menu is present, failing the test before the click is
        // attempted.
        AppStarter.findByClass(window, GamePlayerMenu.class.getName()).get(0).findViewById(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns the most recently shown dialog, so any dialog opened after the
        // share menu would take its place here.
        Dialog shareMenu = ShadowDialog.getLatestDialog();
        assertTrue("share menu opened", shareMenu != null && shareMenu.isShowing());
        // Grid items are counted across the dialog's whole decor view, so nested items count too.
        assertEquals(4, AppStarter.findByClass(shareMenu.getWindow().getDecorView(), GridItemView.class.getName()).size());
    }
}
