/*
 * Drives a paged bookmark browser inside a function window. Three stacks grow and shrink together:
 * page kinds, list views and list adapters. Folder, edit, add and move pages are pushed onto them
 * and popped off again, and the toolbar parameters are kept in step with edit mode and the current
 * selection. Bookmark lists are queried off the main thread by LoadTask. Each load bumps a
 * generation counter so only the newest result is kept, and the result is passed to the
 * main-thread handler, which either shows the watermark the first time or applies the items. The
 * content observer, store listeners and sync callbacks all post one reload message, so changes
 * from any thread are handled on the main looper. A worker looper preloads the data manager and
 * imports an app bookmark file read line by line.
 */
package com.tencent.mtt.browser.bookmark.view;

import MTT.BookMarkU;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkChangeListener;
import com.tencent.mtt.browser.bookmark.engine.BookmarkListItem;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.engine.BookmarkProvider;
import com.tencent.mtt.browser.bookmark.engine.BookmarkSyncListener;
import com.tencent.mtt.browser.bookmark.engine.BookmarkTree;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.WindowStateManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

/**
 * One instance serves as click listener, page listener, drag-progress listener, folder-chooser
 * engine and store listener, so all of these callbacks share the fields below.
 */
public class BookmarkController implements View.OnClickListener, FunctionPage,
	FunctionWindow2.PageListener, ProgressListener, BookmarkSyncListener, 
	BookmarkTree, BookmarkChangeListener, RotateScreenManager.OnScreenChangeListener
{
	BookmarkManager dataManager;
	Context context;
	/**
	 * Folder whose contents the top list shows; replaced by openFolder and openParentFolder and
	 * read by LoadTask on its loading thread when the query runs.
	 */
	Bookmark currentBookmark;
	FunctionWindow2 window;
	
	/**
	 * When true, the next onStart that would reload skips that reload once and clears the flag.
	 */
	boolean skipReload;
	/**
	 * Set when a refresh result arrived while the window was animating; onPageChanged then calls
	 * notifyDataSetChanged and clears it.
	 */
	boolean refreshPending;
	/**
	 * Depth below the root folder, 0 meaning root; openFolder increments it and openParentFolder
	 * decrements it, clamped at 0.
	 */
	int folderLevel = 0;
	/**
	 * windowStack and presenterStack are kept parallel: showPage pushes one view and one adapter,
	 * popPage pops both, and their tops are mirrored in bookmarkView and bookmarkList.
	 */
	Stack<BookmarkRecyclerView> windowStack;
	Stack<BookmarkListAdapter> presenterStack;
	BookmarkRecyclerView bookmarkView;
	BookmarkListAdapter bookmarkList;
	
	/**
	 * Latest query result, written by LoadTask while holding the controller lock.
	 */
	List<BookmarkListItem> bookmarkItems;
	/**
	 * Items held back by applyBookmarks when deferring; onPageChanged applies and clears them on
	 * the next forward page change.
	 */
	List<BookmarkListItem> pendingBookmarks;
	
	/**
	 * True until the first onStart; that first start does not reload because the constructor has
	 * already started a load.
	 */
	boolean firstLaunch = true;
	/**
	 * Set by onAnimationEnd; the first watermark pass in uiHandler does nothing until it is true.
	 */
	boolean dataReady;
	/**
	 * Once true, LoadTask results go through MSG_APPLY instead of MSG_SHOW_WATERMARK, and views
	 * built by showPage start with the watermark switched off.
	 */
	boolean watermarkShown;
	/**
	 * Whether the third bar button is currently configured as the move button; updateBarState only
	 * toggles that button while this is true.
	 */
	boolean moveEnabled;
	/**
	 * Records a content change that arrived while off the root level or in edit mode; both
	 * exitEditMode variants post a reload while it is set.
	 */
	boolean needRefresh;
	/**
	 * True when the next forward page change should fade the list in and apply pendingBookmarks.
	 */
	boolean fadeInPending;
	/**
	 * popPage clears it, so the backward onPageChanged caused by window.back does not pop the page
	 * stack a second time; every onPageChanged sets it again.
	 */
	boolean pageSwitched;
	
	/**
	 * Number of leading root rows that are skipped when drag order is written in onProgress.
	 * loadBookmarks resets it to 0 and adds 1 when app bookmarks exist, and LoadTask adds 1 more
	 * for a root result of at least 3 items.
	 */
	int appBookmarkCount;
	
	/**
	 * Bumped under the controller lock by each loadBookmarks; a LoadTask whose captured value no
	 * longer matches discards its result.
	 */
	int loadGeneration;
	
	/**
	 * Worker thread for preload and import; stays null if it cannot be started, and workHandler
	 * then runs on the RoutineDaemon looper instead.
	 */
	HandlerThread workThread;
	Handler workHandler;
	
	BookmarkChangeNotifier changeNotifier;
	
	/**
	 * Built with a null handler, so onChange runs on whatever thread delivers the notification; it
	 * only posts MSG_RELOAD so the handling happens on the main looper.
	 */
	ContentObserver bookmarkObserver = new ContentObserver(null)
	{
		@Override
        public void onChange(boolean selfChange)
        {
	        uiHandler.sendEmptyMessage(MSG_RELOAD);
        }
	};

	/**
	 * Codes 0 to 2 are handled by uiHandler, while 257 and 258 are handled by workHandler.
	 */
	private static final int MSG_APPLY = 0;
	private static final int MSG_RELOAD = 1;
	private static final int MSG_SHOW_WATERMARK = 2;
	private static final int MSG_PRELOAD = 257;
	private static final int MSG_IMPORT_APP_BOOKMARKS = 258;
	/**
	 * Bound to the main looper so view and adapter updates run on the UI thread whether the
	 * message came from LoadTask, the observer or a store callback.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper())
	{
		@Override
        public void handleMessage(Message msg)
        {
			switch (msg.what)
            {
            case MSG_APPLY:
            	// LoadTask.run packs the two booleans as 1 or 0 in arg1 and arg2.
            	applyBookmarks(msg.arg1 == 1, msg.arg2 == 1);
                break;
            case MSG_RELOAD:
            	handleContentChange();
            	break;
            case MSG_SHOW_WATERMARK:
				// The first display needs the view, the adapter, finished animation and loaded
				// items; onAnimationEnd and LoadTask both post this message, so whichever comes
				// last gets through.
				if (bookmarkView != null && bookmarkList != null
						&& dataReady && !watermarkShown
						&& bookmarkItems != null)
				{
					// Set first so that later LoadTask results take the MSG_APPLY path.
					watermarkShown = true;
					bookmarkList.setItems(bookmarkItems);
					bookmarkView
							.setWatermark(SkinUtils.getBitmap(R.drawable.bookmark_watermark),
									SkinUtils
											.getString2(com.tencent.mtt.intl.R.string.bookmark_watermark_text));
					// With a history entry the list needs at least 3 items to hide the watermark,
					// otherwise at least 1; for example, 2 items with a history entry gives 2 < 3,
					// so the watermark is shown.
					int limit = bookmarkList.hasHistoryEntry() ? 3 : 1;
					if (bookmarkItems.size() < limit)
					{
						if (DeviceUtils.isLandscape())
						{
							// A value of 0 means the dimension has not been read yet, so it is
							// fetched once and then reused.
							if (landWatermarkOffset == 0)
							{
								landWatermarkOffset = SkinUtils
										.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bm_watermark_land_offset);
							}
							bookmarkView.watermarkOffset = landWatermarkOffset;
						}
						else
						{
							if (portWatermarkOffset == 0)
							{
								portWatermarkOffset = SkinUtils
										.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bm_watermark_port_offset);
							}
							bookmarkView.watermarkOffset = portWatermarkOffset;
						}
						bookmarkView.setWatermarkEnabled(true);
						bookmarkView.setWatermarkVisible(true);
					}
					else
					{
						bookmarkView.setWatermarkEnabled(false);
						bookmarkView.setWatermarkVisible(false);
					}
					bookmarkList.notifyDataSetChanged();
				}
				break;
            default:
            	break;
            }
        }
	};

	/**
	 * Cached pixel offsets for the watermark in each orientation, shared by this handler,
	 * applyBookmarks and onScreenChange.
	 */
	int landWatermarkOffset;

	int portWatermarkOffset;
	
    /**
     * Read from the "bm_key_from_where" extra; the constructor uses it to pick the first page, and
     * the list-entry values 0 and 5 also control reloads in onStart and watermark offsets on
     * rotation.
     */
    static final int FROM_UNDEFINE = 0;
    static final int FROM_ADD_PAGE = 1;
    static final int FROM_NEW_PAGE = 2;
    static final int FROM_SHORTCUT = 3;
    static final int FROM_NEW_FOLDER = 4;
    static final int FROM_FOLDER_LIST = 5;
    
    /**
     * Which store a folder belongs to; passed to queryItems, chosen by openFolder and reset to
     * SOURCE_LOCAL on reaching the root.
     */
    static final int SOURCE_PC = 0;
    static final int SOURCE_PAD = 1;
    static final int SOURCE_LOCAL = 2;
    static final int SOURCE_APP = 4;
    
    /**
     * canGoDeeper compares folderLevel with this value; with Integer.MAX_VALUE every depth below
     * that value counts as able to go deeper.
     */
    int stackLimit = Integer.MAX_VALUE;

    int sourceType = SOURCE_LOCAL;

	/**
	 * The delete dialog is reused while its message text, kept in confirmMessage, stays the same.
	 */
	BaseDialog confirmDialog;

	String confirmMessage;
	
	int fromWhere = FROM_UNDEFINE;
	
	/**
	 * Kind of each pushed page, with the top mirrored in pageKind; once it becomes empty, popPage
	 * and onPageChanged close the window.
	 */
	Stack<Integer> pageStack ;
	
	int pageKind = 0;
	private static final int PAGEKIND_NORMAL = 0;
	private static final int PAGEKIND_NEWPAGE = 1;
	private static final int PAGEKIND_EDITPAGE = 2;
	private static final int PAGEKIND_ADDPAGE = 3;
	private static final int PAGEKIND_MOVEPAGE = 4;
	
    /**
     * Chooses the first page from the window extras, falling back to the root list for missing
     * extras or unknown values. It then starts the worker and queues the preload at 128 ms and the
     * app import at 256 ms on the same looper, so the preload is handled first.
     */
    public BookmarkController(Activity activity, FunctionWindow2 window)
    {
        this.context = activity;
        this.window = window;
        this.dataManager = BrowserEngineManager.getInstance()
		            .getBookmarkManager();
        this.currentBookmark = dataManager.getRootFolder();
        this.window.setPageListener(this);
    	windowStack = new Stack<BookmarkRecyclerView>();
    	presenterStack = new Stack<BookmarkListAdapter>();
    	pageStack = new Stack<Integer>();
    	
        Bundle b = window.getExtras();
        if (b != null)
        {
        	fromWhere = b.getInt("bm_key_from_where");
        	switch (fromWhere)
        	{
        	case FROM_UNDEFINE:
        	case FROM_FOLDER_LIST:
        		openRootPage();
        		break;
        	case FROM_ADD_PAGE:
        		// add current page to book mark
        		String title = b.getString("key_title");
        		String url = b.getString("key_url");
        		// A null or empty title falls back to the URL as the title.
        		openAddPage(url, TextUtils.isEmpty(title) ? url : title);
        		break;
        	case FROM_NEW_PAGE:
        		openNewPage(true);
        		break;
        	case FROM_SHORTCUT:
        		openFolderPage();
        		break;
        	case FROM_NEW_FOLDER:
        		openNewFolder(true);
        		break;
        	default:
        		openRootPage();
        	break;
        	}
        }
        else
        {
    		openRootPage();
        }
        // Pages are built before the worker exists; the worker messages are delayed so the first
        // page is set up first.
        initWorker();
        if (workHandler != null)
        {
        	workHandler.sendEmptyMessageDelayed(MSG_PRELOAD, 128);
        	workHandler.sendEmptyMessageDelayed(MSG_IMPORT_APP_BOOKMARKS, 256);
        }
    }

    /**
     * Creates a fresh view and adapter pair, pushes both onto the parallel stacks, makes them
     * current and adds the view at the given window slot. The animate flag goes to the adapter
     * unchanged.
     */
    void showPage(final int index, boolean animate)
    {
    	bookmarkView = new BookmarkRecyclerView(this.context, 
    			isFromShortcut());
    	// The bitmap and text are still set so applyBookmarks can later enable the watermark on
    	// this page.
    	if (watermarkShown)
    	{
    		bookmarkView.setWatermarkEnabled(false);
    		bookmarkView.setWatermarkVisible(false);
    		bookmarkView.setWatermark(
    				SkinUtils.getBitmap(R.drawable.bookmark_watermark),
    				SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_watermark_text));
    	}
    	bookmarkList = new BookmarkListAdapter(
    			bookmarkView, isFromShortcut(), this, 
    			animate);
    	bookmarkList.setProgressListener(this);
    	bookmarkView.setAdapter(bookmarkList);
    	windowStack.add(bookmarkView);
    	presenterStack.add(bookmarkList);
        window.addPage(bookmarkView, index);
    }

    BookmarkChangeNotifier getChangeNotifier()
    {
    	if (changeNotifier == null)
    	{
    		changeNotifier = new BookmarkChangeNotifier(context, this);
    	}
    	return changeNotifier;
    }

    /**
     * The title is clickable only for local folders outside the shortcut entry. The third button
     * type is set only at the root, and the fourth button is the new-folder button tagged 100.
     */
    FunctionContainer.BarParams createNormalBarParams()
    {
    	FunctionContainer.BarParams params = new FunctionContainer.BarParams();
    	params.title = getTitle();
    	params.firstButtonListener = this;
    	params.titleEnabled = isLocalSource() && !isFromShortcut();
    	if (isRootLevel())
    	{
    		params.thirdButtonType = 106;
    	}
    	params.thirdButtonListener = this;
    	params.fourthButtonType = 105;
    	params.fourthButtonText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_toolbar_newfolder);
    	params.fourthButtonTag = 100;
    	params.fourthButtonListener = this;
    	return params;
    }

    /**
     * The move button exists only when at least one folder exists, and this also sets moveEnabled.
     * Move and delete both start disabled; updateBarState enables them once a selection exists.
     */
    FunctionContainer.BarParams createEditBarParams()
    {
    	FunctionContainer.BarParams params = new FunctionContainer.BarParams();
    	params.title = getTitle();
    	params.firstButtonType = 107;
    	params.secondButtonType = 105;
    	params.secondButtonText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_edit_finish);
    	params.secondButtonTag = 101;
    	params.secondButtonEnabled = true;
    	params.secondButtonListener = this;
    	params.titleEnabled = true;
    	if (dataManager.getFolderCount() > 0)
    	{
    		params.thirdButtonType = 105;
    		params.thirdButtonText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_edit_move);
    		params.thirdButtonEnabled = false;
    		params.thirdButtonListener = this;
    		moveEnabled = true;
    	}
    	params.fourthButtonType = 105;
    	params.fourthButtonText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_edit_delete);
    	params.fourthButtonTag = 102;
    	params.fourthButtonEnabled = false;
    	params.fourthButtonListener = this;
    	return params;
    }

    /**
     * Picks the edit or normal params by the current mode. disableAll turns off the third and
     * fourth buttons; otherwise delete is enabled, and in edit mode move is disabled only when, at
     * the root, every folder in the list is selected. With apply false the params are only changed
     * in place.
     */
    public void updateBarState(boolean disableAll, boolean apply)
    {
    	FunctionContainer.BarParams params;
    	boolean editBar;
    	if (isEditMode())
    	{
    		params = window.getEditBarParams();
    		editBar = true;
    	}
    	else
    	{
    		params = window.getNormalBarParams();
    		updateMoveButton(params);
    		editBar = false;
    	}
    	if (params != null)
    	{
    		if (disableAll)
    		{
    			params.thirdButtonEnabled = false;
    			params.fourthButtonEnabled = false;
    		}
    		else
    		{
    			if (editBar && moveEnabled)
    			{
    				// Index 1 of getSelectedTypeCounts is the selected folder count; for example,
    				// at the root with 2 folders and both selected, 2 == 2 disables move.
    				int selectedFolders = bookmarkList.getSelectedTypeCounts()[1];
    				int folderCount = bookmarkList.getFolderCount();
    				if (folderCount != 0 && selectedFolders == folderCount && folderLevel == 0)
    				{
    					params.thirdButtonEnabled = false;
    				}
    				else
    				{
    					params.thirdButtonEnabled = true;
    				}
    			}
    			params.fourthButtonEnabled = true;
    		}
    		if (apply)
    		{
    			window.updateBarParams(null, params);
    		}
    	}
    }

    /**
     * Recomputes the move button on the params of the current mode, changing them in place without
     * calling window.updateBarParams.
     */
    public void refreshMoveButton()
    {
    	updateMoveButton(isEditMode() ? window.getEditBarParams() : window.getNormalBarParams());
    }

    public void updateMoveButton(FunctionContainer.BarParams params)
    {
    	if (params != null)
    	{
    		// With no folders at all, the third slot becomes type 107 with empty text and no
    		// listener, and moveEnabled drops to false.
    		if (dataManager.getFolderCount() > 0)
    		{
    			params.thirdButtonType = 105;
    			params.thirdButtonText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_edit_move);
    			params.thirdButtonListener = this;
    			int selectedFolders = bookmarkList.getSelectedTypeCounts()[1];
    			// moving is disabled when every folder of the root level is selected
    			if (selectedFolders != 0 && selectedFolders == bookmarkList.getFolderCount() && folderLevel == 0)
    			{
    				params.thirdButtonEnabled = false;
    			}
    			else
    			{
    				params.thirdButtonEnabled = true;
    			}
    			moveEnabled = true;
    		}
    		else
    		{
    			params.thirdButtonType = 107;
    			params.thirdButtonText = "";
    			params.thirdButtonEnabled = false;
    			params.thirdButtonListener = null;
    			moveEnabled = false;
    		}
    	}
    }

    /**
     * The local root shows a fixed string; every other folder, including a synced root, shows its
     * display name.
     */
    String getTitle()
    {
    	return currentBookmark.isRoot() && sourceType == SOURCE_LOCAL
    			? SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_title_no_space)
    			: currentBookmark.getDisplayName();
    }

    /**
     * Acts only when the manager reports a change. It always shows the notifier, but reloads at
     * once only at the root outside edit mode; otherwise it leaves the reload to exitEditMode
     * through needRefresh.
     */
    void handleContentChange()
    {
    	if (dataManager.isChanged())
    	{
    		getChangeNotifier().show();
    		if (!isEditMode() && isRootLevel())
    		{
    			loadBookmarks(false, true);
    			needRefresh = false;
    		}
    		else
    		{
    			needRefresh = true;
    		}
    	}
    }

    /**
     * Synchronized so the generation bump and the count reset cannot interleave with a LoadTask
     * storing its result under the same lock. Each call starts a new thread, and if thread
     * creation throws, the task is posted to RoutineDaemon instead.
     */
    synchronized void loadBookmarks(boolean deferApply, boolean refresh)
    {
    	appBookmarkCount = 0;
    	loadGeneration++;
    	boolean loadApp;
    	// App bookmarks are considered only at the root level.
    	if (isRootLevel() && dataManager.hasBookmarks("app_bookmark"))
    	{
    		loadApp = true;
    		appBookmarkCount++;
    		StatManager2.getInstance().reportUserBehavior("N363");
    	}
    	else
    	{
    		loadApp = false;
    	}
    	try
    	{
    		// LoadTask captures loadGeneration when it is constructed, after the increment above,
    		// so this task carries the newest value; PC and pad loading are always off here.
    		new Thread(new LoadTask(isRootLevel(), false, false, loadApp, deferApply, refresh)).start();
    	}
    	catch (Throwable e)
    	{
    		RoutineDaemon.getInstance().post(new LoadTask(isRootLevel(), false, false, loadApp, deferApply, refresh));
    	}
    }

    /**
     * Runs on the main thread with the newest items. Below the item limit the watermark is shown
     * and the items are applied and notified at once, clearing both deferral flags. Otherwise the
     * watermark is hidden, and the items are either applied or parked for onPageChanged.
     */
    void applyBookmarks(boolean deferApply, boolean refresh)
    {
    	if (bookmarkItems != null && bookmarkView != null && bookmarkList != null)
    	{
    		int limit = bookmarkList.hasHistoryEntry() ? 3 : 1;
    		if (bookmarkItems.size() < limit)
    		{
    			if (DeviceUtils.isLandscape())
    			{
    				if (landWatermarkOffset == 0)
    				{
    					landWatermarkOffset = SkinUtils
    							.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bm_watermark_land_offset);
    				}
    				bookmarkView.watermarkOffset = landWatermarkOffset;
    			}
    			else
    			{
    				if (portWatermarkOffset == 0)
    				{
    					portWatermarkOffset = SkinUtils
    							.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bm_watermark_port_offset);
    				}
    				bookmarkView.watermarkOffset = portWatermarkOffset;
    			}
    			bookmarkView.setWatermarkEnabled(true);
    			bookmarkView.setWatermarkVisible(true);
    			bookmarkList.setItems(bookmarkItems);
    			bookmarkList.notifyDataSetChanged();
    			fadeInPending = false;
    			refreshPending = false;
    		}
    		else
    		{
    			bookmarkView.setWatermarkEnabled(false);
    			bookmarkView.setWatermarkVisible(false);
    			fadeInPending = deferApply;
    			if (fadeInPending)
    			{
    				// applied once the page switch has finished
    				pendingBookmarks = bookmarkItems;
    			}
    			else
    			{
    				bookmarkList.setItems(bookmarkItems);
    			}
    			// For example, refresh with the window animating sets refreshPending and skips the
    			// notify; refresh while idle notifies now; refresh false does neither.
    			refreshPending = refresh && window.isAnimating();
    			if (!refreshPending && refresh)
    			{
    				bookmarkList.notifyDataSetChanged();
    			}
    		}
    	}
    }

    boolean isRootLevel()
    {
    	return folderLevel == 0;
    }

    boolean canGoDeeper()
    {
    	return folderLevel < stackLimit;
    }

    boolean isLocalSource()
    {
    	return sourceType == SOURCE_LOCAL;
    }

    boolean isFromShortcut()
    {
    	return fromWhere == FROM_SHORTCUT;
    }

    /**
     * If start throws, workThread becomes null and the handler runs on the RoutineDaemon looper.
     * getLooper on a started HandlerThread waits until its looper exists.
     */
    void initWorker()
    {
    	workThread = new HandlerThread("BookmarkController");
    	try
    	{
    		workThread.start();
    	}
    	catch (Throwable e)
    	{
    		workThread = null;
    	}
    	Looper looper = workThread != null ? workThread.getLooper() : RoutineDaemon.getInstance().looper;
    	workHandler = new Handler(looper)
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			switch (msg.what)
    			{
    			case MSG_PRELOAD:
    				if (dataManager != null && !dataManager.isPreloaded())
    				{
    					// The flag is set before preloading, so a repeat of this message does not
    					// start a second preload of the same manager.
    					dataManager.setPreloaded(true);
    					dataManager.preload();
    				}
    				break;
    			case MSG_IMPORT_APP_BOOKMARKS:
    				importAppBookmarks();
    				break;
    			default:
    				break;
    			}
    		}
    	};
    }

    /**
     * Quits only this controller's own thread; when the RoutineDaemon fallback is in use,
     * workThread is null and nothing is quit.
     */
    public void quitWorker()
    {
    	if (workThread != null && workThread.isAlive() && workThread.getLooper() != null)
    	{
    		try
    		{
    			workThread.getLooper().quit();
    		}
    		catch (RuntimeException e)
    		{
    		}
    	}
    }

    /**
     * Imports bookmark/app_bookmark.bm from the browser directory only when the file's
     * last-modified time differs from the stored one. The time is stored only after a non-empty
     * import, so an empty or unparseable file is read again on the next launch.
     */
    void importAppBookmarks()
    {
    	if (FileUtils.hasSDcard())
    	{
    		String path = FileUtils.getQQBrowserDir().getAbsolutePath() + "/bookmark/app_bookmark.bm";
    		File file = new File(path);
    		if (file.exists())
    		{
    			String modified = String.valueOf(file.lastModified());
    			String lastImported = BrowserEngineManager.getInstance().getAppConfig().getAppBookmarkTime();
    			if (!TextUtils.isEmpty(modified) && !modified.equals(lastImported))
    			{
    				ArrayList<BookMarkU> list = parseBookmarkFile(path);
    				if (list != null && list.size() > 0)
    				{
    					BrowserEngineManager.getInstance().getBookmarkStore().importBookmarks(list);
    					BrowserEngineManager.getInstance().getAppConfig().setAppBookmarkTime(modified);
    				}
    			}
    		}
    	}
    }

    /**
     * Each line is a key and a value. "iID:" starts a new entry, the field lines that follow fill
     * it in, and "iClicks:" appends it to the result. Returns an empty list for a missing file and
     * null on any read or number error. For example, "iID: 5", "sTitle: News", "iClicks: 0" yield
     * one entry with id 5 and title "News".
     */
    ArrayList<BookMarkU> parseBookmarkFile(String path)
    {
    	ArrayList<BookMarkU> result = new ArrayList<BookMarkU>();
    	File file = new File(path);
    	if (file.exists())
    	{
    		BufferedReader reader = null;
    		try
    		{
    			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
    			String line = reader.readLine();
    			BookMarkU bookmark = null;
    			for (; line != null; line = reader.readLine())
    			{
    				// A field line before any "iID:" or after "iClicks:" is ignored because
    				// bookmark is null then. An entry without an "iClicks:" line is replaced by
    				// the next "iID:" or dropped at end of file.
    				if (line.startsWith("iID:"))
    				{
    					bookmark = new BookMarkU();
    					// Each substring offset equals its prefix length, here 4 for "iID:", and
    					// trim removes the spaces around the value.
    					bookmark.id = Integer.parseInt(line.substring(4).trim());
    				}
    				else if (line.startsWith("sTitle:"))
    				{
    					if (bookmark != null)
    					{
    						bookmark.title = line.substring(7).trim();
    					}
    				}
    				else if (line.startsWith("sUrl:"))
    				{
    					if (bookmark != null)
    					{
    						bookmark.url = line.substring(5).trim();
    					}
    				}
    				else if (line.startsWith("iParentId:"))
    				{
    					if (bookmark != null)
    					{
    						bookmark.parentId = Integer.parseInt(line.substring(10).trim());
    					}
    				}
    				else if (line.startsWith("iType:"))
    				{
    					if (bookmark != null)
    					{
    						bookmark.type = Integer.parseInt(line.substring(6).trim());
    					}
    				}
    				else if (line.startsWith("iOrder:"))
    				{
    					if (bookmark != null)
    					{
    						bookmark.order = Integer.parseInt(line.substring(7).trim());
    					}
    				}
    				else if (line.startsWith("iLastSyncTime:"))
    				{
    					if (bookmark != null)
    					{
    						bookmark.lastSyncTime = Long.parseLong(line.substring(14).trim());
    					}
    				}
    				else if (line.startsWith("iPlat:"))
    				{
    					if (bookmark != null)
    					{
    						bookmark.platform = Integer.parseInt(line.substring(6).trim());
    					}
    				}
    				else if (line.startsWith("iClicks:") && bookmark != null)
    				{
    					// the clicks line closes an entry
    					result.add(bookmark);
    					bookmark = null;
    				}
    			}
    		}
    		catch (IOException e)
    		{
    			// One bad line discards the whole file; the finally block still closes the reader.
    			return null;
    		}
    		catch (NumberFormatException e)
    		{
    			return null;
    		}
    		finally
    		{
    			if (reader != null)
    			{
    				try
    				{
    					reader.close();
    				}
    				catch (IOException e)
    				{
    				}
    			}
    		}
    	}
    	return result;
    }

    /**
     * Decrements the level, and does nothing more if the level was already 0. Otherwise it resets
     * the source to local at the root, fetches the parent folder from the matching store and pops
     * the list page with a reload.
     */
    void openParentFolder(Bookmark folder)
    {
    	StatReport.getInstance().recordCode(31);
    	folderLevel--;
    	if (folderLevel < 0)
    	{
    		folderLevel = 0;
    	}
    	else
    	{
    		if (folderLevel == 0)
    		{
    			sourceType = SOURCE_LOCAL;
    		}
    		switch (sourceType)
    		{
    		case SOURCE_PC:
    			currentBookmark = dataManager.getSyncedFolder("pc_bookmark", folder.parentUuid, true);
    			// A synced root comes back with parentUuid 0; it is re-parented to the local root
    			// and given a display title so getTitle and later calls see a named folder.
    			if (currentBookmark.parentUuid == 0 && currentBookmark.uuid == Bookmark.ROOT_UUID)
    			{
    				currentBookmark.parentUuid = Bookmark.ROOT_UUID;
    				currentBookmark.title = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_app_name);
    			}
    			break;
    		case SOURCE_PAD:
    			currentBookmark = dataManager.getSyncedFolder("pad_bookmark", folder.parentUuid, true);
    			if (currentBookmark.parentUuid == 0 && currentBookmark.uuid == Bookmark.ROOT_UUID)
    			{
    				currentBookmark.parentUuid = Bookmark.ROOT_UUID;
    				currentBookmark.title = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_pad_name);
    			}
    			break;
    		case SOURCE_LOCAL:
    			currentBookmark = dataManager.getBookmarkByUuid(folder.parentUuid);
    			break;
    		case SOURCE_APP:
    			currentBookmark = dataManager.getSyncedFolder("app_bookmark", folder.parentUuid, false);
    			if (currentBookmark.parentUuid == 0 && currentBookmark.uuid == Bookmark.ROOT_UUID)
    			{
    				currentBookmark.parentUuid = Bookmark.ROOT_UUID;
    				currentBookmark.title = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_app_name);
    			}
    			break;
    		default:
    			break;
    		}
    		popPage(true, true);
    	}
    }

    /**
     * Sets the source from the folder's kind; an ordinary folder keeps the current source, so a
     * plain folder nested in a PC folder is still queried as PC. The synced flag becomes the new
     * adapter's animate flag.
     */
    void openFolder(Bookmark folder)
    {
    	boolean synced = true;
    	StatReport.getInstance().recordCode(32);
    	if (folder.isPcFolder())
    	{
    		sourceType = SOURCE_PC;
    	}
    	else if (folder.isPadFolder())
    	{
    		sourceType = SOURCE_PAD;
    	}
    	else if (folder.isAppFolder())
    	{
    		sourceType = SOURCE_APP;
    		StatManager2.getInstance().reportUserBehavior("N364");
    	}
    	else
    	{
    		synced = false;
    	}
    	currentBookmark = folder;
    	folderLevel++;
    	pushFolderPage(synced);
    }

    /**
     * Pushes a normal page kind, adds bar params at a new slot whose index addBarParams returns,
     * builds the list there and moves forward. It loads with deferApply true so the items can be
     * faded in after the switch.
     */
    void pushFolderPage(boolean synced)
    {
    	this.pageKind = PAGEKIND_NORMAL;
    	pageStack.push(this.pageKind);
    	showPage(window.addBarParams(createNormalBarParams(), createEditBarParams()), synced);
    	window.forward();
    	loadBookmarks(true, true);
    }

    /**
     * Pops one page kind and closes if the stack was or becomes empty; otherwise the new top
     * becomes pageKind. removeList also drops the top view and adapter pair, used for folder pages
     * but not for edit pages.
     */
    public void popPage(boolean removeList, boolean reload)
    {
    	if (isPageStackEmpty())
    	{
    		close();
    	}
    	else
    	{
    		try
    		{
    			pageStack.pop();
    		}
    		catch (EmptyStackException e)
    		{
    			close();
    			return;
    		}
    		if (isPageStackEmpty())
    		{
    			close();
    		}
    		else
    		{
    			try
    			{
    				this.pageKind = pageStack.peek();
    			}
    			catch (EmptyStackException e)
    			{
    				close();
    				return;
    			}
    			if (removeList && !presenterStack.isEmpty() && !windowStack.isEmpty())
    			{
    				presenterStack.pop();
    				windowStack.pop();
    				bookmarkList = presenterStack.peek();
    				bookmarkView = windowStack.peek();
    			}
    			// Cleared before window.back so the onPageChanged it triggers does not pop the
    			// stack again.
    			pageSwitched = false;
    			window.back();
    			if (reload)
    			{
    				bookmarkList.clearChecked();
    				loadBookmarks(false, true);
    			}
    		}
    	}
    }

    /**
     * The shortcut entry gets no edit bar. This page loads without deferring, then registers for
     * both store listener interfaces, with the casts choosing between the two addListener
     * overloads.
     */
    void openRootPage()
    {
    	this.pageKind = PAGEKIND_NORMAL;
    	pageStack.push(this.pageKind);
    	if (!isFromShortcut())
    	{
    		window.updateBarParams(createNormalBarParams(), createEditBarParams());
    	}
    	else
    	{
    		window.updateBarParams(createNormalBarParams(), null);
    	}
    	showPage(0, false);
    	loadBookmarks(false, true);
    	BrowserEngineManager.getInstance().getBookmarkStore().addListener((BookmarkSyncListener) this);
    	BrowserEngineManager.getInstance().getBookmarkStore().addListener((BookmarkChangeListener) this);
    }

    void openAddPage(String url, String title)
    {
    	this.pageKind = PAGEKIND_ADDPAGE;
    	pageStack.push(this.pageKind);
    	// The edit page is prefilled with a new bookmark built from the title and URL, targeting
    	// currentBookmark, which is still the root here.
    	BookmarkEditPage page = new BookmarkEditPage(context, this, window, new Bookmark(title, url), currentBookmark, true, true);
    	window.addPage(page.getPageView(), 0);
    	page.setEnabled(true);
    	window.setPageBarParams(page.getContainerStyle(), 0);
    	BrowserEngineManager.getInstance().getBookmarkManager().setChanged(false);
    }

    /**
     * first is true only from the constructor, which uses slot 0 without a forward move; the
     * toolbar path uses the next slot and animates forward.
     */
    void openNewPage(boolean first)
    {
    	int index = 0;
    	this.pageKind = PAGEKIND_NEWPAGE;
    	pageStack.push(this.pageKind);
    	BookmarkEditPage page = new BookmarkEditPage(context, this, window, null, currentBookmark, true, false);
    	if (!first)
    	{
    		index = window.nextPageIndex();
    	}
    	window.addPage(page.getPageView(), index, first);
    	page.setEnabled(true);
    	window.setPageBarParams(page.getContainerStyle(), index);
    	if (!first)
    	{
    		window.forward();
    	}
    }

    /**
     * Shortcut entry: a normal bar without an edit bar and an animated list page.
     */
    void openFolderPage()
    {
    	this.pageKind = PAGEKIND_NORMAL;
    	pageStack.push(this.pageKind);
    	window.updateBarParams(createNormalBarParams(), null);
    	showPage(0, true);
    	loadBookmarks(false, true);
    }

    void openNewFolder(boolean first)
    {
    	this.pageKind = PAGEKIND_NEWPAGE;
    	pageStack.push(this.pageKind);
    	FolderEditPage page = new FolderEditPage(context, this, window, null, currentBookmark);
    	int index;
    	if (first)
    	{
    		index = 0;
    	}
    	else
    	{
    		index = window.nextPageIndex();
    	}
    	window.addPage(page.getPageView(), index, first);
    	page.setEnabled(true);
    	window.setPageBarParams(page.getContainerStyle(), index);
    	if (!first)
    	{
    		window.forward();
    	}
    }

    void openEditPage(Bookmark bookmark)
    {
    	this.pageKind = PAGEKIND_EDITPAGE;
    	pageStack.push(this.pageKind);
    	boolean hasUrl = bookmark.hasUrl();
    	BookmarkEditPage page = new BookmarkEditPage(context, this, window, bookmark, currentBookmark, false, hasUrl);
    	int index = window.nextPageIndex();
    	window.addPage(page.getPageView(), index, false);
    	page.setEnabled(true);
    	window.setPageBarParams(page.getContainerStyle(), index);
    	window.forward();
    }

    /**
     * The chooser reports its choice through listener; onClick passes this, so the choice arrives
     * in onFolderSelected.
     */
    void openMovePage(BookmarkTree listener, boolean multiple,
    		ArrayList<Bookmark> bookmarks, Bookmark folder)
    {
    	this.pageKind = PAGEKIND_MOVEPAGE;
    	pageStack.push(this.pageKind);
    	BookmarkFolderChooser page = new BookmarkFolderChooser(context, this, folder, bookmarks, multiple);
    	page.setEngine(listener);
    	int index = window.nextPageIndex();
    	window.addPage(page.getView(), index, false);
    	window.setPageBarParams(page.createWindow(), index);
    	window.forward();
    }

    boolean isPageStackEmpty()
    {
    	return pageStack.isEmpty();
    }

    public void enterEditMode()
    {
    	window.enterEditMode();
    }

    /**
     * Flushes the manager's pending changes and posts a reload if a content change was deferred;
     * needRefresh is not cleared here.
     */
    public void exitEditMode()
    {
    	window.exitEditMode();
    	bookmarkView.setEditMode(false);
    	BrowserEngineManager.getInstance().getBookmarkManager().flush();
    	if (needRefresh)
    	{
    		uiHandler.sendEmptyMessage(MSG_RELOAD);
    	}
    }

    /**
     * Turns off edit mode on the list at index only when index is within windowStack.
     */
    public void exitEditMode(int index)
    {
    	window.exitEditMode(index);
    	if (index >= 0 && index < windowStack.size())
    	{
    		windowStack.get(index).setEditMode(false);
    	}
    	BrowserEngineManager.getInstance().getBookmarkManager().flush();
    	if (needRefresh)
    	{
    		uiHandler.sendEmptyMessage(MSG_RELOAD);
    	}
    }

    public void close()
    {
    	if (window != null)
    	{
    		window.close();
    	}
    }

    private boolean isEditMode()
    {
    	return bookmarkView != null && bookmarkView.editEnabled && bookmarkView.mode == 1;
    }

    /**
     * Clicks are ignored while the window animates, so a page switch cannot start in the middle of
     * another. Button ids 0 to 3 come from the bar, and 100 and 101 come from the delete dialog.
     */
    @Override
    public void onClick(View v)
    {
    	if (!window.isAnimating())
    	{
    		switch (v.getId())
    		{
    		case 0:
    			onBackClick();
    			StatManager2.getInstance().reportUserBehavior("AINF5");
    			break;
    		case 1:
    			onFinishClick();
    			break;
    		case 2:
    			// Needs at least one selected entry, then opens the folder chooser for the
    			// selection.
    			if (isEditMode() && bookmarkList != null)
    			{
    				ArrayList<Bookmark> selected = bookmarkList.getSelectedBookmarks();
    				if (selected != null && selected.size() != 0)
    				{
    					StatReport.getInstance().recordCode(29);
    					openMovePage(this, true, selected, currentBookmark);
    				}
    			}
    			break;
    		case 3:
    			if (isEditMode())
    			{
    				if (bookmarkList != null)
    				{
    					ArrayList<Bookmark> selected = bookmarkList.getSelectedBookmarks();
    					if (selected != null && selected.size() != 0)
    					{
    						StatReport.getInstance().recordCode(28);
    						showDeleteConfirmDialog();
    					}
    				}
    				break;
    			}
    			// Outside edit mode the same button opens a new-bookmark page instead of deleting.
    			StatReport.getInstance().recordCode(23);
    			openNewPage(false);
    			break;
    		case 100:
    			// delete confirmed
    			if (confirmDialog != null)
    			{
    				confirmDialog.dismiss();
    				if (bookmarkList != null)
    				{
    					ArrayList<Bookmark> selected = bookmarkList.getSelectedBookmarks();
    					// The list refreshes only when the delete succeeded, but edit mode is left
    					// in either case.
    					if (selected != null && dataManager.deleteBookmarks(selected))
    					{
    						dataManager.setChanged(true);
    						bookmarkList.clearChecked();
    						refreshMoveButton();
    						loadBookmarks(false, true);
    					}
    				}
    				exitEditMode();
    			}
    			break;
    		case 101:
    			if (confirmDialog != null)
    			{
    				confirmDialog.dismiss();
    			}
    			break;
    		default:
    			break;
    		}
    	}
    }

    /**
     * Closes only at the root on a normal page; every other case goes through openParentFolder,
     * which does nothing at level 0.
     */
    void onBackClick()
    {
    	if (isRootLevel() && pageKind == PAGEKIND_NORMAL)
    	{
    		StatReport.getInstance().recordCode(21);
    		close();
    	}
    	else
    	{
    		openParentFolder(currentBookmark);
    	}
    }

    void onFinishClick()
    {
    	if (isEditMode())
    	{
    		exitEditMode();
    	}
    }

    void showDeleteConfirmDialog()
    {
    	// [0] selected bookmarks, [1] selected folders
    	int[] counts = bookmarkList.getSelectedTypeCounts();
    	String message;
    	// For example, counts {2, 0} pick the bookmark message, {0, 3} the folder message, {1, 1}
    	// the mixed message, and {0, 0} returns with no dialog.
    	if (counts[0] == 0 && counts[1] >= 1)
    	{
    		message = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_delete_bookmark_folder_confirm_message);
    	}
    	else if (counts[0] >= 1 && counts[1] == 0)
    	{
    		message = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_delete_bookmark_confirm_message);
    	}
    	else
    	{
    		if (counts[0] < 1 || counts[1] < 1)
    		{
    			return;
    		}
    		message = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_delete_bookmark_and_folder_confirm_message);
    	}
    	// A new dialog is built only when none exists yet or the message has changed; otherwise
    	// the existing one is shown again.
    	if (!(this.confirmDialog instanceof ConfigurableAlertDialog) || !message.equals(this.confirmMessage))
    	{
    		this.confirmMessage = message;
    		this.confirmDialog = new DialogBuilder().setTitle((String) null)
    				.setPositiveButton(com.tencent.mtt.intl.R.string.remove, 2)
    				.setNegativeButton(com.tencent.mtt.intl.R.string.cancel).create();
    		((ConfigurableAlertDialog) this.confirmDialog).addTextLine(message);
    		((ConfigurableAlertDialog) this.confirmDialog).setClickListener(this);
    	}
    	this.confirmDialog.show();
    }

    @Override
    public void onAnimationEnd()
    {
    	// Covers the case where the load finished before the animation; the earlier watermark
    	// message was then a no-op and is sent again.
    	dataReady = true;
    	if (!watermarkShown && bookmarkItems != null)
    	{
    		// Removing first keeps at most one pending watermark message.
    		uiHandler.removeMessages(MSG_SHOW_WATERMARK);
    		uiHandler.sendEmptyMessage(MSG_SHOW_WATERMARK);
    	}
    }

    @Override
    public void onPageChanged(int fromIndex, FunctionContainer fromPage, int toIndex, FunctionContainer toPage)
    {
    	// A backward change that popPage did not start, seen as pageSwitched still true, gets the
    	// same bookkeeping here: parent folder for a normal page, or a page-stack pop for any
    	// other kind.
    	if (fromIndex > toIndex)
    	{
    		if (pageSwitched)
    		{
    			if (this.pageKind == PAGEKIND_NORMAL && !isRootLevel())
    			{
    				openParentFolder(currentBookmark);
    			}
    			else
    			{
    				if (isPageStackEmpty())
    				{
    					close();
    					return;
    				}
    				pageStack.pop();
    				if (isPageStackEmpty())
    				{
    					close();
    					return;
    				}
    				this.pageKind = pageStack.peek();
    			}
    		}
    	}
    	else if (fromIndex < toIndex && fadeInPending)
    	{
    		// Capable devices fade the list from alpha 0 to 1 over 200 ms, with the items applied
    		// while it is invisible; other devices get the items and a notify directly.
    		if (!DeviceUtils.isLowEndDevice()
    				&& DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
    		{
    			ViewAnimUtils.setAlpha(bookmarkView, 0.0F);
    			if (pendingBookmarks != null)
    			{
    				bookmarkList.setItems(pendingBookmarks);
    				pendingBookmarks = null;
    			}
    			ViewAnimator.animate(bookmarkView).alpha(1.0F).setDuration(200L).start();
    		}
    		else if (pendingBookmarks != null)
    		{
    			bookmarkList.setItems(pendingBookmarks);
    			pendingBookmarks = null;
    			bookmarkList.notifyDataSetChanged();
    			refreshPending = false;
    		}
    	}
    	if (refreshPending)
    	{
    		bookmarkList.notifyDataSetChanged();
    	}
    	pageSwitched = true;
    	refreshPending = false;
    	fadeInPending = false;
    }

    /**
     * Moves the entries into the chosen folder, then leaves edit mode on the list in the last
     * window page.
     */
    @Override
    public void onFolderSelected(Bookmark folder, ArrayList<Bookmark> bookmarks)
    {
    	dataManager.moveBookmarks(bookmarks, folder.uuid, true);
    	exitEditMode(window.getPageCount() - 1);
    }

    /** The window becomes active (start) or inactive (stop). */
    @Override
    public void onFocusChanged(boolean focused)
    {
    	if (focused)
    	{
    		onStart(firstLaunch);
    	}
    	else
    	{
    		onStop(false);
    	}
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
    }

    @Override
    public void onPause()
    {
    }

    public void onStop(boolean finishing)
    {
    }

    /**
     * Registers the content observer for the provider URI and its descendants, plus the rotation
     * listener. On a later start in the list-entry modes it reloads unless skipReload asks to skip
     * once.
     */
    public void onStart(boolean firstStart)
    {
    	context.getContentResolver().registerContentObserver(BookmarkProvider.CONTENT_URI, true, bookmarkObserver);
    	WindowStateManager.getInstance().setActiveCallback(null);
    	RotateScreenManager.getInstance().addScreenChangeListener(this);
    	if (!firstLaunch && (fromWhere == FROM_UNDEFINE || fromWhere == FROM_FOLDER_LIST))
    	{
    		if (!skipReload)
    		{
    			loadBookmarks(false, true);
    		}
    		skipReload = false;
    	}
    	firstLaunch = false;
    }

    /**
     * Stops the worker, unregisters the observer and rotation listener, dismisses the notifier,
     * and then detaches from and releases the bookmark store.
     */
    @Override
    public void onDestroy()
    {
    	quitWorker();
    	context.getContentResolver().unregisterContentObserver(bookmarkObserver);
    	RotateScreenManager.getInstance().removeScreenChangeListener(this);
    	if (changeNotifier != null)
    	{
    		changeNotifier.dismiss();
    	}
    	BrowserEngineManager.getInstance().getBookmarkStore().removeListener(this);
    	BrowserEngineManager.getInstance().getBookmarkStore().release();
    }

    @Override
    public boolean isTinted()
    {
    	return false;
    }

    /**
     * Returning true means the key was handled here. On a normal page that means leaving edit mode
     * or going up a folder; other page kinds are popped without reload while more than one page is
     * stacked. A single directly opened page returns false.
     */
    @Override
    public boolean onBackKey(int keyCode)
    {
    	switch (pageKind)
    	{
    	case PAGEKIND_NORMAL:
    		if (isEditMode())
    		{
    			exitEditMode();
    			return true;
    		}
    		if (!isRootLevel())
    		{
    			openParentFolder(currentBookmark);
    			return true;
    		}
    		break;
    	case PAGEKIND_NEWPAGE:
    	case PAGEKIND_EDITPAGE:
    	case PAGEKIND_ADDPAGE:
    	case PAGEKIND_MOVEPAGE:
    		if (pageStack.size() > 1)
    		{
    			popPage(false, false);
    			return true;
    		}
    		break;
    	default:
    		break;
    	}
    	return false;
    }

    @Override
    public void onSizeChanged(int oldValue, int newValue)
    {
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public boolean isBackEnabled()
    {
    	return true;
    }

    /**
     * Writes new order indexes after a drag from position from to position to, skipping the
     * leading root rows counted in appBookmarkCount. For example, with offset 1, from 2 and to 5:
     * the item at 2 gets 5 - 1 = 4, and the items at 3, 4 and 5 get 1, 2 and 3 through start -
     * offset - 1.
     */
    @Override
    public void onProgress(int from, int to)
    {
    	if (from != to)
    	{
    		int start;
    		if (from < to)
    		{
    			start = from;
    		}
    		else
    		{
    			start = to;
    		}
    		// from + to minus the smaller of the two gives the larger, so end is the upper bound.
    		int end = from + to - start;
    		int shift = from < to ? -1 : 1;
    		// app bookmark entries at the top of the root list are not part of the order
    		int offset;
    		if (isRootLevel())
    		{
    			offset = this.appBookmarkCount;
    		}
    		else
    		{
    			offset = 0;
    		}
    		for (; start <= end; start++)
    		{
    			if (start == from)
    			{
    				BookmarkListItem item = bookmarkList.getItem(from);
    				if (item != null)
    				{
    					Bookmark bookmark = item.bookmark;
    					int order = to - offset;
    					if (bookmark != null && bookmark.orderIndex != order)
    					{
    						// The true flag is passed only for the dragged item; the shifted
    						// neighbours use false.
    						dataManager.updateOrder(bookmark, order, true);
    						bookmark.orderIndex = order;
    					}
    				}
    			}
    			else
    			{
    				BookmarkListItem item = bookmarkList.getItem(start);
    				if (item != null)
    				{
    					Bookmark bookmark = item.bookmark;
    					int order = start - offset + shift;
    					if (bookmark != null && bookmark.orderIndex != order)
    					{
    						dataManager.updateOrder(bookmark, order, false);
    						bookmark.orderIndex = order;
    					}
    				}
    			}
    		}
    		// Reloads without refresh so the adapter is not notified again.
    		loadBookmarks(false, false);
    	}
    }

    @Override
    public void onDataChanged()
    {
    	// Ignored until a list adapter exists.
    	if (bookmarkList != null)
    	{
    		uiHandler.sendEmptyMessage(MSG_RELOAD);
    	}
    }

    @Override
    public void onSyncStart()
    {
    }

    @Override
    public void onSyncEndNotify()
    {
    	// Marks the manager changed so handleContentChange acts on the reload.
    	BrowserEngineManager.getInstance().getBookmarkManager().setChanged(true);
    	uiHandler.sendEmptyMessage(MSG_RELOAD);
    }

    @Override
    public void onScreenChange(Activity activity, int orientation)
    {
    	if ((fromWhere == FROM_UNDEFINE || fromWhere == FROM_FOLDER_LIST) && bookmarkView != null)
    	{
    		// 2 matches Configuration.ORIENTATION_LANDSCAPE; this only updates the offset and only
    		// for the list-entry modes.
    		if (orientation == 2)
    		{
    			if (landWatermarkOffset == 0)
    			{
    				landWatermarkOffset = SkinUtils
    						.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bm_watermark_land_offset);
    			}
    			bookmarkView.watermarkOffset = landWatermarkOffset;
    		}
    		else
    		{
    			if (portWatermarkOffset == 0)
    			{
    				portWatermarkOffset = SkinUtils
    						.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bm_watermark_port_offset);
    			}
    			bookmarkView.watermarkOffset = portWatermarkOffset;
    		}
    	}
    }

    @Override
    public void onNewIntent(Intent intent)
    {
    }

    /**
     * Runs off the main thread. PC, pad and app loading are forced off below the root, and the
     * generation field captures loadGeneration at construction.
     */
    class LoadTask implements Runnable
    {
    	boolean rootLevel;
    	boolean loadPc;
    	boolean loadPad;
    	boolean loadApp;
    	boolean deferApply;
    	boolean refresh;
    	int generation = loadGeneration;

    	public LoadTask(boolean rootLevel, boolean loadPc, boolean loadPad, boolean loadApp,
    			boolean deferApply, boolean refresh)
    	{
    		this.rootLevel = rootLevel;
    		if (this.rootLevel)
    		{
    			this.loadPc = loadPc;
    			this.loadPad = loadPad;
    			this.loadApp = loadApp;
    		}
    		else
    		{
    			this.loadPc = false;
    			this.loadPad = false;
    			this.loadApp = false;
    		}
    		this.deferApply = deferApply;
    		this.refresh = refresh;
    	}

    	@Override
    	public void run()
    	{
    		// The query runs outside the lock and reads sourceType and currentBookmark at run
    		// time, not at construction.
    		List<BookmarkListItem> items = dataManager.queryItems(sourceType, currentBookmark.uuid, canGoDeeper(),
    				rootLevel, loadPc, loadPad, loadApp, isFromShortcut());
    		synchronized (BookmarkController.this)
    		{
    			// A newer loadBookmarks has run since this task was built, so its result is
    			// dropped and no message is posted.
    			if (generation != loadGeneration)
    			{
    				return;
    			}
    			bookmarkItems = items;
    			// For example, at the root with app bookmarks and 5 items, appBookmarkCount goes
    			// from 1 to 2.
    			if (rootLevel && bookmarkItems != null && bookmarkItems.size() >= 3)
    			{
    				appBookmarkCount++;
    			}
    		}
    		if (!watermarkShown)
    		{
    			uiHandler.removeMessages(MSG_SHOW_WATERMARK);
    			uiHandler.sendEmptyMessage(MSG_SHOW_WATERMARK);
    		}
    		else
    		{
    			// Any earlier apply still queued is removed, so only the newest flags are applied;
    			// both apply paths read the shared bookmarkItems field.
    			uiHandler.removeMessages(MSG_APPLY);
    			Message msg = Message.obtain(uiHandler, MSG_APPLY);
    			msg.arg1 = deferApply ? 1 : 0;
    			msg.arg2 = refresh ? 1 : 0;
    			msg.sendToTarget();
    		}
    	}
    }
}
