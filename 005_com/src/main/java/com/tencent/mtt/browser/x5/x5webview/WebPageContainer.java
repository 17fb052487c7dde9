package com.tencent.mtt.browser.x5.x5webview;

import android.annotation.TargetApi;
import com.tencent.mtt.base.stat.StatManager2;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.listbox.ListBoxController;
import com.tencent.mtt.base.snapshot.ILastSnapShot;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.LongTextEditDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.PrefsUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BootIntentUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.addressbar.AddressBarView.AddressBarListener;
import com.tencent.mtt.browser.addressbar.AddressBarView;
import com.tencent.mtt.browser.addressbar.input.FingerSearchRequester;
import com.tencent.mtt.browser.cover.CoverLayer;
import com.tencent.mtt.browser.desktop.ShortcutChecker;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.engine.cache.MemoryCache;
import com.tencent.mtt.browser.findinpage.FindInPageDialog;
import com.tencent.mtt.browser.flipper.FlipperBackgroundDrawable;
import com.tencent.mtt.browser.flipper.LoadInterceptor;
import com.tencent.mtt.browser.flipper.PageFlipperView;
import com.tencent.mtt.browser.input.ClipboardWindow;
import com.tencent.mtt.browser.helper.PageHelper;
import com.tencent.mtt.browser.helper.load.LoadInfo;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.BrowserWindowCallback;
import com.tencent.mtt.browser.page.NativePageFactory;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.PageMemoryObserver;
import com.tencent.mtt.browser.page.PageSettingsObserver;
import com.tencent.mtt.browser.page.PageSkinObserver;
import com.tencent.mtt.browser.page.PageState;
import com.tencent.mtt.browser.page.ScreenModeController;
import com.tencent.mtt.browser.page.TitleBarController;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.security.SecurityManager;
import com.tencent.mtt.browser.security.SecurityManager.SecurityCheckInfo;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.urlhandle.UrlRouter;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.browser.x5.drawable.HistoryItemDrawable;
import com.tencent.mtt.browser.x5.engine.X5CoreEngine;
import com.tencent.mtt.startup.StartupManager;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.video.export.H5VideoTime;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.CachableDrawable;
import com.tencent.smtt.export.internal.interfaces.DestroyableDrawable;
import com.tencent.smtt.export.internal.interfaces.IX5QQBrowserClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.smtt.export.internal.wonderplayer.IH5VideoPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebPageContainer extends FrameLayout implements BrowserWindowCallback, PageFlipperView.Listener, PageSettingsObserver,
      PageController, PageMemoryObserver, PageSkinObserver, SelectionView.Host, QBViewPager.PagerProvider {

   /**
    * Horizontal over-scroll, in pixels, that forwardScroll needs before it counts a swipe step. It
    * starts as a dip value and is replaced once per process by the larger of 10 dp in pixels and
    * 1.5 times the touch slop; with density 2.0 and a slop of 16 that is max(20, 24) = 24. Being
    * static, every container shares it.
    */
   private static int scrollThreshold = 10;
   /**
    * Starts at -1 to mean "not computed yet"; the first container built or recreated fills it, and
    * the same check makes scrollThreshold get converted only once.
    */
   private static int halfScreenWidth = -1;
   /**
    * Shared count of swipe steps seen while swiping is off; when its absolute value reaches
    * exactly 2 the swipe guide is shown. Any container that leaves the window resets it to 0.
    */
   private static int swipeStepCount = 0;
   /**
    * Set on the canvas only while the web view draws into a bitmap snapshot in snapshotVisible,
    * and removed right after.
    */
   private static PaintFlagsDrawFilter snapshotDrawFilter = new PaintFlagsDrawFilter(134, 64);

   /**
    * Created on first use by showListBox or showMultiListBox around the web view of that moment;
    * releaseWebView drops it so a later list binds to the recreated web view.
    */
   private ListBoxController contextMenuHelper;
   /**
    * Separator plus the formatted total size, built by startDownloadProgress and shown next to the
    * downloaded size.
    */
   private String progressMessage;
   /**
    * Load progress at the moment a download started; download progress is spread over the range
    * from this value to 100.
    */
   private int progressBase;
   private PageHelper pageHelper;
   /**
    * Handler waiting for the auth dialog's answer; both callbacks clear it after answering, so
    * each request is proceeded or cancelled at most once.
    */
   HttpAuthHandler pendingAuthHandler;
   AuthDialog authDialog;
   private LoadInterceptor loadInterceptor;
   /**
    * View the web view embeds as its title area, so page content starts below a strip the height
    * of the title bar; it is hidden while the title bar is hidden, and setNativePage reads its
    * visibility to pick how the title bar is shown.
    */
   private View addressBarBlank = null;
   private SelectionView selectionView = null;
   FingerSearchRequester addressInputHelper = null;
   public X5WebViewClient webViewClient = null;
   private X5WebViewClientExtension webViewClientExtension = null;
   private X5WebChromeClient webChromeClient = null;
   private X5WebChromeClientExtension webChromeClientExtension = null;
   /**
    * The native page shown in place of the web view. Non-null means hasNativePage() is true, and
    * most PageController calls (title, url, back, forward, reload, snapshots) go to it instead of
    * the web view.
    */
   public PageController nativePage = null;
   public WebPageView tabHost = null;
   public NativePageFactory nativePageFactory = null;
   /**
    * Last load progress passed to updateProgress; reset to 0 once a value of 100 or more arrives.
    */
   private int loadProgress = 0;
   /**
    * Horizontal over-scroll summed by forwardScroll; set back to 0 after each counted step and
    * when a drag animation starts.
    */
   private int scrollOffset = 0;
   /**
    * Total |dx| + |dy| of drags since the last ACTION_DOWN; once it reaches 12 over-scroll swipe
    * detection is given up, because the user is scrolling the page.
    */
   private int scrollDistance = 0;
   /**
    * Bundle written by releaseWebView and saveState() and read by restoreWebViewIfNeeded, getTitle
    * and loadNativePage; loadNativePage clears it on the next load once it is non-empty.
    */
   private Bundle savedState = null;
   GestureTracker gestureTracker = null;
   /**
    * True between active() and deactive(). setNativePage only swaps child views while it is true,
    * and showHttpAuthDialog only shows a dialog while it is true.
    */
   private boolean isResumed = false;
   /**
    * Set by destroy(); afterwards active() and deactive() return at once.
    */
   private boolean isDestroyed = false;
   /**
    * Which of the web view and the native page is showing; NONE before the first page and again
    * after destroy().
    */
   private PageType pageType = PageType.NONE;
   /**
    * When set, the next active() reapplies the skin before showing the page.
    */
   private boolean pendingReload = false;
   /**
    * Copies of the touch events since ACTION_DOWN while a drag might still start; null when
    * nothing is being recorded. Each copy comes from MotionEvent.obtain, so each must be recycled
    * once, by replayPendingTouches, clearPendingTouches or the replay loop in setDragState.
    */
   private ArrayList<MotionEvent> pendingTouchEvents = null;
   /**
    * Net count of back (-1 each) and forward (+1 each) requests made while an animation runs.
    * resetDragState takes one step in the net direction and zeroes it: back, back, forward gives
    * -1 and so one goBack.
    */
   private int pendingNavigation = 0;
   private String progressSeparator = SkinUtils
         .getString2(com.tencent.mtt.intl.R.string.progress_string_separator_symbol);
   /**
    * Time of the last progress text update; updateDownloadProgress updates the text at most once
    * per 100 ms.
    */
   private long progressStartTime = 0L;
   private int pendingIndex = -1;
   Handler uiHandler = new Handler();
   /**
    * Set true by cancelDelayedReset and false by goBackOrForward; onFlipEnd ends a swipe at once
    * only when the reset already ran after the navigation.
    */
   private boolean backSwipeDone = false;
   private ScreenModeController fullscreenHelper = BrowserEngineManager.getInstance().getScreenModeController();
   /**
    * Request type of the last doLoadUrl call.
    */
   private byte loadType = -1;
   /**
    * True while a tab is being restored after abnormal recovery; showHtmlPage then leaves the
    * recovery state clean. The next doLoadUrl clears it.
    */
   private boolean restoringState = false;
   protected boolean isHttpLoad = false;
   /**
    * True from startDownloadProgress until resetProgress; it gates updateDownloadState,
    * updateProgressText and updateDownloadProgress, and isLoading reports it.
    */
   protected boolean isProgressActive = false;
   protected LoadInfo loadInfo = null;
   protected String lastUrl = null;
   protected byte lastLoadType = -1;
   /**
    * Meta parameters from the last setMetaData, handed to the tab again on every resume().
    */
   protected HashMap<String, String> customParams = null;
   /**
    * History offset the running animation goes to: -1 back, 1 forward, 0 when no animation or
    * after it ends. getPendingPageState reads it.
    */
   private int animationOffset = 0;
   /**
    * Current state of the swipe state machine; change it only through setDragState so the enter
    * and leave actions run.
    */
   private DragState dragState = DragState.BF_STATE_NONE;
   /**
    * True when the navigation starts as soon as the flip starts; false when onFlipEnd navigates
    * after the flip. setDragState recomputes it whenever an animation with an offset starts, so
    * setSwipeEnabled only holds until then.
    */
   private boolean canSwipeNavigate = false;
   /**
    * Created once and posted 2 seconds after each flip end to end the drag state if nothing ended
    * it before.
    */
   private Runnable delayedResetTask = null;

   /**
    * Receives the web view's over-scroll reports and turns a horizontal push past a side edge into
    * swipe input.
    */
   private IX5ScrollListener scrollListener = new IX5ScrollListener() {
      @Override
      public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int maxScrollX,
            int maxScrollY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
         // Only non-zero moves that come from a touch are looked at.
         if ((0 != deltaX || 0 != deltaY) && isTouchEvent && null != webView) {
            // A purely horizontal move past the left edge (scrollX 0, deltaX < 0) or past the
            // right edge (scrollX at its maximum, deltaX > 0) is a swipe candidate; for a page at
            // scrollX 0, a drag giving deltaX -5 and deltaY 0 calls forwardScroll(-5, 0, true).
            // Any other move cancels swipe detection and the gesture tracker.
            if (((0 == scrollX && deltaX < 0) || (scrollX == maxScrollX && deltaX > 0))
                  && 0 == deltaY) {
               forwardScroll(deltaX, deltaY, true);
            } else {
               setDragState(DragState.BF_STATE_NONE, null);
               gestureTracker.reset();
            }
         }

         // Returns true for every report, handled or not.
         return true;
      }
   };

   /**
    * Null between releaseWebView or destroy and the next recreation, which is why most methods
    * check getWebView() first; volatile so any thread reading it sees the latest assignment.
    */
   volatile IX5WebView webView;
   /**
    * True after releaseWebView or a deferred restoreState; getTitle then answers from savedState,
    * and restoreWebViewIfNeeded rebuilds or restores the web view on the next active().
    */
   private boolean needsRestore;
   private PageFlipperView flipperView;
   /**
    * Edge drag limit: more vertical movement than this abandons the edge drag, more horizontal
    * movement starts it.
    */
   private final int touchSlop;
   /**
    * Width of the edge strip that starts an edge drag over a web page.
    */
   private final int htmlEdgeWidth;
   private final int nativeEdgeWidth;

   /**
    * Builds the web view, flipper, title blank and cover layer in a fixed order, optionally
    * preloads the home page, and computes the shared swipe thresholds. newTabMode 1 preloads the
    * home page with the web view hidden; 2 loads the home page with another option.
    */
   public WebPageContainer(WebPageView tabHost, byte newTabMode) {
      super(tabHost.getContext(), null);
      setFocusable(false);
      setBackgroundColor(Color.TRANSPARENT);
      // The web view gets the current activity as context, else the main activity, else the
      // engine's context.
      Context context = FunctionWindowManager.getInstance().getCurrentActivity();
      if (context == null) {
         context = FunctionWindowManager.getInstance().getMainActivity();
      }

      if (context == null) {
         context = BrowserEngineManager.getInstance().getContext();
      }

      // A new instance has no web view yet, so one is created here; its status reporter passes the
      // engine's debug events on as beacon events.
      if (null == webView) {
         webView = X5CoreEngine.getInstance().getWizard()
               .createWebview(context);
         webView.setStatusReporter(new IX5WebView.DeeplinkStatusReporter() {
            @Override
            public void statDebugEvent(String eventKey, Map<String, String> params) {
               StatManager2.getInstance().reportBeaconEvent(eventKey, params);
            }
         });
      }

      // The over-scroll listener must be in place before any touch reaches the web view, or swipe
      // detection never starts.
      webView.setScrollListener(scrollListener);

      // 数据监听
      BrowserEngineManager.getInstance().getWindowManager().addPageObserver((PageSkinObserver) this);

      // The web view is the first child, so the flipper and native pages added later are drawn
      // above it.
      addView(webView.getView(), new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

      needsRestore = false;
      this.tabHost = tabHost;

      // 添加翻页
      flipperView = new PageFlipperView(context);
      nativePageFactory = new NativePageFactory(this);

      gestureTracker = new GestureTracker(5, 10, 200);
      savedState = new Bundle();

      // 先加入，再做配置操作
      addView(flipperView, new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

      // The flipper stays hidden until a drag or page switch animation shows it.
      flipperView.setVisibility(View.INVISIBLE);
      this.initFlipper();

      // Reports itself as not opaque whenever the container is not hardware accelerated, so views
      // under it are still drawn.
      addressBarBlank = new View(context) {
         @Override
         public boolean isOpaque() {
            if (!WebPageContainer.this.isHardwareAccelerationOn()) {
               return false;
            }

            return super.isOpaque();
         }
      };
      addressBarBlank.setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_adrbar_blank_bgk_normal));
      // The blank is placed at (0, 0) across the full width with the title bar's height.
      AbsoluteLayout.LayoutParams titleParams = new AbsoluteLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            TitleBarController.getInstance().getTitleBarHeight(), 0, 0);
      webView.setEmbTitleView(addressBarBlank, titleParams);

      this.initWebView();

      // With no pending startup intent, mode 1 loads the home page into a hidden web view and mode
      // 2 loads it with the second option; other modes load nothing here.
      if (StartupManager.getInstance().getPendingIntent() == null) {
         if (newTabMode == 1) {
            webView.getView().setVisibility(View.INVISIBLE);
            webView.loadUrl("qb://home?opt=1");
         } else if (newTabMode == 2) {
            webView.loadUrl("qb://home?opt=2");
         }
      }

      addressInputHelper = new FingerSearchRequester(this.getWebView());

      // Only the first container in the process computes these; later ones reuse the static
      // values.
      if (halfScreenWidth < 0) {
         // Compute half screen width and horizontal scroll threshold
         DisplayMetrics metrics = context.getResources().getDisplayMetrics();
         halfScreenWidth = metrics.widthPixels / 2;
         scrollThreshold = Math.max(
               (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollThreshold,
                     metrics),
               (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5));
      }

      if (TitleBarController.getInstance().isTitleBarHidden()) {
         addressBarBlank.setVisibility(View.GONE);
      }

      // The cover layer goes into the tab host, above this container, not into the container
      // itself.
      this.tabHost.addView(new CoverLayer(this, true), new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

      // newTabMode值1时是预加载准备启动首页的情况
      if (newTabMode == 1) {
         // prepareNativePage only records the page and sets pageType; the page's view is added
         // when active() later calls setNativePage for a NATIVE_PAGE.
         prepareNativePage("qb://home", false, -1);
         this.tabHost.onHomePagePreloaded();
      }

      // Kept per instance for the edge drag checks in dispatchTouchEvent.
      touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      htmlEdgeWidth = SkinUtils
            .getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.common_gesture_edge);
      // Native pages treat the whole width as the gesture edge
      nativeEdgeWidth = Integer.MAX_VALUE;

      // Hands the current hide-bottom setting, status bar height and screen size to the web view
      // right away.
      updateFullScreenInfo(
            BrowserSettings.getInstance().isHideBottom(),
            DeviceUtils.getStatusBarHeight(),
            DeviceUtils.getScreenWidth(),
            DeviceUtils.getScreenHeight());
   }

   /**
    * Sets the flipper's mask and a 500 ms animation, registers this container for flip start, flip
    * end and drawable release, and uses the home page view as background when one exists.
    */
   private void initFlipper() {
      flipperView.setMask(SkinUtils
            .getDrawable(com.tencent.mtt.R.drawable.viewflipper_mask));
      flipperView.setDuration(500);
      flipperView.setListener((PageFlipperView.Listener) this);

      if (getHomePageView() != null) {
         flipperView.setBackgroundDrawable(new FlipperBackgroundDrawable(getHomePageView()));
      }
   }

   /**
    * Hardware acceleration is only known once the view is attached, so the prefs store is told
    * here.
    */
   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();

      BrowserEngineManager.getInstance().getPrefsStore().setHardwareAccelerated(isHardwareAccelerationOn());
   }

   /**
    * Leaving the window resets the shared swipe step count used for the swipe guide.
    */
   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      swipeStepCount = 0;
   }

   /**
    * 滚动条显示相关
    * @param webView webview控件
    */
   public static void initScrollbars(IX5WebView webView) {
      // Each skin drawable is wrapped in a ScrollBarDrawable of the skin's scrollbar width; a
      // missing drawable leaves the web view's own bar in place.
      Drawable scrollBarH = SkinUtils
            .getDrawable(com.tencent.mtt.R.drawable.theme_scrollbar_horizontal_fg_normal);
      if (scrollBarH != null) {
         ScrollBarDrawable barDrawable = new ScrollBarDrawable(
               false,
               scrollBarH,
               0,
               SkinUtils
                     .getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.control_scrollbar_width),
               100);
         webView.setHorizontalScrollBarDrawable(barDrawable);
      }

      Drawable scrollBarV = SkinUtils
            .getDrawableByName("uifw_theme_scrollbar_vertical_fg_normal");
      if (scrollBarV != null) {
         ScrollBarDrawable barDrawable = new ScrollBarDrawable(
               true,
               scrollBarV,
               0,
               SkinUtils
                     .getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.control_scrollbar_width),
               100);
         webView.setVerticalScrollBarDrawable(barDrawable);
      }

      // The fast scroller track is set only when the skin has one; setMetaData can remove it again
      // per page.
      Drawable fastScroller = getFastScrollerDrawable();
      if (fastScroller != null) {
         webView.setVerticalTrackDrawable(fastScroller);
      }
      // Scrollbars start fading after 1000 ms without scrolling.
      webView.setScrollBarDefaultDelayBeforeFade(1000);
   }

   public static Drawable getFastScrollerDrawable() {
      return SkinUtils.getDrawableByName("uifw_fast_scroller");
   }

   /**
    * Applies every engine setting to the current web view and installs its clients, download
    * listener and browser client. recreateWebView calls it again, so anything set here is set on a
    * recreated web view too.
    */
   private void initWebView() {
      IX5WebView webView = this.webView;

      // Night mode paints the web view black before content arrives, day mode white.
      if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
         webView.getView().setBackgroundColor(Color.BLACK);
      } else {
         webView.getView().setBackgroundColor(Color.WHITE);
      }

      // 护眼模式
      int eyesShieldValue = BrowserEngineManager.getInstance().getAppConfig().getProtectEyeColor();
      // -1 turns the eye shield off; any other value turns it on with that value as the mode.
      webView.setEyeShieldMode(eyesShieldValue != -1, eyesShieldValue);

      IX5WebSettings settings = webView.getSettings();
      IX5WebSettingsExtension x5Settings = webView.getSettingsExtension();

      // 滚动条显示
      initScrollbars(webView);

      // 控制网页是否显示为夜色
      x5Settings
            .setDayOrNight(!BrowserEngineManager.getInstance().getSettingsStore().isNightMode());
      x5Settings
            .setShouldTrackVisitedLinks(!BrowserEngineManager.getInstance().getAppConfig()
                  .isVisitedLinkTrackingDisabled());

      // App cache, databases and geolocation data live in the app's private directories.
      settings.setAppCachePath(this.getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
      settings.setDatabasePath(this.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
      settings.setGeolocationDatabasePath(this.getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
      settings.setLoadsImagesAutomatically(BrowserEngineManager.getInstance().getUiSettings().isImageLoadEnabled());
      // Password saving is on for every save-password mode except 3.
      settings.setSavePassword(BrowserEngineManager.getInstance().getPrefsStore().getSavePasswordMode() != 3);

      // 设置预取功能
      x5Settings
            .setPreFectch(BrowserEngineManager.getInstance().getPrefsStore().isPreLoad());

      x5Settings.setFitScreen(BrowserEngineManager.getInstance().getPrefsStore().isFitScreen());

      x5Settings.setWapSitePreferred(BrowserEngineManager.getInstance().getPrefsStore().isWapSitePreferred());

      webView.getView().setFocusableInTouchMode(true);

      this.updateUserAgent();

      // 记住上一次放大值
      setRememberScaleValue(BrowserEngineManager.getInstance().getPrefsStore().isRememberScaleEnabled());

      // 添加链接下划线
      x5Settings
            .setEnableUnderLine(BrowserEngineManager.getInstance().getPrefsStore().isUnderLineEnabled());

      // The same configured font size is passed as both arguments; applyTextSize maps only the
      // second one.
      applyTextSize(BrowserEngineManager.getInstance().getAppConfig().getFontSize(),
            BrowserEngineManager.getInstance().getAppConfig().getFontSize());

      // Each extension wraps the client made just before it, so the plain clients must exist
      // first.
      webViewClient = new X5WebViewClient(this);
      webViewClientExtension = new X5WebViewClientExtension(this, webViewClient);
      webChromeClient = new X5WebChromeClient(this);
      webView.setWebChromeClient(webChromeClient);
      this.webChromeClientExtension = new X5WebChromeClientExtension(webChromeClient);
      webView.setWebChromeClientExtension(this.webChromeClientExtension);

      webView.setWebViewClient(webViewClient);
      webView.setWebViewClientExtension(webViewClientExtension);
      webView.setWebBackForwardListClient(new BackForwardListClient(this));

      // The listener's fields are defaults copied into each task built in onDownloadStart;
      // onDownloadVideo copies only showType.
      webView.setDownloadListener(new DownloadListener() {
         String saveName = null;
         String filePath = null;
         String fileName = null;
         String mimeType = null;
         int progressValue = -1;
         int stateValue = 0;
         int retryCount = 0;
         long startTime = 0L;
         int showType = 0;
         String cookie = null;
         String referer = null;

         @Override
         public void onDownloadVideo(String url, long size, int mode) {
            String guessedName = UrlUtils.guessFileName(url, null, null);
            DownloadTaskInfo2 item = new DownloadTaskInfo2();
            String currentWebPageUrl = WebPageContainer.this.webView.getUrl();
            item.title = WebPageContainer.this.webView.getTitle();
            item.pageUrl = currentWebPageUrl;
            item.url = url;
            item.fileName = guessedName;
            item.fileSize = size;
            item.referer = null;
            item.mode = mode;
            item.showType = showType;

            if (null != url
                  && (null == currentWebPageUrl || url.equals(currentWebPageUrl))) {
               item.windowId = WebPageContainer.this.tabHost.getTabId();
            }

            BrowserEngineManager.getInstance().getDownloadManager().createTask(item);
         }

         @Override
         public void onDownloadStart(String url, String method, byte[] postData,
               String userAgent, String contentDisposition, String contentMimeType, long contentLength,
               String refererUrl, String cookies) {
            // No download starts while the multi-window view is on screen.
            if (MultiWindowManager.isShown()) {
               return;
            }

            // 快传
            if (UrlUtils2.isQuickTransferUrl(url)) {
               // Quick transfer links open in the quick transfer flow and create no download task.
               FileUtils2.openQuickTransfer(url, 3);
               return;
            }

            // The name is guessed from the URL, Content-Disposition and mime type, then characters
            // not allowed in paths are fixed.
            String fixFileName = FileUtils.fixIllegalPath(
                  UrlUtils.guessFileName(url, contentDisposition, contentMimeType));

            DownloadTaskInfo2 item = new DownloadTaskInfo2();
            String currentWebPageUrl = WebPageContainer.this.webView.getUrl();

            // Cookies from the engine go in first; a non-null cookie field below would replace
            // them.
            if (!TextUtils.isEmpty(cookies)) {
               item.setCookie(cookies);
            }
            item.url = url;
            item.fileName = fixFileName;
            item.fileSize = contentLength;
            item.referer = refererUrl;
            item.mimeType = contentMimeType;
            item.source = 4;
            item.title = WebPageContainer.this.webView.getTitle();
            item.pageUrl = WebPageContainer.this.webView.getUrl();
            item.saveName = saveName;
            item.showType = showType;
            item.setPath(filePath);
            item.setType(mimeType);
            item.setName(fileName);
            item.setProgress(progressValue);
            item.setState(stateValue);
            if (cookie != null) item.setCookie(cookie);
            if (referer != null) item.refererUrl = referer;
            item.setRetryTime(retryCount);
            item.setStartTime(startTime);

            // A POST download gets flag bit 0x20000 and, when the body is non-empty, carries it
            // decoded with the platform default charset.
            if (!StringUtils.isEmpty(method) && method.equalsIgnoreCase("post")) {
               item.flags |= 0x20000;
               if (postData != null && postData.length > 0) {
                  item.postData = new String(postData);
               }
            }

            item.windowId = Integer.MIN_VALUE;
            item.confirmRequired = true; // the user sees the name and folder first
            // 是否从一个window.open新窗口打开的页面触发的下载？
            if (null != url
                  && (null == currentWebPageUrl || url.equals(currentWebPageUrl))) {
               // When the download URL is the page itself, the opener tab is shown again if it
               // still exists, and this tab is closed when it has nothing to go back to and is not
               // the last window.
               BrowserTabManager dataSource = BrowserEngineManager.getInstance().getWindowManager();
               WebPageView page = dataSource.getWindowById(WebPageContainer.this.tabHost.getTabId());
               // 是否是从其它窗口打开的页面触发的下载？
               if (null != page && -1 != page.getOpenerTabId()
                     && null != dataSource.getWindowById(page.getOpenerTabId())) {
                  dataSource.showWindow(dataSource.getWindowById(page.getOpenerTabId()), true);
               }
               // 新tab没有backwards时关闭该新tab
               if (!WebPageContainer.this.webView.canGoBack() && dataSource.getWindowCount() > 1) {
                  dataSource.closeWindow(WebPageContainer.this.tabHost.getTabId());
               }
            }

            // The task is created after any tab switch or close above.
            BrowserEngineManager.getInstance().getDownloadManager().createTask(item);

            // After the task, the tab's address bar mode and page type are both set to 1 and the
            // tab is told a download started.
            if (WebPageContainer.this.tabHost != null) {
               PageState state = WebPageContainer.this.tabHost.getPageState();
               if (state != null) {
                  com.tencent.mtt.browser.addressbar.AddressBarState addressBar = state.addressBar;
                  if (addressBar != null) {
                     addressBar.setMode((byte) 1);
                  }
                  state.setType((byte) 1);
               }

               WebPageContainer.this.tabHost.onDownloadTriggered(WebPageContainer.this);
            }
         }
      });

      // Engine callbacks for video, finger search, security level, title height and URL overrides.
      webView.setQQBrowserClient(new IX5QQBrowserClient() {
         @Override
         public IH5VideoPlayerManager getH5VideoPlayerManager(Context context) {
            return VideoPlayerManager.getInstance();
         }

         @Override
         public void fingerSearchRequest(String query, int queryLen, String searchWord,
               int flags, int[] nodeInfo, String format, String elementField) {
            // Finger search is passed on only while the helper exists; destroy() sets it to null.
            if (WebPageContainer.this.addressInputHelper != null) {
               WebPageContainer.this.addressInputHelper
                     .searchWithInit(query, queryLen, searchWord, flags, nodeInfo, format,
                           elementField);
            }
         }

         @Override
         public void checkSecurityLevel(String srcGuid, String title, int type) {
         }

         @Override
         public void setSecurityLevel(SecurityLevelBase level) {
            // Updates the stored check info for level.url, or creates one from the level when none
            // exists, and stores it again.
            if (level != null) {
               SecurityCheckInfo checkInfo = BrowserEngineManager.getInstance().getSecurityManager()
                     .getCheckInfo(level.url);
               SecurityCheckInfo secCheckInfo = checkInfo instanceof SecurityCheckInfo ? checkInfo : null;

               if (secCheckInfo == null) {
                  secCheckInfo = new SecurityCheckInfo(level);
               } else {
                  secCheckInfo.update(level);
               }

               BrowserEngineManager.getInstance().getSecurityManager().putCheckInfo(secCheckInfo);
            }
         }

         @Override
         public int getVisbleTitleHeight() {
            // Tells the engine how much of the title bar is visible now.
            return TitleBarController.getInstance().getVisibleTitleHeight();
         }

         @Override
         public boolean shouldOverrideUrlLoading(IX5WebViewBase base, String jumpUrl, boolean isFingerTouch) {
            boolean result = true;
            if (null != jumpUrl && !StringUtils.isEmpty(UrlRouter.normalizeUrl(jumpUrl))
                  && !UrlUtils2.isQbUrl(jumpUrl)
                  && !jumpUrl.toLowerCase().startsWith("faketel:")) {
               if (!UrlUtils2.needsSecurityCheck(jumpUrl)) {
                  BrowserEngineManager.getInstance().getStatsHelper()
                        .openExternalUrl(jumpUrl);
               } else {
                  SecurityManager.checkUrl(base, jumpUrl);
                  result = false;
               }
            }

            return result;
         }
      });

      this.onWebViewRestored();
   }

   /**
    * Rebuilds a web view released by releaseWebView; it does nothing while a web view exists. It
    * differs from the constructor by using the tab host's context, sizing the title blank from the
    * address bar dimension, creating the selection view at once and making the container
    * focusable.
    */
   private void recreateWebView() {
      if (null == webView) {
         Context context = this.tabHost.getContext();
         webView = X5CoreEngine.getInstance().getWizard().createWebview(context);
         webView.setScrollListener(scrollListener);

         // The new web view is appended after the existing children, above the flipper; the
         // flipper calls bringToFront before each animation, so it still covers it.
         addView(webView.getView(), new FrameLayout.LayoutParams(
               LayoutParams.MATCH_PARENT,
               LayoutParams.MATCH_PARENT));

         // 重置地址栏空白区域
         AbsoluteLayout.LayoutParams titleParams = new AbsoluteLayout.LayoutParams(
               LayoutParams.MATCH_PARENT,
               SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.addressbar_height), 0, 0);
         webView.setEmbTitleView(this.addressBarBlank, titleParams);

         // The selection view is attached after initWebView, so it binds to the configured web
         // view.
         selectionView = new SelectionView(context, this, 0);

         addView(selectionView, new FrameLayout.LayoutParams(
               selectionView.getPreferredWidth(), selectionView.getPreferredHeight()));

         this.initWebView();

         selectionView.attach(webView);
         webView.setSelectListener(selectionView);

         this.setFocusable(true);

         addressInputHelper = new FingerSearchRequester(this.getWebView());

         // Normally already computed by the constructor, so this block only runs if no container
         // filled the shared values yet.
         if (halfScreenWidth < 0) {
            // Compute half screen width and horizontal scroll threshold
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            halfScreenWidth = metrics.widthPixels / 2;
            scrollThreshold = Math.max(
                  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollThreshold,
                        metrics),
                  (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5));
         }

         if (TitleBarController.getInstance().isTitleBarHidden()) {
            addressBarBlank.setVisibility(View.GONE);
         }
      }
   }

   @TargetApi(7)
   @Override
   public boolean isOpaque() {
      // Below API 7 the container never claims to be opaque; a fullscreen tab uses the FrameLayout
      // answer.
      final int version = DeviceUtils.getSdkVersion();

      if (version < 7) {
         return false;
      } else if (this.tabHost != null && this.tabHost.isFullScreen()) {
         return super.isOpaque();
      }

      // A visible web view covers the whole container, so nothing behind it needs drawing;
      // otherwise a visible flipper decides.
      if ((this.webView != null) && (VISIBLE == this.webView.getView().getVisibility())) {
         return true;
      }

      if ((this.flipperView != null) && (VISIBLE == this.flipperView.getVisibility())) {
         return this.flipperView.isOpaque();
      }

      return super.isOpaque();
   }

   /**
    * HTML_PAGE shows the web view and hides the native page, NATIVE_PAGE the reverse. NONE changes
    * neither visibility nor pageType.
    */
   public void setPageType(PageType newPageType) {
      switch (newPageType) {
      case HTML_PAGE:
         hideNativePage();
         showWebPage();
         break;
      case NATIVE_PAGE:
         hideWebPage();
         showNativePage();
         break;
      default:
         return;
      }

      this.pageType = newPageType;
   }

   /**
    * Adds |dx| + |dy| to scrollDistance: a drag from (0, 0) to (5, 8) adds 13, which reaches 12
    * and ends over-scroll detection at once. The move is always passed to the tab.
    */
   void trackDrag(int startX, int startY, int endX, int endY) {
      scrollDistance += (Math.abs(endX - startX) + Math.abs(endY - startY));
      if (scrollDistance >= 12
            && dragState == DragState.BF_STATE_DRAG_DETECTING_SCROLL) {
         // Too much dragging on webview, don't detect scroll gesture
         setDragState(DragState.BF_STATE_NONE, null);
      }

      tabHost.onContentScrollChanged(startX, startY, endX, endY);
   }

   /**
    * Central transition of the swipe state machine; calls with the current state are ignored.
    * stateData is an Integer history offset for the animating states and a Drawable[3] of back,
    * current and forward snapshots for BF_STATE_DRAGING; what happens depends on the state being
    * left.
    */
   void setDragState(DragState newState, Object stateData) {
      if (dragState == newState) {
         return;
      }

      // dragState is updated before any action runs, so code called below (such as goBack in
      // resetDragState) already sees the new state.
      final DragState lastState = dragState;
      dragState = newState;
      if ((newState == DragState.BF_STATE_DRAGING_ANIMATING
            || newState == DragState.BF_STATE_PURE_ANIMATING) && null != stateData) {
         int offset = (Integer) stateData;
         animationOffset = offset;
         canSwipeNavigate = (0 != offset) && isHardwareAccelerationOn() && !isQbPageAt(offset);
      }
      // The tab is told a drag began when a drag or a pure animation starts.
      if (newState == DragState.BF_STATE_DRAGING
            || newState == DragState.BF_STATE_PURE_ANIMATING) {
         tabHost.onDragStart();
      }

      switch (lastState) {
      case BF_STATE_NONE:
         if (newState != DragState.BF_STATE_PURE_ANIMATING
               && newState == DragState.BF_STATE_DRAGING && stateData != null) {
            Drawable[] bitmaps = (Drawable[]) stateData;
            startDragAnimation(bitmaps[0], bitmaps[1], bitmaps[2]);
         }
         break;
      // Leaving edge detection acts only while a native drag is still allowed.
      case BF_STATE_DRAG_DETECTING_EDGE:
         if (isNativeDragAllowed()) {
            if (newState == DragState.BF_STATE_DRAGING && stateData != null) {
               Drawable[] bitmaps = (Drawable[]) stateData;
               startDragAnimation(bitmaps[0], bitmaps[1], bitmaps[2]);
            } else if (newState == DragState.BF_STATE_NONE
                  && pendingTouchEvents != null) {
               // Drag detecting failed. Fall back to pass all
               // recorded touch events to our superclass
               for (MotionEvent e : pendingTouchEvents) {
                  // The held events go straight to FrameLayout dispatch, not this class's
                  // dispatchTouchEvent, so they are delivered without being queued again.
                  super.dispatchTouchEvent(e);
                  e.recycle();
               }
               pendingTouchEvents.clear();
               pendingTouchEvents = null;
            }
         }
         break;
      case BF_STATE_DRAG_DETECTING_SCROLL:
         // In scroll detection the events were already passed on while being recorded, so failure
         // only recycles the copies.
         if (newState == DragState.BF_STATE_NONE) {
            // Drag detecting failed.
            clearPendingTouches();
         } else if (newState == DragState.BF_STATE_DRAGING && stateData != null) {
            Drawable[] bitmaps = (Drawable[]) stateData;
            startDragAnimation(bitmaps[0], bitmaps[1], bitmaps[2]);
         }
         break;
      // Leaving a drag for NONE restores the page views, applies queued navigation and tells the
      // tab the drag ended.
      case BF_STATE_DRAGING:
         if (newState == DragState.BF_STATE_DRAGING_ANIMATING) {
            tabHost.onDragStart();
         } else if (newState == DragState.BF_STATE_NONE) {
            animationOffset = 0;
            resetDragState();
            tabHost.onDragEnd();
         }
         break;
      case BF_STATE_DRAGING_ANIMATING:
      case BF_STATE_PURE_ANIMATING:
         if (newState == DragState.BF_STATE_NONE) {
            animationOffset = 0;
            resetDragState();
            tabHost.onDragEnd();
         }
         break;
      default:
         break;
      }
   }

   /**
    * False when there is no web view or no entry at that offset.
    */
   private boolean isQbPageAt(int offset) {
      IX5WebView rwv = this.getWebView();
      if (null == rwv) {
         return false;
      }

      return isQbUrl(rwv.getHistoryItem(offset));
   }

   /**
    * Asks every cacheable drawable in the flipper to cache itself now; startPageSwitchAnimation
    * calls it before hiding the web view.
    */
   private void cacheFlipperDrawables() {
      Drawable[] bitmaps = this.flipperView.getDrawables();
      if (bitmaps == null) {
         return;
      }

      for (Drawable bitmap : bitmaps) {
         if (bitmap instanceof CachableDrawable) {
            ((CachableDrawable) bitmap).doCacheNow();
         }
      }
   }

   private boolean isAnimating() {
      return dragState == DragState.BF_STATE_PURE_ANIMATING
            || dragState == DragState.BF_STATE_DRAGING_ANIMATING;
   }

   /**
    * Plays a back or forward animation started by a button; returns false, so the caller navigates
    * without animation, when a snapshot is missing or an animation already runs.
    */
   private boolean startPageSwitchAnimation(final int offset, Drawable current,
         Drawable next) {
      if (current == null || next == null || isAnimating()) {
         return false;
      }

      // The state is set first so canSwipeNavigate is computed for this offset before the flip
      // starts.
      setDragState(DragState.BF_STATE_PURE_ANIMATING, Integer.valueOf(offset));

      int currentIndex = 0;
      int adjacentIndex = 0;
      Drawable[] bitmaps = new Drawable[2];

      // Going back puts the previous page left and starts on the current one: offset -1 gives
      // [next, current], currentIndex 1, animating to 0. Going forward gives [current, next],
      // starting at 0 and animating to 1.
      if (offset < 0) {
         bitmaps[0] = next;
         bitmaps[1] = current;
         currentIndex = 1;
      } else {
         bitmaps[0] = current;
         bitmaps[1] = next;
         adjacentIndex = 1;
      }

      this.flipperView.clear();
      this.flipperView.setDraggable(false);
      this.flipperView.setDrawables(bitmaps, currentIndex);
      this.flipperView.setVisibility(View.VISIBLE);
      this.flipperView.bringToFront();

      // Drawables cache before the web view and native page are hidden, then the flipper animates
      // to the neighbour.
      cacheFlipperDrawables();
      webView.getView().setVisibility(View.INVISIBLE);
      this.hideNativePage();

      this.flipperView.animateTo(adjacentIndex);

      updateAnimationBackground();

      return true;
   }

   /**
    * While the tool bar shows, the flipper draws it as an overlay so it stays above the animated
    * pages.
    */
   public void updateAnimationBackground() {
      if (TitleBarController.getInstance().isToolBarShowing()) {
         flipperView.setOverlayView(TitleBarController.getInstance().getToolBarView());
      } else {
         flipperView.setOverlayView((View) null);
      }
   }

   /**
    * Called when a drag or animation returns to NONE: shows the right page view, hides the
    * flipper, relayouts the home page on the next message, applies queued navigation, replays held
    * touches and gives focus to the web view.
    */
   private void resetDragState() {
      if (this.hasNativePage()) {
         showNativePage();
         hideWebPage();
      } else {
         showWebPage();
      }
      flipperView.setVisibility(View.GONE);
      flipperView.setDraggable(false);
      post(new Runnable() {
         @Override
         public void run() {
            HomePageView homepageView = getHomePageView();
            if (homepageView != null) {
               homepageView.requestLayout();
               homepageView.postInvalidate();
            }
         }
      });

      // Only one step is taken in the net direction; the count is zeroed first so the goBack or
      // goForward below does not find it again.
      int navCount = pendingNavigation;
      pendingNavigation = 0;
      if (navCount > 0) {
         goForward();
      } else if (navCount < 0) {
         goBack(false);
      }

      replayPendingTouches();
      if (webView != null) {
         webView.getView().requestFocus();
      }
   }

   private Drawable[] captureSnapshots(int[] offsets) {
      int snapshotCount = offsets.length;
      Drawable[] snapshots = new Drawable[snapshotCount];
      int bkgColor = BrowserEngineManager.getInstance().getSettingsStore().getPageBackgroundColor();
      boolean isFullscreen = isFullscreen();
      String currentTitle = null;

      for (int i = 0; i < snapshotCount; i++) {
         Drawable snapshot = null;
         // Offset 0 is drawn from the native page if one shows, else from the live web view, whose
         // title is kept for the bitmap format choice below.
         if (0 == offsets[i]) {
            if (hasNativePage()) {
               Picture p = nativePage.snapshotVisible(this.getWidth(), this.getHeight(),
                     PageController.ZoomPolicy.RESPECT_WIDTH, 2);
               snapshot = new PictureDrawable(p);
            } else {
               snapshot = webView.snapshot(0, !isFullscreen);
               currentTitle = webView.getTitle();
            }
         } else {
            IX5WebHistoryItem item = null;

            // Offset -1 is looked up only when going back is possible; other offsets are always
            // looked up.
            if (offsets[i] != -1 || canGoBack()) {
               item = webView.getHistoryItem(offsets[i]);
            }

            if (item != null) {
               currentTitle = item.getTitle();
            }

            // A forward step with no history entry can still be drawn from the pre-read page's
            // base layer; the picture is kept only if something was drawn.
            if (item == null && offsets[i] == 1 && webView.canGoForward()) {
               Picture p = new Picture();
               Canvas c = p.beginRecording(getWidth(), getHeight());
               boolean drawn = webView.drawPreReadBaseLayer(c, false);
               p.endRecording();
               if (drawn) {
                  snapshot = new PictureDrawable(p);
               }
            } else if (isQbUrl(item)) {
               final PageController controller = this.nativePageFactory.obtainPage(item
                     .getUrl(), offsets[i], item.getId());
               if (controller != null) {
                  // A native page view with zero width or height has not been laid out, so the
                  // page background color stands in for it.
                  if (controller instanceof View && (0 == ((View) controller).getWidth())
                        || (0 == ((View) controller).getHeight())) {
                     snapshot = new ColorDrawable(bkgColor);
                  } else {
                     Picture p = controller.snapshotVisible(this.getWidth(), this.getHeight(),
                           PageController.ZoomPolicy.RESPECT_WIDTH, 2);
                     snapshot = new PictureDrawable(p);
                  }
               }
            } else if (isFileUrl(item)) {
               // No page controller for file page, treat it as nothing.
            } else if (item != null && item.canDrawBaseLayer()) {
               snapshot = new HistoryItemDrawable(item, this.getWidth(), this.getHeight(), isFullscreen);
            }
         }

         // Color drawables are used as they are; other snapshots are wrapped in a native bitmap
         // over the page background color.
         if (snapshot instanceof ColorDrawable) {
            snapshots[i] = snapshot;
         } else if (snapshot != null) {
            // ARGB_8888 is used only when the last title read equals the
            // snapshot_rgb8888_mtnet_text skin string, otherwise RGB_565; the title carries over
            // from an earlier offset when this one had no history item.
            if (null != currentTitle
                  && currentTitle.equals(SkinUtils.getString2(com.tencent.mtt.intl.R.string.snapshot_rgb8888_mtnet_text))) {
               snapshots[i] = webView.wrapDrawableWithNativeBitmap(snapshot,
                     bkgColor, Bitmap.Config.ARGB_8888);
            } else {
               snapshots[i] = webView.wrapDrawableWithNativeBitmap(snapshot,
                     bkgColor, Bitmap.Config.RGB_565);
            }
         } else {
            snapshots[i] = null;
         }
      }

      return snapshots;
   }

   private static boolean isQbUrl(IX5WebHistoryItem historyItem) {
      if (null != historyItem) {
         String url = historyItem.getUrl();
         if (null != url) {
            return url.toLowerCase().startsWith("qb://");
         }
      }

      return false;
   }

   private static boolean isFileUrl(IX5WebHistoryItem historyItem) {
      if (null != historyItem) {
         String url = historyItem.getUrl();
         if (null != url) {
            return url.toLowerCase().startsWith("file://");
         }
      }

      return false;
   }

   /**
    * Starts a finger drag with the current page in the middle. A missing neighbour is replaced by
    * the current drawable when navigation that way is possible, so the user can still drag toward
    * it: back null with canGoBack true and no forward gives [cur, cur] with currentIndex 1. A null
    * current drawable ends the drag.
    */
   private void startDragAnimation(Drawable backBitmap, Drawable curBitmap,
         Drawable fwdBitmap) {
      if (curBitmap == null) {
         setDragState(DragState.BF_STATE_NONE, null);
         return;
      }

      if (null == this.getWebView()) {
         return;
      }

      ArrayList<Drawable> bitmaps = new ArrayList<Drawable>(3);
      if (null != backBitmap) {
         bitmaps.add(backBitmap);
      } else if (canGoBack()) {
         bitmaps.add(curBitmap);
      }

      bitmaps.add(curBitmap);
      int currentIndex = bitmaps.size() - 1;

      if (null != fwdBitmap) {
         bitmaps.add(fwdBitmap);
      } else if (this.getWebView().canGoForward()) {
         bitmaps.add(curBitmap);
      }

      Drawable[] bitmapArray = new Drawable[bitmaps.size()];
      bitmaps.toArray(bitmapArray);

      flipperView.clear();
      scrollOffset = 0;
      // The flipper starts with the gesture's speed, and the tracker is reset for the next
      // gesture.
      flipperView.setStartOffset((int) gestureTracker.velocity);
      gestureTracker.reset();
      flipperView.setDraggable(true);
      flipperView.setDrawables(bitmapArray, currentIndex);
      flipperView.setVisibility(View.VISIBLE);
      flipperView.bringToFront();

      hideNativePage();
      flipperView.setTracking(true);
      // Held touches are replayed now that the state is BF_STATE_DRAGING, so they reach the
      // flipper through onInterceptTouchEvent and onTouchEvent.
      replayPendingTouches();
      updateAnimationBackground();
   }

   /**
    * Hardware acceleration needs Honeycomb or later and an accelerated view.
    */
   boolean isHardwareAccelerationOn() {
      return (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
            && isHardwareAccelerated();
   }

   /**
    * Turns the flip direction into a history step: from 1 to 2 gives 1, from 1 to 0 gives -1. A
    * finger drag becomes BF_STATE_DRAGING_ANIMATING, and when canSwipeNavigate is set the
    * navigation starts at once.
    */
   @Override
   public void onFlipStart(final int fromIndex, final int toIndex) {
      int delta = 0;
      if (fromIndex < toIndex) {
         delta = 1;
      } else if (fromIndex > toIndex) {
         delta = -1;
      }

      if (dragState == DragState.BF_STATE_DRAGING) {
         setDragState(DragState.BF_STATE_DRAGING_ANIMATING, Integer.valueOf(delta));
      }

      if (delta != 0 && canSwipeNavigate) {
         goBackOrForward(delta);
      }
   }

   /**
    * A flip back to the same index changes nothing. Otherwise either the early navigation already
    * happened, or it happens now (backward only when going back is possible), and the delayed
    * reset is posted.
    */
   @Override
   public void onFlipEnd(final int fromIndex, final int toIndex) {
      if (toIndex == fromIndex) {
         return;
      }

      int adjustIndex = (fromIndex < toIndex) ? 1 : -1;
      if (canSwipeNavigate) {
         // The drag ends here only when cancelDelayedReset already ran since goBackOrForward;
         // otherwise that reset ends it.
         if (this.backSwipeDone) {
            setDragState(DragState.BF_STATE_NONE, null);
         }
      } else if (adjustIndex != -1 || canGoBack()) {
         goBackOrForward(adjustIndex);
      }

      if (null == delayedResetTask) {
         delayedResetTask = new Runnable() {
            @Override
            public void run() {
               cancelDelayedReset();
            }
         };
      }

      // The reset runs after 2 seconds unless loadNativePage runs it sooner through
      // cancelDelayedReset.
      this.postDelayed(delayedResetTask, 2000L);
   }

   /**
    * Destroys each released drawable that can be destroyed and is not destroyed yet.
    */
   @Override
   public void onDrawablesReleased(Drawable[] bitmaps) {
      for (Drawable bitmap : bitmaps) {
         if ((bitmap instanceof DestroyableDrawable)
               && !((DestroyableDrawable) bitmap).isDestroyed()) {
            ((DestroyableDrawable) bitmap).destroy();
         }
      }
   }

   /**
    * Updates the address bar state to the target history entry before the engine navigates, and
    * turns off auto-play of the next video. A qb:// entry shows its native page again as it was
    * kept (incremental, no reload); another entry hides the native page and shows the web view.
    */
   private void goBackOrForward(int offset) {
      IX5WebView rwv = this.getWebView();
      if (null == rwv) {
         return;
      }

      // The target entry's state is written first, so the address bar shows the destination during
      // the animation.
      applyHistoryItem(offset);

      // Cleared so onFlipEnd waits for the next cancelDelayedReset before ending the drag.
      this.backSwipeDone = false;
      IX5WebHistoryItem item = rwv.getHistoryItem(offset);
      if (item != null) {
         // Going forward asks for native page mode 0, going back for mode 1.
         loadNativePage(item.getUrl(), true, (offset > 0) ? 0 : 1, item.getId());
      }

      if (FindInPageDialog.getInstance() != null) {
         FindInPageDialog.getInstance().hide();
      }
      // The engine navigates after the native page for the target is in place.
      rwv.goBackOrForward(offset);
      if (getWebView() != null) {
         getWebView().setAutoPlayNextVideo(null, false);
      }
   }

   private void applyHistoryItem(int offset) {
      IX5WebView rwv = this.getWebView();
      if (null == rwv) {
         return;
      }

      IX5WebHistoryItem item = rwv.getHistoryItem(offset);
      if (item == null) {
         return;
      }

      PageController page = this.nativePageFactory.obtainPage(item.getUrl(),
            (offset > 0) ? 0 : 1, item.getId());

      PageState state = tabHost.getPageState();
      if (page != null && page.isHomePage()) {
         state.setType((byte) 1);
         state.title = "";
         state.url = "qb://home";
         state.securityLevel = null;
         state.iconId = -1;
      } else {
         state.title = "";
         if (StringUtils.isEmpty(item.getTitle())) {
            state.title = item.getUrl();
         } else {
            state.title = item.getTitle();
         }

         state.url = item.getUrl();
         state.securityLevel = BrowserEngineManager.getInstance().getSecurityManager()
               .getSecurityLevel(item.getUrl());
         state.iconId = -1;
      }
      state.applyTo(tabHost);
   }

   /**
    * Replays the held events through this class's dispatchTouchEvent, so the current drag state
    * decides where each goes; each copy is recycled after dispatch.
    */
   private void replayPendingTouches() {
      if (pendingTouchEvents == null) {
         return;
      }

      ArrayList<MotionEvent> events = pendingTouchEvents;
      // Clear the queue first so the replayed events are not queued again.
      pendingTouchEvents = null;
      for (MotionEvent e : events) {
         dispatchTouchEvent(e);
         e.recycle();
      }
      events.clear();
   }

   /**
    * Cancels the posted reset and ends the drag, except during early swipe navigation while the
    * flipper still animates. backSwipeDone tells a later onFlipEnd that it may end the drag
    * itself.
    */
   public void cancelDelayedReset() {
      removeCallbacks(delayedResetTask);
      if (canSwipeNavigate) {
         if (!flipperView.isAnimating()) {
            setDragState(DragState.BF_STATE_NONE, null);
         }
      } else {
         setDragState(DragState.BF_STATE_NONE, null);
      }

      backSwipeDone = true;
   }

   /**
    * Stores a copy of the event while recording; returns false when not recording, or after an
    * OutOfMemoryError, which also drops the whole recording.
    */
   private boolean queueTouchEvent(MotionEvent event) {
      if (pendingTouchEvents != null) {
         try {
            pendingTouchEvents.add(MotionEvent.obtain(event));
            return true;
         } catch (OutOfMemoryError e) {
            clearPendingTouches();
         }
      }

      return false;
   }

   /**
    * Records touches while a swipe might start and decides whether each event reaches the
    * children. It returns true for events it holds back.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      boolean result = false;
      int actionType = event.getAction() & MotionEvent.ACTION_MASK;
      int x = (int) event.getX();
      int y = (int) event.getY();
      boolean animating = isAnimating();
      // During an animation no touch reaches the web view or native page.
      boolean propagateTouch = !animating;

      // New gesture detection starts only from NONE, scroll detection or an animation.
      if (dragState == DragState.BF_STATE_NONE
            || dragState == DragState.BF_STATE_DRAG_DETECTING_SCROLL
            || animating) {
         if (actionType == MotionEvent.ACTION_DOWN) {
            // Each ACTION_DOWN starts a fresh recording and resets the distance and the gesture
            // tracker.
            clearPendingTouches();
            pendingTouchEvents = new ArrayList<MotionEvent>();
            scrollDistance = 0;
            gestureTracker.reset();

            if (isNativeDragAllowed()) {
               // On a native page the edge width is Integer.MAX_VALUE, so x < edgeWidth always
               // holds: a down anywhere starts edge detection if a back swipe may start, else the
               // right-side test (x > width minus MAX_VALUE) also holds and forward decides. Over
               // a web page only the htmlEdgeWidth strips count.
               final int edgeWidth = getEdgeWidth();

               // Touch down on the edge
               if ((x < edgeWidth && canStartSwipe(-1, canGoBackOrForward(-1)))
                     || (x > getWidth() - edgeWidth && canStartSwipe(1, canGoBackOrForward(1)))) {
                  setDragState(DragState.BF_STATE_DRAG_DETECTING_EDGE, null);
                  queueTouchEvent(event);
                  propagateTouch = false;
               } else if (!hasNativePage() && queueTouchEvent(event)) {
                  gestureTracker.addMovement(event);
                  setDragState(DragState.BF_STATE_DRAG_DETECTING_SCROLL, null);
               } else {
                  clearPendingTouches();
               }
            } else if (queueTouchEvent(event) && !hasNativePage() && !animating) {
               gestureTracker.addMovement(event);
               setDragState(DragState.BF_STATE_DRAG_DETECTING_SCROLL, null);
            }
         } else {
            if (queueTouchEvent(event)) {
               gestureTracker.addMovement(event);
            } else {
               setDragState(DragState.BF_STATE_NONE, null);
            }
         }
      }

      // Lifting or cancelling ends scroll detection, which drops the recording.
      if (dragState == DragState.BF_STATE_DRAG_DETECTING_SCROLL
            && (actionType == MotionEvent.ACTION_CANCEL || actionType == MotionEvent.ACTION_UP)) {
         setDragState(DragState.BF_STATE_NONE, null);
      }

      // Handle edge drag gesture.
      if (isNativeDragAllowed() && dragState == DragState.BF_STATE_DRAG_DETECTING_EDGE) {
         // Edge detection needs the recorded down event as the start point.
         if (pendingTouchEvents != null && !pendingTouchEvents.isEmpty()) {
            switch (actionType) {
            case MotionEvent.ACTION_DOWN:
               break;

            case MotionEvent.ACTION_MOVE:
               if (!queueTouchEvent(event)) {
                  setDragState(DragState.BF_STATE_NONE, null);
               } else {
                  int startX = (int) pendingTouchEvents.get(0).getX();
                  // With touchSlop 16 and a down at (10, 300), a move to (40, 305) has dy 5 and dx
                  // 30, so a drag starts; a move to the right (x > startX) is a back step (-1).
                  // More vertical movement than the slop ends detection.
                  if (Math.abs(y - (int) pendingTouchEvents.get(0).getY()) > touchSlop) {
                     setDragState(DragState.BF_STATE_NONE, null);
                  } else if (Math.abs(x - startX) > touchSlop
                        && !navigateByStep(x > startX ? -1 : 1)) {
                     setDragState(DragState.BF_STATE_NONE, null);
                  }
               }
               // Moves during edge detection are held back from the children.
               propagateTouch = false;
               break;

            default:
               // The event is queued, then ending the state replays the whole recording, this
               // event included, to FrameLayout; it is passed on here only if queueing failed.
               propagateTouch = !queueTouchEvent(event);
               setDragState(DragState.BF_STATE_NONE, null);
               break;
            }
         } else {
            setDragState(DragState.BF_STATE_NONE, null);
         }
      }

      // The find-in-page dialog is told the touch height for its layout.
      if (null != FindInPageDialog.getInstance()) {
         FindInPageDialog.getInstance().onLayoutChanged(event.getY());
      }

      try {
         // An exception from the children is swallowed; held-back events still return true.
         result = propagateTouch ? super.dispatchTouchEvent(event) : true;
      } catch (Exception e) {
         if (!propagateTouch) {
            result = true;
         }
      }

      return result;
   }

   private boolean canGoBackOrForward(int deltaStep) {
      return (null != webView && webView.canGoBackOrForward(deltaStep));
   }

   /**
    * Touches that reach the container itself go to the flipper.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      return this.flipperView.dispatchTouchEvent(event);
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      boolean result;

      if (dragState == DragState.BF_STATE_DRAGING && flipperView.isDragging()) {
         result = true;
         // Canceling WebView Long-press detector
         webView.cancelLongPress();

         // While the flipper is being dragged, the container takes the events and sends the web
         // view a cancelled copy so it stops its own press and scroll handling.
         MotionEvent motionEvent = MotionEvent.obtain(event);
         motionEvent.setAction(MotionEvent.ACTION_CANCEL);
         webView.getView().dispatchTouchEvent(motionEvent);
         motionEvent.recycle();
      } else {
         result = super.onInterceptTouchEvent(event);
      }

      return result;
   }

   /**
    * WebView reports over-scroll. When a threshold is reached and the
    * gesture is mostly horizontal, switch forwards or backwards.
    */
   void forwardScroll(int deltaX, int deltaY, boolean touchDown) {
      // Counts only during scroll detection, outside text selection, for touch input and before
      // the drag distance reached 12.
      if (dragState == DragState.BF_STATE_DRAG_DETECTING_SCROLL
            && !isPageActive()
            && touchDown
            && scrollDistance < 12) {
         scrollOffset += deltaX;
         gestureTracker.compute(true, true);
         // With scrollThreshold 24, reports of -10, -10 and -10 sum to -30; if the tracker's angle
         // is below 45.0 a back step (-1) is taken and the sum restarts.
         if (Math.abs(scrollOffset) > scrollThreshold
               && gestureTracker.angle < 45.0) {
            navigateByStep((scrollOffset < 0) ? -1 : 1);
            scrollOffset = 0;
         }
      }
   }

   /**
    * Native pages use the whole width as edge, web pages the skin's edge width.
    */
   private int getEdgeWidth() {
      return hasNativePage() ? nativeEdgeWidth : htmlEdgeWidth;
   }

   /**
    * Turns a swipe step into a drag when one is allowed. For a native page, scroll detection only
    * counts the step toward the swipe guide, while edge detection captures snapshots at -1, 0 and
    * 1, starts the drag and reports the user behavior "HH11" (back) or "HH12" (forward). For a web
    * page with swipe enabled the drag starts; otherwise the step is counted and the guide shows
    * when the count reaches exactly 2 or -2. Returns true only when a drag started.
    */
   private boolean navigateByStep(int step) {
      int[] offsets;
      boolean result = false;

      if (isNativeDragAllowed()) {
         if (dragState == DragState.BF_STATE_DRAG_DETECTING_SCROLL) {
            swipeStepCount += step;
            if (Math.abs(swipeStepCount) == 2) {
               BrowserEngineManager.getInstance().getWindowManager().showSwipeGuide();
            }
            setDragState(DragState.BF_STATE_NONE, null);
         } else if (dragState == DragState.BF_STATE_DRAG_DETECTING_EDGE) {
            offsets = new int[] { -1, 0, 1 };
            Drawable[] snapshots = captureSnapshots(offsets);
            setDragState(DragState.BF_STATE_DRAGING, snapshots);
            StatManager2.getInstance().reportUserBehavior(new StringBuilder().append("H").append(
                  (step < 0) ? "H11" : "H12").toString());
            result = true;
         }
      } else if (BrowserEngineManager.getInstance().getGestureManager().isSwipeEnabled()) {
         offsets = new int[] { -1, 0, 1 };
         Drawable[] snapshots = captureSnapshots(offsets);
         setDragState(DragState.BF_STATE_DRAGING, snapshots);
         result = true;
      } else {
         swipeStepCount += step;
         setDragState(DragState.BF_STATE_NONE, null);
         if (Math.abs(swipeStepCount) == 2) {
            BrowserEngineManager.getInstance().getWindowManager().showSwipeGuide();
         }
      }

      return result;
   }

   /** The tab shows the page's title once it comes (its url until then, see onPageStarted). */
   public void onReceivedTitle(String title) {
      tabHost.onPageStarted(this, title);
   }

   /**
    * Any value of 100 or more ends the load: with sendUpdate the tab is told the page loaded,
    * without it loading is stopped unless the tab is fullscreen. The address bar always gets the
    * raw value.
    */
   public void updateProgress(int progress, boolean sendUpdate) {
      loadProgress = progress;
      if (progress >= 100) {
         loadProgress = 0;
         if (sendUpdate) {
            tabHost.onPageLoaded(getPageController(), getUrl());
         } else if (!tabHost.isFullScreen()) {
            this.finishStopLoading();
         }
      }
      tabHost.getPageState().addressBar.setProgress(progress, sendUpdate);
   }

   public boolean hasNativePage() {
      return nativePage != null;
   }

   private void showNativePage() {
      if (this.nativePage != null) {
         ((View) this.nativePage).setVisibility(View.VISIBLE);
      }
   }

   private void hideNativePage() {
      if (this.nativePage != null) {
         ((View) this.nativePage).setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Showing the web view also activates it, hiding it deactivates it; native pages only change
    * visibility here.
    */
   private void showWebPage() {
      if (this.webView != null) {
         this.webView.getView().setVisibility(View.VISIBLE);
         this.webView.active();
      }
   }

   private void hideWebPage() {
      if (this.webView != null) {
         this.webView.getView().setVisibility(View.INVISIBLE);
         this.webView.deactive();
      }
   }

   /**
    * Makes page the shown native page. While resumed the old page is deactivated and removed and
    * the new view is (re)attached full size and activated; passing the current page again
    * re-attaches it on top. While not resumed only the reference is kept, and active() attaches it
    * later.
    */
   public void setNativePage(PageController page, boolean incremental) {
      if (FindInPageDialog.getInstance() != null) {
         FindInPageDialog.getInstance().hide();
      }

      tabHost.onContentScrollChanged(0, 0, 0, 0);

      Bitmap snapShot;
      boolean needFadingin;
      if (this.isResumed) {
         if (this.nativePage != null && this.nativePage != page) {
            if (!incremental) {
               // A non-incremental switch away from the start page fades out a screenshot of the
               // tab container; a switch to the start page from a page that keeps a last snapshot
               // fades out that snapshot instead.
               if (this.nativePage instanceof StartPage) {
                  snapShot = BrowserEngineManager.getInstance().getWindowManager().getTabContainer()
                        .captureScreenshot(false, DeviceUtils.isLandscape());
                  needFadingin = true;
               } else {
                  snapShot = null;
                  needFadingin = false;
               }

               if (this.nativePage instanceof ILastSnapShot && page instanceof StartPage) {
                  snapShot = ((ILastSnapShot) this.nativePage).getLastSnapShot();
                  needFadingin = true;
               }
            } else {
               needFadingin = false;
               snapShot = null;
            }
            this.nativePage.deactive();
            removeView((View) this.nativePage);
         } else {
            needFadingin = false;
            snapShot = null;
         }
         // No fade while a finger drag animation runs, since the flipper already shows the change.
         if (this.dragState == DragState.BF_STATE_DRAGING_ANIMATING) {
            needFadingin = false;
         }
         this.nativePage = page;
         if (page != null) {
            View view = (View) page;
            // A page view can only have one parent, so it is removed from any earlier one first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
               parent.removeView(view);
            }
            addView(view, new FrameLayout.LayoutParams(
                  LayoutParams.MATCH_PARENT,
                  LayoutParams.MATCH_PARENT));
            page.active();
         }
      } else {
         needFadingin = false;
         snapShot = null;
      }
      this.nativePage = page;

      // Any text selection on the old page ends before the switch.
      if (this.isPageActive()) {
         exitSelection();
      }

      this.setPageType(PageType.NATIVE_PAGE);

      // The home page view repaints on the next message, after the layout change.
      post(new Runnable() {
         @Override
         public void run() {
            HomePageView dataView = getHomePageView();
            if (dataView != null) {
               dataView.postInvalidate();
            }
         }
      });

      // The fade overlay goes from fully visible to invisible over 250 ms; it is removed through
      // the handler because a view should not be removed from inside its own animation callback.
      if (this.nativePage instanceof ILastSnapShot && needFadingin && snapShot != null) {
         final ImageView iview = new ImageView(BrowserEngineManager.getInstance().getContext());
         iview.setScaleType(ImageView.ScaleType.MATRIX);
         iview.setLayoutParams(new FrameLayout.LayoutParams(
               LayoutParams.MATCH_PARENT,
               LayoutParams.MATCH_PARENT));
         iview.setImageBitmap(snapShot);
         addView(iview, new FrameLayout.LayoutParams(
               LayoutParams.MATCH_PARENT,
               LayoutParams.MATCH_PARENT));

         AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
         alphaAnimation.setDuration(250L);
         iview.startAnimation(alphaAnimation);
         alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               uiHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     removeView(iview);
                  }
               });
            }
         });
      }

      if (this.nativePage instanceof StartPage && needFadingin && snapShot != null) {
         final ImageView iview = new ImageView(BrowserEngineManager.getInstance().getContext());
         iview.setLayoutParams(new FrameLayout.LayoutParams(
               LayoutParams.MATCH_PARENT,
               LayoutParams.MATCH_PARENT));
         iview.setImageBitmap(snapShot);
         iview.setScaleType(ImageView.ScaleType.FIT_XY);

         addView(iview, new FrameLayout.LayoutParams(
               LayoutParams.MATCH_PARENT,
               LayoutParams.MATCH_PARENT));

         AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
         alphaAnimation.setDuration(250L);
         alphaAnimation.setFillAfter(true);
         iview.startAnimation(alphaAnimation);
         alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               uiHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     removeView(iview);
                  }
               });
            }
         });
      }

      // The title bar is shown with or without its title area to match the blank strip's
      // visibility.
      if (addressBarBlank.getVisibility() == View.VISIBLE) {
         TitleBarController.getInstance().showPageWithTitle(this.nativePage);
      } else {
         TitleBarController.getInstance().showPageWithoutTitle(this.nativePage);
      }
   }

   /**
    * Drops the native page and shows the web view. The page is deactivated only when the container
    * is resumed, and its view is hidden, not removed.
    */
   public void showHtmlPage() {
      if (FindInPageDialog.getInstance() != null) {
         FindInPageDialog.getInstance().hide();
      }

      if (this.nativePage != null) {
         if (isResumed) {
            this.nativePage.deactive();
         }
         this.hideNativePage();
         this.nativePage = null;

         // Switching away from a native page marks the recovery state dirty, except while a tab is
         // being restored.
         if (!restoringState) {
            AbnormalRecoveryManager.getInstance().setStateDirty(true);
         }
         // Reporting the web view's current scroll position syncs the tab's bars with the page now
         // shown.
         tabHost.onContentScrollChanged(webView.getScrollX(), webView.getScrollY(), webView.getScrollX(),
               webView.getScrollY());
      }

      this.setPageType(PageType.HTML_PAGE);
   }

   public void loadNativePage(String url, boolean incremental, int newTabMode, int referType) {
      if (incremental) {
         animationOffset = 0;
      }

      if (url != null) {
         if (!savedState.isEmpty()) {
            if (url.startsWith("qb://")) {
               // Use the saved qb page url instead of the requested one.
               String qbUrl = savedState.getString("currentUrl");
               if (qbUrl != null) {
                  url = qbUrl;
               }
            }

            savedState.clear();
         }

         if (url.startsWith("qb://")) {
            PageController qbPage = this.nativePageFactory
                  .obtainPage(url, newTabMode, referType);

            if (qbPage != null) {
               if (qbPage != this.nativePage) {
                  String currentUrl = qbPage.getUrl();

                  // The page loads the URL unless this is an incremental switch to a page that
                  // already has a URL.
                  if (!incremental || currentUrl == null || currentUrl.length() <= 0) {
                     qbPage.loadUrl(url);
                  }

                  this.setNativePage(qbPage, incremental);
                  // The tab (its bars) shows the native page's address, as a web page's start does.
                  tabHost.onPageStartedWithIcon(qbPage, url, null);

                  // During an animation the flipper is brought back above the newly added page
                  // view.
                  if (this.isAnimating()) {
                     flipperView.bringToFront();
                     this.requestLayout();
                     this.invalidate();
                  }
               }
               // Any page switch ends a pending drag reset now instead of after the 2 second
               // delay.
               cancelDelayedReset();
            }
         } else {
            showHtmlPage();
         }

         // The memory cache entry keyed by this container is dropped after each native page load.
         String key = MemoryCache.getKey(toString());
         BrowserEngineManager.getInstance().getMemoryCache().remove(key);
      }
   }

   public void prepareNativePage(String url, boolean incremental, int referType) {
      if (null != url && url.startsWith("qb://")) {
         PageController qbPage = nativePageFactory.obtainPage(url, -1, referType);
         if (qbPage != null) {
            if (qbPage != nativePage) {
               nativePage = qbPage;
               if (!incremental) {
                  qbPage.loadUrl(url);
               }
            }
            pageType = PageType.NATIVE_PAGE;
         }
      } else {
         if (hasNativePage()) {
            nativePage = null;
         }
         pageType = PageType.HTML_PAGE;
      }
   }

   public void selfTest() {
   }

   @Override
   public boolean canGoBack() {
      return canGoBackWithAccess(false);
   }

   /**
    * The native page's own history is checked first. For tabs opened from a special source the
    * first entry does not count unless includingAccess is set: with history [A, B] at B,
    * canGoBackOrForward(-1) is true but (-2) is false, so canGoBack() is false while goBack(true)
    * may still go back.
    */
   public boolean canGoBackWithAccess(boolean includingAccess) {
      if (nativePage != null && nativePage.canGoBack()) {
         return true;
      }

      IX5WebView rwv = this.getWebView();
      if (null != rwv) {
         if (BootIntentUtils.isSpecialSource(this.tabHost.getOpenType())) {
            return includingAccess ? rwv.canGoBackOrForward(-1) : rwv.canGoBackOrForward(-2);
         }

         return rwv.canGoBack();
      }

      return false;
   }

   @Override
   public boolean canGoForward() {
      if (nativePage != null && nativePage.canGoForward()) {
         return true;
      }

      IX5WebView rwv = this.getWebView();
      return (null != rwv) && rwv.canGoForward();
   }

   public boolean isPreReadCanGoForward() {
      IX5WebView rwv = this.getWebView();
      return (null != rwv) ? rwv.isPreReadCanGoForward() : false;
   }

   /**
    * The home page view is the window manager's tab container.
    */
   static HomePageView getHomePageView() {
      return BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
   }

   /**
    * Fullscreen means the screen mode controller reports no system bars.
    */
   public boolean isFullscreen() {
      BrowserEngineManager.getInstance().getScreenModeController();
      return !ScreenModeController.hasSystemBars((Window) null);
   }

   /**
    * A finished page load ends any download progress display.
    */
   public void onProgressFinished(String url) {
      updateDownloadState(false);
   }

   /**
    * doUpdate resets the chrome client extension. During abnormal recovery the download display
    * ends and restoringState is set.
    */
   public void onStopLoading(boolean doUpdate) {
      if (doUpdate) {
         this.webChromeClientExtension.reset();
      }

      if (AbnormalRecoveryManager.getInstance().isRecovering()) {
         this.updateDownloadState(false);
         restoringState = true;
      }
   }

   /**
    * Tries in order: the native page's own history, leaving text selection on a system back,
    * leaving plugin fullscreen, queueing the step during an animation, and finally history
    * navigation. Two back presses during an animation leave pendingNavigation at -2, and
    * resetDragState then goes back once.
    */
   @Override
   public void goBack(boolean fromSystem) {
      IX5WebView rwv = this.getWebView();
      if (rwv == null) {
         return;
      }

      if ((nativePage != null) && nativePage.canGoBack()) {
         nativePage.goBack(false);
      } else if (rwv.isSelectionMode() && fromSystem) {
         // H5 text selection mode
         if (webView != null) {
            webView.setBackFromSystem();
         }
         this.exitSelection();
      } else if (rwv.isPluginFullScreen()) {
         rwv.exitPluginFullScreen();
      } else if (this.isAnimating()) {
         --pendingNavigation;
      } else if (this.canGoBackWithAccess(fromSystem)) {
         if (this.isPageActive()) {
            exitSelection();
         }

         clearPendingTouches();

         // Offsets {0, -1} give the current page's snapshot first and the previous page's second,
         // as startPageSwitchAnimation expects.
         int[] offsets = new int[] { 0, -1 };
         if (!isPlainNavigation(offsets)) {
            goBackOrForward(-1);
         } else {
            Drawable[] snapshots = captureSnapshots(offsets);
            if (!startPageSwitchAnimation(-1, snapshots[0], snapshots[1])) {
               goBackOrForward(-1);
            }
         }
      }
   }

   private boolean isPlainNavigation(int[] indexes) {
      if ((BrowserEngineManager.getInstance().getScreenModeController().getRestrictionFlags(null) & 2) != 0) {
         return false;
      }

      // traverse the history entries given as offset pair
      for (int index : indexes) {
         IX5WebHistoryItem item = this.getWebView().getHistoryItem(index);
         if (isQbUrl(item)) {
            // The native page mode follows the direction: {0, -1} (back) asks for mode 1, {0, 1}
            // for mode 0.
            final PageController controller = this.nativePageFactory.obtainPage(item.getUrl(),
                  (indexes[0] > indexes[1]) ? 1 : 0, item.getId());
            if (controller != null && !controller.isFunctionEnabled(11)) {
               return false;
            }
         } else if (0 != index && isFileUrl(item)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Recycles every recorded copy and stops recording.
    */
   private void clearPendingTouches() {
      if (pendingTouchEvents != null) {
         for (MotionEvent e : pendingTouchEvents) {
            e.recycle();
         }

         pendingTouchEvents = null;
      }
   }

   /**
    * Mirrors goBack without the selection and plugin fullscreen checks; during an animation each
    * call adds 1 to pendingNavigation.
    */
   @Override
   public void goForward() {
      if (nativePage != null && nativePage.canGoForward()) {
         nativePage.goForward();
      } else if (isAnimating()) {
         ++pendingNavigation;
      } else if (canGoForward()) {
         if (isPageActive()) {
            exitSelection();
         }

         clearPendingTouches();

         int[] offsets = new int[] { 0, 1 };
         if (!isPlainNavigation(offsets)) {
            goBackOrForward(1);
         } else {
            Drawable[] snapshots = captureSnapshots(offsets);
            if (!startPageSwitchAnimation(1, snapshots[0], snapshots[1])) {
               goBackOrForward(1);
            }
         }
      }
   }

   /**
    * Brings the page back on screen. The web view is restored first so later steps see a live one,
    * and isResumed is set before setNativePage because that method only attaches views while
    * resumed.
    */
   @Override
   public void active() {
      if (isDestroyed) {
         return;
      }

      this.restoreWebViewIfNeeded();

      if (pendingReload) {
         onSkinChanged();
         pendingReload = false;
      }

      isResumed = true;

      switch (pageType) {
      case HTML_PAGE:
         showWebPage();
         // Video detected while the page was hidden is shown again.
         webViewClient.showDetectedVideo();
         hideNativePage();
         break;
      case NATIVE_PAGE:
         if (this.nativePage != null) {
            this.setNativePage(nativePage, false);
         }

         hideWebPage();
         break;
      default:
         break;
      }

      // Settings that may have changed while hidden are applied again.
      reloadSettings();

      if (addressInputHelper != null) {
         addressInputHelper.refresh();
      }
   }

   /**
    * Hides the page shown and cancels pending finger searches; the web view is deactivated by
    * hideWebPage.
    */
   @Override
   public void deactive() {
      if (isDestroyed) {
         return;
      }

      isResumed = false;

      switch (pageType) {
      case HTML_PAGE:
         hideWebPage();
         break;
      case NATIVE_PAGE:
         if (nativePage != null) {
            nativePage.deactive();
            hideNativePage();
         }
         break;
      default:
         break;
      }

      if (addressInputHelper != null) {
         addressInputHelper.cancel();
      }
   }

   public boolean isPageResumed() {
      return this.isResumed;
   }

   /**
    * Pauses the native page, then the web view and its timers.
    */
   @Override
   public void pause() {
      if (nativePage != null) {
         nativePage.pause();
      }

      IX5WebView rwv = this.getWebView();
      if (null != rwv) {
         rwv.onPause();
         rwv.pauseTimers();
      }
   }

   /**
    * Resumes both pages, restores the home page view if needed and hands the last meta parameters
    * to the tab again.
    */
   @Override
   public void resume() {
      if (nativePage != null) {
         nativePage.resume();
      }

      IX5WebView rwv = this.getWebView();
      if (null != rwv) {
         rwv.onResume();
         rwv.resumeTimers();
      }

      // 避免resume时无法恢复回Homepage
      restoreHomePage();

      if (tabHost != null) {
         tabHost.onRequestHeaders(this, customParams);
      }
   }

   public void restoreHomePage() {
      String url = getUrl();
      // 没有webview记录,也不存在nativepage的情况下才需要进行如下判断
      if (!canGoBack() && nativePage == null && !TextUtils.isEmpty(url) && url.startsWith("qb://home")) {
         HomePageView homePageView = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
         if (homePageView != null) {
            if (!homePageView.hasHomeView()) {
               homePageView.ensureHomeView();
            }
            setNativePage(homePageView.getHomeView(), false);
         }
      }
   }

   /**
    * Back is swallowed while an animation runs, since the step would be lost.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK
            && isAnimating()) {
         return true;
      }

      return super.onKeyDown(keyCode, event);
   }

   /**
    * Tears down in order: address bar listener, finger search helper, native pages, page helper,
    * observer, web view, flipper drawables. The memory cache entry is removed unless
    * AppShutManager reports a delay of 2.
    */
   @Override
   public void destroy() {
      AddressBarView addressBar = BrowserWindowManager.getInstance().getAddressBarView();
      if (addressBar != null) {
         addressBar.setListener((AddressBarListener) null);
      }

      if (addressInputHelper != null) {
         addressInputHelper.cancel();
         addressInputHelper = null;
      }

      nativePage = null;
      pageType = PageType.NONE;
      nativePageFactory.clear();

      if (pageHelper != null) {
         pageHelper.release();
      }

      BrowserEngineManager.getInstance().getWindowManager().removePageObserver(this);

      if (webView != null) {
         removeView(webView.getView());

         webView.destroy();
         webView = null;
      }

      flipperView.clear();

      if (AppShutManager.getDelayMs() != 2) {
         String key = MemoryCache.getKey(toString());
         BrowserEngineManager.getInstance().getMemoryCache().remove(key);
      }

      isDestroyed = true;
   }

   @Override
   public String getTitle() {
      if (nativePage != null) {
         return nativePage.getTitle();
      }

      // While the web view is released, the title saved by releaseWebView answers.
      if (needsRestore) {
         return savedState != null ? savedState.getString("currentTitle") : "";
      }
      IX5WebView rwv = this.getWebView();
      return (null != rwv) ? rwv.getTitle() : "";
   }

   @Override
   public String getUrl() {
      if (nativePage != null) {
         return nativePage.getUrl();
      }

      // Without a web view the URL is the empty string.
      IX5WebView rwv = this.getWebView();
      return (null != rwv) ? rwv.getUrl() : "";
   }

   @Override
   public String getRealUrl() {
      if (nativePage != null) {
         return nativePage.getRealUrl();
      }

      IX5WebView rwv = this.getWebView();
      return (null != rwv) ? rwv.getUrl() : "";
   }

   public void pauseAudio() {
      if (getWebView() != null) {
         getWebView().pauseAudio();
      }
   }

   public void playAudio() {
      if (getWebView() != null) {
         getWebView().playAudio();
      }
   }

   @Override
   public void loadUrl(String url) {
      loadUrlWithType(url, (byte) -1);
   }

   public void loadUrlWithType(String url, byte requestReferer) {
      loadUrlWithOptions(url, requestReferer, null);
   }

   /**
    * Hides find-in-page and turns off auto-play of the next video for any URL not starting with
    * "javascript", then drops the load during an animation, when the interceptor asks, or without
    * a web view or URL.
    */
   public void loadUrlWithOptions(String url, byte requestReferer, Bundle options) {
      if (FindInPageDialog.getInstance() != null) {
         FindInPageDialog.getInstance().hide();
      }

      if (getWebView() != null && url != null && !url.startsWith("javascript")) {
         getWebView().setAutoPlayNextVideo(null, false);
      }

      if (this.isAnimating()) {
         return;
      }

      if (this.loadInterceptor != null && this.loadInterceptor.shouldIntercept()) {
         return;
      }

      if (null == this.getWebView() || null == url) {
         return;
      }

      if (options != null) {
         options.getInt("opentype");
      }

      BrowserEngineManager.getInstance().getWindowManager().getTabContainer();

      doLoadUrl(url, requestReferer);
   }

   /**
    * Sends the URL to the right place by scheme. requestType -1 means no referer header; any other
    * value adds a Q-Refer header with the refer id, or "000000" when that id is empty.
    */
   public void doLoadUrl(String url, byte requestType) {
      if (this.isAnimating()) {
         return;
      }

      if (null == this.getWebView() || null == url) {
         return;
      }

      // The page that shows now is asked for its selection: a qb:// load attaches the native page first.
      boolean selecting = isPageActive();
      // The last load info is reset and the new request type kept.
      this.lastUrl = null;
      this.lastLoadType = -1;
      this.loadType = requestType;
      this.restoringState = false;

      // http and https loads go to the web view, after any native page is dropped.
      if (url.startsWith("http")) {
         isHttpLoad = true;

         if (hasNativePage()) {
            this.showHtmlPage();
         }

         if (this.getWebView() == null) {
            return;
         }

         if (requestType != -1) {
            HashMap<String, String> additionalHeaders = new HashMap<String, String>();
            String referer = null;
            if (requestType != -1) {
               referer = StatManager.getInstance().getReferId(requestType);
            }
            additionalHeaders.put("Q-Refer",
                  StringUtils.isEmpty(referer) ? "000000" : referer);
            this.getWebView().loadUrl(url, additionalHeaders);
         } else {
            this.getWebView().loadUrl(url);
         }
      } else if (url.startsWith("qb://")) {
         if (requestType != -1) {
            StatManager.getInstance().getReferId(requestType);
         }

         if (null != nativePage
               && url.equalsIgnoreCase(nativePage.getUrl())) {

            if (!nativePage.isHomePage()) {
               BrowserEngineManager.getInstance().getWindowManager().setLoadingAnimation(2);
            }

            nativePage.reload();
         } else {
            BrowserEngineManager.getInstance().getWindowManager().setLoadingAnimation(2);

            if (this.getWebView() == null) {
               return;
            }

            String currentUrl = getUrl();

            if (nativePage == null && url.startsWith("qb://home") && !TextUtils.isEmpty(currentUrl)
                  && currentUrl.startsWith("qb://home")) {
               restoreHomePage();
            } else {
               // The web view keeps an entry for the native page, which the container shows.
               this.getWebView().loadUrl(url);
               // The native page is built for the same URL with a non-incremental load.
               loadNativePage(url, false, -1, requestType);
            }
         }

         if (getHomePageView() != null) {
            getHomePageView().postInvalidate();
         }
      } else {
         // Any other scheme also goes to the web view, with the loading animation.
         if (hasNativePage()) {
            this.showHtmlPage();
         }

         BrowserEngineManager.getInstance().getWindowManager().setLoadingAnimation(2);

         if (this.getWebView() == null) {
            return;
         }
         this.getWebView().loadUrl(url);
      }

      // A selection that was active before the load is ended after it.
      if (selecting) {
         exitSelection();
      }
   }

   public void loadData(String data, String mimeType, String encoding) {
      IX5WebView rwv = getWebView();
      if (null != rwv) {
         rwv.loadData(data, mimeType, encoding);
      }
   }

   /**
    * Native pages scroll themselves; the web view pages down by the container's height and ignores
    * top.
    */
   @Override
   public boolean pageDown(boolean top) {
      if (nativePage != null) {
         return nativePage.pageDown(top);
      } else {
         IX5WebView rwv = this.getWebView();
         if (null != rwv) {
            return rwv.pageDown(false, this.getHeight());
         }
         return false;
      }
   }

   @Override
   public boolean pageUp(boolean top) {
      if (nativePage != null) {
         return nativePage.pageUp(top);
      } else {
         IX5WebView rwv = this.getWebView();
         if (null != rwv) {
            return rwv.pageUp(false, this.getHeight());
         }
         return false;
      }
   }

   /**
    * Ends text selection first, reloads whichever page shows, turns off auto-play of the next
    * video and ends any download display.
    */
   @Override
   public void reload() {
      if (this.isPageActive()) {
         this.exitSelection();
      }

      if (nativePage != null) {
         nativePage.reload();
      } else {
         IX5WebView rwv = this.getWebView();
         if (null == rwv) {
            return;
         }
         rwv.reload();
      }

      if (getWebView() != null) {
         getWebView().setAutoPlayNextVideo(null, false);
      }

      updateDownloadState(false);
   }

   @Override
   public void stopLoading() {
      IX5WebView rwv = this.getWebView();
      if (null != rwv) {
         rwv.stopLoading();
         this.finishStopLoading();
      }

      if (nativePage != null) {
         nativePage.stopLoading();
      }
   }

   /**
    * The URL is read before onStopLoading resets the chrome client extension.
    */
   private void finishStopLoading() {
      tabHost.onStopLoading();
      String url = this.getUrl();
      this.onStopLoading(true);
      onLoadStopped(url);
   }

   /**
    * Posts the buffer's bytes as the request body through the web view.
    */
   public void postUrl(String url, IPostDataBuf postData) {
      this.getWebView().postUrl(url, postData.toByteArray());
   }

   public ListBoxController getListBoxController() {
      return contextMenuHelper;
   }

   /**
    * Shows a single choice list on the main activity; the controller is bound to the web view of
    * its first use.
    */
   public void showListBox(String[] options, int[] types, int[] ids, int checkedIndex) {
      if (contextMenuHelper == null) {
         contextMenuHelper = new ListBoxController(webView);
      }

      contextMenuHelper.showSingleChoice(FunctionWindowManager.getInstance().getMainActivity(), options,
            types, ids, checkedIndex);
   }

   public void showMultiListBox(String[] options, int[] types, int[] ids, int[] checkedIndexes) {
      if (contextMenuHelper == null) {
         contextMenuHelper = new ListBoxController(webView);
      }

      contextMenuHelper.showMultiChoice(FunctionWindowManager.getInstance().getMainActivity(), options,
            types, ids, checkedIndexes);
   }

   public void dismissListBox() {
      if (contextMenuHelper != null) {
         contextMenuHelper.dismiss();
      }
   }

   /**
    * The chosen clipboard item is pasted into the focused field.
    */
   public void showClipboard() {
      ClipboardWindow.OnItemSelectListener listener = new ClipboardWindow.OnItemSelectListener() {
         @Override
         public void onItemSelected(String str) {
            pasteText((CharSequence) str);
         }
      };

      BrowserEngineManager.getInstance().getMemoryCache().showClipboard(listener, true);
   }

   /**
    * Opens a long text editor seeded with the focused field's text; every change is written back
    * at once through replaceAllInputText.
    */
   public void showLongTextEditor(final boolean editable) {
      LongTextEditDialog.LongTextEditCallback cb = new LongTextEditDialog.LongTextEditCallback() {
         @Override
         public void onTextChanged(CharSequence text) {
            replaceAllInputText(text);
         }

         @Override
         public String getInitText() {
            return getFocusCandidateText();
         }

         @Override
         public boolean isEditable() {
            return editable;
         }

         @Override
         public boolean isPassword() {
            return false;
         }

         @Override
         public boolean showClearButton() {
            return true;
         }

         @Override
         public String getTag() {
            return MemoryCache.getKey(toString());
         }

         @Override
         public int getIconId() {
            return -1;
         }

         @Override
         public int getInputType() {
            return -1;
         }
      };

      LongTextEditDialog dialog = new LongTextEditDialog(getContext()); dialog.setCallback(cb); dialog.show();
   }

   /**
    * Hides the selection view and ends selection on a native page.
    */
   @Override
   public void exitSelection() {
      if (selectionView != null) {
         selectionView.hide();
      }

      if (hasNativePage()) {
         nativePage.exitSelection();
      }
   }

   /**
    * Both listeners clear the web view's text field long-press state when a dialog closes.
    */
   public DialogInterface.OnCancelListener getCancelListener() {
      return new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            if (getWebView() != null) {
               getWebView().clearTextFieldLongPressStatus();
            }
         }
      };
   }

   public DialogInterface.OnDismissListener getDismissListener() {
      return new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            if (getWebView() != null) {
               getWebView().clearTextFieldLongPressStatus();
            }
         }
      };
   }

   /**
    * Applies the image loading setting to the web view and to a native page other than the start
    * page, then repaints.
    */
   @Override
   public void onImageSettingChanged() {
      final boolean loadImages = BrowserEngineManager.getInstance().getUiSettings().isImageLoadEnabled();

      IX5WebView rwv = this.getWebView();
      if (null != rwv) {
         rwv.getSettings().setLoadsImagesAutomatically(loadImages);
      }

      if (null != nativePage && !(nativePage instanceof StartPage)) {
         nativePage.onImageSettingChanged();
      }

      invalidate();
   }

   @Override
   public void onEyeShieldChanged() {
   }

   /**
    * -1 turns the eye shield off, other values turn it on with that mode; the factory gets the
    * mode too.
    */
   @Override
   public void setEyeShieldMode(int mode) {
      IX5WebView rwv = this.getWebView();
      if (null != rwv) {
         if (-1 == mode) {
            rwv.setEyeShieldMode(false, mode);
         } else {
            rwv.setEyeShieldMode(true, mode);
         }
      }

      // native的处理方案
      if (null != nativePage && !(nativePage instanceof StartPage)) {
         nativePage.onEyeShieldChanged();
      }

      if (nativePageFactory != null) {
         nativePageFactory.setEyeShieldMode(mode);
      }
   }

   @Override
   public void setPrefetchEnabled(boolean enabled) {
      if (getWebView() != null) {
         getWebView().getSettingsExtension().setPreFectch(enabled);
      }
   }

   @Override
   public void setWapSitePreferred(boolean mobile) {
      if (getWebView() != null) {
         getWebView().getSettingsExtension().setWapSitePreferred(mobile);
      }
   }

   @Override
   public void setSavePassword(boolean enabled) {
      if (getWebView() != null) {
         getWebView().getSettings().setSavePassword(enabled);
      }
   }

   public void setRememberScaleValue(boolean remember) {
      if (getWebView() != null) {
         getWebView().getSettingsExtension().setRememberScaleValue(remember);
      }
   }

   public void setEnableUnderLine(boolean underLine) {
      if (getWebView() != null) {
         getWebView().getSettingsExtension().setEnableUnderLine(underLine);
      }
   }

   /**
    * A toast warns when a dynamic font change is asked for but the engine cannot change fonts; the
    * size is applied anyway.
    */
   @Override
   public void setFontSize(boolean isZoomDynFontSize, int zoomIndex, int textSizeIndex) {
      if (isZoomDynFontSize && getWebView() != null && !getWebView().isEnableSetFont()) {
         ToastUtils.show(SkinUtils.getString2(com.tencent.mtt.intl.R.string.x5_cannot_support_change_font_size), Toast.LENGTH_SHORT);
      }
      applyTextSize(zoomIndex, textSizeIndex);
   }

   /**
    * Maps textSizeIndex 0 to SMALLER, 2 to LARGER and 3 to LARGEST; 1 and any other value give
    * NORMAL.
    */
   private void applyTextSize(int zoomIndex, int textSizeIndex) {
      if (getWebView() != null) {
         IX5WebSettings webSettings = getWebView().getSettings();
         IX5WebSettings.TextSize textSize = IX5WebSettings.TextSize.NORMAL;
         switch (textSizeIndex) {
         case 0:
            textSize = IX5WebSettings.TextSize.SMALLER;
            break;
         case 2:
            textSize = IX5WebSettings.TextSize.LARGER;
            break;
         case 3:
            textSize = IX5WebSettings.TextSize.LARGEST;
            break;
         default:
            break;
         }
         webSettings.setTextSize(textSize);
      }
   }

   /**
    * Creates the selection view once per web view and binds it; releaseWebView drops it, and
    * recreateWebView builds a new one.
    */
   public void ensureSelectionView() {
      if (selectionView == null) {
         selectionView = new SelectionView(tabHost.getContext(), this, 0);
         addView(selectionView, new FrameLayout.LayoutParams(
               selectionView.getPreferredWidth(), selectionView.getPreferredHeight()));
         selectionView.attach(webView);
         webView.setSelectListener(selectionView);
      }
   }

   public void enterSelectionMode(boolean requestTitle) {
      if (getWebView() != null) {
         ensureSelectionView();
         selectionView.prepare();
         getWebView().enterSelectionMode(requestTitle);
      }
   }

   @Override
   public void updateUserAgent() {
      if (getWebView() != null) {
         getWebView().getSettings().setUserAgent(UserAgentUtils.getUserAgent());
      }
   }

   /**
    * Reports whether text selection is in progress: the native page's selection mode, or the web
    * view's selection mode or a selection status of 1.
    */
   public boolean isPageActive() {
      if (hasNativePage()) {
         return nativePage.isSelectionMode();
      }
      return getWebView() != null && (getWebView().isSelectionMode()
            || getWebView().seletionStatus() == 1);
   }

   public void pasteText(CharSequence paste) {
      if (getWebView() != null) {
         getWebView().pasteText(paste);
      }
   }

   public void showSelection(IX5WebViewBase.HitTestResult hitTestResult) {
      this.ensureSelectionView();
      if (selectionView != null) {
         selectionView.show(hitTestResult);
      }
   }

   public SelectionView getSelectionView() {
      return selectionView;
   }

   /**
    * Answers per function id. Id 1 needs a non-empty URL the shortcut checker accepts; ids 2, 3,
    * 5, 7, 9 and 10 are always on for web pages; id 4 is off when restriction flag bit 2 or 8 is
    * set (flags 0x8 give false); id 6 is off while the video player plays and when no page exists;
    * id 8 is off for native pages; id 11 is always on; unknown ids are off. A native page decides
    * ids 1 to 7, 9 and 10 itself, except that playing video turns off id 6 first.
    */
   @Override
   public boolean isFunctionEnabled(int id) {
      boolean result = true;
      switch (id) {
      case 1: {
         if (nativePage != null) {
            result = nativePage.isFunctionEnabled(id);
            break;
         }
         String url = getUrl();
         if (!StringUtils.isEmpty(url) && ShortcutChecker.canAddToDesktop(url)) {
            break;
         }
         result = false;
         break;
      }
      case 2:
      case 3:
      case 5:
      case 7:
      case 9:
      case 10:
         if (nativePage != null) {
            result = nativePage.isFunctionEnabled(id);
         }
         break;
      case 4: {
         if (hasNativePage()) {
            result = nativePage.isFunctionEnabled(id);
            break;
         }
         int limitations = BrowserEngineManager.getInstance().getScreenModeController().getRestrictionFlags(null);
         if ((limitations & 2) == 0 && (limitations & 8) == 0) {
            break;
         }
         result = false;
         break;
      }
      case 6:
         if (VideoPlayerManager.isCreated() && VideoPlayerManager.getInstance().isPlaying()) {
            result = false;
            break;
         }
         if (nativePage != null) {
            result = nativePage.isFunctionEnabled(id);
            break;
         }
         if (pageType == PageType.NONE) {
            result = false;
         }
         break;
      case 8:
         if (hasNativePage()) {
            result = false;
         }
         break;
      case 11:
         break;
      default:
         result = false;
         break;
      }

      return result;
   }

   public IX5WebView getWebView() {
      return webView;
   }

   /**
    * Lets the page's active video follow whether this window is shown (a window opened over it,
    * such as the image viewer, hides it).
    */
   public void updateVideoState() {
      com.tencent.mtt.video.export.IH5VideoProxy proxy = webView != null ? webView.getActiveVideoProxy() : null;
      if (proxy != null) {
         if (isShown()) {
            proxy.active();
         } else {
            proxy.deactive();
         }
      }
   }

   @Override
   public boolean isHomePage() {
      return (nativePage != null) && nativePage.isHomePage();
   }

   /**
    * Held touches belong to the old page, so they are dropped.
    */
   public void onPageStarted(String url) {
      clearPendingTouches();
      tabHost.onPageStarted(this, url);
   }

   public void onLoadStopped(String url) {
   }

   /**
    * A "x5-fast-scroller" key, matched case-insensitively, whose value is exactly "disable"
    * removes the fast scroller; the first such key decides. The parameters go to the tab and are
    * kept for resume.
    */
   public void setMetaData(HashMap<String, String> params) {
      boolean disableFastScroller = false;

      // Fast scroller is disabled?
      if (null != params) {
         for (Map.Entry<String, String> entry : params.entrySet()) {
            if ("x5-fast-scroller".equalsIgnoreCase(entry.getKey())) {
               disableFastScroller = "disable".equals(entry.getValue());
               break;
            }
         }
      }

      if (null != webView) {
         webView.setVerticalTrackDrawable(disableFastScroller ? null : getFastScrollerDrawable());
      }

      tabHost.onRequestHeaders(this, params);
      this.customParams = params;
   }

   public void sendResumeMsg(String src, String dest, String resumeMsg, Message resume) {
      if (getWebView() != null) {
         getWebView().sendResumeMsg(src, dest, resumeMsg, resume);
      }
   }

   public void sendRememberMsg(String src, String dest, String rememberMsg, Message remember) {
      if (getWebView() != null) {
         getWebView().sendRememberMsg(src, dest, rememberMsg, remember);
      }
   }

   /**
    * The blank strip follows the title bar, and native pages are told too.
    */
   @Override
   public void onTitleBarHidden() {
      this.addressBarBlank.setVisibility(View.GONE);

      this.nativePageFactory.onTitleBarHidden();
   }

   @Override
   public void onTitleBarShown() {
      this.addressBarBlank.setVisibility(View.VISIBLE);

      this.nativePageFactory.onTitleBarShown();
   }

   /**
    * Reapplies meta data and text size; fit-screen is changed, and the engine told, only when it
    * differs from the stored preference.
    */
   public void reloadSettings() {
      IX5WebView rwv = this.getWebView();
      if (null == rwv) {
         return;
      }

      rwv.reloadCustomMetaData();

      BrowserPrefs prefs = BrowserEngineManager.getInstance().getPrefsStore();

      this.setFontSize(false, BrowserEngineManager.getInstance().getAppConfig().getZoomIndex(),
            BrowserEngineManager.getInstance().getAppConfig().getFontSize());

      boolean allowTransformation = prefs.isFitScreen();
      if (rwv.getSettingsExtension().isFitScreen() != allowTransformation) {
         rwv.getSettingsExtension().setFitScreen(allowTransformation);
         rwv.onPageTransFormationSettingChanged(allowTransformation);
      }
   }

   /**
    * Native pages build their own share info. Web pages share title and URL, as type 3 with their
    * video times when the page has videos, else type 0.
    */
   @Override
   public ShareInfo2 getShareInfo() {
      ShareInfo2 shareInfo;

      if (null != nativePage) {
         shareInfo = nativePage.getShareInfo();
      } else {
         shareInfo = new ShareInfo2();
         shareInfo.setTitle(getTitle()).setUrl(getUrl());

         ArrayList<H5VideoTime> videoSrcs = null;
         if (null != webView) {
            videoSrcs = webView.getAllVideoTime();
         }

         if ((null != videoSrcs) && videoSrcs.size() > 0) {
            shareInfo.setShareType(3);
            shareInfo.setVideoTimes(videoSrcs);
            shareInfo.setPlayerName(VideoPlayerManager.getInstance().getShareSource());
            shareInfo.setPlayerTitle(VideoPlayerManager.getInstance().getShareSource());
         } else {
            shareInfo.setShareType(0);
         }
      }

      return shareInfo;
   }

   /**
    * 获取可编辑的文本
    */
   public String getFocusCandidateText() {
      return (getWebView() != null) ? getWebView().getFocusCandidateText() : "";
   }

   public void replaceAllInputText(CharSequence string) {
      if (getWebView() != null && string != null) {
         getWebView().replaceAllInputText(string.toString());
      }
   }

   /**
    * lowMemoryMode only frees web view memory; otherwise the whole web view is released and
    * rebuilt on the next active().
    */
   @Override
   public void onLowMemory(boolean lowMemoryMode) {
      IX5WebView rwv = this.getWebView();
      if (null != rwv) {
         if (lowMemoryMode) {
            rwv.freeMemory();
         } else {
            releaseWebView();
         }
      }
   }

   /**
    * Trimming is done only while the UI is hidden.
    */
   @Override
   public void onTrimMemory(boolean uiHidden, int level) {
      IX5WebView rwv = this.getWebView();
      if (null != rwv && uiHidden) {
         rwv.trimMemory(level);
      }
   }

   @Override
   public void onClearCache(boolean clearCache) {
      if (clearCache) {
         final IX5WebView rwv = this.getWebView();
         if (null != rwv) {
            rwv.pruneMemoryCache();
         }
      }
   }

   /**
    * Needs a live web view. The history, title and real URL are saved before the web view is
    * destroyed, because getRealUrl still reads it; the title view, selection view and web view are
    * then removed and the references cleared.
    */
   private void releaseWebView() {
      final IX5WebView webView = this.getWebView();
      savedState.clear();
      webView.saveState(savedState);
      savedState.putString("currentTitle", webView.getTitle());
      savedState.putString("currentUrl", getRealUrl());

      this.webView.setEmbTitleView(null, null);

      this.removeView(selectionView);
      selectionView = null;
      this.removeView(this.webView.getView());

      if (pageHelper != null) {
         pageHelper.release();
      }

      this.webView.destroy();
      this.webView = null;
      contextMenuHelper = null;

      needsRestore = true;
   }

   public Point getSinglePressPoint() {
      return getWebView() != null ? getWebView().getSinglePressPoint() : null;
   }

   /**
    * The flag is cleared first, then the web view is recreated (only if it was released) and the
    * saved history restored into it; savedState stays until the next loadNativePage clears it.
    */
   public void restoreWebViewIfNeeded() {
      if (needsRestore) {
         needsRestore = false;
         recreateWebView();

         savedState.getString("currentUrl");
         getWebView().restoreState(savedState);
         this.onWebViewRestored();
      }
   }

   /**
    * Reapplies skin colors and drawables to the selection view, scrollbar, flipper mask, web view
    * background, day or night setting, native pages and title blank; nothing happens without a web
    * view.
    */
   public void applySkin(int reason) {
      if (getWebView() != null) {
         if (selectionView != null) {
            selectionView.onSkinChanged();
            selectionView.invalidate();
         }
         webView.setVerticalTrackDrawable(getFastScrollerDrawable());
         if (flipperView != null) {
            flipperView.setMask(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.viewflipper_mask));
         }
         if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
            getWebView().getView().setBackgroundColor(Color.BLACK);
         } else {
            getWebView().getView().setBackgroundColor(Color.WHITE);
         }
         getWebView().getSettingsExtension().setDayOrNight(
               !BrowserEngineManager.getInstance().getSettingsStore().isNightMode());
         nativePageFactory.onSkinChanged(nativePage);
         getWebView().invalidateContent();
         addressBarBlank.setBackgroundColor(SkinUtils
               .getColor(com.tencent.mtt.R.color.theme_adrbar_blank_bgk_normal));
      }
   }

   @Override
   public void onSkinChanged() {
      this.applySkin(0);
      this.pendingReload = false;
   }

   /**
    * Shows a credentials dialog only while resumed and the main activity exists; a hidden tab
    * cancels the request at once. Accepted credentials are also stored in the web view for the
    * host and realm.
    */
   public void showHttpAuthDialog(HttpAuthHandler handler, final String host, final String realm,
         String note, String username, String password, int id) {
      if (this.isPageResumed()) {
         this.pendingAuthHandler = handler;

         String caption = String.format(SkinUtils
               .getString2(com.tencent.mtt.intl.R.string.http_auth_title), realm);
         QbActivityBase activity = FunctionWindowManager.getInstance().getMainActivity();
         if (activity != null) {
            authDialog = new AuthDialog(activity);
            authDialog.configure(caption, username, password, new AuthDialog.Callback() {
               @Override
               public void onConfirm(String userName, String userPassword) {
                  if (pendingAuthHandler != null) {
                     pendingAuthHandler.proceed(userName, userPassword);
                     if (getWebView() != null) {
                        getWebView().setHttpAuthUsernamePassword(host,
                              realm, userName, userPassword);
                     }
                     pendingAuthHandler = null;
                     authDialog = null;
                  }
               }

               @Override
               public void onCancel() {
                  if (pendingAuthHandler != null) {
                     pendingAuthHandler.cancel();
                     pendingAuthHandler = null;
                     authDialog = null;
                  }
               }
            });

            authDialog.show();
         }
      } else {
         handler.cancel();
      }
   }

   public PageController getNativePage() {
      return this.nativePage;
   }

   /**
    * Starts a swipe from a button or gesture on a web page when swiping is on and no native drag
    * applies. Back passes {previous, current, null} and forward {null, current, next};
    * startDragAnimation fills the empty side with the current drawable when navigation there is
    * possible.
    */
   public boolean startSwipeAnimation(boolean back) {
      boolean result = false;
      if (!isNativeDragAllowed() && BrowserEngineManager.getInstance().getGestureManager().isSwipeEnabled()) {
         int[] offsets = new int[2];
         Drawable[] snapshots;

         if (back && canGoBack() && canStartSwipe(-1, canGoBack())) {
            offsets[0] = -1;
            offsets[1] = 0;
            snapshots = captureSnapshots(offsets);
            setDragState(DragState.BF_STATE_DRAGING,
                  new Drawable[] { snapshots[0], snapshots[1], null });
            result = true;
         } else if (!back && canGoForward() && canStartSwipe(1, canGoForward())) {
            offsets[0] = 0;
            offsets[1] = 1;
            snapshots = captureSnapshots(offsets);
            setDragState(DragState.BF_STATE_DRAGING,
                  new Drawable[] { null, snapshots[0], snapshots[1] });
            result = true;
         }
      }

      return result;
   }

   /**
    * Both sizes read the web view directly, so a web view must exist.
    */
   public int getContentViewHeight() {
      return this.webView.getView().getHeight();
   }

   public int getContentViewWidth() {
      return this.webView.getView().getWidth();
   }

   /**
    * The message shows the total size with the precision from getSizePrecision. isProgressActive
    * is set before updateDownloadState(true) so the download flag reaches the tab.
    */
   public void startDownloadProgress(int contentLength) {
      progressMessage = progressSeparator
            + StringUtils.getSizeStringByPrecision(contentLength, getSizePrecision(contentLength));
      progressStartTime = System.currentTimeMillis();
      isProgressActive = true;
      progressBase = loadProgress;
      this.updateDownloadState(true);

      updateProgressText(StringUtils.getSizeStringByPrecision(1.0f, 1), progressMessage, true);
      updateProgress(0, true);
      if (!tabHost.isFullScreen()) {
         TitleBarController.getInstance().showTitleBar(true, false, 300);
      }

      tabHost.onDownloadProgressStart(this.getPageController(), this.getUrl(), contentLength);
   }

   /**
    * Does nothing unless a download is showing; ending it resets the progress and reports 100.
    */
   private void updateDownloadState(boolean download) {
      if (isProgressActive) {
         tabHost.getPageState().isDownloading = download;
         tabHost.getPageState().applyTo(tabHost);
         if (!download) {
            resetProgress();
            updateProgress(100, true);
         }
      }
   }

   /**
    * Maps the downloaded share onto the range above progressBase: base 40, content 1000 and
    * current 250 give 60 × 250 / 1000 + 40 = 55. The product is taken as long so large byte counts
    * do not overflow.
    */
   public void updateDownloadProgress(int currentLength, int contentLength, String mimeType) {
      if (contentLength > 0 && isProgressActive) {
         int progress = (int) ((long) (100 - progressBase) * currentLength / contentLength + progressBase);
         if (currentLength < contentLength) {
            updateProgress(progress, true);
            if (System.currentTimeMillis() - progressStartTime > 100L) {
               progressStartTime = System.currentTimeMillis();
               updateProgressText(StringUtils.getSizeStringByPrecision(
                     currentLength, getSizePrecision(currentLength)), progressMessage, true);
            }
         } else {
            // A finished download shows its final size without the progress bar, then ends the
            // download display.
            this.updateProgressText(StringUtils.getSizeStringByPrecision(
                  currentLength, getSizePrecision(currentLength)), progressMessage, false);
            updateDownloadState(false);
            updateProgress(100, true);
         }
      }
   }

   public void cancelDownloadProgress() {
      this.updateDownloadState(false);
      tabHost.getPageState().showProgress = false;
      tabHost.getPageState().applyTo(this.tabHost);
   }

   /**
    * Sizes below 1024, or exact multiples of the unit they fall in, get 0 decimals, others 1: 2048
    * gives 0, 1500 gives 1, 3 × 1024 × 1024 gives 0.
    */
   private int getSizePrecision(int contentLength) {
      int precision = 0;
      if (contentLength < 1024.0f) {
         precision = 0;
      } else if (1024.0f <= contentLength && contentLength < 1024 * 1024.0f) {
         precision = (0.0f == contentLength % 1024.0f ? 0 : 1);
      } else if (1024 * 1024.0f <= contentLength && contentLength < 1024 * 1024 * 1024.0f) {
         precision = (0.0f == contentLength % (1024 * 1024.0f) ? 0 : 1);
      } else {
         precision = (0.0f == contentLength % (1024 * 1024 * 1024.0f) ? 0 : 1);
      }
      return precision;
   }

   /**
    * Returns loadProgress to the value before the download and hides the progress.
    */
   private void resetProgress() {
      this.progressStartTime = 0L;
      this.isProgressActive = false;
      this.loadProgress = progressBase;
      tabHost.getPageState().showProgress = false;
      tabHost.getPageState().applyTo(tabHost);
   }

   /**
    * Writes the text into the tab's state only while a download is showing.
    */
   private void updateProgressText(String title, String message, boolean showProgress) {
      if (isProgressActive) {
         PageState state = tabHost.getPageState();
         state.showProgress = showProgress;
         state.progressText = title;
         state.progressInfo = message;
         state.applyTo(tabHost);
      }
   }

   /**
    * A null bundle is ignored. While resumed, the current entry is removed, the history restored
    * at once and the eye shield reapplied; otherwise the bundle waits and restoreWebViewIfNeeded
    * restores it into the existing web view on the next active().
    */
   public void restoreState(Bundle state) {
      if (null == state) {
         return;
      }

      state.getString("currentUrl");

      savedState = state;
      if (isResumed) {
         IX5WebView rwv = getWebView();
         if (null != rwv) {
            if (rwv.getHistoryItem(0) != null) {
               rwv.removeHistoryItem(0);
            }
            rwv.restoreState(state);
            this.onWebViewRestored();

            int eyesShieldValue = BrowserEngineManager.getInstance().getAppConfig().getProtectEyeColor();
            rwv.setEyeShieldMode(eyesShieldValue != -1, eyesShieldValue);
         }
      } else {
         needsRestore = true;
         AbnormalRecoveryManager.getInstance().restoreTab(tabHost, state);

         // Set the restoring flag to avoid unexpected capturing
         // activity on back forward.
         restoringState = true;
      }
   }

   void onWebViewRestored() {
   }

   /**
    * A native page decides itself; a web page allows a swipe unless a custom view such as
    * fullscreen video shows or text selection is active.
    */
   @Override
   public boolean canStartSwipe(int direction, boolean canNavigate) {
      boolean result = false;
      if (this.hasNativePage()) {
         result = this.nativePage.canStartSwipe(direction, canNavigate);
      } else if (!webChromeClient.isShowingCustomView() && !isPageActive()) {
         result = true;
      }

      return result;
   }

   /**
    * Needs a live web view.
    */
   @Override
   public boolean isSelectionMode() {
      return this.getWebView().isSelectionMode();
   }

   public void onFullScreenChanged(boolean fullscreen) {
   }

   /**
    * The home native page is destroyed as a StartPage on exit.
    */
   public void onAppExit() {
      if (null != webView) {
         webView.onAppExit();
      }

      if (nativePage != null && nativePage.isHomePage()) {
         ((StartPage) nativePage).destroy();
      }
   }

   /**
    * Sizes the bitmap by policy: a 1080 × 1920 source with target width 540 and RESPECT_WIDTH
    * gives 540 × 960. Returns null for a size under 1 pixel or when memory runs out.
    */
   private Bitmap createSnapshotBitmap(int srcWidth, int srcHeight, int targetWidth, int targetHeight,
         PageController.ZoomPolicy policy) {
      Bitmap bitmap = null;

      switch (policy) {
      case RESPECT_WIDTH:
         targetHeight = (int) (srcHeight * ((float) targetWidth / srcWidth));
         break;
      case RESPECT_HEIGHT:
         targetWidth = (int) (srcWidth * ((float) targetHeight / srcHeight));
         break;
      case RESPECT_BOTH:
         break;
      case RESPECT_NONE:
         targetHeight = srcHeight;
         targetWidth = srcWidth;
         break;
      default:
         targetHeight = 0;
         targetWidth = 0;
         break;
      }

      if (targetWidth >= 1 && targetHeight >= 1) {
         try {
            bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
         } catch (OutOfMemoryError oom) {
         }
      }

      return bitmap;
   }

   /**
    * Pictures the visible page. Flag bit 4 or the device setting forces a bitmap, flag bit 2 adds
    * the address bar; a web view not yet laid out gives a plain day or night color. Returns null
    * without a web view.
    */
   @Override
   public Picture snapshotVisible(int targetWidth, int targetHeight,
         PageController.ZoomPolicy policy, int snapshotType) {
      Picture picture;

      if (null != webView) {
         // After a night mode change the content is repainted first, so the snapshot has the
         // current colors.
         if (BrowserMenu.getInstance().hasChangedNightMode()) {
            webView.invalidateContent();
         }

         if (pageType == PageType.NATIVE_PAGE) {
            picture = null;
            if (nativePage != null) {
               picture = nativePage.snapshotVisible(targetWidth, targetHeight,
                     PageController.ZoomPolicy.RESPECT_WIDTH, snapshotType);
            }
         } else {
            boolean useBitmap = DeviceUtils.useBitmapSnapshot() || (snapshotType & 4) != 0;
            boolean hasAddressbar = (snapshotType & 2) != 0;
            final View webContentView = webView.getView();

            if (webContentView.getWidth() <= 0) {
               // Web view has not been laid out yet, just paint a color
               picture = new Picture();
               picture.beginRecording(targetWidth, targetHeight)
                     .drawColor(BrowserEngineManager.getInstance().getSettingsStore().isNightMode()
                           ? Color.BLACK : Color.WHITE);
               picture.endRecording();
            } else {
               float ax;
               // The scale follows the respected side: a 1080 pixel wide view drawn into 540
               // pixels with RESPECT_WIDTH gives 0.5; other policies draw at 1.0.
               switch (policy) {
               case RESPECT_WIDTH:
                  ax = (float) targetWidth / webContentView.getWidth();
                  break;
               case RESPECT_HEIGHT:
                  ax = (float) targetHeight / webContentView.getHeight();
                  break;
               default:
                  ax = 1.0f;
                  break;
               }

               picture = new Picture();
               if (useBitmap) {
                  Bitmap snapshotBitmap = createSnapshotBitmap(webContentView.getWidth(),
                        webContentView.getHeight(), targetWidth, targetHeight, policy);
                  // The bitmap path returns early; if no bitmap can be made, the content is
                  // recorded directly below.
                  if (snapshotBitmap != null) {
                     Canvas canvas = new Canvas(snapshotBitmap);
                     canvas.scale(ax, ax);
                     canvas.setDrawFilter(snapshotDrawFilter);
                     webView.snapshotVisible(canvas, false, false, hasAddressbar, false);
                     canvas.setDrawFilter(null);

                     // Now record the bitmap onto the picture.
                     picture.beginRecording(snapshotBitmap.getWidth(), snapshotBitmap.getHeight())
                           .drawBitmap(snapshotBitmap, 0.0f, 0.0f, null);
                     picture.endRecording();
                     return picture;
                  }
               }

               // Record the content directly on the picture.
               Canvas canvas = picture.beginRecording(getWidth(), getHeight());
               int saved = canvas.save(1);
               canvas.scale(ax, ax);
               webView.snapshotVisible(canvas, false, false, hasAddressbar, false);
               canvas.restoreToCount(saved);
               // Draw the address bar on the snapshot.
               if (hasAddressbar) {
                  AddressBarContainer addressbar = TitleBarController.getInstance().getAddressBar();
                  if (null != addressbar && 0 == addressbar.getVisibility()) {
                     addressbar.draw(canvas);
                  }
               }

               picture.endRecording();
            }
         }
      } else {
         picture = null;
      }

      return picture;
   }

   /**
    * Pictures the whole page at a size set by policy: content 1000 × 5000 with target width 500
    * and RESPECT_WIDTH scales by 0.5 to 500 × 2500. A zero target for a respected side throws, and
    * content with a zero size gives null.
    */
   @Override
   public Picture snapshotWholePage(int targetWidth, int targetHeight,
         PageController.ZoomPolicy policy, int snapshotType) {
      Picture picture = null;

      if (pageType == PageType.NATIVE_PAGE) {
         if (nativePage != null) {
            picture = nativePage.snapshotWholePage(targetWidth, targetHeight, policy,
                  snapshotType);
         }
      } else if (null != webView) {
         Picture wholePicture = new Picture();

         final int contentWidth = webView.getContentWidth();
         final int contentHeight = webView.getContentHeight();
         if (0 != contentWidth && 0 != contentHeight) {
            float ax;
            float ay;

            switch (policy) {
            case RESPECT_WIDTH:
               if (0 == targetWidth) {
                  throw new IllegalArgumentException(
                        "width can't be 0 if respecting width.");
               }
               ay = (float) targetWidth / contentWidth;
               targetHeight = (int) (contentHeight * ay);
               ax = ay;
               break;

            case RESPECT_HEIGHT:
               if (0 == targetHeight) {
                  throw new IllegalArgumentException(
                        "height can't be 0 if respecting height.");
               }
               ay = (float) targetHeight / contentHeight;
               targetWidth = (int) (contentWidth * ay);
               ax = ay;
               break;

            case RESPECT_BOTH:
               if (0 == targetWidth || 0 == targetHeight) {
                  throw new IllegalArgumentException(
                        "height or width can't be 0 if respecting both.");
               }
               ax = (float) targetWidth / contentWidth;
               ay = (float) targetHeight / contentHeight;
               break;

            default:
               ay = 1.0f;
               targetHeight = contentHeight;
               targetWidth = contentWidth;
               ax = 1.0f;
               break;
            }

            if (DeviceUtils.useBitmapSnapshot()) {
               Bitmap bitmap = null;
               try {
                  bitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                        Bitmap.Config.ARGB_8888);
               } catch (OutOfMemoryError oom) {
               }

               if (null != bitmap) {
                  Canvas canvas = new Canvas(bitmap);
                  canvas.save();
                  canvas.scale(ax, ay);
                  boolean hasAddressBar = (snapshotType & 2) != 0;
                  webView.snapshotWholePage(canvas, false, hasAddressBar);
                  canvas.restore();

                  // Draw the address bar on the snapshot.
                  if (hasAddressBar) {
                     AddressBarContainer addressbar = TitleBarController.getInstance().getAddressBar();
                     if (null != addressbar && 0 == addressbar.getVisibility()) {
                        addressbar.draw(canvas);
                     }
                  }

                  // Now record the bitmap onto the picture.
                  wholePicture.beginRecording(bitmap.getWidth(), bitmap.getHeight())
                        .drawBitmap(bitmap, 0.0f, 0.0f, null);
                  wholePicture.endRecording();
               }
            } else {
               Canvas canvas = wholePicture.beginRecording(targetWidth, targetHeight);
               canvas.save();
               canvas.scale(ax, ay);
               boolean hasAddressBar = (snapshotType & 2) != 0;
               webView.snapshotWholePage(canvas, false, hasAddressBar);
               canvas.restore();

               // Draw the address bar on the snapshot.
               if (hasAddressBar) {
                  AddressBarContainer addressbar = TitleBarController.getInstance().getAddressBar();
                  if (null != addressbar && 0 == addressbar.getVisibility()) {
                     addressbar.draw(canvas);
                  }
               }

               wholePicture.endRecording();
            }
            picture = wholePicture;
         }
      }

      return picture;
   }

   /**
    * Pins the selection view's top-left corner to the point through its layout margins.
    */
   @Override
   public void setSelectionPosition(Point point) {
      FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) selectionView.getLayoutParams();
      layout.gravity = Gravity.LEFT | Gravity.TOP;
      layout.leftMargin = point.x;
      layout.topMargin = point.y;
   }

   @Override
   public PageController getPageController() {
      return this;
   }

   /**
    * Saves only the web view's history into the bundle.
    */
   @Override
   public void saveState(Bundle options) {
      IX5WebView rwv = getWebView();
      if (null != rwv) {
         rwv.saveState(options);
      }
   }

   @Override
   public void updateSelection() {
      SelectionView selectionView = getSelectionView();
      if (null != selectionView) {
         selectionView.update();
      }
   }

   @Override
   public void cancelSelection() {
      if (isPageActive()) {
         exitSelection();
      }
   }

   public boolean isPluginFullScreen() {
      IX5WebView rwv = getWebView();
      return null != rwv && rwv.isPluginFullScreen();
   }

   public void onPageChanged(PageController controller, int param) {
   }

   /**
    * Shows the web view and hands it to the new-window transport in the message before sending it.
    */
   public void setWebViewTransport(Message message) {
      setPageType(PageType.HTML_PAGE);
      IX5WebView rwv = getWebView();
      ((IX5WebViewBase.WebViewTransport) message.obj).setWebView(rwv);
      message.sendToTarget();
   }

   public IX5WebView getActiveWebView() {
      return webView;
   }

   @Override
   public void setDisableVisitedColor(boolean visitedColorConf) {
      if (webView != null) {
         webView.getSettingsExtension().setShouldTrackVisitedLinks(!visitedColorConf);
      }
   }

   /**
    * True only for a native page other than the home page, with swiping enabled and no animation
    * running.
    */
   public boolean isNativeDragAllowed() {
      return nativePage != null
            && !nativePage.isHomePage()
            && hasNativePage()
            && BrowserEngineManager.getInstance().getGestureManager().isSwipeEnabled()
            && !isAnimating();
   }

   /**
    * Builds a new PageState for the target of the running animation, mapped like applyHistoryItem;
    * null with no web view, no animation, offset 0 or no history entry.
    */
   public PageState getPendingPageState() {
      IX5WebView rwv = getWebView();
      if (rwv == null || !isAnimating() || animationOffset == 0) {
         return null;
      }

      IX5WebHistoryItem historyItem = rwv.getHistoryItem(animationOffset);
      if (null != historyItem) {
         PageController controller = nativePageFactory.obtainPage(historyItem.getUrl(),
               (animationOffset > 0) ? 0 : 1, historyItem.getId());
         PageState state = new PageState();
         if (controller != null && controller.isHomePage()) {
            state.setType((byte) 1);
            state.title = "";
            state.url = "qb://home";
            state.securityLevel = null;
            state.iconId = -1;
         } else {
            state.title = "";
            if (TextUtils.isEmpty(historyItem.getTitle())) {
               state.title = historyItem.getUrl();
            } else {
               state.title = historyItem.getTitle();
            }

            state.url = historyItem.getUrl();
            state.securityLevel = BrowserEngineManager.getInstance().getSecurityManager()
                  .getSecurityLevel(historyItem.getUrl());
            state.iconId = -1;
         }
         return state;
      }

      return null;
   }

   /**
    * Reports the current scroll position to the tab and tells it scrolling stopped.
    */
   public void notifyScrollRestored() {
      if (null != webView) {
         tabHost.onContentScrollChanged(webView.getScrollX(), webView.getScrollY(),
               webView.getScrollX(), webView.getScrollY());
         tabHost.onScrollStopped();
      }
   }

   public void notifyContentScrolled(int x, int y, int oldY) {
      if (null != webView) {
         tabHost.onScrolling(x, y, oldY);
      }
   }

   public void updateFullScreenInfo(boolean fullscreen, int statusbarHeight, int width, int height) {
      if (null != webView) {
         webView.updateFullScreenInfo(fullscreen, statusbarHeight, width, height);
      }
   }

   /**
    * A down event leads from BF_STATE_NONE to edge or scroll detection, navigateByStep or
    * startSwipeAnimation to BF_STATE_DRAGING, and the flip start to BF_STATE_DRAGING_ANIMATING;
    * startPageSwitchAnimation enters BF_STATE_PURE_ANIMATING. Every path ends in BF_STATE_NONE.
    */
   public enum DragState {
      BF_STATE_NONE,
      BF_STATE_DRAG_DETECTING_EDGE,
      BF_STATE_DRAG_DETECTING_SCROLL,
      BF_STATE_DRAGING,
      BF_STATE_DRAGING_ANIMATING,
      BF_STATE_PURE_ANIMATING
   }

   public enum PageType {
      NONE,
      HTML_PAGE,
      NATIVE_PAGE
   }

   /*
    * The window and page interfaces as WebPageView uses them (BrowserWindowCallback, PageController):
    * this container is the tab's content, and its page is the web view (or the native page shown
    * in its place).
    */

   @Override
   public void attachPage(PageController page, int index) {
      // Passing the container itself or null is ignored.
      if (page != null && page != this) {
         setNativePage(page, false);
      }
   }

   @Override
   public boolean canExitApp() {
      return !canGoBack();
   }

   /**
    * smooth is passed to goBack as its fromSystem argument.
    */
   @Override
   public boolean consumeBack(boolean smooth) {
      if (canGoBack()) {
         goBack(smooth);
         return true;
      }
      return false;
   }

   @Override
   public PageController getCurrentPage() {
      // The native page when one shows, else the container itself.
      return nativePage != null ? nativePage : this;
   }

   @Override
   public PageController getActivePage() {
      return getCurrentPage();
   }

   @Override
   public PageController getMainPage() {
      return this;
   }

   @Override
   public PageState getTabState() {
      return tabHost != null ? tabHost.getPageState() : null;
   }

   @Override
   public PageState getPageState() {
      return getTabState();
   }

   @Override
   public boolean isVisible() {
      return getVisibility() == VISIBLE;
   }

   /** WebPageView.evaluateScript hands over data, mime type and encoding (as loadData takes them). */
   @Override
   public void loadUrlWithData(String data, String mimeType, String encoding) {
      loadData(data, mimeType, encoding);
   }

   /** The text the tab shows for this page (its title, or the url while loading). */
   @Override
   public void openUrl(String text) {
      if (tabHost != null) {
         // The title is only written into the tab's PageState; no applyTo follows here.
         tabHost.getPageState().title = text;
      }
   }

   @Override
   public void postData(String url, IPostDataBuf postData) {
      postUrl(url, postData);
   }

   @Override
   public void postMessage(Message message) {
      // Messages without a target are dropped.
      if (message != null && message.getTarget() != null) {
         message.sendToTarget();
      }
   }

   @Override
   public void restoreState2(Bundle state) {
      restoreState(state);
   }

   @Override
   public void saveState() {
      // Replaces the bundle, dropping any title and URL saved by releaseWebView.
      savedState = new Bundle();
      saveState(savedState);
   }

   @Override
   public void onShow() {
      // Order matters: the container becomes visible, then resumes, then activates, so active()
      // shows a resumed page.
      setVisibility(VISIBLE);
      resume();
      active();
   }

   @Override
   public void onHide() {
      pause();
   }

   @Override
   public void onBackground() {
      pause();
   }

   @Override
   public void onFocus() {
      active();
   }

   @Override
   public void onFocusLost() {
      deactive();
   }

   @Override
   public void onActive() {
      active();
   }

   @Override
   public void onPageSwitch() {
      active();
   }

   @Override
   public void onSwitchOut() {
      deactive();
   }

   @Override
   public boolean isActive() {
      return isPageActive();
   }

   @Override
   public boolean isLoading() {
      return isProgressActive;
   }

   @Override
   public boolean isPageLoading() {
      return isProgressActive;
   }

   @Override
   public void onLoadBegin() {
      // A new load starts the progress at 0.
      updateProgress(0, true);
   }

   @Override
   public void setProgress(int progress) {
      updateProgress(progress, true);
   }

   @Override
   public void updateProgress(PageController page, int progress) {
      updateProgress(progress, true);
   }

   @Override
   public void setPaused(boolean paused) {
      if (paused) {
         pause();
      } else {
         resume();
      }
   }

   @Override
   public void setLoadingPaused(boolean paused) {
      setPaused(paused);
   }

   @Override
   public void pauseRendering() {
      pause();
   }

   @Override
   public void resumeRendering() {
      resume();
   }

   @Override
   public void setBackgroundMode(boolean background) {
      // Background mode deactivates the page, foreground mode activates it.
      if (background) {
         deactive();
      } else {
         active();
      }
   }

   @Override
   public boolean canGoBack(boolean smooth) {
      return canGoBack();
   }

   @Override
   public String getOriginalUrl() {
      return getUrl();
   }

   @Override
   public void openNewWindow(Message message) {
      setWebViewTransport(message);
   }

   @Override
   public void clearSelection() {
      exitSelection();
   }

   /** The engine's page cache (shared by all pages). */
   @Override
   public void clearCache() {
      EngineConfig.getInstance().clearCache();
   }

   @Override
   public void clearCaches() {
      clearCache();
   }

   /** The container keeps no page state of its own besides the tab's. */
   @Override
   public void clearPageState() {
      savedState = new Bundle();
   }

   @Override
   public void pauseTimers() {
      if (getWebView() != null) {
         getWebView().pauseTimers();
      }
   }

   @Override
   public void pauseWebView() {
      if (getWebView() != null) {
         getWebView().onPause();
      }
   }

   @Override
   public void suspendContent() {
      if (getWebView() != null) {
         getWebView().onPauseActiveDomObject();
      }
   }

   @Override
   public void resumeContent() {
      if (getWebView() != null) {
         getWebView().onResumeActiveDomObject();
         getWebView().resumeTimers();
      }
   }

   /** The user agent (mobile or desktop) comes from the settings. */
   @Override
   public void setDesktopMode(boolean desktop) {
      updateUserAgent();
   }

   @Override
   public void setNightModeEnabled(boolean nightMode) {
      onSkinChanged();
   }

   @Override
   public void setPageFocusable(boolean focusable) {
      setFocusable(focusable);
      if (getWebView() != null) {
         getWebView().getView().setFocusable(focusable);
      }
   }

   @Override
   public void setZoom(int scaleStep) {
      // The step goes in as the zoom index while the configured font size still decides the text
      // size.
      setFontSize(false, scaleStep, BrowserEngineManager.getInstance().getAppConfig().getFontSize());
   }

   /** Zooming follows the engine's settings; nothing to switch per page. */
   @Override
   public void setZoomEnabled(boolean zoom) {
   }

   @Override
   public void updateScroll(boolean dirty, int delta) {
      // Scrolls only vertically; a delta of 0 is ignored.
      if (getWebView() != null && delta != 0) {
         getWebView().scrollBy(0, delta);
      }
   }

   /** A running fling stops where the page is now. */
   @Override
   public void stopScrolling() {
      if (getWebView() != null) {
         getWebView().scrollTo(getWebView().getScrollX(), getWebView().getScrollY());
      }
   }

   @Override
   public void setSwipeEnabled(boolean enabled) {
      // The next animation start recomputes this flag in setDragState.
      canSwipeNavigate = enabled;
   }

   @Override
   public void setTransparent(boolean transparent) {
      if (getWebView() != null) {
         // 0 is fully transparent, 0xffffffff opaque white.
         getWebView().setBackgroundColor(transparent ? 0 : 0xffffffff);
      }
   }

   /* Window modes that the X5 page has no part in (the window's bars handle them). */

   @Override
   public void setAutoHide(boolean value) {
   }

   @Override
   public void setImmersive(boolean value) {
   }

   @Override
   public void setPreviewMode(boolean value) {
   }

   @Override
   public void setStatusFlag(boolean value, int flag) {
   }

   @Override
   public void setStatusFlags(boolean value, int flag, int mask) {
      // WebPageView.onSettingChanged passes the font size change: (full mode changed, old, new).
      setFontSize(value, flag, mask);
   }

   @Override
   public void setTabFlag(String url, byte flag) {
      // The flag is used as the referer request type of the load.
      loadUrlWithType(url, flag);
   }

   @Override
   public void setTabFlagWithData(String url, byte flag, Bundle data) {
      loadUrlWithOptions(url, flag, data);
   }

   @Override
   public Picture drawPicture(int width, int height, PageController.ZoomPolicy policy, int options) {
      // Both picture calls go to snapshotVisible.
      return snapshotVisible(width, height, policy, options);
   }

   @Override
   public Picture snapshotPicture(int width, int height, PageController.ZoomPolicy policy, int options) {
      return snapshotVisible(width, height, policy, options);
   }

   /** The container counts as a native page while it shows one in place of the web view. */
   @Override
   public boolean isNativePage() {
      return hasNativePage();
   }

   @Override
   public boolean dispatchAction(int action, boolean value) {
      // No action is handled here.
      return false;
   }

   /** The menu and the address bar ask by this name whether a function is enabled. */
   @Override
   public boolean isFunctionAllowed(int mode) {
      return isFunctionEnabled(mode);
   }
}
