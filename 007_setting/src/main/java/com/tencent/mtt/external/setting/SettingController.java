/*
 * Runs a settings window by turning integer page ids into views and pushing them onto a shared
 * WindowController. The constructor registers this object as the controller's callback and reads
 * the window's arguments to decide which pages to push and in what order. It also listens for
 * account changes under a fixed key. showPage builds each page, pushes a WindowInfo header and
 * then the view, and moves forward with or without animation as the bundle's "needAnimation" flag
 * says. The main page can be deferred into pendingTask until startBusiness runs it. Lifecycle
 * events such as page changes, back, stop, start and destroy are passed on to whichever page is on
 * top.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.account.AccountInfo2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.WindowController;
import com.tencent.mtt.base.functionwindow.WindowHost;
import com.tencent.mtt.base.functionwindow.WindowPage;
import com.tencent.mtt.base.functionwindow.WindowPage.WindowInfo;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.controller.FileManager.StringArrayCallback;
import com.tencent.mtt.browser.file.FileBundles;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.safety.SafetyManager;
import com.tencent.mtt.external.setting.color.ColorPickerPage;
import com.tencent.mtt.external.setting.color.ColorSettingPage;
import com.tencent.mtt.external.setting.color.ColorThemePage;
import com.tencent.mtt.external.setting.base.SettingPage;
import com.tencent.mtt.external.setting.base.SettingPageListener;
import com.tencent.mtt.external.setting.account.AccountSettingView;
import com.tencent.mtt.external.setting.account.ProxyAuthView;
import com.tencent.mtt.external.setting.inhost.R;

import java.util.ArrayList;

public final class SettingController implements AccountInfo2.AccountListener,
                                                              WindowHost,
                                                              WindowController.Callback,
                                                              SettingPageListener {
  Context context;
  /**
   * Every page header and view in this class is pushed onto this controller, and the lifecycle
   * methods read its current page.
   */
  WindowController functionWindow;
  private boolean isAnimating = false;
  private boolean isSecondViewShown = false;
  /**
   * Set only when page id 1 is built, either directly or inside pendingTask; the download-path
   * code under page id 57 updates its itemView summary when both are non-null.
   */
  SettingPageView currentPage = null;
  /**
   * Remembered when page id 7 is shown and handed to the picker page under id 17, so showing id 17
   * first passes whatever this holds, which starts as null.
   */
  ColorSettingPage colorPage = null;
  /**
   * Holds the deferred construction of the main page until startBusiness runs it; it stays null
   * unless page id 1 was shown with "delayed" set.
   */
  private Runnable pendingTask = null;

  public SettingController(Context context, WindowController controller) {
    this.context = context;
    this.functionWindow = controller;
    // The callback is registered before initPages pushes any page.
    this.functionWindow.setCallback(this);
    initPages();
    // The same key is used to remove this listener in onDestroy.
    AccountInfo2.getInstance().addListener("sid_listener_setting", this);
  }

  /**
   * Chooses the first pages from the window's arguments; Bundle.getInt returns 0 for a missing
   * key, so absent ids count as 0.
   */
  private void initPages() {
    Bundle arguments = this.functionWindow.getArguments();
    // With no arguments, or a ViewID outside 1..299, only the main page is queued, and it is
    // deferred because "delayed" is true.
    if (arguments == null) {
      arguments = new Bundle();
      arguments.putBoolean("delayed", true);
      showPage(1, arguments);
    } else if (arguments.getInt("ViewID") < 1
               || arguments.getInt("ViewID") >= 300) {
      arguments.putBoolean("delayed", true);
      showPage(1, arguments);
    } else {
      // For example, ViewID=5 with no "showSecondView" gives defaultSecondId 0, so the final else
      // calls showPage(5, arguments) alone.
      final int defaultSecondId = arguments.getInt("showSecondView");
      final int defaultThirdId = arguments.getInt("showthirdview");

      // Pushes the main page and then asks for 13, which matches no case in showPage's switch, so
      // only the main page is pushed.
      if (defaultSecondId == 13) {
        isAnimating = true;
        // The flag is written into the same bundle that every later call receives, so all pages
        // pushed here skip the forward animation.
        arguments.putBoolean("needAnimation", false);
        showPage(1, arguments);
        showPage(defaultSecondId, arguments);
      } else {

        // The later pages are pushed without animation. With ViewID=1, showSecondView=2,
        // showthirdview=0 and window state 0, the main page and then page 2 are pushed.
        if (defaultSecondId > 1) {
          arguments.putBoolean("needAnimation", false);
          // When the browser window state is non-zero, only the deepest requested page is pushed:
          // the third id if it is above 1, otherwise the second.
          if (BrowserEngineManager.getInstance().getWindowState() != 0) {
            if (defaultThirdId > 1) {
              showPage(arguments.getInt("showthirdview"), arguments);
            } else if (defaultSecondId > 1) {
              showPage(defaultSecondId, arguments);
            }
          } else {
            // When the state is 0, the full chain is stacked (ViewID or main, then second, then
            // optional third), so back navigation walks through each one.
            if (arguments.getInt("ViewID") > 0) {
              showPage(arguments.getInt("ViewID"), arguments);
            } else {
              showPage(1, arguments);
            }

            showPage(defaultSecondId, arguments);

            if (defaultThirdId > 1) {
              showPage(arguments.getInt("showthirdview"), arguments);
            }
          }
        } else {
          // With no second id above 1, ViewID is opened directly; it is known to lie in 1..299 at
          // this point.
          showPage(arguments.getInt("ViewID"), arguments);
        }
      }
    }
  }

  /**
   * Maps a page id to a view. An id with no case falls through the switch and pushes nothing. Most
   * cases push a header with addPage and the view, then call showWithAnimation with the same
   * bundle.
   */
  @Override
  public void showPage(int pageId, final Bundle bundle) {
    switch (pageId) {
      case 1: {
        WindowInfo wInfo = new WindowInfo();
        wInfo.hasShadow = false;
        wInfo.title = ResourceUtils.getString(R.string.setting_title);
        // The header is pushed right away even when the view is deferred, so the main page's info
        // and view are pushed at different times.
        functionWindow.pushPageInfo(wInfo);
        // getBoolean is false when the key is absent, so a bundle without "delayed" builds the
        // main page immediately.
        if (bundle != null && bundle.getBoolean("delayed")) {
          // The main page is built later, in startBusiness()
          pendingTask = new Runnable() {
            public void run() {
              currentPage = new SettingPageView(context, bundle, functionWindow);
              currentPage.setPageListener(SettingController.this);
              functionWindow.pushPage(currentPage);
              // startLoading is only called on the deferred path; the immediate branch below does
              // not call it.
              currentPage.startLoading();
            }
          };
        } else {
          currentPage = new SettingPageView(context, bundle, functionWindow);
          currentPage.setPageListener(this);
          functionWindow.pushPage(currentPage);
        }
        break;
      }
      case 2: {
        // Records a usage counter before building the page; the other cases that call collect
        // follow the same pattern with their own numbers.
        StatCollector2.getInstance().collect(369);
        CommonSettingView view = new CommonSettingView(context, null);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.common_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 10: {
        StatCollector2.getInstance().collect(365);
        DataSettingView view = new DataSettingView(context);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.data_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 31: {
        AccountSettingView view = new AccountSettingView(context, bundle);
        view.setPageListener(this);
        // A null bundle takes the default account title and reports a behaviour event. Otherwise
        // "enterType" picks the title, where a missing key reads as 0.
        if (bundle == null) {
          StatManager2.getInstance().reportUserBehavior("H138");
          addTintedPage(ResourceUtils.getString(R.string.account_setting_title), null, view);
        } else {
          switch (bundle.getInt("enterType")) {
            case 0:
              addTintedPage(ResourceUtils.getString(R.string.account_setting_title), null, view);
              break;
            case 41:
              addTintedPage(ResourceUtils.getString(R.string.bind_login_title), null, view);
              break;
            default:
              // Any other enterType returns before a header is pushed or the window moves forward,
              // so the view built above is never shown.
              return;
          }
        }
        showWithAnimation(bundle);
        break;
      }
      case 5: {
        StatCollector2.getInstance().collect(373);
        AboutSettingPage view = new AboutSettingPage(context, this.functionWindow);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.about_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 16: {
        UpgradeInfoView view = new UpgradeInfoView(context, bundle);
        addPage(ResourceUtils.getString(R.string.upgrade_info_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 12: {
        StatCollector2.getInstance().collect(352);
        CacheSettingView view = new CacheSettingView(context);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.cache_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 56: {
        FilePathSettingView view = new FilePathSettingView(context, bundle, functionWindow);
        // addPage returns the header so the reset button can be configured after the push; it
        // starts disabled.
        WindowInfo t = addPage(ResourceUtils.getString(R.string.default_download_path), null, view);
        t.rightButtonText = ResourceUtils.getString(R.string.reset);
        t.rightButtonId = 105;
        t.rightButtonEnabled = false;
        view.setPageListener(this);
        showWithAnimation(bundle);
        break;
      }
      case 57: {
        // Moves forward first and then sets up the path request and the directory picker.
        showWithAnimation(bundle);
        BrowserEngineManager.getInstance().getFileManager().requestPaths(new StringArrayCallback() {
          @Override
          public void onResult(String[] strings) {
            // Ignores a null or empty result, or one whose first path is empty, so the stored
            // download path is kept in those cases.
            if ((strings == null) || (strings.length == 0) || (TextUtils.isEmpty(strings[0]))) {
              return;
            }
            // The full path is saved before it is shortened, so only the displayed summary is cut.
            BrowserEngineManager.getInstance().getPrefs().setDownloadPath(strings[0]);
            // Paths longer than 35 characters are cut for display. For example, a 40-character
            // path shows its first 35 characters followed by "...".
            if ((!TextUtils.isEmpty(strings[0])) && (strings[0].length() > 35)) strings[0] = (strings[0].substring(0, 35) + "...");
            if ((currentPage != null) && (currentPage.itemView != null)) {
              currentPage.itemView.setSummary(strings[0]);
              currentPage.invalidate();
            }
          }
        });
        // If the stored download path resolves to an empty string, it is replaced with the default
        // download directory and the main page summary shows that path.
        if (TextUtils.isEmpty(FileUtils2.resolvePath(BrowserEngineManager.getInstance().getPrefs().getDownloadPath()))) {
          BrowserEngineManager.getInstance().getPrefs().setDownloadPath(FileUtils2.getDefaultDownloadDir().getAbsolutePath());
          if ((currentPage != null) && (currentPage.itemView != null)) {
            currentPage.itemView.setSummary(FileUtils2.getDefaultDownloadDir().getAbsolutePath());
            currentPage.invalidate();
          }
        }

        ArrayList list = new ArrayList();
        // Builds a directory picker that starts at the current download path, shows folders only
        // and is not editable, then opens it as a window for a result.
        FilePageParam param = FilePageParamFactory.createDirectoryParam(ResourceUtils.getString(R.string
            .select_file_store_dir), BrowserEngineManager.getInstance().getPrefs().getDownloadPath(), true);
        param.showFiles = false;
        param.editable = false;
        param.pageType = 11;
        param.filterType = 20;
        param.selectedPath = BrowserEngineManager.getInstance().getPrefs().getDownloadPath();
        list.add(param);
        Bundle bundle2 = FileBundles.createBundle(list, true, 0, 13);
        FunctionWindowManager.getInstance().startWindowForResult(105, bundle2, 108);
        break;
      }
      case 50: {
        //add tabs page
        SettingTabsView view = new SettingTabsView(context);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.tabs_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 6: {
        StatCollector2.getInstance().collect(337);
        SkinSettingView view = new SkinSettingView(context, null);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.skin_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 21: {
        ColorThemePage view = new ColorThemePage(context, bundle);
        addPage(ResourceUtils.getString(R.string.color_theme_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 27: {
        ExtraSettingView view = new ExtraSettingView(context, bundle);
        addPage(ResourceUtils.getString(R.string.extra_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 9: {
        StatCollector2.getInstance().collect(355);
        ReaderSettingView view = new ReaderSettingView(context, null);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.reader_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 7: {
        // Uses addColorPage for its header and stores the view in colorPage, which page id 17
        // needs.
        ColorSettingPage view = new ColorSettingPage(context, bundle, this.functionWindow);
        view.setPageListener(this);
        addColorPage(ResourceUtils.getString(R.string.color_setting_title), null, view);
        colorPage = view;
        showWithAnimation(bundle);
        break;
      }
      case 17: {
        // The picker is given the colour page stored by id 7 rather than the bundle.
        ColorPickerPage view = new ColorPickerPage(context, this.colorPage);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.color_picker_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 38: {
        NightModeSettingView view = new NightModeSettingView(context, bundle, this.functionWindow);
        addPage(ResourceUtils.getString(R.string.night_mode_title), null, view);
        view.setPageListener(this);
        showWithAnimation(bundle);
        break;
      }
      case 39: {
        BackupSettingView view = new BackupSettingView(context, bundle);
        addPage(ResourceUtils.getString(R.string.backup_setting_title), null, view);
        view.setPageListener(this);
        showWithAnimation(bundle);
        break;
      }
      case 32: {
        ProxyAuthView view = new ProxyAuthView(context, bundle, functionWindow);
        view.setPageListener(this);
        addTintedPage(ResourceUtils.getString(R.string.proxy_auth_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 3: {
        StatCollector2.getInstance().collect(332);
        FontSettingView view = new FontSettingView(context, bundle);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.font_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 36: {
        LanguageSettingView view = new LanguageSettingView(context, bundle);
        addPage(ResourceUtils.getString(R.string.language_setting_title), null, view);
        view.setPageListener(this);
        showWithAnimation(bundle);
        break;
      }
      case 26: {
        StatCollector2.getInstance().collect(343);
        DownloadSettingView view = new DownloadSettingView(context, bundle);
        addPage(ResourceUtils.getString(R.string.download_setting_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 51: {
        DisplayModeSettingView view = new DisplayModeSettingView(context);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.display_mode_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 55: {
        SearchEngineSettingView view = new SearchEngineSettingView(context, bundle, this.functionWindow);
        addPage(ResourceUtils.getString(R.string.search_engine_title), null, view);
        view.setPageListener(this);
        showWithAnimation(bundle);
        break;
      }
      case 25: {
        SecurityPageView view = new SecurityPageView(context);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.security_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 54: {
        ApnSettingsView view = new ApnSettingsView(context);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.apn_settings_title), null, view);
        showWithAnimation(bundle);
        break;
      }
      case 53: {
        AgreementView view = new AgreementView(context);
        view.setPageListener(this);
        addPage(ResourceUtils.getString(R.string.agreement_title), null, view);
        showWithAnimation(bundle);
        break;
      }
    }
  }

  /**
   * Pushes a header with the given title and no shadow, then the view. The header is returned so
   * callers can change it after the push.
   */
  private WindowInfo addPage(String title, Bundle bundle, View contentView) {
    WindowInfo wInfo = new WindowInfo();
    wInfo.hasShadow = false;
    wInfo.title = title;
    functionWindow.pushPageInfo(wInfo);
    functionWindow.pushPage(contentView);
    return wInfo;
  }

  /**
   * Same steps as addPage, but the header also carries a solid background in the page_background
   * colour.
   */
  private WindowInfo addTintedPage(String title, Bundle bundle, View contentView) {
    WindowInfo wInfo = new WindowInfo();
    wInfo.hasShadow = false;
    wInfo.background = new ColorDrawable(ResourceUtils.getColor(R.color.page_background));
    wInfo.title = title;
    functionWindow.pushPageInfo(wInfo);
    functionWindow.pushPage(contentView);
    return wInfo;
  }

  /**
   * Same steps as addTintedPage; used only by page id 7.
   */
  private WindowInfo addColorPage(String title, Bundle bundle, View contentView) {
    WindowInfo wInfo = new WindowInfo();
    wInfo.hasShadow = false;
    wInfo.background = new ColorDrawable(ResourceUtils.getColor(R.color.page_background));
    wInfo.title = title;
    functionWindow.pushPageInfo(wInfo);
    functionWindow.pushPage(contentView);
    return wInfo;
  }

  private void showWithAnimation(Bundle bundle) {
    // Animation defaults to on when the bundle is null or has no "needAnimation" key; initPages
    // turns it off by writing false into the bundle.
    boolean needAnimation = bundle != null ? bundle.getBoolean("needAnimation", true) : true;
    functionWindow.forward(needAnimation, 0);
  }

  public void onReceiveInfo(Bundle extra) {

  }

  public void onRequestResult(int requestCode, int resultCode, Intent params) {
  }

  /**
   * Hides the outgoing page before showing the incoming one. Only introView is null-checked, and
   * only SettingPage content receives either call.
   */
  public void onPageChanged(int position, WindowPage introView, int pageEvent, WindowPage currentView) {
    if ((introView != null) && ((introView.getContentView() instanceof SettingPage))) {
      ((SettingPage) introView.getContentView()).onPageHide();
    }
    if ((currentView.getContentView() instanceof SettingPage)) {
      ((SettingPage) currentView.getContentView()).onPageShow();
    }
  }

  public void onDestroy() {
    // The SafetyManager unregister happens when an AccountSettingView is on top; the account
    // listener is always removed.
    if ((this.functionWindow.getCurrentPage() instanceof AccountSettingView)) {
      SafetyManager.getInstance().unregister((AccountSettingView) this.functionWindow.getCurrentPage());
    }
    AccountInfo2.getInstance().removeListener("sid_listener_setting");
  }

  public boolean enableMenu() {
    return false;
  }

  public int getWindowId() {
    return 104;
  }

  public boolean onBackPressed(int pageId) {
    // Hands back handling to the top page when it is a SettingPage; otherwise returns false.
    if ((this.functionWindow.getCurrentPage() instanceof SettingPage)) {
      return ((SettingPage) this.functionWindow.getCurrentPage()).onBackPressed();
    }
    return false;
  }

  public void onStop(boolean isByUser) {
    // Only a SettingPage on top is told the window stopped.
    if ((this.functionWindow.getCurrentPage() instanceof SettingPage)) {
      ((SettingPage) this.functionWindow.getCurrentPage()).onStop();
    }
  }

  public void onStart(boolean isByUser) {

    System.currentTimeMillis();
    // Refreshes the top page only when it is one of these three types; other pages are left as
    // they are.
    if ((this.functionWindow.getCurrentPage() instanceof AccountSettingView)) {
      ((AccountSettingView) this.functionWindow.getCurrentPage()).refresh();
    } else if ((this.functionWindow.getCurrentPage() instanceof ProxyAuthView)) {
      ((ProxyAuthView) this.functionWindow.getCurrentPage()).refresh();
    } else if ((this.functionWindow.getCurrentPage() instanceof ColorSettingPage)) {
      ((ColorSettingPage) this.functionWindow.getCurrentPage()).refresh();
    }
  }

  public void openHomeWindow() {
    // Starts another window through the same controller, but only when one was supplied.
    if (this.functionWindow != null) {
      this.functionWindow.startWindow(106, context, null);
    }
  }

  @Override
  public void startBusiness() {
    if (pendingTask != null) {
      pendingTask.run();
    }
  }
}
