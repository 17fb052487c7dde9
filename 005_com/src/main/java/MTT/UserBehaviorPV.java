/*
 * Holds one page-view record that reads and writes itself on a JCE stream under tags 1 to 5, and
 * builds the query string of a usage report from the browser's settings. buildPvUrl appends its
 * own keys to a URL it is given, taking shared setting objects from BrowserEngineManager. It calls
 * buildCommonParams, which puts the output of buildStateParams first and then a run of flags
 * joined by appendParam. Switches are sent as 1 and 0 or as 1 and 2, and a few are inverted. One
 * flag is written back so that the launcher package is sent only once.
 */
package MTT;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.base.wup.WupNetworking;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.FastPageSettingPage;
import com.tencent.mtt.browser.setting.search.SearchEngineEntry;
import com.tencent.mtt.browser.setting.multiproc.LocalSharedPreferences;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.shortcut.ShortcutInstaller;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;

public final class UserBehaviorPV extends JceStruct
{
  public int type = -1;
  public String url = "";
  public int count = 0;
  public boolean enabled = false;
  public int mode = 2;

  public UserBehaviorPV()
  {
    setType(this.type);
    setCount(this.count);
    setUrl(this.url);
  }

  @Override
  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    // Each field goes out under its own tag, from 1 to 5. readFrom reads the same tags, so a tag
    // changed here must be changed there too.
    paramJceOutputStream.write(this.type, 1);
    paramJceOutputStream.write(this.count, 2);
    paramJceOutputStream.write(this.url, 3);
    paramJceOutputStream.write(this.enabled, 4);
    paramJceOutputStream.write(this.mode, 5);
  }

  @Override
  public void readFrom(JceInputStream paramJceInputStream)
  {
    // Each read passes the current field value as its default and marks the field as required
    // (true).
    this.type = paramJceInputStream.read(this.type, 1, true);
    this.count = paramJceInputStream.read(this.count, 2, true);
    this.url = paramJceInputStream.read(this.url, 3, true);
    this.enabled = paramJceInputStream.read(this.enabled, 4, true);
    this.mode = paramJceInputStream.read(this.mode, 5, true);
  }

  public void setType(int paramInt)
  {
    this.type = paramInt;
  }

  /**
   * Returns count as decimal text; for example, 12 gives "12".
   */
  public String getCountText()
  {
    return Integer.toString(this.count);
  }

  public void setCount(int paramInt)
  {
    this.count = paramInt;
  }

  public String getUrl()
  {
    return this.url;
  }

  public void setUrl(String paramString)
  {
    this.url = paramString;
  }

  /**
   * Returns a null or empty input unchanged. Otherwise it appends the bookmark count, a fixed
   * fmarknum=0, the common block and the keys below, each written as &key=value.
   */
  public static String buildPvUrl(String paramString)
  {
    int i = 2;
    int j = 1;
    if (!TextUtils.isEmpty(paramString))
    {
      // The trailing & after fmarknum=0 separates it from the common block. That block's last pair
      // has no trailing &, so the &N65 below follows it cleanly.
      paramString = paramString + "&bkmarknum=" + BrowserEngineManager.getInstance().getBookmarkManager().getBookmarkCount() + "&fmarknum=0&";
      paramString = paramString + buildCommonParams();
      PublicSettings localPublicSettings = BrowserEngineManager.getInstance().getAppConfig();
      boolean bool1 = localPublicSettings.isQqMarketSilentInstall();
      paramString = paramString + "&N65=" + (bool1 ? 1 : 0);
      int i2 = localPublicSettings.getLastTimeSoftUpdateNum();
      // N66 is added only when the count is zero or more; a negative count leaves the key out.
      if (i2 >= 0)
        paramString = paramString + "&N66=" + i2;
      // The launcher package is sent only once. The flag is set only after a non-empty name has
      // been appended, so an empty name is tried again on the next call.
      if (!localPublicSettings.hasReportLauncherPkgName())
      {
        String str3 = localPublicSettings.getLauncherPkgName();
        if (!TextUtils.isEmpty(str3))
        {
          paramString = paramString + "&N242=" + str3;
          localPublicSettings.setHasReportLauncherPkgName(true);
        }
      }
      // The ARASZ keys are built only when DeviceUtils.isArabic() is true. Their switches send 1
      // for on and 2 for off.
      if (DeviceUtils.isArabic())
      {
        paramString = paramString + "&ARASZ4=" + (BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("ARASZ4") ? 1 : 2);
        // ARASZ1 adds one to the font size, so a stored 0 is sent as 1.
        paramString = paramString + "&ARASZ1=" + (BrowserEngineManager.getInstance().getAppConfig().getFontSize() + 1);
        SearchEngineManager localSearchEngineManager = BrowserEngineManager.getInstance().getBrowserSettings();
        String str4 = localSearchEngineManager.getCurrentEngineKey();
        ArrayList<SearchEngineEntry> localArrayList = localSearchEngineManager.getEngines();
        int k = 0;
        // k becomes the 1-based position of the engine whose key matches, ignoring case. The loop
        // does not stop at a match, so the last match wins, and 0 means no engine matched. With
        // engines [a, b, c] and current key "B", k is 2.
        for (int m = 0; m < localArrayList.size(); m++)
        {
          SearchEngineEntry localEntry = localArrayList.get(m);
          if ((localEntry != null) && (localEntry.key.equalsIgnoreCase(str4)))
            k = m + 1;
        }
        paramString = paramString + "&ARASZ2=" + k;
        paramString = paramString + "&ARASZ3=" + (FastPageSettingPage.isFastPageEnabled() ? 1 : 2);
        paramString = paramString + "&ARASZ5=" + (BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N90") ? 1 : 2);
        paramString = paramString + "&ARASZ6=" + (BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N76") ? 1 : 2);
        // map the stored mode onto the reported value
        switch (BrowserEngineManager.getInstance().getPrefsStore().getUserAgentType())
        {
        case 0:
          break;
        case 1:
          i = 3;
          break;
        case 2:
          i = 1;
          break;
        case 3:
          i = 4;
          break;
        default:
          i = 0;
          break;
        }
        // i starts at 2, so user agent type 0 is sent as 2. Type 1 maps to 3, 2 to 1, 3 to 4, and
        // any other type to 0.
        paramString = paramString + "&ARASZ7=" + i;
      }
      // A second block of ARACD keys is also built only for Arabic, again sending 1 for on and 2
      // for off.
      if (DeviceUtils.isArabic())
      {
        BrowserEngineManager.getInstance().getPrefsStore();
        boolean bool11 = localPublicSettings.isIncognito();
        paramString = paramString + "&ARACD1=" + (bool11 ? "1" : "2");
        boolean bool12 = BrowserSettings.getInstance().isHideBottom();
        paramString = paramString + "&ARACD3=" + (bool12 ? "1" : "2");
        boolean bool13 = BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N143");
        paramString = paramString + "&ARACD2=" + (bool13 ? "1" : "2");
        // ARACD4 is 1 whenever the rotate setting is not 1, and 2 when it is 1.
        int n = BrowserSettings.getInstance().getRotate() != 1 ? 1 : 0;
        paramString = paramString + "&ARACD4=" + (n != 0 ? "1" : "2");
      }
      // bool1 is reused here for the immersive status bar flag. From this point on, keys are sent
      // for every locale.
      bool1 = localPublicSettings.isMainActivityImmStatusBar();
      paramString = paramString + "&AWNC001=" + (bool1 ? "1" : "2");
      BrowserEngineManager.getInstance().getAppConfig().getFixedZero();
      bool1 = AppSettings.getInstance().isFloatWindowOpen();
      paramString = paramString + "&ALNQP1=" + (bool1 ? "1" : "2");
      // j is still 1, so AWNJ011 is 1 when screenshots are on and 0 when they are off.
      paramString = paramString + "&AWNJ011=" + (!BrowserEngineManager.getInstance().getAppConfig().isScreenShot() ? 0 : j);
    }
    return paramString;
  }

  /**
   * Builds the middle block in this order: the state pairs from buildStateParams, each ending in
   * &, then N57 and NAUN1, then the appendParam flags, whose last pair has no trailing &.
   */
  private static String buildCommonParams()
  {
    int i = 1;
    StringBuilder localStringBuilder1 = new StringBuilder();
    appendParam(localStringBuilder1, "N1", AppSettings.getInstance().isGlobalPushEnabled());
    appendParam(localStringBuilder1, "AWNN002", BrowserEngineManager.getInstance().getAppConfig().isKeepReadingEnable());
    appendParam(localStringBuilder1, "AWNN003", BrowserEngineManager.getInstance().getAppConfig().isKeepReadingPreload());
    appendParam(localStringBuilder1, "AWNF011", AppSettings.getInstance().isCopyUrlEnabled());
    // isOptedOut returns false, so N2 is always sent as 0.
    appendParam(localStringBuilder1, "N2", isOptedOut());
    appendParam(localStringBuilder1, "N143", BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N143"));
    appendParam(localStringBuilder1, "N140", BrowserEngineManager.getInstance().getAppConfig().isLoadImage());
    BrowserEngineManager.getInstance().getWidgetManager();
    appendParam(localStringBuilder1, "N13", BrowserSettings.getInstance().isHideBottom());
    // N49 is 1 when the system auto-rotate value is 0 or missing, because 0 is the default given
    // to getInt.
    appendParam(localStringBuilder1, "N49", Settings.System.getInt(BrowserEngineManager.getInstance().getContext().getContentResolver(), "accelerometer_rotation", 0) == 0);
    appendParam(localStringBuilder1, "N127", BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N127"));
    appendParam(localStringBuilder1, "N345", BrowserEngineManager.getInstance().getPrefsStore().isReportSwitchOn("N345"));
    // N57 falls back to 0 when no value is stored.
    String str4 = "N57=" + BrowserEngineManager.getInstance().getPrefsStore().getReportValue("N57", 0) + "&";
    // i is 1, so NAUN1 is 1 when this app is the default browser and 0 otherwise.
    str4 = str4 + "NAUN1=" + (!IntentUtils2.isDefaultBrowser() ? 0 : i) + "&";
    // Prepending places the state pairs ahead of N57 in the final string.
    str4 = buildStateParams() + str4;
    return str4 + localStringBuilder1.toString();
  }

  /**
   * Builds key=value& pairs from settings and device state. Every pair ends in &, so the result
   * can be put directly in front of other pairs.
   */
  private static String buildStateParams()
  {
    int m = 0;
    BrowserPrefs localBrowserPrefs = BrowserEngineManager.getInstance().getPrefsStore();
    PublicSettings localPublicSettings = BrowserEngineManager.getInstance().getAppConfig();
    String str4 = "N70=" + localBrowserPrefs.getUserAgentType() + "&";
    String str5 = IntentUtils2.getDefaultBrowserPackage();
    // N73 is 1 only when the default browser package equals this app's package, ignoring case. A
    // missing default gives 0.
    if (!TextUtils.isEmpty(str5) && str5.equalsIgnoreCase(DeviceUtils.getPackageName()))
      str4 = str4 + "N73=1&";
    else
      str4 = str4 + "N73=0&";
    if (localBrowserPrefs.isReportSwitchOn("N75"))
      str4 = str4 + "N75=1&";
    else
      str4 = str4 + "N75=0&";
    if (localBrowserPrefs.isReportSwitchOn("N76"))
      str4 = str4 + "N76=1&";
    else
      str4 = str4 + "N76=0&";
    // Math.abs sends a negative font size as its positive value; for example, -2 is sent as 2.
    str4 = str4 + "NN77=" + Math.abs(localPublicSettings.getFontSize()) + "&";
    if (localBrowserPrefs.isReportSwitchOn("N90"))
      str4 = str4 + "N90=1&";
    else
      str4 = str4 + "N90=0&";
    str4 = str4 + "N316=0&";
    // The N92, N94, N205 and N93 keys are sent only once EngineConfig reports the core as ready.
    if (EngineConfig.getInstance().isCoreReady())
    {
      if (localBrowserPrefs.isReportSwitchOn("N92"))
        str4 = str4 + "N92=1&";
      else
        str4 = str4 + "N92=0&";
      if (localBrowserPrefs.isReportSwitchOn("N94"))
        str4 = str4 + "N94=1&";
      else
        str4 = str4 + "N94=0&";
      if (localBrowserPrefs.isReportSwitchOn("N205"))
        str4 = str4 + "N205=1&";
      else
        str4 = str4 + "N205=0&";
      // N93 is copied only for the stored values 0, 1 and 2. The -1 default, or any other value,
      // leaves the key out.
      if (localBrowserPrefs.getReportValue("N93", -1) == 2)
        str4 = str4 + "N93=2&";
      else if (localBrowserPrefs.getReportValue("N93", -1) == 1)
        str4 = str4 + "N93=1&";
      else if (localBrowserPrefs.getReportValue("N93", -1) == 0)
        str4 = str4 + "N93=0&";
    }
    Context localContext = BrowserEngineManager.getInstance().getContext();
    SharedPreferences localSharedPreferences1 = new LocalSharedPreferences(localContext, "x5widgeta", 4);
    SharedPreferences localSharedPreferences2 = new LocalSharedPreferences(localContext, "x5widgetb", 4);
    // Both counts default to 0 when unset. With n = 0 and k = 3, the pairs are N432=1, AWNW106=0
    // and AWNW107=1.
    int n = localSharedPreferences1.getInt("Count", 0);
    int k = localSharedPreferences2.getInt("Count", 0);
    if (n + k > 0)
      str4 = str4 + "N432=1&";
    else
      str4 = str4 + "N432=0&";
    if (n > 0)
      str4 = str4 + "AWNW106=1&";
    else
      str4 = str4 + "AWNW106=0&";
    if (k > 0)
      str4 = str4 + "AWNW107=1&";
    else
      str4 = str4 + "AWNW107=0&";
    // AIND5 and AIND4 are inverted. Each is 0 when its shortcut matches, and 1 when it does not or
    // when the result is null or empty.
    boolean[] arrayOfBoolean1 = ShortcutInstaller.matchShortcutIntents(new String[] { SkinUtils.getString2(R.string.baidu_url) });
    if ((arrayOfBoolean1 != null) && (arrayOfBoolean1.length > 0) && (arrayOfBoolean1[0]))
      str4 = str4 + "AIND5=0&";
    else
      str4 = str4 + "AIND5=1&";
    boolean[] arrayOfBoolean2 = ShortcutInstaller.matchShortcutIntents(new String[] { "com.tencent.mtt.intl.action.frequentvisit" });
    if ((arrayOfBoolean2 != null) && (arrayOfBoolean2.length > 0) && (arrayOfBoolean2[0]))
      str4 = str4 + "AIND4=0&";
    else
      str4 = str4 + "AIND4=1&";
    ArrayList localArrayList = ShortcutInstaller.getShortcutAppIds();
    // Adds one AWND013_<id>=1 pair for each shortcut app id; an empty list adds nothing.
    for (int i1 = 0; i1 < localArrayList.size(); i1++)
      str4 = str4 + "AWND013_" + (String)localArrayList.get(i1) + "=1&";
    if (localPublicSettings.isIncognito())
      str4 = str4 + "H13=1&";
    else
      str4 = str4 + "H13=0&";
    // Rotate values 1, 2 and 3 map to H8 values 0, 2 and 1. Any other value leaves H8 out.
    if (BrowserSettings.getInstance().getRotate() == 1)
      str4 = str4 + "H8=0&";
    else if (BrowserSettings.getInstance().getRotate() == 2)
      str4 = str4 + "H8=2&";
    else if (BrowserSettings.getInstance().getRotate() == 3)
      str4 = str4 + "H8=1&";
    // N234 falls back to -1 when nothing is stored.
    str4 = str4 + "N234=" + localBrowserPrefs.getReportValue("N234", -1) + "&";
    // N82 is inverted: it is 0 when its switch is on.
    if (localBrowserPrefs.isReportSwitchOn("N82"))
      str4 = str4 + "N82=0&";
    else
      str4 = str4 + "N82=1&";
    str4 = str4 + "N223=0&";
    if (localBrowserPrefs.isReportSwitchOn("N395"))
      str4 = str4 + "N395=1&";
    else
      str4 = str4 + "N395=0&";
    if (localBrowserPrefs.isReportSwitchOn("N396"))
      str4 = str4 + "N396=1&";
    else
      str4 = str4 + "N396=0&";
    // smallest screen side in dp
    int i2 = Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) * 160 / DeviceUtils.getDensityDpi();
    int i3;
    // i3 is 1 when getPad() returns 0. It picks the even N461 value within the 600 to 700 band and
    // the above-700 band.
    if (BrowserSettings.getInstance().getPad() == 0)
      i3 = 1;
    else
      i3 = 0;
    // Multiplying before dividing keeps integer precision. For example, 1080 px at 480 dpi gives
    // 360, so N461=1. 1200 px at 320 dpi gives 600, which falls in the 600 to 700 band.
    if (i2 < 600)
      str4 = str4 + "N461=1&";
    else if (i2 <= 700)
    {
      if (i3 != 0)
        str4 = str4 + "N461=2&";
      else
        str4 = str4 + "N461=3&";
    }
    else if (i3 != 0)
      str4 = str4 + "N461=4&";
    else
      str4 = str4 + "N461=5&";
    // ZZNG1 is sent only when encryption is enabled. m is still 0, so the value is 0 when
    // WupNetworking is available and 1 when it is not.
    if (WupManager.isEncryptEnabled())
      str4 = str4 + "ZZNG1=" + (!WupNetworking.getInstance().isAvailable() ? 1 : m) + "&";
    // ALNQP4 is inverted: it is 0 when a float window shortcut exists. This pair ends the state
    // block.
    if (ShortcutInstaller.hasFloatWindowShortcut())
      return str4 + "ALNQP4=0&";
    return str4 + "ALNQP4=1&";
  }

  /**
   * Writes key=value and puts & only between pairs, so the builder never starts or ends with &.
   * true becomes 1 and false becomes 0.
   */
  private static void appendParam(StringBuilder paramStringBuilder, String paramString, boolean paramBoolean)
  {
    if (paramStringBuilder.length() > 0)
      paramStringBuilder.append('&');
    paramStringBuilder.append(paramString).append('=').append(paramBoolean ? 1 : 0);
  }

  /**
   * Joins pairs the same way, appending the int value as decimal text.
   */
  private static void appendParam(StringBuilder paramStringBuilder, String paramString, int paramInt)
  {
    if (paramStringBuilder.length() > 0)
      paramStringBuilder.append('&');
    paramStringBuilder.append(paramString).append('=').append(paramInt);
  }

  private static boolean isOptedOut()
  {
    return false;
  }
}
