package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.defaultbrowser.DefaultBrowserGuideManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings pages of window 104: a choice on the page lands in the store that the browser reads.
 * Stopgap: plain Application while MttApplication does not start under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingPagesTest {
    private Activity activity;
    private BrowserPrefs prefs;
    private PublicSettings config;

    @Before
    public void setUp() {
        MttApplication.sContext = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = BrowserEngineManager.getInstance().getPrefsStore();
        config = BrowserEngineManager.getInstance().getAppConfig();
    }

    /** Job 9: the user agent chosen is the type the user-agent code reads. */
    @Test
    public void userAgentChoiceIsStored() {
        new UserAgentSettingPage(activity, null).onSelect(1);
        assertEquals(1, prefs.getUserAgentType());
        new UserAgentSettingPage(activity, null).onSelect(3);
        assertEquals(3, prefs.getUserAgentType());
    }

    /** Job 3: the font size chosen is stored at once and read back as the text size mode. */
    @Test
    public void fontSizeChoiceIsStored() {
        new FontSizeSettingPage(activity, null).onSelect(3);
        assertEquals(3, config.getFontSize());
        assertEquals(3, BrowserEngineManager.getInstance().getAppSettings().getTextSizeMode());
    }

    /** Job 12: a tap on the preload row flips the switch and the stored preload flag. */
    @Test
    public void preloadRowTogglesStore() {
        boolean before = prefs.isPreLoad();
        PreloadSettingItem page = new PreloadSettingItem(activity);
        View row = page.findViewById(0);
        page.onClick(row);
        ShadowLooper.idleMainLooper();
        assertEquals(!before, prefs.isPreLoad());
    }

    /** Job 40: the keep-reading switches write the keys the keep-reading code reads. */
    @Test
    public void keepReadingSwitches() {
        KeepReadingSetting page = new KeepReadingSetting(activity, null);
        boolean before = config.isKeepReadingEnable();
        page.onClick(page.findViewById(0));
        assertEquals(!before, config.isKeepReadingEnable());
    }

    /** Jobs 7 and 21: ad blocking and the data-saving proxy are read under the names they are written. */
    @Test
    public void adBlockAndProxyJoin() {
        prefs.setX5Proxy(false);
        prefs.setAdBlockEnabled(false);
        assertFalse(prefs.isAdBlockEnabled());
        prefs.setAdBlockEnabled(true);
        assertTrue(prefs.isAdBlockEnabled());
        // turning ad removal on also turns the proxy on
        assertTrue(prefs.isX5ProxyDefault());
        prefs.setAdBlockEnabled(false);
        assertTrue("turning ad removal off keeps the proxy", prefs.isX5ProxyDefault());
    }

    /** Default-browser guide (startup task): the day count grows while the browser is not default. */
    @Test
    public void defaultBrowserGuideCountsDays() {
        config.setNextGuideTime(0);
        config.setGuideCount(0);
        DefaultBrowserGuideManager.getInstance().scheduleNextCheck();
        // more than a day after the (unset) time: the count restarts at 1, next check tomorrow
        assertEquals(1, config.getGuideCount());
        assertTrue(config.getNextGuideTime() > System.currentTimeMillis());

        DefaultBrowserGuideManager.getInstance().scheduleNextCheck();
        assertEquals("not yet time: nothing changes", 1, config.getGuideCount());

        config.setNextGuideTime(System.currentTimeMillis() - 1000);
        DefaultBrowserGuideManager.getInstance().scheduleNextCheck();
        assertEquals(2, config.getGuideCount());
    }
}
