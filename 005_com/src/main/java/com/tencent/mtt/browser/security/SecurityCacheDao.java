/*
 * Caches security check results by URL in two places: entries with ctype 0 live in an in-memory
 * HashMap, and every other ctype is stored as a row in the security_cache SQLite table.
 * migrateSchema creates that table, or adds missing columns when an app-config flag asks for it,
 * and the table paths depend on it. Writes turn an entry into a row through toContentValues, and
 * reads turn the first matching row back into an entry through readEntry. The memory map is shared
 * by all callers and is guarded by synchronizing on the map itself.
 */
package com.tencent.mtt.browser.security;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SecurityCacheDao
{
  private final int maxEntries = 50;
  /**
   * Holds only ctype 0 entries, keyed by their exact URL string. Every access locks the map
   * itself, since HashMap alone is not thread-safe.
   */
  private Map<String, SecurityManager.SecurityCheckInfo> memoryCache = new HashMap<>();

  /**
   * Any exception is swallowed. A failure partway through the upgrade leaves the flag set, so the
   * next call runs the column checks again.
   */
  void migrateSchema()
  {
    DBHelper dbHelper = MainDbHelper.getInstance();
    try
    {
      boolean isExist = dbHelper.exist("security_cache");
      if (isExist) {
        // The flag gates the upgrade, so the per-column existence queries run only when the config
        // asks for them, not on every call.
        if (BrowserEngineManager.getInstance().getAppConfig().isSecurityCacheUpgradeNeeded())
        {
          if (!dbHelper.isColumnExist("security_cache", "SITE_TYPE")) {
            // Each ALTER sits behind its own existence check, so a rerun after a partial upgrade
            // skips columns that were already added.
            dbHelper.execSQL("ALTER TABLE security_cache ADD SITE_TYPE INTEGER");
          }
          if (!dbHelper.isColumnExist("security_cache", "SITE_TITLE_DESC")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD SITE_TITLE_DESC TEXT");
          }
          if (!dbHelper.isColumnExist("security_cache", "SFAE_DOWNLOAD_URL")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD SFAE_DOWNLOAD_URL TEXT");
          }
          if (!dbHelper.isColumnExist("security_cache", "UPDATE_DOWNLOAD_APPCODE")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD UPDATE_DOWNLOAD_APPCODE INTEGER");
          }
          if (!dbHelper.isColumnExist("security_cache", "DOWNLOAD_YYB_URL")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD DOWNLOAD_YYB_URL TEXT");
          }
          if (!dbHelper.isColumnExist("security_cache", "DOWNLOAD_YYB_NAME")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD DOWNLOAD_YYB_NAME TEXT");
          }
          if (!dbHelper.isColumnExist("security_cache", "DOWNLOAD_YYB_SIZE")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD DOWNLOAD_YYB_SIZE TEXT");
          }
          if (!dbHelper.isColumnExist("security_cache", "downloadPkgName")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD downloadPkgName TEXT");
          }
          if (!dbHelper.isColumnExist("security_cache", "downloadNewVersion")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD downloadNewVersion TEXT");
          }
          if (!dbHelper.isColumnExist("security_cache", "downloadOrgVersion")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD downloadOrgVersion TEXT");
          }
          if (!dbHelper.isColumnExist("security_cache", "apkType")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD apkType INTEGER DEFAULT 0");
          }
          if (!dbHelper.isColumnExist("security_cache", "apkSwitch")) {
            dbHelper.execSQL("ALTER TABLE security_cache ADD apkSwitch INTEGER DEFAULT 0");
          }
          BrowserEngineManager.getInstance().getAppConfig().setSecurityCacheUpgradeNeeded(false);
        }
      }
      else
      {
        // The new table already has every column the upgrade branch would add, so the flag can be
        // cleared at once.
        dbHelper.execSQL("CREATE TABLE security_cache ( ID INTEGER PRIMARY KEY autoincrement, URL TEXT, CTYPE BYTE, LEVEL INTEGER DEFAULT -1, FILE_NAME TEXT, FILE_CHECK_DATE INTEGER, DESC TEXT, DETAIL_DESC BLOB, ADVISE TEXT, ANALY_SESTATE INTEGER, SHOW_WARNING INTEGER DEFAULT 1, SITE_TYPE INTEGER, SITE_TITLE_DESC TEXT, SFAE_DOWNLOAD_URL TEXT, UPDATE_DOWNLOAD_APPCODE INTEGER, DOWNLOAD_YYB_URL TEXT, DOWNLOAD_YYB_NAME TEXT, DOWNLOAD_YYB_SIZE TEXT,downloadPkgName TEXT, downloadNewVersion TEXT, downloadOrgVersion TEXT,apkType INTEGER DEFAULT 0 ,apkSwitch INTEGER DEFAULT 0 );");
        BrowserEngineManager.getInstance().getAppConfig().setSecurityCacheUpgradeNeeded(false);
      }
    }
    catch (Exception e) {}
  }
  
  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  
  /**
   * Returns false for a null entry or an empty URL without touching either store. Otherwise it
   * asks hasEntry, using the entry's own ctype.
   */
  public boolean isCached(SecurityManager.SecurityCheckInfo info)
  {
    if ((info != null) && (!TextUtils.isEmpty(info.url))) {
      return hasEntry(info.url, info.ctype);
    }
    return false;
  }
  
  /**
   * ctype 0 checks the memory map by exact key. Other ctypes count the rows that match URL and
   * CTYPE, using the URL as given, not normalized as queryEntry does. A query error yields false.
   */
  public boolean hasEntry(String url, int ctype)
  {
    boolean found = false;
    if (!TextUtils.isEmpty(url))
    {
      if (ctype == 0){
    	  synchronized (memoryCache){
    		  found = memoryCache.containsKey(url);
    		  }
      }else {
    	  Cursor cursor = null;
    	  
    	  try{
    		  cursor = queryByUrlAndType(url, ctype);
    		  if (cursor != null &&  cursor.getCount()> 0) {
    			  found = true;
    		  }
    	  }catch (Exception e){
    		  // The finally block still runs before this return, so the cursor is closed on the
    		  // error path too.
    		  return found;
    	  }finally{
    		  if(cursor!=null){
    			  cursor.close();
    		  }
    	  }
      }
    }
    return found;
  }
  
  /**
   * Never inserts. For ctype 0 it puts into the map and returns 1. Otherwise it returns the number
   * of rows that db.update changed: 0 when no row matches, -1 for a null entry, an empty URL or an
   * exception.
   */
  public int updateEntry(SecurityManager.SecurityCheckInfo info)
  {
    int i = -1;
    if ((info == null) || (TextUtils.isEmpty(info.url))) {
      return i;
    }
    if (info.ctype == 0)
    {
      synchronized (memoryCache)
      {
        memoryCache.put(info.url, info);
        return 1;
      }
    }
    try
    {
      ContentValues values = toContentValues(info);
      if (values != null)
      {
        SQLiteDatabase db = MainDbHelper.getInstance().getSQLiteDatabase();
        // Matches on URL and CTYPE, so only stored rows with that URL and this entry's CTYPE are
        // overwritten.
        i = db.update("security_cache", values, "URL=? and CTYPE=?", new String[] { info.url, String.valueOf(info.ctype) });
      }
    }
    catch (Exception e) {}
    return i;
  }
  
  /**
   * For ctype 0 it stores into the map, runs an eviction pass and returns 1. Otherwise each call
   * inserts another row and returns the result of DBHelper.insert, or -1 on bad input or an
   * exception.
   */
  public int addEntry(SecurityManager.SecurityCheckInfo info)
  {
    int i = -1;
    if ((info == null) || (TextUtils.isEmpty(info.url))) {
      return i;
    }
    if (info.ctype == 0)
    {
      synchronized (memoryCache)
      {
        memoryCache.put(info.url, info);
      }
      // This runs after the lock is released, and evictOldest takes the lock again. The put and
      // the eviction are therefore two separate critical sections.
      evictOldest();
      return 1;
    }
    try
    {
      ContentValues values = toContentValues(info);
      if (values != null) {
        i = MainDbHelper.getInstance().insert("security_cache", values);
      }
    }
    catch (Exception e) {}
    return i;
  }
  
  /**
   * Deletes the CTYPE 1 rows for every given URL inside one transaction, and does nothing if the
   * table is missing. If any delete throws, setTransactionSuccessful is skipped, so endTransaction
   * rolls back all of them.
   */
  public void removeEntries(ArrayList<String> urls)
  {
    DBHelper dbHelper = MainDbHelper.getInstance();
    SQLiteDatabase sqLiteDatabase = null;
    try
    {
      if (!dbHelper.exist("security_cache")) {
        return;
      }
      sqLiteDatabase = dbHelper.getSQLiteDatabase();
      sqLiteDatabase.beginTransaction();
      for (String url : urls)
        dbHelper.clearTable("security_cache", "CTYPE=? AND URL=?", new String[] { String.valueOf(1), url });
      sqLiteDatabase.setTransactionSuccessful();
    }
    catch (Exception e) {
    }finally{
      // If beginTransaction itself threw, there is no open transaction, and endTransaction raises
      // the IllegalStateException caught below.
      if(sqLiteDatabase!=null){
          try{
             sqLiteDatabase.endTransaction();
           }catch (IllegalStateException ex) {
           }
        }
    }
  }
  
  /**
   * Reads only the memory map, since it always passes ctype 0.
   */
  public SecurityManager.SecurityCheckInfo getEntry(String url)
  {
    return queryEntry(url, 0);
  }
  
  /**
   * For ctype 0 it returns the map value or null. For other ctypes the URL goes through
   * UrlUtils.stripPath and SecurityManager.normalizeUrl before the query, so a stored row must
   * match that transformed form. Missing rows and errors give null.
   */
  public SecurityManager.SecurityCheckInfo queryEntry(String url, int ctype)
  {
    if (!TextUtils.isEmpty(url)) {
      if (ctype == 0) {
        synchronized (this.memoryCache)
        {
          return this.memoryCache.get(url);
        }
      }
      String lookupUrl = SecurityManager.normalizeUrl(UrlUtils.stripPath(url));
      Cursor cursor = null;
      try
      {
        cursor = queryByUrlAndType(lookupUrl, ctype);
        if (cursor != null) {
          // readEntry finishes reading every column before the finally block closes the cursor.
          return readEntry(cursor);
        }
      }
      catch (Exception e)
      {
      }
      finally
      {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  
    return null;
  }
  
  /**
   * Selects all columns. The caller owns the returned cursor and must close it.
   */
  private Cursor queryByUrlAndType(String url, int ctype)
  {
    SQLiteDatabase db = MainDbHelper.getInstance().getSQLiteDatabase();
    return db.query("security_cache", null, "URL=? and CTYPE=?",
        new String[] { url, String.valueOf(ctype) }, null, null, null);
  }
  
  /**
   * Maps only the first matching row, and returns null when there is none. An exception here
   * reaches the catch in queryEntry, which then returns null.
   */
  private SecurityManager.SecurityCheckInfo readEntry(Cursor cursor)
  {
    if ((cursor == null) || (!cursor.moveToFirst())) {
      return null;
    }
    SecurityManager.SecurityCheckInfo info = new SecurityManager.SecurityCheckInfo();
    info.url = cursor.getString(cursor.getColumnIndex("URL"));
    info.ctype = cursor.getInt(cursor.getColumnIndex("CTYPE"));
    info.level = cursor.getInt(cursor.getColumnIndex("LEVEL"));
    info.type = cursor.getString(cursor.getColumnIndex("DESC"));
    info.detailDesc = cursor.getBlob(cursor.getColumnIndex("DETAIL_DESC"));
    // Any nonzero value reads as true, matching the 1/0 that toContentValues writes.
    info.showWarning = cursor.getInt(cursor.getColumnIndex("SHOW_WARNING")) != 0;
    info.securitySubLevel = cursor.getInt(cursor.getColumnIndex("SITE_TYPE"));
    info.siteTitleDesc = cursor.getString(cursor.getColumnIndex("SITE_TITLE_DESC"));
    info.sfaeDownloadUrl = cursor.getString(cursor.getColumnIndex("SFAE_DOWNLOAD_URL"));
    info.updateDownloadAppcode = cursor.getInt(cursor.getColumnIndex("UPDATE_DOWNLOAD_APPCODE"));
    info.downloadYybUrl = cursor.getString(cursor.getColumnIndex("DOWNLOAD_YYB_URL"));
    // The column is declared TEXT, but toContentValues stores a Long, which TEXT affinity keeps as
    // digits: 2048 is stored as "2048" and parsed back to 2048. A NULL becomes 0, and non-numeric
    // text throws NumberFormatException.
    String size = cursor.getString(cursor.getColumnIndex("DOWNLOAD_YYB_SIZE"));
    if (size != null) {
      info.downloadYybSize = Long.parseLong(size);
    } else {
      info.downloadYybSize = 0L;
    }
    info.downloadYybName = cursor.getString(cursor.getColumnIndex("DOWNLOAD_YYB_NAME"));
    info.downloadPkgName = cursor.getString(cursor.getColumnIndex("downloadPkgName"));
    info.downloadNewVersion = cursor.getString(cursor.getColumnIndex("downloadNewVersion"));
    info.downloadOrgVersion = cursor.getString(cursor.getColumnIndex("downloadOrgVersion"));
    info.apkType = cursor.getInt(cursor.getColumnIndex("apkType"));
    info.apkSwitch = cursor.getInt(cursor.getColumnIndex("apkSwitch"));
    // The file name and check time are read only for ctype 1, matching toContentValues, which
    // writes them only for ctype 1.
    if (info.ctype == 1) {
      info.fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
      info.checkTime = cursor.getLong(cursor.getColumnIndex("FILE_CHECK_DATE"));
    }
    return info;
  }
  
  /**
   * Never returns null. DESC, DETAIL_DESC, SITE_TITLE_DESC and FILE_NAME are added only when
   * non-empty, so an update keeps their old column values. The other fields are always written,
   * and a null string writes NULL.
   */
  private ContentValues toContentValues(SecurityManager.SecurityCheckInfo info)
  {
    ContentValues values = new ContentValues();
    values.put("CTYPE", Integer.valueOf(info.ctype));
    values.put("URL", info.url);
    values.put("LEVEL", Integer.valueOf(info.level));
    values.put("SHOW_WARNING", Integer.valueOf(info.showWarning ? 1 : 0));
    values.put("SITE_TYPE", Integer.valueOf(info.securitySubLevel));
    if (!TextUtils.isEmpty(info.type)) {
      values.put("DESC", info.type);
    }
    if (info.detailDesc != null) {
      values.put("DETAIL_DESC", info.detailDesc);
    }
    values.put("SHOW_WARNING", Integer.valueOf(info.showWarning ? 1 : 0));
    // FILE_NAME and FILE_CHECK_DATE belong to ctype 1 rows only. Other ctypes leave those columns
    // at their defaults on insert.
    if (info.ctype == 1)
    {
      if (!StringUtils.isEmpty(info.fileName)) {
        values.put("FILE_NAME", info.fileName);
      }
      values.put("FILE_CHECK_DATE", Long.valueOf(info.checkTime));
    }
    if (!StringUtils.isEmpty(info.siteTitleDesc)) {
      values.put("SITE_TITLE_DESC", info.siteTitleDesc);
    }
    values.put("SFAE_DOWNLOAD_URL", info.sfaeDownloadUrl);
    values.put("UPDATE_DOWNLOAD_APPCODE", Integer.valueOf(info.updateDownloadAppcode));
    values.put("DOWNLOAD_YYB_URL", info.downloadYybUrl);
    values.put("DOWNLOAD_YYB_SIZE", Long.valueOf(info.downloadYybSize));
    values.put("DOWNLOAD_YYB_NAME", info.downloadYybName);
    values.put("downloadPkgName", info.downloadPkgName);
    values.put("downloadOrgVersion", info.downloadOrgVersion);
    values.put("downloadNewVersion", info.downloadNewVersion);
    values.put("apkType", Integer.valueOf(info.apkType));
    values.put("apkSwitch", Integer.valueOf(info.apkSwitch));
    return values;
  }
  
  // Once the cache is over its limit, drops the last entry found with a positive access count.
  public void evictOldest()
  {
    synchronized (this.memoryCache)
    {
      // Eviction starts only at 51 or more entries and removes at most one entry per call. Since
      // addEntry puts one entry and then calls this, a map at 51 drops back to 50.
      if (this.memoryCache.size() - 50 > 0)
      {
        String evictUrl = "";
        // HashMap iteration order is unspecified. "Last" therefore means last in map order, not
        // the oldest or least recently added entry.
        for (Map.Entry<String, SecurityManager.SecurityCheckInfo> entry : this.memoryCache.entrySet())
        {
          SecurityManager.SecurityCheckInfo value = entry.getValue();
          if (value != null && value.accessCount > 0) {
            evictUrl = value.url;
          }
        }
        this.memoryCache.remove(evictUrl);
      }
    }
  }
}
