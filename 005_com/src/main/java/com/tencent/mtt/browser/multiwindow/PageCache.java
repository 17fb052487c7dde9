/*
 * Builds the multi-window list of WindowInfo items from the tab manager's windows and gives each
 * one a thumbnail and title. It can also give the current tab a blurred full-screen background.
 * cancel() rebuilds the list: it first sets visibleCount and tabCount, then addPageItem captures
 * thumbnails at once for items near the current tab. setListener() later schedules SnapshotTasks
 * for the items still lacking one. Their bitmaps go through the handler, which fills the matching
 * WindowInfo and calls the listener. loadSnapshot, clear and SnapshotTask.run share the PageCache
 * monitor because they read or recycle currentSnapshot.
 */
package com.tencent.mtt.browser.multiwindow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.ThumbnailStore;
import com.tencent.mtt.browser.page.BrowserDimens;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.webkit.SnapshotPage;
import com.tencent.mtt.intl.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageCache
{
    /**
     * Background capture of one item's thumbnail; index is the item's position in pages and
     * becomes the handler message's what.
     */
    class SnapshotTask extends BaseTask
    {
        public PageController page;
        public int index;
        public int tabId;
        public Bitmap bitmap;

        SnapshotTask()
        {
            super();
        }

        public void setup(PageController arg1, int arg2, int arg3)
        {
            this.page = arg1;
            this.index = arg2;
            this.tabId = arg3;
        }

        public Bitmap getBitmap()
        {
            return this.bitmap;
        }

        public int getIndex()
        {
            return this.index;
        }

        @Override
        public void run()
        {
            // Same monitor as loadSnapshot and clear, so a capture never overlaps clear()
            // recycling currentSnapshot; nothing is captured once the multi-window screen is
            // hidden, leaving bitmap null.
            synchronized(PageCache.this)
            {
                if(MultiWindowManager.isShown())
                {
                    this.bitmap = PageCache.this.loadSnapshot(this.tabId, this.page, false);
                }
            }

            // Dispatched whether or not a bitmap was captured.
            this.dispatchEvent(3);
        }

        /**
         * Does nothing, so a scheduled task still runs to completion.
         */
        @Override
        public void cancel()
        {
        }
    }

    public interface ThumbnailListener
    {
        void onThumbnailLoaded(int arg1, WindowInfo arg2);
    }

    /**
     * Lazily created singleton; only the first getInstance argument takes effect.
     */
    static PageCache instance = null;
    /**
     * Thumbnail width and heights are used only as aspect ratios when sizing captured bitmaps.
     */
    final int thumbWidth;
    final int thumbHeight;
    final int thumbHeightLandscape;
    final int itemHeight;
    final int itemHeightLandscape;
    /**
     * Quarter-scale, blurred copy of the composed background, returned by getState().
     */
    Bitmap blurredBitmap;
    final String backgroundKey;
    /**
     * Soft references let the large background canvas be reclaimed under memory pressure; it is
     * reallocated when missing.
     */
    Map<String, SoftReference<Bitmap>> bitmapCache;
    List<WindowInfo> pages;
    BrowserTabManager tabManager;
    /**
     * Set by cancel() to the current window index, not a count; addPageItem and loadItemThumbnail
     * compare window indexes against it.
     */
    public int tabCount;
    /**
     * Stays 5 until getBitmap() recomputes it from screen and item height.
     */
    int visibleCount;
    /**
     * Screen width at which the cached background was allocated; a different width, as after
     * rotation, forces a new bitmap.
     */
    int lastWidth;
    ThumbnailListener listener;
    Handler handler;
    boolean useSnapshotCache;
    /**
     * Last thumbnail taken of a loading page, reused by loadSnapshot while the page keeps loading.
     */
    Bitmap currentSnapshot;

    PageCache(boolean arg5)
    {
        super();
        this.blurredBitmap = null;
        this.backgroundKey = "background";
        this.bitmapCache = new HashMap<>();
        this.pages = new ArrayList<>();
        this.tabManager = null;
        this.useSnapshotCache = true;
        this.currentSnapshot = null;
        this.thumbWidth = SkinUtils.getDimensionPixelSize2(R.dimen.multi_new_item_thumnail_width);
        this.thumbHeight = SkinUtils.getDimensionPixelSize2(R.dimen.multi_new_item_thumnail_height);
        this.thumbHeightLandscape = SkinUtils.getDimensionPixelSize2(R.dimen.multi_new_item_thumnail_height_land);
        this.itemHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_height);
        this.itemHeightLandscape = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_height_land);
        this.tabCount = 0;
        this.visibleCount = 5;
        this.lastWidth = -1;
        this.listener = null;
        // Messages carry the pages position in what and the bitmap in obj.
        this.handler = new Handler() {
            public void handleMessage(Message arg4)
            {
                int v0 = arg4.what;
                Bitmap v1 = arg4.obj == null ? null : ((Bitmap)arg4.obj);
                // The list may have been cleared or rebuilt since the task was scheduled; e.g.
                // with what = 6 and pages emptied by clear(), the message is dropped.
                if(v0 < PageCache.this.pages.size())
                {
                    WindowInfo v0_1 = PageCache.this.pages.get(v0);
                    v0_1.thumbnail = v1;
                    if(PageCache.this.listener != null)
                    {
                        PageCache.this.listener.onThumbnailLoaded(v0, v0_1);
                    }
                }

            }
        };
        this.tabManager = BrowserEngineManager.getInstance().getWindowManager();
        this.useSnapshotCache = arg5;
    }

    /**
     * Not synchronized; creation assumes calls from one thread.
     */
    public static PageCache getInstance(boolean arg1)
    {
        if(PageCache.instance == null)
        {
            PageCache.instance = new PageCache(arg1);
        }

        return PageCache.instance;
    }

    /**
     * Rebuilds the item list from scratch for the current window list.
     */
    public void cancel()
    {
        // visibleCount must be current before addPageItem selects which items get thumbnails.
        this.getBitmap();
        if(this.pages.size() > 0)
        {
            this.pages.clear();
        }

        // Must be set before the loop, since addPageItem compares each window index with it.
        this.tabCount = this.tabManager.getCurrentWindowIndex();
        ArrayList<WebPageView> v0 = this.tabManager.getWindowList();
        int v1;
        for(v1 = 0; v1 < v0.size(); ++v1)
        {
            // The loop index is the window's position in the window list, stored as
            // WindowInfo.index; windows without a current page are skipped, so pages positions can
            // differ from it.
            this.addPageItem(v0.get(v1), v1);
        }

    }

    // Number of list items that fit on one screen, plus one
    void getBitmap()
    {
        int v0 = 0;
        if(DeviceUtils.isLandscape())
        {
            v0 = this.itemHeightLandscape;
        }
        else
        {
            v0 = this.itemHeight;
        }

        // Integer division, e.g. 1920 / 400 = 4, gives 5.
        this.visibleCount = DeviceUtils.getScreenHeight() / v0 + 1;
    }

    void addPageItem(WebPageView arg5, int arg6)
    {
        PageController v1 = arg5.getCurrentPage();
        if(v1 != null)
        {
            WindowInfo v2 = new WindowInfo();
            v2.tabId = arg5.getTabId();
            v2.index = arg6;
            v2.title = this.setCharset(v1.getTitle());
            // Only the current tab's item renders the background, and only when snapshots are
            // used.
            if(this.useSnapshotCache && arg6 == this.tabCount)
            {
                this.renderPageSnapshot(v2.tabId, v1);
            }

            this.loadItemThumbnail(v2, v1, arg6);
            this.pages.add(v2);
        }

    }

    // Composes the page with the top bar and toolbar, then shrinks and blurs it for the background
    void renderPageSnapshot(int arg13, PageController arg14)
    {
        try
        {
            Bitmap v5 = this.loadSnapshot(arg13, arg14, true);
            if(v5 != null)
            {
                // The screenshot is placed above the page only when one exists, there are active
                // tabs and the layout mode is not 8; otherwise the page starts at y = 0.
                int v6 = BrowserWindowManager.getInstance().getActiveTabCount();
                Bitmap v7 = this.setSilent(true);
                // Toolbar-height strip filled with the same colour as the background, drawn below
                // the page.
                Bitmap v4 = Bitmap.createBitmap(DeviceUtils.getScreenWidth(), BrowserDimens.getToolbarHeight(), Bitmap.Config.RGB_565);
                new Canvas(v4).drawColor(-7829368);
                Paint v2 = new Paint();
                int v1 = 0;
                if((v7 != null) && v6 != 0 && (BrowserWindowManager.getInstance().getLayoutMode() != 8))
                {
                    v1 = v7.getHeight();
                }

                // Reuses the cached canvas if the soft reference still holds it and the width is
                // unchanged.
                Bitmap v8 = this.bitmapCache.get("background") == null ? null : this.bitmapCache.get("background").get();
                if(v8 == null || this.lastWidth != DeviceUtils.getScreenWidth())
                {
                    // Height excludes the status bar.
                    v8 = Bitmap.createBitmap(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight() - DeviceUtils.getStatusBarHeight(), Bitmap.Config.ARGB_8888);
                    this.bitmapCache.put("background", new SoftReference<>(v8));
                    this.lastWidth = DeviceUtils.getScreenWidth();
                }

                Canvas v3 = new Canvas(v8);
                v3.drawColor(-7829368);
                if(v7 != null)
                {
                    v3.drawBitmap(v7, 0f, 0f, v2);
                }

                // Layers top to bottom: screenshot, page, toolbar strip; e.g. a 100 px screenshot
                // and a 1000 px page put the strip at y = 1100.
                v3.drawBitmap(v5, 0f, ((float)v1), v2);
                if(v4 != null)
                {
                    v3.drawBitmap(v4, 0f, ((float)(v1 + v5.getHeight())), v2);
                }

                // The screenshot and strip are recycled after drawing, but the canvas bitmap stays
                // in the cache for reuse.
                if(v7 != null)
                {
                    v7.recycle();
                }

                if(v4 != null)
                {
                    v4.recycle();
                }

                int v3_1 = v8.getWidth();
                int v4_1 = v8.getHeight();
                Matrix v9 = new Matrix();
                // Scaled to a quarter before blurring, e.g. 1080x1800 becomes 270x450, with
                // filtering on.
                v9.postScale(0.25f, 0.25f);
                this.blurredBitmap = Bitmap.createBitmap(v8, 0, 0, v3_1, v4_1, v9, true);
                // Blurs in place; if the native library is not loaded, blurredBitmap stays scaled
                // but unblurred.
                libblur.getInstance().stackBlur(this.blurredBitmap, 15);
            }
        }
        catch(OutOfMemoryError v0)
        {
        }

    }

    // Renders thumbnails only for the items visible around the current tab
    void loadItemThumbnail(WindowInfo arg10, PageController arg11, int arg12)
    {
        if(this.useSnapshotCache)
        {
            int v3 = this.tabManager.getWindowList().size();
            // First case: the current tab is first, or there are fewer windows than visibleCount;
            // items 0 to visibleCount - 1 get thumbnails, e.g. all three of 3 windows.
            if(this.tabCount == 0 || v3 < this.visibleCount)
            {
                if(arg12 < this.visibleCount)
                {
                    arg10.thumbnail = this.loadSnapshot(arg10.tabId, arg11, false);
                }
            }
            else if(v3 - this.tabCount < this.visibleCount)
            {
                if(arg12 >= v3 - this.visibleCount)
                {
                    arg10.thumbnail = this.loadSnapshot(arg10.tabId, arg11, false);
                }
            }
            else
            {
                // Otherwise the range starts one before the current tab; with tabCount 3 and
                // visibleCount 5, items 2 to 6 get thumbnails.
                if(arg12 < this.tabCount - 1)
                {
                }
                else
                {
                    if(arg12 >= this.tabCount - 1 + this.visibleCount)
                    {
                    }
                    else
                    {
                        arg10.thumbnail = this.loadSnapshot(arg10.tabId, arg11, false);
                    }
                }
            }

            // A loading page always gets a thumbnail, even outside the visible range; loadSnapshot
            // may return the shared currentSnapshot.
            if((arg11.isLoading()) && (arg10.thumbnail == null))
            {
                arg10.thumbnail = this.loadSnapshot(arg10.tabId, arg11, false);
            }
        }
        else
        {
            // Without snapshots, the thumbnail is looked up by the page URL instead of rendered.
            arg10.thumbnail = ThumbnailStore.getInstance().getThumbnail(arg11.getUrl());
        }

    }

    /**
     * Synchronized with loadSnapshot, so neither recycled bitmap is in use by a capture; removing
     * the listener stops callbacks from pending messages.
     */
    public synchronized void clear()
    {
        this.pages.clear();
        this.clearListener();
        if(this.blurredBitmap != null)
        {
            this.blurredBitmap.recycle();
            this.blurredBitmap = null;
        }

        if(this.currentSnapshot != null)
        {
            this.currentSnapshot.recycle();
            this.currentSnapshot = null;
        }

    }

    /**
     * Creates a window, adds it, passes its id to closeWindowById, and returns the created view.
     */
    public WebPageView getUrl()
    {
        WebPageView v0 = this.tabManager.createWindow(((byte)1));
        this.tabManager.addWindowAt(v0, false, true);
        this.tabManager.closeWindowById(v0.getTabId());
        return v0;
    }

    public boolean isCurrentTab(int arg2)
    {
        boolean v0 = this.tabManager.getCurrentWindowId() == arg2 ? true : false;
        return v0;
    }

    /**
     * Returns how many items remain after removal.
     */
    public int removePage(WindowInfo arg2)
    {
        this.tabManager.closeWindow(arg2.tabId);
        this.pages.remove(arg2);
        return this.pages.size();
    }

    public List<WindowInfo> getPages()
    {
        return this.pages;
    }

    public void getRequest()
    {
    }

    /**
     * Null when no background has been built or it has been recycled.
     */
    public Bitmap getState()
    {
        Bitmap v0 = this.blurredBitmap == null || this.blurredBitmap.isRecycled() ? null : this.blurredBitmap;
        return v0;
    }

    public void setListener(ThumbnailListener arg9)
    {
        // Background capture runs only when there are more items than visibleCount; otherwise
        // neither the listener is stored nor tasks scheduled.
        if(this.pages.size() > this.visibleCount)
        {
            this.listener = arg9;
            ArrayList<WebPageView> v0_1 = this.tabManager.getWindowList();
            int v1 = this.pages.size();
            int v2;
            for(v2 = 0; v2 < v1; ++v2)
            {
                WindowInfo v3 = this.pages.get(v2);
                // WindowInfo.index is the window-list position, while v2 is the pages position
                // that the handler uses.
                WebPageView v4 = v0_1.get(v3.index);
                if((v3.thumbnail == null) && (v4.getCurrentPage() != null))
                {
                    SnapshotTask v5 = new SnapshotTask();
                    v5.setup(v4.getCurrentPage(), v2, v3.tabId);
                    v5.addListener(new TaskListenerAdapter() {
                        @Override
                        public void onTaskCompleted(BaseTask arg5)
                        {
                            // The result goes through the handler, so the WindowInfo update and
                            // listener call run on the handler's thread; nothing is sent once the
                            // screen is hidden.
                            if((arg5 instanceof SnapshotTask) && (MultiWindowManager.isShown()))
                            {
                                PageCache.this.handler.sendMessage(PageCache.this.handler.obtainMessage(((SnapshotTask)arg5).getIndex(), ((SnapshotTask)arg5).getBitmap()));
                            }

                        }
                    });
                    TaskManager.getInstance().schedule(((BaseTask)v5));
                }
            }
        }

    }

    public void clearListener()
    {
        this.listener = null;
    }

    public Bitmap setSilent(boolean arg2)
    {
        return this.tabManager.captureScreenshot(arg2);
    }

    /**
     * The last argument asks for a full-height image for the background instead of a
     * thumbnail-sized one; a null page yields null.
     */
    synchronized Bitmap loadSnapshot(int arg3, PageController arg4, boolean arg5)
    {
        Bitmap v1;
        if(arg4 == null)
        {
            v1 = null;
        }
        else if((arg4.isLoading()) && !arg5 && this.currentSnapshot != null)
        {
            v1 = this.currentSnapshot;
        }
        else
        {
            if((arg4 instanceof SnapshotPage))
            {
                v1 = this.captureView(((SnapshotPage)arg4), arg5);
            }
            else if((DeviceUtils.useLandscapeSnapshot) && (DeviceUtils.isLandscape()) && arg4.isLoading())
            {
                v1 = this.renderPicture(this.capturePicture(arg4), arg4, true);
            }
            else
            {
                v1 = this.renderPicture(this.capturePicture(arg4), arg4, arg5);
            }

            // Keeps the new thumbnail of a loading page for later reuse.
            if((arg4.isLoading()) && !arg5)
            {
                this.currentSnapshot = v1;
            }
        }

        return v1;
    }

    Picture capturePicture(PageController arg5)
    {
        // Recorded at screen size, respecting page width; the last argument is 5 on high-density
        // screens, else 1.
        return arg5.createPicture(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight(), PageController.ZoomPolicy.RESPECT_WIDTH, DeviceUtils.isHighDensity() ? 5 : 1);
    }

    Bitmap captureView(SnapshotPage arg11, boolean arg12)
    {
        int v6 = DeviceUtils.getScreenWidth();
        // Full screen height, or the width scaled by the thumbnail aspect ratio, e.g. 1080 * 200 /
        // 300 = 720.
        return arg11.renderBitmap(v6, arg12 ? DeviceUtils.getScreenHeight() : v6 * this.thumbHeight / this.thumbWidth, PageController.ZoomPolicy.RESPECT_WIDTH, 1);
    }

    Bitmap renderPicture(Picture arg9, PageController arg10, boolean arg11)
    {
        int v5 = 1;
        Bitmap v2 = null;
        // Null picture or zero picture width returns null.
        if((arg9 != null) && (arg9.getWidth() > 0))
        {
            long v3 = System.currentTimeMillis();
            int v0 = DeviceUtils.getScreenWidth();
            int v1;
            // Full picture height, or a thumbnail height; landscape first subtracts the address
            // bar height, e.g. (1920 - 120) * 200 / 300 = 1200, with integer truncation.
            if(arg11)
            {
                v1 = arg9.getHeight();
            }
            else if(DeviceUtils.isLandscape())
            {
                v1 = (v0 - BrowserDimens.getAddressBarHeight()) * this.thumbHeightLandscape / this.thumbWidth;
            }
            else
            {
                v1 = v0 * this.thumbHeight / this.thumbWidth;
            }

            String v6 = arg10.getTitle();
            // ARGB_8888 is used only when the title equals the snapshot_rgb8888_mtnet_text string;
            // every other title, null included, gets RGB_565.
            if((v6 != null) && v6.equals(SkinUtils.getString2(R.string.snapshot_rgb8888_mtnet_text)))
            {
            }
            else
            {
                v5 = 0;
            }

            if(v5 != 0)
            {
                v2 = BitmapUtils2.createBitmapFromPicture(null, arg9, v0, v1, Bitmap.Config.ARGB_8888);
            }
            else
            {
                v2 = BitmapUtils2.createBitmapFromPicture(null, arg9, v0, v1, Bitmap.Config.RGB_565);
            }

            long v5_1 = System.currentTimeMillis();
        }

        return v2;
    }

    public void closeTab(WindowInfo arg2)
    {
        int v0 = arg2.tabId;
        this.tabManager.closeWindowById(v0);
    }

    String setCharset(String arg1)
    {
        // Null, empty or whitespace-only titles, such as "  ", are replaced by the no_title
        // string.
        if(arg1 == null || "".equals(arg1.trim()))
        {
            arg1 = SkinUtils.getString2(R.string.no_title);
        }

        return arg1;
    }

    /**
     * Returns visibleCount.
     */
    public int getErrorMessage()
    {
        return this.visibleCount;
    }
}
