/*
 * Flips the preload switch through its settings item and checks that the renderer settings of the
 * page already open follow it. The expected value is the inverse of the preference read before the
 * click, so the test holds whichever way the stored switch starts.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.PreloadSettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The preload switch reaches the renderer settings of the page already open. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PagePreloadTest {

    @Test
    public void preloadSwitchReachesOpenPage() throws Exception {
        PageKit.open("http://example.com/pre");
        boolean before = BrowserEngineManager.getInstance().getPrefsStore().isPreLoad();
        // The item is built on a bare platform Activity set up by Robolectric, not on the
        // browser's own activity.
        PreloadSettingItem item = new PreloadSettingItem(Robolectric.buildActivity(Activity.class).setup().get());
        item.onClick(item.findViewById(0));
        ShadowLooper.idleMainLooper();
        // preFetch is read by reflection from the settings extension of the page current after
        // PageKit.open, and compared with !before boxed as a Boolean.
        assertEquals(!before, ReflectionHelpers.getField(PageKit.page().getWebView().getSettingsExtension(), "preFetch"));
    }
}
