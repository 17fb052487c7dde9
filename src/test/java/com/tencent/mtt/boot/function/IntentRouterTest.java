package com.tencent.mtt.boot.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A URL sent by another app reaches a tab (entry activity -> IntentRouter -> boot -> tab), and
 * qb:// commands reach their function windows (UrlRouter -> UrlDispatcher -> FunctionWindowManager).
 * One start per class: the app keeps its engine in static singletons.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class IntentRouterTest {

    @Test
    public void otherAppUrlAndQbCommands() throws Exception {
        Activity front = new AppStarter().start(Intent.ACTION_VIEW, "http://example.com/from-app");
        assertEquals("com.tencent.mtt.MainActivity", front.getClass().getName());
        // The other app's URL is loaded in the current tab.
        BrowserTabManager tabs = BrowserEngineManager.getInstance().getWindowManager();
        WebPageContainer page = (WebPageContainer) tabs.getCurrentWindow().getContentView();
        assertEquals("http://example.com/from-app", shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl());

        // qb:// commands typed in the address bar open their function windows.
        String[] urls = {"qb://bookmark", "qb://history", "qb://download", "qb://setting"};
        int[] ids = {101, 103, 102, 104};
        String[] pages = {"BookmarkController", "HistoryWindowController", "DownloadWindow", "SettingPageController"};
        for (int i = 0; i < urls.length; i++) {
            BrowserEngineManager.getInstance().openUrlSimple(urls[i], (byte) 8, 33, false);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(urls[i], started);
            assertEquals(urls[i], ids[i], started.getIntExtra("WindowID", -1));
            ActivityController<MttFunctionActivity> window = Robolectric.buildActivity(MttFunctionActivity.class, started).setup();
            FunctionWindow w = FunctionWindowHost.getInstance().getCurrentFragment();
            assertEquals(urls[i], pages[i], w.getCurrentPage().getClass().getSimpleName());
            window.pause().stop().destroy();
        }

        // The screen-cut plugin loader, opened and closed, leaves no listener with the plugin manager.
        List<?> listeners = ReflectionHelpers.getField(PluginManager2.getInstance(), "listeners");
        int held = listeners.size();
        ActivityController<FuncLoadingActivity> loader = Robolectric.buildActivity(FuncLoadingActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("qb://pluginitem/screencut"))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        loader.pause().stop().destroy();
        assertEquals(held, listeners.size());

        // A launcher's shortcut whose position is a word, not a number, still opens its address.
        new AppStarter().start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://example.com/from-shortcut"))
                .addCategory(Intent.CATEGORY_DEFAULT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("ChannelID", "launcher").putExtra("PosID", "dock"));
        assertEquals("http://example.com/from-shortcut", shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl());
    }
}
