/*
 * Remembers, for each page URL key, up to seven sub-hosts seen while that page loaded, and
 * persists them in a SQLite table through MTTDBHelper. Hosts first collect in a pending table via
 * addSubHostIfNeed. applayFinishedOperation later moves that URL's pending leaf, on a new thread,
 * into the committed table and inserts or updates its row. findSubHost reads only the committed
 * table, which is loaded from the database on the first getInstance and reloaded after the oldest
 * rows are trimmed. Both tables are locked on themselves, pending before committed where both are
 * held.
 */
package com.tencent.smtt.net.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;

import com.tencent.smtt.util.MTTDBHelper;
import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.util.StringUtil;

import java.util.Hashtable;

public class DomainTreeManager
{
  /**
   * maximum amount of domain entry.
   */
  public static final int DOMAIN_TREE_CAPACITY = 200;

  /**
   * maximum number of repeated sub hosts.
   */
  public static final int MAX_REPEAT_COUNT = 2;

  /**
   * when table capacity is over DOMAIN_TREE_CAPACITY, some entries will be deleted in order of time stamp.
   */
  public static final int DEL_COUNT = 50;

  /**
   * maximum number of sub hosts kept for each main url.
   */
  public static final int MAX_SUB_HOSTS = 7;

  private static final boolean enableDirectPreconnect = true;

  private static char QUERY_SEPARATOR = '?';
  private static char PARAM_SEPARATOR = '=';
  private static char REF_SEPARATOR = '#';
  private static String HOST_SEPARATOR = "#";
  private static final String TABLE_DOMAIN_TREE = "domainTreeTable";
  private static final String COLUMN_MAINURL = "MAINURL";
  private static final String COLUMN_SUBHOST = "SUBHOST";
  private static final String COLUMN_TIME_STAMP = "TIMESTAMP";
  private static final String SQL_CREATE_DOMAIN_TREE_TABLE = "CREATE TABLE " +
                                                             TABLE_DOMAIN_TREE +
                                                             " ( " +
                                                             COLUMN_MAINURL +
                                                             " TEXT PRIMARY KEY, " +
                                                             COLUMN_SUBHOST +
                                                             " TEXT, " +
                                                             COLUMN_TIME_STAMP +
                                                             " INTEGER);";

  private static DomainTreeManager sDomainTreeManager = null;

  /**
   * Static cache from full URL to derived key, shared by every caller; it is emptied whole once it
   * reaches 16 entries rather than evicting single keys.
   */
  private static Hashtable<String, String> keyTable = new Hashtable<String, String>(16);

  /**
   * Committed leaves that mirror the database rows, so presence here decides between SQL insert
   * and update.
   */
  private Hashtable<String, DomainLeaf> domainTreeTable;

  /**
   * Leaves still being filled for pages that have not finished loading; nothing here is written to
   * the database directly.
   */
  private Hashtable<String, DomainLeaf> domainTreeTableNoFinished;

  private DomainTreeManager()
  {
    domainTreeTable = new Hashtable<String, DomainLeaf>(DOMAIN_TREE_CAPACITY + 1);
    domainTreeTableNoFinished = new Hashtable<String, DomainLeaf>(30);
  }

  /**
   * Creates and loads the singleton on first call; if construction or loading throws, the field
   * goes back to null, so this returns null and the next call tries again.
   */
  public static DomainTreeManager getInstance()
  {
    try
    {
      if (null == sDomainTreeManager)
      {
        sDomainTreeManager = new DomainTreeManager();
        sDomainTreeManager.init();
      }
    }
    catch (Exception e)
    {
      sDomainTreeManager = null;
      e.printStackTrace();
    }

    return sDomainTreeManager;
  }

