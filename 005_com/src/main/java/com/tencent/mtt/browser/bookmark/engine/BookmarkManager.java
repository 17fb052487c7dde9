/*
 * Manages the browser's bookmark data: it creates and migrates the mtt_bookmarks store, adds,
 * moves, renames and deletes bookmarks and folders, builds the rows a bookmark list shows, and
 * reads the synced pc, pad and app bookmark tables. Simple edits go through BookmarkStore2. Moves
 * and deletes that touch several rows are queued as BatchOperation lists, encoded by BatchCodec,
 * and sent in one provider update on BookmarkProvider.BATCH_URI. Every write is also written to
 * the lazily created BookmarkChangeLog. Keeping order_index dense within each parent is the main
 * rule: each insert or removal is paired with a shift of its siblings' order values.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.base.database.TableMigrator;
import com.tencent.mtt.base.database.UserDbHelper;
import com.tencent.mtt.base.database.SqlBuilder.BrowserTables.BookmarkTable;
import com.tencent.mtt.base.database.SqlBuilder.BrowserTables.PadBookmarkTable;
import com.tencent.mtt.base.database.SqlBuilder.BrowserTables.PcBookmarkTable;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.preset.DefaultBookmark;
import com.tencent.mtt.preset.DefaultBookmarkProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BookmarkManager {
	private Context appContext;
	private BookmarkStore2 store;
	private Runnable pendingTask = null;
	/**
	 * Created on first use by getChangeLog; always read it through that method so init() has run.
	 */
	private BookmarkChangeLog changeLog = null;	
	private boolean enabled = true;
	private boolean initialized = false;
	
	public BookmarkManager() {
		appContext = MttApplication.sContext;
		store = new BookmarkStore2(appContext);
	}

	/**
	 * Plain flags held for callers; nothing in this class reads changed or preloaded apart from
	 * their accessors.
	 */
	private boolean changed = false;
	private boolean preloaded = false;

	/** Makes sure mtt_bookmarks and its root row exist. */
	public void load() {
		// Table creation is skipped when the store already reports it exists, so calling load more
		// than once is harmless.
		if (!store.isCreated()) {
			store.createTables();
		}
		initialized = true;
	}

	/** Warms the store by reading every row once. */
	public void preload() {
		store.loadAll();
	}

	public boolean isPreloaded() {
		return preloaded;
	}

	public void setPreloaded(boolean b) {
		preloaded = b;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean b) {
		changed = b;
	}

	/** Writes go straight to the provider; this tells the observers of the list to reload. */
	public void flush() {
		// Passing a null observer notifies every observer registered on CONTENT_URI.
		appContext.getContentResolver().notifyChange(BookmarkProvider.CONTENT_URI, null);
	}

	public boolean getInitialized() {
		return initialized;
	}

	public void setInitialized(boolean _b) {
		initialized = _b;
	}

	public void release() { }

	public void notifyDataChanged() {
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void loadBookmarks() {
		// The context and the store are built again here, so a manager made before the application
		// context was set gets a fresh store.
		appContext = MttApplication.sContext;
		store = new BookmarkStore2(appContext);
		if (!store.isCreated()) {
			store.createTables();
		}

		PublicSettings config = BrowserEngineManager.getInstance().getAppConfig();
		// Each block below runs once, guarded by a PublicSettings flag. The flag is cleared after
		// the block even when the block threw, so a failed step is not retried on the next start.
		if (config.isFirstAddBookmarkRootFolder()) {
			try {
				if (MainDbHelper.getInstance().exist("bookmarks")) {
					Cursor cursor = null;
					try {
						// The legacy rows are read newest first (DATETIME DESC) and copied one by
						// one into the store. Each new id is recorded in the change log through
						// notifyInserted.
						cursor = MainDbHelper.getInstance().query("bookmarks", null, "DATETIME DESC");
						if (cursor != null) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								ContentValues cv = new ContentValues();
								cv.put("title", cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
								cv.put("url", cursor.getString(cursor.getColumnIndexOrThrow("URL")));
								cv.put("created", Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"))));
								int id = store.insert(cv);
								notifyInserted(id);
								cursor.moveToNext();
							}
						}
					} finally {
						if (cursor != null)
							cursor.close();
					}
					// Both legacy tables are dropped only after the cursor loop has finished. An
					// exception inside the loop skips the drop but still clears the flag.
					MainDbHelper.getInstance().deleteTable("bookmarks");
					MainDbHelper.getInstance().deleteTable("bookmark_folder");
				}
			} catch (Exception e) {
			}
			config.setFirstAddBookmarkRootFolder(false);
		}

		if (config.isCheckBookmark()) {
			prepareMigration();
			config.setCheckBookmark(false);
		}

		if (config.isCreateEmptyBookmarkTable()) {
			BookmarkDbHelper helper = null;
			SQLiteDatabase db = null;
			try {
				helper = new BookmarkDbHelper(appContext);
				db = helper.getWritableDatabase();
				// onCreate is called by hand so the table is created in a database that already
				// exists without it.
				if (!DBHelper.existTable(db, "mtt_bookmarks")) {
					helper.onCreate(db);
				}
			} catch (Exception e) {
			} finally {
				if (db != null)
					db.close();
				if (helper != null)
					helper.close();
			}
			config.setCreateEmptyBookmarkTable(false);
		}

		rebuildIfNeeded();

		// Defaults go under the root folder with no toast. addBookmark turns a default whose URL
		// is already there into a retitle instead of a second row.
		if (config.isFirstAddDefaultBm()) {
			LinkedList<DefaultBookmark> defaults = DefaultBookmarkProvider.getInstance().getBookmarks();
			if (defaults != null && defaults.size() > 0) {
				for (DefaultBookmark item : defaults) {
					addBookmark(item.title, item.url, false);
				}
			}
			config.setFirstAddDefaultBm(false);
		}
	}

	private void prepareMigration() {
	}

	public BookmarkChangeLog getChangeLog() {
		// Lazy creation: the first caller builds the log and runs init() once, and later callers
		// share the same instance.
		if (changeLog == null) {
			changeLog = new BookmarkChangeLog();
			changeLog.init();
		}
		return changeLog;
	}

	private void rebuildIfNeeded() {
		if (BrowserEngineManager.getInstance().getPrefsStore().isImportOldBookmark(MttApplication.sContext)) {
			rebuildIndex();
		}
	}

	private void rebuildIndex() {
	}

	private void notifyInserted(int id) {
		// The row is read back by id so the log stores the saved bookmark with its store-assigned
		// fields, not the input values. An id with no row is not logged.
		Bookmark bm = BookmarkUtils.getBookmark(appContext, id);
		if (bm != null) {
			getChangeLog().record(0, bm, (Bookmark)null);
		}
	}

	/**
	 * Returns the id from store.insert, or -1 for a null bookmark. When the row can be read back,
	 * its uuid and orderIndex are copied onto the caller's object, so the caller sees the values
	 * the store assigned.
	 */
	public int addBookmark(Bookmark bookmark, boolean flag) {
		int id = -1;
		if (bookmark != null) {
			ContentValues cv = toContentValues(bookmark);
			id = store.insert(cv);
			
			Bookmark saved = BookmarkUtils.getBookmark(appContext, id);
			if (saved != null) {
				getChangeLog().record(0, saved, (Bookmark)null);
				if (flag) {
					notifyDataChanged();
				}
				bookmark.uuid = saved.uuid;
				bookmark.orderIndex = saved.orderIndex;
			}
		}
		return id;
	}

	public void updateOrder(Bookmark bookmark, int orderIndex, boolean recordChange) {
		if (bookmark == null) {
			return;
		}
		// Moving to the order it already has writes nothing and logs nothing.
		if (bookmark != null && bookmark.orderIndex == orderIndex) {
			return;
		}
		store.updateOrder(bookmark.uuid, orderIndex);
		if (recordChange) {
			// The log gets the old orderIndex from the object and the new one from the argument.
			// The object itself is not updated here, so bookmark.orderIndex still holds the old
			// value after the call.
			getChangeLog().recordOrderChange(bookmark.uuid, bookmark.orderIndex, orderIndex);
		}
	}

	public int getBookmarkCount() {
		return store.getCount();
	}

	public int getFolderCount() {
		return store.getFolderCount();
	}

	public void onBookmarksLoaded(List<Bookmark> bookmarks) {
	}

	/**
	 * Builds the display list in this order: optional top divider and spacer, optional virtual
	 * entries, then the bookmark rows. For example, with addTopDivider true, useStartPage false,
	 * the three entry flags false and three bookmarks, the list is divider, spacer, divider and
	 * three rows, six items in all.
	 */
	public ArrayList<BookmarkListItem> queryItems(int mode, int parentId, boolean includeRoot, boolean addTopDivider,
			boolean showDevices, boolean isDialog, boolean useStartPage, boolean skipBookmarks) {
		ArrayList<BookmarkListItem> items = new ArrayList<BookmarkListItem>();
		List<Bookmark> bookmarks = queryByType(mode, parentId, includeRoot);
		
		// A start page never gets the top divider and spacer, even when addTopDivider is set.
		boolean needTopSpace = addTopDivider && !useStartPage;
		if (needTopSpace) {
			BookmarkListItem divider = new BookmarkListItem();
			divider.bookmark = new Bookmark();
			divider.kind = 1;
			divider.height = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_space_height);
			divider.editable = false;
			divider.draggable = false;
			divider.selectable = false;
			items.add(divider);
			
			BookmarkListItem spacer = new BookmarkListItem();
			spacer.bookmark = new Bookmark();
			spacer.kind = 2;
			spacer.editable = false;
			spacer.draggable = false;
			spacer.selectable = false;
			items.add(spacer);
		}
		
		boolean addedVirtual = false;
		// One divider comes before the virtual entries, and only when at least one of the three
		// flags is set. Each entry is selectable but cannot be edited or dragged, and it carries
		// folderType 0, 1 or 4, matching the modes queryByType uses for the pc, pad and app
		// tables.
		if (showDevices || isDialog || skipBookmarks) {
			addedVirtual = true;
			BookmarkListItem virtualDivider = new BookmarkListItem();
			virtualDivider.bookmark = new Bookmark();
			virtualDivider.kind = 1;
			virtualDivider.height = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_space_height);
			virtualDivider.editable = false;
			virtualDivider.draggable = false;
			virtualDivider.selectable = false;
			items.add(virtualDivider);
			
			if (showDevices) {
				BookmarkListItem pc = new BookmarkListItem();
				pc.bookmark = BookmarkUtils.createHistoryEntry();
				pc.folderType = 0;
				pc.editable = false;
				pc.draggable = false;
				pc.selectable = true;
				items.add(pc);
			}
			
			if (isDialog) {
				BookmarkListItem pad = new BookmarkListItem();
				pad.bookmark = BookmarkUtils.createPcEntry();
				pad.folderType = 1;
				pad.editable = false;
				pad.draggable = false;
				pad.selectable = true;
				items.add(pad);
			}
			
			if (skipBookmarks) {
				BookmarkListItem app = new BookmarkListItem();
				app.bookmark = BookmarkUtils.createAppEntry();
				app.folderType = 4;
				app.editable = false;
				app.draggable = false;
				app.selectable = true;
				items.add(app);
			}
		}
		
		if (useStartPage) {
			onBookmarksLoaded(bookmarks);
		}
		
		if (bookmarks != null && bookmarks.size() > 0) {
			// The second divider is added only when the top space was added and no virtual block
			// was, so the bookmark rows always follow a divider in that case.
			if (needTopSpace && !addedVirtual) {
				BookmarkListItem divider = new BookmarkListItem();
				divider.bookmark = new Bookmark();
				divider.kind = 1;
				divider.height = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_space_height);
				divider.editable = false;
				divider.draggable = false;
				divider.selectable = false;
				items.add(divider);
			}
			
			// Only mode 2 produces rows that can be edited, dragged and selected. Every other mode
			// gives read-only rows.
			boolean editMode = (mode == 2);
			for (Bookmark bm : bookmarks) {
				BookmarkListItem item = new BookmarkListItem();
				item.bookmark = bm;
				item.editable = editMode;
				item.draggable = editMode;
				item.selectable = editMode;
				items.add(item);
			}
		}
		
		return items;
	}

	private List<Bookmark> queryByType(int mode, int parentId, boolean includeRoot) {
		List<Bookmark> result;
		// Modes 2 and any unlisted value read the local mtt_bookmarks tree. Modes 0 and 1 read the
		// pc and pad tables through UserDbHelper, and mode 4 reads app_bookmark through
		// MainDbHelper.
		if (mode == 2) {
			result = queryChildren(parentId, includeRoot, true);
		} else if (mode == 0) {
			result = queryBookmarks("pc_bookmark", parentId, true);
		} else if (mode == 1) {
			result = queryBookmarks("pad_bookmark", parentId, true);
		} else if (mode == 4) {
			result = queryBookmarks("app_bookmark", parentId, false);
		} else {
			result = queryChildren(parentId, includeRoot, true);
		}
		return result;
	}

	public List<Bookmark> getAllBookmarks() {
		List<Bookmark> result = new ArrayList<Bookmark>();
		// A null store yields an empty list, never null.
		if (store != null) {
			result = store.loadAll();
		}
		return result;
	}

	public List<Bookmark> filterBookmarks(List<Bookmark> items, boolean includeAll) {
		// Filtering is always rooted at Bookmark.ROOT_UUID, whatever the items' own parents are.
		return store.filter(items, Bookmark.ROOT_UUID, includeAll);
	}

	public Bookmark getBookmarkById(int id) {
		Bookmark result = null;
		// Ids of zero or below are never looked up and give null.
		if (id > 0) {
			result = store.findById(id);
		}
		return result;
	}

	private ContentValues toContentValues(Bookmark bookmark) {
		ContentValues cv = null;
		if (bookmark != null) {
			cv = new ContentValues();
			cv.put("title", bookmark.getTitle());
			cv.put("url", bookmark.url);
			cv.put("parent_uuid", Integer.valueOf(bookmark.parentUuid));
			cv.put("created", Long.valueOf(bookmark.created));
			cv.put("order_index", Integer.valueOf(bookmark.orderIndex));
			cv.put("folder", Integer.valueOf(bookmark.folder));
			// uuid is written only when it is not -1, so a new bookmark without a uuid leaves that
			// column to the store's insert.
			if (bookmark.uuid != -1) {
				cv.put("uuid", Integer.valueOf(bookmark.uuid));
			}
		}
		return cv;
	}

	public boolean deleteBookmark(String url, int parentUuid) {
		boolean deleted = false;
		
		if (!TextUtils.isEmpty(url)) {
			// The URL is converted with UrlUtils.resolvValidSqlUrl before the lookup, so the match
			// is made against its SQL-ready form.
			String formattedUrl = UrlUtils.resolvValidSqlUrl(url);
			try {
				Bookmark bm = store.findByUrl(formattedUrl, parentUuid);
				if (bm != null) {
					store.deleteById(bm.uuid);
					// After the row is removed, siblings placed after it in the same parent have
					// their order lowered to close the gap. For example, deleting order 2 moves
					// orders 3 and 4 to 2 and 3.
					BookmarkUtils.decreaseOrderAfter(BrowserEngineManager.getInstance().getContext(), 
							bm.orderIndex, bm.parentUuid);
					getChangeLog().record(1, bm, (Bookmark)null);
					notifyDataChanged();
					deleted = true;
				}
			} catch (Exception e) {
			}
		}
		
		return deleted;
	}

	public boolean deleteById(int uuid) {
		boolean deleted = true;
		
		// A negative uuid or one with no row returns false and changes nothing. Otherwise the
		// delete, gap close and log happen exactly as in deleteBookmark.
		if (uuid >= 0) {
			Bookmark bm = store.findById(uuid);
			if (bm != null) {
				store.deleteById(uuid);
				BookmarkUtils.decreaseOrderAfter(BrowserEngineManager.getInstance().getContext(), 
						bm.orderIndex, bm.parentUuid);
				getChangeLog().record(1, bm, (Bookmark)null);
				notifyDataChanged();
			} else {
				deleted = false;
			}
		} else {
			deleted = false;
		}
		
		return deleted;
	}

	public List<Bookmark> queryChildren(int parentUuid, boolean includeHidden, boolean excludeDeleted) {
		List<Bookmark> result = new ArrayList<Bookmark>();
		if (store != null) {
			result = store.queryChildren(parentUuid, includeHidden, excludeDeleted);
		}
		return result;
	}

	public Bookmark getBookmarkByUuid(int uuid) {
		return store.findByUuid(uuid);
	}

	/**
	 * When source and target share a parent, the target's fields are written in place and logged
	 * together as a pair. Otherwise three batch steps run in this order: open a slot at the new
	 * order in the target parent, re-parent the source row into that slot, and close the gap left
	 * in the source parent. With swapPosition, the placeholder bookmark is deleted afterwards, so
	 * placeholder must be non-null in that case.
	 */
	public boolean moveBookmark(Bookmark source, Bookmark target, boolean swapPosition, Bookmark placeholder) {
		boolean moved = false;
		
		if (source == null || target == null) {
			return false;
		}
		
		if (source.parentUuid == target.parentUuid) {
			if (store.update(target)) {
				getChangeLog().record(2, source, target);
				if (swapPosition) {
					deleteById(placeholder.uuid);
				}
				notifyDataChanged();
				moved = true;
			}
		} else {
			ArrayList<BatchOperation> ops = new ArrayList<BatchOperation>();
			ArrayList<ContentValues> changes = new ArrayList<ContentValues>();
			
			int nextOrder = 0;
			// A plain bookmark (folder 0) goes to the order the store reports as next for that
			// parent. A folder takes order 0, and the first step shifts every existing sibling up
			// by one to make room.
			if (target.folder == 0) {
				int parentUuid = target.parentUuid;
				nextOrder = getNextOrderIndex(parentUuid);
			} else {
				nextOrder = 0;
			}
			
			BatchOperation op1 = new BatchOperation();
			op1.type = 5;
			// Inclusive (>=), so the sibling already at nextOrder moves up too and leaves the slot
			// free.
			op1.sql = buildOrderUpdateSql(nextOrder, target.parentUuid, "+1", true);
			ops.add(op1);
			
			BatchOperation op2 = new BatchOperation();
			op2.type = 2;
			// The row is selected by uuid and must not be marked deleted. The new parent, order
			// and target title travel in the operation's fields, not in the SQL.
			op2.sql = "uuid = '" + String.valueOf(source.uuid) + "' AND deleted = '" + String.valueOf(0) + "'";
			op2.parentId = target.parentUuid;
			op2.mode = 1;
			op2.orderIndex = nextOrder;
			op2.name = target.getTitle();
			ops.add(op2);
			
			ContentValues cv = new ContentValues();
			cv.put("action", Integer.valueOf(3));
			cv.put("from_id", Integer.valueOf(source.uuid));
			cv.put("from_order", Integer.valueOf(source.orderIndex));
			cv.put("to_id", Integer.valueOf(source.uuid));
			cv.put("to_order", Integer.valueOf(nextOrder));
			cv.put("extend_int", Integer.valueOf(source.parentUuid));
			changes.add(cv);
			
			BatchOperation op3 = new BatchOperation();
			op3.type = 5;
			// Exclusive (>), because the source row itself now sits in the new parent. Only its
			// old siblings with a higher order move down by one.
			op3.sql = buildOrderUpdateSql(source.orderIndex, source.parentUuid, "-1", false);
			ops.add(op3);
			
			ContentValues batchCv = new ContentValues();
			byte[] encodedJson = BatchCodec.encode(ops);
			batchCv.put("batch_operation_key", encodedJson);
			// All three steps go to the provider as one encoded payload under batch_operation_key.
			// The change entries are logged only after that call returns.
			appContext.getContentResolver().update(
					BookmarkProvider.BATCH_URI, batchCv, (String)null, (String[])null);
			getChangeLog().recordBatch(changes);
			notifyDataChanged();
			
			if (swapPosition) {
				deleteById(placeholder.uuid);
			}
			// The different-parent path reports success whenever no exception is thrown, because
			// the provider update's return value is not checked.
			moved = true;
		}
		
		return moved;
	}

	public Bookmark getRootFolder() {
		if (store == null) {
			// Builds the store again when it is missing, so the root can be read before any load
			// call.
			store = new BookmarkStore2(appContext);
		}
		return store.getRoot();
	}

	public boolean addBookmark(String title, String url, boolean showToast) {
		return addBookmark(title, url, Bookmark.ROOT_UUID, showToast);
	}

	public boolean addBookmark(String title, String url, int parentUuid, boolean showToast) {
		boolean added = false;
		
		if (!TextUtils.isEmpty(url) && !"".equalsIgnoreCase(url.trim())) {
			if (!url.startsWith("qb://home")) {
				// An empty title is replaced by the localized "no title" string before the
				// duplicate check and the insert.
				if (TextUtils.isEmpty(title) || "".equalsIgnoreCase(title)) {
					title = appContext.getString(R.string.no_title);
				}
				
				try {
					Bookmark existing = findBookmark(url, parentUuid);
					
					if (existing == null) {
						Bookmark bookmark = new Bookmark(title, url, parentUuid);
						int result = addBookmark(bookmark, true);
						if (result != -1) {
							if (showToast) {
								ToastUtils.show(R.string.bookmark_add_succeed, Toast.LENGTH_SHORT);
							}
							added = true;
						} else {
							ToastUtils.show(R.string.bookmark_add_failed, Toast.LENGTH_SHORT);
						}
					} else {
						// When the same URL is already in this parent, a copy of it with the new
						// title goes through moveBookmark. Because both share a parent, this takes
						// the store.update path rather than adding a second row.
						Bookmark moved = new Bookmark();
						BookmarkUtils.copy(existing, moved);
						moved.title = title;
						if (moveBookmark(existing, moved, false, (Bookmark)null)) {
							if (showToast) {
								ToastUtils.show(R.string.bookmark_add_succeed, Toast.LENGTH_SHORT);
							}
							added = true;
						} else {
							ToastUtils.show(R.string.bookmark_add_failed, Toast.LENGTH_SHORT);
						}
					}
				} catch (Exception e) {
				}
			}
		} else {
			ToastUtils.show(R.string.bookmark_add_url_null, Toast.LENGTH_SHORT);
		}
		
		return added;
	}

	/**
	 * Moves the selection into targetParentId as one batch. The move is refused when any item is
	 * the target folder itself or already sits directly in it. Target entries that share a URL
	 * with a moved item are deleted only after the move succeeds. The toast depends on the outcome
	 * and on whether the selection holds plain bookmarks (folder 0), other rows, or both.
	 */
	public boolean moveBookmarks(ArrayList<Bookmark> bookmarks, int targetParentId, boolean showFeedback) {
		int count = bookmarks.size();
		ArrayList<Integer> idsToDelete = new ArrayList<Integer>();
		boolean sameParent = false;
		boolean moved = false;
		boolean hasDuplicates = false;
		
		for (int i = 0; i < count; i++) {
			if (bookmarks.get(i).uuid == targetParentId || 
					bookmarks.get(i).parentUuid == targetParentId) {
				sameParent = true;
				break;
			}
		}
		
		if (!sameParent) {
			// Duplicates are collected before renaming, because renameDuplicates changes only
			// titles and the match is by URL.
			hasDuplicates = collectDuplicateIds(bookmarks, targetParentId, idsToDelete);
		}
		
		if (!sameParent) {
			// Folder names that clash with existing names in the target are renamed on the input
			// objects, so the batch then writes the new names.
			renameDuplicates(bookmarks, targetParentId, true);
			List<ContentValues> buffer = new ArrayList<ContentValues>();
			moved = queueMoveOps(bookmarks, targetParentId, buffer);
			if (moved && hasDuplicates) {
				for (Integer id : idsToDelete) {
					deleteById(id.intValue());
				}
			}
		}
		
		boolean sameFolder = false;
		boolean differentFolder = false;
		int n = bookmarks.size();
		for (int i = 0; i < n; i++) {
			Bookmark bm = bookmarks.get(i);
			// sameFolder marks a plain bookmark (folder 0) in the selection, and differentFolder
			// marks any other row. Together they choose between the bookmark, folder, and mixed
			// toast texts.
			if (bm.folder == 0) {
				sameFolder = true;
			} else {
				differentFolder = true;
			}
		}
		
		if (sameParent) {
			if (sameFolder && !differentFolder) {
				ToastUtils.show(R.string.bookmark_move_no_change, Toast.LENGTH_SHORT);
			} else if (differentFolder && !sameFolder) {
				ToastUtils.show(R.string.bookmark_folder_move_no_change, Toast.LENGTH_SHORT);
			} else if (differentFolder && sameFolder) {
				ToastUtils.show(R.string.bookmark_and_folder_move_no_change, Toast.LENGTH_SHORT);
			}
		} else {
			if (moved && sameFolder && !differentFolder) {
				ToastUtils.show(R.string.bookmark_move_succeed, Toast.LENGTH_SHORT);
			} else if (moved && differentFolder && !sameFolder) {
				ToastUtils.show(R.string.bookmark_folder_move_succeed, Toast.LENGTH_SHORT);
			} else if (moved && differentFolder && sameFolder) {
				ToastUtils.show(R.string.bookmark_and_folder_move_succeed, Toast.LENGTH_SHORT);
			} else if (sameFolder && !differentFolder) {
				ToastUtils.show(R.string.bookmark_move_fail, Toast.LENGTH_SHORT);
			} else if (differentFolder && !sameFolder) {
				ToastUtils.show(R.string.bookmark_folder_move_fail, Toast.LENGTH_SHORT);
			} else if (differentFolder && sameFolder) {
				ToastUtils.show(R.string.bookmark_and_folder_move_fail, Toast.LENGTH_SHORT);
			}
		}
		
		return moved;
	}

	/**
	 * Checks the titles of the input rows that are not plain bookmarks against every child of
	 * parentId, deleted ones included. With autoRename, a clashing title gets "(n)" appended and
	 * the scan starts again from the first entry. For example, with "News" and "News(1)" present,
	 * an input "News" becomes "News(1)", then clashes again and becomes "News(1)(2)". Each checked
	 * input is added to the comparison list, so two inputs with the same name also get different
	 * names.
	 */
	public boolean renameDuplicates(ArrayList<Bookmark> bookmarks, int parentId, boolean autoRename) {
		boolean hasConflict = false;
		
		if (bookmarks == null || bookmarks.size() == 0) {
			return false;
		}
		
		List<Bookmark> existing = store.queryChildren(parentId, true, false);
		int existingCount = existing.size();
		
		if (existing == null || existing.size() == 0) {
			return false;
		}
		
		int inputCount = bookmarks.size();
		for (int i = 0; i < inputCount; i++) {
			Bookmark current = bookmarks.get(i);
			String newTitle = current.getTitle();
			if (!TextUtils.isEmpty(newTitle) && current.folder != 0) {
				int counter = 1;
				for (int j = 0; j < existingCount; j++) {
					String existingTitle = existing.get(j).getTitle();
					if (existingTitle != null && existingTitle.equals(newTitle)) {
						if (autoRename) {
							newTitle += "(" + counter + ")";
							current.title = newTitle;
							counter++;
							// rescan from the first entry with the new title
							j = -1;
						}
						hasConflict = true;
						// Without autoRename, the first clash ends both loops and returns true,
						// and no titles are changed.
						if (!autoRename) {
							break;
						}
					}
				}
				
				existingCount++;
				existing.add(current);
				
				if (hasConflict && !autoRename) {
					break;
				}
			}
		}
		
		return hasConflict;
	}

	/**
	 * Appends to ids the uuid of each non-deleted child of parentId whose URL equals an input's
	 * URL. An existing row is added once for each input that matches it, so ids can hold the same
	 * value more than once. Inputs with an empty URL are never matched.
	 */
	public boolean collectDuplicateIds(ArrayList<Bookmark> bookmarks, int parentId, ArrayList<Integer> ids) {
		boolean hasDuplicates = false;
		
		if (bookmarks == null || bookmarks.size() == 0) {
			return false;
		}
		
		List<Bookmark> existing = store.queryChildren(parentId, true, true);
		
		if (existing == null || existing.size() == 0) {
			return false;
		}
		
		int inputCount = bookmarks.size();
		for (int i = 0; i < inputCount; i++) {
			Bookmark current = bookmarks.get(i);
			String inputUrl = current.url;
			
			if (!TextUtils.isEmpty(inputUrl)) {
				int existingCount = existing.size();
				for (int j = 0; j < existingCount; j++) {
					Bookmark existingBm = existing.get(j);
					String existingUrl = existingBm.url;
					
					if (existingUrl != null && existingUrl.equals(inputUrl)) {
						ids.add(Integer.valueOf(existingBm.uuid));
						hasDuplicates = true;
					}
				}
			}
		}
		
		return hasDuplicates;
	}

	/**
	 * Each bookmark goes through the same three steps as the cross-parent branch of moveBookmark,
	 * all in one batch: open a slot in the target, re-parent the row, and close the gap in the old
	 * parent. Rows whose isSpecial() is true are placed at order 0.
	 */
	private boolean queueMoveOps(ArrayList<Bookmark> bookmarks, int targetParentId,
							List<ContentValues> changeLogs) {
		if (bookmarks == null || bookmarks.size() <= 0) {
			return false;
		}
		
		boolean moved = false;
		int total = 0;
		int specialCount = 0;
		
		for (Bookmark bm : bookmarks) {
			if (bm.isSpecial()) {
				specialCount++;
			} else {
				total++;
			}
		}
		
		int startOrder = getNextOrderIndex(targetParentId);
		
		try {
			ArrayList<BatchOperation> ops = new ArrayList<BatchOperation>();
			int currentOrder = startOrder;
			
			for (Bookmark bm : bookmarks) {
				int order;
				if (bm.isSpecial()) {
					order = 0;
				} else {
					order = currentOrder;
				}
				
				BatchOperation op1 = new BatchOperation();
				op1.type = 5;
				op1.sql = buildOrderUpdateSql(order, targetParentId, "+1", true);
				ops.add(op1);
				
				BatchOperation op2 = new BatchOperation();
				op2.type = 2;
				op2.sql = "uuid = '" + String.valueOf(bm.uuid) + "' AND deleted = '" + String.valueOf(0) + "'";
				op2.parentId = targetParentId;
				op2.mode = 1;
				op2.orderIndex = order;
				op2.name = bm.getTitle();
				ops.add(op2);
				
				ContentValues cv = new ContentValues();
				cv.put("action", Integer.valueOf(3));
				cv.put("from_id", Integer.valueOf(bm.uuid));
				cv.put("from_order", Integer.valueOf(bm.orderIndex));
				cv.put("to_id", Integer.valueOf(bm.uuid));
				cv.put("to_order", Integer.valueOf(order));
				cv.put("extend_int", Integer.valueOf(bm.parentUuid));
				changeLogs.add(cv);
				
				BatchOperation op3 = new BatchOperation();
				op3.type = 5;
				int gapOrder = bm.orderIndex;
				// Earlier bookmarks in the list have already closed their gaps by the time this
				// step runs. Each earlier one from the same old parent with a lower order has
				// pulled this row's old position down by one. For example, moving orders 2 then 4
				// from one parent, the first close shifts 4 to 3, so the second close starts from
				// 3.
				for (Bookmark prev : bookmarks) {
					if (prev == bm) {
						break;
					}
					if (prev.parentUuid == bm.parentUuid && prev.orderIndex < bm.orderIndex) {
						gapOrder--;
					}
				}
				op3.sql = buildOrderUpdateSql(gapOrder, bm.parentUuid, "-1", false);
				ops.add(op3);
				
				if (bm.isSpecial()) {
					currentOrder = currentOrder + 1;
				}
			}
			
			ContentValues cv = new ContentValues();
			cv.put("batch_operation_key", BatchCodec.encode(ops));
			// The whole list is applied in one provider update. An exception while building or
			// sending it returns false, and nothing is logged.
			appContext.getContentResolver().update(BookmarkProvider.BATCH_URI, cv, (String)null, (String[])null);
			getChangeLog().recordBatch(changeLogs);
			notifyDataChanged();
			moved = true;
		} catch (Exception e) {
		}
		
		return moved;
	}

	public int getNextOrderIndex(int parentUuid) {
		return store.getNextOrder(parentUuid);
	}

	/**
	 * Builds the statement that shifts sibling order values. For example, (3, 7, "+1", true) gives
	 * "update mtt_bookmarks set order_index=order_index+1 where order_index >= 3 AND parent_uuid=7
	 * AND deleted=0". The op text is appended as it is given.
	 */
	public String buildOrderUpdateSql(int baseOrder, int parentUuid, String op, boolean inclusive) {
		String compareOp = inclusive ? " >= " : " > ";
		
		StringBuilder sb = new StringBuilder();
		sb.append("update ").append("mtt_bookmarks").append(" set ");
		sb.append("order_index").append("=").append("order_index").append(op);
		sb.append(" where ");
		sb.append("order_index").append(compareOp).append(baseOrder);
		sb.append(" AND ");
		sb.append("parent_uuid").append("=").append(parentUuid);
		sb.append(" AND ");
		sb.append("deleted").append("=").append(0);
		
		return sb.toString();
	}

	/**
	 * Each selected row gets a delete operation by uuid. A folder (folder 1) also gets operations
	 * for all of its descendants, and a gap-close in its parent follows. The change entries are
	 * logged only after the single provider update succeeds, and any exception returns false.
	 */
	public boolean deleteBookmarks(List<Bookmark> bookmarks) {
		boolean result = false;
		
		try {
			ArrayList<BatchOperation> ops = new ArrayList<BatchOperation>();
			List<ContentValues> changes = new ArrayList<ContentValues>();
			ArrayList<Integer> folders = new ArrayList<Integer>();
			ArrayList<Integer> items = new ArrayList<Integer>();
			
			for (Bookmark bm : bookmarks) {
				BatchOperation op1 = new BatchOperation();
				op1.type = 3;
				op1.sql = "uuid = '" + String.valueOf(bm.uuid) + "'";
				ops.add(op1);
				
				if (bm.folder == 1) {
					collectFolderChildren(bm.uuid, ops, folders);
				}
				
				ContentValues cv = new ContentValues();
				cv.put("action", Integer.valueOf(1));
				cv.put("from_id", Integer.valueOf(bm.uuid));
				cv.put("from_order", Integer.valueOf(bm.orderIndex));
				changes.add(cv);
				
				BatchOperation op2 = new BatchOperation();
				op2.type = 5;
				// Exclusive shift: only the siblings after the deleted row move down by one. Rows
				// selected from the same parent each add their own shift in this order.
				op2.sql = buildOrderUpdateSql(bm.orderIndex, bm.parentUuid, "-1", false);
				ops.add(op2);
				
				folders.add(Integer.valueOf(bm.folder));
				items.add(Integer.valueOf(bm.uuid));
			}
			
			ContentValues cv = new ContentValues();
			cv.put("batch_operation_key", BatchCodec.encode(ops));
			appContext.getContentResolver().update(
					BookmarkProvider.BATCH_URI, cv, (String)null, (String[])null);
			getChangeLog().recordBatch(changes);
			notifyDataChanged();
			result = true;
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * Walks one folder's non-deleted children through the provider. It recurses into a child
	 * folder before adding that child's own delete operation, so descendants come before their
	 * folder in ops.
	 */
	private void collectFolderChildren(int folderId, ArrayList<BatchOperation> ops, ArrayList<Integer> folders) {
		Cursor cursor = null;
		try {
			String selection = "parent_uuid = '" + folderId + "' AND deleted = '0'";
			cursor = MttApplication.sContext.getContentResolver().query(
					BookmarkProvider.ITEMS_URI, null, selection, null, null);
			if (cursor == null)
				return;
			
			while (cursor.moveToNext()) {
				int uuid = cursor.getInt(cursor.getColumnIndexOrThrow("uuid"));
				int folder = cursor.getInt(cursor.getColumnIndexOrThrow("folder"));
				
				// A row whose parent_uuid is its own uuid is still deleted but is not walked
				// again, so the recursion cannot loop on it.
				if (uuid != folderId) {
					if (folder == 1) {
						collectFolderChildren(uuid, ops, folders);
					}
				}
				
				BatchOperation op = new BatchOperation();
				op.type = 3;
				op.sql = "uuid = '" + uuid + "'";
				ops.add(op);
				
				folders.add(Integer.valueOf(folder));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** The folder of that name directly in parentUuid, or null. */
	public Bookmark findFolderByName(String name, int parentUuid) {
		// Deleted children are excluded from the search. name must not be null, since equals is
		// called on it.
		for (Bookmark bm : store.queryChildren(parentUuid, true, true)) {
			if (bm.folder == 1 && name.equals(bm.title)) {
				return bm;
			}
		}
		return null;
	}

	/** Adds bookmark as a folder; returns the row id, -1 on failure. */
	public int addFolder(Bookmark bookmark, boolean notify) {
		// Sets folder to 1 on the caller's object before inserting, so the caller's bookmark is
		// changed.
		bookmark.folder = 1;
		return addBookmark(bookmark, notify);
	}

	/**
	 * Saves the edited copy of old (title, address, folder). With replaceExisting, the bookmark
	 * existing, which already had the new address, is removed.
	 */
	public boolean updateBookmark(Bookmark old, Bookmark edited, boolean replaceExisting, Bookmark existing) {
		// The old bookmark is deleted only when both replaceExisting is set and existing is
		// non-null.
		boolean saved = moveBookmark(old, edited, replaceExisting && existing != null, existing);
		// The cross-parent branch of moveBookmark sends only the parent, order and name, so a
		// changed address is written separately by uuid. In the same-parent branch, the whole
		// edited object goes through store.update.
		if (saved && old.parentUuid != edited.parentUuid && !TextUtils.equals(old.url, edited.url)) {
			ContentValues cv = new ContentValues();
			cv.put("url", edited.url);
			appContext.getContentResolver().update(BookmarkProvider.CONTENT_URI, cv, "uuid = ?",
					new String[] { String.valueOf(old.uuid) });
		}
		return saved;
	}

	public Bookmark findBookmark(String url, int parentUuid) {
		return store.findByUrl(url, parentUuid);
	}

	public Bookmark findBookmarkByUrl(String url, int parentUuid) {
		// An empty URL gives null without a lookup, unlike findBookmark, which passes any value on
		// to the store.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return store.findByUrlUnchecked(url, parentUuid);
	}

	public void createTablesIfMissing() {
		try {
			DBHelper helper = UserDbHelper.getInstance();
			
			// The pc and pad tables live in the UserDbHelper database, and app_bookmark lives in
			// the MainDbHelper database. Any failure is ignored, leaving the remaining tables
			// uncreated.
			if (!helper.exist("pc_bookmark")) {
				helper.execSQL(PcBookmarkTable.createSql());
			}
			if (!helper.exist("pad_bookmark")) {
				helper.execSQL(PadBookmarkTable.createSql());
			}
			if (!MainDbHelper.getInstance().exist("app_bookmark")) {
				MainDbHelper.getInstance().execSQL(
						BookmarkTable.createSql());
			}
		} catch (Exception e) {
		}
	}

	public void onBookmarksLoaded() {
		try {
			// Table creation runs on a separate named thread. If the thread cannot be created or
			// started, it runs on the caller's thread instead.
			Thread t = new Thread(new Runnable() {
				public void run() {
					BookmarkManager.this.createTablesIfMissing();
				}
			}, "createPcAndPadPlatBookmarkDB");
			t.start();
		} catch (Throwable e) {
			createTablesIfMissing();
		}
	}

	/**
	 * Static so it can run against a database being opened. TableMigrator creates each of the
	 * three tables or brings it up to the listed columns, with no extra defaults passed.
	 */
	public static void createDefaultTables(SQLiteDatabase db) {
		TableMigrator.createOrUpgradeTable(db, "pc_bookmark", 
				PcBookmarkTable.columns, 
				PcBookmarkTable.createSql(), 
				(String)null, (String)null, (String)null, (ContentValues)null);
		TableMigrator.createOrUpgradeTable(db, "pad_bookmark", 
				PadBookmarkTable.columns, 
				PadBookmarkTable.createSql(), 
				(String)null, (String)null, (String)null, (ContentValues)null);
		TableMigrator.createOrUpgradeTable(db, "app_bookmark",
				BookmarkTable.columns,
				BookmarkTable.createSql(),
				(String)null, (String)null, (String)null, (ContentValues)null);
	}

	public void clearLocalTable(String tableName) {
		try {
			// Clears a table in the UserDbHelper database, while clearTable2 clears one in the
			// MainDbHelper database. Errors are ignored in both.
			UserDbHelper.getInstance().clearTable(tableName);
		} catch (Exception e) {
		}
	}

	public void clearTable2(String tableName) {
		try {
			MainDbHelper.getInstance().clearTable(tableName);
		} catch (Exception e) {
		}
	}

	public boolean hasBookmarks(String tableName) {
		boolean hasMore = false;
		Cursor cursor = null;
		try {
			cursor = MainDbHelper.getInstance().query(tableName, null);
			// True only when the table holds more than one row. A single row, no rows or a query
			// error all give false.
			if (cursor != null && cursor.getCount() > 1) {
				hasMore = true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return hasMore;
	}

	public int batchInsertLocal(String tableName, List<ContentValues> items, boolean skipLocal) {
		int result = -1;
		// Rows are inserted only when skipLocal is true. Otherwise, or on error, the result is -1.
		if (skipLocal) {
			try {
				result = UserDbHelper.getInstance().batchInsert(tableName, items);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public int batchInsert2(String tableName, List<ContentValues> items, boolean sync) {
		int result = -1;
		try {
			// Writes to the MainDbHelper database and returns -1 if the insert throws.
			result = MainDbHelper.getInstance().batchInsert(tableName, items);
		} catch (Exception e) {
		}
		return result;
	}

	public List<Bookmark> queryBookmarks(String tableName, int parent, boolean desktop) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		Cursor cursor = null;
		try {
			String selection = "parent_uuid = '" + parent + "' AND deleted = '" + 0 + "'";
			// desktop selects the UserDbHelper database (pc and pad tables), and false selects
			// MainDbHelper (app table). Only non-deleted rows under parent are returned, ordered
			// by order_index.
			if (desktop) {
				cursor = UserDbHelper.getInstance().query(tableName, selection, "order_index ASC");
			} else {
				cursor = MainDbHelper.getInstance().query(tableName, selection, "order_index ASC");
			}
			
			if (cursor != null) {
				// The type values default to the pc table's pair (folder 5, item 4). pad uses 7
				// and 6, and app_bookmark uses 12 and 11.
				int folderType = 5;
				int itemType = 4;
				
				if ("pad_bookmark".equals(tableName)) {
					folderType = 7;
					itemType = 6;
				} else if ("app_bookmark".equals(tableName)) {
					folderType = 12;
					itemType = 11;
				} else if ("app_bookmark".equals(tableName)) {
					folderType = 12;
					itemType = 11;
				}
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					int uuid = cursor.getInt(cursor.getColumnIndexOrThrow("uuid"));
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
					int folder = cursor.getInt(cursor.getColumnIndexOrThrow("folder"));
					int pUuid = cursor.getInt(cursor.getColumnIndexOrThrow("parent_uuid"));
					long created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
					int order = cursor.getInt(cursor.getColumnIndexOrThrow("order_index"));
					
					// Rows missing a title or a URL are dropped unless they are folders. Errors
					// end the read and return the rows gathered so far.
					if ((!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) || folder == 1) {
						Bookmark bm = new Bookmark(title, url);
						bm.id = id;
						bm.uuid = uuid;
						bm.parentUuid = pUuid;
						bm.created = created;
						bm.orderIndex = order;
						bm.folder = folder;
						bm.type = (folder == 1) ? folderType : itemType;
						bookmarks.add(bm);
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bookmarks;
	}

	/**
	 * Never returns null. When no row matches, the row is not a folder, or the query fails, the
	 * result is an empty new Bookmark.
	 */
	public Bookmark getSyncedFolder(String tableName, int uuid, boolean desktop) {
		Bookmark bm = new Bookmark();
		Cursor cursor = null;
		try {
			String selection = "uuid = '" + uuid + "'";
			if (desktop) {
				cursor = UserDbHelper.getInstance().query(tableName, selection, "order_index ASC");
			} else {
				cursor = MainDbHelper.getInstance().query(tableName, selection, "order_index ASC");
			}
			
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int bmUuid = cursor.getInt(cursor.getColumnIndexOrThrow("uuid"));
				String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
				int folder = cursor.getInt(cursor.getColumnIndexOrThrow("folder"));
				int pUuid = cursor.getInt(cursor.getColumnIndexOrThrow("parent_uuid"));
				long created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
				int order = cursor.getInt(cursor.getColumnIndexOrThrow("order_index"));
				
				int bmType = 5;
				// The root folder of each table gets its own type (pc 8, pad 9, app 13). Other
				// folders get 5, 7 for pad, or 12 for app.
				if (bmUuid == Bookmark.ROOT_UUID) {
					if ("pc_bookmark".equals(tableName))
						bmType = 8;
					if ("pad_bookmark".equals(tableName))
						bmType = 9;
					if ("app_bookmark".equals(tableName))
						bmType = 13;
				} else {
					if ("pad_bookmark".equals(tableName))
						bmType = 7;
					if ("app_bookmark".equals(tableName))
						bmType = 12;
				}
				
				if (folder == 1) {
					bm = new Bookmark(title, url);
					bm.id = id;
					bm.uuid = bmUuid;
					bm.parentUuid = pUuid;
					bm.created = created;
					bm.orderIndex = order;
					bm.folder = folder;
					bm.type = bmType;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bm;
	}

	private final class BookmarkDbHelper extends SQLiteOpenHelper {
		public BookmarkDbHelper(Context ctx) {
			// Opens its own database file, mtt_bookmarks.db, at version 1, separate from the
			// MainDbHelper and UserDbHelper databases.
			super(ctx, "mtt_bookmarks.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// Creates the table with an index on url and inserts one root folder row with
				// parent -1. An SQLException leaves the database without the table or the root
				// row.
				db.execSQL("CREATE TABLE mtt_bookmarks ( _id INTEGER PRIMARY KEY autoincrement, title TEXT, url TEXT, folder INTEGER NOT NULL DEFAULT 0 , deleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER" + " NOT NULL DEFAULT 0 , parent INTEGER, modified LONG, created LONG);");
				db.execSQL("CREATE INDEX BOOKMARK_URL_INDEX ON mtt_bookmarks (url);");
				ContentValues cv = new ContentValues();
				cv.put("title", "root");
				cv.put("parent", Integer.valueOf(-1));
				cv.put("folder", Integer.valueOf(1));
				cv.put("created", Long.valueOf(System.currentTimeMillis()));
				cv.put("deleted", Integer.valueOf(0));
				db.insert("mtt_bookmarks", null, cv);
			} catch (SQLException e) {
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		}
	}
}
