/*
 * Stores download tasks in a "download" table of the download database and mirrors them in an
 * in-memory list. The constructor creates the table if it is absent, then moves rows over from an
 * older download table in the main database. insert, update and delete write to the table first
 * and then make the same change in the list, matching tasks by id. reloadAll rebuilds the list
 * from all rows, newest first. The query methods return open cursors that the caller must close.
 */
package com.tencent.mtt.browser.download.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.DownloadDbHelper;
import com.tencent.mtt.base.database.MainDbHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDao {
  /**
   * Download database helper, set before ensureTable and migrateOldTable use it.
   */
  private DBHelper db;
  /**
   * In-memory copy of the task rows; changes lock on the list object itself, and reloadAll swaps
   * in a new list, so code holding the old reference keeps seeing the old list.
   */
  List<DownloadTask> downloads = new ArrayList<DownloadTask>();
  
  /**
   * The table must exist before migration copies rows into it, so ensureTable runs first.
   */
  public DownloadTaskDao() {
    this.db = DownloadDbHelper.getInstance();
    ensureTable();
    migrateOldTable();
  }
  
  /**
   * Tasks arrive newest createdate first because of queryAll; a row for which buildTaskFromCursor
   * returns null is skipped, and an exception silently stops the read, keeping the rows loaded so
   * far. The cursor is closed in every case.
   */
  public void reloadAll() {
    Cursor cursor = null;
    this.downloads = new ArrayList();
    try {
      cursor = queryAll();
      if (cursor != null) {
        synchronized (this.downloads) {
          while (cursor.moveToNext()) {
            DownloadTask download = null;
            if (download == null) {
              download = DownloadManager2.buildTaskFromCursor(cursor);
            }
            if (download != null) {
              this.downloads.add(download);
            }
          }
        }
      }
    } catch (Exception e) {} finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
  
  public synchronized void ensureTable() {
    try {
      if (!this.db.exist("download"))
      {
        this.db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY autoincrement, url TEXT, filename TEXT, filefolderpath TEXT, totalsize LONG, downloadsize LONG, status BYTE, supportresume INTEGER, createdate INTEGER, donedate INTEGER, referer TEXT DEFAULT '', flag INTEGER DEFAULT 0,costtime INTEGER, etag TEXT, threadnum INTEGER DEFAULT 0,annotation TEXT, annotationext TEXT, extend_1 INTEGER DEFAULT 0,  extend_2 INTEGER DEFAULT 0,  extend_3 INTEGER DEFAULT 0,  extend_4 INTEGER DEFAULT 0,  extend_5 INTEGER DEFAULT 0,  extend_6 INTEGER DEFAULT 0,  versionname INTEGER DEFAULT 0,  extend_7 INTEGER DEFAULT 0,  extend_8 INTEGER DEFAULT 0,  extend_9 INTEGER DEFAULT 0);");
      }
      
      this.db.execSQL("PRAGMA default_cache_size=4096;");
    }
    catch (Exception e) {}
  }
  
  // Copies the rows of the download table in the main database into this one, then drops the old table
  private void migrateOldTable()
  {
    DBHelper mainDb = MainDbHelper.getInstance();
    Cursor cursor = null;
    try {
      // Nothing happens when the old table is absent; since it is dropped after a full copy, rows
      // are moved at most once.
      if (mainDb.exist("download")) {
        try {
          cursor = mainDb.query("download", null, "createdate DESC");
          if (cursor == null) {
            return;
          }
          // Old tables differ in columns: with extend_4 present, 25 columns through extend_7 are
          // copied; without it, only the 20 through extend_3, and the rest take the new table's
          // defaults. extend_8 and extend_9 are never copied.
          boolean isContainNewCol = mainDb.isColumnExist("download", "extend_4");
          

          this.db.beginTransaction();
          while (cursor.moveToNext()) {
            String sql = null;
            Object[] args = null;
            if (isContainNewCol) {
              // Values are bound as parameters, so a NULL text column stays NULL and a filename of
              // a'b is stored as it is.
              sql = "INSERT INTO download (id , url , filename , filefolderpath , totalsize, downloadsize , status , supportresume , createdate , donedate , referer  , flag ,costtime , etag , threadnum ,annotation , annotationext , extend_1 ,  extend_2 ,  extend_3,  extend_4 ,  extend_5 ,  extend_6, versionname, extend_7)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
              // id is copied too, so task ids keep their values after the move; each value is read
              // with the Java type used here for that column, such as extend_2 as long and
              // extend_1 as string.
              args = new Object[] {cursor.getInt(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("url")), cursor.getString(cursor.getColumnIndexOrThrow("filename")), cursor.getString(cursor.getColumnIndexOrThrow("filefolderpath")), cursor.getLong(cursor.getColumnIndexOrThrow("totalsize")), cursor.getLong(cursor.getColumnIndexOrThrow("downloadsize")), cursor.getInt(cursor.getColumnIndexOrThrow("status")), cursor.getInt(cursor.getColumnIndexOrThrow("supportresume")), cursor.getLong(cursor.getColumnIndexOrThrow("createdate")), cursor.getLong(cursor.getColumnIndexOrThrow("donedate")), cursor.getString(cursor.getColumnIndexOrThrow("referer")), cursor.getInt(cursor.getColumnIndexOrThrow("flag")), cursor.getLong(cursor.getColumnIndexOrThrow("costtime")), cursor.getString(cursor.getColumnIndexOrThrow("etag")), cursor.getInt(cursor.getColumnIndexOrThrow("threadnum")), cursor.getString(cursor.getColumnIndexOrThrow("annotation")), cursor.getString(cursor.getColumnIndexOrThrow("annotationext")), cursor.getString(cursor.getColumnIndexOrThrow("extend_1")), cursor.getLong(cursor.getColumnIndexOrThrow("extend_2")), cursor.getString(cursor.getColumnIndexOrThrow("extend_3")), cursor.getString(cursor.getColumnIndexOrThrow("extend_4")), cursor.getInt(cursor.getColumnIndexOrThrow("extend_5")), cursor.getString(cursor.getColumnIndexOrThrow("extend_6")), cursor.getString(cursor.getColumnIndexOrThrow("versionname")), cursor.getString(cursor.getColumnIndexOrThrow("extend_7"))};
            }
            else {
              sql = "INSERT INTO download (id , url , filename , filefolderpath , totalsize, downloadsize , status , supportresume , createdate , donedate , referer  , flag ,costtime , etag , threadnum ,annotation , annotationext , extend_1 ,  extend_2 ,  extend_3)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
              args = new Object[] {cursor.getInt(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("url")), cursor.getString(cursor.getColumnIndexOrThrow("filename")), cursor.getString(cursor.getColumnIndexOrThrow("filefolderpath")), cursor.getLong(cursor.getColumnIndexOrThrow("totalsize")), cursor.getLong(cursor.getColumnIndexOrThrow("downloadsize")), cursor.getInt(cursor.getColumnIndexOrThrow("status")), cursor.getInt(cursor.getColumnIndexOrThrow("supportresume")), cursor.getLong(cursor.getColumnIndexOrThrow("createdate")), cursor.getLong(cursor.getColumnIndexOrThrow("donedate")), cursor.getString(cursor.getColumnIndexOrThrow("referer")), cursor.getInt(cursor.getColumnIndexOrThrow("flag")), cursor.getLong(cursor.getColumnIndexOrThrow("costtime")), cursor.getString(cursor.getColumnIndexOrThrow("etag")), cursor.getInt(cursor.getColumnIndexOrThrow("threadnum")), cursor.getString(cursor.getColumnIndexOrThrow("annotation")), cursor.getString(cursor.getColumnIndexOrThrow("annotationext")), cursor.getString(cursor.getColumnIndexOrThrow("extend_1")), cursor.getLong(cursor.getColumnIndexOrThrow("extend_2")), cursor.getString(cursor.getColumnIndexOrThrow("extend_3"))};
            }
            

            this.db.getSQLiteDatabase().execSQL(sql, args);
          }
          // The drop runs on the main database, outside this database's transaction, and only
          // after every row was inserted; if an insert throws, the catch runs instead and the old
          // table stays for the next attempt.
          mainDb.execSQL("DROP TABLE download");
          
          this.db.endTransaction();
        } catch (Exception e) {
          this.db.endTransactionOnly();
        }
      }
    } catch (Exception e) {} finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
  
  /**
   * Leaves id out so the autoincrement column assigns it; costtime always starts at 0. Only when
   * the insert returns an id above -1 is it set on the task and the task appended to the list. A
   * null task or a failed or throwing insert returns false.
   */
  public boolean insert(DownloadTask download) {
    boolean bRet = false;
    if (download != null) {
      ContentValues values = new ContentValues();
      values.put("url", download.getUrl());
      values.put("filename", download.getFileName());
      values.put("filefolderpath", download.getFileFolderPath());
      values.put("totalsize", Long.valueOf(download.getTotalSize()));
      values.put("downloadsize", Long.valueOf(download.getDownloadedSize()));
      values.put("status", Byte.valueOf(download.getStatus()));
      values.put("supportresume", Integer.valueOf(download.isSupportResume() ? 1 : 0));
      values.put("createdate", Long.valueOf(download.getCreateDate()));
      values.put("donedate", Long.valueOf(download.getDoneDate()));
      values.put("referer", download.getReferer());
      values.put("flag", Integer.valueOf(download.getFlag()));
      values.put("costtime", Integer.valueOf(0));
      String etag = download.getETag();
      // etag, extend_3, versionname, extend_7 and extend_8 are put only when non-empty, so an
      // empty value leaves the column at its default or NULL instead of an empty string.
      if (!TextUtils.isEmpty(etag)) {
        values.put("etag", etag);
      }
      values.put("threadnum", Integer.valueOf(download.getThreadNum()));
      values.put("annotation", download.getAnnotation());
      values.put("annotationext", download.getAnnotationExt());
      
      values.put("extend_1", download.getExtend1());
      values.put("extend_4", download.getExtend4());
      values.put("extend_2", Long.valueOf(download.getExtend2()));
      String extend3 = download.getExtend3();
      if (!TextUtils.isEmpty(extend3)) {
        values.put("extend_3", extend3);
      }
      String versionname = download.getVersionName();
      if (!TextUtils.isEmpty(versionname)) {
        values.put("versionname", versionname);
      }
      String downloadTimes = download.retryTimes;
      if (!TextUtils.isEmpty(downloadTimes)) {
        values.put("extend_7", downloadTimes);
      }
      String domainName = download.getDomainName();
      if (!TextUtils.isEmpty(domainName)) {
        values.put("extend_8", domainName);
      }
      int id = -1;
      try {
        id = this.db.insert("download", values);
      } catch (Exception e) {}
      if (id > -1) {
        download.setId(id);
        synchronized (this.downloads) {
          this.downloads.add(download);
        }
        bRet = true;
      }
    }
    return bRet;
  }
  
  /**
   * Rewrites the row with the task's id; createdate is never changed. Unlike insert, etag,
   * extend_3 and extend_7 are written even when null, clearing a stored value, while versionname
   * and extend_8 keep their stored value when the task's is empty. Returns true only when at least
   * one row changed.
   */
  public boolean update(DownloadTask download) {
    boolean bRet = false;
    if (download == null) {
      return false;
    }
    String url = download.getUrl();
    String filename = download.getFileName();
    ContentValues values = new ContentValues();
    values.put("url", url);
    values.put("filename", filename);
    values.put("filefolderpath", download.getFileFolderPath());
    values.put("totalsize", Long.valueOf(download.getTotalSize()));
    // The real downloaded size wins when the task has one, so the stored size can differ from
    // getDownloadedSize.
    if (download.hasRealDownloadedSize()) {
      values.put("downloadsize", Long.valueOf(download.getRealDownloadedSize()));
    } else {
      values.put("downloadsize", Long.valueOf(download.getDownloadedSize()));
    }
    values.put("status", Byte.valueOf(download.getStatus()));
    values.put("supportresume", Integer.valueOf(download.isSupportResume() ? 1 : 0));
    values.put("referer", download.getReferer());
    values.put("flag", Integer.valueOf(download.getFlag()));
    values.put("donedate", Long.valueOf(download.getDoneDate()));
    values.put("costtime", Long.valueOf(download.getCostTime()));
    values.put("etag", download.getETag());
    values.put("threadnum", Integer.valueOf(download.getThreadNum()));
    values.put("annotation", download.getAnnotation());
    values.put("annotationext", download.getAnnotationExt());
    
    values.put("extend_1", download.getExtend1());
    values.put("extend_4", download.getExtend4());
    values.put("extend_2", Long.valueOf(download.getExtend2()));
    values.put("extend_3", download.getExtend3());
    String versionname = download.getVersionName();
    if (!TextUtils.isEmpty(versionname)) {
      values.put("versionname", versionname);
    }
    values.put("extend_7", download.retryTimes);
    String domainName = download.getDomainName();
    if (!TextUtils.isEmpty(domainName)) {
      values.put("extend_8", domainName);
    }
    try
    {
      int nAffected = this.db.update("download", values, "id=?", new String[] { String.valueOf(download.getId()) });
      if (nAffected > 0) {
        bRet = true;
      }
      
    }
    catch (Exception e) {}catch (OutOfMemoryError oom) {}
    // The list is updated whether or not the write succeeded, even after an OutOfMemoryError. Only
    // the first task with the same id is replaced, in its position; a task not in the list is not
    // added.
    if (this.downloads != null) {
      synchronized (this.downloads) {
        int size = this.downloads.size();
        for (int i = 0; i < size; i++) {
          DownloadTask t = this.downloads.get(i);
          if (t.getId() == download.getId()) {
            this.downloads.remove(i);
            this.downloads.add(i, download);
            break;
          }
        }
      }
    }
    return bRet;
  }
  
  /**
   * Removes the first list entry with that id even if the row delete failed. Returns true only
   * when a row was deleted; an unknown id returns false and leaves the list unchanged.
   */
  public boolean delete(int taskId) {
    boolean bRet = false;
    try {
      int nAffected = this.db.delete("download", "id=?", new String[] { String.valueOf(taskId) });
      if (nAffected > 0) {
        bRet = true;
      }
      
    }
    catch (Exception e) {}
    synchronized (this.downloads) {
      int size = this.downloads.size();
      for (int i = 0; i < size; i++) {
        DownloadTask t = this.downloads.get(i);
        if (t.getId() == taskId) {
          this.downloads.remove(i);
          break;
        }
      }
    }
    return bRet;
  }
  
  /**
   * Rows whose status is not 3, oldest createdate first, whereas queryAll sorts newest first.
   */
  public Cursor queryUnfinished() throws Exception { return this.db.query("download", "status!=3", "createdate ASC"); }
  
  public Cursor queryAll() throws Exception {
    return this.db.query("download", null, "createdate DESC");
  }
  
  public Cursor queryById(int id) throws Exception {
    String selection = "id=" + id;
    return this.db.query("download", selection);
  }
  
  public Cursor queryByUrl(String url) throws Exception {
    // url is bound as an argument and matched exactly; no ordering is requested.
    return this.db.query("download", null, "url=?", new String[] { url }, null);
  }
  
  public Cursor queryByExtend1(String extend1) throws Exception {
    return this.db.query("download", null, "extend_1=?", new String[] { extend1 }, null);
  }
  
  public Cursor queryCompletedByUrl(String url) throws Exception {
    return this.db.query("download", null, "url=? AND status=3", new String[] { url }, null);
  }
  
  /**
   * Names all 27 table columns, but supportresume comes after donedate here, so positions differ
   * from the CREATE TABLE order.
   */
  public static final String[] columns = { "id", "url", "filename", "filefolderpath", "totalsize", "downloadsize", "status", "createdate", "donedate", "supportresume", "referer", "flag", "costtime", "etag", "threadnum", "annotation", "annotationext", "extend_1", "extend_2", "extend_3", "extend_4", "extend_5", "extend_6", "versionname", "extend_7", "extend_8", "extend_9" };
  
  /**
   * Returns null instead of throwing when the helper fails, so callers must check.
   */
  public SQLiteDatabase getDatabase() {
    SQLiteDatabase sqLiteDatabase = null;
    try {
      sqLiteDatabase = this.db.getSQLiteDatabase();
    } catch (Exception e) {}
    return sqLiteDatabase;
  }
}
