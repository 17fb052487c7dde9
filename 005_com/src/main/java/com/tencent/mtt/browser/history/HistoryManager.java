package com.tencent.mtt.browser.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.base.database.UserDbHelper;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryManager {
  private long sinceTime = 0L;
  private String sinceFilter = "";

  /**
   * Set by init after both schema steps have run, so each instance does the schema work once.
   */
  private boolean initialized = false;

  public HistoryManager() {
    this.sinceTime = System.currentTimeMillis();
    this.sinceFilter = "DATETIME>='" + this.sinceTime + "'";
  }

  /**
   * Synchronized, so two threads entering at once run the upgrade only once. The second thread
   * sees the flag and returns.
   */
  public synchronized void init() {
    if (this.initialized)
    {
      return;
    }
    upgradeSchema();

    initSearchTable();
    // Set even if upgradeSchema gave up on an exception it swallowed, so this instance does not
    // retry a failed upgrade.
    this.initialized = true;

  }

  /**
   * Brings the main database's tables up to their current columns. Progress is kept in app-config
   * flags. Each ALTER is guarded by isColumnExist, so running a step again adds only what is
   * missing. If an exception cuts the run short, the flags for the steps not reached stay set, and
   * those steps run again the next time.
   */
  public void upgradeSchema()
  {
    try
    {
      DBHelper db = MainDbHelper.getInstance();
      // With no helper nothing is created, but init still marks itself initialized.
      if (db == null)
      {
        return;
      }
      if (!db.exist("history")) {
        db.execSQL("CREATE TABLE history ( ID INTEGER PRIMARY KEY autoincrement, NAME TEXT, URL TEXT, DATETIME INTEGER);");

        // The URL index serves the URL= lookup in findHistory.
        db.execSQL("CREATE INDEX HISTORY_URL_INDEX ON history (URL);");
      }
      else if (db.getVersion() < 42)
      {
      }

      // A newly created table already has every column, so both recent migration markers are set
      // to done. The version-25 columns are checked apart from the column batch, so a table that
      // needs both gets both steps in the same run.
      if (!db.exist("recent")) {
        db.execSQL("CREATE TABLE recent ( ID INTEGER PRIMARY KEY autoincrement, NAME TEXT, URL TEXT, TIME INTEGER, DATETIME INTEGER, DSTURL TEXT, EXTENDTEXT TEXT, EXTENDINT INTEGER, URLMD5 TEXT, APPID INTEGER DEFAULT 0, FROMWHERE INTEGER DEFAULT 0);");

        // The URL index serves the URL lookups done by findRecent and buildRecentWhere.
        db.execSQL("CREATE INDEX RECENT_URL_INDEX ON recent (URL);");

        BrowserEngineManager.getInstance().getAppConfig().setRecentColumnsPending(false);
        BrowserEngineManager.getInstance().getAppConfig().setRecentSchemaVersion(25);

      }
      else if (BrowserEngineManager.getInstance().getAppConfig().isRecentColumnsPending()) {
        if (!db.isColumnExist("recent", "DATETIME")) {
          db.execSQL("ALTER TABLE recent ADD DATETIME INTEGER");
        }

        if (!db.isColumnExist("recent", "DSTURL")) {
          db.execSQL("ALTER TABLE recent ADD DSTURL TEXT");
        }

        if (!db.isColumnExist("recent", "EXTENDTEXT")) {
          db.execSQL("ALTER TABLE recent ADD EXTENDTEXT TEXT");
        }

        if (!db.isColumnExist("recent", "EXTENDINT")) {
          db.execSQL("ALTER TABLE recent ADD EXTENDINT INTEGER");
        }

        BrowserEngineManager.getInstance().getAppConfig().setRecentColumnsPending(false);
      }
      if (BrowserEngineManager.getInstance().getAppConfig().getRecentSchemaVersion() < 25) {
        // Every guard below checks for the column first, so a run that was cut off part way can
        // pick up where it stopped.
        if (!db.isColumnExist("recent", "URLMD5")) {
          db.execSQL("ALTER TABLE recent ADD URLMD5 TEXT");
        }

        if (!db.isColumnExist("recent", "FROMWHERE")) {
          db.execSQL("ALTER TABLE recent ADD FROMWHERE INTEGER DEFAULT 0");
        }

        if (!db.isColumnExist("recent", "APPID")) {
          db.execSQL("ALTER TABLE recent ADD APPID INTEGER DEFAULT 0");
        }

        BrowserEngineManager.getInstance().getAppConfig().setRecentSchemaVersion(25);
      }
      else if (db.getVersion() < 42)
      {
      }

      // A new table is created with all columns and the pending flag is cleared. An existing table
      // gets only the columns it lacks, once, while the flag is set.
      if (!db.exist("inputhistory")) {
        db.execSQL("CREATE TABLE inputhistory ( ID INTEGER PRIMARY KEY autoincrement, NAME TEXT, URL TEXT, DATETIME INTEGER, URLTYPE INTEGER, BTNTEXT TEXT, PRIORITY INTEGER, EXTENDTEXT TEXT, UPDATAINFO TEXT, EXTENDINT INTEGER, EXTENDDATA BLOB DEFAULT NULL, ICONURL TEXT, SEARCHKEYWORD TEXT);");

        BrowserEngineManager.getInstance().getAppConfig().setInputColumnsPending(false);
      }
      else if (BrowserEngineManager.getInstance().getAppConfig().isInputColumnsPending()) {
        if (!db.isColumnExist("inputhistory", "URLTYPE")) {
          db.execSQL("ALTER TABLE inputhistory ADD URLTYPE INTEGER");
        }

        if (!db.isColumnExist("inputhistory", "BTNTEXT")) {
          db.execSQL("ALTER TABLE inputhistory ADD BTNTEXT TEXT");
        }

        if (!db.isColumnExist("inputhistory", "PRIORITY")) {
          db.execSQL("ALTER TABLE inputhistory ADD PRIORITY INTEGER");
        }

        if (!db.isColumnExist("inputhistory", "EXTENDTEXT")) {
          db.execSQL("ALTER TABLE inputhistory ADD EXTENDTEXT TEXT");
        }

        if (!db.isColumnExist("inputhistory", "EXTENDINT")) {
          db.execSQL("ALTER TABLE inputhistory ADD EXTENDINT INTEGER");
        }

        if (!db.isColumnExist("inputhistory", "UPDATAINFO")) {
          db.execSQL("ALTER TABLE inputhistory ADD UPDATAINFO TEXT");
        }

        if (!db.isColumnExist("inputhistory", "EXTENDDATA")) {
          db.execSQL("ALTER TABLE inputhistory ADD EXTENDDATA BLOB DEFAULT NULL");
        }

        if (!db.isColumnExist("inputhistory", "ICONURL")) {
          db.execSQL("ALTER TABLE inputhistory ADD ICONURL TEXT");
        }

        if (!db.isColumnExist("inputhistory", "SEARCHKEYWORD")) {
          db.execSQL("ALTER TABLE inputhistory ADD SEARCHKEYWORD TEXT");
        }

        BrowserEngineManager.getInstance().getAppConfig().setInputColumnsPending(false);
      }

      if (!db.exist("qqmarket_search")) {
        db.execSQL("CREATE TABLE qqmarket_search ( NAME TEXT, URL TEXT, ID INTEGER PRIMARY KEY autoincrement, DATETIME INTEGER);");
      }

      // This runs after the recent migrations because the refresh reads rows with
      // getColumnIndexOrThrow on DSTURL, URLMD5, FROMWHERE and APPID. Without those columns it
      // would throw. The flag is cleared only if the refresh returned normally.
      if (BrowserEngineManager.getInstance().getAppConfig().isSearchTablePending()) {
        refreshSpecialEntries();
        BrowserEngineManager.getInstance().getAppConfig().setSearchTablePending(false);
      }

    }
    catch (Exception e)
    {
    }
  }

  /**
   * Creates search_history in the user database, which is a separate database from the main one
   * used by the other tables here. A null helper throws inside the try and is ignored.
   */
  public void initSearchTable()
  {
    DBHelper db = UserDbHelper.getInstance();
    try
    {
      if (!db.exist("search_history"))
        db.execSQL(SearchSqlConstants.CREATE_SEARCH_HISTORY_SQL);
    }
    catch (Exception e)
    {
    }
  }

  public ArrayList<HistoryEntry> findRecent(String url, String title, String userUrl, boolean includeUser)
  {
    Cursor cursor = null;
    long startTime = System.currentTimeMillis();
    ArrayList list = null;
    try {
      String whereClause = "";
      List args = new ArrayList();

      if (!TextUtils.isEmpty(url)) {
        whereClause = "URL=? or URL=? or URL=?";
        args.add(url);
        args.add("http://" + url);
        args.add("webkit://http://" + url);
      }

      if (!TextUtils.isEmpty(title)) {
        whereClause = whereClause + " or " + "NAME" + "=?";
        args.add(title);
      }

      if (!TextUtils.isEmpty(userUrl)) {
        whereClause = whereClause + " or " + "DSTURL" + "=?";
        args.add(userUrl);
      }

      // Limits matches to the oldest (row count - 30) rows, ordered by TIME and then DATETIME.
      // Example: 42 rows gives a subquery LIMIT of 12. With 30 rows or fewer, or when the count
      // fails with -1, the method returns null and runs no query.
      if (includeUser) {
        int userCount = getRecentCount() - 30;
        if (userCount <= 0)
          return null;
        String extra = " and " + "ID" + " in (select " + "ID" + " from " + "recent" + " order by " + "TIME" + " ASC, " + "DATETIME" + " ASC" + " limit " + userCount + ")";

        whereClause = "(" + whereClause + ")" + extra;
      }

      // Ascending DATETIME puts the oldest match first. mergeRecent relies on this: it keeps the
      // id of element 0.
      cursor = MainDbHelper.getInstance().query("recent", new String[] { "*" }, whereClause, (String[])args.toArray(new String[args.size()]), "DATETIME ASC");

      int count = 0;
      if (cursor != null) {
        count = cursor.getCount();
      }
      // No match yields null rather than an empty list, so callers test for null as well as size.
      if (count > 0)
        list = new ArrayList();
      else {
        list = null;
      }
      for (int index = 0; index < count; index++) {
        HistoryEntry entry = readRecentEntry(cursor, index);
        if (entry != null) {
          list.add(entry);
        }
      }

      return list;
    }
    catch (Exception e) {
      // On an exception, the partly filled list (or null) built so far is returned.
      return list;
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  public ArrayList<HistoryEntry> findRecentByPrefix(String url)
  {
    Cursor cursor = null;
    long startTime = System.currentTimeMillis();
    ArrayList list = null;
    try {
      String whereClause = "";
      List args = new ArrayList();
      if (!TextUtils.isEmpty(url)) {
        url = url + "%";
        whereClause = "URL LIKE ? or URL LIKE ? or URL LIKE ?";
        args.add(url);
        args.add("http://" + url);
        args.add("webkit://http://" + url);
      }

      cursor = MainDbHelper.getInstance().query("recent", new String[] { "*" }, whereClause, (String[])args.toArray(new String[args.size()]), "DATETIME ASC");

      int count = 0;
      if (cursor != null) {
        count = cursor.getCount();
      }
      if (count > 0)
        list = new ArrayList();
      else {
        list = null;
      }
      for (int index = 0; index < count; index++) {
        HistoryEntry entry = readRecentEntry(cursor, index);
        if (entry != null) {
          list.add(entry);
        }
      }

      return list;
    } catch (Exception e) {
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return list;
  }

  /**
   * Looks up matching suggestion rows in one of two modes. If entry.isValid(), a row must match
   * name, category, button text and subtitle together. Otherwise only the URL is compared. entry
   * must not be null, since it is read before the try. The result is never null: it is empty when
   * nothing matches or on error.
   */
  public ArrayList<AssociativeWordEntry> queryInputHistory(AssociativeWordEntry entry)
  {
    Cursor cursor = null;

    ArrayList inputList = new ArrayList();
    String whereClause = null;
    String[] whereArgs = null;
    if (entry.isValid()) {
      String title = entry.getName();
      String buttonText = entry.buttonText;
      String subTitle = entry.subtitle;

      // category is an int, so it is written into the SQL as a number. The three text fields are
      // bound as arguments.
      whereClause = "NAME=? and " + "URLTYPE" + "=" + entry.category + " and " + "BTNTEXT" + "=?" + " and " + "EXTENDTEXT" + "=?";

      whereArgs = new String[] { title, buttonText, subTitle };
    }
    else {
      String webUrl = entry.url;

      whereClause = "URL=?";
      whereArgs = new String[] { webUrl };
    }

    int count = 0;
    try {
      cursor = MainDbHelper.getInstance().query("inputhistory", null, whereClause, whereArgs, null);
      if (cursor != null) {
        count = cursor.getCount();
      }
      if (count > 0) {
        inputList = new ArrayList();
        for (int i = 0; i < count; i++) {
          inputList.add(readInputEntry(cursor, i));
        }
      }
    } catch (Exception e) {
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return inputList;
  }

  /**
   * Returns the first history row for this exact URL whose DATETIME is at or after the timestamp,
   * or null when there is none. With no ORDER BY, which row is first among several is up to
   * SQLite.
   */
  public HistoryEntry findHistory(String url, long sinceTimeStamp)
  {
    Cursor cursor = null;
    try {
      String whereClause = "URL=? AND DATETIME>=" + sinceTimeStamp;

      String[] whereArgs = { url };

      cursor = MainDbHelper.getInstance().query("history", null, whereClause, whereArgs, null);

      return readHistoryEntry(cursor, 0);
    } catch (Exception e) {
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return null;
  }

  /**
   * Returns -1 on failure. addHistory compares the count with 1000, so -1 never triggers a trim.
   */
  public int getHistoryCount()
  {
    int count = -1;
    try {
      count = MainDbHelper.getInstance().getRowCount("history");
    }
    catch (Exception e) {
    }
    return count;
  }

  public List<HistoryEntry> getHistoryList(int maxSize) {
    Cursor cursor = null;
    List entries = null;
    try {
      // The ordering argument also carries the LIMIT, e.g. "DATETIME DESC limit 20", which gives
      // the newest rows first and at most maxSize of them. The result is null on failure.
      cursor = MainDbHelper.getInstance().query("history", null, "DATETIME DESC" + " limit " + maxSize);

      entries = readHistoryEntries(cursor);
    } catch (Exception e) {
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return entries;
  }

  /**
   * Stores one visit and returns the entry with its new id, or null when the entry has no URL or
   * the insert fails. The entry's own dateTime is stored as given.
   */
  public HistoryEntry addHistory(HistoryEntry entry) {
    if ((entry == null) || (entry.url == null))
      return null;
    // The cutoff comes from getCalendarOffset(0). A row for the same URL that is strictly newer
    // than the cutoff is removed before the insert, so the page appears once after that point.
    long time = DateUtils.getCalendarOffset(0).getTimeInMillis();
    HistoryEntry oldEntry = findHistory(entry.url, time);
    if ((oldEntry != null) && (oldEntry.dateTime > time)) {
      removeHistory(oldEntry);
    }
    int count = getHistoryCount();
    // Only the single oldest row is removed per insert, so the table stays near 1000 rows rather
    // than being cut well below that.
    if (count >= 1000) {
      trimHistory();
    }

    int id = -1;
    try {
      id = MainDbHelper.getInstance().insert("history", historyValues(entry));
    }
    catch (Exception e) {
    }
    if (id != -1) {
      entry.id = id;
      return entry;
    }
    return null;
  }

  /**
   * Returns true whenever the delete did not throw, even if no row had that id. The id is quoted,
   * but SQLite applies the column's integer affinity when comparing, so '5' still matches ID 5.
   */
  public boolean removeHistory(HistoryEntry entry) {
    if (entry != null) {
      String whereClause = "ID" + "='" + entry.id + "'";
      return deleteRows("history", whereClause);
    }

    return false;
  }

  public void trimHistory()
  {
    Cursor cursor = null;
    try {
      // Ascending DATETIME with a limit of 1 selects the oldest history row, the one trimHistory
      // removes.
      cursor = MainDbHelper.getInstance().query(false, "history", null, null, null, "DATETIME ASC", "1");

      HistoryEntry entry = readHistoryEntry(cursor, 0);
      if (entry != null)
        removeHistory(entry);
    } catch (Exception ex) {
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  public List<AssociativeWordEntry> getInputHistory()
  {
    return getInputHistory(false);
  }

  /**
   * Integer.MAX_VALUE here means no practical limit on rows. Rows named with the fixed marker that
   * saveSearchHistory assigns are excluded unless needWebSearch is true.
   */
  public List<AssociativeWordEntry> getInputHistory(boolean needWebSearch) {
    return loadInputHistory(needWebSearch, 2147483647);
  }

  /**
   * Selects either only the rows whose NAME equals the fixed marker string, or every other row,
   * newest first, with at most maxCount rows. A row with a NULL NAME matches neither branch,
   * because SQL comparisons with NULL are never true.
   */
  public List<AssociativeWordEntry> loadInputHistory(boolean needSearches, int maxCount)
  {
    Cursor cursor = null;
    try {
      String name = null;
      if (needSearches)
        name = "NAME" + "='" + "\u641c\u7d22\u7f51\u7edc" + "'";
      else {
        name = "NAME" + "<>'" + "\u641c\u7d22\u7f51\u7edc" + "'";
      }

      cursor = MainDbHelper.getInstance().query(false, "inputhistory", name, null, null, "DATETIME DESC", "" + maxCount);

      return readInputEntries(cursor);
    } catch (Exception e) {
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return null;
  }

  /**
   * true means only that the delete did not throw. It says nothing about how many rows went.
   */
  public boolean deleteRows(String table, String whereClause) {
    boolean ret = false;
    try {
      MainDbHelper.getInstance().delete(table, whereClause);
      ret = true;
    }
    catch (Exception e) {
    }
    return ret;
  }

  public boolean clearTable(String table) {
    boolean ret = false;
    try {
      MainDbHelper.getInstance().clearTable(table);
      ret = true;
    }
    catch (Exception e) {
    }
    return ret;
  }

  /**
   * Clears recent rows whose FROMWHERE is 0. With unGuestOnly false, rows with EXTENDINT=1 (the
   * deleted marker, see readRecentEntryFull) are kept as well, so addRecent still refuses those
   * pages. Rows with a non-zero FROMWHERE always survive but get TIME 0. That hides them from
   * getRecentVisible (TIME>=1) and makes them the first rows trimRecent and pruneRecent remove.
   */
  public boolean clearRecent(boolean unGuestOnly) {
    boolean ret = false;
    String whereClause = null;
    if (unGuestOnly)
      whereClause = "FROMWHERE" + "=0";
    else {
      whereClause = "(" + "EXTENDINT" + " IS NULL OR " + "EXTENDINT" + "<>1" + ") AND " + "FROMWHERE=0";
    }

    try
    {
      MainDbHelper.getInstance().clearTable("recent", whereClause);

      ContentValues values = new ContentValues();
      values.put("TIME", Integer.valueOf(0));
      MainDbHelper.getInstance().update("recent", values, "FROMWHERE<>0");

      ret = true;
    }
    catch (Exception e) {
    }
    return ret;
  }

  /**
   * Deletes only rows carrying the deleted marker (EXTENDINT=1) whose FROMWHERE is 0. Everything
   * else in recent stays.
   */
  public boolean clearPlainRecent() {
    boolean ret = false;
    String whereClause = "EXTENDINT=1 AND FROMWHERE=0";
    try {
      MainDbHelper.getInstance().clearTable("recent", whereClause);
      ret = true;
    }
    catch (Exception e) {
    }
    return ret;
  }

  /**
   * Deletes the inputhistory row with entry.id. addInputHistory passes AssociativeWordEntry
   * objects here, so that type is a HistoryEntry. The result follows deleteRows.
   */
  public boolean removeInputEntry(HistoryEntry entry) {
    if (entry != null) {
      String whereClause = "ID" + "='" + entry.id + "'";
      return deleteRows("inputhistory", whereClause);
    }

    return false;
  }

  /**
   * Replaces matching suggestion rows with a newly inserted row rather than updating in place, so
   * the stored entry gets a new id. Returns the entry with that id, or null on a missing URL or a
   * failed insert.
   */
  public AssociativeWordEntry addInputHistory(AssociativeWordEntry entry)
  {
    if ((entry == null) || (TextUtils.isEmpty(entry.url)))
      return null;
    ArrayList<AssociativeWordEntry> oldEntries = queryInputHistory(entry);
    if (oldEntries != null) {
      for (AssociativeWordEntry oldEntry : oldEntries) {
        if (oldEntry == null)
          continue;
        boolean searchMismatch = false;
        // The flag ends up true when both names equal the fixed marker or when neither does, i.e.
        // when old and new are the same kind of row. Rows of the other kind are left in place.
        searchMismatch |= ("\u641c\u7d22\u7f51\u7edc".equals(oldEntry.getName())) && ("\u641c\u7d22\u7f51\u7edc".equals(entry.getName()));

        searchMismatch |= (!"\u641c\u7d22\u7f51\u7edc".equals(oldEntry.getName())) && (!"\u641c\u7d22\u7f51\u7edc".equals(entry.getName()));

        if (searchMismatch) {
          // An old name other than a second fixed name is carried over. Example: old row "Foo",
          // new entry named "bar.com" gives a new row named "Foo". With several matches, the last
          // one's name wins.
          if (!"\u65e0\u6807\u9898".equals(oldEntry.getName())) {
            entry.name = oldEntry.getName();
          }
          removeInputEntry(oldEntry);
        }
      }
    }
    int id = -1;
    try {
      id = MainDbHelper.getInstance().insert("inputhistory", inputValues(entry));
    }
    catch (Exception e)
    {
    }
    if (id != -1) {
      entry.id = id;
      return entry;
    }
    return null;
  }

  /**
   * Overwrites every column written by inputValues on the row with entry.id. Returns true if no
   * exception was thrown, even when no row has that id.
   */
  public boolean updateInputHistory(AssociativeWordEntry entry)
  {
    if (entry != null) {
      try {
        String whereClause = "ID" + "='" + entry.id + "'";

        MainDbHelper.getInstance().update("inputhistory", inputValues(entry), whereClause);

        return true;
      } catch (Exception ex) {
        return false;
      }
    }
    return false;
  }

  /**
   * Deletes every inputhistory row with a non-zero URLTYPE and a non-empty BTNTEXT. Returns
   * deleteRows' result, which is true unless the delete threw.
   */
  public boolean hasPresetButtons()
  {
    return deleteRows("inputhistory", "URLTYPE" + "<> 0 AND " + "BTNTEXT" + " IS NOT NULL" + " AND " + "BTNTEXT" + " <>''");
  }

  /**
   * Records one visit to recent. If any existing row for the page carries the deleted marker, the
   * visit is dropped and nothing is written. Matching rows are otherwise merged into one. With no
   * match, a new row is inserted, after one trimRecent when the table already has 50 or more rows.
   */
  public void addRecent(HistoryEntry newEntry, boolean changeVisitCount)
  {
    long time = System.currentTimeMillis();
    if ((newEntry == null) || (newEntry.url == null))
      return;
    if (!this.initialized)
      init();
    ArrayList<HistoryEntry> entries = findRecent(newEntry.url, newEntry.getName(), newEntry.dstUrl, false);
    if ((entries != null) && (entries.size() > 0)) {
      for (HistoryEntry entry : entries) {
        if (entry.deleted)
          return;
      }
      // mergeRecent sums the new count with the old rows' counts. Example: old rows 3 and 2 with
      // new 1 store 6; with changeVisitCount they store 5.
      if (changeVisitCount)
        newEntry.visitCount = 0;
      mergeRecent(entries, newEntry);
    }
    else {
      int count = getRecentCount();
      if (count >= 50) {
        trimRecent();
      }
      newEntry.urlMd5 = HistoryEntry.md5Of(newEntry);
      insertRecent(newEntry);
    }
  }

  /**
   * entry.id is set only when the insert returns an id other than -1. recentValues gives null when
   * the URL or name is empty.
   */
  private void insertRecent(HistoryEntry entry) {
    int id = -1;
    try {
      id = MainDbHelper.getInstance().insert("recent", recentValues(entry));
    }
    catch (Exception e)
    {
    }
    if (id != -1)
      entry.id = id;
  }

  /**
   * Folds newEntry into the old rows, writes the result over the first (oldest) row and deletes
   * the others in one transaction. The page is left with a single row that keeps the oldest id. If
   * any step throws, the transaction ends without being marked successful, so it rolls back. The
   * caller's newEntry object is not changed, because mergeTwo builds a new object.
   */
  private void mergeRecent(ArrayList<HistoryEntry> oldEntries, HistoryEntry newEntry)
  {
    long startTime = System.currentTimeMillis();

    if ((oldEntries == null) || (oldEntries.size() <= 0) || (newEntry == null))
      return;
    int totalVisitCount = newEntry.visitCount;
    for (HistoryEntry entry : oldEntries) {
      if (entry != null) {
        // newEntry is passed as the high-priority side, but mergeTwo lets the newer dateTime
        // decide most fields.
        newEntry = mergeTwo(entry, newEntry);
        totalVisitCount += entry.visitCount;
      }
    }

    // If no URL survives, or no name can be found even from the host, nothing is written.
    if ((newEntry == null) || (TextUtils.isEmpty(newEntry.url)))
      return;
    if (TextUtils.isEmpty(newEntry.getName())) {
      String title = UrlUtils2.extractHostTitle(newEntry.url);
      if (!TextUtils.isEmpty(title))
        newEntry.name = title;
      else {
        return;
      }
    }

    // The sum replaces the doubled count that mergeTwo builds. dateTime becomes the moment of this
    // merge.
    newEntry.visitCount = totalVisitCount;
    newEntry.dateTime = System.currentTimeMillis();

    newEntry.id = oldEntries.get(0).id;

    newEntry.urlMd5 = HistoryEntry.md5Of(newEntry);
    SQLiteDatabase db = null;
    try {
      db = MainDbHelper.getInstance().getSQLiteDatabase();
      db.beginTransaction();
      String whereClause = "ID" + "='" + newEntry.id + "'";
      db.update("recent", recentValues(newEntry), whereClause, null);
      for (int i = 1; i < oldEntries.size(); i++) {
        whereClause = "ID" + "='" + oldEntries.get(i).id + "'";
        db.delete("recent", whereClause, null);
      }
      db.setTransactionSuccessful();
    } catch (Exception ex) {
    }
    finally {
      try {
        if (db != null)
          db.endTransaction();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Starts from null, so the first non-null entry is taken as is, and later ones are merged into
   * it in list order. The visit count is replaced by the plain sum. Returns null for an empty or
   * all-null list, or when the merged URL is empty.
   */
  private static HistoryEntry mergeEntries(List<HistoryEntry> entries) {
    if ((entries == null) || (entries.size() <= 0) || (entries == null))
      return null;
    HistoryEntry mergedEntry = null;
    int totalVisitCount = 0;
    for (HistoryEntry entry : entries) {
      if (entry == null)
        continue;
      mergedEntry = mergeTwo(mergedEntry, entry);
      totalVisitCount += entry.visitCount;
    }

    if ((mergedEntry == null) || (TextUtils.isEmpty(mergedEntry.url)))
      return null;
    mergedEntry.visitCount = totalVisitCount;

    return mergedEntry;
  }

  /**
   * Builds a new entry from two. The one with the later dateTime ("first"; lowPrio on a tie)
   * supplies dateTime and URL, and normally the name. fromWhere and appId come from the other
   * entry when set (non-zero, not -1). If either argument is null, the other is returned as is, or
   * null when both are.
   */
  public static HistoryEntry mergeTwo(HistoryEntry lowPrio, HistoryEntry highPrio) {
    if ((lowPrio == null) || (highPrio == null)) {
      if (lowPrio != null)
        return lowPrio;
      return highPrio;
    }
    HistoryEntry mergedEntry = new HistoryEntry();
    HistoryEntry firstEntry;
    HistoryEntry secondEntry;
    if (highPrio.dateTime > lowPrio.dateTime) {
      firstEntry = highPrio;
      secondEntry = lowPrio;
    } else {
      firstEntry = lowPrio;
      secondEntry = highPrio;
    }

    mergedEntry.dateTime = firstEntry.dateTime;
    mergedEntry.visitCount = (firstEntry.visitCount + secondEntry.visitCount);
    mergedEntry.flagged = (lowPrio.flagged | highPrio.flagged);
    mergedEntry.fromWhere = ((secondEntry.fromWhere != 0) ? secondEntry.fromWhere : firstEntry.fromWhere);

    mergedEntry.appId = ((secondEntry.appId != -1) ? secondEntry.appId : firstEntry.appId);

    String firstTitle = firstEntry.getName();
    String firstUrl = firstEntry.url;
    String firstDstUrl = firstEntry.dstUrl;
    // Name rule: first's own name wins unless it is empty or just the host title taken from its
    // URL. In those cases second's non-empty name is used, with the host title as the last
    // fallback.
    if (TextUtils.isEmpty(firstTitle)) {
      if (!TextUtils.isEmpty(secondEntry.getName()))
        mergedEntry.name = secondEntry.getName();
      else
        mergedEntry.name = UrlUtils2.extractHostTitle(firstEntry.url);
    }
    else if (firstTitle.equalsIgnoreCase(UrlUtils2.extractHostTitle(firstUrl))) {
      if (!TextUtils.isEmpty(secondEntry.getName())) {
        mergedEntry.name = secondEntry.getName();
      }
    } else {
      mergedEntry.name = firstEntry.getName();
    }

    if (!TextUtils.isEmpty(firstUrl)) {
      mergedEntry.url = firstUrl;
    } else {
      mergedEntry.url = secondEntry.url;
    }
    if ((!TextUtils.isEmpty(firstDstUrl)) && (!firstDstUrl.equalsIgnoreCase("http://" + firstUrl))) {
      mergedEntry.dstUrl = firstDstUrl;
    }
    else if (!TextUtils.isEmpty(secondEntry.dstUrl)) {
      mergedEntry.dstUrl = secondEntry.dstUrl;
    } else {
      mergedEntry.dstUrl = firstDstUrl;
    }

    if (TextUtils.isEmpty(mergedEntry.getName())) {
      mergedEntry.name = UrlUtils2.extractHostTitle(mergedEntry.url);
    }

    return mergedEntry;
  }

  /**
   * Lowers the visit count of each recent row matching the URL, and removes rows that are down to
   * one visit. updateRecent writes by id. deleteRecent deletes every row matching the URL forms,
   * name or destination URL, so it can take other rows that share those values.
   */
  public void removeRecentByUrl(String url)
  {
    if (TextUtils.isEmpty(url))
      return;
    ArrayList<HistoryEntry> entries = findRecent(url, null, null, false);

    if ((entries == null) || (entries.size() <= 0))
      return;
    for (HistoryEntry entry : entries) {
      if (entry.visitCount <= 1) {
        deleteRecent(entry);
        continue;
      }

      entry.visitCount -= 1;
      updateRecent(entry);
    }
  }

  /**
   * Ordering by TIME and then DATETIME, ascending, selects the least-visited, oldest row. It goes
   * through deleteRecent, so every row sharing its URL, name or destination goes with it.
   */
  private void trimRecent()
  {
    Cursor cursor = null;
    try {
      cursor = MainDbHelper.getInstance().query(false, "recent", null, null, null, "TIME ASC, " + "DATETIME" + " ASC", "1");

      HistoryEntry entry = readRecentEntry(cursor, 0);
      if (entry != null)
        deleteRecent(entry);
    } catch (Exception ex) {
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  /**
   * Returns true when the delete result is not -1. An entry with no URL, name or destination URL
   * builds an empty clause, so nothing is deleted and false is returned.
   */
  public boolean deleteRecent(HistoryEntry entry)
  {
    boolean ret = false;
    try {
      if (entry != null) {
        Object[] whereArgs = buildRecentWhere(entry);

        String whereClause = (String)whereArgs[0];
        if (!TextUtils.isEmpty(whereClause)) {
          String[] args = (String[])whereArgs[1];
          ret = MainDbHelper.getInstance().delete("recent", whereClause, args) != -1;
        }
      }
    }
    catch (Exception e) {
    }
    return ret;
  }

  /**
   * Returns {clause, String[] args} over the same keys and URL forms as findRecent. The two must
   * stay in step for deletes to hit the rows a lookup found.
   */
  private Object[] buildRecentWhere(HistoryEntry entry) {
    Object[] ret = new Object[2];
    String url = entry.url;
    String title = entry.getName();
    String destUrl = entry.dstUrl;

    String whereClause = "";
    List args = new ArrayList();

    if (!TextUtils.isEmpty(url)) {
      whereClause = "URL=? or URL=? or URL=?";
      args.add(url);
      args.add("http://" + url);
      args.add("webkit://http://" + url);
    }

    if (!TextUtils.isEmpty(title)) {
      whereClause = whereClause + " or " + "NAME" + "=?";
      args.add(title);
    }

    if (!TextUtils.isEmpty(destUrl)) {
      whereClause = whereClause + " or " + "DSTURL" + "=?";
      args.add(destUrl);
    }

    ret[0] = whereClause;
    ret[1] = args.toArray(new String[args.size()]);
    return ret;
  }

  public boolean updateRecent(HistoryEntry entry) {
    // An id of 0 means the entry was never stored. Autoincrement ids start at 1.
    if ((entry != null) && (entry.id != 0)) {
      try {
        String whereClause = "ID" + "='" + entry.id + "'";

        MainDbHelper.getInstance().update("recent", recentValues(entry), whereClause);

        return true;
      } catch (Exception ex) {
        return false;
      }
    }
    return false;
  }

  /**
   * Returns -1 on failure. addRecent then skips the trim, and findRecent with includeUser returns
   * null.
   */
  public int getRecentCount()
  {
    int count = -1;
    try {
      count = MainDbHelper.getInstance().getRowCount("recent");
    }
    catch (Exception e) {
    }
    return count;
  }

  public List<HistoryEntry> getRecentList(int maxSize) {
    return queryRecent(maxSize, null);
  }

  public List<HistoryEntry> getRecentVisible(int maxSize) {
    // A minimum of 1 hides the rows whose TIME clearRecent reset to 0.
    return getRecentVisibleSince(maxSize, 1);
  }

  /**
   * The TIME column holds the visit count (see readRecentEntryFull), so time is a minimum visit
   * count. EXTENDINT 0, 2 or NULL passes; 1, the deleted marker, is filtered out.
   */
  public List<HistoryEntry> getRecentVisibleSince(int maxSize, int time) {
    String whereClause = "( " + "EXTENDINT" + " IS NULL OR " + "EXTENDINT" + "=0 OR " + "EXTENDINT" + "=2 ) AND " + "TIME" + ">=" + time;

    return queryRecent(maxSize, whereClause);
  }

  /**
   * Most-visited first, then newest, at most maxSize rows. The result is an empty list when the
   * query fails outright, and null when the cursor is null.
   */
  private List<HistoryEntry> queryRecent(int maxSize, String whereClause) {
    Cursor cursor = null;
    List entries = new ArrayList();
    try {
      cursor = MainDbHelper.getInstance().query(false, "recent", whereClause, null, null, "TIME DESC, " + "DATETIME" + " DESC", "" + maxSize);

      entries = readRecentEntries(cursor, false);
    } catch (Exception e) {
      // Retry without the filter and without reading DSTURL
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception ignored) {
        }
      }
      try {
        // The retry drops the filter, so rows with the deleted marker or a TIME below the minimum
        // can appear in its result.
        cursor = MainDbHelper.getInstance().query(false, "recent", null, null, null, "TIME DESC, " + "DATETIME" + " DESC", "" + maxSize);

        entries = readRecentEntries(cursor, true);
      } catch (Exception ignored) {
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return entries;
  }

  /**
   * The async path runs later on another thread and reads the same list, so the caller should not
   * change it meanwhile. If posting to RoutineDaemon throws, a new thread is started instead.
   */
  public void addRecentHistory(final List<HistoryEntry> entries, boolean async)
  {
    if ((entries == null) || (entries.size() < 1)) {
      return;
    }
    if (!async) {
      addRecentList(entries);
    }
    else {
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          HistoryManager.this.addRecentList(entries);
        }
      };
      try {
        RoutineDaemon.getInstance().post(runnable);
      } catch (Exception e) {
        Thread thread = new Thread(runnable, "addRecentHistory");
        thread.start();
      }
    }
  }

  /**
   * For each entry, finds matching rows among the oldest (count - 30) rows only, and merges them
   * with the entry placed last. mergeEntries therefore folds in order of age ending with the
   * entry. The merged fields are copied into the entry before all entries are saved.
   */
  void addRecentList(List<HistoryEntry> entries) { if ((entries == null) || (entries.size() <= 0))
      return;
    for (HistoryEntry entry : entries) {
      if (entry == null)
        continue;
      List oldEntries = findRecent(entry.url, entry.getName(), entry.dstUrl, true);

      if (oldEntries != null) {
        oldEntries.add(entry);
        HistoryEntry mergedEntry = mergeEntries(oldEntries);
        oldEntries.remove(entry);
        if (mergedEntry != null)
          entry.mergeFrom(mergedEntry);
      }
    }
    saveRecentList(entries);
  }

  /**
   * Each entry's matching rows are deleted and the entry is then added again. addRecent therefore
   * usually inserts a fresh row carrying the merged count, which changeVisitCount false leaves
   * unchanged. The transaction is committed here only if this call opened it. pruneRecent runs
   * after the commit.
   */
  private void saveRecentList(List<HistoryEntry> entries) {
    long startTime = System.currentTimeMillis();

    boolean transPending = beginTransaction(false);
    for (HistoryEntry entry : entries) {
      deleteRecent(entry);
      addRecent(entry, false);
    }
    if (transPending)
      endTransaction(false);
    pruneRecent();
  }

  /**
   * Keeps the top 50 rows in the same TIME DESC, DATETIME DESC order that queryRecent shows, and
   * deletes the rest. Example: 57 rows lose 7.
   */
  public void pruneRecent()
  {
    long startTime = System.currentTimeMillis();

    int recentCount = getRecentCount();
    if (recentCount > 50)
      try {
        String whereClause = "" + "ID" + " not in(" + "select " + "ID" + " from " + "recent" + " order by " + "TIME" + " DESC, " + "DATETIME" + " DESC" + " limit " + 50 + ")";

        MainDbHelper.getInstance().delete("recent", whereClause);
      }
      catch (Exception e)
      {
      }
  }

  /**
   * Runs once from upgradeSchema, through its pending flag, for two fixed URL prefixes.
   */
  private void refreshSpecialEntries()
  {
    refreshEntriesForUrl("wx.html5.qq.com");
    refreshEntriesForUrl("qb://ext/read");
  }

  /**
   * With one match, the row is rewritten through updateRecent. That stores a URLMD5 if
   * readRecentEntry had to compute one. With several, the newest row, from the ascending order, is
   * used with a visit count of 0 as the new entry. Its own row stays in the list, so the stored
   * total is the sum of all rows, e.g. 2 and 3 give 5, under the oldest id.
   */
  private void refreshEntriesForUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    List entries = findRecentByPrefix(url);
    if ((entries != null) && (entries.size() > 0)) {
      if (entries.size() == 1) {
        HistoryEntry entry = DataCache.copyEntry((HistoryEntry)entries.get(0));
        updateRecent(entry);
      }
      else if (entries.size() > 1) {
        ArrayList tmpEntries = new ArrayList();
        for (int i = 0; i < entries.size(); i++) {
          HistoryEntry oldEntry = DataCache.copyEntry((HistoryEntry)entries.get(i));
          HistoryEntry tmpEntry = DataCache.copyEntry(oldEntry);
          tmpEntries.add(tmpEntry);
        }
        HistoryEntry last = DataCache.copyEntry((HistoryEntry)tmpEntries.get(tmpEntries.size() - 1));
        last.visitCount = 0;
        mergeRecent(tmpEntries, last);
      }
    }
  }

  /**
   * Reads up to maxSize history rows, newest first, and returns them grouped by calendar day.
   */
  public List<HistoryDayGroup> getHistoryGroups(int maxSize, boolean isInitialData)
  {
    List history = getHistoryList(maxSize);
    if (isInitialData)
      onGroupsPrepared(history);
    return groupByDay(history);
  }

  private void onGroupsPrepared(List<HistoryEntry> historyList)
  {
  }

  /**
   * Depends on the newest-first input. Entries after the start of today come first and make group
   * 0 today's group. An older entry joins the first group on its day, or starts a new group at the
   * end, so groups run newest day first.
   */
  private List<HistoryDayGroup> groupByDay(List<HistoryEntry> historyList)
  {
    List result = new ArrayList();
    if (historyList != null) {
      for (int i = 0; i < historyList.size(); i++) {
        HistoryEntry entry = historyList.get(i);
        if (entry.dateTime > DateUtils.getTodayStartMillis()) {
          Calendar todayCal = DateUtils.getCalendarForTime(System.currentTimeMillis());

          if (result.size() > 0) {
            HistoryDayGroup todayGroup = (HistoryDayGroup)result.get(0);
            if (todayGroup.compareDay(todayCal) == 0)
              todayGroup.addEntry(entry);
          }
          else {
            HistoryDayGroup todayGroup = new HistoryDayGroup(todayCal);
            todayGroup.addEntry(entry);
            if (!result.contains(todayGroup))
              result.add(todayGroup);
          }
        }
        else {
          Calendar cal = DateUtils.getCalendarForTime(entry.dateTime);
          boolean found = false;
          if (result.size() > 0) {
            for (int k = 0; k < result.size(); k++) {
              HistoryDayGroup group = (HistoryDayGroup)result.get(k);
              if (group.compareDay(cal) != 0)
                continue;
              group.addEntry(entry);
              found = true;
              break;
            }
          }
          if (!found) {
            HistoryDayGroup group = new HistoryDayGroup(cal);
            group.addEntry(entry);
            if (!result.contains(group))
              result.add(group);
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns null for a null cursor and an empty list for an empty one. readHistoryEntry
   * repositions the cursor for each row.
   */
  private List<HistoryEntry> readHistoryEntries(Cursor cursor) throws Exception
  {
    List entries = null;
    if (cursor != null) {
      int count = cursor.getCount();
      entries = new ArrayList();
      if (cursor.moveToFirst()) {
        for (int i = 0; i < count; i++) {
          HistoryEntry entry = readHistoryEntry(cursor, i);
          entries.add(entry);
        }
      }
    }
    return entries;
  }

  private List<AssociativeWordEntry> readInputEntries(Cursor cursor) throws Exception
  {
    List entries = null;
    if (cursor != null) {
      int count = cursor.getCount();
      entries = new ArrayList();
      if (cursor.moveToFirst()) {
        for (int i = 0; i < count; i++) {
          AssociativeWordEntry entry = readInputEntry(cursor, i);
          if (entry != null)
            entries.add(entry);
        }
      }
    }
    return entries;
  }

  private List<AssociativeWordEntry> readSearchEntries(Cursor cursor) throws Exception
  {
    List entries = null;
    if (cursor != null) {
      int count = cursor.getCount();
      entries = new ArrayList();
      if (cursor.moveToFirst()) {
        for (int i = 0; i < count; i++) {
          AssociativeWordEntry entry = readSearchEntry(cursor, i);
          if (entry != null) {
            entries.add(entry);
          }
        }
      }
    }
    return entries;
  }

  /**
   * fallback is passed as simpleMode, which skips the DSTURL column for tables where it cannot be
   * read.
   */
  private List<HistoryEntry> readRecentEntries(Cursor cursor, boolean fallback)
    throws Exception
  {
    List entries = null;
    if (cursor != null) {
      int count = cursor.getCount();
      entries = new ArrayList();
      if (cursor.moveToFirst()) {
        for (int i = 0; i < count; i++) {
          HistoryEntry entry = readRecentEntryFull(cursor, i, fallback);

          entries.add(entry);
        }
      }
    }
    return entries;
  }

  private HistoryEntry readHistoryEntry(Cursor cursor, int position) throws Exception
  {
    HistoryEntry entry = null;
    // Out-of-range positions give null, which findHistory and trimHistory treat as no row. A
    // missing column makes getColumnIndexOrThrow throw to the caller.
    if ((cursor != null) && (position < cursor.getCount())) {
      cursor.moveToPosition(position);
      entry = new HistoryEntry();
      entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));

      entry.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));

      entry.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));

      entry.dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"));
    }

    return entry;
  }

  /**
   * A title equal to the URL is stored as the localized no-title string, unless the title is the
   * fixed marker. Example: name "a.com" with url "a.com". url must be non-null; addHistory checks
   * this.
   */
  private ContentValues historyValues(HistoryEntry entry) {
    ContentValues values = new ContentValues();
    if (entry != null) {
      String title = entry.getName();
      String url = entry.url;

      values.put("NAME", (!"\u641c\u7d22\u7f51\u7edc".equals(title)) && (url.equals(title)) ? SkinUtils.getString2(R.string.no_title) : title);

      values.put("URL", url);
      values.put("DATETIME", Long.valueOf(entry.dateTime));
    }
    return values;
  }

  /**
   * Mirrors inputValues column for column: PRIORITY to count, EXTENDINT to dataType, UPDATAINFO to
   * extraInfo, SEARCHKEYWORD to displayName. Change both together.
   */
  private AssociativeWordEntry readInputEntry(Cursor cursor, int position) throws Exception
  {
    AssociativeWordEntry entry = null;
    if ((cursor != null) && (position < cursor.getCount())) {
      cursor.moveToPosition(position);
      entry = new AssociativeWordEntry();
      entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));

      entry.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));

      entry.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
      // the text the suggestions match: the address (or the words) typed
      entry.text = entry.url;

      entry.dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"));

      entry.category = cursor.getInt(cursor.getColumnIndexOrThrow("URLTYPE"));

      entry.buttonText = cursor.getString(cursor.getColumnIndexOrThrow("BTNTEXT"));

      entry.count = cursor.getInt(cursor.getColumnIndexOrThrow("PRIORITY"));

      entry.subtitle = cursor.getString(cursor.getColumnIndexOrThrow("EXTENDTEXT"));

      entry.extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("UPDATAINFO"));

      entry.dataType = cursor.getInt(cursor.getColumnIndexOrThrow("EXTENDINT"));
      entry.payload = cursor.getBlob(cursor.getColumnIndexOrThrow("EXTENDDATA"));

      entry.coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("ICONURL"));

      entry.displayName = cursor.getString(cursor.getColumnIndexOrThrow("SEARCHKEYWORD"));
    }

    return entry;
  }

  /**
   * ID is not written, so an insert gets a new autoincrement id and an update by URL keeps the
   * row's id.
   */
  private ContentValues searchHistoryValues(AssociativeWordEntry entry)
  {
    ContentValues values = new ContentValues();
    if (entry != null) {
      values.put("NAME", entry.getName());
      values.put("URL", entry.url);
      values.put("DATETIME", Long.valueOf(entry.dateTime));

      values.put("SERVER_ID", entry.serverId);
      values.put("VERSION", Long.valueOf(entry.version));
      values.put("LAST_OP_TIME", Long.valueOf(entry.lastOpTime));
      values.put("IS_DELETE", Integer.valueOf(entry.deleted ? 1 : 0));
    }
    return values;
  }

  private AssociativeWordEntry readSearchEntry(Cursor cursor, int position)
    throws Exception
  {
    AssociativeWordEntry entry = null;
    if ((cursor != null) && (position < cursor.getCount())) {
      cursor.moveToPosition(position);
      entry = new AssociativeWordEntry();
      entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));

      entry.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));

      entry.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));

      entry.dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"));

      entry.serverId = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_ID"));

      entry.version = cursor.getLong(cursor.getColumnIndexOrThrow("VERSION"));

      entry.lastOpTime = cursor.getLong(cursor.getColumnIndexOrThrow("LAST_OP_TIME"));

      // Only the value 1 counts as deleted. This matches searchHistoryValues, which writes 1 or 0.
      entry.deleted = (cursor.getInt(cursor.getColumnIndexOrThrow("IS_DELETE")) == 1);
    }

    return entry;
  }

  /**
   * Writes every column except ID, so an update also overwrites columns with null where the
   * entry's field is null. The no-title substitution is the same as in historyValues, and it needs
   * a non-null url.
   */
  private ContentValues inputValues(AssociativeWordEntry entry) {
    ContentValues values = new ContentValues();
    if (entry != null) {
      String title = entry.getName();
      String url = entry.url;

      values.put("NAME", (!"\u641c\u7d22\u7f51\u7edc".equals(title)) && (url.equals(title)) ? SkinUtils.getString2(R.string.no_title) : title);

      values.put("URL", url);
      values.put("DATETIME", Long.valueOf(entry.dateTime));

      values.put("URLTYPE", Integer.valueOf(entry.category));

      values.put("PRIORITY", Integer.valueOf(entry.count));

      values.put("BTNTEXT", entry.buttonText);

      values.put("EXTENDTEXT", entry.subtitle);

      values.put("UPDATAINFO", entry.extraInfo);

      values.put("ICONURL", entry.coverUrl);

      values.put("EXTENDINT", Integer.valueOf(entry.dataType));

      values.put("EXTENDDATA", entry.payload);

      values.put("SEARCHKEYWORD", entry.displayName);
    }
    return values;
  }

  private HistoryEntry readRecentEntry(Cursor cursor, int position) throws Exception {
    return readRecentEntryFull(cursor, position, false);
  }

  /**
   * EXTENDINT 1 reads as deleted and 2 as flagged; other values set neither. recentValues writes 1
   * when an entry is deleted, 2 when only flagged, and 0 otherwise.
   */
  private HistoryEntry readRecentEntryFull(Cursor cursor, int position, boolean simpleMode) throws Exception
  {
    HistoryEntry entry = null;
    if ((cursor != null) && (position < cursor.getCount()) && (cursor.moveToPosition(position))) {
      entry = new HistoryEntry();
      entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));

      entry.name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));

      entry.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));

      entry.visitCount = cursor.getInt(cursor.getColumnIndexOrThrow("TIME"));

      entry.dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"));

      int extendInt = cursor.getInt(cursor.getColumnIndexOrThrow("EXTENDINT"));

      entry.deleted = (extendInt == 1);
      entry.flagged = (extendInt == 2);

      entry.fromWhere = cursor.getInt(cursor.getColumnIndexOrThrow("FROMWHERE"));

      entry.appId = cursor.getInt(cursor.getColumnIndexOrThrow("APPID"));

      if (!simpleMode) {
        entry.dstUrl = cursor.getString(cursor.getColumnIndexOrThrow("DSTURL"));
      }

      entry.urlMd5 = cursor.getString(cursor.getColumnIndexOrThrow("URLMD5"));

      // A missing URLMD5 is computed from the destination URL, or from the URL when there is none.
      // In simpleMode dstUrl is never read, so the URL is used. dirty marks that the stored row
      // lacks the value.
      if (TextUtils.isEmpty(entry.urlMd5))
        if (!TextUtils.isEmpty(entry.dstUrl)) {
          entry.urlMd5 = Md5Utils.getMD5(entry.dstUrl);
          entry.dirty = true;
        } else if (!TextUtils.isEmpty(entry.url)) {
          entry.urlMd5 = Md5Utils.getMD5(entry.url);
          entry.dirty = true;
        }
    }
    return entry;
  }

  /**
   * Returns null when the URL or name is empty. ID is never written. URLMD5 is included only when
   * non-empty, so an update never blanks a stored value.
   */
  private ContentValues recentValues(HistoryEntry entry)
  {
    ContentValues values = new ContentValues();
    if (entry != null) {
      if ((TextUtils.isEmpty(entry.url)) || (TextUtils.isEmpty(entry.getName())))
      {
        return null;
      }

      values.put("NAME", entry.getName());
      values.put("URL", entry.url);
      values.put("TIME", Integer.valueOf(entry.visitCount));
      values.put("DATETIME", Long.valueOf(entry.dateTime));

      values.put("DSTURL", entry.dstUrl);

      values.put("FROMWHERE", Integer.valueOf(entry.fromWhere));

      values.put("APPID", Integer.valueOf(entry.appId));

      int extendInt = 0;
      if (entry.deleted) {
        extendInt = 1;
      } else if (entry.flagged) {
        extendInt = 2;
      }

      values.put("EXTENDINT", Integer.valueOf(extendInt));

      if (!TextUtils.isEmpty(entry.urlMd5))
        values.put("URLMD5", entry.urlMd5);
    }
    return values;
  }

  /**
   * Deletes each entry's row from the named table in one transaction, which rolls back if any
   * delete throws. Returns true for a null list, false when no database is available or a delete
   * throws, and true otherwise.
   */
  public boolean deleteByIds(List<HistoryEntry> delList, String tab) {
    if (delList != null) {
      SQLiteDatabase db = null;
      boolean ret = false;
      try {
        db = MainDbHelper.getInstance().getSQLiteDatabase();
        ret = true;
      } catch (Exception e) {
      }
      if (db == null) {
        return ret;
      }
      try {
        db.beginTransaction();
        for (HistoryEntry e : delList) {
          String whereClause = "ID" + "='" + e.id + "'";
          db.delete(tab, whereClause, null);
        }
        db.setTransactionSuccessful();
        return ret;
      } catch (Exception ex) {
        return false;
      } finally {
        db.endTransaction();
      }
    }
    return true;
  }

  /**
   * Returns true only if this call opened the transaction. Callers should call endTransaction only
   * in that case, so an outer transaction keeps control of its own commit. isInputEntries selects
   * the user database instead of the main one.
   */
  public boolean beginTransaction(boolean isInputEntries)
  {
    boolean transPending = false;
    try {
      DBHelper helper = isInputEntries ? UserDbHelper.getInstance() : MainDbHelper.getInstance();
      SQLiteDatabase db = helper.getSQLiteDatabase();
      if (!db.inTransaction()) {
        db.beginTransaction();
        transPending = true;
      }
    }
    catch (Exception e) {
    }
    return transPending;
  }

  /**
   * Marks the open transaction successful before ending it, so the work is committed.
   */
  public void endTransaction(boolean isInputEntries) {
    SQLiteDatabase db = null;
    try {
      DBHelper helper = isInputEntries ? UserDbHelper.getInstance() : MainDbHelper.getInstance();
      db = helper.getSQLiteDatabase();
      if (db.inTransaction()) {
        db.setTransactionSuccessful();
      }
    } catch (Exception ex) {
    } finally {
      try {
        if (db != null)
          db.endTransaction();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Returns every search_history row with this exact URL, soft-deleted ones included. The list is
   * empty when there are none or on error. entry must not be null.
   */
  public ArrayList<AssociativeWordEntry> querySearchByUrl(AssociativeWordEntry entry)
  {
    Cursor cursor = null;

    ArrayList inputList = new ArrayList();
    String whereClause = null;

    String webUrl = entry.url;

    whereClause = "URL" + "=?";

    int count = 0;
    try {
      cursor = UserDbHelper.getInstance().query("search_history", null, whereClause, new String[] { webUrl }, null);
      if (cursor != null) {
        count = cursor.getCount();
      }
      if (count > 0) {
        for (int i = 0; i < count; i++)
          inputList.add(readSearchEntry(cursor, i));
      }
    }
    catch (Exception e) {
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return inputList;
  }

  /**
   * Saves a search under the fixed marker name. The first existing row for the URL is reused: its
   * deleted flag is cleared and its time refreshed. Later duplicates are removed. If no row
   * exists, a new one is inserted. On success it returns the stored entry (the old row's object
   * when reused), or null otherwise.
   */
  public AssociativeWordEntry saveSearchHistory(AssociativeWordEntry entry)
  {
    if ((entry == null) || (TextUtils.isEmpty(entry.url)))
      return null;
    entry.name = "\u641c\u7d22\u7f51\u7edc";
    boolean update = false;

    ArrayList<AssociativeWordEntry> oldEntries = querySearchByUrl(entry);
    // A positive dateTime on the incoming entry is kept; otherwise the current time is used.
    long time = entry.dateTime > 0L ? entry.dateTime : System.currentTimeMillis();

    if (oldEntries != null) {
      boolean first = true;
      for (AssociativeWordEntry oldEntry : oldEntries) {
        if (oldEntry == null)
          continue;
        if (!first) {
          deleteSearchEntry(oldEntry);
          continue;
        }
        update = true;
        first = false;
        oldEntry.deleted = false;
        oldEntry.dateTime = time;
        entry = oldEntry;
      }
    }

    int id = -1;
    try {
      if (update) {
        // The URL is quoted with sqlEscapeString, so quotes inside it do not break the clause.
        // Every row with this URL gets the same values.
        String whereClause = "URL" + "=" + DatabaseUtils.sqlEscapeString(entry.url);

        id = UserDbHelper.getInstance().update("search_history", searchHistoryValues(entry), whereClause);
      }
      else {
        entry.dateTime = time;
        id = UserDbHelper.getInstance().insert("search_history", searchHistoryValues(entry));
      }
    }
    catch (Exception e) {
    }
    if (id != -1) {
      if (update) {
        entry.dirty = true;
      } else {
        entry.id = id;
      }
      return entry;
    }
    return null;
  }

  /**
   * Soft delete: sets IS_DELETE to 1 and keeps the row. getSearchHistory and getSearchHistoryCount
   * then skip it, but querySearchByUrl still finds it, so saveSearchHistory can bring it back.
   */
  public boolean markSearchDeleted(AssociativeWordEntry entry)
  {
    boolean ret = true;
    if (entry != null) {
      try {
        String whereClause = "ID" + "='" + entry.id + "'";

        ContentValues values = new ContentValues();
        values.put("IS_DELETE", Integer.valueOf(1));

        UserDbHelper.getInstance().update("search_history", values, whereClause);
      }
      catch (Exception ex)
      {
        return false;
      }
    }
    else {
      return false;
    }
    return ret;
  }

  /**
   * Hard delete by id, plus any row that has the same non-empty server id.
   */
  public boolean deleteSearchEntry(AssociativeWordEntry entry) {
    if (entry != null) {
      try {
        String whereClause = "ID" + "='" + entry.id + "'";

        if (!TextUtils.isEmpty(entry.serverId)) {
          whereClause = whereClause + " OR " + "SERVER_ID" + "=" + DatabaseUtils.sqlEscapeString(entry.serverId);
        }

        UserDbHelper.getInstance().delete("search_history", whereClause);
      }
      catch (Exception ex)
      {
        return false;
      }
    }
    else {
      return false;
    }
    return true;
  }

  public boolean clearSearchHistory() {
    boolean ret = false;
    try {
      UserDbHelper.getInstance().clearTable("search_history");
      ret = true;
    }
    catch (Exception e) {
    }
    return ret;
  }

  /**
   * Returns the id of the first row with this URL, soft-deleted rows included, or -1 when there is
   * none or on error.
   */
  public int getSearchIdByUrl(String url) {
    String whereClause = "URL" + "=?";
    Cursor cursor = null;

    int count = 0;
    try {
      cursor = UserDbHelper.getInstance().query("search_history", null, whereClause, new String[] { url }, null);
      if (cursor != null) {
        count = cursor.getCount();
      }
      if ((count > 0) && (cursor.moveToFirst())) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
      }
    }
    catch (Exception e) {
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return -1;
  }

  public List<AssociativeWordEntry> getSearchHistory() {
    return getSearchHistoryLimit(2147483647);
  }

  /**
   * Integer.MAX_VALUE drops the LIMIT clause. Rows come newest first, with soft-deleted rows
   * excluded. The result is null on error.
   */
  public List<AssociativeWordEntry> getSearchHistoryLimit(int maxCount) {
    Cursor cursor = null;
    try {
      String limitClause = maxCount == 2147483647 ? null : "" + maxCount;

      cursor = UserDbHelper.getInstance().query(false, "search_history", "IS_DELETE" + "<>1", null, null, "DATETIME DESC", limitClause);

      return readSearchEntries(cursor);
    } catch (Exception e) {
    }
    finally {
      if (cursor != null)
        cursor.close();
    }
    return null;
  }

  public int getSearchHistoryCount() {
    int count = -1;
    try {
      count = UserDbHelper.getInstance().getRowCount("search_history", "IS_DELETE" + "<>1");
    }
    catch (Exception e) {
    }
    return count;
  }

  /**
   * The oldest row not soft-deleted, or null when there is none or on error.
   */
  public AssociativeWordEntry getOldestSearch() {
    Cursor cursor = null;
    try {
      cursor = UserDbHelper.getInstance().query(false, "search_history", "IS_DELETE" + "<>1", null, null, "DATETIME ASC", "1");

      return readSearchEntry(cursor, 0);
    } catch (Exception ex) {
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return null;
  }

  /**
   * Flattens the day groups into display rows: a header row per group, then one row per non-null
   * entry, with heights taken from dimension resources. Every item in a group gets the same
   * lastIndexInGroup, e.g. 2 for a group of three. Null entries are skipped but still count toward
   * that value.
   */
  public ArrayList<HistoryDataStore> buildHistoryRows(int maxCount, boolean isInitialData)
  {
    ArrayList rows = new ArrayList();
    List groups = getHistoryGroups(maxCount, isInitialData);
    int groupHeight = SkinUtils.getDimensionPixelSize2(R.dimen.history_group_item_height);

    int itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.history_item_height);

    int groupSize = groups.size();
    for (int i = 0; i < groupSize; i++) {
      HistoryDayGroup group = (HistoryDayGroup)groups.get(i);
      if (group != null)
      {
        HistoryDataStore headerItem = new HistoryDataStore();
        headerItem.isGroup = true;
        headerItem.title = group.getTitle();
        headerItem.height = groupHeight;
        rows.add(headerItem);

        int entryCount = group.getEntries().size();
        for (int j = 0; j < entryCount; j++) {
          HistoryEntry entry = group.getEntries().get(j);
          if (entry != null)
          {
            HistoryDataStore item = new HistoryDataStore();
            item.entry = entry;
            item.height = itemHeight;
            item.lastIndexInGroup = (entryCount - 1);
            rows.add(item);
          }
        }
      }
    }
    return rows;
  }

  /**
   * Despite the name, updates inputhistory rows by id, all in one main-database transaction. &=
   * keeps running the later updates after a failure. Returns true only if every update succeeded,
   * and false for a null or empty list.
   */
  public boolean replaceSearchList(ArrayList<AssociativeWordEntry> entries) {
    if ((entries != null) && (entries.size() > 0)) {
      boolean transPending = beginTransaction(false);
      boolean ret = true;
      for (AssociativeWordEntry entry : entries) {
        ret &= updateInputHistory(entry);
      }
      if (transPending)
        endTransaction(false);
      return ret;
    }
    return false;
  }
}
