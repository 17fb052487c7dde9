/*
 * Gives an activity its own status bar strip, drawn behind a translucent system status bar. The
 * constructor sets FLAG_TRANSLUCENT_STATUS and measures the system bars with SystemBarInfo. It
 * then adds ContentBgView strips to the decor view, and a layout listener hides them in
 * fullscreen. applyTheme chooses the strip's look from splash state, skin, night mode or
 * background picture. It works through setStatusBarColor and the drawable, overlay and style
 * setters, each of which raises the strips above the other decor children. A rotation rebuilds
 * SystemBarInfo and the strip layouts, then reapplies the theme unless a blurred capture is on
 * show.
 */
package com.tencent.mtt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.boot.browser.splash.SplashData;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarController
  implements RotateScreenManager.OnScreenChangeListener
{
  /**
   * ImageView that stands in for a system bar. A background set on it wins. Without one, and with
   * a background picture enabled, it draws the skin picture's slice for its page type. An optional
   * overlay is drawn on top across the whole view.
   */
  private static class ContentBgView extends ImageView
  {
    private QbActivityBase.UiType pageType;
    private Drawable overlayDrawable;
    private Rect dstRect = new Rect();
    private Rect srcRect = new Rect();
    private Paint paint = new Paint();
    private int bgOffset;
    private QbActivityBase hostActivity;
    private View anchorView;

    public ContentBgView(Context context, View locationTagView) {
      super(context);
      // Only a QbActivityBase host can draw the picture; while this stays null, onDraw falls back
      // to plain ImageView drawing.
      if ((context instanceof QbActivityBase))
        this.hostActivity = ((QbActivityBase)context);
      this.anchorView = locationTagView;
    }

    public void setOverlay(Drawable drawable)
    {
      this.overlayDrawable = drawable;
      invalidate();
    }

    public void setPageType(QbActivityBase.UiType pageType)
    {
      this.pageType = pageType;
      invalidate();
    }

    private boolean isSkinNamed(String skinName) {
      String currentSkin = BrowserSettings.getInstance().getSkin();
      return (!StringUtils.isEmpty(currentSkin)) && (currentSkin.equals(skinName));
    }

    private boolean isLsjdSkin() {
      return isSkinNamed("lsjd");
    }

    private boolean usesBgPicture()
    {
      // The lsjd skin never uses the picture, even when image background is switched on in
      // settings.
      return (!isLsjdSkin()) && (BrowserEngineManager.getInstance().getSettingsStore().imageBackground);
    }

    public void setBgColor(int color)
    {
      setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
      // A background colour or drawable, set through setBgColor or setBackgroundDrawable, takes
      // priority. The picture branch runs only while getBackground() returns null.
      if (getBackground() != null) {
        super.onDraw(canvas);
      } else if (usesBgPicture())
      {
        int height = getHeight();

        if (this.hostActivity == null) {
          super.onDraw(canvas);
          return;
        }

        // Only MainActivity and MttFunctionActivity hosts get a picture; other hosts draw nothing
        // here except the overlay.
        if (((this.hostActivity instanceof MainActivity)) || ((this.hostActivity instanceof MttFunctionActivity)))
        {
          Bitmap bmp = null;
          if (this.pageType == QbActivityBase.UiType.MAIN)
          {
            bmp = SkinUtils.getBitmap(R.drawable.theme_browser_content_image_bkg_normal_tile);

            if (DeviceUtils.isLandscape())
              bmp = SkinUtils.getBitmap(R.drawable.theme_browser_content_image_bkg_normal_land);

            if (bmp == null) {
              bmp = SkinUtils.getBitmapArgb(R.drawable.theme_browser_content_image_bkg_normal, true);
            }

          }
          else if (this.pageType == QbActivityBase.UiType.FUNCTION)
          {
            bmp = SkinUtils.getBitmap(R.drawable.theme_func_content_image_bkg_normal_tile);

            if (DeviceUtils.isLandscape()) {
              bmp = SkinUtils.getBitmap(R.drawable.theme_func_content_image_bkg_normal_land);
            }
            if (bmp == null) {
              bmp = SkinUtils.getBitmapArgb(R.drawable.theme_func_content_image_bkg_normal, true);
            }

          }

          if (bmp != null) {
            // Scale so the background picture covers the bar the same way it covers the content below
            float scale = Math.max((float) DeviceUtils.getScreenWidth() / bmp.getWidth(), (float) (DeviceUtils.getScreenHeight() + getHeight()) / bmp.getHeight());
            // Example in portrait: a 1080x1920 screen, a 72 px bar and a 1080x2160 bitmap give
            // scale = max(1080/1080, 1992/2160) = 1.0. srcRect is then (0, 0, 1080, 72), the top
            // strip of the picture drawn at full size.
            if (!DeviceUtils.isLandscape())
            {
              this.dstRect = new Rect(0, 0, DeviceUtils.getScreenWidth(), height);
              this.srcRect = new Rect(0, this.bgOffset, (int)(DeviceUtils.getScreenWidth() / scale), (int)(height / scale));
            }
            else
            {
              this.dstRect = new Rect(0, 0, DeviceUtils.getScreenWidth(), height);
              // Landscape multiplies the source width by one more factor, screen width divided by
              // screen height.
              this.srcRect = new Rect(0, this.bgOffset, (int)(DeviceUtils.getScreenWidth() / scale * DeviceUtils.getScreenWidth() / DeviceUtils.getScreenHeight()), (int)(height / scale));
            }

            BitmapUtils2.drawBitmap(canvas, this.paint, this.srcRect, this.dstRect, bmp, false);
          }
        }
      }

      // The overlay is drawn after whichever branch ran, whether that drew a colour, a picture or
      // nothing, stretched to the view's current size.
      if (this.overlayDrawable != null) {
        this.overlayDrawable.setBounds(0, 0, getWidth(), getHeight());
        this.overlayDrawable.draw(canvas);
      }
    }
  }

  /**
   * Snapshot of the system bar sizes for one orientation. The sizes are read by name from the
   * platform's android dimen resources when it is built. The controller builds a new one on each
   * screen change rather than updating it.
   */
  public static class SystemBarInfo
  {
    private final boolean portrait;
    private final boolean hasNavBar;
    private final int statusBarHeight;
    private final int navBarHeight;
    private final int navBarWidth;
    private final boolean tintStatus;
    private final boolean tintNav;

    private SystemBarInfo(Activity host, boolean translucentStatusBar, boolean translucentNavBar)
    {
      Resources res = host.getResources();
      this.portrait = (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
      this.statusBarHeight = getDimenPixels(res, "status_bar_height");
      // portrait must already be set here, because the nav bar height resource is chosen by
      // orientation.
      this.navBarHeight = computeNavBarHeight(host);
      this.navBarWidth = computeNavBarWidth(host);
      // The nav bar counts as present only when a non-zero height was found. A missing dimen
      // therefore means no nav bar, even when checkHasNavBar says yes.
      this.hasNavBar = (this.navBarHeight > 0);
      this.tintStatus = translucentStatusBar;
      this.tintNav = translucentNavBar;
    }

    @TargetApi(14)
    private int computeNavBarHeight(Context context)
    {
      Resources res = context.getResources();
      return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (checkHasNavBar(context)) ? getDimenPixels(res, this.portrait ? "navigation_bar_height" : "navigation_bar_height_landscape") : 0;
    }

    @TargetApi(14)
    private int computeNavBarWidth(Context context) {
      Resources res = context.getResources();
      return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (checkHasNavBar(context)) ? getDimenPixels(res, "navigation_bar_width") : 0;
    }

    @TargetApi(14)
    private boolean checkHasNavBar(Context context) {
      // When the platform's config_showNavigationBar bool exists, navBarOverride can force the
      // answer. Without that bool, a device with no permanent menu key is taken to have an
      // on-screen nav bar.
      boolean hasNavBar = true;
      Resources res = context.getResources();
      int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
      if (id != 0) {
        boolean hasNav = res.getBoolean(id);

        if ("1".equals(navBarOverride))
          hasNavBar = false;
        else if ("0".equals(navBarOverride)) {
          hasNavBar = true;
        }
        else
          hasNavBar = hasNav;
      }
      else
      {
        hasNavBar = !ViewConfiguration.get(context).hasPermanentMenuKey();
      }
      return hasNavBar;
    }

    private int getDimenPixels(Resources res, String resName) {
      int resId = res.getIdentifier(resName, "dimen", "android");
      // Returns 0 when the dimen is not found; callers read 0 as no bar.
      return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    public boolean isPortrait() {
      return this.portrait;
    }

    public int getStatusBarHeight() {
      return this.statusBarHeight;
    }

    public boolean hasNavigationBar() {
      return this.hasNavBar;
    }


    public int getNavBarHeight()
    {
      return this.navBarHeight;
    }

    public int getNavBarWidth() {
      return this.navBarWidth;
    }
  }

  /**
   * Set by setStatusBarActive. isStatusBarVisible also needs the strip to exist and not be GONE.
   */
  boolean statusBarShown = false;
  private boolean pendingRefresh = false;
  /**
   * Requested nav strip visibility; the layout listener still hides the strip in fullscreen.
   */
  boolean navVisible = false;
  boolean translucentStatus = false;
  /**
   * Whether a nav strip is managed; cleared whenever a new SystemBarInfo reports no nav bar.
   */
  boolean translucentNav = false;
  ContentBgView statusBarView;
  ContentBgView navBarView;
  private SystemBarInfo barInfo;
  ViewGroup decorView;
  private QbActivityBase activity;
  private ViewGroup contentView;
  /**
   * True while the picture from blurBackground is on show. onScreenChange then keeps it instead of
   * reapplying the theme. applyTheme and applyMultiWindowStyle clear it.
   */
  private boolean blurred = false;
  // "1" hides the navigation bar, "0" forces it; any other value follows the system setting
  static String navBarOverride = "";

  @TargetApi(19)
  public StatusBarController(final QbActivityBase activity, ViewGroup contentView)
  {
    final Window window = activity.getWindow();
    this.decorView = ((ViewGroup)window.getDecorView());
    this.activity = activity;
    this.contentView = contentView;

    // The flag is OR-ed straight into the window attributes, and translucentStatus stays on for
    // the life of the controller.
    window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    this.translucentStatus = true;
    this.translucentNav = false;

    // SystemBarInfo has to exist before addStatusBar, which reads its heights.
    this.barInfo = new SystemBarInfo(activity, this.translucentStatus, this.translucentNav);
    if (!this.barInfo.hasNavigationBar()) {
      this.translucentNav = false;
    }

    if (this.translucentStatus) {
      addStatusBar(activity, this.decorView);
      // With fitsSystemWindows the content view is padded below the status bar, so the strip in
      // the decor view fills that gap. setClipToPadding(false) further down lets content draw into
      // the padding.
      contentView.setFitsSystemWindows(true);
    }

    if (this.translucentNav) {
      addNavBar(activity, this.decorView);
    }

    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout() {
        // This runs on every layout pass, so the bars follow fullscreen changes.
        boolean fullScreen = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Fullscreen hides both strips, and the nav strip is also hidden while navVisible is
        // false.
        if (StatusBarController.this.translucentStatus) {
          StatusBarController.this.statusBarView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }
        if (StatusBarController.this.translucentNav)
          StatusBarController.this.navBarView.setVisibility((fullScreen) || (!StatusBarController.this.navVisible) ? View.GONE : View.VISIBLE);
      }
    });
    contentView.setClipToPadding(false);

    // Rotations now reach onScreenChange until unregisterListeners removes this listener.
    RotateScreenManager.getInstance().addScreenChangeListener(this);
    // The theme is applied last, after the strip exists, since applyTheme reads and changes
    // statusBarView.
    applyTheme(this.activity.getUIType());
  }

  /** Stops following orientation changes; the activity is going away. */
  public void unregisterListeners() {
    RotateScreenManager.getInstance().removeScreenChangeListener(this);
  }

  /**
   * For an activity without a controller (the launcher's splash ad): the status bar turns
   * translucent, so the splash image also fills the space under it.
   */
  public static void applyStatusBarTint(Activity activity, ViewGroup contentView, SplashData splashData) {
    // Leaves the window unchanged below KitKat, or when there is no splash data or content view.
    if (!isSupported() || splashData == null || contentView == null) {
      return;
    }
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // This is the opposite of the constructor: the content is not padded, so it draws under the
    // translucent bar.
    contentView.setFitsSystemWindows(false);
  }

  public static boolean isSupported()
  {
    // FLAG_TRANSLUCENT_STATUS needs KitKat, API 19.
    return DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT;
  }

  public static boolean canUseTint() {
    // The lsjd skin qualifies only on MIUI or Flyme.
    return (isSupported()) && ((!isLsjdSkin()) || (isMiuiOrFlyme()));
  }

  // These ROMs can switch the status bar icons to a dark color
  private static boolean isMiuiOrFlyme() {
    return (DeviceUtils.isMiui()) || (DeviceUtils.isFlymeRom());
  }

  public void setStatusBarActive(boolean active)
  {
    this.statusBarShown = active;
    // Deactivating sets light icons and paints the strip black. Activating changes no colour, so
    // callers set the look afterwards. For MainActivity the state is also stored in the app
    // config.
    if (!active)
      setDarkStatusIcons(false, this.activity);
    if ((this.translucentStatus) && (!active)) {
      setStatusBarColor(Color.BLACK);
    }
    if ((this.activity instanceof MainActivity))
      BrowserEngineManager.getInstance().getAppConfig().setStatusBarActive(active);
  }

  public void setNavBarVisible(boolean shown)
  {
    this.navVisible = shown;
    // navVisible is stored first so that the layout listener, on later passes, agrees with this
    // call.
    if (this.translucentNav)
      this.navBarView.setVisibility(shown ? View.VISIBLE : View.GONE);
  }

  // Uses the vendor specific window flags through reflection
  public void setDarkStatusIcons(boolean isDark, Activity activity)
  {
    // The MIUI path reads the flag value from MiuiWindowManager.LayoutParams and calls
    // Window.setExtraFlags(value, mask), with value 0 to clear it. Any reflection failure is
    // swallowed and the icons stay as they were.
    if (DeviceUtils.isMiui()) {
      Class clazz = activity.getWindow().getClass();
      try
      {
        Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        int darkModeFlag = field.getInt(layoutParams);
        Method setExtraFlags = clazz.getMethod("setExtraFlags", new Class[] { Integer.TYPE, Integer.TYPE });
        setExtraFlags.invoke(activity.getWindow(), new Object[] { Integer.valueOf(isDark ? darkModeFlag : 0), Integer.valueOf(darkModeFlag) });
      } catch (Exception e) {
      }
    }
    else if (DeviceUtils.isFlymeRom()) {
      Window window = activity.getWindow();
      WindowManager.LayoutParams lp = window.getAttributes();
      // The Flyme path reads the flag constant, edits meizuFlags on the current attributes and
      // writes them back with setAttributes. Nothing happens when the constant is absent.
      Object flag = readStaticField("android.view.WindowManager$LayoutParams", "MEIZU_FLAG_DARK_STATUS_BAR_ICON");
      if (flag != null) {
        int darkModeFlag = ((Integer)flag).intValue();
        setMeizuFlag(lp, darkModeFlag, isDark);
        window.setAttributes(lp);
      }
    }
  }

  public static void setMeizuFlag(WindowManager.LayoutParams lp, int flag, boolean isDark)
  {
    try {
      Class layoutParamsClass = Class.forName("android.view.WindowManager$LayoutParams");
      Field field = layoutParamsClass.getDeclaredField("meizuFlags");
      field.setAccessible(true);
      int origin = field.getInt(lp);
      // Setting ORs the flag in. Clearing ANDs with flag ^ 0xFFFFFFFF, the bitwise complement.
      // Example: origin 0b1010 and flag 0b0010 give 0b1000.
      if (isDark)
        field.set(lp, Integer.valueOf(origin | flag));
      else
        field.set(lp, Integer.valueOf(origin & (flag ^ 0xFFFFFFFF)));
    }
    catch (ClassNotFoundException e) {
    }
    catch (IllegalArgumentException e) {
    }
    catch (IllegalAccessException e) {
    }
    catch (NoSuchFieldException e) {
    }
  }

  public static Object readStaticField(String className, String fieldName) {
    Object result = null;
    try {
      Class clazz = Class.forName(className);
      Field field = clazz.getDeclaredField(fieldName);
      // The argument to field.get is ignored for a static field. Any failure leaves the result
      // null.
      result = field.get(clazz);
    }
    catch (Exception e) {
    }
    return result;
  }

  // Switches the icon mode for the color; a light color only suits ROMs with dark icons
  private boolean shouldApplyColor(int color) {
    boolean lightColor = BitmapUtils2.isLightColor(color);
    setDarkStatusIcons(lightColor, this.activity);
    // On a stock ROM setDarkStatusIcons does nothing, so a light colour returns false and the
    // strip keeps its previous colour. On MIUI or Flyme every colour is applied.
    return (isMiuiOrFlyme()) || (!lightColor);
  }

  public void setStatusBarColor(int color)
  {
    // shouldApplyColor also switches the icon darkness as a side effect, before the strip is
    // recoloured.
    if ((this.translucentStatus) && (shouldApplyColor(color))) {
      applyViewColor(this.statusBarView, color);
    }
  }

  /** The status bar's background colour, 0 when it shows a picture or nothing. */
  public int getColor()
  {
    if (this.statusBarView != null && this.statusBarView.getBackground() instanceof ColorDrawable) {
      return ((ColorDrawable) this.statusBarView.getBackground()).getColor();
    }
    return 0;
  }

  /** Over the window list the bar turns opaque black with light icons. */
  public void applyMultiWindowStyle()
  {
    // Clearing blurred means a later rotation reapplies the theme rather than keeping this style.
    this.blurred = false;
    setDarkStatusIcons(false, this.activity);
    if (this.translucentStatus) {
      applyViewColor(this.statusBarView, Color.BLACK);
    }
  }

  /** Back from the window list: the bar takes the style of this activity's pages again. */
  public void restoreStyle()
  {
    applyTheme(this.activity.getUIType());
  }

  public void setStatusBarDrawable(Drawable stableColor)
  {
    if (this.translucentStatus) {
      // A null drawable removes the background, which lets ContentBgView fall through to drawing
      // the picture.
      this.statusBarView.setBackgroundDrawable(stableColor);
      bringBarsToFront();
    }
  }

  public void setStatusBarOverlay(Drawable color)
  {
    if (this.translucentStatus) {
      this.statusBarView.setOverlay(color);
      bringBarsToFront();
    }
  }

  public void setStatusBarStyle(QbActivityBase.UiType pageType)
  {
    if (this.translucentStatus) {
      this.statusBarView.setPageType(pageType);
      bringBarsToFront();
    }
  }

  private void applyViewColor(ContentBgView bar, int color) {
    bar.setBgColor(color);
    // The parent is invalidated along with the strip, then the strips are raised so they draw
    // above the other decor children.
    if (bar.getParent() != null) {
      ((ViewGroup)bar.getParent()).invalidate();
    }
    bringBarsToFront();
  }

  private void bringBarsToFront() {
    if (this.decorView == null)
      return;
    // Only strips already attached to the decor view are moved, so this does nothing before
    // addStatusBar attaches the strip.
    if ((this.translucentStatus) && (this.statusBarView != null) && (this.statusBarView.getParent() == this.decorView))
    {
      this.decorView.bringChildToFront(this.statusBarView);
    }
    if ((this.translucentNav) && (this.navBarView != null) && (this.navBarView.getParent() == this.decorView))
    {
      this.decorView.bringChildToFront(this.navBarView);
    }
  }

  public Bitmap captureStatusBar() {
    if ((this.translucentStatus) && (this.statusBarView != null)) {
      int width = this.statusBarView.getWidth();
      int height = this.statusBarView.getHeight();
      // A strip not yet laid out has zero size and yields null. Otherwise the bitmap holds
      // everything the strip draws, overlay included.
      if ((height == 0) || (width == 0)) {
        return null;
      }
      Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(b);
      this.statusBarView.draw(canvas);
      return b;
    }
    return null;
  }

  public void blurBackground() {
    Bitmap bmp = captureStatusBar();
    if (bmp != null) {
      int height = bmp.getHeight();
      int scaledWidth = bmp.getWidth();
      Matrix matrix = new Matrix();
      // The matrix shrinks the copy to a quarter each way before the blur. Example: a 1080x72
      // capture becomes 270x18, then gets a radius-15 stack blur.
      matrix.postScale(0.25F, 0.25F);

      Bitmap smbitmap = Bitmap.createBitmap(bmp, 0, 0, scaledWidth, height, matrix, true);

      libblur.getInstance().stackBlur(smbitmap, 15);

      setStatusBarActive(true);
      setDarkStatusIcons(false, this.activity);
      setStatusBarOverlay(new ColorDrawable(-1308622848));
      // The blurred bitmap replaces the strip's background, so onDraw takes the background branch.
      // Setting blurred then keeps it through rotations.
      setStatusBarDrawable(new BitmapDrawable(smbitmap));
      this.blurred = true;
    }
    else
    {
      // Without a capture, for example before the first layout, the strip is deactivated, which
      // paints it black.
      setStatusBarActive(false);
    }
  }

  private void addStatusBar(Context context, ViewGroup parent)
  {
    this.statusBarView = new ContentBgView(context, this.contentView);

    // Full width, status bar height, pinned to the top.
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.barInfo.getStatusBarHeight());
    lp.gravity = Gravity.TOP;
    // In landscape with a nav strip, the status strip stops short of the nav bar on the right
    // edge.
    if ((this.translucentNav) && (!this.barInfo.isPortrait())) {
      lp.rightMargin = this.barInfo.getNavBarWidth();
    }

    this.statusBarView.setLayoutParams(lp);

    // The strip is set to black before it is attached; the constructor's applyTheme call then sets
    // the real style.
    setStatusBarColor(0);
    setStatusBarColor(Color.BLACK);
    parent.addView(this.statusBarView);
    bringBarsToFront();
  }

  private void addNavBar(Context context, ViewGroup parent)
  {
    this.navBarView = new ContentBgView(context, this.contentView);

    FrameLayout.LayoutParams lp = null;

    // Portrait puts a full-width strip at the bottom; landscape puts a full-height strip on
    // the right.
    if (this.barInfo.isPortrait()) {
      lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.barInfo.getNavBarHeight());
      lp.gravity = Gravity.BOTTOM;
    }
    else
    {
      lp = new FrameLayout.LayoutParams(this.barInfo.getNavBarWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
      lp.gravity = Gravity.RIGHT;
    }

    this.navBarView.setLayoutParams(lp);

    // The nav strip starts transparent and hidden until setNavBarVisible(true).
    this.navBarView.setBgColor(0);
    this.navBarView.setVisibility(View.GONE);
    parent.addView(this.navBarView);
    bringBarsToFront();
  }

  public void refreshBars() {
    // Invalidating makes onDraw run again and pick up the current skin picture and settings.
    if (this.navBarView != null)
      this.navBarView.invalidate();
    if (this.statusBarView != null)
      this.statusBarView.invalidate();
  }

  @Override
  public void onScreenChange(Activity activity, int toWhat)
  {
    // A new SystemBarInfo is built because bar sizes depend on orientation. translucentNav can
    // only be switched off here.
    this.barInfo = new SystemBarInfo(activity, this.translucentStatus, this.translucentNav);
    if (!this.barInfo.hasNavigationBar()) {
      this.translucentNav = false;
    }

    // Fresh layout params replace the old ones and requestLayout makes the decor view measure the
    // strip again. Strips that are no longer attached are left alone.
    if ((this.translucentNav) && (this.navBarView.getParent() != null)) {
      FrameLayout.LayoutParams lp = null;
      if (this.barInfo.isPortrait()) {
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.barInfo.getNavBarHeight());
        lp.gravity = Gravity.BOTTOM;
      }
      else
      {
        lp = new FrameLayout.LayoutParams(this.barInfo.getNavBarWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.RIGHT;
      }

      this.navBarView.setLayoutParams(lp);
      this.navBarView.requestLayout();
    }
    if ((this.translucentStatus) && (this.statusBarView.getParent() != null)) {
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.barInfo.getStatusBarHeight());
      lp.gravity = Gravity.TOP;
      if ((this.translucentNav) && (!this.barInfo.isPortrait())) {
        lp.rightMargin = this.barInfo.getNavBarWidth();
      }
      this.statusBarView.setLayoutParams(lp);
      this.statusBarView.requestLayout();
    }

    // A blurred capture keeps its picture across the rotation; otherwise the theme is reapplied to
    // pick up the drawables for the new orientation.
    if (this.blurred) {
      return;
    }

    applyTheme(this.activity.getUIType());
  }

  public void applyTheme(QbActivityBase.UiType pageType) {
    this.blurred = false;

    ViewAnimUtils.setAlpha(this.statusBarView, 1.0F);

    // Styles are tried in priority order. While the splash is showing on MainActivity, the strip
    // is off, except in splash state 7. Next come lsjd on MIUI or Flyme and night mode, both with
    // a solid colour. Then the background picture, drawn by ContentBgView with an overlay. Last
    // come the skin drawables. If no drawable is found, the strip is deactivated.
    if (((this.activity instanceof MainActivity)) && (SplashManager.getInstance().getController().isShowing()) && (SplashManager.getInstance().getSplashState() != 7))
    {
      setStatusBarActive(false);
    }
    else if ((isLsjdSkin()) && (isMiuiOrFlyme()))
    {
      int darkGray = -12566464;
      boolean grayStatusBar = DeviceUtils.hasGrayStatusBar();
      int finalColor;

      // Gray-status-bar devices get one of two gray shades, chosen by the app config's dark flag;
      // other devices get -1. On these ROMs shouldApplyColor always lets the colour through.
      if (grayStatusBar) {
        boolean darkStyle = BrowserEngineManager.getInstance().getAppConfig().isStatusBarDark();
        if (darkStyle)
          finalColor = darkGray;
        else
          finalColor = -9342607;
      }
      else
      {
        finalColor = -1;
      }
      setStatusBarActive(true);
      setStatusBarColor(finalColor);
      setStatusBarOverlay(null);
    }
    else if (isNightModeOn()) {
      setStatusBarActive(true);
      setStatusBarColor(-14473171);
      setStatusBarOverlay(null);
    }
    else if (isBgPictureEnabled()) {
      boolean lightPicture = BrowserEngineManager.getInstance().getSettingsStore().lightTheme;

      setStatusBarActive(true);
      // The drawable is cleared so that getBackground() is null and ContentBgView draws the
      // picture. lightTheme chooses dark icons and one of the two overlay tints.
      setStatusBarDrawable(null);

      setDarkStatusIcons(lightPicture, this.activity);
      setStatusBarOverlay(lightPicture ? new ColorDrawable(436207615) : new ColorDrawable(1258291200));

      setStatusBarStyle(pageType);
    } else {
      Drawable drawable = null;

      // In landscape the page-specific drawable is tried first, then the generic landscape one.
      // Example: landscape MAIN with no adrbar drawable tries theme_statusbar_background_land,
      // then theme_statusbar_background. Portrait goes straight to theme_statusbar_background.
      if (DeviceUtils.isLandscape()) {
        if (pageType == QbActivityBase.UiType.FUNCTION) {
          drawable = SkinUtils.getDrawableByName("theme_title_statusbar_background_land");
          if (drawable == null)
            drawable = SkinUtils.getDrawableByName("theme_statusbar_background_land");
        }
        else if (pageType == QbActivityBase.UiType.MAIN) {
          drawable = SkinUtils.getDrawableByName("theme_statusbar_background_land_adrbar");
          if (drawable == null)
            drawable = SkinUtils.getDrawableByName("theme_statusbar_background_land");
        }
      }
      if (drawable == null) {
        drawable = SkinUtils.getDrawableByName("theme_statusbar_background");
      }

      if (drawable != null) {
        setStatusBarActive(true);
        setStatusBarDrawable(drawable);
        setStatusBarOverlay(null);
      } else {
        setStatusBarActive(false);
      }
    }
  }

  private boolean isBgPictureEnabled() {
    return BrowserEngineManager.getInstance().getSettingsStore().imageBackground;
  }

  private static boolean isSkinNamed(String skinName) {
    String currentSkin = BrowserSettings.getInstance().getSkin();
    return (!StringUtils.isEmpty(currentSkin)) && (currentSkin.equals(skinName));
  }

  private static boolean isLsjdSkin() {
    return isSkinNamed("lsjd");
  }

  private static boolean isNightModeOn()
  {
    return isSkinNamed("night_mode");
  }

  public void refreshWindowFlags(boolean on) {
    // Delegates to DeviceUtils.applyWindowFlags for this controller's activity.
    DeviceUtils.applyWindowFlags(this.activity);
  }

  public boolean isStatusBarVisible() {
    // Needs the active flag, an existing strip and a visibility other than GONE; INVISIBLE still
    // counts as visible.
    return (this.statusBarShown) && (this.statusBarView != null) && (this.statusBarView.getVisibility() != View.GONE);
  }

  public void markDirty() {
    this.pendingRefresh = true;
  }
}
