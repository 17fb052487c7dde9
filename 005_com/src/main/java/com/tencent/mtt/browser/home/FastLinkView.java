/*
 * Builds the home screen's link area: a vertical layout with a non-scrolling grid of fast links
 * above a row of frequently visited sites. The constructor lays out the views first, then
 * registers with FastLinkManager and asks it to refresh. The manager's loaded and added callbacks
 * are passed on as messages to a main-looper Handler, so the adapter is only created and changed
 * in handleMessage on the UI thread. The column count and link spacing are static and shared by
 * every instance; onScreenChange recomputes them and then redoes the grid height and paddings.
 */
package com.tencent.mtt.browser.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.browser.fastlink.FastLinkListener;
import com.tencent.mtt.browser.fastlink.FastLinkManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.LinearLayoutManager;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.List;

/**
 * 显示快速链接和常用网址部分
 */
public class FastLinkView extends ThemeLinearLayout implements Handler.Callback, FastLinkListener,
        RotateScreenManager.OnScreenChangeListener
{
    /**
     * Rewritten by onScreenChange and read by the grid and by the row-boundary checks in
     * handleMessage and onItemRemoved. Because it is static, any instance's orientation change
     * affects all instances.
     */
    public static int columnCount = 4;
    /**
     * Half the horizontal gap between link icons, in pixels. Being static, it holds whatever the
     * most recent initLayout or onScreenChange computed.
     */
    public static int linkSpacing = 0;
    /**
     * Stored before message 1 is posted, so that handleMessage can hand the list to the new
     * adapter on the UI thread.
     */
    private List<FastLinkItem> linkItems;
    private Handler uiHandler;
    EditableRecyclerView recyclerView;
    FastLinkAdapter linkAdapter;
    FrequentVisitView bottomBar;

    public FastLinkView(Context context)
    {
        super(context);
        // The views are built before registering with the manager because the load message handler
        // needs recyclerView to create the adapter.
        initLayout();
        initHandler();
    }

    void initHandler()
    {
        final Looper mainThread = Looper.getMainLooper();
        // The callback is this view, so manager callbacks arriving on any thread reach the views
        // only through handleMessage on the main looper.
        uiHandler = new Handler(mainThread, this);
        final FastLinkManager flm = FastLinkManager.getInstance();
        flm.setListener(this);
        flm.refresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While the frequent-visit row is being edited or a link menu is open, every touch is
        // consumed here and no child receives it.
        if ((bottomBar != null && bottomBar.isEditing()) || (linkAdapter != null && linkAdapter.isMenuShowing()))
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showBottomBar()
    {
        bottomBar.refresh(true);
    }

    private void initLayout()
    {

        setOrientation(VERTICAL);
        setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.white));
        int margin_width = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.home_marin_width);
        int linkWidth = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_fast_link_icon_width);
        // Integer division of the space left after the icons and both margins, shared among the
        // 2·(columns−1) half gaps. For example, a 1080 px screen with 4 columns, 180 px icons and
        // a 60 px margin gives (1080−720−120)/6 = 40, and the margin then becomes 20 px.
        int halfGap = ((DeviceUtils.getScreenWidth() - columnCount * linkWidth - margin_width * 2) / ((columnCount - 1) * 2));
        margin_width = margin_width - halfGap;
        this.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linkSpacing = halfGap;
        // The outer padding plus each cell's half gap adds back up to the original margin. The
        // bottom padding keeps content clear of the toolbar.
        setPadding(margin_width, 0, margin_width, BrowserToolBar.TOOLBAR_HEIGHT);
        // 我的聚集地
        recyclerView = new EditableRecyclerView(getContext(),columnCount);
        recyclerView.setLayoutManager(new NonScrollLayoutManager(getContext()));
        recyclerView.setColumnCount(columnCount);

        addView(recyclerView);
        // 下面放常用网址
        bottomBar = new FrequentVisitView(getContext());
        // The original margin minus the reduced margin equals halfGap, so the row's content starts
        // at the same original margin as the icons.
        bottomBar.setPadding(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.home_marin_width) - margin_width, 0,
                SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.home_marin_width) - margin_width, BrowserToolBar.TOOLBAR_HEIGHT);
        addView(bottomBar);

        BrowserEngineManager.getInstance().getFeatureSettings().addScreenChangeListener(this);
    }

    @Override
    public void onScreenChange(Activity activity, int screenOrientation)
    {
        int margin_width = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.home_marin_width);
        if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation)
            columnCount = (int)Math.floor(1.0f * Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight())
                    / Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) * 1.0f * 4);
        else
            columnCount = 4;
        int linkWidth = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_fast_link_icon_width);
        int temp = ((DeviceUtils.getScreenWidth() - columnCount * linkWidth - margin_width * 2) / ((columnCount - 1) * 2));
        margin_width = margin_width - temp;
        linkSpacing = temp;
        // Landscape drops the bottom toolbar padding; portrait keeps it, as in initLayout.
        if (Configuration.ORIENTATION_LANDSCAPE == screenOrientation)
            setPadding(margin_width, 0, margin_width, 0);
        else
            setPadding(margin_width, 0, margin_width, BrowserToolBar.TOOLBAR_HEIGHT);
        
        recyclerView.setColumnCount(columnCount);
        // The adapter exists only after the first load message, so before that only the column
        // count is changed.
        if (linkAdapter != null)
        {
            updateLinkLayout();
            linkAdapter.hideAllMenus();
        }
        bottomBar.hideMenu();
        bottomBar.setPadding(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.home_marin_width) - margin_width, 0,
                SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.home_marin_width) - margin_width, BrowserToolBar.TOOLBAR_HEIGHT);
    }

    public void hideBottomBar()
    {
        bottomBar.refresh(false);
    }

    public void onPageShow()
    {
    }
    @Override
    public void onItemsLoaded(List<FastLinkItem> items)
    {
        linkItems = items;
        uiHandler.obtainMessage(1, items).sendToTarget();
    }

    void updateLinkLayout()
    {
        // The grid gets an exact height from the adapter's total, because its layout manager never
        // scrolls.
        int height = linkAdapter.getTotalHeight();
        ViewGroup.MarginLayoutParams mp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        mp.bottomMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.home_marin_width);
        mp.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.home_marin_height);
        recyclerView.setLayoutParams(mp);
    }
    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                // Each load message builds a fresh adapter and replaces the previous one.
                linkAdapter = new FastLinkAdapter(recyclerView);
                linkAdapter.setLinks(linkItems);
                updateLinkLayout();
                recyclerView.setAdapter(linkAdapter);
                break;
            case 2:
                linkAdapter.addLink((FastLinkItem) msg.obj);
                // a new row was started, so the list needs more height
                if ((linkAdapter.getItemCount() - 1) % columnCount == 0)
                {
                    // For example, with 4 columns the 9th link gives (9−1)%4 == 0 and starts a
                    // third row.
                    updateLinkLayout();
                }
                break;
            default:
                break;
        }
        return false;
    }

    public class NonScrollLayoutManager extends LinearLayoutManager
    {

        public NonScrollLayoutManager(Context context)
        {
            super(context);
        }

        @Override
        public boolean canScroll()
        {
            // Refusing to scroll makes the grid's fixed height from updateLinkLayout determine
            // what is shown.
            return false;
        }
    }

    @Override
    public void onItemAdded(FastLinkItem item)
    {
        uiHandler.obtainMessage(2, item).sendToTarget();
    }

	@Override
	public void onItemRemoved(FastLinkItem item) {
		// This is the same row-boundary test as handleMessage case 2, run on the adapter's current
		// count. The relayout is posted on the view with a 100 ms delay instead of going through
		// uiHandler.
		if ((linkAdapter.getItemCount() - 1) % columnCount == 0)
        {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateLinkLayout();
                }
            }, 100);
        }
	}
}
