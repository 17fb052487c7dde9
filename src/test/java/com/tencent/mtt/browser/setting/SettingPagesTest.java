package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowContainer;
import com.tencent.mtt.browser.history.DataCache;
import com.tencent.mtt.browser.setting.item.SettingPageController;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.setting.search.SearchEngineSettingPage;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.QProxyService;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.defaultbrowser.DefaultBrowserGuideManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.smtt.export.internal.WebViewWizard;
import com.tencent.smtt.webkit.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Settings pages of window 104: a choice on the page lands in the store that the browser reads.
 */
@RunWith(RobolectricTestRunner.class)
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

    /** The user agent chosen is the type the user-agent code reads. */
    @Test
    public void userAgentChoiceIsStored() {
        new UserAgentSettingPage(activity, null).onSelect(1);
        assertEquals(1, prefs.getUserAgentType());
        new UserAgentSettingPage(activity, null).onSelect(3);
        assertEquals(3, prefs.getUserAgentType());
    }

    /** A finger on an option row of the user-agent page picks that agent. */
    @Test
    public void userAgentRowTapSelects() {
        prefs.setUserAgentType(0);
        activity.setContentView(new UserAgentSettingPage(activity, null));
        ShadowLooper.idleMainLooper();
        View row = AppStarter.findByClass(activity.getWindow().getDecorView(), "com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout$OptionItem").get(1);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs.getUserAgentType());
    }

    /** The data-saving rows need the engine's own core: on the system engine the flow page has none. */
    @Test
    public void flowPageOnSystemEngineHasNoProxyRow() {
        BrowserEngineManager.getInstance().setConfig(new EngineConfig(activity));
        assertNull(new FlowSettingView(activity, null, null).findViewById(933));
    }

    /** The image quality picked is what the core's request header reads, through the shell's service. */
    @Test
    public void imageQualityReachesTheCore() {
        new WebViewWizard().setLocalSmttService(QProxyService.getInstance()); // as X5CoreEngine.load does
        new ImageQualitySetting(activity, null).onSelect(2); // low
        assertEquals(2, WebSettings.getImageQuality());
    }

    /** The font size chosen is stored at once and read back as the text size mode. */
    @Test
    public void fontSizeChoiceIsStored() {
        new FontSizeSettingPage(activity, null).onSelect(3);
        assertEquals(3, config.getFontSize());
        assertEquals(3, BrowserEngineManager.getInstance().getAppSettings().getTextSizeMode());
    }

    /** A tap on the preload row flips the switch and the stored preload flag. */
    @Test
    public void preloadRowTogglesStore() {
        boolean before = prefs.isPreLoad();
        PreloadSettingItem page = new PreloadSettingItem(activity);
        View row = page.findViewById(0);
        page.onClick(row);
        ShadowLooper.idleMainLooper();
        assertEquals(!before, prefs.isPreLoad());
    }

    /** The keep-reading switches write the keys the keep-reading code reads. */
    @Test
    public void keepReadingSwitches() {
        KeepReadingSetting page = new KeepReadingSetting(activity, null);
        boolean before = config.isKeepReadingEnable();
        page.onClick(page.findViewById(0));
        assertEquals(!before, config.isKeepReadingEnable());
    }

    /** Ad blocking and the data-saving proxy are read under the names they are written. */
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
        // Alone, this app opens web links without asking (it is the default); add a second browser
        // and no default, so the system asks.
        ComponentName other = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, web);
        shadowOf(activity.getPackageManager()).setShouldShowActivityChooser(true);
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

    /** Window 104 builds its main page once shown; qb://setting/clear stacks the clear page on it. */
    @Test
    public void settingWindowOpensPages() {
        FunctionWindow2 menu = new FunctionWindow2(new FunctionWindowContainer(activity, null, false), activity, null);
        SettingPageController controller = new SettingPageController(activity, menu);
        controller.onPause(); // FunctionWindow.onShowDelayed
        assertTrue(menu.getCurrentPage() instanceof SettingsPage);

        FunctionWindow2 url = new FunctionWindow2(new FunctionWindowContainer(activity, null, false), activity, null);
        Bundle args = new Bundle(); // as UrlDispatcher puts them for qb://setting/clear
        args.putInt("ViewID", 1);
        args.putInt("showSecondView", 2);
        url.setExtras(args);
        new SettingPageController(activity, url);
        ShadowLooper.idleMainLooper();
        assertEquals(2, url.getPageCount());
        assertTrue(url.getCurrentPage() instanceof ClearDataSettingPage);
    }

    /** Unticks every kind on the clear page but the input history, which is ticked as given. */
    private void tickOnlyInputHistory(boolean input) {
        prefs.setClearInputHistory(input);
        prefs.setClearBrowsingHistory(false);
        prefs.setClearOffenVisited(false);
        prefs.setClearPassword(false);
        prefs.setClearCache(false);
        prefs.setClearCookie(false);
        prefs.setClearGeolocation(false);
    }

    /** The clear page clears the kind that is checked and keeps the others. */
    @Test
    public void clearDataClearsCheckedKinds() throws InterruptedException {
        DataCache cache = BrowserEngineManager.getInstance().getDataCache();
        cache.loadFromDb();
        tickOnlyInputHistory(false);
        cache.addEntry("Page", "http://example.com/", null, true);
        cache.addEntry("Typed", "http://typed.example/");
        for (int i = 0; i < 200 && (cache.getHistoryCount() == 0 || cache.getHistory(false).isEmpty()); i++) {
            Thread.sleep(10);
        }
        ClearDataSettingPage page = new ClearDataSettingPage(activity, null);
        assertFalse(page.clearButton.isEnabled());
        page.onClick(page.browsingHistoryItem);
        assertTrue(prefs.isClearBrowsingHistory());
        assertTrue(page.clearButton.isEnabled());

        page.clearAllData(); // the confirm dialog's first button
        for (int i = 0; i < 200 && cache.getHistoryCount() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, cache.getHistoryCount());
        assertEquals(1, cache.getHistory(false).size());
    }

    /** Clearing the input history also clears the searched words the suggestions offer. */
    @Test
    public void clearInputHistoryClearsSearchedWords() throws InterruptedException {
        DataCache cache = BrowserEngineManager.getInstance().getDataCache();
        cache.addSearchHistory("clear me words");
        for (int i = 0; i < 200 && cache.getHistory(false).isEmpty(); i++) {
            Thread.sleep(10);
        }
        tickOnlyInputHistory(true);
        new ClearDataSettingPage(activity, null).clearAllData();
        for (int i = 0; i < 200 && !cache.getHistory(false).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(cache.getHistory(false).isEmpty());
    }

    /** The engine picked on its page gives the prefix the address bar searches with. */
    @Test
    public void searchEngineChoiceIsUsedBySearch() {
        SearchEngineManager engines = BrowserEngineManager.getInstance().getBrowserSettings();
        new SearchEngineSettingPage(activity, null).onSelect(1);
        assertEquals(engines.getEngines().get(1).url, engines.getSearchPrefix());
        new SearchEngineSettingPage(activity, null).onSelect(0);
        assertEquals(engines.getEngines().get(0).url, engines.getSearchPrefix());
    }

    /** A downloaded .qbs skin, as the download's completion hands it over, lands in the skins folder as its .apk. */
    @Test
    public void downloadedSkinIsInstalled() throws Exception {
        ShadowStatFs.registerStats("/", 2_000_000, 1_000_000, 1_000_000);
        File dir = activity.getExternalFilesDir(null);
        FileOutputStream out = new FileOutputStream(new File(dir, "violet.qbs"));
        out.write("violet skin".getBytes());
        out.close();
        assertTrue(BrowserEngineManager.getInstance().getSettingsStore().installSkin(dir.getPath(), "violet.qbs", "Violet", true));
        File apk = new File(AppFileHelper.getSkinsDir(), "violet.apk");
        for (int i = 0; i < 200 && apk.length() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals("violet skin".length(), apk.length());
    }
}
