/*
 * Drives the history window: it builds the list view and adapter, loads history entries on a
 * background thread, and applies them on the main thread through uiHandler. It also keeps the
 * window's toolbar style and edit mode in step with the list. sourceType, read from the window
 * extras, selects popup mode, which has one style, no menu listener and no toolbar updates.
 * Toolbar clicks go through onClick, which leaves edit mode or opens the delete or clear
 * confirmation dialog, and each confirmed change starts another loadHistory. The first fill of the
 * list needs both a loaded historyList and dataReady, which onPause sets.
 */
package com.tencent.mtt.browser.history.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer.ContainerStyle;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.history.DataCache;
import com.tencent.mtt.browser.history.HistoryDataStore;
import com.tencent.mtt.browser.history.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class HistoryWindowController implements View.OnClickListener,
		FunctionPage {
	Context context;
	FunctionWindow2 window;
	private final int actionNone = 0;
	private final int actionEdit = 1;
	private final int actionClear = 2;
	int sourceType = 0;
	DataCache historyManager;
	/**
	 * Written by the loader thread and read on the main thread; each load replaces it whole by
	 * assignment.
	 */
	ArrayList<HistoryDataStore> historyList;
	/**
	 * Set only by onPause; message 1 fills the list only once this is true.
	 */
	boolean dataReady;
	/**
	 * Becomes true on the first fill. After that, loadHistory sends message 0 instead of 1, and
	 * any message 1 does nothing.
	 */
	boolean listLoaded;
	boolean editing;
	/**
	 * Lets onVisibilityChanged skip the reload on the first show, since the constructor has
	 * already started one.
	 */
	boolean firstShow = true;
	HistoryListView listView;
	HistoryListAdapter listAdapter;
	// what 1: first fill of the list, what 0: refresh after a reload
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Runs at most once: it needs dataReady and a loaded historyList, and it sets
				// listLoaded so that later message 1 sends, from the loader or from onPause, fall
				// through.
				if ((HistoryWindowController.this.dataReady)
						&& (!HistoryWindowController.this.listLoaded)
						&& (HistoryWindowController.this.historyList != null)) {
					HistoryWindowController.this.listLoaded = true;

					if (HistoryWindowController.this.listAdapter != null) {
						HistoryWindowController.this.listAdapter
								.setData(HistoryWindowController.this.historyList);
					}
					if (HistoryWindowController.this.listView != null) {
						HistoryWindowController.this.listView
								.setWatermark(
										SkinUtils
												.getBitmap(R.drawable.history_watermark),
										SkinUtils
												.getString2(com.tencent.mtt.intl.R.string.history_watermark_text));

						// An empty list only redraws the view; a non-empty one notifies the
						// adapter and refreshes the view.
						if (HistoryWindowController.this.historyList.size() == 0)
							HistoryWindowController.this.listView.invalidate();
						else {
							HistoryWindowController.this.listAdapter.notifyDataSetChanged();
							HistoryWindowController.this.listView.refreshView();
						}
					}
					// Pushes the style so that the menu shows only when the adapter has entries.
					HistoryWindowController.this.updateToolbar(true);
				}
				break;
			case 0:
				// arg1 equal to 1 replaces the adapter data. arg2 picks the toolbar step: 0 does
				// nothing, 1 updates the style without pushing it, 2 updates and pushes it.
				if ((HistoryWindowController.this.listAdapter != null)
						&& (msg.arg1 == 1)
						&& (HistoryWindowController.this.historyList != null)) {
					HistoryWindowController.this.listAdapter
							.setData(HistoryWindowController.this.historyList);
					HistoryWindowController.this.listAdapter.notifyDataSetChanged();
				}
				if (msg.arg2 == 1)
					HistoryWindowController.this.updateToolbar(false);
				else if (msg.arg2 == 2)
					HistoryWindowController.this.updateToolbar(true);
			}
		}
	};

	public HistoryWindowController(Activity context, FunctionWindow2 window) {
		this.context = context;
		this.window = window;

		this.historyManager = (BrowserEngineManager.getInstance())
				.getDataCache();

		Bundle args = window.getExtras();
		if (args != null) {
			// A value of 1 makes the window a popup (see isFromPopup); when there are no extras
			// the value stays 0.
			this.sourceType = args
					.getInt("his_key_from_where");
		}

		setupWindow();
		initListView();
		// The popup load asks for no toolbar step and the full window asks for a pushed one. This
		// only matters once listLoaded is true, because the first fill always calls
		// updateToolbar(true).
		if (this.sourceType == 1)
			loadHistory(true, false, false);
		else
			loadHistory(true, true, true);
	}

	void setupWindow() {
		// Only the full window registers the edit style; a popup passes null for it.
		if (!isFromPopup())
			this.window.setStyles(createNormalWindowInfo(),
					createEditWindowInfo());
		else
			this.window.setStyles(createNormalWindowInfo(), null);
	}

	ContainerStyle createNormalWindowInfo() {
		ContainerStyle info = new ContainerStyle();
		info.hintText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.history_title);
		info.showShadow = false;
		// Only the full window gets the clear button and sends its menu clicks to onClick.
		if (!isFromPopup()) {
			info.menuButtonAlpha = 105;
			info.rightButtonText = SkinUtils
					.getString2(com.tencent.mtt.intl.R.string.history_toolbar_clear);
			info.iconAlphaD = 100;
			info.menuClickListener = this;
		}

		return info;
	}

	ContainerStyle createEditWindowInfo() {
		ContainerStyle info = new ContainerStyle();
		info.hintText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.history_title);

		info.titleBarAlpha = 107;
		info.backButtonAlpha = 105;
		info.iconAlphaB = 101;
		info.subtitleText = SkinUtils
				.getString2(com.tencent.mtt.intl.R.string.history_edit_finish);
		// Both the right button and the menu button of the edit style report to onClick.
		info.rightClickListener = this;

		info.showShadow = true;
		info.menuButtonAlpha = 105;
		info.rightButtonText = SkinUtils
				.getString2(com.tencent.mtt.intl.R.string.history_edit_delete);
		info.iconAlphaD = 102;
		info.menuClickListener = this;
		return info;
	}

	void initListView() {
		boolean isPopup = isFromPopup();
		// Both the view and the adapter are told about popup mode, and the adapter also receives
		// this controller.
		this.listView = new HistoryListView(this.context, isPopup);
		this.listAdapter = new HistoryListAdapter(this.listView, isPopup, this);
		this.listView.setAdapter(this.listAdapter);

		this.window.setContentView(this.listView);
	}

	public void loadHistory(final boolean updateList,
			final boolean refreshToolbar, final boolean forceToolbar) {
		// Each call starts a new thread that calls getHistoryList with 1000 and the popup flag.
		// Calls running at the same time can finish in any order, and the last write to
		// historyList wins.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HistoryWindowController.this.historyList = HistoryWindowController.this.historyManager
						.getHistoryList(1000, HistoryWindowController.this.isFromPopup());
				if (!HistoryWindowController.this.listLoaded) {
					// Removing pending messages of the same kind first means a burst of loads
					// leaves only the newest message queued.
					HistoryWindowController.this.uiHandler.removeMessages(1);
					HistoryWindowController.this.uiHandler.sendEmptyMessage(1);
				} else {
					HistoryWindowController.this.uiHandler.removeMessages(0);
					Message msg = HistoryWindowController.this.uiHandler
							.obtainMessage(0);
					// Example: loadHistory(true, true, false) gives arg1 1 and arg2 1, so the
					// handler resets the data and updates the style without pushing it. (true,
					// false, true) gives arg2 0, because forceToolbar counts only together with
					// refreshToolbar.
					msg.arg1 = (updateList ? 1 : 0);
					msg.arg2 = 0;
					if ((refreshToolbar) && (!forceToolbar))
						msg.arg2 = 1;
					else if ((refreshToolbar) && (forceToolbar))
						msg.arg2 = 2;
					msg.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * showMenu is turned on when entries exist and turned off when the list is empty. With
	 * updateTitle false, the style is only changed in place and is not pushed to the window.
	 */
	void updateToolbar(boolean updateTitle) {
		if (isFromPopup()) {
			return;
		}
		ContainerStyle info = this.window.getPrimaryStyle();
		if (info != null) {
			// Reads the adapter count, so it reflects new data only after setData, which the
			// handler always does before calling it.
			if (this.listAdapter.getDataCount() > 0) {
				info.showShadow = true;
				info.showMenu = true;
			} else {
				info.showShadow = false;
				info.showMenu = false;
			}
			if (updateTitle)
				this.window.updateStyle(info);
		}
	}

	public void setEditMode(boolean enabled) {
		// Calling it again with the current state does nothing.
		if (enabled == this.editing) {
			return;
		}
		boolean isListEditable = isListEditable();

		ContainerStyle info = null;
		// When the list is already editable the primary style is changed, otherwise the secondary
		// one. A null style aborts without updating editing.
		if (isListEditable)
			info = this.window.getPrimaryStyle();
		else {
			info = this.window.getSecondaryStyle();
		}
		if (info == null) {
			return;
		}
		// The menu is hidden while editing and shown again on leaving.
		if (enabled)
			info.showMenu = false;
		else
			info.showMenu = true;
		// the window shows its edit bars (Done, Delete) while the list is in edit mode
		if (enabled)
			this.window.enterEditMode();
		else
			this.window.exitEditMode();
		this.editing = enabled;
	}

	public boolean isFromPopup() {
		return this.sourceType == 1;
	}

	private boolean isListEditable() {
		// Editable means the view has editEnabled set and its mode is 1.
		return (this.listView != null) && (this.listView.editEnabled)
				&& (this.listView.mode == 1);
	}

	public void refreshList() {
		// Takes the list view out of edit mode; it does not reload any data.
		if (this.listView != null)
			this.listView.exitEditMode();
	}

	public void resumeWindow() {
		this.window.resume();
	}

	public void pauseWindow() {
		this.window.pause();
	}

	@Override
	public void onFocusChanged(boolean gainFocus) {
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Clears the EngineConfig listener on every visibility change, shown or hidden. Except on
		// the first call, it then reloads with the same flags the constructor uses.
		EngineConfig.getInstance().setListener(null);
		if (!this.firstShow) {
			if (this.sourceType == 1)
				loadHistory(true, false, false);
			else {
				loadHistory(true, true, true);
			}
		}
		this.firstShow = false;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public boolean isBackEnabled() {
		return false;
	}

	@Override
	public boolean onBackKey(int keyCode) {
		// While the list is editable, back leaves edit mode and is consumed; otherwise it is
		// passed on.
		if (isListEditable()) {
			refreshList();
			return true;
		}

		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	BaseDialog deleteDialog;
	BaseDialog clearDialog;

	private void showDeleteDialog() {
		// The dialog is built once and then reused; the instanceof test also covers the first
		// call, when the field is null.
		if (!(this.deleteDialog instanceof ConfigurableAlertDialog)) {
			this.deleteDialog = new DialogBuilder()
					.setTitle((String) null)
					.setMessage(SkinUtils
							.getString2(com.tencent.mtt.intl.R.string.history_delete_confirm_message))
					.setPositiveButton(com.tencent.mtt.intl.R.string.remove, 2)
					.setNegativeButton(com.tencent.mtt.intl.R.string.cancel)
					.create();
			((ConfigurableAlertDialog) this.deleteDialog)
					.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							// Id 100 confirms: it deletes the selected entries and reloads. Id 101
							// only dismisses the dialog.
							case 100:
								if (HistoryWindowController.this.deleteDialog != null) {
									HistoryWindowController.this.deleteDialog
											.dismiss();
									List<HistoryEntry> list = HistoryWindowController.this.listAdapter
											.getSelectedItems();
									DataCache dialogHistoryManager = BrowserEngineManager
											.getInstance().getDataCache();
									if (dialogHistoryManager.deleteHistory(list, "history")) {
										// With nothing left, the reload pushes the toolbar style
										// so the menu hides; otherwise the style is only updated
										// in place.
										if (dialogHistoryManager.getHistoryCount() == 0)
											HistoryWindowController.this
													.loadHistory(true, true,
															true);
										else {
											HistoryWindowController.this
													.loadHistory(true, true,
															false);
										}
									}
									// Runs whether or not the delete succeeded, so confirming
									// always ends edit mode.
									HistoryWindowController.this.refreshList();
								}
								break;
							case 101:
								HistoryWindowController.this.deleteDialog
										.dismiss();
							}
						}
					});
		}

		this.deleteDialog.show();
	}

	private void showClearDialog() {
		if (!(this.clearDialog instanceof ConfigurableAlertDialog)) {
			this.clearDialog = new DialogBuilder()
					.setTitle((String) null)
					.setMessageRes(com.tencent.mtt.intl.R.string.history_clear)
					.setPositiveButton(com.tencent.mtt.intl.R.string.clear_all, 2)
					.setNegativeButton(com.tencent.mtt.intl.R.string.cancel)
					.create();
			((ConfigurableAlertDialog) this.clearDialog)
					.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case 100:
								if (HistoryWindowController.this.clearDialog != null) {
									HistoryWindowController.this.clearDialog
											.dismiss();
									// The list is reloaded only when clearHistory reports success;
									// on failure the dialog simply closes.
									if (HistoryWindowController.this.historyManager
											.clearHistory()) {
										HistoryWindowController.this
												.loadHistory(true, true, true);
									}
								}
								break;
							case 101:
								HistoryWindowController.this.clearDialog
										.dismiss();
							}
						}
					});
		}

		this.clearDialog.show();
	}

	@Override
	public void onSizeChanged(int width, int height) {
	}

	@Override
	public void onResultReceived(int callerId, int resultId, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Id 1 leaves edit mode when the list is editable. Id 3 opens the delete dialog while
		// editing and the clear dialog otherwise, and each path records its own stat code.
		case 1:
			if (isListEditable()) {
				StatReport.getInstance().recordCode(91);
				refreshList();
			}
			break;
		case 3:
			if (isListEditable()) {
				StatReport.getInstance().recordCode(93);
				showDeleteDialog();
			} else {
				StatReport.getInstance().recordCode(92);
				showClearDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isTinted() {
		return true;
	}

	@Override
	public void onPause() {
		// Marks the data as ready. If the loader finished earlier and its message 1 was skipped
		// because dataReady was false, this queues the first fill again.
		this.dataReady = true;
		if ((!this.listLoaded) && (this.historyList != null)) {
			this.uiHandler.removeMessages(1);
			this.uiHandler.sendEmptyMessage(1);
		}
	}
}
