/*
 * Shows bookmark sync state in one bar that swaps between three children: a toolbar with a sync
 * button, an in-progress block with text and a progress bar, and a synced block with a user line
 * and the last sync time. showOngoing switches to the progress block, sets syncing and starts a
 * main-looper handler that ticks the bar upward. Sync callbacks from the bookmark store act only
 * while syncing is set, clear it and post handler messages. onSyncStart fills the bar and then
 * fades in the synced block, while onSyncEndNotify goes back to the toolbar or leaves the view as
 * it is, depending on the sync-enabled preference. The constructor registers this view with the
 * bookmark store, and unregisterSyncListener removes it.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.browser.bookmark.engine.BookmarkSyncListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableOverlayLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class BookmarkSyncView extends ThemeLinearLayout 
implements BookmarkSyncListener
{

	/**
	 * Holds the in-progress text and bar, and stays hidden until showOngoing.
	 */
	ThemeLinearLayout ongoingLayout;
	
	/**
	 * Holds the user line and the last sync time, and is shown by showUserSync.
	 */
	ThemeLinearLayout syncedLayout;
	
	/**
	 * showOngoing, showUserSync and showToolbar each leave exactly one of toolbar, ongoingLayout
	 * and syncedLayout visible.
	 */
	SyncToolbarView toolbar;
	
	DrawableOverlayLayout progressBar;
	
	StateTextView ongoingText;
	
	StateTextView userText;
	
	StateTextView syncedTimeText;
	
	/**
	 * Set by showOngoing and cleared by whichever of onSyncStart or onSyncEndNotify comes first,
	 * so only that first callback after each showOngoing changes the view.
	 */
	boolean syncing;
	
	final int startProgress = 20;
	
	final int progressStep = 5;
	
	/**
	 * Counter for the ticking bar, capped at 95 by the handler, so the bar only reaches 100
	 * through completeProgress.
	 */
	int progress = startProgress;
	
	/**
	 * Used as the left margin of both status blocks and as the sync button's side padding.
	 */
	int borderMargin;
	
    BookmarkController bookmarkPage;
    	
	public BookmarkSyncView(Context context, BookmarkController page)
	{
		super(context);
		bookmarkPage = page;
		
    	// Must be read before buildViews, because buildViews and SyncToolbarView both use it.
    	borderMargin = SkinUtils.getDimensionPixelSize2(R.dimen.func_btn_margin_border);
    	   	
    	registerSyncListener();
    	
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
				
		buildViews();
		
		// Starts in toolbar mode, and buildViews has already hidden the other two blocks.
		resetToToolbar();
	}
	
	private void registerSyncListener()
	{
		BrowserEngineManager.getInstance().getBookmarkStore().addSyncListener(this);
	}
	
	public void unregisterSyncListener()
	{
		BrowserEngineManager.getInstance().getBookmarkStore().removeSyncListener(this);
	}
	
	/**
	 * Adds the children in the order toolbar, in-progress block, synced block, and the last two
	 * start GONE.
	 */
	private void buildViews()
	{
		Context context = getContext();
		
		toolbar = new SyncToolbarView(context);
		addView(toolbar);
		
		ongoingLayout = new ThemeLinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = borderMargin;
		ongoingLayout.setLayoutParams(params);
		ongoingLayout.setOrientation(LinearLayout.VERTICAL);
		ongoingLayout.setGravity(Gravity.CENTER_VERTICAL);
		ongoingLayout.setVisibility(View.GONE);
		addView(ongoingLayout);
		
		// Despite its name this is a text size, used both to set the texts' size and to measure
		// the in-progress string.
		int textWidth = SkinUtils.getDimensionPixelSize2(
				R.dimen.textsize_12);
		String ongoingString = SkinUtils.getString2(R.string.bookmark_sync_ongoing);
		// The in-progress text and the progress bar both get this measured width, so the bar spans
		// the width of the text.
		int syncOnGoingLen = StringUtils.getStringWidth(ongoingString, textWidth);
		ongoingText = new StateTextView(context);
		params = new LinearLayout.LayoutParams(
				syncOnGoingLen,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ongoingText.setLayoutParams(params);
		ongoingText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		ongoingText.setTextSize(textWidth);		
		ongoingText.setPressedColorRes(com.tencent.mtt.R.color.theme_bookmark_sync_text_tips_normal);
		ongoingText.setText(ongoingString);
		ongoingLayout.addView(ongoingText);
		
		progressBar = new DrawableOverlayLayout(context);
		params = new LinearLayout.LayoutParams(
				syncOnGoingLen,
				SkinUtils.getDimensionPixelSize2(R.dimen.bm_syn_bar_progress_height));
		params.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_sync_bar_progress_margin);
		progressBar.setLayoutParams(params);
		Drawable bckDr = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_progress_bkg_normal);
		// When the background drawable is missing, no drawables are set on the bar; otherwise its
		// alpha is taken from a theme color before both drawables are applied.
		if(bckDr != null)
		{
			bckDr.setAlpha(SkinUtils.getColorAlpha(com.tencent.mtt.R.color.theme_common_128_alpha));
			progressBar.setDrawables(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.theme_progress_fg_normal), bckDr);
		}
		progressBar.setProgress(startProgress);
		
		ongoingLayout.addView(progressBar);
		
		
		syncedLayout = new ThemeLinearLayout(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = borderMargin;
		syncedLayout.setLayoutParams(params);
		syncedLayout.setOrientation(LinearLayout.VERTICAL);
		syncedLayout.setGravity(Gravity.CENTER_VERTICAL);
		syncedLayout.setVisibility(View.GONE);
		addView(syncedLayout);
		
		userText = new StateTextView(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		userText.setLayoutParams(params);
		userText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		userText.setTextSize(textWidth);		
		userText.setPressedColorRes(com.tencent.mtt.R.color.theme_bookmark_sync_text_tips_normal);
		// Keeps the user line to one line and ends it with an ellipsis when it is too long.
		userText.setLines(1);
        userText.setEllipsize(TextUtils.TruncateAt.END);
        userText.setHorizontallyScrolling(true);
		syncedLayout.addView(userText);
	
		syncedTimeText = new StateTextView(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_synced_time_margin);
		syncedTimeText.setLayoutParams(params);
		syncedTimeText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		syncedTimeText.setTextSize(textWidth);	
		syncedTimeText.setPressedColorRes(com.tencent.mtt.R.color.theme_bookmark_sync_text_tips_normal);
		syncedTimeText.setLines(1);
		syncedTimeText.setEllipsize(TextUtils.TruncateAt.END);
		syncedTimeText.setHorizontallyScrolling(true);
		syncedLayout.addView(syncedTimeText);
	}
	
	/**
	 * Refreshes only the time line from the stored last sync time, without changing which block is
	 * visible.
	 */
	public void onSyncEnd()
	{
		long lastSyncTime = BrowserEngineManager.getInstance().getPrefsStore().getLastSyncTime();
		syncedTimeText.setText(DateUtils.format(lastSyncTime));
	}
	
	/**
	 * Resets both the bar and the counter to startProgress before posting message 0, which runs
	 * the first tick at once.
	 */
	public void showOngoing()
	{
		toolbar.setVisibility(View.GONE);
		syncedLayout.setVisibility(View.GONE);
		ongoingLayout.setVisibility(View.VISIBLE);	
		ongoingText.setText(SkinUtils.getString2(R.string.bookmark_sync_ongoing));
		progressBar.setProgress(startProgress);
		progress = startProgress;
		syncing = true;
		
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Fills the bar, then posts message 3 after 200 ms so the full bar shows briefly before the
	 * synced block appears.
	 */
	public void completeProgress()
	{
		progressBar.setProgress(100);
		handler.sendEmptyMessageDelayed(3, 200);
	}
	
	public void showUserSync(boolean withAnim)
	{
		toolbar.setVisibility(View.GONE);
		ongoingLayout.setVisibility(View.GONE);
		
		String userSync = SkinUtils.getString2(R.string.bookmark_sync_user) + " ";
		userText.setText(userSync);
		
		// The time is reread from preferences on every call, so it shows the latest stored value.
		long lastSyncTime = BrowserEngineManager.getInstance().getPrefsStore().getLastSyncTime();
		String timeStr = DateUtils.format(lastSyncTime);
		syncedTimeText.setText(timeStr);
		
		syncedLayout.setVisibility(View.VISIBLE);			
		
			// With animation the block starts fully transparent and fades to opaque over 200 ms;
			// without it, the alpha is left as it is.
			if(withAnim){
				syncedLayout.setAlpha(0f);
				ViewAnimator.animate(syncedLayout).alpha(1f).setDuration(200).start();
			}
		
	}
	
	public void showToolbar()
	{
		ongoingLayout.setVisibility(View.GONE);
		syncedLayout.setVisibility(View.GONE);
		toolbar.setVisibility(View.VISIBLE);		
	}
	
	public void onSyncIdle()
	{

	}	
	
	/**
	 * Despite its name it sets the bar's progress, clamped to 0..100, so -5 becomes 0 and 120
	 * becomes 100; it does nothing until the bar exists.
	 */
	public void applyAlpha(int progress) {
		
		if(progressBar != null){
			if (progress < 0)
				progress = 0;
	
			if (progress > 100)
				progress = 100;

			progressBar.setProgress(progress);			
		}
	}
	
    //Handler
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 ticks the bar, 1 shows the progress block, 2 completes the bar, 3 shows the
            // synced block with a fade, 4 shows the toolbar, and 5 chooses between toolbar and
            // idle. All of them run on the main looper.
            switch (msg.what) {
            case 0:
            {
            	// Trace: the first tick gives 25, and each tick below 95 posts the next one 200 ms
            	// later; the 15th tick reaches 95 and posts nothing more, about 2.8 s after
            	// showOngoing.
            	progress += progressStep;
            	if(progress >= 95)
            	{
            		progress = 95;
            		applyAlpha(progress);
            	}
            	else
            	{	applyAlpha(progress);
            		handler.sendEmptyMessageDelayed(0, 200);
            	}
            }
                break;
                
            case 1:
            	showOngoing();
            	break;
            	
            case 2:
            	completeProgress();
            	break;
            	
            case 3:
            {
				showUserSync(true);
            }
            	break;
            	
            case 4:            	
	           	showToolbar();
	           	break;
	           	
            case 5:       
            {
		        // With sync enabled the toolbar returns; otherwise onSyncIdle runs, and it leaves
		        // the current block showing.
		        if(BrowserEngineManager.getInstance().getPrefsStore().isSyncEnabled())
		        {
		        	showToolbar();
		        }
		        else
		        {
		        	onSyncIdle();
		        }
            }	           	
				break;
            }
        }
    };
    
	@Override
	public void onSyncStart() {
		if(syncing)
		{
			syncing = false;
			// Dropping pending ticks stops a late message 0 from pulling the bar back to 95 or
			// below after completeProgress has set it to 100.
			handler.removeMessages(0);
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onSyncEndNotify() {
		if(syncing)
		{
			syncing = false;
	        // Posts to the handler instead of changing views here, so the change runs on the main
	        // looper.
	        handler.sendEmptyMessage(5);
		}
	}
	
	/**
	 * Does the same as showToolbar.
	 */
	public void resetToToolbar()
	{
		showToolbar();	
	}			
    
    /**
     * A row with a sync button on the left, padded by borderMargin on both sides, and a spacer
     * that takes the rest of the width.
     */
    class SyncToolbarView extends ThemeLinearLayout
    {
    	public SyncToolbarView(Context context)
    	{
    		super(context);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				LinearLayout.LayoutParams.MATCH_PARENT);
    		setLayoutParams(params);
    		setOrientation(LinearLayout.HORIZONTAL);
    		setGravity(Gravity.CENTER_VERTICAL);
    		
    		StateTextView syncBtn = new StateTextView(context);
    		int textSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T3);
    		String syncNowText = SkinUtils.getString2(R.string.bookmark_toolbar_sync);
    		params = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.WRAP_CONTENT,
    				LinearLayout.LayoutParams.MATCH_PARENT);
    		syncBtn.setLayoutParams(params);
    		syncBtn.setPadding(borderMargin, 0, borderMargin, 0);
    		syncBtn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    		syncBtn.setSelectedColors(com.tencent.mtt.R.color.theme_common_color_a1, com.tencent.mtt.R.color.theme_common_color_b1);
    		syncBtn.setTextSize(textSize);
    		syncBtn.setText(syncNowText);
    		syncBtn.setClickable(true);
    		syncBtn.setFocusable(false);
    		addView(syncBtn);
    		
    		syncBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
    		
    		// Zero width with weight 1 makes the spacer fill the leftover width, and because it is
    		// clickable it takes taps on that area itself.
    		View spaceView = new View(context);
    		params = new LinearLayout.LayoutParams(
    				0, LinearLayout.LayoutParams.MATCH_PARENT,1);
    		spaceView.setLayoutParams(params);
    		spaceView.setClickable(true);
    		spaceView.setFocusable(false);
    		addView(spaceView);
    	}
    }
}
