/*
 * Routes the intents that start or re-enter the browser. dispatchIntent classifies each intent
 * with getLaunchType, then hands it to handleIntent, starts the game player activity, or forwards
 * it to MainActivity, finishing the current activity in several cases. handleIntent takes the
 * address from the intent's data or from the "launchParam"/"url" extras, unwrapping wrapped
 * addresses through resolveUrl. It records launch statistics with reportLaunch, then picks one
 * path: download passthrough, URL dispatcher, external launcher, file, self request, shortcut,
 * general routing, or a plain open or search. Most paths end by posting the address to the
 * BrowserEngineManager singleton with a source byte (fromWhere), an optional pid and an action
 * code from getActionCode.
 */
package com.tencent.mtt.boot.function;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.appdownload.DownloadStatManager;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.push.notification.NotificationHelper;
import com.tencent.mtt.browser.push.tips.ForegroundServiceManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.shortcut.AppMsgStatReporter;
import com.tencent.mtt.browser.shortcut.ShortcutLauncher;
import com.tencent.mtt.browser.urlhandle.UrlDispatcher;
import com.tencent.mtt.boot.request.RequestScheduler;
import com.tencent.mtt.external.b.ExternalLauncher;

import java.net.URLDecoder;
import java.util.Map;

public class IntentRouter {
  /**
   * Single shared instance, created on the first getInstance call. The router keeps no other
   * state.
   */
  private static IntentRouter instance;

  private IntentRouter() {

  }

  public static IntentRouter getInstance() {
    if (instance == null) {
      instance = new IntentRouter();
    }
    return instance;
  }

  @Deprecated
  public static boolean isInternalUrl(String url) {
    boolean isInternalUrl;
    isInternalUrl = false;

    if (!TextUtils.isEmpty(url)) {
      if (url.startsWith("qb://bookmark")) {
        isInternalUrl = true;
      } else if (url.startsWith("qb://filesystem")) {
        isInternalUrl = true;
      } else if (url.startsWith("qb://image")) {
        isInternalUrl = true;
      } else if (url.startsWith("qb://video/myvideo/find")) {
              isInternalUrl = EngineConfig.isVideoFindEnabled(BrowserEngineManager.getInstance().getContext());
      } else if (url.startsWith("qb://video/myvideo")) {
        isInternalUrl = false;
      } else if (url.startsWith("qb://setting")) {
        isInternalUrl = true;
      } else if (url.startsWith("qb://download")) {
        isInternalUrl = true;
      }
    }
    return isInternalUrl;
  }

  /**
   * Reading any extra makes Android unpack the extras bundle, and a bundle that cannot be unpacked
   * throws at that point. The first read only triggers this. If the second read fails, the extras
   * are replaced with an empty bundle so that later reads by the rest of the router do not throw.
   */
  public static void sanitizeExtras(Intent intent) {
    if (intent != null) {
      try {
        intent.getBooleanExtra("check", false);
      } catch (Exception e) {

      }
      try {
        Bundle bdl = intent.getExtras();
        if (bdl != null) {
          bdl.getBoolean("check", false);
        }
      } catch (Exception e) {
        intent.replaceExtras(new Bundle());
      }
    }
  }

