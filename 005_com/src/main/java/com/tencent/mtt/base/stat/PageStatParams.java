/*
 * Collects a map of string-valued statistics parameters from the browser's settings, preferences,
 * shortcut state and home-screen widget counts. buildParams picks what to build from its type
 * argument, and only the default branch reads any state. Every value passes through one of the
 * putParam overloads, which turn booleans into "1"/"0" and ints into decimal text. Because the
 * result is a HashMap, a later put to a key replaces the earlier value. Building the default map
 * also writes back one flag to PublicSettings, so the launcher package entry is not repeated once
 * it has been included.
 */
package com.tencent.mtt.base.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.base.wup.WupNetworking;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.FastPageSettingPage;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.setting.search.SearchEngineEntry;
import com.tencent.mtt.browser.setting.multiproc.LocalSharedPreferences;
import com.tencent.mtt.browser.shortcut.ShortcutInstaller;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PageStatParams {
   /**
    * Types 0 and 1 both yield a new empty map, and any other value, e.g. 2 or -1, yields the full
    * parameter set; every call returns a freshly created map.
    */
   public static HashMap<String, String> buildParams(int type) {
      HashMap<String, String> params;
      switch (type) {
         case 0:
            params = createEmptyMap();
            break;
         case 1:
            params = createFallbackMap();
            break;
         default:
            params = buildDefaultParams();
      }

      return params;
   }

   /**
    * Reads the engine singletons once up front, then adds keys in a fixed sequence; where the same
    * key is written twice the later value is what the caller sees.
    */
   private static HashMap<String, String> buildDefaultParams() {
      HashMap<String, String> params = new HashMap<>();
      BrowserEngineManager engine = BrowserEngineManager.getInstance();
      PublicSettings publicSettings = engine.getAppConfig();
      BrowserPrefs browserPrefs = engine.getPrefsStore();
      putParam(params, "bkmarknum", engine.getBookmarkManager().getBookmarkCount());
      putParam(params, "N65", publicSettings.isQqMarketSilentInstall());
      int n66Value = publicSettings.getLastTimeSoftUpdateNum();
      // A negative count leaves N66 out of the map entirely rather than sending it.
      if (n66Value >= 0) {
         putParam(params, "N66", n66Value);
      }

      // N242 is sent only once; the flag is set after the first report
      if (!publicSettings.hasReportLauncherPkgName()) {
         String n242Value = publicSettings.getLauncherPkgName();
         // The flag is set only after a non-empty name was added, so an empty or null name is
         // retried on the next build.
         if (!TextUtils.isEmpty(n242Value)) {
            putParam(params, "N242", n242Value);
            publicSettings.setHasReportLauncherPkgName(true);
         }
      }

      putParam(params, "N1", AppSettings.getInstance().isGlobalPushEnabled());
      putParam(params, "AWNN002", BrowserEngineManager.getInstance().getAppConfig().isKeepReadingEnable());
      putParam(params, "AWNN003", BrowserEngineManager.getInstance().getAppConfig().isKeepReadingPreload());
      putParam(params, "AWNF011", AppSettings.getInstance().isCopyUrlEnabled());
      putParam(params, "N2", isStatDisabled());
      putParam(params, "N143", engine.getPrefsStore().isReportSwitchOn("N143"));
      putParam(params, "N140", engine.getAppConfig().isLoadImage());
      putParam(params, "N13", BrowserSettings.getInstance().isHideBottom());
      // Settings.System.getInt returns the given default 0 when the setting is missing, so N49 is
      // "1" both when auto-rotate is off and when the setting is absent.
      putParam(
         params,
         "N49",
         0 == Settings.System.getInt(engine.getContext().getContentResolver(), "accelerometer_rotation", 0)
      );
      putParam(params, "N127", engine.getPrefsStore().isReportSwitchOn("N127"));
      putParam(params, "N345", engine.getPrefsStore().isReportSwitchOn("N345"));
      putParam(params, "N57", engine.getPrefsStore().getReportValue("N57", 0));
      putParam(params, "N70", browserPrefs.getUserAgentType());
      String n73Name = PackageUtils.getN73Name();
      // The emptiness check runs first, so a null name yields "0" without calling
      // equalsIgnoreCase; the match ignores case, e.g. "abc" equals "ABC".
      putParam(params, "N73", !TextUtils.isEmpty(n73Name) && n73Name.equalsIgnoreCase(DeviceUtils.getN73Expected()));
      putParam(params, "N75", browserPrefs.isReportSwitchOn("N75"));
      putParam(params, "N76", browserPrefs.isReportSwitchOn("N76"));
      // The font size is sent without its sign, e.g. a stored -2 becomes "2".
      putParam(params, "N77", Math.abs(publicSettings.getFontSize()));
      putParam(params, "N90", browserPrefs.isReportSwitchOn("N90"));
      putParam(params, "N316", 0);
      if (EngineConfig.getInstance().isX5Enabled()) {
         putParam(params, "N92", browserPrefs.isReportSwitchOn("N92"));
         putParam(params, "N94", browserPrefs.isReportSwitchOn("N94"));
         putParam(params, "N205", browserPrefs.isReportSwitchOn("N205"));
         int n93Mode = -1;
         // Only stored values 0, 1 or 2 are kept; the unset default -1 or any other number, such
         // as 5, leaves N93 out.
         if (browserPrefs.getReportValue("N93", -1) == 2) {
            n93Mode = 2;
         } else if (browserPrefs.getReportValue("N93", -1) == 1) {
            n93Mode = 1;
         } else if (browserPrefs.getReportValue("N93", -1) == 0) {
            n93Mode = 0;
         }

         if (n93Mode >= 0) {
            putParam(params, "N93", n93Mode);
         }
      }

      Context context = BrowserEngineManager.getInstance().getContext();

      // An OutOfMemoryError while opening or reading the two widget preference files is swallowed,
      // so widget keys not yet written are simply missing and the rest of the map is still built.
      try {
         int totalCount = 0;
         SharedPreferences widgetPrefsA = new LocalSharedPreferences(context, "x5widgeta", 4);
         SharedPreferences widgetPrefsB = new LocalSharedPreferences(context, "x5widgetb", 4);
         int countA = widgetPrefsA.getInt("Count", 0);
         int countB = widgetPrefsB.getInt("Count", 0);
         totalCount = countA + countB;
         // N432 reflects either file, e.g. counts A=0 and B=3 give total 3, so N432=1, AWNW106=0
         // and AWNW107=1.
         if (totalCount > 0) {
            putParam(params, "N432", 1);
         } else {
            putParam(params, "N432", 0);
         }

         if (countA > 0) {
            putParam(params, "AWNW106", 1);
         } else {
            putParam(params, "AWNW106", 0);
         }

         if (countB > 0) {
            putParam(params, "AWNW107", 1);
         } else {
            putParam(params, "AWNW107", 0);
         }
      } catch (OutOfMemoryError e) {
      }

      boolean[] baiduShortcut = ShortcutInstaller.matchShortcutIntents(new String[]{ResourceUtils.getString(R.string.baidu_url)});
      // The flag is inverted: AIND5 is 0 when the first intent matched a shortcut, and 1 when it
      // did not or the result was null or empty.
      if (baiduShortcut != null && baiduShortcut.length > 0 && baiduShortcut[0]) {
         putParam(params, "AIND5", 0);
      } else {
         putParam(params, "AIND5", 1);
      }

      boolean[] frequentVisitShortcut = ShortcutInstaller.matchShortcutIntents(new String[]{"com.tencent.mtt.intl.action.frequentvisit"});
      // Same inverted scheme as AIND5, here for the frequent-visit action intent.
      if (frequentVisitShortcut != null && frequentVisitShortcut.length > 0 && frequentVisitShortcut[0]) {
         putParam(params, "AIND4", 0);
      } else {
         putParam(params, "AIND4", 1);
      }

      ArrayList shortcutNames = ShortcutInstaller.getShortcutAppIds();

      // Adds one key per shortcut app id with value "1", e.g. id "abc" gives "AWND013_abc"="1"; an
      // empty list adds nothing.
      for(int i = 0; i < shortcutNames.size(); ++i) {
         putParam(params, "AWND013_" + (String)shortcutNames.get(i), 1);
      }

      putParam(params, "H13", publicSettings.isIncognito());
      // Maps rotation 1 to 0, 2 to 2 and 3 to 1; any other rotation value leaves H8 out.
      if (1 == BrowserSettings.getInstance().getRotate()) {
         putParam(params, "H8", 0);
      } else if (BrowserSettings.getInstance().getRotate() == 2) {
         putParam(params, "H8", 2);
      } else if (BrowserSettings.getInstance().getRotate() == 3) {
         putParam(params, "H8", 1);
      }

      // With -1 as the default, N234 is always present, and "-1" means no stored value.
      putParam(params, "N234", browserPrefs.getReportValue("N234", -1));
      // N82 is inverted: "1" when the switch is off.
      putParam(params, "N82", !browserPrefs.isReportSwitchOn("N82"));
      putParam(params, "N223", 0);
      putParam(params, "N395", browserPrefs.isReportSwitchOn("N395"));
      putParam(params, "N396", browserPrefs.isReportSwitchOn("N396"));
      if (browserPrefs.isReportSwitchOn("N205")) {
         putParam(params, "N205", 1);
      } else {
         putParam(params, "N205", 0);
      }

      if (browserPrefs.isReportSwitchOn("N92")) {
         putParam(params, "N92", 1);
      } else {
         putParam(params, "N92", 0);
      }

      if (browserPrefs.isReportSwitchOn("N94")) {
         putParam(params, "N94", 1);
      } else {
         putParam(params, "N94", 0);
      }

      // Within this block every on/off value uses 1 for on and 2 for off, not the 1/0 of
      // putParam(boolean).
      if (DeviceUtils.isAraReportEnabled()) {
         putParam(params, "ARACD1", publicSettings.isIncognito() ? 1 : 2);
         putParam(params, "ARACD3", BrowserSettings.getInstance().isHideBottom() ? 1 : 2);
         putParam(params, "ARACD2", BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N143") ? 1 : 2);
         boolean notFirstBootMode = 1 != BrowserSettings.getInstance().getRotate();
         putParam(params, "ARACD2", notFirstBootMode ? 1 : 2);
         putParam(params, "ARASZ4", BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("ARASZ4") ? 1 : 2);
         // ARASZ1 is the font size shifted by one, e.g. a stored 0 becomes "1".
         putParam(params, "ARASZ1", 1 + BrowserEngineManager.getInstance().getAppConfig().getFontSize());
         SearchEngineManager searchEngineManager = BrowserEngineManager.getInstance().getBrowserSettings();
         String currentEngine = searchEngineManager.getCurrentEngineKey();
         ArrayList engines = searchEngineManager.getEngines();
         int currentIndex = 0;

         // one-based position of the current engine in the list, 0 if absent
         for(int i = 0; i < engines.size(); ++i) {
            SearchEngineEntry entry = (SearchEngineEntry)engines.get(i);
            // Null entries are skipped and the loop does not stop at a match, so the last matching
            // entry wins; e.g. engines [a, b, c] with current "B" give 2.
            if (entry != null && entry.key.equalsIgnoreCase(currentEngine)) {
               currentIndex = i + 1;
            }
         }

         putParam(params, "ARASZ2", currentIndex);
         putParam(params, "ARASZ3", FastPageSettingPage.isFastPageEnabled() ? 1 : 2);
         putParam(params, "ARASZ5", BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N90") ? 1 : 2);
         putParam(params, "ARASZ6", BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N76") ? 1 : 2);
         int userAgentCode = 0;
         // Remaps user-agent type 0→2, 1→3, 2→1, 3→4; any other type keeps 0.
         switch (BrowserEngineManager.getInstance().getPrefsStore().getUserAgentType()) {
            case 0:
               userAgentCode = 2;
               break;
            case 1:
               userAgentCode = 3;
               break;
            case 2:
               userAgentCode = 1;
               break;
            case 3:
               userAgentCode = 4;
         }

         putParam(params, "ARASZ7", userAgentCode);
      }

      putParam(params, "AWNC001", publicSettings.isMainActivityImmStatusBar() ? 1 : 2);
      if (WupManager.isEncryptEnabled()) {
         // Only sent when encryption is enabled; the value is inverted, 0 when networking is
         // available and 1 otherwise.
         putParam(params, "ZZNG1", WupNetworking.getInstance().isAvailable() ? 0 : 1);
      }

      BrowserEngineManager.getInstance().getAppConfig().getFixedZero();
      // Uses 1 for an open float window and 2 for closed, while ALNQP4 below uses 0 when the
      // shortcut exists and 1 when it does not.
      int alnqp1 = AppSettings.getInstance().isFloatWindowOpen() ? 1 : 2;
      putParam(params, "ALNQP1", alnqp1);
      if (ShortcutInstaller.hasFloatWindowShortcut()) {
         putParam(params, "ALNQP4", 0);
      } else {
         putParam(params, "ALNQP4", 1);
      }

      int awnj011 = !BrowserEngineManager.getInstance().getAppConfig().isScreenShot() ? 0 : 1;
      putParam(params, "AWNJ011", awnj011);
      return params;
   }

   private static HashMap<String, String> createEmptyMap() {
      return new HashMap<>();
   }

   private static HashMap<String, String> createFallbackMap() {
      return new HashMap<>();
   }

   /**
    * Returns a constant, so N2 is always "0".
    */
   private static boolean isStatDisabled() {
      return false;
   }

   /**
    * The boolean becomes "1" or "0" by string concatenation; a null map makes every overload a
    * no-op.
    */
   private static void putParam(HashMap<String, String> params, String key, boolean value) {
      if (params != null) {
         params.put(key, (value ? 1 : 0) + "");
      }
   }

   /**
    * Stores the decimal text, e.g. -1 becomes "-1".
    */
   private static void putParam(HashMap<String, String> params, String key, int value) {
      if (params != null) {
         params.put(key, value + "");
      }
   }

   /**
    * Stores the string unchanged, including null, which HashMap accepts as a value.
    */
   private static void putParam(HashMap<String, String> params, String key, String value) {
      if (params != null) {
         params.put(key, value);
      }
   }
}
