/*
 * Client side of QBSettingsProvider: static methods that turn a read, write, contains, remove or
 * clear on a named preferences file into a content-resolver call on CONTENT_URI. Each call uses
 * the URI, selectionArgs and ContentValues layout that the provider expects. Typed getters and
 * setters pass the value boxed with a type tag, and the typed wrapper unboxes the result. If the
 * resolver throws SecurityException, the operation is dropped and the caller gets the default or
 * false. Any other exception makes the method open the file directly in mode 4,
 * Context.MODE_MULTI_PROCESS, and read from it or commit to it there.
 */
package com.tencent.mtt.browser.setting.multiproc;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class SettingsHelper
{
  /**
   * Sends an insert with empty values to name/clear, so the provider applies the clear rather than
   * committing it. Returns false only for an empty name or a SecurityException; a provider call or
   * the local fallback both return true.
   */
  public static boolean clearAll(Context context, String name)
  {
    if (TextUtils.isEmpty(name)) {
      return false;
    }
    Uri uri = Uri.withAppendedPath(QBSettingsProvider.CONTENT_URI, String.format("%s/%s", new Object[] { name, "clear" }));
    ContentValues values = new ContentValues();
    try
    {
      context.getContentResolver().insert(uri, values);
    }
    catch (SecurityException e)
    {
      return false;
    }
    catch (Exception e)
    {
      SharedPreferences preferences = LocalSharedPreferences.openPreferences(context, name, 4);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
      }
    }
    return true;
  }
  
  /**
   * Queries name/contains with the key as the only selection argument and reads the "contains"
   * column of the first row. An empty name or key, a null or empty cursor, and a SecurityException
   * all give false.
   */
  public static boolean contains(Context context, String name, String key)
  {
    boolean result = false;
    if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(key)))
    {
      Uri uri = Uri.withAppendedPath(QBSettingsProvider.CONTENT_URI, String.format("%s/%s", new Object[] { name, "contains" }));
      String[] selectionArgs = new String[1];
      selectionArgs[0] = key;
      try
      {
        Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
        if (cursor != null)
        {
          if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("contains")) == 1;
          }
          cursor.close();
        }
      }
      catch (SecurityException e) {}
      catch (Exception e)
      {
        result = LocalSharedPreferences.openPreferences(context, name, 4).contains(key);
      }
    }
    return result;
  }
  
  /**
   * Local fallback reader that casts defValue to the box its type needs, so defValue must be
   * non-null for every type except string. An unknown type returns defValue unchanged.
   */
  private static Object getLocalValue(Context context, String name, String key, String type, Object defValue)
  {
    SharedPreferences preferences = LocalSharedPreferences.openPreferences(context, name, 4);
    if (preferences != null)
    {
      if ("int".equals(type)) {
        defValue = Integer.valueOf(preferences.getInt(key, ((Integer)defValue).intValue()));
      } else if ("string".equals(type)) {
        defValue = preferences.getString(key, (String)defValue);
      } else if ("boolean".equals(type)) {
        defValue = Boolean.valueOf(preferences.getBoolean(key, ((Boolean)defValue).booleanValue()));
      } else if ("long".equals(type)) {
        defValue = Long.valueOf(preferences.getLong(key, ((Long)defValue).longValue()));
      } else if ("float".equals(type)) {
        defValue = Float.valueOf(preferences.getFloat(key, ((Float)defValue).floatValue()));
      }
    }
    return defValue;
  }
  
  /**
   * name and key must be non-empty: otherwise getValue returns null, and the unboxing here and in
   * the other numeric getters throws NullPointerException.
   */
  public static boolean getBoolean(Context context, String name, String key, boolean defValue)
  {
    return ((Boolean)getValue(context, name, key, "boolean", Boolean.valueOf(defValue))).booleanValue();
  }
  
  public static float getFloat(Context context, String name, String key, float defValue)
  {
    return ((Float)getValue(context, name, key, "float", Float.valueOf(defValue))).floatValue();
  }
  
  public static int getInt(Context context, String name, String key, int defValue)
  {
    return ((Integer)getValue(context, name, key, "int", Integer.valueOf(defValue))).intValue();
  }
  
  public static long getLong(Context context, String name, String key, long defValue)
  {
    return ((Long)getValue(context, name, key, "long", Long.valueOf(defValue))).longValue();
  }
  
  public static String getString(Context context, String name, String key, String defValue)
  {
    return (String)getValue(context, name, key, "string", defValue);
  }
  
  // Reads through the provider; falls back to opening the preferences directly when the provider fails.
  private static Object getValue(Context context, String name, String key, String type, Object defValue)
  {
    // An empty name, key or type returns null rather than defValue.
    if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(type)))
    {
      String[] selectionArgs;
      if (defValue == null) {
        selectionArgs = new String[] { key, type };
      } else {
        // The default is sent as its string form, so Boolean.TRUE becomes "true" and 3.5f becomes
        // "3.5", which the provider parses back by type.
        selectionArgs = new String[] { key, type, defValue + "" };
      }
      Uri uri = Uri.withAppendedPath(QBSettingsProvider.CONTENT_URI, name);
      try
      {
        Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
        // A null cursor means the provider produced no row, for example for an unknown type.
        if (cursor == null) {
          return defValue;
        }
        Object value;
        if (cursor.moveToFirst()) {
          value = readCursorValue(cursor, type);
        } else {
          value = defValue;
        }
        try
        {
          cursor.close();
        }
        catch (SecurityException e) {}
        return value;
      }
      catch (SecurityException e)
      {
        return defValue;
      }
      catch (Exception e)
      {
        // Reaches this path only for exceptions other than SecurityException; it then reads the
        // file directly with the same default.
        return getLocalValue(context, name, key, type, defValue);
      }
    }
    return null;
  }
  
  public static void putBoolean(Context context, String name, String key, boolean value)
  {
    putValue(context, name, key, "boolean", Boolean.valueOf(value));
  }
  
  public static void putFloat(Context context, String name, String key, float value)
  {
    putValue(context, name, key, "float", Float.valueOf(value));
  }
  
  public static void putInt(Context context, String name, String key, int value)
  {
    putValue(context, name, key, "int", Integer.valueOf(value));
  }
  
  public static void putLong(Context context, String name, String key, long value)
  {
    putValue(context, name, key, "long", Long.valueOf(value));
  }
  
  public static void putString(Context context, String name, String key, String value)
  {
    putValue(context, name, key, "string", value);
  }
  
  /**
   * Always writes with commit false, so the provider applies the edit asynchronously; the typed
   * put methods ignore the returned flag.
   */
  private static boolean putValue(Context context, String name, String key, String type, Object value)
  {
    return writeValue(context, name, key, type, value, false);
  }
  
  /**
   * Reads the "value" column by type tag; a boolean arrives as an int and is true only for 1. An
   * unknown type returns null.
   */
  private static Object readCursorValue(Cursor cursor, String type)
  {
    int index = cursor.getColumnIndex("value");
    if ("int".equals(type)) {
      return Integer.valueOf(cursor.getInt(index));
    }
    if ("string".equals(type)) {
      return cursor.getString(index);
    }
    if ("boolean".equals(type)) {
      return Boolean.valueOf(cursor.getInt(index) == 1);
    }
    if ("long".equals(type)) {
      return Long.valueOf(cursor.getLong(index));
    }
    if ("float".equals(type)) {
      return Float.valueOf(cursor.getFloat(index));
    }
    return null;
  }
  
  /**
   * Sends the key in the values to name/remove without a commit flag; the local fallback commits
   * synchronously.
   */
  public static void removeKey(Context context, String name, String key)
  {
    if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(key)))
    {
      Uri uri = Uri.withAppendedPath(QBSettingsProvider.CONTENT_URI, String.format("%s/%s", new Object[] { name, "remove" }));
      ContentValues values = new ContentValues();
      values.put("key", key);
      try
      {
        context.getContentResolver().insert(uri, values);
      }
      catch (SecurityException e) {}
      catch (Exception e)
      {
        SharedPreferences preferences = LocalSharedPreferences.openPreferences(context, name, 4);
        if (preferences != null)
        {
          SharedPreferences.Editor editor = preferences.edit();
          editor.remove(key);
          editor.commit();
        }
      }
    }
  }
  
  /**
   * Local fallback writer that commits synchronously; an unknown type writes nothing.
   */
  private static void putLocalValue(Context context, String name, String key, String type, Object value)
  {
    SharedPreferences preferences = LocalSharedPreferences.openPreferences(context, name, 4);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if ("int".equals(type))
      {
        editor.putInt(key, ((Integer)value).intValue());
        editor.commit();
        return;
      }
      if ("string".equals(type))
      {
        editor.putString(key, (String)value);
        editor.commit();
        return;
      }
      if ("boolean".equals(type))
      {
        editor.putBoolean(key, ((Boolean)value).booleanValue());
        editor.commit();
        return;
      }
      if ("long".equals(type))
      {
        editor.putLong(key, ((Long)value).longValue());
        editor.commit();
        return;
      }
      if ("float".equals(type))
      {
        editor.putFloat(key, ((Float)value).floatValue());
        editor.commit();
        return;
      }
    }
  }
  
  /**
   * Needs a non-empty name, key and type and a non-null value, so putString with a null value
   * writes nothing. Returns true only when insert returns a URI, so a write that went through the
   * local fallback still reports false.
   */
  private static boolean writeValue(Context context, String name, String key, String type, Object value, boolean commit)
  {
    if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(type)) && (value != null))
    {
      Uri uri = Uri.withAppendedPath(QBSettingsProvider.CONTENT_URI, name);
      ContentValues values = new ContentValues();
      fillValues(values, key, type, value);
      if (commit) {
        // Asks the provider for a synchronous commit instead of PrefsUtils.apply.
        values.put("commit", Integer.valueOf(1));
      }
      Uri result = null;
      try
      {
        result = context.getContentResolver().insert(uri, values);
      }
      catch (SecurityException e) {}
      catch (Exception e)
      {
        putLocalValue(context, name, key, type, value);
      }
      if (result == null) {
        return false;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Fills the key, type and value entries that the provider's insert requires. The boxed value
   * must match the tag, or the cast throws ClassCastException.
   */
  private static void fillValues(ContentValues values, String key, String type, Object value)
  {
    values.put("key", key);
    values.put("type", type);
    if ("int".equals(type))
    {
      values.put("value", (Integer)value);
      return;
    }
    if ("boolean".equals(type))
    {
      // booleans are transported as 1 / 0
      values.put("value", Integer.valueOf(((Boolean)value).booleanValue() ? 1 : 0));
      return;
    }
    if ("string".equals(type))
    {
      values.put("value", (String)value);
      return;
    }
    if ("long".equals(type))
    {
      values.put("value", (Long)value);
      return;
    }
    if ("float".equals(type)) {
      values.put("value", (Float)value);
    }
  }
}
