/*
 * The browser's start page: a relative layout that stacks a spacer of header height over a
 * FastLinkView, and serves the window as its current page through PageController. active and
 * deactive work as a pair: active sets the window flag, registers the widget flag, marks the page
 * shown and flushes pending push tips; deactive clears the flags, passes nulls to bindPager and
 * marks the page not shown. The capture paths render the page, with the tab background and
 * optionally the address bar and toolbar, into a Picture or a Bitmap. Theme masks are reloaded on
 * saveState and on orientation changes, and dispatchDraw paints them over the children.
 */
package com.tencent.mtt.browser.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.addressbar.AddressBarView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.page.BrowserDimens;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageContent;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.VisibilityListener;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.push.tips.PushTipsHandler;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.urlhandle.UrlPathUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerDataListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPageIndicator;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.io.File;

/**
 * 启动页，显示快速链接
 */
public class StartPage extends QBRelativeLayout implements StartupCallback, VisibilityListener, PageController,
        RotateScreenManager.OnScreenChangeListener, PagerDataListener
{
    public static final boolean isLargeScreen = DeviceUtils.isLargeScreen();
    public static final boolean isHighDensity = DeviceUtils.isHighDensity();

    private static long lastShowTime = 0;
    private static long lastResumeTime = 0;
    FastLinkView fastLinkView = null;
    private QBPageIndicator pageIndicator = null;
    private View topSpacer = null;

    /**
     * Set true by active and false by deactive; isPageShown and isActive report it, and onShow and
     * clearSelection branch on it.
     */
    boolean isShown = false;
    /**
     * Set by onShow when the page is not yet shown; active clears it the next time the page
     * becomes shown.
     */
    boolean needsRefresh = false;
    /**
     * The value -1 means nothing is pending; resetPendingState puts it back to -1.
     */
    int savedState = -1;
    boolean isFirstDraw = true;
    boolean isLoading = false;
    boolean isForeground = false;
    boolean needsRefreshOnResume = false;

    private int pageOffset = 0;
    /**
     * Starts as the home address; loadUrl replaces it with the lowercased, trimmed URL before any
     * dispatch.
     */
    private String currentUrl = "qb://home";

    private int stateFlag = 0;
    /**
     * Both masks stay null until loadThemeMasks runs, and dispatchDraw skips whichever mask is
     * null.
     */
    Drawable bottomMask;
    Drawable topMask;

    public StartPage(Context context)
    {
        super(context);
        System.currentTimeMillis();
        init(context);
    }

    private void init(Context context)
    {
        // Create the top view container
        BrowserEngineManager.getInstance().getFeatureSettings().addScreenChangeListener(this);
        setBackgroundDrawable(null);
        topSpacer = new View(context);
        // These ids link the two children: the link view's BELOW rule refers to id 1, placing it
        // under the spacer.
        topSpacer.setId(1);
        // The spacer reserves the window header's height at the top, and the link view fills the
        // rest.
        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, BrowserWindowManager.headerHeight);
        l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(topSpacer, l);

        // Add the fastlink view container
        fastLinkView = new FastLinkView(context);
        fastLinkView.setId(2);
        LayoutParams t = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        t.addRule(RelativeLayout.BELOW, 1);
        addView(fastLinkView, t);
    }

    @Override
    public boolean canGoBack()
    {
        return false;
    }

    @Override
    public boolean canGoForward()
    {
        return false;
    }

    public void onActiveChanged(boolean active)
    {
    }

    public void onPrepare()
    {
    }

    @Override
    public void active()
    {
        // Flag 512 and the widget registration with 1024 are undone in deactive, so the two methods
        // must keep these calls paired.
        BrowserWindowManager.getInstance().addFlags(512);
        resetPendingState();
        BrowserEngineManager.getInstance().getWidgetManager().addFlag(null, 1024);
        // When the page was not already shown, the frequent-visit row is refreshed in its hidden
        // state and any refresh requested by onShow is dropped.
        if (!isShown)
        {
            fastLinkView.hideBottomBar();
            if (needsRefresh)
            {
                needsRefresh = false;
            }
        }

        isShown = true;

        // Entering the start page clears any URL still pending in the engine config.
        EngineConfig.getInstance().setPendingUrl(null);
        flushPushTasks();
        PageContent content = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage().getPageContent();

        // A pager is bound only when the current page content provides one; otherwise both
        // arguments are null.
        QBViewPager.PagerProvider pl = (content instanceof QBViewPager.PagerProvider)
                ? (QBViewPager.PagerProvider) content : null;
        bindPager(pl, pl);

        BrowserEngineManager.getInstance().getTabHolder().updateLayout();
    }

    private void resetPendingState()
    {
        if (savedState != -1)
        {
            savedState = -1;
        }
    }

    public void flushPushTasks()
    {
        PushTipsHandler pm = EngineConfig.getInstance().getPushTipsHandler();
        if (pm.hasTips())
            pm.showTips();
    }

    private void onPageStateChange(int state)
    {
    }
    
    @Override
    public void deactive() {
    	// Reverses active: clears flag 512, unbinds the pager and unregisters widget 1024,
    	// leaving isShown false.
    	BrowserWindowManager.getInstance().clearFlags(512);
    	
    	// Notify the fastlink view as well.
    	if (isShown) {
    		// The link view is notified only on a real shown-to-hidden change, not on a repeated
    		// deactive.
    		fastLinkView.onPageShow();
    	}
    	isShown = false;
    	
    	bindPager(null, null);
    	
    	BrowserEngineManager.getInstance().getWidgetManager().removeFlag(null, 1024);
    	BrowserWindowManager.getInstance().setAddressBarState(4096);
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public String getTitle()
    {
        return SkinUtils.getString2(R.string.start_page);
    }

    @Override
    public String getUrl()
    {
        return currentUrl;
    }

    public String getUserAgent()
    {
        return "qb://home";
    }

    @Override
    public void loadUrl(String url)
    {
        // An empty URL is ignored entirely. Otherwise the first path segment picks the action: a
        // segment "0" calls openHome and "1" calls openPage(1, false). A missing or non-numeric
        // segment leaves host at -1, so nothing opens, but currentUrl is still updated.
        if (!TextUtils.isEmpty(url))
        {
            currentUrl = url.toLowerCase().trim();

            int host = -1;

            // Parse Url Path
            String path = UrlPathUtils.getFirstPathSegment(url);
            if (!TextUtils.isEmpty(path))
            {
                try
                {
                    // A parse failure is swallowed and host stays -1, which matches no case in the
                    // switch.
                    host = Integer.parseInt(path);
                }
                catch (Exception e)
                {
                }
            }

            switch (host)
            {
                case 0:
                    openHome();
                    break;
                case 1:
                    openPage(1, false);
                    break;
            }
        }
    }

    @Override
    public boolean pageDown(boolean bottom)
    {
        return false;
    }

    @Override
    public boolean pageUp(boolean top)
    {
        return false;
    }

    @Override
    public void reload()
    {
        if (fastLinkView != null)
        {
        }
    }

    @Override
    public void stopLoading()
    {
    }

    @Override
    public void stopScrolling()
    {
    }

    @Override
    public void onShow2()
    {
    }

    @Override
    public void onHide2()
    {
    }

    @Override
    public boolean isFunctionAllowed(int newMode)
    {
        // Mode 11 returns true only when the current window is already in home mode 1; otherwise
        // it switches the window to 1 and returns false. Mode 7 is true only for home style 0, and
        // getHomeStyle here returns 1. Modes 4, 5, 9 and 10 are allowed, and every other mode is
        // refused.
        boolean handled = false;

        switch (newMode)
        {
            case 11:
                WebPageView webpage = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
                if (webpage.getHomeMode() != 1)
                {
                    webpage.setHomeMode((byte) (1));
                    break;
                }
                handled = true;
                break;
            case 7:
                handled = getHomeStyle() == 0;
                break;
            case 4:
            case 5:
            case 9:
            case 10:
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean isLoading()
    {
        return true;
    }

    public ShareInfo2 getShareData()
    {
        String tmp = null;
        tmp = SkinUtils.getString2(R.string.share_homepage_title);

        String title = tmp;

        tmp = SkinUtils.getString2(R.string.share_homepage_summary);
        String desc = tmp;

        tmp = SkinUtils.getString2(R.string.share_homepage_url);
        String url = tmp;

        ShareInfo2 shareInfo = new ShareInfo2(0);
        shareInfo.setTitle(title).setUrl(desc).setFilePath(url).setScene(10);
        // The thumbnail is the normal-size image on Wi-Fi and the small image on any other
        // connection.
        if (Apn.isWifiMode())
        {
            Bitmap bmp = null;
            bmp = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.share_img_defualt_normal);
            shareInfo.setThumbnail(bmp);
        }
        else
        {
            Bitmap bmp = null;
            bmp = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.share_img_defualt_small);
            shareInfo.setThumbnail(bmp);
        }
        return shareInfo;

    }

    @Override
    public void saveState()
    {
        // The theme is reapplied to the link view, the indicator (if present) and the masks, and a
        // redraw is then scheduled from any thread.
        fastLinkView.onThemeChanged();
        if (pageIndicator != null)
        {
            pageIndicator.onThemeChanged();
        }
        // reload masks
        loadThemeMasks(getHomeStyle());
        postInvalidate();
    }

    /**
     * Any color is ignored, so the page keeps the null background set in init.
     */
    @Override
    public void setBackgroundColor(int color)
    {
    }

    public boolean performActionSilently(int actionId, boolean enabled)
    {
        // Returns false while search is active and otherwise echoes enabled back.
        if (isSearchActive()) return false;
        return enabled;
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    @Override
    public void onShow()
    {
        // needsRefresh records whether onShow arrived while the page was not shown; active
        // consumes it.
        if (isShown)
            needsRefresh = false;
        else
            needsRefresh = true;
    }

    public boolean isBusy()
    {
        return false;
    }

    public void drawPage(Canvas canvas,int pos,int defaultHeight,ZoomPolicy size,int flags)
    {
        // Any pending saved state is reset when the page is drawn while not shown.
        if(!isPageShown())
            resetPendingState();
        invalidate();
        
        View addressBar = getAddressBar();
        // Bit 0 of flags selects the layout: when it is clear and an address bar exists, the page
        // is drawn unshifted and the bar is painted over it; when it is set, the page is shifted
        // up by the bar height and the bar is not drawn.
        boolean needAdjustTopSpacerWithAddressBarHeight =  (flags&1) ==0;
        // the page is shifted up by the address bar height unless the bar is drawn on top of it
        int offset = (addressBar==null||needAdjustTopSpacerWithAddressBarHeight?0:BrowserWindowManager.getInstance().getAddressBarHeight());
        
        int vis = getVisibility();
        // Visibility is forced on so draw renders even a hidden page; the old value is restored
        // afterwards.
        setVisibility(View.VISIBLE);
        canvas.save();
        canvas.translate(0, -offset);
        BrowserEngineManager.getInstance().getWindowManager().getTabContainer().drawBackground(canvas);
        
        draw(canvas);
        
        canvas.restore();
        if(addressBar!=null&&needAdjustTopSpacerWithAddressBarHeight)
        {
            int oldvis = addressBar.getVisibility();
            addressBar.setVisibility(needAdjustTopSpacerWithAddressBarHeight?View.VISIBLE:View.INVISIBLE);
            // The bar is measured with this page's width and the bar height as upper bounds before
            // drawing.
            addressBar.measure(MeasureSpec.makeMeasureSpec(getWidth(),MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(BrowserWindowManager.getInstance().getAddressBarHeight(),MeasureSpec.AT_MOST));
            addressBar.draw(canvas);
            addressBar.setVisibility(oldvis);
        }
        

        setVisibility(vis);
        
        //draw toolbar
        boolean drawToolbar = !(getHeight() >= defaultHeight || DeviceUtils.isLandscape() || !BrowserSettings.getInstance().isHideBottom());
        if(drawToolbar)
        {
            BrowserToolBar toolBar = BrowserEngineManager.getInstance().getWindowManager().getTabContainer().getAddressBarView();
            if (toolBar != null)
            {
                canvas.save();
                canvas.translate(0, getHeight());
                toolBar.draw(canvas);
                canvas.restore();
            }  
        }
    }

    @Override
    public Picture capturePicture(int pos, int defaultHeight,
            ZoomPolicy size, int flags)
    {
        // A defaultHeight of 0 means the page's own height. The recorded height is defaultHeight
        // minus the address-bar offset.
        defaultHeight = defaultHeight==0?getHeight():defaultHeight;
        View addressBar = getAddressBar();
        boolean needAdjustTopSpacerWithAddressBarHeight =  (flags&1) ==0;
        int offset = (addressBar==null||needAdjustTopSpacerWithAddressBarHeight?0:BrowserWindowManager.getInstance().getAddressBarHeight());
        
        Picture p = new Picture();
        // Either drawPage records straight into the Picture, or it draws into an ARGB bitmap that
        // is then recorded as a single image. Any exception on the bitmap path leaves the Picture
        // empty.
        if (!DeviceUtils.useBitmapCapture())
        {
            drawPage(p.beginRecording(getWidth(), defaultHeight-offset),pos,defaultHeight,size,flags);
            p.endRecording();
        }
        else
        {
            try
            {
                Bitmap bmp = Bitmap.createBitmap(getWidth(), defaultHeight-offset, Config.ARGB_8888);
                if (bmp != null)
                {
                    Canvas canvas = new Canvas(bmp);
                    drawPage(canvas,pos,defaultHeight,size,flags);
                    Canvas recordingCanvas = p.beginRecording(bmp.getWidth(), bmp.getHeight());
                    recordingCanvas.drawBitmap(bmp, 0, 0, null);
                    p.endRecording();
                }
            }
            catch (Exception e)
            {
            }
        }
        return p;
    }

    public Picture captureFullPicture(int pos, int defaultHeight,
            ZoomPolicy size, int flags)
    {
        return capturePicture(pos,defaultHeight,size,flags);
    }

    public Bitmap captureBitmap(Bitmap _reuse, int width, int height)
    {
        Bitmap rst = null;
        try
        {
            // A null or recycled bitmap is replaced by a new RGB_565 bitmap of the requested size.
            // The snapshot itself is always drawn with this view's own width and height.
            if (_reuse == null || _reuse.isRecycled())
            {
                _reuse = Bitmap.createBitmap(width, height, Config.RGB_565);
            }

            rst = drawSnapshot(getWidth(), getHeight(), _reuse);
        }
        catch (OutOfMemoryError e)
        {
            // Running out of memory triggers a memory release, and null is returned.
            BrowserEngineManager.getInstance().releaseMemory(0);
        }
        return rst;
    }

    private Bitmap drawSnapshot(int w, int h, Bitmap bmp)
    {
        float scale = 1.0f;
        if (bmp == null) return null;
        float aspectRatio = (float) getWidth() / getHeight();
        // When the target is portrait but the view is landscape, the scale fits the height;
        // otherwise it fits the width. For example, a 1000×500 view into a 300×600 target scales
        // by 600/500 = 1.2.
        if ((float) w / h < 1.0f && aspectRatio > 1.0f)
        {

            scale = (float) h / (getHeight());
        }
        else
        {
            scale = (float) w / (getWidth());
        }
        Canvas c = new Canvas(bmp);
        c.scale(scale, scale);
        // The background covers the target height plus the toolbar height, on the already scaled
        // canvas.
        BrowserEngineManager.getInstance().getWindowManager().getTabContainer().drawBackgroundAt(c, w, h + BrowserDimens.getToolbarHeight());
        draw(c);
        return bmp;
    }

    @Override
    public void onAppExit()
    {
        // The home style and link style are written to preferences only when they differ from the
        // stored values.
        final int home = getHomeStyle();
        {
            final BrowserPrefs prefs = BrowserEngineManager.getInstance().getPrefsStore();
            if (prefs.getLastHomePageIndex() != home)
            {
                prefs.setLastHomePageIndex(home);
            }
        }
        final int link = getLinkStyle();
        {
            final PublicSettings config = BrowserEngineManager.getInstance().getAppConfig();
            if (config.getHomePageCount() != link)
            {
                config.setHomePageCount(link);
            }
        }

        // A snapshot is saved on exit only in a wide launch state and only while no snapshot has
        // been saved yet.
        if (BootController.getInstance().launchState.isWide
                && !BrowserFlags.isSnapshotSaved()) saveSnapshot();
    }

    public boolean isSearchActive()
    {
        return false;
    }

    public void openHome()
    {
    }

    public void openPage(int index, boolean inAnimation)
    {
        if (fastLinkView != null)
        {
        }
    }

    public int getHomeStyle()
    {
        return 1;
    }

    public int getLinkStyle()
    {
        return 1;
    }

    @Override
    public void pauseRendering()
    {

    }

    @Override
    public void resumeRendering()
    {

    }

    public void bindPager(QBViewPager.PagerProvider skinOrPage, QBViewPager.PagerProvider linkPage)
    {

    }

    public int getTopOffset(int threshhold)
    {
        return 0;
    }

    public boolean isHeaderHidden()
    {
        return false;
    }

    public boolean isFullScreenMode()
    {
        return false;
    }

    /** The page indicator (the pager of link pages) is on screen. */
    public boolean isPagerVisible()
    {
        return pageIndicator != null && pageIndicator.getVisibility() == View.VISIBLE;
    }

    /** The start page hides the toolbar only in its full-screen mode. */
    public boolean isToolBarHidden()
    {
        return isFullScreenMode();
    }

    /** The start page has no window button of its own: null, so the caller's default applies. */
    public IntPair getMultiButtonSize()
    {
        return null;
    }

    public Point getMultiButtonPoint()
    {
        return null;
    }

    public void addPagerListener(PagerDataListener listener)
    {
        if (fastLinkView != null)
        {
        }
    }

    public void removePagerListener(PagerDataListener listener)
    {
        if (fastLinkView != null)
        {
        }
    }

    @Override
    public void clearSelection()
    {
        isForeground = false;

        if (isShown)
        {
            isForeground = false;
            if (needsRefreshOnResume)
            {
                needsRefreshOnResume = false;
            }

        }
    }

    @Override
    public void onBackground()
    {
        isForeground = true;
        if (!isShown)
        {
        }
    }

    public boolean isPageShown()
    {
        return isShown;
    }

    public void onEnter()
    {
    }

    public void showBottomBar(boolean animate)
    {
        fastLinkView.showBottomBar();
    }

    public void onLeave()
    {
    }

    private void saveSnapshot()
    {
        // The old snapshot file is deleted before any check, so a skipped or failed save leaves no
        // file behind.
        if(DeviceUtils.isLargeScreen())
            return;
        File file = new File(AppFileHelper.getDataDir(), "snapshot");
        file.delete();
        Activity activity = FunctionWindowManager.getInstance().getMainActivity();
        if (activity == null)
        {
            return;
        }
        int w, h;
        
        View contentView = BrowserEngineManager.getInstance().getWindowManager().getContentContainer();
        w = contentView.getWidth();
        h = contentView.getHeight() - contentView.getPaddingTop() - contentView.getPaddingBottom();
        // Only portrait content with a positive size is snapshotted, where height is the content
        // container's height minus its vertical padding.
        if (w > h || w < 1 || h < 1)
        {
            return;
        }
        Bitmap bitmap = createSnapshot(w, h);
        if (bitmap != null && AppFileHelper.saveBitmapToFile(file, bitmap))
        {
            // The saved flag is set only after the bitmap is written successfully.
            BrowserFlags.setSnapshotSaved(true);
        }
    }

    private Bitmap createSnapshot(int w, int h)
    {
        // Null is returned when either bar is missing or the bitmap cannot be allocated. A drawing
        // exception still returns the partly drawn bitmap.
        AddressBarView ab = BrowserWindowManager.getInstance().getAddressBarView();
        if (ab == null)
            return null;

        BrowserToolBar tb = BrowserEngineManager.getInstance().getWindowManager().getTabContainer().getAddressBarView();
        if (tb == null)
            return null;

        Bitmap bitmap = null;
        try
        {
            bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        }
        catch (OutOfMemoryError oom)
        {
            return null;
        }
        try
        {
            Canvas canvas = new Canvas(bitmap);
            BrowserEngineManager.getInstance().getWindowManager().getTabContainer().drawBackground(canvas);
            draw(canvas);
            // The address bar is reset, shown, measured and laid out at the origin so that it
            // paints at the top of the snapshot.
            BrowserWindowManager.getInstance().resetAddressBar();
            
            ab.setVisibility(View.VISIBLE);
            ab.measure(MeasureSpec.makeMeasureSpec(getWidth(),MeasureSpec.AT_MOST),MeasureSpec.makeMeasureSpec(BrowserWindowManager.getInstance().getAddressBarHeight(),MeasureSpec.AT_MOST));
            ab.layout(0, 0, ab.getMeasuredWidth(), ab.getMeasuredHeight());
            ab.draw(canvas);
      

            tb.updateButtons();
            // The toolbar is drawn just below the page's own height.
            canvas.translate(0, getHeight());
            tb.draw(canvas);
        }
        catch (Exception e)
        {

        }
        return bitmap;
    }

    @Override
    public void onItemRangeInserted(int start, int count)
    {
    }
    @Override
    public void onItemRangeRemoved(int start, int count)
    {
        AddressBarView addressBar = getAddressBar();
        if (null == addressBar) return;
        // The address bar's go button is refreshed only when items are removed, and only if the
        // bar exists.
        addressBar.refreshGoButton();
    }
    @Override
    public void onItemChanged(int index)
    {
    }

    private void loadThemeMasks(int style)
    {
        // bottom mask
        bottomMask = null;
        // The landscape variant is tried first, and the normal mask is used when that one is
        // unavailable or the device is in portrait.
        if (DeviceUtils.isLandscape())
        {
            bottomMask = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_home_mask_normal_land);
        }
        if (bottomMask == null)
        {
            bottomMask = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_home_mask_normal);
        }

        // top mask
        topMask = null;
        if (DeviceUtils.isLandscape())
        {
            topMask = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_home_mask_normal_top_land);
        }
        if (topMask == null) topMask = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_home_mask_normal_top);
    }

    @Override
    public void onScreenChange(Activity activity, int screenOrientation)
    {
        // bottom mask
        bottomMask = null;

        // top mask
        topMask = null;

        // load theme masks
        loadThemeMasks(getHomeStyle());
        // The masks are dropped and reloaded for the new orientation, and a redraw is then
        // scheduled.
        postInvalidate();
    }

    public Point getAddressBarLocation()
    {
        // Null when the address bar is missing or not visible.
        return isAddressBarVisible() ? getAddressBar().getWindowCountLocation() : null;
    }
    
    public IntPair getAddressBarContainer(){
    	if (!isAddressBarVisible()) return null;
    	IntPair size = new IntPair();
    	size.first = getAddressBar().getWidth();
    	size.second = getAddressBar().getHeight();
    	return size;
    }
    
    private AddressBarView getAddressBar(){
    	return BrowserWindowManager.getInstance().getAddressBarView();
    }
    
    private boolean isAddressBarVisible(){
    	final AddressBarView ab = getAddressBar();
    	return ab != null && ab.getVisibility() == View.VISIBLE;
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        // The masks are painted after the children so they lie on top. The translation by scrollX
        // keeps them fixed to the visible area.
        super.dispatchDraw(canvas);

        if (isFirstDraw)
        {
            isFirstDraw = false;
        }

        // draw bottom mask
        if (bottomMask != null)
        {
            int scrollX = getScrollX();
            canvas.save();
            canvas.translate(scrollX, 0);

            // The bottom mask is anchored to the bottom edge at its intrinsic height.
            bottomMask.setBounds(0, getHeight() - bottomMask.getIntrinsicHeight(), getWidth(), getHeight());
            bottomMask.draw(canvas);
            canvas.restore();
        }

        if (topMask != null)
        {
            int scrollX = getScrollX();
            canvas.save();
            canvas.translate(scrollX, 0);

            // The top mask starts just below the address bar's height and extends for its
            // intrinsic height.
            topMask.setBounds(0, getAddressBar().getHeight(), getWidth(), getAddressBar().getHeight()
                    + topMask.getIntrinsicHeight());
            topMask.draw(canvas);

            canvas.restore();
        }

    }

    /* PageController, as the window uses the start page. */

    @Override
    public Picture drawPicture(int width, int height, ZoomPolicy policy, int options)
    {
        // The requested width is ignored; the page captures at position 0 and its own width.
        return capturePicture(0, height, policy, options);
    }

    @Override
    public Picture snapshotPicture(int width, int height, ZoomPolicy policy, int options)
    {
        return capturePicture(0, height, policy, options);
    }

    @Override
    public boolean dispatchAction(int action, boolean value)
    {
        return performActionSilently(action, value);
    }

    @Override
    public ShareInfo2 getShareInfo()
    {
        return getShareData();
    }

    @Override
    public String getOriginalUrl()
    {
        return getUrl();
    }

    @Override
    public boolean isActive()
    {
        // Same state as isPageShown: true between active and deactive.
        return isShown;
    }

    @Override
    public boolean isHomePage()
    {
        return true;
    }

    @Override
    public void onFocusLost()
    {
        onPause();
    }

    @Override
    public void onHide()
    {
        onPause();
    }

    @Override
    public void setPaused(boolean paused)
    {
        // Pausing and focus or visibility loss all route to onPause, and unpausing routes to
        // onResume.
        if (paused)
        {
            onPause();
        }
        else
        {
            onResume();
        }
    }
}