  public static void dispatchIntent(Activity activity, Intent intent) {
    int launchType = getLaunchType(intent);
    // isShowHomeWind is true whenever the engine's window state is non-zero. It is passed through
    // to handleIntent.
    boolean isShowHomeWind = (BrowserEngineManager.getInstance().getWindowState() != 0);
    switch (launchType) {
      case 2:
        getInstance().handleIntent(activity, intent, launchType, isShowHomeWind);
        // type is declared here but lives in the whole switch block's scope, so case 7 assigns it
        // again and reuses it.
        int type = 0;
        if (intent != null) {
          type = intent.getIntExtra("loginType", 0);
            // This branch always runs for launch type 2, because getLaunchType returns 0 for a
            // null intent.
            RequestScheduler.getInstance().start((byte) 5, (byte) type);
        }

        activity.finish();
        break;
      case 3:
        BrowserEngineManager.getInstance().getSettingsStore();
        getInstance().handleIntent(activity, intent, launchType, isShowHomeWind);
        break;
      case 4:
        getInstance().handleIntent(activity, intent, launchType, isShowHomeWind);
        activity.finish();
        break;
      case 5:
        getInstance().handleIntent(activity, intent, launchType, isShowHomeWind);
        activity.finish();
        break;
      case 7:
        if (intent != null) {
          type = intent.getIntExtra("loginType", 0);

            RequestScheduler.getInstance().start((byte) 6, (byte) type);
          // the game player's own activity opens the game
          Intent game = new Intent(intent).setData(Uri.parse(resolveUrl(intent)));
          activity.startActivity(game.setClassName(activity.getPackageName(), "com.tencent.smtt.gameplayer.GamePlayerActivity"));
        }
        activity.finish();
        break;
      default:

        // A null intent is replaced by an empty one so that MainActivity is still started. The
        // CLEAR_TASK and NO_HISTORY flags are cleared so that MainActivity does not inherit them
        // from the dispatcher's launch.
        if (activity instanceof IntentDispatcherActivity) {
          if (intent == null) {
            intent = new Intent();
          }
          intent.setFlags(intent.getFlags() & (~Intent.FLAG_ACTIVITY_CLEAR_TASK));
          intent.setFlags(intent.getFlags() & (~Intent.FLAG_ACTIVITY_NO_HISTORY));
          intent.setClassName("com.tencent.mtt.intl", "com.tencent.mtt.MainActivity");
          activity.startActivity(intent);
          activity.finish();
        } else if (activity instanceof SplashActivity) {
          // an address or search words go on to MainActivity with the intent
          if (!TextUtils.isEmpty(extractUrl(intent)) || intent != null && (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())
              || "com.tencent.mtt.intl.action.SEARCH".equals(intent.getAction()))) {
            intent.setClassName("com.tencent.mtt.intl", "com.tencent.mtt.MainActivity");
            activity.startActivity(intent);
          } else {
            // Without an address or search action, MainActivity is started with a fresh intent.
            // Only the source bounds are carried over; data and extras are not.
            Intent mainIntent = new Intent(activity, MainActivity.class);
            if (intent != null) {
              mainIntent.setSourceBounds(intent.getSourceBounds());
            }
            activity.startActivity(mainIntent);
          }
        }
        break;
    }
  }

  /**
   * Classifies the intent; dispatch() switches on the returned value.
   */
  public static int getLaunchType(Intent intent) {

    int type = 0;

    if (intent == null) {
      return type;
    }
    String strUrl = intent.getDataString();

    if (TextUtils.isEmpty(strUrl) && TextUtils.isEmpty(intent.getAction())) {
      return type;
    }

    // This value is never returned as it stands: every branch below either returns its own code or
    // falls through to the reset to 0.
    type = 2;

    String action = intent.getAction();
    String url = resolveUrl(intent);
    if (!TextUtils.isEmpty(action) && TextUtils
        .equals(action, "com.tencent.mtt.intl.action.INTENT_PASSTHROUGH")) {
      return 5;
    } else if (!TextUtils.isEmpty(url) && ((url.startsWith("mttbrowser://") && url
        .contains("x5gameplayer://")) || url.startsWith("x5gameplayer://"))) {
      return 7;
    } else if ((!TextUtils.isEmpty(url) && url.startsWith("qb://filesystem"))
        || (!TextUtils.isEmpty(url) && url.startsWith("qb://image"))) {
      return 2;
    } else if (!TextUtils.isEmpty(url) && (url.startsWith("qb://video/myvideo/find") ||
        url.startsWith("qb://video/myvideo"))) {
      return 0;
    } else if ((!TextUtils.isEmpty(url) && url.startsWith("qb://setting/notification"))
        || (!TextUtils.isEmpty(url) && url
        .startsWith("qb://setting/keepreading"))
        || (!TextUtils.isEmpty(url) && url
        .startsWith("qb://setting/floatwindow"))) {
      return 2;
    } else if (!TextUtils.isEmpty(url) && url.startsWith("qb://share")) {
      return 3;
    } else if ((!TextUtils.isEmpty(url) && url.startsWith("qb://pluginitem"))
        || (!TextUtils.isEmpty(url) && url.startsWith("qb://bookmark"))
        || (!TextUtils.isEmpty(url) && url.startsWith("qb://history"))) {
      return 2;
    } else if (UrlUtils2.isExternalLaunchUrl(url)) {
      try {
        // An external launch address gives 4 only when its "mode" parameter parses to a positive
        // number. A missing or non-numeric mode parses to 0, and a parse error is swallowed; both
        // fall through to 0.
        Map<String, String> params = UrlUtils2.getUrlParams(url);
        int mode = StringUtils.parseInt(params.get("mode"), 0);
        if (mode > 0) {
          return 4;
        }
      } catch (Exception ex) {

      }
    } else if ((!TextUtils.isEmpty(url) && url.startsWith("qb://download")) || (
        !TextUtils.isEmpty(url) && url.startsWith("qb://filereader_controller"))) {
      return 2;
    }
    type = 0;
    return type;
  }

  /**
   * Unwraps a wrapped address so callers compare prefixes against the real target. An address that
   * is not wrapped is returned unchanged.
   */
  private static String resolveUrl(Intent intent) {
    String url = extractUrl(intent);
    return UrlUtils2.isWrappedUrl(url) ? UrlUtils2.extractRealUrl(url) : url;
  }

  public static String extractUrl(Intent intent) {

    String strUrl = null;

    try {
      if (intent.getDataString() != null) {
        strUrl = intent.getDataString();
      } else if (intent.hasExtra("launchParam")) {
        strUrl = URLDecoder.decode(intent.getStringExtra("launchParam"));
      } else if (intent.hasExtra("url")) {
        strUrl = URLDecoder.decode(intent.getStringExtra("url"));
      }
    } catch (Exception e) {
    }
    return strUrl;
  }

  /**
   * Precondition: url must not be null. The only caller reaches this after UrlUtils2.isValidUrl
   * has accepted the address.
   */
  public static boolean isFileReaderUrl(String url) {
    return url.startsWith("qb://filereader");
  }

  public void handleIntent(Activity activity, Intent intent, int launchType, boolean isShowHomeWind) {
    if (intent == null) {
      return;
    }

    // -1 means no source was given. Each open path below replaces a negative value with its own
    // default.
    byte fromWhere = (byte) -1;

    try {
      fromWhere = intent.getByteExtra("fromWhere", (byte) -1);
    } catch (Exception e) {
    }

    Bundle bundleInfo = intent.getExtras();

    String pid = null;

    if (bundleInfo != null) {
      pid = bundleInfo.getString("KEY_PID");
      // The "baidushortcut" pid forces source 23, whatever fromWhere extra the intent carried.
      if (pid != null && pid.equalsIgnoreCase("baidushortcut")) {
        fromWhere = 23;
      }
    }

    extractUrl(intent);
    String url = resolveUrl(intent);

    String action = intent.getAction();
    String type = intent.getType();

    int loginType = intent.getIntExtra("loginType", -1);

    String query = null;

    if ("com.tencent.mtt.intl.action.SEARCH".equals(action)) {
      // The custom search action reads its words from the extra spelled "quary", so the sender
      // must use that exact key.
      query = intent.getStringExtra("quary");
    } else if (Intent.ACTION_WEB_SEARCH.equals(action)) {
      query = intent.getStringExtra(SearchManager.QUERY);
    }

    // Passthrough launches (type 5) record a download statistic from the bundle instead of the
    // general launch report.
    if (launchType != 5) {
      reportLaunch(intent, bundleInfo, pid, url, query);
    } else if (bundleInfo != null) {
      DownloadStatManager.StatEntry entry = new DownloadStatManager.StatEntry();
      entry.action = "4";
      entry.ext = "3";
      entry.packageName = bundleInfo.getString("pkgName");
      entry.url = bundleInfo.getString("taskUrl");
      entry.source = bundleInfo.getString("source");
      DownloadStatManager.getInstance().addStat(entry);
    }

    // The branch order matters. Launch types 5, 2 and 3 are settled before the address is even
    // inspected, and only a valid address with no search words reaches the file, self-request,
    // shortcut and routing steps.
    if (launchType == 5) {
      DownloadStatManager.getInstance().launchTargetIntent(bundleInfo);
    } else if ((launchType == 2) || (launchType == 3)) {
      UrlDispatcher.handleUrlWithIntent(url, intent, true, isShowHomeWind);
    } else if (UrlUtils2.isExternalLaunchUrl(url)) {
      ExternalLauncher.launchFromUrlParams(url);
    } else if (UrlUtils2.isValidUrl(url) && query == null) {

      // File addresses are posted directly, and handleIntent stops there.
      if (handleFileUrl(fromWhere, url)) {
        return;
      }

      if (isSelfRequest(intent)) {
        openSelfRequest(intent, fromWhere, url, action, pid);
      } else if (isShortcutAction(action)) {
        openShortcut(intent, fromWhere, url, action, pid);
      } else if (launchType != 6) {
        routeUrl(intent, launchType, url, action, type, loginType, pid, fromWhere);
      }
    } else if (!"com.tencent.mtt.intl.action.DONOTHING".equals(action)) {
      if (!TextUtils.isEmpty(query)) {
        url = query;
      }

      if (!TextUtils.isEmpty(url)) {
        openInBrowser(intent, launchType, fromWhere, pid, url, !TextUtils.isEmpty(query));
      }
    }
  }

  /** Opens the address, or searches the words (search) with the chosen engine. */
  private void openInBrowser(Intent intent, int launchType, byte fromWhere, String pid, String url, boolean search) {
    // The defaults apply only when the intent gave no source. Without one, the source becomes 80
    // for the tmssearch entrance, 12 for launch type 1, and 9 otherwise.
    if (fromWhere < 0) {
      fromWhere = (byte) 9;
      if ("key_entrance_tmssearch".equals(intent.getStringExtra("key_entrance"))) {
        fromWhere = 80;
      } else if (launchType == 1) {
        fromWhere = 12;
      }
    }
    boolean canUseCurrentWindow = true;
    // Source 40 makes the engine avoid the current window.
    if (fromWhere == 40) {
      canUseCurrentWindow = false;
    }
    if (search) {
      BrowserEngineManager.getInstance().getBrowserSettings().doSearch(url, fromWhere, 60, false, pid, true);
      return;
    }
    BrowserEngineManager.getInstance()
        .openUrlWithFlags(url, fromWhere, 60, pid, canUseCurrentWindow);
  }

  private void routeUrl(Intent intent, int launchType, String url, String action, String type,
      int loginType, String pid, byte fromWhere) {
    // The checks run in order: shortcut request, local file, file reader, current-page address,
    // video extra, and only then a generic open.
    if (ShortcutLauncher.isShortcutRequest(action, url)) {
      ShortcutLauncher.launch(UrlUtils2.extractRealUrl(url), null, intent);
    } else if (UrlUtils2.isLocalFile(url, type)) {
      openLocalFile(intent, type);
    } else if (isFileReaderUrl(url)) {
      UrlDispatcher.handleUrlWithIntent(url, intent, true, false);
    } else if (UrlUtils2.isCurrentPageUrl(url)) {
      loadUrlInWebView(url);
    } else if (hasVideoUrl(intent)) {
      openVideo(intent);
    } else {
      if (fromWhere < 0) {
        fromWhere = 9;
      }

      // Unlike openInBrowser, launch type 1 overrides the source here even when the intent
      // supplied one.
      if (launchType == 1) {
        fromWhere = 12;
      }

      // The login type, the "backParm" parameter and the "packagename" parameter are applied in
      // that order, so the later ones win. For example, login type 13 with packagename "com.qzone"
      // ends with source 111 and pid "10494".
      switch (loginType) {
        case 13:
          fromWhere = 111;
          pid = "50079";
          break;
        case 7:
          fromWhere = 37;
          break;
        case 24:
          pid = "10318";
          fromWhere = 38;
          break;
      }

      String backParam = UrlUtils2.getUrlParamValue(extractUrl(intent), "backParm");
      if (backParam.startsWith("weixin")) {
        pid = "10318";
        fromWhere = 38;
      }

      String packageName = UrlUtils2.getUrlParamValue(extractUrl(intent), "packagename");
      if (!TextUtils.isEmpty(packageName)) {
        if (TextUtils.equals(packageName, "com.tencent.mm")) {
          pid = "10318";
          fromWhere = 38;
        } else if (TextUtils.equals(packageName, "com.tencent.mobileqq")) {
          pid = "50079";
        } else if (TextUtils.equals(packageName, "com.qzone")) {
          pid = "10494";
        }
      }

      // Posting with a pid takes precedence. After that, a keep-reading request sends the intent's
      // extras with a fixed byte. Otherwise the address is posted with the action code.
      if (!TextUtils.isEmpty(pid)) {
        BrowserEngineManager.getInstance().postMessageWithPid(url, fromWhere, pid);
      } else if (intent.getBooleanExtra("tbsKeepReading", false)) {
        BrowserEngineManager.getInstance().sendMessage(url, getActionCode(action), (byte)124, intent.getExtras());
      } else {
        BrowserEngineManager.getInstance().postMessageWithArg(url, fromWhere, getActionCode(action));
      }
    }
  }

  /**
   * Reports a behaviour key built from the extras. For example, appid 5 with cmdID 7 gives
   * "AWND012_5_7", and a missing appid gives "AWND012_-1". If no source was given, it defaults to
   * 23.
   */
  private void openShortcut(Intent intent, byte fromWhere, String url, String action, String pid) {
    int appid = intent.getIntExtra("appid", -1);
    int cmdId = intent.getIntExtra("cmdID", -1);

    reportAppId(appid);

    String userBehavior = "AWND012_" + appid;
    if (cmdId != -1) {
      userBehavior += "_" + cmdId;
    }

    StatManager2.getInstance().reportUserBehavior(userBehavior);

    if (fromWhere < 0) {
      fromWhere = 23;
    }
    if (TextUtils.isEmpty(pid)) {
      BrowserEngineManager.getInstance().postMessageWithArg(url, fromWhere, getActionCode(action));
    } else {
      BrowserEngineManager.getInstance().postMessageWithPid(url, fromWhere, pid);
    }
  }

  /**
   * The source byte selects the handling: 4 opens with the valid-window setup, 28 launches a
   * shortcut, 33 closes a window by id, and 32 handles a push. Any other source posts the address,
   * with a negative source defaulting to 0.
   */
  private void openSelfRequest(Intent intent, byte fromWhere, String url, String action,
      String pid) {
    if (fromWhere == 4) {
      prepareValidWindow(url, action);
      BrowserEngineManager.getInstance().postMessageWithArg(url, fromWhere, getActionCode(action));
    } else if (fromWhere == 28) {
      ShortcutLauncher.launch(url, null, intent);
    } else if (fromWhere == 33) {
      openAppById(url);
    } else if (fromWhere == 32) {
      handlePushIntent(intent, url);
    } else {
      if (fromWhere < 0) {
        fromWhere = 0;
      }
      if (!TextUtils.isEmpty(pid)) {
        BrowserEngineManager.getInstance().postMessageWithPid(url, fromWhere, pid);
      } else {
        BrowserEngineManager.getInstance().postMessageWithArg(url, fromWhere, getActionCode(action));
      }
    }
  }

  /**
   * Returns true only when the address is a file address, after posting it. A true result makes
   * handleIntent stop.
   */
  private boolean handleFileUrl(byte fromWhere, String url) {
    boolean isHandle = false;

    if (UrlUtils2.isFileUrl(url)) {
      openWithType(fromWhere, url);
      isHandle = true;
    }

    return isHandle;
  }

  /**
   * The launch-source number (automation) is picked by the first matching rule, and the value sent
   * to the engine is cast to a byte. For a web-search intent, the result is 27 plus the added
   * ChannelID "system" and PosID "9". The channel branch below then reports PosID 9, and since the
   * query is not null, the URL is reported as "search_" followed by the query.
   */
  public static void reportLaunch(Intent intent, Bundle bundleInfo, String pid, String url,
      String query) {
    int automation;
    if (pid != null && pid.equalsIgnoreCase("baidushortcut")) {
      StatManager2.getInstance().reportUserBehavior("AIND1");
      automation = 33;
    } else if ("com.tencent.mtt.intl.action.SHORTCUT".equals(intent.getAction())
        || "com.tencent.qbx.action.SHORTCUT".equals(intent.getAction())
        || "com.tencent.qbx5.action.SHORTCUT".equals(intent.getAction())
        || "com.tencent.mtt.intl.action.SEARCH".equals(intent.getAction())) {
      automation = 10;
    } else if (intent.getByteExtra("fromWhere", (byte) 0) == 32) {
      automation = 11;
    } else {
      String backParam = UrlUtils2.getUrlParamValue(extractUrl(intent), "backParm");
      if (backParam.startsWith("weixin")) {
        automation = 24;
      } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        automation = 12;
      } else {
        if (intent.getIntExtra("loginType", -1) == 7) {
          automation = 7;
        } else if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
          automation = 27;
          intent.putExtra("ChannelID", "system");
          intent.putExtra("PosID", "9");
        } else {
          // A non-negative "login_type" extra is preferred over "loginType". When neither is
          // present, the result is -1.
          if (intent.getIntExtra("login_type", -1) >= 0) {
            automation = intent.getIntExtra("login_type", -1);
          } else {
            automation = intent.getIntExtra("loginType", -1);
          }
        }
      }
    }

    int qrcode_channel = intent.getIntExtra("qrcode_channel", -1);

    byte from = (byte) -1;

    try {
      from = intent.getByteExtra("fromWhere", (byte) -1);
    } catch (Exception e) {
    }

    // A QR-code channel 0 launch from source 4 skips every report, and also skips setting the
    // launch source.
    if (qrcode_channel == 0 && from == 4) {
      return;
    }

    String channelID = intent.getStringExtra("ChannelID");
    if (channelID != null) {
      String posID = intent.getStringExtra("PosID");
      int nPosID = -1;
      if (posID != null) {
        nPosID = StringUtils.parseInt(posID, -1);
      }

      // Invalid addresses and searches are reported with a "search_" label. When there is neither
      // an address nor a query, the label is "qb".
      if (!UrlUtils2.isValidUrl(url) || query != null) {
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(query)) {
          url = "qb";
        } else {
          url = "search_" + (!TextUtils.isEmpty(query) ? query : url);
        }
      }

      if ("headsup".equalsIgnoreCase(channelID)) {
        automation = 36;
      }

      StatManager2.getInstance().reportCommStat(channelID, nPosID, url);
    } else {
      if (pid != null && pid.equalsIgnoreCase("baidushortcut")) {
        String buildin = "1";
        int nPosID = Integer.parseInt(buildin);
        StatManager2.getInstance()
            .reportCommStat("shotcut", nPosID, "www.baidu.com");
      } else {
        StatManager2.getInstance().reportCommStat("otherapp", 0, "qb");
      }
    }

    BrowserEngineManager.getInstance().getWupConfig().setLaunchFrom((byte) automation);
  }

  /**
   * Only the valid-window action records the address in EngineConfig before it is posted.
   */
  private void prepareValidWindow(String url, String action) {
    if ("com.tencent.mtt.intl.action.VIEW_IN_VALID_WND".equals(action)) {
      EngineConfig.getInstance().setValidWindowUrl(url);
    }
  }

  /**
   * Turns the video extras into a new download task. Missing length and type extras become -1, and
   * no md5 is supplied.
   */
  private void openVideo(Intent intent) {
    String videoUrl = intent.getStringExtra("VIDEO_URL");
    String referUrl = intent.getStringExtra("VIDEO_REFER_URL");
    String videoName = intent.getStringExtra("VIDEO_TITLE");
    int length = intent.getIntExtra("VIDEO_LENGTH", -1);
    int videoType = intent.getIntExtra("VIDEO_TYPE", -1);
    DownloadTaskInfo2 info = new DownloadTaskInfo2();
    info.downloadUrl = videoUrl;
    info.url = videoUrl;
    info.referer = referUrl;
    info.title = videoName;
    info.fileSize = length;
    info.md5 = null;
    info.mode = videoType;
    BrowserEngineManager.getInstance().getDownloadManager().createTask(info);
  }

  private boolean hasVideoUrl(Intent intent) {
    return intent.getStringExtra("VIDEO_URL") != null;
  }

  /**
   * javascript: addresses are not loaded. The main page is preferred over the current page, and
   * nothing happens when there is no tab manager or no current window.
   */
  private void loadUrlInWebView(String url) {
    url = UrlUtils2.extractRealUrl(url);
    if (!UrlUtils.isJavascript(url)) {
      BrowserTabManager tabManager = BrowserEngineManager.getInstance().getWindowManager();
      if (tabManager != null) {
        WebPageView webPageView = tabManager.getCurrentWindow();
        if (webPageView != null) {
          PageController pController = webPageView.getMainPage();
          if (pController == null) {
            pController = webPageView.getCurrentPage();
          }
          pController.loadUrl(url);
        }
      }
    }
  }

  private void reportAppId(int nAppID) {
  }

  /**
   * The search action is not included, although reportLaunch groups it with these three shortcut
   * actions.
   */
  private boolean isShortcutAction(String action) {
    return "com.tencent.mtt.intl.action.SHORTCUT".equals(action)
        || "com.tencent.qbx.action.SHORTCUT".equals(action)
        || "com.tencent.qbx5.action.SHORTCUT".equals(action);
  }

  private boolean isSelfRequest(Intent intent) {
    return intent.getBooleanExtra("self_request", false);
  }

  /**
   * Requires the intent to have data, because the file path is read from it and URI-decoded. A
   * known MIME type supplies the file extension; otherwise the file is opened with mode 3.
   */
  private void openLocalFile(Intent intent, String type) {

    if (FileUtils2.isKnownMimeType(type)) {
      FileUtils2.openFileWithExtension(Uri.decode(intent.getData().getPath()),
          FileUtils2.getExtensionFromMimeType(type));
    } else {
      FileUtils2.openFile(Uri.decode(intent.getData().getPath()), 3);
    }
    BrowserEngineManager.getInstance().ensureWindowReady();
  }

  /**
   * Posts the address with a fixed action code 2, the same code getActionCode returns by default.
   */
  private void openWithType(byte fromWhere, String url) {
    BrowserEngineManager.getInstance().postMessageWithArg(url, fromWhere, 2);
  }

  /**
   * The app id is the text after the last '/'. For example, "x/1234" gives 1234, which is at least
   * 1000, so window 1234 is closed after the multi-window view is hidden. Text that is not a
   * number gives 0, so nothing is closed, but the window is still made ready.
   */
  private void openAppById(String url) {
    int appid = 0;
    try {
      if (!StringUtils.isEmpty(url)) {
        int nIndex = url.lastIndexOf('/');
        if (nIndex != -1) {
          appid = Integer.parseInt(url.substring(nIndex + 1));
        }
      }
    } catch (Exception e) {
      appid = 0;
    }

    if (appid >= 1000) {
      if (MultiWindowManager.isShown()) {
        MultiWindowManager.getInstance().hideIfOnHandlerThread();
      }

      BrowserEngineManager.getInstance().getWindowManager().closeWindowById(appid);
    }

    BrowserEngineManager.getInstance().ensureWindowReady();
  }

  private void handlePushIntent(Intent intent, String url) {
    if (!StringUtils.isEmpty(url)) {
      int appid = intent.getIntExtra("appid", -1);
      int msgid = intent.getIntExtra("msgid", -1);
      boolean isAppMessage = intent.getBooleanExtra("extra_is_app_msg", false);

      if (isAppMessage) {

        BrowserEngineManager.getInstance().getPushManager().onAppMessageClicked(appid);

        AppMsgStatReporter.report(appid, null);
      }

      if (url.startsWith("qb://setting/push")) {
        UrlDispatcher.handleUrl(url);
        BrowserEngineManager.getInstance().ensureWindowReady();
        NotificationHelper.collapseStatusBar();
      } else {
        BrowserEngineManager.getInstance()
            .postMessageWithArg(url, (byte) 32, 2);
      }

      boolean isDisableWebAppPush = intent.getBooleanExtra("dis_webapp_ps", false);
      if (isDisableWebAppPush) {
        AppSettings.putBoolean("push_webAppBtn", false);
      }
      if (appid != -1 && msgid != -1) {
        ForegroundServiceManager.getInstance()
            .onPushEvent(appid, msgid, 2, 0);
      }
    }
  }

  /**
   * Maps the two custom view actions to 33 and 60. Every other action, including null, gets 2.
   */
  private byte getActionCode(String action) {
    byte actionCode = 2;
    if ("com.tencent.mtt.intl.action.VIEW_IN_CURRENT".equals(action)) {
      actionCode = 33;
    } else if ("com.tencent.mtt.intl.action.VIEW_IN_VALID_WND".equals(action)) {
      actionCode = 60;
    }
    return actionCode;
  }
}