  /**
   * Creates the table when absent, then fills the committed table from every row; the timestamp
   * column is not read into memory. Any exception, such as a null SUBHOST value, ends the loop and
   * keeps the rows read so far. trimDomainTreeTableIfNeed also calls this to reload.
   */
  private void init()
  {
    // initialize from DB
    if (!MTTDBHelper.getInstance().exist(TABLE_DOMAIN_TREE))
    {
      try
      {
        MTTDBHelper.getInstance().execSQL(SQL_CREATE_DOMAIN_TREE_TABLE);
      }
      catch (Exception ignore)
      {
      }
    }
    Cursor cursor = null;
    try
    {
      cursor = MTTDBHelper.getInstance().query(TABLE_DOMAIN_TREE, null);
      if (null != cursor && cursor.moveToFirst())
      {
        do
        {
          DomainLeaf result = new DomainLeaf();

          String mainUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MAINURL));
          String subHostList = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SUBHOST));
          result.deserializeFromString(subHostList);
          domainTreeTable.put(mainUrl, result);

        } while (cursor.moveToNext());
      }
    }
    catch (Exception ignore)
    {
    }
    finally
    {
      if (null != cursor)
      {
        cursor.close();
      }
    }

  }

  /**
   * Returns the committed leaf for the URL's key, or null for a null URL or unknown key; hosts
   * added since the last finished load stay invisible until applayFinishedOperation has run for
   * that URL.
   */
  public DomainLeaf findSubHost(String url)
  {
    DomainLeaf domainLeaf = null;

    String mainUrl = getDomainTreeTableKey(url);
    if (mainUrl == null)
    {
      return domainLeaf;
    }

    synchronized (domainTreeTable)
    {
      if (domainTreeTable.containsKey(mainUrl))
      {
        domainLeaf = domainTreeTable.get(mainUrl);
      }
    }
    return domainLeaf;
  }

  /**
   * add subhost that belongs to the main url. if subHost already exist, return.
   */
  public void addSubHostIfNeed(String url, String subHost)
  {

    String mainUrl = getDomainTreeTableKey(url);
    if (mainUrl == null || subHost == null)
    {
      return;
    }

    synchronized (domainTreeTableNoFinished)
    {
      if (domainTreeTableNoFinished.containsKey(mainUrl))
      {
        DomainLeaf domainLeaf = domainTreeTableNoFinished.get(mainUrl);
        domainLeaf.addSubHost(subHost);
      }
      else
      {
        DomainLeaf domainLeaf = new DomainLeaf();
        domainLeaf.addSubHost(subHost);
        domainTreeTableNoFinished.put(mainUrl, domainLeaf);
      }
    }
  }

  /**
   * when url loaded, call this method to store the collected subhosts in a background thread.
   */
  public void applayFinishedOperation(final String url)
  {
    try
    {
      // Database work runs off the caller's thread, one new thread per call; if the thread cannot
      // be created the hosts stay in the pending table.
      new Thread(new Runnable()
      {
        public void run()
        {
          doApplyFinishedOperation(url);
        }
      }).start();
    }
    catch (OutOfMemoryError e)
    {
      e.printStackTrace();
    }
  }

  private String sqliteEscapte(String keyWord)
  {
    if (StringUtil.isEmpty(keyWord))
    {
      return keyWord;
    }
    keyWord = keyWord.replace("'", "''");
    keyWord = keyWord.replace("[", "/[");
    keyWord = keyWord.replace("]", "/]");
    keyWord = keyWord.replace("%", "/%");
    keyWord = keyWord.replace("&", "/&");
    keyWord = keyWord.replace("_", "/_");
    keyWord = keyWord.replace("(", "/(");
    keyWord = keyWord.replace(")", "/)");
    return keyWord;
  }

  /**
   * Clears both in-memory tables and then every database row; a database failure is ignored, so
   * memory ends up empty either way.
   */
  public void removeAllDomainTree()
  {
    synchronized (domainTreeTableNoFinished)
    {
      domainTreeTableNoFinished.clear();
    }
    synchronized (domainTreeTable)
    {
      domainTreeTable.clear();
    }

    try
    {
      MTTDBHelper.getInstance().clearTable(TABLE_DOMAIN_TREE);
    }
    catch (Exception ignore)
    {
    }
  }

  private void deleteOperation(String mainUrl)
  {
    if (domainTreeTable.containsKey(mainUrl))
    {
      domainTreeTable.remove(mainUrl);
      try
      {
        String selection = COLUMN_MAINURL + " = '" + mainUrl.replace("'", "''") + "'";
        MTTDBHelper.getInstance().delete(TABLE_DOMAIN_TREE, selection);
      }
      catch (Exception e)
      {
        if (MttLog.isEnableLog())
        {
          MttLog.v("Exception when remove domainTreeTable from db :" + e.toString());
        }
      }
    }
  }

  private void addOperation(String mainUrl, DomainLeaf domainLeaf)
  {
    ContentValues values = new ContentValues();
    // This insert time is what trimDomainTreeTableIfNeed sorts on to find the oldest rows.
    long curTime = System.currentTimeMillis();
    values.put(COLUMN_MAINURL, mainUrl);
    values.put(COLUMN_SUBHOST, domainLeaf.serializeToString());
    values.put(COLUMN_TIME_STAMP, curTime);

    try
    {
      MTTDBHelper.getInstance().insert(TABLE_DOMAIN_TREE, values);
    }
    catch (Exception e)
    {

      if (MttLog.isEnableLog())
      {
        MttLog.v("Exception when add entry to " + TABLE_DOMAIN_TREE + " :" + e.toString());
      }
    }
  }

  private void updateOperation(String mainUrl, DomainLeaf domainLeaf)
  {
    ContentValues values = new ContentValues();
    long curTime = System.currentTimeMillis();
    // Updating also refreshes the timestamp, so a URL that finishes loading again moves to the
    // back of the trimming order.
    String selection = COLUMN_MAINURL + " = '" + mainUrl.replace("'", "''") + "'";
    values.put(COLUMN_MAINURL, mainUrl);
    values.put(COLUMN_SUBHOST, domainLeaf.serializeToString());
    values.put(COLUMN_TIME_STAMP, curTime);
    try
    {
      MTTDBHelper.getInstance().update(TABLE_DOMAIN_TREE, values, selection);
    }
    catch (Exception e)
    {
      if (MttLog.isEnableLog())
      {
        MttLog.v("Exception when update entry to " + TABLE_DOMAIN_TREE + " :" + e.toString());
      }
    }
  }

  private void trimDomainTreeTableIfNeed()
  {
    // Size is checked before taking the lock; trimming starts only at the 201st entry.
    if (domainTreeTable.size() > DOMAIN_TREE_CAPACITY)
    {
      // if table size exceeds, trim entries in a batch.
      synchronized (domainTreeTable)
      {
        // Deletes every row whose timestamp is among the 50 smallest; rows sharing one of those
        // timestamps all go, so more than 50 can be removed.
        StringBuffer sqlQuery = new StringBuffer(200);
        sqlQuery.append("delete from ").append(TABLE_DOMAIN_TREE);
        sqlQuery.append(" where ").append(COLUMN_TIME_STAMP);
        sqlQuery.append(" in ( select ").append(COLUMN_TIME_STAMP);
        sqlQuery.append(" from ").append(TABLE_DOMAIN_TREE);
        sqlQuery.append(" order by ").append(COLUMN_TIME_STAMP);
        sqlQuery.append(" limit ").append(DomainTreeManager.DEL_COUNT);
        sqlQuery.append(" )");
        try
        {
          MTTDBHelper.getInstance().execSQL(sqlQuery.toString());
        }
        catch (Exception e)
        {
          if (MttLog.isEnableLog())
          {
            MttLog.v("Exception when execute SQL " + sqlQuery.toString() + " Exception info : " + e.toString());
          }
        }
        // Rebuilding from the database makes memory match the surviving rows; if the delete
        // failed, the same rows come back and the size stays over the limit.
        domainTreeTable.clear();
        init();
      }
    }
  }

  private String getDomainTreeTableKey(String url)
  {
    String ret;
    if (url == null)
    {
      ret = null;
    }
    else if ((ret = keyTable.get(url)) != null)
    {
      // cached key
    }
    else
    {
      String urlStr = url;
      int queryChar = urlStr.indexOf(QUERY_SEPARATOR);
      int refChar = urlStr.indexOf(REF_SEPARATOR);
      int keyEnd = -1;
      if (refChar > 0)
      {
        keyEnd = refChar;
      }
      if (queryChar > 0)
      {
        int paramChar = urlStr.indexOf(PARAM_SEPARATOR, queryChar);
        if (paramChar > 0)
        {
          keyEnd = paramChar;
        }
        else
        {
          keyEnd = queryChar;
        }
      }

      ret = null;
      if (keyEnd > 0)
      {
        try
        {
          ret = urlStr.substring(0, keyEnd);
        }
        catch (Exception e)
        {
        }
      }
      else
      {
        ret = urlStr;
      }
      if (keyTable.size() >= 16)
      {
        keyTable.clear();
      }
      keyTable.put(url, ret);
    }

    return ret;
  }

  private void doApplyFinishedOperation(String url)
  {

    String mainUrl = getDomainTreeTableKey(url);

    synchronized (domainTreeTableNoFinished)
    {
      if (domainTreeTableNoFinished.containsKey(mainUrl))
      {
        DomainLeaf domainLeaf = domainTreeTableNoFinished.get(mainUrl);
        // Insert versus update follows presence in the committed table, which tracks the database
        // rows. The pending leaf replaces any committed one rather than merging with it.
        synchronized (domainTreeTable)
        {
          // update db
          if (domainTreeTable.containsKey(mainUrl))
          {
            updateOperation(mainUrl, domainLeaf);
          }
          else
          {
            addOperation(mainUrl, domainLeaf);
          }

          // update table
          domainTreeTable.put(mainUrl, domainLeaf);

        }
        domainTreeTableNoFinished.remove(mainUrl);
      }
    }

    // Runs after both locks are released and takes only the committed-table lock.
    trimDomainTreeTableIfNeed();
  }

  public static boolean enable()
  {
    return true;
  }

  /**
   * Filled slots always form a prefix of subHosts and curr_sub counts them, which
   * serializeToString relies on.
   */
  public static class DomainLeaf
  {
    String[] subHosts;
    int curr_sub;

    DomainLeaf()
    {
      subHosts = new String[MAX_SUB_HOSTS];
      curr_sub = 0;
    }

    /**
     * Puts the host in the first empty slot but stops after meeting the same host MAX_REPEAT_COUNT
     * times, so a host is stored at most twice. Example: with slots [a, null], adding a stores a
     * second copy; adding a again meets it twice and changes nothing. With all seven slots used,
     * nothing is added.
     */
    void addSubHost(String subHost)
    {

      if (curr_sub < MAX_SUB_HOSTS)
      {
        int repeatCount = 0;
        for (int i = 0; i < MAX_SUB_HOSTS; i++)
        {
          if (subHosts[i] == null)
          {
            subHosts[i] = subHost;
            curr_sub++;
            break;
          }
          if (subHosts[i].equals(subHost))
          {
            repeatCount++;
            if (repeatCount >= MAX_REPEAT_COUNT)
            {
              break;
            }
          }
        }

      }
    }

    /**
     * Copies pieces from the start until the first empty piece or the seventh slot; "a.com#b.com#"
     * splits into two pieces, since split drops trailing empty strings.
     */
    void deserializeFromString(String subHostList)
    {
      String[] hostArray = subHostList.split(HOST_SEPARATOR);
      for (int i = 0; i < MAX_SUB_HOSTS; i++)
      {
        if (i < hostArray.length && hostArray[i].length() >= 1)
        {
          subHosts[i] = hostArray[i];
          curr_sub++;
        }
        else
        {
          break;
        }
      }
    }

    /**
     * Writes each host followed by '#', e.g. a.com and b.com give "a.com#b.com#"; an empty leaf
     * gives an empty string.
     */
    String serializeToString()
    {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < curr_sub; i++)
      {
        sb.append(subHosts[i]).append(HOST_SEPARATOR);
      }
      return sb.toString();
    }

  }

}
