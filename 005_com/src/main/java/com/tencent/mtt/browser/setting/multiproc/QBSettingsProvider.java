/*
 * Serves named SharedPreferences files of the hosting process to other processes through content
 * URIs whose first path segment is the file name. query answers either a name/contains lookup or a
 * typed read, where the key, the type and an optional default arrive in selectionArgs. insert
 * either clears the file, removes one key or writes one typed value, and a commit flag of 1 makes
 * that change synchronous. Values travel as strings with a type tag of int, boolean, string, long
 * or float, and booleans travel as 1 or 0. Each file the provider opens is also watched, and each
 * change is re-sent as a notifyChange on CONTENT_URI/name/key.
 */
package com.tencent.mtt.browser.setting.multiproc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.utils.PrefsUtils;

import java.util.HashMap;
import java.util.List;

public class QBSettingsProvider
  extends ContentProvider
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * Columns of the cursor returned for a typed read; SettingsHelper locates the result through the
   * "value" column.
   */
  public static final String[] COLUMNS = { "key", "value", "type" };
  public static final Uri CONTENT_URI = Uri.parse("content://com.tencent.mtt.intl.qb_settings");
  /**
   * Maps each watched preferences object back to its file name so onSharedPreferenceChanged can
   * build the change URI. It is created on first use and guarded by lock.
   */
  private HashMap<SharedPreferences, String> namesByPreferences = null;
  /**
   * Guards namesByPreferences, because provider calls and preference callbacks can arrive on
   * different threads.
   */
  private Object lock = new Object();
  
  // Answers "<name>/contains" queries; any other path yields null.
  private Cursor queryContains(Uri uri, String[] selectionArgs)
  {
    MatrixCursor cursor = null;
    List<String> segments = uri.getPathSegments();
    // For example, a query on CONTENT_URI/settingsFile/contains with selectionArgs [fontSize]
    // returns the row (fontSize, 1) if the key is stored, and (fontSize, 0) if it is not.
    if ((segments != null) && (segments.size() >= 2))
    {
      String name = segments.get(0);
      if ((!TextUtils.isEmpty(name)) && ("contains".equals(segments.get(1))))
      {
        String key;
        if ((selectionArgs != null) && (selectionArgs.length > 0)) {
          key = selectionArgs[0];
        } else {
          key = null;
        }
        // An empty or missing key leaves the cursor null, and query then handles the URI as a
        // typed read. With a single selection argument, that read also returns null.
        if (!TextUtils.isEmpty(key))
        {
          int contained;
          if (getPreferences(name).contains(key)) {
            contained = 1;
          } else {
            contained = 0;
          }
          cursor = new MatrixCursor(new String[] { "key", "contains" });
          cursor.addRow(new Object[] { key, Integer.valueOf(contained) });
        }
      }
    }
    return cursor;
  }
  
  /**
   * Parses the string by its type tag. An unknown tag writes nothing, and an unparsable number
   * throws NumberFormatException out of insert.
   */
  private void putTypedValue(SharedPreferences.Editor editor, String key, String type, String value)
  {
    if ("int".equals(type))
    {
      editor.putInt(key, Integer.parseInt(value));
      return;
    }
    if ("boolean".equals(type))
    {
      // booleans are transported as 1 / 0
      editor.putBoolean(key, Integer.parseInt(value) == 1);
      return;
    }
    if ("string".equals(type))
    {
      editor.putString(key, value);
      return;
    }
    if ("long".equals(type))
    {
      editor.putLong(key, Long.parseLong(value));
      return;
    }
    if ("float".equals(type)) {
      editor.putFloat(key, Float.parseFloat(value));
    }
  }
  
  /**
   * Parses the default by type before reading, so type int with default "14" calls getInt(key,
   * 14). A boolean default goes through Boolean.parseBoolean, so "true" gives true and "0" gives
   * false. An unknown type gives null.
   */
  private Object getTypedValue(SharedPreferences preferences, String key, String type, String defValue)
  {
    Object value = null;
    if ("int".equals(type))
    {
      value = Integer.valueOf(preferences.getInt(key, Integer.parseInt(defValue)));
    }
    else if ("boolean".equals(type))
    {
      // booleans are returned as 1 / 0
      value = Integer.valueOf(preferences.getBoolean(key, Boolean.parseBoolean(defValue)) ? 1 : 0);
    }
    else if ("string".equals(type))
    {
      value = preferences.getString(key, defValue);
    }
    else if ("long".equals(type))
    {
      value = Long.valueOf(preferences.getLong(key, Long.parseLong(defValue)));
    }
    else if ("float".equals(type))
    {
      value = Float.valueOf(preferences.getFloat(key, Float.parseFloat(defValue)));
    }
    return value;
  }
  
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    return 0;
  }
  
  @Override
  public String getType(Uri uri)
  {
    return null;
  }
  
  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    // Clear and remove requests are handled first and also return the request URI.
    if (!handleClearOrRemove(uri, values))
    {
      List<String> segments = uri.getPathSegments();
      if ((segments == null) || (segments.size() < 1)) {
        return null;
      }
      String name = segments.get(0);
      if (TextUtils.isEmpty(name)) {
        return null;
      }
      // key, value and type must all be present and non-empty, so an empty string value is never
      // stored. When any check fails, insert returns null, which SettingsHelper.writeValue reports
      // as false.
      if (values == null) {
        return null;
      }
      if (!values.containsKey("key")) {
        return null;
      }
      if (!values.containsKey("value")) {
        return null;
      }
      if (!values.containsKey("type")) {
        return null;
      }
      String key = values.getAsString("key");
      String type = values.getAsString("type");
      String value = values.getAsString("value");
      if (TextUtils.isEmpty(key)) {
        return null;
      }
      if (TextUtils.isEmpty(type)) {
        return null;
      }
      if (TextUtils.isEmpty(value)) {
        return null;
      }
      SharedPreferences.Editor editor = getEditor(name);
      putTypedValue(editor, key, type, value);
      // A "commit" of 1 writes synchronously; otherwise the edit goes to PrefsUtils.apply.
      if ((values.containsKey("commit")) && (values.getAsInteger("commit").intValue() == 1)) {
        editor.commit();
      } else {
        PrefsUtils.apply(editor);
      }
    }
    return uri;
  }
  
  @Override
  public boolean onCreate()
  {
    return true;
  }
  
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    // A contains lookup is tried first; a null result means the request is a typed read.
    Cursor containsCursor = queryContains(uri, selectionArgs);
    if (containsCursor != null) {
      return containsCursor;
    }
    List<String> segments = uri.getPathSegments();
    if ((segments == null) || (segments.size() < 1)) {
      return null;
    }
    String name = segments.get(0);
    if (TextUtils.isEmpty(name)) {
      return null;
    }
    // selectionArgs are either [key, type] or [key, type, default]; fewer than two give no cursor.
    if ((selectionArgs != null) && (selectionArgs.length >= 2))
    {
      String key = selectionArgs[0];
      String type = selectionArgs[1];
      if (TextUtils.isEmpty(key)) {
        return null;
      }
      if (TextUtils.isEmpty(type)) {
        return null;
      }
      String defValue;
      if (selectionArgs.length > 2) {
        defValue = selectionArgs[2];
      } else {
        // Without a default, string reads use "" and the other types use "0". getTypedValue parses
        // "0" to 0, 0L, 0.0f or false.
        defValue = "string".equals(type) ? "" : "0";
      }
      // For example, selectionArgs [fontSize, int, 14] with nothing stored yields the row
      // (fontSize, 14, int).
      Object value = getTypedValue(getPreferences(name), key, type, defValue);
      MatrixCursor cursor;
      if (value != null)
      {
        cursor = new MatrixCursor(COLUMNS);
        cursor.addRow(new Object[] { key, value, type });
      }
      else
      {
        cursor = null;
      }
      return cursor;
    }
    return null;
  }
  
  /**
   * Opens the file in mode 0, Context.MODE_PRIVATE, in this process. The call also registers a
   * listener, so every file touched through the provider is watched from then on.
   */
  private SharedPreferences getPreferences(String name)
  {
    SharedPreferences preferences = LocalSharedPreferences.openPreferences(getContext(), name, 0);
    registerListener(preferences, name);
    return preferences;
  }
  
  private SharedPreferences.Editor getEditor(String name)
  {
    return getPreferences(name).edit();
  }
  
  // Handles "<name>/clear" and "<name>/remove"; returns false for any other path.
  private boolean handleClearOrRemove(Uri uri, ContentValues values)
  {
    List<String> segments = uri.getPathSegments();
    if ((segments == null) || (segments.size() < 2)) {
      return false;
    }
    String name = segments.get(0);
    String action = segments.get(1);
    if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(action))) {
      return false;
    }
    if ("clear".equals(action))
    {
      SharedPreferences.Editor editor = getEditor(name);
      editor.clear();
      // The same commit rule as a typed write applies; clear requests from SettingsHelper carry no
      // flag.
      if ((values != null) && (values.containsKey("commit")) && (values.getAsInteger("commit").intValue() == 1)) {
        editor.commit();
      } else {
        PrefsUtils.apply(editor);
      }
      return true;
    }
    // Returns true even without a usable key, so insert does not retry the request as a typed
    // write.
    if ("remove".equals(action))
    {
      if ((values != null) && (values.containsKey("key")))
      {
        String key = values.getAsString("key");
        if (!TextUtils.isEmpty(key))
        {
          SharedPreferences.Editor editor = getEditor(name);
          editor.remove(key);
          if ((values.containsKey("commit")) && (values.getAsInteger("commit").intValue() == 1)) {
            editor.commit();
          } else {
            PrefsUtils.apply(editor);
          }
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * getSharedPreferences hands back the same object for the same name, so this map check registers
   * the provider only once per file however often the file is opened.
   */
  private void registerListener(SharedPreferences preferences, String name)
  {
    synchronized (this.lock)
    {
      if (this.namesByPreferences == null) {
        this.namesByPreferences = new HashMap<SharedPreferences, String>();
      }
      if (this.namesByPreferences.get(preferences) == null)
      {
        preferences.registerOnSharedPreferenceChangeListener(this);
        this.namesByPreferences.put(preferences, name);
      }
      return;
    }
  }
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, final String key)
  {
    synchronized (this.lock)
    {
      if (this.namesByPreferences == null) {
        return;
      }
      final String name = this.namesByPreferences.get(preferences);
      if (name == null) {
        return;
      }
      // Builds a change path such as settingsFile/fontSize, which
      // ProviderSharedPreferences.ChangeObserver splits back into the file name and the key.
      Runnable notifyTask = new Runnable()
      {
        public void run()
        {
          Uri changedUri = Uri.withAppendedPath(QBSettingsProvider.CONTENT_URI, name + "/" + key);
          try
          {
            QBSettingsProvider.this.getContext().getContentResolver().notifyChange(changedUri, null);
          }
          catch (Exception e) {}
        }
      };
      // The notifyChange runs in a task posted to RoutineDaemon, not inside the preferences
      // callback, and its failures are ignored.
      RoutineDaemon.getInstance().post(notifyTask);
      return;
    }
  }
  
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }
}
